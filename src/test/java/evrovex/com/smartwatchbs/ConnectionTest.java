package evrovex.com.smartwatchbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;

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
        assertTrue(wifi.getLastEnabledNetwork().second);

        handheld.send("ALARM VER_NORMALE");
        follow(NormalEvoluteCompassView.class);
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
        Thread.sleep(300);
        handheld = new HandheldStandIn(port);

        long start = System.nanoTime();
        handheld.send("ALARM VER_NORMALE");
        // the link's own retries, not the monitor's reconnection 10 s later
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
        follow(NormalEvoluteCompassView.class);
    }
}
