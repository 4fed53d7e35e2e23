/*
 * Values for which heading source is in use; CompassService sets INTERNAL or EXTERNAL.
 */
package evrovex.com.smartwatchbs.service.sensor;

public enum CompassMode {
    INTERNAL, EXTERNAL, UNDEFINITED;
}
