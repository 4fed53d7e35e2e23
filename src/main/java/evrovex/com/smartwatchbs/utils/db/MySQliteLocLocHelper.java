/*
 * Owns the locLocation.sqlite database, whose table PosizioniLoc stores position samples keyed by
 * a MAT number. The helper is created once on first request and reused afterwards. An upgrade
 * rebuilds the table from scratch.
 */
package evrovex.com.smartwatchbs.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQliteLocLocHelper extends SQLiteOpenHelper {
	
	public static final int VERSION = 100;
	private static final String DB_NAME = "locLocation.sqlite";

	private static final String SQL_CREATE_ENTRIES =
	        "CREATE TABLE PosizioniLoc (_id INTEGER PRIMARY KEY,MAT INTEGER,LAT REAL,LNG REAL,ALT INTEGER,TIME REAL)";

	private static final String SQL_DELETE_ENTRIES =
	        "DROP TABLE IF EXISTS PosizioniLoc";
	
	private static final String SQL_CLEAN_ENTRIES =
	        "DELETE FROM PosizioniLoc";
	
	
	private static MySQliteLocLocHelper istance;
	
	/**
	 * Keeps the Context from the first call only; later callers share that instance regardless of
	 * the context they pass.
	 */
	public static synchronized MySQliteLocLocHelper getIstance(Context ctx) {
		
		if(istance == null) {
			istance = new MySQliteLocLocHelper(ctx);
		}
		return istance;
	}
	
	private MySQliteLocLocHelper(Context c) {
		super(c,DB_NAME, null, VERSION,new MyDatabaseErrorHandler());
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	/**
	 * Empties PosizioniLoc without dropping it; the caller provides the open, writable database.
	 */
	public void cleanEntries(SQLiteDatabase db) {
		db.execSQL(SQL_CLEAN_ENTRIES);
	}
	
	/**
	 * Any stored version below 100 triggers the drop and recreate, and every saved position is
	 * discarded.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}
	
	/**
	 * The inherited behaviour raises an SQLiteException when the stored version exceeds VERSION.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}
}
