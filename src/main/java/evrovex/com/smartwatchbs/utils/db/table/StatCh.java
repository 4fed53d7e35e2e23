package evrovex.com.smartwatchbs.utils.db.table;

import android.provider.BaseColumns;

//rappresenta la tabella delle statistiche dei ch
public class StatCh
{
    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private StatCh() {}

    /* Inner class that defines the table contents */
    public static class StatChEntry implements BaseColumns
    {
        /**
         * Each string is the SQL column name. A renamed value has to match the existing table, or
         * queries built from this contract fail at run time.
         */
        public static final String TABLE_NAME = "StatCh";
        public static final String COLUMN_NAME_CH = "CH";
        public static final String COLUMN_NAME_START_TIME = "STARTIME";
        public static final String COLUMN_NAME_END_TIME = "ENDTIME";
        public static final String COLUMN_NAME_H_MIN = "HMIN";
        public static final String COLUMN_NAME_H_MAX = "HMAX";
        public static final String COLUMN_NAME_DELTA_H_MAX = "DELTAHMAX";
        public static final String COLUMN_NAME_SALITA_TOT = "SALITA";
        public static final String COLUMN_NAME_DISCESA_TOT = "DISCESATOT";
        public static final String COLUMN_NAME_DISTANZA_TOT = "DISTANZATOT";
        public static final String COLUMN_NAME_V_MAX = "VMAX";
        public static final String COLUMN_NAME_V_MEDIA = "VMEDIA";
        public static final String COLUMN_NAME_V_DISCESA_MAX = "VDISCESAMAX";
        public static final String COLUMN_NAME_V_SALITA_MAX = "VSALITAMAX";
    }
}
