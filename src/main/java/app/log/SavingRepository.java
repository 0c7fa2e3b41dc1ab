package app.log;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TableSavingData;

/**
 * Reads saving records (table saving_data) the way PlanRepository reads plans. A record belongs to
 * the day of its create_time (midnight of the day saved for) and to its plan through extra_2, the
 * plan's server id. Disabled records (a stopped plan) are left out of the day and plan look-ups.
 */
public class SavingRepository {

    public static ArrayList<TableSavingData> querySavings(Context context, String where, String[] args) {
        return new ArrayList<TableSavingData>(Arrays.asList(querySavingsArray(context, where, args)));
    }

    public static TableSavingData[] querySavingsArray(Context context, String where, String[] args) {
        Cursor cursor = PiggybankDbHelper.getDatabase(context).rawQuery(
                "select * from saving_data where " + where + " order by create_time asc", args);
        TableSavingData[] savings = cursorToSavings(cursor);
        cursor.close();
        return savings;
    }

    /**
     * The record of one plan on the day of the given calendar (its time of day is ignored), or
     * null when that day has none.
     */
    public static TableSavingData getSavingData(Context context, Calendar day, String planServerId) {
        long[] range = dayRange(day);
        TableSavingData[] savings = querySavingsArray(context,
                "extra_2 = ? and disable = ? and create_time >= ? and create_time < ?",
                new String[] {planServerId, "0", String.valueOf(range[0]), String.valueOf(range[1])});
        return savings.length > 0 ? savings[0] : null;
    }

    /**
     * Every plan's records on the day of the given calendar.
     */
    public static ArrayList<TableSavingData> getSavingData(Context context, Calendar day) {
        long[] range = dayRange(day);
        return querySavings(context, "disable = ? and create_time >= ? and create_time < ?",
                new String[] {"0", String.valueOf(range[0]), String.valueOf(range[1])});
    }

    /**
     * Records last changed on the day of the given calendar, whatever day they were saved for.
     */
    public static ArrayList<TableSavingData> getSavingsByUpdateDay(Context context, Calendar day) {
        long[] range = dayRange(day);
        return querySavings(context, "disable = ? and update_time >= ? and update_time < ?",
                new String[] {"0", String.valueOf(range[0]), String.valueOf(range[1])});
    }

    public static ArrayList<TableSavingData> getPlanSavings(Context context, String planServerId) {
        return querySavings(context, "extra_2 = ? and disable = ?", new String[] {planServerId, "0"});
    }

    /**
     * Counts every record, disabled ones included, like PlanRepository.countPlans.
     */
    public static int countSavings(Context context) {
        Cursor cursor = PiggybankDbHelper.getDatabase(context).rawQuery("select _id from saving_data", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * [midnight of the day, midnight of the next day) in millis; the caller's calendar is not changed.
     */
    static long[] dayRange(Calendar day) {
        Calendar start = Calendar.getInstance();
        start.setTime(day.getTime());
        DateHelper.clearTime(start);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        return new long[] {start.getTimeInMillis(), end.getTimeInMillis()};
    }

    public static TableSavingData[] cursorToSavings(Cursor cursor) {
        TableSavingData[] savings = new TableSavingData[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            TableSavingData data = new TableSavingData(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("plan_id")),
                    cursor.getInt(cursor.getColumnIndex("this_save")),
                    cursor.getInt(cursor.getColumnIndex("got_point")),
                    cursor.getLong(cursor.getColumnIndex("create_time")),
                    cursor.getLong(cursor.getColumnIndex("update_time")),
                    cursor.getInt(cursor.getColumnIndex("disable")) > 0,
                    cursor.getString(cursor.getColumnIndex("extra_2")));
            data.setExtra_0(cursor.getString(cursor.getColumnIndex("extra_0")));
            data.setExtra_1(cursor.getString(cursor.getColumnIndex("extra_1")));
            data.setExtra_3(cursor.getString(cursor.getColumnIndex("extra_3")));
            data.setExtra_4(cursor.getString(cursor.getColumnIndex("extra_4")));
            data.setExtra_5(cursor.getString(cursor.getColumnIndex("extra_5")));
            data.setExtra_6(cursor.getString(cursor.getColumnIndex("extra_6")));
            data.setExtra_7(cursor.getString(cursor.getColumnIndex("extra_7")));
            data.setExtra_8(cursor.getString(cursor.getColumnIndex("extra_8")));
            data.setExtra_9(cursor.getString(cursor.getColumnIndex("extra_9")));
            savings[i++] = data;
        }
        return savings;
    }
}
