/*
 * Holds the SQL schema and the row-writing code for the app's SQLite tables. The create methods
 * issue CREATE TABLE statements, and the insert and update methods copy the fields of TablePlan,
 * TableSavingData and TimelineEntry into ContentValues keyed by the same column names. The create
 * methods report an SQLException without rethrowing it, so the caller keeps running. Inserts
 * rescale timestamps that look like seconds into milliseconds and change the passed object to
 * match. Updates write every column exactly as the object holds it and find the row by its _id.
 */
package money.com.piggybank.helper;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import log.ErrorReporter;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.model.TimelineEntry;

public class DbTableHelper {

    // create tables.
    public static void createUserPlanTable(SQLiteDatabase db) {
        // Under SQLite's type-affinity rules these declared types are not enforced: VARCHER still
        // gets TEXT affinity because it contains CHAR, and LONG gets NUMERIC affinity, so epoch
        // milliseconds are kept as integers. Every column is NOT NULL, so an insert into this
        // table must supply all of them, including the ten extra_ columns.
        try {
            db.execSQL(
                "CREATE TABLE " +
                    "user_plan" + "(" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
                    "img_url" + " VARCHER NOT NULL , " +
                    "name" + " VARCHAR NOT NULL , " +
                    "start_date" + " LONG NOT NULL , " +
                    "finish_date" + " LONG NOT NULL , " +
                    "update_time" + " LONG NOT NULL , " +

                    "now_saving" + " INTEGER NOT NULL , " +
                    "now_accumulate" + " INTEGER NOT NULL , " +
                    "through_days" + " INTEGER NOT NULL , " +
                    "save_goal" + " INTEGER NOT NULL , " +
                    "everyday_save" + " INTEGER NOT NULL , " +
                    "this_times_saving" + " INTEGER NOT NULL , " +
                    "times_save" + " INTEGER NOT NULL , " +
                    "times_accumulate" + " INTEGER NOT NULL , " +
                    "hint_period" + " INTEGER NOT NULL , " +
                    "time_length" + " INTEGER NOT NULL , " +
                    "period_of_save" + " INTEGER NOT NULL , " +

                    "is_finish" + " TINYINT NOT NULL , " +
                    "disable" + " TINYINT NOT NULL , " +

                    "extra_0" + " VARCHAR NOT NULL  ," +
                    "extra_1" + " VARCHAR NOT NULL  ," +
                    "extra_2" + " VARCHAR NOT NULL  ," +
                    "extra_3" + " VARCHAR NOT NULL  ," +
                    "extra_4" + " VARCHAR NOT NULL  ," +
                    "extra_5" + " VARCHAR NOT NULL  ," +
                    "extra_6" + " VARCHAR NOT NULL  ," +
                    "extra_7" + " VARCHAR NOT NULL  ," +
                    "extra_8" + " VARCHAR NOT NULL  ," +
                    "extra_9" + " VARCHAR NOT NULL  " +

                    ")");
        } catch (SQLException e) {
            // A failure, such as the table already existing when this runs again from onUpgrade,
            // is printed and sent to ErrorReporter but not rethrown, so the caller goes on to
            // create the next table.
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }

    public static void createMessageTable(SQLiteDatabase db) {
        try {
            // The message table has no extra_ columns, and its time column is declared DATETIME,
            // which SQLite gives NUMERIC affinity.
            db.execSQL(
                    "CREATE TABLE " +
                            "message" + "(" +
                            "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
                            "time" + " DATETIME NOT NULL , " +
                            "title" + " VARCHER NOT NULL , " +
                            "content" + " VARCHER NOT NULL , " +
                            "deliver" + " VARCHER NOT NULL , " +
                            "is_read" + " TINYINT NOT NULL , " +
                            "disable" + " TINYINT NOT NULL  " +
                            ")");
        } catch (SQLException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }

    public static void createSavingDataTable(SQLiteDatabase db) {
        try {
            // Each saving_data row points at a user_plan row through plan_id; no foreign-key
            // constraint is declared, so SQLite does not check that the plan exists.
            db.execSQL(
                "CREATE TABLE " +
                    "saving_data" + "(" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
                    "plan_id" + " INTEGER NOT NULL , " +
                    "this_save" + " INTEGER NOT NULL , " +
                    "got_point" + " INTEGER NOT NULL , " +
                    "create_time" + " LONG NOT NULL , " +
                    "update_time" + " LONG NOT NULL , " +

                    "disable" + " TINYINT NOT NULL  ," +

                    "extra_0" + " VARCHAR NOT NULL  ," +
                    "extra_1" + " VARCHAR NOT NULL  ," +
                    "extra_2" + " VARCHAR NOT NULL  ," +
                    "extra_3" + " VARCHAR NOT NULL  ," +
                    "extra_4" + " VARCHAR NOT NULL  ," +
                    "extra_5" + " VARCHAR NOT NULL  ," +
                    "extra_6" + " VARCHAR NOT NULL  ," +
                    "extra_7" + " VARCHAR NOT NULL  ," +
                    "extra_8" + " VARCHAR NOT NULL  ," +
                    "extra_9" + " VARCHAR NOT NULL  " +
                    ")");
        } catch (SQLException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }

    public static void createLogTable(SQLiteDatabase db) {
        try {
            // The log table keeps one message per row for a plan, with create_time as its only
            // timestamp and the same ten NOT NULL extra_ columns as the other tables.
            db.execSQL(
                "CREATE TABLE " +
                    "log" + "(" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
                    "plan_id" + " INTEGER NOT NULL , " +
                    "msg" + " VARCHAR NOT NULL , " +
                    "create_time" + " LONG NOT NULL , " +

                    "extra_0" + " VARCHAR NOT NULL  ," +
                    "extra_1" + " VARCHAR NOT NULL  ," +
                    "extra_2" + " VARCHAR NOT NULL  ," +
                    "extra_3" + " VARCHAR NOT NULL  ," +
                    "extra_4" + " VARCHAR NOT NULL  ," +
                    "extra_5" + " VARCHAR NOT NULL  ," +
                    "extra_6" + " VARCHAR NOT NULL  ," +
                    "extra_7" + " VARCHAR NOT NULL  ," +
                    "extra_8" + " VARCHAR NOT NULL  ," +
                    "extra_9" + " VARCHAR NOT NULL  " +
                    ")");
        } catch (SQLException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }

    // insert datas.
    public static void insertUserPlan(SQLiteDatabase db, TablePlan plan) {
        // _id is left out so AUTOINCREMENT assigns it; every other column is NOT NULL, so each
        // object-valued getter must return a non-null value or SQLiteDatabase.insert rejects the
        // row and returns -1.
        ContentValues cv = new ContentValues();
        cv.put("img_url", plan.getImgUrl());
        cv.put("name", plan.getName());

        // date should be 13 digits.
        if (plan.getStartDate() < 1500000000000l) {
            // Any value under 1500000000000 is taken as seconds and multiplied by 1000, so
            // 1600000000 becomes 1600000000000, and a zero stays zero. The setter writes the
            // result back into plan, so the caller's object also holds milliseconds afterwards.
            plan.setStartDate(plan.getStartDate() * 1000l);
        }
        if (plan.getFinishDate() < 1500000000000l) {
            plan.setFinishDate(plan.getFinishDate() * 1000l);
        }
        if (plan.getUpdateTime() < 1500000000000l) {
            plan.setUpdateTime(plan.getUpdateTime() * 1000l);
        }
        // These puts must come after the rescaling above so that the stored values are the
        // millisecond ones.
        cv.put("start_date", plan.getStartDate());
        cv.put("finish_date", plan.getFinishDate());
        cv.put("update_time", plan.getUpdateTime());

        cv.put("now_saving", plan.getNowSaving());
        cv.put("now_accumulate", plan.getNowAccumulate());
        cv.put("through_days", plan.getThroughDays());
        cv.put("save_goal", plan.getSaveGoal());
        cv.put("everyday_save", plan.getEverySave());
        cv.put("this_times_saving", plan.getThisTimesSaving());
        cv.put("times_save", plan.getTimesSave());
        cv.put("times_accumulate", plan.getTimesAccumulate());
        cv.put("hint_period", plan.getHintPeriod());
        cv.put("time_length", plan.getTimeLength());
        cv.put("period_of_save", plan.getPeriodOfSave());

        cv.put("is_finish", plan.isFinish());
        cv.put("disable", plan.isDisable());

        cv.put("extra_0", plan.getExtra_0());
        cv.put("extra_1", plan.getExtra_1());
        cv.put("extra_2", plan.getExtra_2());
        cv.put("extra_3", plan.getExtra_3());
        cv.put("extra_4", plan.getExtra_4());
        cv.put("extra_5", plan.getExtra_5());
        cv.put("extra_6", plan.getExtra_6());
        cv.put("extra_7", plan.getExtra_7());
        cv.put("extra_8", plan.getExtra_8());
        cv.put("extra_9", plan.getExtra_9());
        // The row id returned by insert is dropped, so this method gives the caller neither the
        // new _id nor a failure signal.
        db.insert("user_plan", null, cv);
    }

    public static void insertSavingData(SQLiteDatabase db, TableSavingData data) {
        ContentValues cv = new ContentValues();
        cv.put("plan_id", data.getPlanID());
        cv.put("this_save", data.getThisSave());
        cv.put("got_point", data.getGotPoint());

        // dates should be 13 digits.
        if (data.getCreateTime() < 1500000000000l) {
            // Same seconds-to-milliseconds rule as insertUserPlan, applied to each timestamp on
            // its own, so one can be rescaled while the other, already at or above the threshold,
            // is left as given.
            data.setCreateTime(data.getCreateTime() * 1000l);
        }
        if (data.getUpdateTime() < 1500000000000l) {
            data.setUpdateTime(data.getUpdateTime() * 1000l);
        }
        cv.put("create_time", data.getCreateTime());
        cv.put("update_time", data.getUpdateTime());

        cv.put("disable", data.isDisable());

        cv.put("extra_0", data.getExtra_0());
        cv.put("extra_1", data.getExtra_1());
        cv.put("extra_2", data.getExtra_2());
        cv.put("extra_3", data.getExtra_3());
        cv.put("extra_4", data.getExtra_4());
        cv.put("extra_5", data.getExtra_5());
        cv.put("extra_6", data.getExtra_6());
        cv.put("extra_7", data.getExtra_7());
        cv.put("extra_8", data.getExtra_8());
        cv.put("extra_9", data.getExtra_9());
        db.insert("saving_data", null, cv);
    }

    public static void insertLog(SQLiteDatabase db, TimelineEntry entry) {
        ContentValues cv = new ContentValues();
        cv.put("plan_id", entry.getPlanId());
        cv.put("msg", entry.getMessage());

        // create time should be 13 digits long.
        if (entry.getCreateTime() < 1500000000000l) {
            // Because entry is changed in place, inserting the same entry twice rescales only
            // once: 1600000000 becomes 1600000000000 the first time, then is above the threshold.
            entry.setCreateTime(entry.getCreateTime() * 1000l);
        }
        cv.put("create_time", entry.getCreateTime());

        cv.put("extra_0", entry.getExtra0());
        cv.put("extra_1", entry.getExtra1());
        cv.put("extra_2", entry.getExtra2());
        cv.put("extra_3", entry.getExtra3());
        cv.put("extra_4", entry.getExtra4());
        cv.put("extra_5", entry.getExtra5());
        cv.put("extra_6", entry.getExtra6());
        cv.put("extra_7", entry.getExtra7());
        cv.put("extra_8", entry.getExtra8());
        cv.put("extra_9", entry.getExtra9());
        db.insert("log", null, cv);
    }

    // update datas.
    public static boolean updateUserPlan(SQLiteDatabase db, TablePlan plan) {
        // Unlike insertUserPlan, this writes start_date, finish_date and update_time unchanged, so
        // a plan carrying second-based values keeps them in the row.
        ContentValues cv = new ContentValues();
        cv.put("img_url", plan.getImgUrl());
        cv.put("name", plan.getName());
        cv.put("start_date", plan.getStartDate());
        cv.put("finish_date", plan.getFinishDate());
        cv.put("update_time", plan.getUpdateTime());

        cv.put("now_saving", plan.getNowSaving());
        cv.put("now_accumulate", plan.getNowAccumulate());
        cv.put("through_days", plan.getThroughDays());
        cv.put("save_goal", plan.getSaveGoal());
        cv.put("everyday_save", plan.getEverySave());
        cv.put("this_times_saving", plan.getThisTimesSaving());
        cv.put("times_save", plan.getTimesSave());
        cv.put("times_accumulate", plan.getTimesAccumulate());
        cv.put("hint_period", plan.getHintPeriod());
        cv.put("time_length", plan.getTimeLength());
        cv.put("period_of_save", plan.getPeriodOfSave());

        cv.put("is_finish", plan.isFinish());
        cv.put("disable", plan.isDisable());

        cv.put("extra_0", plan.getExtra_0());
        cv.put("extra_1", plan.getExtra_1());
        cv.put("extra_2", plan.getExtra_2());
        cv.put("extra_3", plan.getExtra_3());
        cv.put("extra_4", plan.getExtra_4());
        cv.put("extra_5", plan.getExtra_5());
        cv.put("extra_6", plan.getExtra_6());
        cv.put("extra_7", plan.getExtra_7());
        cv.put("extra_8", plan.getExtra_8());
        cv.put("extra_9", plan.getExtra_9());
        // The where clause is built by concatenation, so an ID of 7 gives _id=7. The result is
        // true only if at least one row changed, so an ID with no matching row returns false and
        // nothing is written.
        return db.update("user_plan", cv, "_id" + "=" + plan.getID(), null) > 0;
    }

    public static boolean updateSavingData(SQLiteDatabase db, TableSavingData data) {
        ContentValues cv = new ContentValues();
        // plan_id is rewritten too, so a data object holding a different plan ID moves the row to
        // that plan.
        cv.put("plan_id", data.getPlanID());
        cv.put("this_save", data.getThisSave());
        cv.put("got_point", data.getGotPoint());
        cv.put("create_time", data.getCreateTime());
        cv.put("update_time", data.getUpdateTime());

        cv.put("disable", data.isDisable());

        cv.put("extra_0", data.getExtra_0());
        cv.put("extra_1", data.getExtra_1());
        cv.put("extra_2", data.getExtra_2());
        cv.put("extra_3", data.getExtra_3());
        cv.put("extra_4", data.getExtra_4());
        cv.put("extra_5", data.getExtra_5());
        cv.put("extra_6", data.getExtra_6());
        cv.put("extra_7", data.getExtra_7());
        cv.put("extra_8", data.getExtra_8());
        cv.put("extra_9", data.getExtra_9());
        // The row is matched on getSavingDataID, and the result is true when at least one row was
        // updated.
        return db.update("saving_data", cv, "_id" + "=" + data.getSavingDataID(), null) > 0;
    }

    public static boolean updateLog(SQLiteDatabase db, TimelineEntry entry) {
        ContentValues cv = new ContentValues();
        cv.put("plan_id", entry.getPlanId());
        cv.put("msg", entry.getMessage());
        // create_time is written as given, without the rescaling that insertLog applies.
        cv.put("create_time", entry.getCreateTime());
        cv.put("extra_0", entry.getExtra0());
        cv.put("extra_1", entry.getExtra1());
        cv.put("extra_2", entry.getExtra2());
        cv.put("extra_3", entry.getExtra3());
        cv.put("extra_4", entry.getExtra4());
        cv.put("extra_5", entry.getExtra5());
        cv.put("extra_6", entry.getExtra6());
        cv.put("extra_7", entry.getExtra7());
        cv.put("extra_8", entry.getExtra8());
        cv.put("extra_9", entry.getExtra9());
        // The row is found by getTimelineId, and false means no log row has that id.
        return db.update("log", cv, "_id" + "=" + entry.getTimelineId(), null) > 0;
    }

}
