package evrovex.com.smartwatchbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import evrovex.com.smartwatchbs.service.sensor.CompassMode;
import evrovex.com.smartwatchbs.service.wifi.WiFiConnectionManager;

/**
 * The app's start under Robolectric: a BS3000_ network scanned and configured (status CURRENT),
 * the app's singletons new for each test, and helpers that follow the activities the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String NETWORK = "BS3000_12";

    private static final String[] SINGLETONS = {
            "evrovex.com.smartwatchbs.service.wifi.WiFiConnectionManager",
            "evrovex.com.smartwatchbs.service.data.DataContainer",
            "evrovex.com.smartwatchbs.utils.alarm.AlarmProcessor",
            "evrovex.com.smartwatchbs.utils.compass.CompassProcessor",
            "evrovex.com.smartwatchbs.utils.location.LocationProcessor",
            "evrovex.com.smartwatchbs.utils.param.ParametroChangeProcessor",
            "evrovex.com.smartwatchbs.utils.wifistate.WiFiStateProcessor",
            "evrovex.com.smartwatchbs.utils.map.BSPMapsProvider",
            "evrovex.com.smartwatchbs.utils.db.MySQliteChLocHelper",
            "evrovex.com.smartwatchbs.utils.db.MySQliteLocLocHelper"};

    protected Context context;
    protected ShadowWifiManager wifi;

    @Before
    public void startApp() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("istance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Costant.COMPASS_MODE = CompassMode.UNDEFINITED;
        Costant.COMPASS_GPS = false;
        context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi = shadowOf(wifiManager);
        ScanResult scan = new ScanResult();
        scan.SSID = NETWORK;
        ScanResult other = new ScanResult();
        other.SSID = "HomeNet";
        wifi.setScanResults(Arrays.asList(scan, other));
        WifiConfiguration configured = new WifiConfiguration();
        configured.SSID = "\"" + NETWORK + "\"";
        configured.status = WifiConfiguration.Status.CURRENT;
        wifiManager.addNetwork(configured);
    }

    @After
    public void stopLinks() {
        WiFiConnectionManager.getIstance(context).stop();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.nanoTime() > end)
                throw new AssertionError("condition not met in 20 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that {@code from} started, leaving out the system's permission dialog. */
    protected static Intent nextStarted(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** Waits for the activity that {@code from} starts and opens it, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(from)) != null);
        if (!expected.getName().equals(next[0].getComponent().getClassName()))
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }
}
