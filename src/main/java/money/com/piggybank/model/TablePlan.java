/*
 * Represents one saving plan in two forms: as a row whose table and column names are the string
 * constants, and as a Gson object whose JSON keys come from the @SerializedName tags. Seven
 * amounts are held as an int plus a comma-formatted text copy built by
 * SupportUtils.formatWithCommas. The constructor and the matching int setters refresh those
 * copies, while the ...TS setters change only the text. The icon resource id is derived from
 * imgUrl through PlanRepository in the constructor and in setImgUrl. extra_0 doubles as the server
 * id and lookup key for the plan's savings, and extra_2 as its bank type.
 */
package money.com.piggybank.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import adapter.BooleanTypeAdapter;
import app.log.PlanRepository;
import app.log.SavingRepository;
import app.support.SupportUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * Java serialization writes every non-transient field, the text copies included, unlike the Gson
 * path, which skips them when Expose filtering is on.
 */
public class TablePlan implements Serializable{

    /**
     * Table and column name strings for plan rows; they are independent of the JSON keys on the
     * fields, so renaming one does not rename the other.
     */
    public static final String TABLE_PLAN = "user_plan";

    public static final String PLAN_ID = "_id";
    public static final String PLAN_IMG_DRAWABLE_RES = "img_drawable_res";
    public static final String PLAN_IMG_URL = "img_url";
    public static final String PLAN_NAME = "name";
    public static final String PLAN_START_DATE = "start_date";
    public static final String PLAN_FINISH_DATE = "finish_date";
    public static final String PLAN_UPDATE_TIME = "update_time";
    public static final String PLAN_NOW_SAVING = "now_saving";
    public static final String PLAN_NOW_ACCUMULATE = "now_accumulate";
    public static final String PLAN_THROUGH_DAYS = "through_days";
    public static final String PLAN_IS_FINISH = "is_finish";
    public static final String PLAN_SAVE_GOAL = "save_goal";
    public static final String PLAN_PERIOD_OF_SAVE = "period_of_save";
    public static final String PLAN_EVERY_SAVE = "everyday_save";
    public static final String PLAN_THIS_TIMES_SAVING = "this_times_saving";
    public static final String PLAN_TIMES_SAVE = "times_save";
    public static final String PLAN_TIMES_ACCUMULATE = "times_accumulate";
    public static final String PLAN_HINT_PERIOD = "hint_period";
    public static final String PLAN_TIME_LENGTH = "time_length";
    /**
     * The ten extra columns carry values named only by position; getServerId reads extra_0 and
     * getBankType reads extra_2.
     */
    public static final String PLAN_EXTRA_0 = "extra_0";
    public static final String PLAN_EXTRA_1 = "extra_1";
    public static final String PLAN_EXTRA_2 = "extra_2";
    public static final String PLAN_EXTRA_3 = "extra_3";
    public static final String PLAN_DISABLE = "disable";
    public static final String PLAN_EXTRA_4 = "extra_4";
    public static final String PLAN_EXTRA_5 = "extra_5";
    public static final String PLAN_EXTRA_6 = "extra_6";
    public static final String PLAN_EXTRA_7 = "extra_7";
    public static final String PLAN_EXTRA_8 = "extra_8";
    public static final String PLAN_EXTRA_9 = "extra_9";


    @Expose
    @SerializedName("tp_id")
    private int ID;
    @Expose
    @SerializedName("tp_img_no")
    private String imgUrl;
    /**
     * Derived from imgUrl rather than given to the constructor, yet still carried in JSON; the
     * constructor and setImgUrl recompute it, replacing any value set earlier.
     */
    @Expose
    @SerializedName("tp_img_res")
    private int imgDrawableRes;

    @Expose
    @SerializedName("tp_name")
    private String name;
    @Expose
    @SerializedName("tp_start_date")
    private long startDate;
    @Expose
    @SerializedName("tp_end_date")
    private long finishDate;
    /**
     * JSON keys must match stored data exactly, spellings included; renaming one means JSON
     * written under the old key no longer fills this field.
     */
    @Expose
    @SerializedName("tp_lastest_updateTime")
    private long updateTime;
    @Expose
    @SerializedName("tp_now_saving")
    private int nowSaving;
    /**
     * Comma-formatted text of nowSaving, refreshed by the constructor and setNowSaving and kept
     * out of JSON in both directions under Expose filtering. The class has no no-arg constructor,
     * so an instance Gson builds from JSON does not run the constructor and this text is not
     * filled from the int on that path.
     */
    @Expose(serialize = false, deserialize = false)
    private String nowSavingTS;

