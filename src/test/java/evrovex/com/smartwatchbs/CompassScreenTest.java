package evrovex.com.smartwatchbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collection;

import evrovex.com.smartwatchbs.mod.compass.FalcoEvoluteCompassView;
import evrovex.com.smartwatchbs.mod.compass.NormalEvoluteCompassView;
import evrovex.com.smartwatchbs.mod.compass.PlusEvoluteCompassView;
import evrovex.com.smartwatchbs.mod.map.FalcoEvoluteMapView;
import evrovex.com.smartwatchbs.mod.map.NormalEvoluteMapView;
import evrovex.com.smartwatchbs.mod.map.PlusEvoluteMapView;
import evrovex.com.smartwatchbs.utils.ViewUtils;

/** Each model's compass screen, from the device's data. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CompassScreenTest extends AppTest {

    @Parameters(name = "{1}")
    public static Collection<Object[]> screens() {
        // Each row gives the version alarm word, the id prefix, the compass and map screens, the
        // image prefix for the animal, and the string ids of the stopped and running toasts.
        return Arrays.asList(new Object[][]{
                {"VER_PLUS", "plus", PlusEvoluteCompassView.class, PlusEvoluteMapView.class, "dog", R.string.cane_ferma, R.string.cane_run},
                {"VER_NORMALE", "normal", NormalEvoluteCompassView.class, NormalEvoluteMapView.class, "dog", R.string.cane_ferma, R.string.cane_run},
                {"VER_FALCO", "falco", FalcoEvoluteCompassView.class, FalcoEvoluteMapView.class, "falco", R.string.falco_ferma, R.string.falco_volo}});
    }

    private final String version, prefix, animal;
    private final Class<? extends Activity> compass, map;
    private final int stopped, running;
    private Activity screen;

    public CompassScreenTest(String version, String prefix, Class<? extends Activity> compass, Class<? extends Activity> map,
                             String animal, int stopped, int running) {
        this.version = version;
        this.prefix = prefix;
        this.compass = compass;
        this.map = map;
        this.animal = animal;
        this.stopped = stopped;
        this.running = running;
    }

    /**
     * JUnit makes a new instance for each test, so each test gets its own start time.
     */
    private final long start = System.currentTimeMillis();

    /** A fix time, so long before the test started. */
    private String ago(long millis) {
        // For example, ago(60000) is start minus 60000, a fix one minute old.
        return String.valueOf(start - millis);
    }

    private void openCompass() throws Exception {
        screen = openCompass(version, compass);
    }

    private <V extends View> V view(String name) {
        // getIdentifier gives 0 for a name the layout lacks; the deltaH checks rely on such
        // lookups returning null.
        return screen.findViewById(screen.getResources().getIdentifier(prefix + "_compass_" + name, "id", screen.getPackageName()));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private String image(String name) {
        return imageName(view(name));
    }

    private static String toast() {
        if (ShadowToast.getLatestToast() == null)
            return "";
        // Reads the text from the toast's own layout; it is empty until any toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alarm_ferma_txt)).getText().toString();
    }

    private void swipe(float fromX, float fromY, float toX, float toY) {
        swipe(view("layout"), fromX, fromY, toX, toY);
    }

    @Test
    public void showsTheSelectedChannel() throws Exception {
        openCompass();
        // Channel 3, Fido, at 330 m of height, battery 2, and the first flag on; the flag turns
        // the channel off when it is false.
        handheld.send("CH 3 Fido 44.0009 11.0 330 " + ago(70000) + " 2 true true true");
        idleUntil(() -> text("numCh").equals("CH3"));
        assertEquals("Fido", text("nomeCh"));
        assertEquals("bat_carica_2", image("batteriaCh"));
        assertEquals(animal + "_run", image("fermaCh"));
        // No own fix has come yet, so the distance waits for satellites.
        assertEquals(context.getString(R.string.attendere_satelliti), text("distanza"));

        handheld.send("LOC 44.0 11.0 300 " + ago(50000) + " 8 6");
        handheld.send("LOC 44.0 11.0 300 " + ago(40000) + " 11 4");
        // The second fix (11 satellites, battery 4) replaces the first one in the battery and
        // satellite images.
        idleUntil(() -> image("batteriaLoc").equals("batteria60"));
        assertEquals("satelliti11", image("satelliti"));
        // 0.0009 degrees north is 100.1 m, with 30 m of height between the two: √(100.1² + 30²) ≈
        // 104.
        assertEquals("104 m", text("distanza"));

        // 100 m further north in 10 s: straight ahead, 36 km/h
        handheld.send("CH 3 Fido 44.0018 11.0 330 " + ago(60000) + " 1 true true true");
        idleUntil(() -> text("distanza").equals("202 m"));
        // 100 m in 10 s is 10 m/s, and 10 × 3.6 gives 36 km/h.
        assertEquals(context.getString(R.string.velocita_km_h, 36.0f), text("velCh"));
        assertEquals("bat_media", image("batteriaCh"));
        // The fix is 60 s old.
        assertEquals("1 MIN", text("timeage"));
        assertEquals("h 300 m", text("altezzaLoc"));
        if (view("deltaH") != null) {
            assertEquals("h 330 m", text("altezzaCh"));
            assertEquals("\u0394h 30 m", text("deltaH"));
        }
        assertEquals("freccia_piena", image("freccia_direzione"));
        assertEquals(View.VISIBLE, view("freccia_direzione").getVisibility());

        handheld.send("CH 3 Fido 44.0 11.002 330 " + ago(50000) + " 1 true true true");
        // 0.002 degrees east at latitude 44 is about 160 m: √(160² + 30²) ≈ 163, and the arrow
        // turns to 90 degrees.
        idleUntil(() -> text("distanza").equals("163 m"));
        assertEquals("freccia_vuota", image("freccia_direzione"));
        assertEquals(90f, view("freccia_direzione").getRotation(), 0.5f);

        handheld.send("CH 3 Fido 44.0 11.00003 300 " + ago(45000) + " 1 true true true");
        // About 2 m east at the same height counts as reaching the target, and the arrow becomes a
        // dot.
        idleUntil(() -> text("distanza").equals(context.getString(R.string.targhet)));
        assertEquals("freccia_pallino", image("freccia_direzione"));
        if (view("deltaH") != null)
            idleUntil(() -> text("altezzaCh").equals("h 300 m"));

        handheld.send("CH 3 Fido 44.0 11.00003 300 " + ago(44000) + " 1 false true true");
        // With the first flag false, the number turns red and the age, battery, arrow and distance
        // are hidden.
        idleUntil(() -> ((TextView) view("numCh")).getCurrentTextColor() == Color.RED);
        assertEquals(View.INVISIBLE, view("timeage").getVisibility());
        assertEquals(View.INVISIBLE, view("batteriaCh").getVisibility());
        assertEquals(View.INVISIBLE, view("freccia_direzione").getVisibility());
        assertEquals("", text("distanza"));
    }

    @Test
    public void aChannelJustAheadWhileHeadingSouthGetsTheFullArrow() throws Exception {
        openCompass();
        // 111 m south-south-east in 10 s: the way ahead is the GPS bearing, 176 degrees
        handheld.send("LOC 44.0010 11.0 300 " + ago(60000) + " 8 6");
        handheld.send("LOC 44.0 11.0001 300 " + ago(50000) + " 8 6");
        // the channel at 184 degrees, 8 to the right of the way ahead
        handheld.send("CH 3 Fido 43.9990 11.0 300 " + ago(50000) + " 2 true true true");
        // 0.001 degrees south at the same height is 111 m.
        idleUntil(() -> text("distanza").equals("111 m"));
        assertEquals("freccia_piena", image("freccia_direzione"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theDistanceTextKeepsItsPixelSizeOnADenseScreen() throws Exception {
        openCompass();
        handheld.send("CH 3 Fido 44.0009 11.0 330 " + ago(70000) + " 2 true true true");
        idleUntil(() -> text("numCh").equals("CH3"));
        assertEquals(context.getString(R.string.attendere_satelliti), text("distanza"));
        // The text size in pixels must match ViewUtils.getRedimDimen(24) within half a pixel at
        // xhdpi density.
        assertEquals(ViewUtils.getRedimDimen(24), ((TextView) view("distanza")).getTextSize(), 0.5f);
    }

    @Test
    public void swipesAndTheChangeAlarmChangeTheChannelAndASidewaysSwipeOpensTheMap() throws Exception {
        openCompass();
        handheld.send("CH 3 Fido 44.0009 11.0 330 " + ago(70000) + " 2 true true true");
        handheld.send("CH 5 Rex 44.0010 11.0 330 " + ago(70000) + " 2 true true true");
        handheld.send("CH 8 Ugo 44.0011 11.0 330 " + ago(70000) + " 2 true true true");
        idleUntil(() -> text("numCh").equals("CH3"));

        // An upward swipe moves to the next channel, and a downward one moves back.
        swipe(100, 400, 110, 100);
        idleUntil(() -> text("numCh").equals("CH5"));
        assertEquals("Rex", text("nomeCh"));
        swipe(100, 100, 110, 400);
        idleUntil(() -> text("numCh").equals("CH3"));
        swipe(100, 100, 110, 400);
        // Going down from CH3, the first channel, wraps to CH8, the last.
        idleUntil(() -> text("numCh").equals("CH8"));

        handheld.send("ALARM CHANGE_CH 5");
        idleUntil(() -> text("numCh").equals("CH5"));

        // A leftward swipe starts the map at once, with no idling, for the channel shown.
        swipe(300, 200, 50, 210);
        Intent opened = nextStarted(screen);
        assertEquals(map.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("CH", -1));
    }

    @Test
    public void stopAlarmsVibrateShowTheirToastAndTheStopImage() throws Exception {
        openCompass();
        handheld.send("CH 3 Fido 44.0009 11.0 330 " + ago(70000) + " 2 true true true");
        idleUntil(() -> text("numCh").equals("CH3"));
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        handheld.send("ALARM AL_FERMA_SI 3");
        idleUntil(() -> toast().equals(context.getString(stopped, 3)));
        // ShadowVibrator reports the latest vibration, so the two alarms are told apart by its
        // length: 1000 ms, then 1500 ms.
        idleUntil(() -> shadowOf(vibrator).getMilliseconds() == 1000);
        assertEquals(animal + "_stop", image("fermaCh"));

        // another channel's alarm: its toast, and this channel's image stays
        handheld.send("ALARM AL_FERMA_NO 5");
        idleUntil(() -> toast().equals(context.getString(running, 5)));
        idleUntil(() -> shadowOf(vibrator).getMilliseconds() == 1500);
        assertEquals(animal + "_stop", image("fermaCh"));

        handheld.send("ALARM AL_FERMA_NO 3");
        // Only the alarm for the channel on screen changes its image back.
        idleUntil(() -> image("fermaCh").equals(animal + "_run"));
    }
}
