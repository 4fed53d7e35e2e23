/*
 * Sends packets to ConnectionThread directly, with no screens, and checks how DataContainer
 * handles them. The test registers itself with LocationProcessor and ParametroChangeProcessor and
 * records each notice as a short string. It waits until the expected number of notices has
 * arrived, closes the link, and then checks the notices in order, the rows in both databases, and
 * DataContainer's statistics. The observer methods and noticeCount are synchronized because
 * notices come from the link's thread while idleUntil polls the count on this one.
 */
package evrovex.com.smartwatchbs;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.model.Parametro;
import com.model.local.TabletCHDataLocal;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import evrovex.com.smartwatchbs.service.data.DataContainer;
import evrovex.com.smartwatchbs.service.wifi.ConnectionThread;
import evrovex.com.smartwatchbs.utils.db.MySQliteChLocHelper;
import evrovex.com.smartwatchbs.utils.db.MySQliteLocLocHelper;
import evrovex.com.smartwatchbs.utils.location.LocationObserver;
import evrovex.com.smartwatchbs.utils.location.LocationProcessor;
import evrovex.com.smartwatchbs.utils.param.ParametroChangeObserver;
import evrovex.com.smartwatchbs.utils.param.ParametroChangeProcessor;

/** The device's packets, as the link hands them to DataContainer: stored, computed, notified. */
public class DeviceDataTest extends AppTest implements LocationObserver, ParametroChangeObserver {

    /**
     * Notices are stored as "LOC" or "CH<n>", then the latitude or the parameter and its value.
     */
    private final List<String> notices = new ArrayList<>();

    @Override
    public synchronized void onLocLocationChange(Location loc) {
        notices.add("LOC " + loc.getLatitude());
    }

    @Override
    public synchronized void onChLocationChange(int ch, Location loc) {
        notices.add("CH" + ch + " " + loc.getLatitude());
    }

    @Override
    public synchronized void onParametroChangeCh(Parametro p, int id, Object o) {
        notices.add("CH" + id + " " + p + " " + o);
    }

    @Override
    public synchronized void onParametroChangeLoc(Parametro p, Object o) {
        notices.add("LOC " + p + " " + o);
    }

    private synchronized int noticeCount() {
        return notices.size();
    }

    private static int rows(SQLiteDatabase db, String table) {
        // COUNT(*) gives one row with one column.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void storesComputesAndNotifiesEachRealChange() throws Exception {
        ConnectionThread link = new ConnectionThread(context);
        LocationProcessor.getIstance().addObserver(this);
        ParametroChangeProcessor.getIstance().addObserver(this);
        link.start();

        handheld.send("LOC 44.1990 10.9500 320 1000000 8 6");
        handheld.send("LOC 44.1991 10.9500 320 1010000 9 6");
        handheld.send("LOC 0 0 320 1020000 9 6");
        handheld.send("CH 3 Fido 44.2000 10.9500 300 2000000 2 true true true");
        handheld.send("CH 3 Fido 44.2009 10.9500 310 2010000 2 true true true");
        handheld.send("CH 3 Fido 44.2018 10.9500 298 2020000 1 true true true");
        handheld.send("CH 3 Fido 44.2018 10.9500 298 2020000 1 false true true");
        handheld.send("CH 5 Rex 0 0 0 2020000 3 true true true");
        // 13 notices: the first LOC gives only satellites and battery, the second gives a position
        // and new satellites, and the zero fix gives nothing. For CH3, the first packet gives a
        // position, battery and on/off, the second only a position, the third a position and
        // battery, and the fourth, identical apart from the flag, only on/off. CH5's zero fix
        // gives battery and on/off but no position.
        idleUntil(() -> noticeCount() >= 13);
        link.close();

        assertEquals(List.of("LOC SATELLITI 8", "LOC BATTERIA 6",
                "LOC 44.1991", "LOC SATELLITI 9",
                "CH3 44.2", "CH3 BATTERIA 2", "CH3 ONOFF true",
                "CH3 44.2009",
                "CH3 44.2018", "CH3 BATTERIA 1",
                "CH3 ONOFF false",
                "CH5 BATTERIA 3", "CH5 ONOFF true"), notices);

        assertEquals(1, rows(MySQliteLocLocHelper.getIstance(context).getReadableDatabase(), "PosizioniLoc"));
        // One row for the own position, and three for the three different CH3 positions.
        assertEquals(3, rows(MySQliteChLocHelper.getIstance(context).getReadableDatabase(), "PosizioniCh"));

        DataContainer data = DataContainer.getIstance(MySQliteLocLocHelper.getIstance(context), MySQliteChLocHelper.getIstance(context));
        // 100 m north and 10 m up, then 100 m north and 12 m down, 10 s each
        assertEquals(201.4f, data.getChStatDistance(3), 0.5f);
        assertEquals(10f, data.getChStatAscTot(3), 0.01f);
        assertEquals(12f, data.getChStatDisTot(3), 0.01f);
        // The last segment, 100.8 m in 10 s, gives the current speed and also the maximum.
        assertEquals(10.08f, data.getChVel(3), 0.05f);
        assertEquals(10.08f, data.getChStatVMax(3), 0.05f);
        // The whole distance over the whole time: 201.4 m / 20 s.
        assertEquals(10.07f, data.getChStatVABS(3), 0.05f);
        // The climbing segment gives 100.6 m / 10 s, and the falling one 100.8 m / 10 s.
        assertEquals(10.06f, data.getChStatVMaxUp(3), 0.05f);
        assertEquals(10.08f, data.getChStatVMaxDw(3), 0.05f);
        assertEquals(-10f, data.getChStatDeltaHMax(3), 0.01f);
        // The time of channel 3's first fix.
        assertEquals(2000000L, data.getChstatStartTime(3));
    }

