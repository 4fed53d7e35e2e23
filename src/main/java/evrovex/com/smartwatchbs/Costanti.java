/*
 * Two mutable static settings shared process-wide; unassigned here, they start as false and 0.
 */
package evrovex.com.smartwatchbs;

public class Costanti {
	public static boolean ENABLE_RANGE_CONTROL;
	public static int RANGE_CONTROL;
}
