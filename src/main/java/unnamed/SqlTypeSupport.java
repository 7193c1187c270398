/*
 * Probes once, at class load, whether java.sql.Date can be loaded and publishes the result in
 * SQL_TYPES_SUPPORTED. When it can, the static fields hold converters from java.util.Date to
 * java.sql.Date and Timestamp plus three adapter factories; otherwise every field is null, so
 * callers must check the flag or the fields before use.
 */
package unnamed;

import java.sql.Date;
import java.sql.Timestamp;

public abstract class SqlTypeSupport {
    public static final boolean SQL_TYPES_SUPPORTED;
    public static DateAdapter.DateType SQL_DATE_FACTORY;
    public static DateAdapter.DateType SQL_TIMESTAMP_FACTORY;
    public static RequestFactory DATE_ADAPTER_FACTORY;
    public static RequestFactory TIME_ADAPTER_FACTORY;
    public static RequestFactory TIMESTAMP_ADAPTER_FACTORY;

    static {
        boolean sqlDatesSupported;
        try {
            // Class.forName throws ClassNotFoundException where the class is absent, the only
            // failure treated as unsupported.
            Class.forName("java.sql.Date");
            sqlDatesSupported = true;
        } catch (ClassNotFoundException e) {
            sqlDatesSupported = false;
        }
        SQL_TYPES_SUPPORTED = sqlDatesSupported;

        if (SQL_TYPES_SUPPORTED) {
            DateAdapter.DateType df = new DateAdapter.DateType(Date.class) {
                @Override
                public java.sql.Date convert(java.util.Date moment) {
                    // Both converters copy the epoch milliseconds, so the instant is kept exactly.
                    return new java.sql.Date(moment.getTime());
                }
            };
            DateAdapter.DateType tsf = new DateAdapter.DateType(Timestamp.class) {
                @Override
                public Timestamp convert(java.util.Date moment) {
                    return new Timestamp(moment.getTime());
                }
            };
            SQL_DATE_FACTORY = df;
            SQL_TIMESTAMP_FACTORY = tsf;

            DATE_ADAPTER_FACTORY = v14.b;
            TIME_ADAPTER_FACTORY = SqlTimeAdapter.FACTORY;
            TIMESTAMP_ADAPTER_FACTORY = SqlTimestampAdapter.FACTORY;
        } else {
            SQL_DATE_FACTORY = null;
            SQL_TIMESTAMP_FACTORY = null;

            DATE_ADAPTER_FACTORY = null;
            TIME_ADAPTER_FACTORY = null;
            TIMESTAMP_ADAPTER_FACTORY = null;
        }
    }
}
