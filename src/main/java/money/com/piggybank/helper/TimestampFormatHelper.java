/*
 * Formats a millisecond timestamp with a SimpleDateFormat pattern in the default locale and time
 * zone, returning an empty string when formatting throws.
 */
package money.com.piggybank.helper;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TimestampFormatHelper {

    public static String formatTimestamp(long timestamp, String pattern) {
        Timestamp ts = new Timestamp(timestamp);
        DateFormat dateFormat = new SimpleDateFormat(pattern);

        try {
            return dateFormat.format(ts);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
