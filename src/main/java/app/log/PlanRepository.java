/*
 * Reads and maintains savings plans stored in the user_plan SQLite table, along with helpers that
 * turn plan icon keys and option codes into resource ids. Most queries keep only rows with disable
 * = 0 and turn their cursor into TablePlan objects through cursorToPlans, then close the cursor.
 * checkPlanConsistency and updatePlanStatuses both walk every active plan. Each compares the
 * plan's finish date with the day count of its time-length option, and its stored saving with the
 * sum of its saving rows. The first only reports a mismatch, while the second rewrites the plan,
 * persists it and passes it to UploadSyncManager. Every method is static and opens the database
 * through PiggybankDbHelper, so the only shared state is the category label table.
 */
package app.log;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import money.com.piggybank.R;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.upload_db.UploadSyncManager;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;

public class PlanRepository {

    // region UI Calculation

    public static int[] categoryNameIds = new int[] {
            R.string.proj_category_save,
            R.string.proj_category_invest,
            R.string.proj_category_gift,
            R.string.proj_category_delicious,
            R.string.proj_category_home,
            R.string.proj_category_pet,
            R.string.proj_category_study,
            R.string.proj_category_life,
            R.string.proj_category_workOut,
            R.string.proj_category_trip,
            R.string.proj_category_beauty,
            R.string.proj_category_music
    };

    /**
     * Counts every row, disabled ones included, so a positive count does not by itself mean an
     * active plan exists.
     */
    public static int countPlans(Context context) {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
        Cursor cursor = db.rawQuery("SELECT * FROM 'user_plan'", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts active plans whose extra_2 equals the given value; full TablePlan objects are built
     * only to take the list size.
     */
    public static int countPlansByExtra(Context context, String extra) {
        return queryPlans(context, "extra_2 = ? and disable = ? ",
                new String[] {extra, "0"}).size();
    }

    /**
     * Active, unfinished plans with an empty extra_2, the same empty-extra_2 filter that
     * getLocalActivePlansOn applies.
     */
    public static int countUnfinishedLocalPlans(Context context) {
        return queryPlans(context, "extra_2 = ? and disable = ? and is_finish = ?",
                new String[] {"", "0", "0"}).size();
    }

    /**
     * Active plans with is_finish = 1; both flags are bound as the strings "0" and "1".
     */
    public static ArrayList<TablePlan> getFinishedPlans(Context context) {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);

        String sql = "select * from user_plan";
        sql += " where disable = ? and is_finish = ? ";

        Cursor cursor = db.rawQuery(sql, new String[] {
                String.valueOf(0),
                String.valueOf(1) });

        TablePlan[] tmpPlans = cursorToPlans(cursor);
        ArrayList<TablePlan> tablePlans = new ArrayList<TablePlan>(Arrays.asList(tmpPlans));
        cursor.close();
        return tablePlans;
    }

    public static boolean isPlanNameExists(Context context, String aimName){
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);

        String sql = "select name from user_plan";
        sql += " where ";
        sql += "name = ?";
        sql += " and ";
        sql += "disable = ?";

        Cursor cursor = db.rawQuery(sql, new String[] { aimName,
                String.valueOf(0) });

        // Each returned name is checked again with String.equals, so true means an exact Java
        // string match among active plans.
        if (cursor.getCount() == 0) {
            // 找不到重複的
            cursor.close();
            return false;
        } else {
            cursor.moveToFirst();
            do {
                String planName = cursor.getString(cursor.getColumnIndex("name"));
                if (aimName.equals(planName)) {
                    cursor.close();
                    return true;
                }
            } while (cursor.moveToNext());
            cursor.close();

            return false;
        }
    }

