package evrovex.com.smartwatchbs.utils.db.table;

import android.provider.BaseColumns;

//rappresenta la tabella di posizioni
public class PosizioniCh
{
    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private PosizioniCh() {}

    /* Inner class that defines the table contents */
    public static class PosizioniChEntry implements BaseColumns
    {
        /**
         * The name strings are the SQL identifiers used in queries. Renaming one changes the
         * column that every query built from this contract reads.
         */
        public static final String TABLE_NAME = "PosizioniCh";
        public static final String COLUMN_NAME_TIMESTAMP = "TIME";
        /**
         * The position loader filters on this column with String.valueOf(ch), one ch per query.
         */
        public static final String COLUMN_NAME_CH = "CH";
        public static final String COLUMN_NAME_LATITUDINE = "LAT";
        public static final String COLUMN_NAME_LONGITUDINE = "LNG";
        public static final String COLUMN_NAME_ALTEZZA = "ALT";
    }
}
