/*
 * Compass screen commands: step or set the channel, or open the map.
 */
package evrovex.com.smartwatchbs.mod.compass;

public interface EvoluteCompassView {
    public void ChUp();
    public void ChDown();
    public void setCh(int ch);
    public void openMap();
}
