package evrovex.com.smartwatchbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import evrovex.com.smartwatchbs.service.sensor.CompassMode;
import evrovex.com.smartwatchbs.service.wifi.WiFiConnectionManager;
import handheld.HandheldStandIn;

/**
 * The app's start under Robolectric: a BS3000_ network scanned and configured (status CURRENT),
 * the app's singletons new for each test, the handheld stand-in on this machine, and helpers that
 * open the activities the app starts, as Android would.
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
    protected HandheldStandIn handheld;
    /** The open screens, the one in front first. */
    protected final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Before
    public void startApp() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("istance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Costant.COMPASS_MODE = CompassMode.UNDEFINITED;
        Costant.COMPASS_GPS = false;
        handheld = new HandheldStandIn(0);
        Costant.DEVICE_HOST = "127.0.0.1";
        Costant.DEVICE_PORT = handheld.getPort();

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
    public void stopLinks() throws Exception {
        WiFiConnectionManager manager = WiFiConnectionManager.getIstance(context);
        manager.stop();
        // the link monitor may start one more link as it ends
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("Controllo Connessione"))
                thread.join(5000);
        manager.stop();
        handheld.close();
    }

    /** Runs the main looper, its clock following this one, until the condition holds (20 s at most). */
    protected static void idleUntil(BooleanSupplier condition) {
        idleUntil(20, condition);
    }

    protected static void idleUntil(int seconds, BooleanSupplier condition) {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.nanoTime() > end)
                throw new AssertionError("condition not met in " + seconds + " s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens a screen in front of the others. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        if (!screens.isEmpty())
            screens.peek().pause().stop();
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.push(screen);
        return screen.get();
    }

    /** The next activity that {@code from} started, leaving out the system's permission dialog. */
    protected static Intent nextStarted(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** Waits for the screen in front to start an activity, and opens it. */
    protected <T extends Activity> T follow(Class<T> expected) {
        Activity from = screens.peek().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(from)) != null);
        if (!expected.getName().equals(next[0].getComponent().getClassName()))
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        return open(expected, next[0]);
    }

    /**
     * Closes the screen in front, which has finished, as Android does: the screen below gets its
     * result if it asked for one, and comes back.
     */
    protected Activity back() {
        ActivityController<? extends Activity> closing = screens.pop().pause();
        Activity gone = closing.get();
        ActivityController<? extends Activity> below = screens.peek();
        try {
            shadowOf(below.get()).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
        } catch (NullPointerException notStartedForResult) {
            // no result to hand on
        }
        below.restart().resume();
        closing.stop().destroy();
        return below.get();
    }

    /** Runs the next service of this type that the app started, as Android would. */
    protected <T extends Service> T runStartedService(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** A finger moving from one point to another on the view. */
    protected static void swipe(View on, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        on.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        on.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** The name of the drawable resource the image shows. */
    protected static String imageName(ImageView image) {
        return image.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** The app's start up to the compass screen that the device's version alarm opens. */
    protected <T extends Activity> T openCompass(String version, Class<T> compass) throws Exception {
        connect();
        handheld.send("ALARM " + version);
        return follow(compass);
    }

    /** The app's start: the network list, a tap on the device's network, and the connection screen. */
    protected onPostConnection connect() {
        WiFiActivity list = open(WiFiActivity.class, new Intent());
        ListView networks = list.findViewById(R.id.wifi_list_view);
        idleUntil(() -> networks.getCount() == 2);
        networks.performItemClick(null, 1, 0);
        return follow(onPostConnection.class);
    }
}
