/*
 * Database error handler passed to each SQLite helper in this package.
 */
package evrovex.com.smartwatchbs.utils.db;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MyDatabaseErrorHandler implements DatabaseErrorHandler {

	public MyDatabaseErrorHandler() {
	}
	
	/**
	 * Only writes a verbose log entry on corruption; the corrupt file is neither deleted nor
	 * rebuilt.
	 */
	@Override
	public void onCorruption(SQLiteDatabase dbObj) {
	    Log.v("DatabaseErrorHandler", "Database corrotto");
	}

}
