/*
 * Opens the app's SQLite file through one static SQLiteDatabase shared by all callers, and builds
 * the tables with DbTableHelper when the file is first created.
 */
package money.com.piggybank.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import log.ErrorReporter;

public class PiggybankDbHelper extends SQLiteOpenHelper {

    public static SQLiteDatabase instance;

    public PiggybankDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static SQLiteDatabase getDatabase(Context context) {
        // A null or closed handle makes a new helper open piggybank.sql at version 1, so a call
        // after close reopens it.
        if (instance == null || !instance.isOpen()) {
            PiggybankDbHelper newHelper = new PiggybankDbHelper(context, "piggybank.sql", null, 1);
            instance = newHelper.getWritableDatabase();
        }
        return instance;
    }

    @Override
    public void close() {
        // Closes the shared static handle rather than calling the superclass close, so closing
        // through any helper closes the database every caller uses.
        if (instance != null && instance.isOpen()) {
            instance.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DbTableHelper.createUserPlanTable(db);
        DbTableHelper.createMessageTable(db);
        DbTableHelper.createSavingDataTable(db);
        DbTableHelper.createLogTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reruns the CREATE statements. Tables that already exist make execSQL fail, which
        // DbTableHelper logs and does not rethrow, so existing tables and their rows are kept.
        onCreate(db);
    }

    public static void recreateTables(SQLiteDatabase db) {
        try {
            // Drops and rebuilds user_plan, saving_data and log, which erases their rows; the
            // message table is left in place.
            db.execSQL("DROP TABLE IF EXISTS " + "user_plan");
            db.execSQL("DROP TABLE IF EXISTS " + "saving_data");
            db.execSQL("DROP TABLE IF EXISTS " + "log");
        } catch (SQLException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
        DbTableHelper.createUserPlanTable(db);
        DbTableHelper.createSavingDataTable(db);
        DbTableHelper.createLogTable(db);
    }

}
