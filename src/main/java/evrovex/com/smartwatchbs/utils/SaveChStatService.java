/*
 * Runs on the IntentService worker thread, one intent at a time. The ChCalcData sent under "DATA"
 * gives the channel and the start time. Every PosizioniCh row from that time on is copied in TIME
 * order into a new per-session database, and then one StatCh row is built from the ChCalcData
 * totals. The row copy must come first, because saveRowChLoc leaves the last copied time in
 * mEndTime, which saveRowChStat writes as ENDTIME.
 */
package evrovex.com.smartwatchbs.utils;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import evrovex.com.smartwatchbs.R;
import evrovex.com.smartwatchbs.utils.db.MySQliteChLocHelper;
import evrovex.com.smartwatchbs.utils.db.MySQliteChStatHelper;
import evrovex.com.smartwatchbs.utils.db.NoElementException;

import com.model.ChCalcData;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Copies the positions recorded since a session started into a new per-session statistics
 * database, adds one summary row, then copies the file to public Documents/EvroVex.
 */
public class SaveChStatService extends IntentService {
    /**
     * Scratch values shared by both insert helpers and cleared before each insert, so no key from
     * an earlier row reaches the next one; it is created again at the start of each intent.
     */
    private ContentValues mReuseValues;
    /**
     * Time of the most recently copied position; because the query sorts by TIME ascending, after
     * the loop it is the latest time in the session.
     */
    private long mEndTime;

    /**
     * The system creates the service through this no-argument constructor; the name labels its
     * worker thread.
     */
    public SaveChStatService() {
        super("SaveChService");
    }

    public SaveChStatService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.d("SAVE CH STAT SERVICE", "Inizio");
        // The payload is nested: a Bundle stored as the "DATA" extra, which holds the ChCalcData
        // under its own "DATA" key.
        Bundle bnd = intent.getBundleExtra("DATA");
        ChCalcData obCh;
        long start;
        String[] projections = new String[]{"_id", "CH", "LAT", "LNG", "ALT", "TIME"};
        String[] selectionArgs;
        Cursor c = null;

        mReuseValues = new ContentValues();

