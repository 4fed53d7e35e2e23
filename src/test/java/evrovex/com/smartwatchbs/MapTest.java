/*
 * Feeds fixes from the handheld and from two channels into a Plus compass, swipes to its map and
 * checks the osmdroid overlays: which markers and track points are enabled, in which colour, and
 * where the map is centred. A vertical swipe on the map moves to the next channel, and ALARM
 * MOD_COMPASS returns to the same compass. A Falco map opened before any report picks up the first
 * channel that reports. Latitudes are rounded and sorted before they are compared, so overlay
 * order and float error don't matter.
 */
package evrovex.com.smartwatchbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.IconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;
import java.util.List;

import evrovex.com.smartwatchbs.mod.compass.FalcoEvoluteCompassView;
import evrovex.com.smartwatchbs.mod.compass.PlusEvoluteCompassView;
import evrovex.com.smartwatchbs.mod.map.FalcoEvoluteMapView;
import evrovex.com.smartwatchbs.mod.map.PlusEvoluteMapView;

/** The map screens: markers and tracks of the handheld and of the channel, swipes, back to the compass. */
public class MapTest extends AppTest {

    /** Latitudes of the shown markers, or of the points of the shown tracks of the given colour. */
    private static List<Double> shown(MapView map, Class<? extends Overlay> type, int colour) {
        // Only enabled overlays count, so a marker that is present but hidden is left out. Markers
        // are matched on type alone and the colour applies only to tracks, so callers pass 0 for
        // IconOverlay. Any other enabled overlay of the requested type is read as a Polyline, so
        // only these two types are requested.
        List<Double> latitudes = new ArrayList<>();
        for (Overlay overlay : map.getOverlays())
            if (type.isInstance(overlay) && overlay.isEnabled()) {
                if (overlay instanceof IconOverlay)
                    latitudes.add(((IconOverlay) overlay).getPosition().getLatitude());
                else if (((Polyline) overlay).getColor() == colour)
                    for (IGeoPoint point : ((Polyline) overlay).getActualPoints())
                        latitudes.add(point.getLatitude());
            }
        return latitudes;
    }

    @Test
    public void opensOnTheCompassChannelWithItsTracksAndSwipes() throws Exception {
        PlusEvoluteCompassView compass = openCompass("VER_PLUS", PlusEvoluteCompassView.class);
        handheld.send("LOC 44.0000 11.0 300 1000000 8 6");
        handheld.send("LOC 44.0005 11.0 300 1010000 8 6");
        handheld.send("LOC 44.0010 11.0 300 1020000 8 6");
        handheld.send("CH 3 Fido 44.0020 11.0 300 1000000 2 true true true");
        handheld.send("CH 3 Fido 44.0030 11.0 300 1010000 2 true true true");
        handheld.send("CH 3 Fido 44.0040 11.0 300 1020000 2 true true true");
        handheld.send("CH 5 Rex 44.0020 11.001 300 1020000 2 true true true");
        TextView compassChannel = compass.findViewById(R.id.plus_compass_numCh);
        idleUntil(() -> compassChannel.getText().toString().equals("CH3"));
        // A leftward swipe on the compass opens its map.
        swipe(compass.findViewById(R.id.plus_compass_layout), 300, 200, 50, 210);

        PlusEvoluteMapView map = follow(PlusEvoluteMapView.class);
        TextView channel = map.findViewById(R.id.plus_map_numCh);
        ViewGroup container = map.findViewById(R.id.plus_map_layout);
        MapView mapView = null;
        // The osmdroid MapView is looked up among the layout's children, keeping the last one
        // found; osm is the final copy the lambdas need.
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof MapView)
                mapView = (MapView) container.getChildAt(i);
        MapView osm = mapView;
        idleUntil(() -> channel.getText().toString().equals("CH3"));
        // There is one marker, at 44.0040, channel 3's latest fix, and the map is centred on it.
        assertEquals(List.of(44.0040), round(shown(osm, IconOverlay.class, 0)));
        assertEquals(44.0040, osm.getMapCenter().getLatitude(), 0.0001);

        int channelColour = context.getColor(R.color.blu), ownColour = context.getColor(R.color.violabsp);
        handheld.send("CH 3 Fido 44.0050 11.0 300 1030000 2 true true true");
        handheld.send("LOC 44.0015 11.0 300 1030000 8 6");
        // Waiting for three points in the handheld's track makes sure the LOC just sent has been
        // drawn.
        idleUntil(() -> shown(osm, Polyline.class, ownColour).size() == 3);
        // The channel's track holds all four of its fixes, while the handheld's track holds
        // 44.0005 to 44.0015, without its first fix at 44.0000.
        assertEquals(List.of(44.0020, 44.0030, 44.0040, 44.0050), round(shown(osm, Polyline.class, channelColour)));
        assertEquals(List.of(44.0005, 44.0010, 44.0015), round(shown(osm, Polyline.class, ownColour)));

        // An upward swipe on the map shows the next channel, 5.
        swipe(osm, 100, 400, 110, 100);
        idleUntil(() -> channel.getText().toString().equals("CH5"));
        // There are now two markers: the handheld's latest fix, 44.0015, and channel 5's, 44.0020.
        assertEquals(List.of(44.0015, 44.0020), round(shown(osm, IconOverlay.class, 0)));

        handheld.send("ALARM MOD_COMPASS");
        idleUntil(map::isFinishing);
        assertSame(compass, back());
    }

    private static List<Double> round(List<Double> latitudes) {
        List<Double> rounded = new ArrayList<>();
        for (double latitude : latitudes)
            rounded.add(Math.round(latitude * 10000) / 10000d);
        // Sorts in natural order, so the comparison ignores the order of the overlays.
        rounded.sort(null);
        return rounded;
    }

    @Test
    public void theFalcoMapOpenedBeforeAnyChannelTakesTheFirstThatReports() throws Exception {
        openCompass("VER_FALCO", FalcoEvoluteCompassView.class);
        // The map is opened by alarm before any channel has reported.
        handheld.send("ALARM MOD_MAPPA");
        FalcoEvoluteMapView map = follow(FalcoEvoluteMapView.class);

        handheld.send("CH 4 Falco 44.0020 11.0 300 1000000 2 true true true");
        TextView channel = map.findViewById(R.id.falco_map_data_numCh);
        idleUntil(() -> channel.getText().toString().equals("CH4"));
    }
}
