/*
 * Callback for anything that wants to receive each new compass angle.
 */
package evrovex.com.smartwatchbs.utils.compass;

public interface CompassObserver {
	
	public void onCompassOrientationChange(float angle);
	
}