        if (bnd == null) {
            Error();
        } else {
            Object obj = bnd.get("DATA");
            // A missing or wrongly typed entry goes straight to Error, and no database is opened.
            if (obj instanceof ChCalcData) {
                obCh = (ChCalcData) obj;
                start = obCh.getStartTime();
                String pathDB;
                MySQliteChStatHelper dbStat;
                SQLiteDatabase chStatDatabase;

                // Passing the start time as the string argument makes "TIME >= ?" select every
                // position from the session start onward.
                selectionArgs = new String[]{String.valueOf(start)};
                SQLiteDatabase db = MySQliteChLocHelper.getIstance(getApplicationContext()).getReadableDatabase();

                //Creo DB Statistiche
                pathDB = "Ch" + obCh.getCh()+ "Stat" + (start/1000) + ".sqlite";
                // The file name joins the channel and the start time divided by 1000 with integer
                // division: channel 3 with start 12345678 gives Ch3Stat12345.sqlite.
                dbStat = new MySQliteChStatHelper(getApplicationContext(), pathDB);
                chStatDatabase = dbStat.getWritableDatabase();

                Log.d("SAVE CH STAT SERVICE", "Carico Posizioni");
                // The transaction covers only the source database and is ended in finally; the
                // inserts into the statistics database are not inside it.
                db.beginTransaction();

                try {
                    c = db.query("PosizioniCh", projections, "TIME >= ?", selectionArgs, null, null, "TIME ASC");

                    // When there are no positions this throws into the catch, so the error toast
                    // is shown and no StatCh row is written.
                    if (c.getCount() == 0) {
                        throw new NoElementException("Nessuna posizione da salvare");
                    }

                    Log.d("SAVE CH STAT SERVICE", "Creo Nuovo DB");

                    while (c.moveToNext()) {
                        saveRowChLoc(chStatDatabase, c);
                    }
                    c.close();
                    db.setTransactionSuccessful();

                    Log.d("SAVE CH STAT SERVICE", "Scrivo Risultati");
                    // Runs after the loop because ENDTIME is taken from mEndTime, which the last
                    // saveRowChLoc call set.
                    saveRowChStat(chStatDatabase, obCh);

                    Log.d("SAVE CH STAT SERVICE", "DB completato");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("SAVE CH STAT SERVICE", String.valueOf(ex.getMessage()));
                    Error();
                } finally {
                    // Covers the exception path, where the close after the loop was not reached.
                    if (c != null)
                        c.close();
                    db.endTransaction();
                    chStatDatabase.close();
                    dbStat.close();

                    File dbFile = new File(chStatDatabase.getPath());
                    Log.d("SAVE CH STAT SERVICE", "Path: " + dbFile.getPath());
                    if (dbFile.exists()) {
                        try {
                            Log.d("SAVE CH STAT SERVICE", "Copio File in una directory Visibile");
                            // The copy goes to Documents/EvroVex under the same file name;
                            // commons-io copyFile creates the EvroVex folder when it is missing.
                            FileUtils.copyFile(dbFile, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/EvroVex/" + pathDB));
                            // A rollback journal left beside the database is copied too, with the
                            // same -journal suffix.
                            File journal = new File(chStatDatabase.getPath() + "-journal");
                            if (journal.exists())
                                FileUtils.copyFile(journal, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/EvroVex/" + pathDB+ "-journal"));

                            Toast.makeText(getApplicationContext(), String.format(getString(R.string.ch_stat_save), obCh.getCh()), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Error();
                        }
                        finally {
                            // The private database file is removed even when the copy fails: the
                            // positions and the statistics stay, so Save can build it again.
                            dbFile.delete();
                        }
                    } else {
                        Log.e("SAVE CH STAT SERVICE", "Il file " + dbFile.getAbsolutePath() + " non esiste");
                    }
                }

                Log.d("SAVE CH STAT SERVICE", "Fine");
            } else {
                Error();
            }
        }
    }

    /**
     * Fills one StatCh row from the ChCalcData totals and the end time, and returns the new row
     * id, or -1 when SQLiteDatabase.insert fails.
     */
    private long saveRowChStat(SQLiteDatabase db, ChCalcData obCh) {
        synchronized (mReuseValues) {
            mReuseValues.clear();
            mReuseValues.put("CH", obCh.getCh());
            mReuseValues.put("VMEDIA", obCh.getVelABS());
            mReuseValues.put("VMAX", obCh.getVelMax());
            mReuseValues.put("VDISCESAMAX", obCh.getVelDiscesaMax());
            mReuseValues.put("VSALITAMAX", obCh.getVelSalitaMax());
            mReuseValues.put("HMAX", obCh.getHMax());
            mReuseValues.put("HMIN", obCh.getHMin());
            mReuseValues.put("DISTANZATOT", obCh.getTotDistance());
            mReuseValues.put("DISCESATOT", obCh.getDiscesaTot());
            mReuseValues.put("SALITA", obCh.getSalitaTot());
            mReuseValues.put("DELTAHMAX", obCh.getDeltaHMax());
            mReuseValues.put("STARTIME", obCh.getStartTime());
            mReuseValues.put("ENDTIME", mEndTime);

            return db.insert("StatCh", null, mReuseValues);
        }
    }

    /**
     * Reads columns by index in the order of projections (1 CH, 2 LAT, 3 LNG, 4 ALT, 5 TIME);
     * index 0, the source _id, is not copied.
     */
    private long saveRowChLoc(SQLiteDatabase db, Cursor c) {
        synchronized (mReuseValues) {
            mReuseValues.clear();
            mReuseValues.put("CH", c.getInt(1));
            mReuseValues.put("LAT", c.getDouble(2));
            mReuseValues.put("LNG", c.getDouble(3));
            mReuseValues.put("ALT", c.getDouble(4));
            mEndTime = c.getLong(5);
            mReuseValues.put("TIME", mEndTime);

            return db.insert("PosizioniCh", null, mReuseValues);
        }
    }

    private void Error() {
        // onHandleIntent runs on the service's own Looper thread, which the Toast uses.
        Toast.makeText(getApplicationContext(), getString(R.string.saveChStat_error), Toast.LENGTH_LONG).show();
        Log.d("SAVE CH STAT SERVICE", "Toast finito, posso andare avanti");
    }
}
