/*
 * Checks that a language picked from a drawer applies to the screens opened after it, even when
 * the system's locale says otherwise. Italian picked on the network list shows on the compass, and
 * English picked on the compass shows on the map reached by a swipe.
 */
package evrovex.com.smartwatchbs;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import evrovex.com.smartwatchbs.mod.compass.NormalEvoluteCompassView;
import evrovex.com.smartwatchbs.mod.map.NormalEvoluteMapView;

/** The language chosen from a screen's drawer is the one of the screens opened after it. */
public class LanguageTest extends AppTest {

    /**
     * Runs the drawer's menu item as a tap would, which is how a language is picked.
     */
    private static void choose(Activity screen, int language) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(language, 0);
    }

    @Test
    public void italianThenEnglishOnTheScreensOpenedAfterTheChoice() throws Exception {
        choose(open(WiFiActivity.class, new Intent()), R.id.it_IT);
        // the app starts again: the system's language is still English
        RuntimeEnvironment.setQualifiers("en");

        NormalEvoluteCompassView compass = openCompass("VER_NORMALE", NormalEvoluteCompassView.class);
        handheld.send("CH 3 Fido 44.0020 11.0 300 1000000 2 true true true");
        TextView distance = compass.findViewById(R.id.normal_compass_distanza);
        // No handheld fix has been sent, so the distance shows the waiting text, here in Italian.
        idleUntil(() -> distance.getText().toString().equals("Attendere i satelliti…"));

        choose(compass, R.id.en_EN);
        swipe(compass.findViewById(R.id.normal_compass_layout), 300, 200, 50, 210);
        NormalEvoluteMapView map = follow(NormalEvoluteMapView.class);
        TextView mapDistance = map.findViewById(R.id.normal_map_distanza);
        idleUntil(() -> mapDistance.getText().toString().equals("Waiting for satellites…"));
    }
}