    /**
     * Stops at the first inconsistent active plan, logs one analytics event for it and returns
     * true. It returns false when every plan passes or the table is empty, and writes nothing
     * back. Per plan it checks four things: finish minus start in whole days equals the option's
     * day count, now-saving does not exceed the goal, a plan at its goal carries the finish flag,
     * and now-saving equals the sum of its saving rows.
     */
    public static boolean checkPlanConsistency(Context context) {
        int countPlan = countPlans(context);
        if (countPlan <= 0) return false;

        // 進行正確性比對,比對的內容有： 結束日期和時間長度比對, 每筆儲蓄的存款和總金額比對
        ArrayList<TablePlan> tmpPlans = PlanRepository.queryPlans(context, "disable = ?",
                new String[] {"0"});

        for (int j = 0; j < tmpPlans.size(); j++) {
            TablePlan perPlan = tmpPlans.get(j);
            int perPlanTimeLen = getTimeLengthDays(perPlan.getTimeLength());

            long perPlanStartTime = perPlan.getStartDate();
            long perPlanFinishTime = perPlan.getFinishDate();
            // Integer division truncates toward zero. For example, a 180-day plan (option 1)
            // passes only when finish minus start lies between 15,552,000,000 and 15,638,399,999
            // ms.
            int differenceDays = (int) ((perPlanFinishTime - perPlanStartTime)
                    / 86400000L);

            if (perPlanTimeLen == differenceDays) {
                // 檢查當日的儲蓄 與 當前儲蓄是否符合
                int cleanPlanNowSaving = perPlan.getNowSaving();
                int cleanPlanSaveGoal = perPlan.getSaveGoal();
                if (cleanPlanNowSaving < cleanPlanSaveGoal) {
                    // 進行 tablePlan 與其計畫儲蓄的比對
                    ArrayList<TableSavingData> savings = SavingRepository.querySavings(context, "plan_id = ? ",
                            new String[] {""+perPlan.getID()});

                    // The rows summed here were matched on plan_id equal to the local _id, whereas
                    // updatePlanStatuses fetches them through the server id.
                    int sum = 0;
                    for (int k = 0; k < savings.size(); k++) {
                        sum += savings.get(k).getThisSave();
                    }

                    if (sum != cleanPlanNowSaving) {
                        AnalyticsHelper.logEvent(context,"錯誤-計畫現存金額錯誤");
                        return true;
                    }

                } else if (cleanPlanNowSaving == cleanPlanSaveGoal) {
                    // A plan exactly at its goal must already be flagged finished; this is checked
                    // before its savings are summed.
                    if (!perPlan.isFinish()) {
                        AnalyticsHelper.logEvent(context,"錯誤-計畫完成狀態錯誤");
                        return true;
                    }

                    // 進行 tablePlan 與其計畫儲蓄的比對
                    ArrayList<TableSavingData> savings = SavingRepository.querySavings(context, "plan_id = ? ",
                            new String[] {""+perPlan.getID()});

                    int sum = 0;
                    for (int k = 0; k < savings.size(); k++) {
                        sum += savings.get(k).getThisSave();
                    }

                    if (sum != cleanPlanNowSaving) {
                        AnalyticsHelper.logEvent(context,"錯誤-計畫現存金額錯誤");
                        return true;
                    }

                } else {
                    // 現存金額超過目標
                    AnalyticsHelper.logEvent(context,"錯誤-計畫現存金額錯誤");
                    return true;
                }
            } else {
                AnalyticsHelper.logEvent(context,"錯誤-結束時間資料錯誤");
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the active plan names and marks slots by suffix: slot 0 when a name equals the
     * given name with no suffix, slot n when a name is the given name followed by the integer n.
     * It then appends the lowest unmarked slot number. Example: with active plans "Trip" and
     * "Trip1", slots 0 and 1 are marked and "Trip2" is returned. With no active plans at all, the
     * name comes back unchanged.
     */
    public static String generateUniquePlanName(Context context, String name) {
        String argPlanName = name;
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);

        String sql;
        sql = "SELECT name FROM 'user_plan' WHERE disable = 0";
        Cursor cursor = db.rawQuery(sql, null);

        int findInd;
        String[] plansName = new String[cursor.getCount()];
        // There is one slot per active plan, so a negative suffix, or one at or beyond the plan
        // count, throws inside the try below and is ignored.
        String[] seqList = new String[plansName.length];

        if (plansName.length == 0) {
            // No conflict, just return the argName.
            cursor.close();
            return argPlanName;
        } else {
            cursor.moveToFirst();
            int i = 0;
            do {
                plansName[i++] = cursor.getString(cursor.getColumnIndex("name"));
            } while (cursor.moveToNext());
        }

        for (int j = 0; j < plansName.length; j++) {
            String userInputName = argPlanName;
            String curName = plansName[j];
            if (curName.startsWith(userInputName)) {
                // split takes the plan name quoted as a literal pattern. An exact match splits to an
                // empty array, so it lands in the no-suffix branch below. "Trip1" splits to ["",
                // "1"] and marks slot 1.
                String arr[] = curName.split(Pattern.quote(argPlanName));
                // A name such as "TripX" also splits into two parts, but parseInt fails and no
                // slot is marked.
                if (arr.length == 2) {
                    try {
                        int numInd = Integer.parseInt(arr[1]);

                        seqList[numInd] = arr[1];
                    } catch (Exception e) {
                    }

                } else {
                    // 如果出現衝突名稱且無後綴詞 則就當作 +0 去解就好
                    seqList[0] = "0";
                }
            }
        }
        // When every slot is marked, the suffix becomes the slot count, one past the last marked
        // slot.
        findInd = seqList.length;
        for (int k = 0; k < seqList.length; k++) {
            if (seqList[k] == null) {
                findInd = k;
                break;
            }
        }
        cursor.close();
        return argPlanName + findInd;
    }

	//endregion

    public static void refreshPlanSaving(Context context, TablePlan plan) {
        // Sums the saving rows whose extra_2 holds the plan's server id and stores the total as
        // now-saving. It sets the finish flag from that total, then writes the plan locally and
        // passes the same object to UploadSyncManager.
        TableSavingData[] savings = SavingRepository.querySavingsArray(context, "extra_2 = ? and disable = ?",
                new String[]{ String.valueOf(plan.getServerId()) , String.valueOf(0)});
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);

        int total = 0;
        for (int i = 0; i < savings.length; i++)
            total += savings[i].getThisSave();
        plan.setNowSaving(total);

        // Uses >=, so a total above the goal also counts as finished, and unlike
        // updatePlanStatuses the total is not clamped to the goal here.
        if (plan.getNowSaving() >= plan.getSaveGoal()) {
            plan.setFinish(true);
            // 判斷達標日期
            long fitDate = savings[savings.length - 1].getUpdateTime();
            plan.setFinishDate(fitDate);

        } else {
            plan.setFinish(false);
        }
        DbTableHelper.updateUserPlan(db, plan);
        UploadSyncManager.uploadPlan(context, plan);
    }

    /**
     * Repairs every active plan instead of only reporting problems. It realigns the finish date
     * with the time-length option, clamps now-saving to the goal and sets the finish flag. When
     * the saving rows sum to something other than the stored value, now-saving is replaced by that
     * sum. Only plans where something changed are written and uploaded.
     */
    public static void updatePlanStatuses(Context context) {

        if (countPlans(context) <= 0) return;

        // 進行正確性比對,比對的內容有： 結束日期和時間長度比對, 每筆儲蓄的存款和總金額比對
        ArrayList<TablePlan> tmpPlans = PlanRepository.queryPlans(context, "disable = ?",
                new String[] {"0"});

        for (int j = 0; j < tmpPlans.size(); j++) {
            TablePlan perPlan = tmpPlans.get(j);
            boolean isUpdate = false;
            int perPlanTimeLen = getTimeLengthDays(perPlan.getTimeLength());

            long perPlanStartTime = perPlan.getStartDate();
            long perPlanFinishTime = perPlan.getFinishDate();
            int differenceDays = (int) ((perPlanFinishTime - perPlanStartTime)
                    / 86400000L);

            if (perPlanTimeLen != differenceDays) {
                // 計畫期間與計畫結束日期不符合
                isUpdate = true;

                if (perPlanTimeLen > differenceDays) {
                    // Example: a start at T with option 2 (90 days) gives a finish of T +
                    // 7,776,000,000 ms, and the plan is marked unfinished only if that moment is
                    // still in the future.
                    long endTimePlanMillis = perPlanStartTime + daysToMillis(perPlanTimeLen);
                    // 設定計畫結束日
                    perPlan.setFinishDate(endTimePlanMillis);

                    if (endTimePlanMillis > Calendar.getInstance().getTimeInMillis()) {
                        // 設定未達標
                        perPlan.setFinish(false);
                    }
                } else {
                    // Both branches set the same finish date, so a stored span that is too long is
                    // shortened the same way a short one is extended.
                    long endTimePlanMillis = perPlanStartTime + daysToMillis(perPlanTimeLen);
                    // 設定計畫結束日
                    perPlan.setFinishDate(endTimePlanMillis);

                    // 如果到計畫結束日都沒有達標的話需設為未達標
                    if (endTimePlanMillis > Calendar.getInstance().getTimeInMillis()) {
                        perPlan.setFinish(false);
                    }
                }
            }

            // 檢查當日的儲蓄 與 當前儲蓄是否符合
            int cleanPlanNowSaving = perPlan.getNowSaving();
            int cleanPlanSaveGoal = perPlan.getSaveGoal();
            if (cleanPlanNowSaving < cleanPlanSaveGoal) {
                //未達標不需作處理
            } else if (cleanPlanNowSaving == cleanPlanSaveGoal) {
                if (!perPlan.isFinish()) {
                    // 設為已達標
                    perPlan.setFinish(true);
                    isUpdate = true;
                }
            } else {
                // cleanPlanNowSaving > cleanPlanSaveGoal
                // 還原為目標存額, 並且變為已達標
                perPlan.setNowSaving(perPlan.getSaveGoal());
                // Example: a goal of 36000 with a stored 36500 becomes 36000 and finished.
                perPlan.setFinish(true);
                isUpdate = true;
            }

            // 進行 tablePlan 與其計畫儲蓄的比對
            ArrayList<TableSavingData> savings = SavingRepository.getPlanSavings(context, perPlan.getServerId());

            // These rows come through the server id, and their sum replaces now-saving whenever it
            // differs from the original stored value. Example: with a goal of 36000, a stored
            // 36500 and rows totalling 36500, the clamp sets 36000 and the sum matches the
            // original, so 36000 stays.
            int sum = 0;
            for (int i = 0; i < savings.size(); i++) {
                sum += savings.get(i).getThisSave();
            }

            if (sum != cleanPlanNowSaving) {
                isUpdate = true;
                perPlan.setNowSaving(sum);
            }

            // Plans without a change never touch the database or the upload step.
            if (isUpdate) {
                SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
                DbTableHelper.updateUserPlan(db, perPlan);

                UploadSyncManager.uploadPlan(context, perPlan);
            }
        }
    }

    /**
     * Builds a default plan and returns it without writing it to the database. It starts at
     * today's cleared time and ends 360 days later, matching time-length option 0, so
     * updatePlanStatuses finds no date mismatch. The values follow cursorToPlans' column order: id
     * 1, icon key drawable_0, creation time in the update_time slot, through_days 1, goal 36000
     * (100 per save times 360 days), counters 0, hint period 1, options 0, not finished, not
     * disabled, empty extras.
     */
    public static TablePlan createDefaultPlan(Context context) {
        Calendar calendar = Calendar.getInstance();

        Calendar cal_d = Calendar.getInstance();
        Calendar cal_n = Calendar.getInstance();
        DateHelper.clearTime(cal_n);
        DateHelper.clearTime(cal_d);
        // 360 days is 31,104,000,000 ms, which is beyond int range, so daysToMillis multiplies in
        // long.
        cal_d.setTimeInMillis(cal_n.getTimeInMillis() + daysToMillis(360));
        Date cDate = calendar.getTime();
        Date sDate = cal_n.getTime();
        Date fDate = cal_d.getTime();

        long creDate_ms = cDate.getTime();
        long startDate_ms = sDate.getTime();
        long finishDate_ms = fDate.getTime();

        String id = "drawable_0";
        String planName = context.getString(R.string.project_default_name);   // 名字
        return new TablePlan(1, id, planName, startDate_ms, finishDate_ms, creDate_ms,
                0,
                0,
                1,
                36000,
                100,
                0,
                0,0,
                1, // hint period
                0, // time length
                0, // period of save
                false,
                false,
                "", "", "", "", "", "", "", "", "", "");
    }

    /**
     * A plan counts as active on the day when start_date <= day <= finish_date, both ends
     * inclusive, with the millis bound as strings; extra must equal extra_2 exactly.
     */
    public static ArrayList<TablePlan> getPlansActiveOn(Context context, String extra, Calendar day) {
        String today = String.valueOf(day.getTimeInMillis());
        ArrayList<TablePlan> tablePlans = queryPlans(context,
                "disable = ?" +
                        " and extra_2 = ?" +
                        " and start_date <= ?" +
                        " and finish_date >= ?",
                new String[] { "0", extra, today, today});
        return tablePlans;
    }

    /**
     * Counts plans active at the day whose this-time saving is still below their per-save amount.
     */
    public static int countPlansNotSavedToday(Context context, Calendar day) {
        ArrayList<TablePlan> plans = getPlansActiveAt(context, day);

        for (int j = 0; j < plans.size(); j++) {
            if (plans.get(j).getThisTimesSaving() >= plans.get(j).getEverySave()) {
                // Removing shifts later elements left, so j steps back to examine the element that
                // moved into slot j.
                plans.remove(j);
                j--;
            }
        }

        return plans.size();
    }

    //region data logic

    public static String toDrawableKey(Context context, String name) {
        // Any name containing "drawable" passes through unchanged. Otherwise the name is compared
        // with each localized category label, and the matching array index i becomes "drawable_" +
        // i, the same index the switches in getIconResource and getCategoryNameResource use. Names
        // with no match fall back to drawable_0.
        if (name.contains("drawable")) return name;

        Resources res = context.getResources();
        for (int i = 0; i < categoryNameIds.length; i++) {
            if (name.equals(res.getString(categoryNameIds[i])))
                return "drawable_" + i;
        }
        return "drawable_0";
    }

    public static int getIconIndex(String actualId) {
        // A key of exactly two underscore-separated tokens, "drawable" and a number from 0 to 11,
        // yields that number. Anything else, including an unparseable number mapped to -1, yields
        // the pig drawable resource id instead.
        String[] tokens = actualId.split("_");
        if (tokens.length != 2) return R.drawable.pig;
        if (!tokens[0].equals("drawable")) return R.drawable.pig;

        int drawableId;
        try {
            drawableId = Integer.parseInt(tokens[1]);
        } catch (Exception e) {
            drawableId = -1;
        }

        switch (drawableId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return drawableId;
            default: return R.drawable.pig;
        }
    }

    public static int getIconResource(String actualId) {
        // Parses keys the same way as getIconIndex, but returns the drawable resource for each
        // index 0 to 11; other keys get the pig drawable.
        String[] tokens = actualId.split("_");
        if (tokens.length != 2) return R.drawable.pig;
        if (!tokens[0].equals("drawable")) return R.drawable.pig;

        int drawableId;
        try {
            drawableId = Integer.parseInt(tokens[1]);
        } catch (Exception e) {
            drawableId = -1;
        }

        switch (drawableId) {
            case 0: return R.drawable.op0_pig;
            case 1: return R.drawable.op1_banks;
            case 2: return R.drawable.op2_giftbox;
            case 3: return R.drawable.op3_pasta;
            case 4: return R.drawable.op4_family;
            case 5: return R.drawable.op5_footprint;
            case 6: return R.drawable.op6_notebook;
            case 7: return R.drawable.op7_wedding;
            case 8: return R.drawable.op8_sport;
            case 9: return R.drawable.op9_flight;
            case 10: return R.drawable.op10_lipstick;
            case 11: return R.drawable.op11_piano;
            default: return R.drawable.pig;
        }
    }

    public static int getCategoryNameResource(String actualId) {
        String[] tokens = actualId.split("_");
        if (tokens.length != 2) return R.string.proj_category_save;
        if (!tokens[0].equals("drawable")) return R.string.proj_category_save;

        int drawableId;
        try {
            drawableId = Integer.parseInt(tokens[1]);
        } catch (Exception e) {
            drawableId = -1;
        }

        // Index 0 has no case and falls to the default, which is the same label as
        // categoryNameIds[0], so every key made by toDrawableKey maps back to its own label.
        switch (drawableId) {
            case 1: return R.string.proj_category_invest;
            case 2: return R.string.proj_category_gift;
            case 3: return R.string.proj_category_delicious;
            case 4: return R.string.proj_category_home;
            case 5: return R.string.proj_category_pet;
            case 6: return R.string.proj_category_study;
            case 7: return R.string.proj_category_life;
            case 8: return R.string.proj_category_workOut;
            case 9: return R.string.proj_category_trip;
            case 10: return R.string.proj_category_beauty;
            case 11: return R.string.proj_category_music;
            default: return R.string.proj_category_save;
        }
    }

    /**
     * With unfinishOnly true this selects unfinished plans; with false it selects only finished
     * ones, not all plans.
     */
    public static ArrayList<TablePlan> getActivePlansOn(Context context, Calendar day, boolean unfinishOnly) {
        String today = String.valueOf(day.getTimeInMillis());
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);

        String sql = "select * from user_plan";
        sql += " where ";
        sql += "disable = ?";
        sql += " and ";
        sql += "is_finish = ?";
        sql += " and ";
        sql += "start_date <= ?";
        sql += " and ";
        sql += "finish_date >= ?";

        Cursor cursor = db.rawQuery(sql, new String[] { "0", unfinishOnly ? "0" : "1"  , today, today});

        TablePlan[] tmpPlans = cursorToPlans(cursor);
        ArrayList<TablePlan> plans = new ArrayList<TablePlan>(Arrays.asList(tmpPlans));
        cursor.close();
        return plans;
    }

