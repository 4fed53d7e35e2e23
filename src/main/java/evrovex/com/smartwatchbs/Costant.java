package evrovex.com.smartwatchbs;

import evrovex.com.smartwatchbs.service.sensor.CompassMode;

/**
 * Fields are not final, so any code can change these shared settings.
 */
public class Costant {
    public static boolean DEBUG_MODE = true;
    public static CompassMode COMPASS_MODE = CompassMode.UNDEFINITED;
    public static boolean COMPASS_GPS = false;
    /**
     * The handheld's address and port on its own Wi-Fi network, read by each new ConnectionThread.
     */
    public static String DEVICE_HOST = "192.168.43.1";
    public static int DEVICE_PORT = 1236;
}
