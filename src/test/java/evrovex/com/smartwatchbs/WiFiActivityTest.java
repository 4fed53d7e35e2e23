/*
 * Checks the network list screen against the scan results the tests set: a header row, then the
 * device networks, replaced on each scan broadcast. A tap on a configured network starts
 * onPostConnection with the quoted SSID, and a tap on an unknown network opens the Wi-Fi settings.
 * It also covers the location permission request and the refusal toast, the header's text size, a
 * rotation that leaves the process running, leaving the screen, which ends the process, and Back
 * closing the drawer first.
 */
package evrovex.com.smartwatchbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class WiFiActivityTest extends AppTest {

    private WiFiActivity start() {
        return open(WiFiActivity.class, new Intent());
    }

    private ListView list(WiFiActivity activity) {
        return activity.findViewById(R.id.wifi_list_view);
    }

    @Test
    public void listsTheDeviceNetworksUnderTheHeaderAndRefreshesOnEachScan() {
        WiFiActivity activity = start();
        ListView list = list(activity);
        // Two entries: the header at position 0 and NETWORK at 1.
        idleUntil(() -> list.getCount() == 2);
        assertEquals(context.getString(R.string.net_list_header), ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(NETWORK, list.getItemAtPosition(1));

        ScanResult second = new ScanResult();
        second.SSID = "BS3000_40";
        wifi.setScanResults(Arrays.asList(second));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The new scan replaces the listed network rather than adding to it, so the count stays at
        // 2.
        idleUntil(() -> "BS3000_40".equals(list.getItemAtPosition(1)));
        assertEquals(2, list.getCount());

        // Tapping the header starts no screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(nextStarted(activity));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void sizesTheHeaderToTheScreen() {
        ListView list = list(start());
        idleUntil(() -> list.getCount() == 2);
        // 1080 px wide: 1080 / 240 * 0.8 = 3.6 times the 30 px of the 240x320 screen
        assertEquals(108, ((TextView) list.getChildAt(0)).getTextSize(), 0.01);
    }

    @Test
    public void aRotationRecreatesTheListAndLeavingEndsTheApp() {
        start();
        // recreate brings up a new activity, as a rotation does, and the process must still be
        // alive.
        WiFiActivity rotated = (WiFiActivity) screens.peek().recreate().get();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        ListView list = list(rotated);
        idleUntil(() -> list.getCount() == 2);

        rotated.onBackPressed();
        // Back, followed by the rest of the lifecycle down to destroy, ends the process.
        screens.peek().pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void asksForLocationAndExplainsARefusal() {
        WiFiActivity activity = start();
        // Starting the screen asks for fine location.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Both location permissions refused gives the permission_info toast.
        activity.onRequestPermissionsResult(WiFiActivity.PERMISSION_LOCATION_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(context.getString(R.string.permission_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConfiguredNetworkOpensTheConnectionAndAnUnknownOneTheWiFiSettings() {
        WiFiActivity activity = start();
        ListView list = list(activity);
        idleUntil(() -> list.getCount() == 2);
        // Position 1 is the first network, since position 0 is the header.
        list.performItemClick(null, 1, 0);
        Intent connection = nextStarted(activity);
        assertEquals(onPostConnection.class.getName(), connection.getComponent().getClassName());
        // Android keeps configured SSIDs in double quotes, so the extra carries the name quoted.
        assertEquals("\"" + NETWORK + "\"", connection.getStringExtra("SELECTED_SSID"));

        ScanResult unknown = new ScanResult();
        unknown.SSID = "BS3000_77";
        wifi.setScanResults(Arrays.asList(unknown));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idleUntil(() -> "BS3000_77".equals(list.getItemAtPosition(1)));
        // A network with no configuration gives a toast and then opens the system Wi-Fi settings.
        list.performItemClick(null, 1, 0);
        assertEquals(context.getString(R.string.wifi_net_not_configurated), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(activity).getAction());
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        WiFiActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.activity_wifi_contenitor_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // the frames that draw the closing drawer
        idleUntil(() -> {
            // Each check steps the drawer's scroller, so the close can finish.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // The first Back only closed the drawer; the second finishes the activity.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
