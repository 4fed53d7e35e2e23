package evrovex.com.smartwatchbs.utils.db.table;

import android.provider.BaseColumns;

//contratto della tabella di posizione locali
public final class PosizioniLoc
{
    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private PosizioniLoc() {}


    /* Inner class that defines the table contents */
    public static class PosizioniLocEntry implements BaseColumns
    {
        /**
         * The string values are the SQL identifiers. Renaming one changes what every query built
         * from this contract reads.
         */
        public static final String TABLE_NAME = "PosizioniLoc";
        /**
         * The position loader sorts on this column in ascending order to draw the path in time
         * order.
         */
        public static final String COLUMN_NAME_TIMESTAMP = "TIME";
        public static final String COLUMN_NAME_MATRICOLA = "MAT";
        public static final String COLUMN_NAME_LATITUDINE = "LAT";
        public static final String COLUMN_NAME_LONGITUDINE = "LNG";
        public static final String COLUMN_NAME_ALTEZZA = "ALT";
    }
}
