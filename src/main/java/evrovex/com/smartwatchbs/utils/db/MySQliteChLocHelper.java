/*
 * Owns the ChLocation.sqlite database, whose single table PosizioniCh stores position samples
 * tagged with a CH number. One instance is created on first request and reused afterwards. Schema
 * changes are handled by dropping the table and creating it again.
 */
package evrovex.com.smartwatchbs.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQliteChLocHelper extends SQLiteOpenHelper {
	
	public static final int VERSION = 100;
	private static final String DB_NAME = "ChLocation.sqlite";

	private static final String SQL_CREATE_ENTRIES =
	        "CREATE TABLE PosizioniCh (_id INTEGER PRIMARY KEY,CH INTEGER,LAT REAL,LNG REAL,ALT INTEGER,TIME REAL)";

	private static final String SQL_DELETE_ENTRIES =
	        "DROP TABLE IF EXISTS PosizioniCh";
	
	private static final String SQL_CLEAN_ENTRIES =
	        "DELETE FROM PosizioniCh";
	
	
	private static MySQliteChLocHelper istance;
	
	/**
	 * Only the Context from the first call is used; contexts passed in later calls are ignored.
	 */
	public static synchronized MySQliteChLocHelper getIstance(Context ctx) {
		
		if(istance == null) {
			istance = new MySQliteChLocHelper(ctx);
		}
		return istance;
	}
	
	private MySQliteChLocHelper(Context c) {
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
	 * Removes every row but keeps the table; the caller must supply an open, writable database.
	 */
	public void cleanEntries(SQLiteDatabase db) {
		db.execSQL(SQL_CLEAN_ENTRIES);
	}
	
	/**
	 * Any version change upward drops all stored positions. For example, a file at version 99
	 * opened with VERSION 100 comes back empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}
	
	/**
	 * The inherited behaviour throws an SQLiteException, so opening a file with a newer version
	 * fails.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}
}