    @Expose
    @SerializedName("tp_now_accumulate")
    private int nowAccumulate;
    @Expose(serialize = false, deserialize = false)
    private String nowAccumulateTS;

    @Expose
    @SerializedName("tp_through_days")
    private int throughDays;
    /**
     * Read and written through BooleanTypeAdapter rather than Gson's built-in boolean handling, so
     * its JSON form is whatever that adapter produces and accepts.
     */
    @Expose
    @SerializedName("tp_is_finish")
    @JsonAdapter(BooleanTypeAdapter.class)
    private boolean isFinish;
    @Expose
    @SerializedName("tp_save_goal")
    private int saveGoal;
    @Expose(serialize = false, deserialize = false)
    private String saveGoalTS;

    @Expose
    @SerializedName("tp_ev_save")
    private int everySave;
    @Expose(serialize = false, deserialize = false)
    private String everySaveTS;

    @Expose
    @SerializedName("tp_this_time_save")
    private int thisTimesSaving;
    @Expose(serialize = false, deserialize = false)
    private String thisTimesSavingTS;

    @Expose
    @SerializedName("tp_save_times")
    private int timesSave;
    @Expose(serialize = false, deserialize = false)
    private String timesSaveTS;

    @Expose
    @SerializedName("tp_accumulate_times")
    private int timesAccumulate;
    @Expose(serialize = false, deserialize = false)
    private String timesAccumulateTS;

    @Expose
    @SerializedName("tp_hint_period")
    private int hintPeriod;
    @Expose
    @SerializedName("tp_timeLen")
    private int timeLength;
    @Expose
    @SerializedName("tp_periode")
    private int periodOfSave;
    @Expose
    @SerializedName("tp_is_disabale")
    @JsonAdapter(BooleanTypeAdapter.class)
    private boolean disable;
    /**
     * Returned by getServerId and used by initAccumulateTimes as the key for fetching this plan's
     * saving records.
     */
    @Expose
    @SerializedName("tp_ex_0")
    private String extra_0;
    @Expose
    @SerializedName("tp_ex_1")
    private String extra_1;
    /**
     * Returned under the name getBankType as well as getExtra_2.
     */
    @Expose
    @SerializedName("tp_ex_2")
    private String extra_2;
    @Expose
    @SerializedName("tp_ex_3")
    private String extra_3;
    @Expose
    @SerializedName("tp_ex_4")
    private String extra_4;
    @Expose
    @SerializedName("tp_ex_5")
    private String extra_5;
    @Expose
    @SerializedName("tp_ex_6")
    private String extra_6;
    @Expose
    @SerializedName("tp_ex_7")
    private String extra_7;
    @Expose
    @SerializedName("tp_ex_8")
    private String extra_8;
    @Expose
    @SerializedName("tp_ex_9")
    private String extra_9;


