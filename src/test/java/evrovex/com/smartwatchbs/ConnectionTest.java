package evrovex.com.smartwatchbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import evrovex.com.smartwatchbs.mod.compass.NormalEvoluteCompassView;
import evrovex.com.smartwatchbs.service.sensor.CompassService;
import handheld.HandheldStandIn;

public class ConnectionTest extends AppTest {

    @Test
    public void selectsTheNetworkShowsTheProgressAndLinksToTheDevice() throws Exception {
        onPostConnection screen = connect();
        TextView status = screen.findViewById(R.id.onpostconnection_text_view);
        idleUntil(() -> status.getText().toString().equals(
                context.getString(R.string.msg_connection_incorso, "\"" + NETWORK + "\"")));
        idleUntil(() -> status.getText().toString().equals(context.getString(R.string.connessione_riuscita)));
        // The network was enabled with the Pair's second value true.
        assertTrue(wifi.getLastEnabledNetwork().second);

        handheld.send("ALARM VER_NORMALE");
        follow(NormalEvoluteCompassView.class);
        // Once the link works, the connection screen starts CompassService.
        assertEquals(CompassService.class.getName(),
                shadowOf(screen).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void retriesTheDeviceUntilItListens() throws Exception {
        int port = handheld.getPort();
        handheld.close();
        onPostConnection screen = connect();
        TextView status = screen.findViewById(R.id.onpostconnection_text_view);
        idleUntil(() -> status.getText().length() > 0);
        Thread.sleep(100);
        handheld = new HandheldStandIn(port);

        long start = System.nanoTime();
        handheld.send("ALARM VER_NORMALE");
        // the link's own retries, not the monitor's reconnection 10 s later
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
        follow(NormalEvoluteCompassView.class);
    }

    @Test
    public void aNetworkThatCannotBeSelectedBringsTheUserBackWithTheError() {
        WiFiActivity list = open(WiFiActivity.class, new Intent());
        ListView networks = list.findViewById(R.id.wifi_list_view);
        idleUntil(() -> networks.getCount() == 2);
        networks.performItemClick(null, 1, 0);
        // the network is forgotten before onPostConnection selects it
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Removing the only configured network between the tap and the screen's start makes
        // selecting it fail.
        wifiManager.removeNetwork(wifiManager.getConfiguredNetworks().get(0).networkId);
        onPostConnection screen = follow(onPostConnection.class);

        idleUntil(screen::isFinishing);
        assertSame(list, back());
        assertEquals(context.getString(R.string.exit_error_2), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // Exactly one error toast is shown, and the failed screen starts nothing.
        assertNull(nextStarted(screen));
    }

    @Test
    public void aSecondTapOnTheNetworkLeavesOneLinkMonitor() {
        WiFiActivity list = open(WiFiActivity.class, new Intent());
        ListView networks = list.findViewById(R.id.wifi_list_view);
        idleUntil(() -> networks.getCount() == 2);
        // a double tap: two connection screens select the network
        networks.performItemClick(null, 1, 0);
        networks.performItemClick(null, 1, 0);
        for (int tap = 0; tap < 2; tap++) {
            // Each tap started its own connection screen; both are opened and both reach success.
            TextView status = open(onPostConnection.class, nextStarted(list)).findViewById(R.id.onpostconnection_text_view);
            idleUntil(() -> status.getText().toString().equals(context.getString(R.string.connessione_riuscita)));
        }
        // Only one thread with the link monitor's name may remain.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("Controllo Connessione")).count() == 1);
    }
}
