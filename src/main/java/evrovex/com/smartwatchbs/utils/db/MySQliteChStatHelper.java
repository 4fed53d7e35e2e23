/*
 * Creates and opens a per-file database holding a position table, PosizioniCh, and a per-CH
 * statistics table, StatCh, with speed, height, distance and time totals. A new helper is built
 * for each call, with the file name supplied by the caller, so each name is a separate database
 * containing both tables.
 */
package evrovex.com.smartwatchbs.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQliteChStatHelper extends SQLiteOpenHelper {
	
	public static final int VERSION = 100;

	private static final String SQL_CREATE_ENTRIES_STAT =
	        "CREATE TABLE StatCh (_id INTEGER PRIMARY KEY,CH INTEGER,VMEDIA REAL,VMAX REAL,VDISCESAMAX REAL,VSALITAMAX REAL,HMAX REAL,HMIN REAL,DISTANZATOT REAL,DISCESATOT REAL,SALITA REAL,DELTAHMAX REAL,STARTIME REAL,ENDTIME REAL)";

	private static final String SQL_CREATE_ENTRIES_LOC =
	        "CREATE TABLE PosizioniCh (_id INTEGER PRIMARY KEY,CH INTEGER,LAT REAL,LNG REAL,ALT INTEGER,TIME REAL)";
	
	private static final String SQL_DELETE_ENTRIES_LOC =
	        "DROP TABLE IF EXISTS PosizioniCh";
	
	private static final String SQL_DELETE_ENTRIES_STAT =
	        "DROP TABLE IF EXISTS StatCh";
	
	
	/**
	 * No shared instance exists here, so every distinct nomefile gives its own database file.
	 */
	public MySQliteChStatHelper(Context c, String nomefile) {
		super(c,nomefile, null, VERSION,new MyDatabaseErrorHandler());
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES_LOC);
		db.execSQL(SQL_CREATE_ENTRIES_STAT);
	}

	/**
	 * Drops both tables before recreating them, so on an upgrade all position and statistics rows
	 * in that file are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_ENTRIES_LOC);
		db.execSQL(SQL_DELETE_ENTRIES_STAT);
		onCreate(db);
	}
	
	/**
	 * The default implementation throws, so a file with a higher stored version cannot be opened.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}
}