    /**
     * Copies every argument, then derives the fields not passed in: the icon resource from imgUrl
     * and the seven text copies from their ints. isFinish and disable come after periodOfSave
     * here, not in field order, so positional calls must follow this signature.
     */
    public TablePlan(int ID, String imgUrl, String name, long startDate, long finishDate, long updateTime, int nowSaving, int nowAccumulate, int throughDays, int saveGoal, int everySave, int thisTimesSaving, int timesSave, int timesAccumulate, int hintPeriod, int timeLength, int periodOfSave, boolean isFinish, boolean disable, String extra_0, String extra_1, String extra_2, String extra_3, String extra_4, String extra_5, String extra_6, String extra_7, String extra_8, String extra_9) {
        this.ID = ID;
        this.imgUrl = imgUrl;
        this.name = name;
        this.startDate = startDate;
        this.finishDate = finishDate;
        this.updateTime = updateTime;
        this.nowSaving = nowSaving;
        this.nowAccumulate = nowAccumulate;
        this.throughDays = throughDays;
        this.saveGoal = saveGoal;
        this.everySave = everySave;
        this.thisTimesSaving = thisTimesSaving;
        this.timesSave = timesSave;
        this.timesAccumulate = timesAccumulate;
        this.hintPeriod = hintPeriod;
        this.timeLength = timeLength;
        this.periodOfSave = periodOfSave;
        this.isFinish = isFinish;
        this.disable = disable;
        this.extra_0 = extra_0;
        this.extra_1 = extra_1;
        this.extra_2 = extra_2;
        this.extra_3 = extra_3;
        this.extra_4 = extra_4;
        this.extra_5 = extra_5;
        this.extra_6 = extra_6;
        this.extra_7 = extra_7;
        this.extra_8 = extra_8;
        this.extra_9 = extra_9;

        // Uses the imgUrl argument, so this line does not depend on the assignment above;
        // imgDrawableRes starts out matching the key given.
        this.imgDrawableRes = PlanRepository.getIconResource(imgUrl);

        // The text copies are built once here; a later change to an amount must go through its int
        // setter to rebuild the matching text.
        this.nowSavingTS = SupportUtils.formatWithCommas(nowSaving);
        nowAccumulateTS = SupportUtils.formatWithCommas(nowAccumulate);
        saveGoalTS = SupportUtils.formatWithCommas(saveGoal);
        everySaveTS = SupportUtils.formatWithCommas(everySave);
        timesSaveTS = SupportUtils.formatWithCommas(timesSave);
        timesAccumulateTS = SupportUtils.formatWithCommas(timesAccumulate);
        thisTimesSavingTS = SupportUtils.formatWithCommas(thisTimesSaving);


    }

    public String getBankType(){
        return extra_2;
    }

    /**
     * Maps imgUrl to a string resource id through PlanRepository and resolves it with the
     * context's resources, so the category follows the image key, not a field of its own; a
     * Context is required.
     */
    public String getCategoryName(Context context){
        return context.getResources().getString(PlanRepository.getCategoryNameResource(imgUrl));
    }

    public int getEverySave() {
        return everySave;
    }

    public String getEverySaveTS() {
        return everySaveTS;
    }

    public String getExtra_0() {
        return extra_0;
    }

    public String getExtra_1() {
        return extra_1;
    }

    public String getExtra_2() {
        return extra_2;
    }

    public String getExtra_3() {
        return extra_3;
    }

    public String getExtra_4() {
        return extra_4;
    }

    public String getExtra_5() {
        return extra_5;
    }

    public String getExtra_6() {
        return extra_6;
    }

    public String getExtra_7() {
        return extra_7;
    }

    public String getExtra_8() {
        return extra_8;
    }

    public String getExtra_9() {
        return extra_9;
    }

    public long getFinishDate() {
        return finishDate;
    }

    public int getHintPeriod() {
        return hintPeriod;
    }

    public int getID() {
        return ID;
    }

