/*
 * Reads rows of the log table into TimelineEntry objects using three query helpers that differ
 * only in their filter. Each helper builds its SQL, runs it with rawQuery on the database from
 * PiggybankDbHelper, passes the cursor to readLogs and then closes the cursor itself. readLogs
 * turns each row into one entry, in cursor order.
 */
package app.log;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;

import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TimelineEntry;

public class LogQuery {
    /**
     * Returns every log row whose extra_2 equals the argument, bound through the placeholder. No
     * order is requested, so rows come back in whatever order the database gives.
     */
    public static ArrayList<TimelineEntry> queryByExtra(Context context, String extra_2) {
        StringBuilder stm = new StringBuilder();
        stm.append("select * from log");
        stm.append(" where ");
        stm.append("extra_2 = ?");

        String[] args = new String[] {
                extra_2
        };

        Cursor cursor = PiggybankDbHelper.getDatabase(context).rawQuery(stm.toString(), args);
        ArrayList<TimelineEntry> entries = readLogs(cursor);
        cursor.close();
        return entries;
    }

    public static ArrayList<TimelineEntry> queryBetween(Context context, String extra_2,
                                                       Calendar day) {
        // End of the range: one day after the given start
        Calendar day0 = Calendar.getInstance();
        // Copying into a fresh Calendar keeps the caller's day unchanged when the end bound is
        // moved.
        day0.setTime(day.getTime());
        day0.setTimeInMillis(day0.getTimeInMillis() + PlanRepository.daysToMillis(1));

        StringBuilder stm = new StringBuilder();
        stm.append("select * from log");
        stm.append(" where ");
        stm.append("extra_2 = ?");
        stm.append(" and ");
        stm.append("create_time >= ?");
        stm.append(" and ");
        // The lower bound is inclusive and the upper exclusive, so a row stamped exactly at the
        // next day's start falls into the next day, not this one.
        stm.append("create_time < ?");

        stm.append(" order by create_time asc");

        // Bind order must match the placeholders: extra_2, then start millis, then end millis.
        String[] args = new String[] {
                extra_2,
                String.valueOf(day.getTimeInMillis()),
                String.valueOf(day0.getTimeInMillis())
        };

        Cursor cursor = PiggybankDbHelper.getDatabase(context).rawQuery(stm.toString(), args);
        ArrayList<TimelineEntry> entries = readLogs(cursor);
        cursor.close();
        return entries;
    }

    public static ArrayList<TimelineEntry> queryWhere(Context context, String where,
                                                         String[] args) {
        // The caller's where text is appended as given, and args fill its placeholders in order.
        String stm = "SELECT * FROM 'log' WHERE " + where;

        Cursor cursor = PiggybankDbHelper.getDatabase(context).rawQuery(stm, args);
        ArrayList<TimelineEntry> entries = readLogs(cursor);
        cursor.close();
        return entries;
    }

    /**
     * Leaves the cursor open, since every caller closes it after this returns.
     */
    public static ArrayList<TimelineEntry> readLogs(Cursor cursor) {
        int count = cursor.getCount();
        ArrayList<TimelineEntry> entries = new ArrayList<>();

        // With no rows the early return below gives back an empty list and the loop never runs.
        cursor.moveToFirst();

        if (count == 0)
            return entries;

        do {
            TimelineEntry entry = new TimelineEntry(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("plan_id")),
                    cursor.getString(cursor.getColumnIndex("extra_2")),
                    cursor.getString(cursor.getColumnIndex("msg")),
                    cursor.getLong(cursor.getColumnIndex("create_time")));

            // extra_2 already went to the constructor and is set again here from the same column.
            entry.setExtra0(cursor.getString(cursor.getColumnIndex("extra_0")));
            entry.setExtra1(cursor.getString(cursor.getColumnIndex("extra_1")));
            entry.setExtra2(cursor.getString(cursor.getColumnIndex("extra_2")));
            entry.setExtra3(cursor.getString(cursor.getColumnIndex("extra_3")));
            entry.setExtra4(cursor.getString(cursor.getColumnIndex("extra_4")));
            entry.setExtra5(cursor.getString(cursor.getColumnIndex("extra_5")));
            entry.setExtra6(cursor.getString(cursor.getColumnIndex("extra_6")));
            entry.setExtra7(cursor.getString(cursor.getColumnIndex("extra_7")));
            entry.setExtra8(cursor.getString(cursor.getColumnIndex("extra_8")));
            entry.setExtra9(cursor.getString(cursor.getColumnIndex("extra_9")));

            entries.add(entry);
        } while (cursor.moveToNext());

        return entries;
    }
}
