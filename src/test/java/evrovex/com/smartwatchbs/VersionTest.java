/*
 * Runs one test for each row of versions(): each version alarm string must open its own compass
 * class, and VER_ELITE opens the Plus compass just as VER_PLUS does.
 */
package evrovex.com.smartwatchbs;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.Arrays;
import java.util.Collection;

import evrovex.com.smartwatchbs.mod.compass.FalcoEvoluteCompassView;
import evrovex.com.smartwatchbs.mod.compass.NormalEvoluteCompassView;
import evrovex.com.smartwatchbs.mod.compass.PlusEvoluteCompassView;

/** The device's version alarm opens the compass screen of its model. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class VersionTest extends AppTest {

    /**
     * Each run is named after its version string.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> versions() {
        return Arrays.asList(new Object[][]{
                {"VER_PLUS", PlusEvoluteCompassView.class},
                {"VER_ELITE", PlusEvoluteCompassView.class},
                {"VER_NORMALE", NormalEvoluteCompassView.class},
                {"VER_FALCO", FalcoEvoluteCompassView.class}});
    }

    private final String version;
    private final Class<? extends Activity> compass;

    /**
     * The runner passes each row's two values here, in order.
     */
    public VersionTest(String version, Class<? extends Activity> compass) {
        this.version = version;
        this.compass = compass;
    }

    @Test
    public void opensTheModelsCompass() throws Exception {
        openCompass(version, compass);
    }
}