    public int getImgDrawableRes() {
        return imgDrawableRes;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public int getNowAccumulate() {
        return nowAccumulate;
    }

    public String getNowAccumulateTS() {
        return nowAccumulateTS;
    }

    public int getNowSaving() {
        return nowSaving;
    }

    public String getNowSavingTS() {
        return nowSavingTS;
    }

    public int getPeriodOfSave() {
        return periodOfSave;
    }

    public int getSaveGoal() {
        return saveGoal;
    }

    public String getSaveGoalTS() {
        return saveGoalTS;
    }

    /**
     * Same value as getExtra_0, the key initAccumulateTimes passes to SavingRepository.
     */
    public String getServerId(){
        return getExtra_0();
    }

    public long getStartDate() {
        return startDate;
    }

    public int getThisTimesSaving() {
        return thisTimesSaving;
    }

    public String getThisTimesSavingTS() {
        return thisTimesSavingTS;
    }

    public int getThroughDays() {
        return throughDays;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public int getTimesAccumulate() {
        return timesAccumulate;
    }

    public String getTimesAccumulateTS() {
        return timesAccumulateTS;
    }

    public int getTimesSave() {
        return timesSave;
    }

    public String getTimesSaveTS() {
        return timesSaveTS;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Queries SavingRepository on each call and overwrites timesAccumulate, so throughDays must be
     * current first. Example: throughDays 10 with 7 records gives 3; with 12 records the
     * difference is -2, which the check below raises to 0.
     */
    public void initAccumulateTimes(Context context){
        // Records are looked up by the string in extra_0, not by the int ID.
        ArrayList<TableSavingData> tsdList = SavingRepository.getPlanSavings(context, extra_0);
        int act = tsdList.size();
        // days passed minus saved records, never below zero
        timesAccumulate = throughDays - act;
        if(timesAccumulate < 0){
            timesAccumulate = 0;
        }
    }

    public boolean isDisable() {
        return disable;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    /**
     * Each int setter for an amount with a text copy rebuilds that copy too; calling only the
     * matching ...TS setter changes the text alone, leaving the int as it was.
     */
    public void setEverySave(int everySave) {
        this.everySave = everySave;
        everySaveTS = SupportUtils.formatWithCommas(everySave);
    }

    /**
     * Overwrites the text only; everySave keeps its value.
     */
    public void setEverySaveTS(String everySaveTS) {
        this.everySaveTS = everySaveTS;
    }

    public void setExtra_0(String extra_0) {
        this.extra_0 = extra_0;
    }

    public void setExtra_1(String extra_1) {
        this.extra_1 = extra_1;
    }

    public void setExtra_2(String extra_2) {
        this.extra_2 = extra_2;
    }

    public void setExtra_3(String extra_3) {
        this.extra_3 = extra_3;
    }

    public void setExtra_4(String extra_4) {
        this.extra_4 = extra_4;
    }

    public void setExtra_5(String extra_5) {
        this.extra_5 = extra_5;
    }

    public void setExtra_6(String extra_6) {
        this.extra_6 = extra_6;
    }

    public void setExtra_7(String extra_7) {
        this.extra_7 = extra_7;
    }

    public void setExtra_8(String extra_8) {
        this.extra_8 = extra_8;
    }

    public void setExtra_9(String extra_9) {
        this.extra_9 = extra_9;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public void setFinishDate(long finishDate) {
        this.finishDate = finishDate;
    }

    public void setHintPeriod(int hintPeriod) {
        this.hintPeriod = hintPeriod;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * Sets the resource id without touching imgUrl; a later setImgUrl replaces it with the id
     * derived from the new key.
     */
    public void setImgDrawableRes(int imgDrawableRes) {
        this.imgDrawableRes = imgDrawableRes;
    }

    /**
     * Re-derives imgDrawableRes from the new key with the same lookup the constructor uses,
     * keeping the two in step.
     */
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        this.imgDrawableRes = PlanRepository.getIconResource(imgUrl);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNowAccumulate(int nowAccumulate) {
        this.nowAccumulate = nowAccumulate;
        nowAccumulateTS = SupportUtils.formatWithCommas(nowAccumulate);
    }

    public void setNowAccumulateTS(String nowAccumulateTS) {
        this.nowAccumulateTS = nowAccumulateTS;
    }

    public void setNowSaving(int nowSaving) {
        this.nowSaving = nowSaving;
        nowSavingTS = SupportUtils.formatWithCommas(nowSaving);
    }

    public void setNowSavingTS(String nowSavingTS) {
        this.nowSavingTS = nowSavingTS;
    }

    public void setPeriodOfSave(int periodOfSave) {
        this.periodOfSave = periodOfSave;
    }

    public void setSaveGoal(int saveGoal) {
        this.saveGoal = saveGoal;
        saveGoalTS = SupportUtils.formatWithCommas(saveGoal);
    }

    public void setSaveGoalTS(String saveGoalTS) {
        this.saveGoalTS = saveGoalTS;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setThisTimesSaving(int thisTimesSaving) {
        this.thisTimesSaving = thisTimesSaving;
        thisTimesSavingTS = SupportUtils.formatWithCommas(thisTimesSaving);
    }

    public void setThisTimesSavingTS(String thisTimesSavingTS) {
        this.thisTimesSavingTS = thisTimesSavingTS;
    }

    public void setThroughDays(int throughDays) {
        this.throughDays = throughDays;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public void setTimesAccumulate(int timesAccumulate) {
        this.timesAccumulate = timesAccumulate;
        timesAccumulateTS = SupportUtils.formatWithCommas(timesAccumulate);
    }

    public void setTimesAccumulateTS(String timesAccumulateTS) {
        this.timesAccumulateTS = timesAccumulateTS;
    }

    public void setTimesSave(int timesSave) {
        this.timesSave = timesSave;
        timesSaveTS = SupportUtils.formatWithCommas(timesSave);
    }

    public void setTimesSaveTS(String timesSaveTS) {
        this.timesSaveTS = timesSaveTS;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