    @Test
    public void aFixWithoutCoordinatesFeedsNoStatistics() throws Exception {
        ConnectionThread link = new ConnectionThread(context);
        LocationProcessor.getIstance().addObserver(this);
        link.start();

        handheld.send("CH 2 Rex 44.2000 10.9500 300 2000000 3 true true true");
        handheld.send("CH 2 Rex 44.2009 10.9500 300 2010000 3 true true true");
        handheld.send("CH 2 Rex 0 0 0 2015000 3 true true true");
        handheld.send("CH 2 Rex 44.2010 10.9500 300 2016000 3 true true true");
        // One position notice for each of the three fixes with coordinates.
        idleUntil(() -> noticeCount() >= 3);
        link.close();

        DataContainer data = DataContainer.getIstance(MySQliteLocLocHelper.getIstance(context), MySQliteChLocHelper.getIstance(context));
        // only the first pair counts: 100 m in 10 s
        assertEquals(100.1f, data.getChStatDistance(2), 0.5f);
        assertEquals(10.01f, data.getChVel(2), 0.05f);
        assertEquals(10.01f, data.getChStatVMax(2), 0.05f);
    }

    @Test
    public void aFixLessThanASecondAfterTheStartGivesTheMeanSpeed() throws Exception {
        ConnectionThread link = new ConnectionThread(context);
        LocationProcessor.getIstance().addObserver(this);
        ParametroChangeProcessor.getIstance().addObserver(this);
        link.start();

        handheld.send("CH 6 Rex 44.2000 10.9500 300 2000000 3 true true true");
        handheld.send("CH 6 Rex 44.2001 10.9500 300 2000500 3 true true true");
        // Position, battery and on/off from the first packet, then only a position from the
        // second.
        idleUntil(() -> noticeCount() >= 4);
        link.close();

        DataContainer data = DataContainer.getIstance(MySQliteLocLocHelper.getIstance(context), MySQliteChLocHelper.getIstance(context));
        // 11.1 m in 0.5 s
        assertEquals(22.2f, data.getChStatVABS(6), 0.1f);
    }

    @Test
    public void aChannelsSnapshotCanBeWrittenAndReadBack() throws Exception {
        ConnectionThread link = new ConnectionThread(context);
        LocationProcessor.getIstance().addObserver(this);
        link.start();

        handheld.send("CH 3 Fido 44.2000 10.9500 300 2000000 2 true true true");
        idleUntil(() -> noticeCount() >= 1);
        link.close();

        DataContainer data = DataContainer.getIstance(MySQliteLocLocHelper.getIstance(context), MySQliteChLocHelper.getIstance(context));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Java serialization of the stored channel data and back; the asserts check that its
            // two locations keep their values.
            out.writeObject(data.getChData(3));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            TabletCHDataLocal copy = (TabletCHDataLocal) in.readObject();
            assertEquals(44.2, copy.getBSPLocation().getLatitude(), 1e-9);
            assertEquals(300, copy.getLocation().getAltitude(), 1e-9);
        }
    }
}