    /**
     * Same inclusive day window as getActivePlansOn, but regardless of the finish flag and
     * extra_2.
     */
    public static ArrayList<TablePlan> getPlansActiveAt(Context context, Calendar cal) {
        String today = String.valueOf(cal.getTimeInMillis());
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);

        String sql = "select * from user_plan";
        sql += " where ";
        sql += "disable = ?";
        sql += " and ";
        sql += "start_date <= ?";
        sql += " and ";
        sql += "finish_date >= ?";


        Cursor cursor = db.rawQuery(sql, new String[] { "0", today,today});

        TablePlan[] tmpPlans = cursorToPlans(cursor);
        ArrayList<TablePlan> plans = new ArrayList<TablePlan>(Arrays.asList(tmpPlans));
        cursor.close();
        return plans;
    }

    /**
     * Active plans not yet finished, whatever their dates.
     */
    public static ArrayList<TablePlan> getUnfinishedPlans(Context context) {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);

        String sql = "select * from user_plan";
        sql += " where ";
        sql += "disable = ?";
        sql += " and ";
        sql += "is_finish = ?";

        Cursor cursor = db.rawQuery(sql, new String[] { "0", "0" });

        TablePlan[] tmpPlans = cursorToPlans(cursor);
        ArrayList<TablePlan> tablePlans = new ArrayList<TablePlan>(Arrays.asList(tmpPlans));
        cursor.close();
        return tablePlans;

    }

    /**
     * where is appended after WHERE as raw SQL, so it must be non-empty and its ? placeholders
     * must match args in count and order.
     */
    public static ArrayList<TablePlan> queryPlans(Context context, String where, String[] args) {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
        String sql = "SELECT * FROM user_plan WHERE " + where;
        Cursor cursor = db.rawQuery(sql, args);

        TablePlan[] tmpPlans = cursorToPlans(cursor);
        ArrayList<TablePlan> plans = new ArrayList<TablePlan>(Arrays.asList(tmpPlans));
        cursor.close();
        return plans;
    }

    public static ArrayList<TablePlan> getPlansByName(Context context, String aimName){
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);

        String sql = "select * from user_plan";
        sql += " where ";
        sql += "name = ?";
        sql += " and ";
        sql += "disable = ?";

        Cursor cursor = db.rawQuery(sql, new String[] { aimName,
                String.valueOf(0) });

        TablePlan[] tmpPlans = cursorToPlans(cursor);
        ArrayList<TablePlan> tablePlans = new ArrayList<TablePlan>(Arrays.asList(tmpPlans));
        cursor.close();

        return tablePlans;
    }

    // 只取 extra_2 為空的計畫
    public static ArrayList<TablePlan> getLocalActivePlansOn(Context context, Calendar day, boolean unfinishOnly) {
        String today = String.valueOf(day.getTimeInMillis());
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);

        String sql = "select * from user_plan";
        sql += " where ";
        sql += "disable = ?";
        sql += " and ";
        sql += "extra_2 = ?";
        sql += " and ";
        sql += "is_finish = ?";
        sql += " and ";
        sql += "start_date <= ?";
        sql += " and ";
        sql += "finish_date >= ?";

        // The empty extra_2 is bound as an empty string, and in SQL a NULL never equals '', so
        // rows holding NULL in extra_2 are not returned.
        Cursor cursor = db.rawQuery(sql, new String[] { "0", "", unfinishOnly ? "0" : "1", today, today});

        TablePlan[] tmpPlans = cursorToPlans(cursor);
        ArrayList<TablePlan> plans = new ArrayList<TablePlan>(Arrays.asList(tmpPlans));
        cursor.close();
        return plans;
    }

    /**
     * Returns the first active plan whose extra_0 equals the argument, or null when there is none;
     * with several matches, the database's row order decides.
     */
    public static TablePlan getPlanByExtra0(Context context, String extra_0) {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);

        String sql = "select * from user_plan";
        sql += " where ";
        sql += "extra_0 = ?";
        sql += " and ";
        sql += "disable = ?";

        Cursor cursor = db.rawQuery(sql, new String[] { extra_0, String.valueOf(0)});

        TablePlan[] tmpPlans = cursorToPlans(cursor);
        ArrayList<TablePlan> tablePlans = new ArrayList<TablePlan>(Arrays.asList(tmpPlans));
        cursor.close();

        if (tablePlans.size() > 0)
            return tablePlans.get(0);

        return null;
    }

    public static ArrayList<Integer> getPlanIdsByName(Context context, String aimName){
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);

        String sql = "select _id,name from user_plan";
        sql += " where ";
        sql += "name = ?";
        sql += " and ";
        sql += "disable = ?";

        Cursor cursor = db.rawQuery(sql, new String[] { aimName,
                String.valueOf(0) });

        // Returns null rather than an empty list when no active plan has the name, so callers must
        // check for null.
        int count = cursor.getCount();
        ArrayList<Integer> id = new ArrayList<>();
        if (count == 0) {
            // No conflict...
            id = null;
            cursor.close();
        } else {
            cursor.moveToFirst();
            do {
                String planName = cursor.getString(cursor.getColumnIndex("name"));
                if (aimName.equals(planName))
                    id.add (cursor.getInt(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());

            cursor.close();
        }

        return id;
    }

    //endregion

    //region internal

    public static ArrayList<TablePlan> getAllPlans(Context context) {
        // Includes disabled rows, unlike most queries here.
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
        String sql = "select * from user_plan";

        Cursor cursor = db.rawQuery(sql, null);
        TablePlan[] tmpPlans = cursorToPlans(cursor);
        ArrayList<TablePlan> plans = new ArrayList<TablePlan>(Arrays.asList(tmpPlans));
        cursor.close();
        return plans;
    }

    /**
     * Active plans ordered by start date, most recent first.
     */
    public static TablePlan[] getActivePlansByStartDesc(Context context) {

        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);

        String sql = "select * from user_plan";
        sql += " where disable = ? ";
        sql += " order by start_date desc ";

        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(0) });

        TablePlan[] tmpPlans = cursorToPlans(cursor);
        cursor.close();
        return tmpPlans;
    }

    public static TablePlan getPlanById(Context context, int id) {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(context);
        String sql = "select * from user_plan";
        sql += " where _id = ?";
        // The id is bound as a decimal string; null comes back when no row has it, and a disabled
        // plan is still returned.
        Cursor cursor = db.rawQuery(sql, new String[] {String.format(Locale.TAIWAN, "%d", id)});
        TablePlan[] tmpPlan = cursorToPlans(cursor);
        cursor.close();
        if (tmpPlan == null || tmpPlan.length == 0) return null;
        return tmpPlan[0];
    }
    //endregion

    //region time conversion
    public static int getTimeLengthDays(int timeLengthOption) {
        // Option to days: 0→360, 1→180, 2→90, 3→30, 4→365; any other value falls back to 360, the
        // same as option 0.
        switch (timeLengthOption) {
            case 0:
                return 360;

            case 1:
                return 180;

            case 2:
                return 90;

            case 3:
                return 30;

            case 4:
                return 365;
        }
        return 360;
    }

    public static long daysToMillis(int days) {
        // The long literal makes the product long, so 365 days (31,536,000,000 ms) does not
        // overflow int.
        return days * 86400000L;
    }

    public static int getPeriodSaveNameResource(int op) {
        switch (op) {
            // default shares case 0, so unknown options get the daily label.
            default:
            case 0:
                return R.string.tPlan_periodSave_op_0_day;
            case 1:
                return R.string.tPlan_periodSave_op_1_week;
            case 2:
                return R.string.tPlan_periodSave_op_2_month;
        }
    }

    public static int getTimeLengthNameResource(int op) {
        switch (op) {
            // Unknown options get the option-0 label, in step with the 360-day fallback of
            // getTimeLengthDays.
            default:
            case 0:
                return R.string.tPlan_timeLen_op_0_360;
            case 1:
                return R.string.tPlan_timeLen_op_1_180;
            case 2:
                return R.string.tPlan_timeLen_op_2_90;
            case 3:
                return R.string.tPlan_timeLen_op_3_30;
            case 4:
                return R.string.tPlan_timeLen_op_4_365;
        }
    }

    /**
     * Converts the given cursors into an array of TablePlan objects.
     * @param cursor cursors
     * @return the plans read from the cursor
     */
    public static TablePlan[] cursorToPlans(Cursor cursor) {
        // Builds one TablePlan per row in cursor order and leaves the cursor past the last row;
        // the caller keeps the cursor and closes it. An empty cursor gives a zero-length array,
        // never null. Each named column has to be in the result set, and every caller here selects
        // all columns.
        int counts = cursor.getCount();
        TablePlan[] tmpPlans = new TablePlan[counts];
        cursor.moveToFirst();
        if(counts != 0) {
            int i = 0;
            do {
                TablePlan tmpPlan = new TablePlan(
                        cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("img_url")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getLong(cursor.getColumnIndex("start_date")),
                        cursor.getLong(cursor.getColumnIndex("finish_date")),
                        cursor.getLong(cursor.getColumnIndex("update_time")),
                        cursor.getInt(cursor.getColumnIndex("now_saving")),
                        cursor.getInt(cursor.getColumnIndex("now_accumulate")),
                        cursor.getInt(cursor.getColumnIndex("through_days")),
                        cursor.getInt(cursor.getColumnIndex("save_goal")),
                        cursor.getInt(cursor.getColumnIndex("everyday_save")),
                        cursor.getInt(cursor.getColumnIndex("this_times_saving")),
                        cursor.getInt(cursor.getColumnIndex("times_save")),
                        cursor.getInt(cursor.getColumnIndex("times_accumulate")),
                        cursor.getInt(cursor.getColumnIndex("hint_period")),
                        cursor.getInt(cursor.getColumnIndex("time_length")),
                        cursor.getInt(cursor.getColumnIndex("period_of_save")),
                        cursor.getInt(cursor.getColumnIndex("is_finish")) > 0,
                        cursor.getInt(cursor.getColumnIndex("disable")) > 0,
                        // Extras
                        cursor.getString(cursor.getColumnIndex("extra_0")),
                        cursor.getString(cursor.getColumnIndex("extra_1")),
                        cursor.getString(cursor.getColumnIndex("extra_2")),
                        cursor.getString(cursor.getColumnIndex("extra_3")),
                        cursor.getString(cursor.getColumnIndex("extra_4")),
                        cursor.getString(cursor.getColumnIndex("extra_5")),
                        cursor.getString(cursor.getColumnIndex("extra_6")),
                        cursor.getString(cursor.getColumnIndex("extra_7")),
                        cursor.getString(cursor.getColumnIndex("extra_8")),
                        cursor.getString(cursor.getColumnIndex("extra_9"))
                );
                // i never exceeds counts - 1 because the loop advances only as many times as the
                // cursor has rows.
                tmpPlans[i++] = tmpPlan;
            } while (cursor.moveToNext());
        }
        return tmpPlans;
    }

    //endregion
}
