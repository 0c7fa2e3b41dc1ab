/*
 * Date helpers shared by the app: four fixed formatters in the Taiwan locale, counting calendar
 * days, checking for today, clearing the time of day, and printing Republic of China (Minguo) era
 * dates.
 */
package money.com.piggybank.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DateHelper {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
    public static final SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.TAIWAN);
    public static final SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.TAIWAN);

    /**
     * Both calendars passed in are changed in place to midnight; the count includes both end days,
     * so 2 days apart gives 3, while the same day or cal2 before cal1 gives 1.
     */
    public static int countDaysBetween(Calendar cal1, Calendar cal2) {

        DateHelper.clearTime(cal1);
        DateHelper.clearTime(cal2);
        long distance = cal2.getTimeInMillis() - cal1.getTimeInMillis();

        int count = 1;
        // Rounding turns a 23- or 25-hour gap, which can occur across a daylight-saving change,
        // into a whole day.
        int dayDiff = (int) Math.round(distance / (1000.0 * 60 * 60 * 24));

        if (dayDiff > 0) {
            count = 0;
            for (int i = 0; i <= dayDiff; i++) {
                count++;
            }
        }

        return count;
    }

    /**
     * Compares year, month and day fields in the default time zone, so the time of day does not
     * matter.
     */
    public static boolean isToday(Calendar cal) {
        final Calendar now = Calendar.getInstance();
        int nYear = now.get(Calendar.YEAR);
        int nMonth = now.get(Calendar.MONTH);
        int nDay = now.get(Calendar.DAY_OF_MONTH);
        int cYear = cal.get(Calendar.YEAR);
        int cMonth = cal.get(Calendar.MONTH);
        int cDay = cal.get(Calendar.DAY_OF_MONTH);
        return (nYear == cYear && nMonth == cMonth && nDay == cDay);
    }

    public static String getTodayString() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        return new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(cal.getTime());
    }

    public static Calendar clearTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    // 取得民國年月日日期的字串
    public static String toRocDate(long unixTime) {
        String outputString;
        Date dateObject = new Date();
        // The input is in seconds and must be turned into milliseconds for Date.
        unixTime = unixTime * 1000L;// 轉換為毫秒

        try {
            dateObject.setTime(unixTime);
            String temString = new SimpleDateFormat("/MM/dd").format(dateObject);
            // The year number minus 1911 gives the Minguo year, so the year 2000 becomes 89 and
            // the output reads 89/MM/dd.
            int ROCTimeInt = Integer.parseInt(new SimpleDateFormat("yyyy").format(dateObject)) - 1911;
            outputString = String.valueOf(ROCTimeInt) + temString;
            return outputString;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        // Only reached when formatting or parsing threw; the caller then gets an empty string.
        return "";
    }
}
