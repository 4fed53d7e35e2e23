/*
 * Channel selection, channel stepping and compass-switch calls implemented by the map activity and
 * its map fragment.
 */
package evrovex.com.smartwatchbs.mod.map;

public interface EvoluteMapView {
    void openCompass();
    void setCh(int cod);

    void ChUp();
    void ChDown();
}
