package evrovex.com.smartwatchbs;

import evrovex.com.smartwatchbs.service.sensor.CompassMode;

/**
 * Fields are not final, so any code can change these shared settings.
 */
public class Costant {
    public static boolean DEBUG_MODE = true;
    public static CompassMode COMPASS_MODE = CompassMode.UNDEFINITED;
    public static boolean COMPASS_GPS = false;
}
