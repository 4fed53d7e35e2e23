package evrovex.com.smartwatchbs;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import evrovex.com.smartwatchbs.mod.compass.PlusEvoluteCompassView;
import handheld.HandheldStandIn;

/** Every 10 s the link monitor reports the link, which the no-Wi-Fi sign shows, and reconnects. */
public class LinkWatchTest extends AppTest {

    private void setStatus(int status) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration network = wifiManager.getConfiguredNetworks().get(0);
        network.status = status;
        wifiManager.updateNetwork(network);
    }

    @Test
    public void showsTheNoWiFiSignWhileTheLinkIsLostAndReconnects() throws Exception {
        PlusEvoluteCompassView screen = openCompass("VER_PLUS", PlusEvoluteCompassView.class);
        View sign = screen.findViewById(R.id.no_wifi_gift);

        // out of the handheld's range: the link drops and its network can't be joined
        int port = handheld.getPort();
        handheld.close();
        setStatus(WifiConfiguration.Status.DISABLED);
        idleUntil(30, () -> sign.getVisibility() == View.VISIBLE);

        // back in range
        setStatus(WifiConfiguration.Status.CURRENT);
        handheld = new HandheldStandIn(port);
        idleUntil(30, () -> sign.getVisibility() == View.INVISIBLE);
        handheld.send("CH 3 Fido 44.0009 11.0 330 1000000 2 true true true");
        idleUntil(() -> ((TextView) screen.findViewById(R.id.plus_compass_numCh)).getText().toString().equals("CH3"));
    }

    @Test
    public void watchesTheLinkWithTheLocationOff() throws Exception {
        PlusEvoluteCompassView screen = openCompass("VER_PLUS", PlusEvoluteCompassView.class);
        View sign = screen.findViewById(R.id.no_wifi_gift);

        // the location turned off; the link drops and its network can't be joined
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
        handheld.close();
        setStatus(WifiConfiguration.Status.DISABLED);
        idleUntil(30, () -> sign.getVisibility() == View.VISIBLE);
    }

    @Test
    public void reconnectsAfterTheNetworkWasGoneForAWhile() throws Exception {
        PlusEvoluteCompassView screen = openCompass("VER_PLUS", PlusEvoluteCompassView.class);

        // the network gone from the configured ones: the monitor's ten tries to join it fail
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration network = wifiManager.getConfiguredNetworks().get(0);
        wifiManager.removeNetwork(network.networkId);
        int port = handheld.getPort();
        handheld.close();
        Thread.sleep(20_000);

        // back: a later round of the monitor links again
        wifiManager.addNetwork(network);
        handheld = new HandheldStandIn(port);
        Thread device = new Thread(() -> {
            try {
                handheld.send("CH 3 Fido 44.0009 11.0 330 1000000 2 true true true");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        device.setDaemon(true);
        device.start();
        idleUntil(30, () -> ((TextView) screen.findViewById(R.id.plus_compass_numCh)).getText().toString().equals("CH3"));
    }
}
