/*
 * Fills a Falco compass with handheld fixes and channel 4's reports, opens the Falco map by alarm
 * and presses the data panel's Save and Reset buttons. After Save, SaveChStatService is run: it
 * writes an SQLite copy under Documents/EvroVex, whose PosizioniCh and StatCh tables the test
 * reads back, and shows a toast. A file standing where the folder goes, or no channel to save,
 * ends in the error toast instead. Reset brings the travelled distance back to distance_def.
 */
package evrovex.com.smartwatchbs;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import evrovex.com.smartwatchbs.mod.compass.FalcoEvoluteCompassView;
import evrovex.com.smartwatchbs.mod.map.FalcoEvoluteMapView;
import evrovex.com.smartwatchbs.utils.SaveChStatService;

/** The Falco data panel's statistics: Save writes them to Documents/EvroVex, Reset restarts them. */
public class SaveStatsTest extends AppTest {

    private static void press(View button) {
        // A swipe that starts and ends at one point acts as a tap on the button.
        swipe(button, 5, 5, 5, 5);
    }

    @Test
    public void savesTheChannelsStatisticsAndResetsThem() throws Exception {
        FalcoEvoluteCompassView compass = openCompass("VER_FALCO", FalcoEvoluteCompassView.class);
        handheld.send("LOC 44.1990 10.9500 320 now-40000 8 6");
        handheld.send("LOC 44.1991 10.9500 320 now-30000 9 6");
        // Channel 4 moves 0.0009 degrees north twice, about 100.1 m each time, while its altitude
        // goes 300, 310, 298.
        handheld.send("CH 4 Falco 44.2000 10.9500 300 1000000 2 true true true");
        handheld.send("CH 4 Falco 44.2009 10.9500 310 1010000 2 true true true");
        handheld.send("CH 4 Falco 44.2018 10.9500 298 1020000 2 true true true");
        TextView channel = compass.findViewById(R.id.falco_compass_numCh);
        idleUntil(() -> channel.getText().toString().equals("CH4"));
        handheld.send("ALARM MOD_MAPPA");
        FalcoEvoluteMapView map = follow(FalcoEvoluteMapView.class);

        TextView distance = map.findViewById(R.id.falco_map_data_distanzaPercorsa);
        // 201.4 m matches those steps with the height change included: the square root of 100.1
        // squared plus 10 squared is about 100.6, and with 12 it is about 100.8.
        idleUntil(() -> distance.getText().toString().equals(context.getString(R.string.distanza_m, 201.4f)));
        press(map.findViewById(R.id.falco_map_data_saveButton));
        // Pressing Save is followed by running the started service, which writes the file and
        // shows the toast.
        runStartedService(SaveChStatService.class);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "EvroVex/Ch4Stat1000.sqlite");
        idleUntil(() -> context.getString(R.string.ch_stat_save, 4).equals(ShadowToast.getTextOfLatestToast()));
        // the service ends: its private copy is deleted
        idleUntil(() -> !context.getDatabasePath("Ch4Stat1000.sqlite").exists());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(saved.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor positions = db.rawQuery("SELECT COUNT(*) FROM PosizioniCh WHERE CH = 4", null);
             Cursor stat = db.rawQuery("SELECT CH, DISTANZATOT, DISCESATOT, SALITA, STARTIME, ENDTIME FROM StatCh", null)) {
            positions.moveToFirst();
            // One PosizioniCh row for each of channel 4's three reports.
            assertEquals(3, positions.getInt(0));
            assertEquals(1, stat.getCount());
            stat.moveToFirst();
            assertEquals(4, stat.getInt(0));
            assertEquals(201.4, stat.getDouble(1), 0.5);
            // The descent is 12 m, from 310 to 298, and the climb is 10 m, from 300 to 310.
            assertEquals(12, stat.getDouble(2), 0.01);
            assertEquals(10, stat.getDouble(3), 0.01);
            // Start and end are the times of the first and the last report, 1000000 and 1020000.
            assertEquals(1000000, stat.getLong(4));
            assertEquals(1020000, stat.getLong(5));
        }

        press(map.findViewById(R.id.falco_map_data_resetButton));
        idleUntil(() -> distance.getText().toString().equals(context.getString(R.string.distance_def)));
    }

    @Test
    public void saysWhenTheCopyCannotBeWritten() throws Exception {
        FalcoEvoluteCompassView compass = openCompass("VER_FALCO", FalcoEvoluteCompassView.class);
        handheld.send("CH 4 Falco 44.2000 10.9500 300 1000000 2 true true true");
        TextView channel = compass.findViewById(R.id.falco_compass_numCh);
        idleUntil(() -> channel.getText().toString().equals("CH4"));
        handheld.send("ALARM MOD_MAPPA");
        FalcoEvoluteMapView map = follow(FalcoEvoluteMapView.class);
        // a file stands where the EvroVex folder goes
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // mkdirs makes Documents, so createNewFile can put a plain file named EvroVex there, and
        // the service cannot make its folder.
        documents.mkdirs();
        new File(documents, "EvroVex").createNewFile();

        press(map.findViewById(R.id.falco_map_data_saveButton));
        runStartedService(SaveChStatService.class);
        idleUntil(() -> context.getString(R.string.saveChStat_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void saysWhenThereIsNothingToSave() throws Exception {
        // No channel has reported before Save, so there are no statistics to write.
        openCompass("VER_FALCO", FalcoEvoluteCompassView.class);
        handheld.send("ALARM MOD_MAPPA");
        FalcoEvoluteMapView map = follow(FalcoEvoluteMapView.class);

        press(map.findViewById(R.id.falco_map_data_saveButton));
        runStartedService(SaveChStatService.class);
        idleUntil(() -> context.getString(R.string.saveChStat_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
