/*
 * Represents one saving record, both as a row named by the table and column constants and as a
 * Gson object keyed by the @SerializedName tags. The constructor fills every extra slot so none
 * starts null, placing the plan's server id in extra_2. The getters map a null extra to an empty
 * string, and getServerId and getPlanServerId read extra_0 and extra_2 through them.
 */
package money.com.piggybank.model;

import java.io.Serializable;

import adapter.BooleanTypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class TableSavingData implements Serializable {

    /**
     * Table and column name strings for saving rows, separate from the JSON keys on the fields.
     */
    public static final String TABLE_DATA = "saving_data";

    public static final String DATA_ID = "_id";
    public static final String DATA_THIS_SAVE = "this_save";
    public static final String DATA_PLAN_ID = "plan_id";
    public static final String DATA_CREATE_TIME = "create_time";
    public static final String DATA_UPDATE_TIME = "update_time";
    public static final String DATA_DISABLE = "disable";
    public static final String DATA_GOT_POINT = "got_point";
    public static final String DATA_EXTRA_0 = "extra_0";
    public static final String DATA_EXTRA_1 = "extra_1";
    public static final String DATA_EXTRA_2 = "extra_2";
    public static final String DATA_EXTRA_3 = "extra_3";
    public static final String DATA_EXTRA_4 = "extra_4";
    public static final String DATA_EXTRA_5 = "extra_5";
    public static final String DATA_EXTRA_6 = "extra_6";
    public static final String DATA_EXTRA_7 = "extra_7";
    public static final String DATA_EXTRA_8 = "extra_8";
    public static final String DATA_EXTRA_9 = "extra_9";


    @Expose
    @SerializedName("tsd_id")
    private int savingDataID;
    /**
     * planID ties the record to a plan by int id, while the plan's server id string is held in
     * extra_2.
     */
    @Expose
    @SerializedName("tsd_plan_id")
    private int planID;
    @Expose
    @SerializedName("tsd_this_save")
    private int thisSave;
    @Expose
    @SerializedName("tsd_got_point")
    private int gotPoint;
    @Expose
    @SerializedName("tsd_create_time")
    private long createTime;
    @Expose
    @SerializedName("tsd_update_time")
    private long updateTime;
    /**
     * Read and written through BooleanTypeAdapter instead of Gson's built-in boolean handling.
     */
    @Expose
    @SerializedName("tsd_disable")
    @JsonAdapter(BooleanTypeAdapter.class)
    private boolean disable;
    @Expose
    @SerializedName("tsd_ex_0")
    private String extra_0;
    @Expose
    @SerializedName("tsd_ex_1")
    private String extra_1;
    @Expose
    @SerializedName("tsd_ex_2")
    private String extra_2;
    @Expose
    @SerializedName("tsd_ex_3")
    private String extra_3;
    @Expose
    @SerializedName("tsd_ex_4")
    private String extra_4;
    @Expose
    @SerializedName("tsd_ex_5")
    private String extra_5;
    @Expose
    @SerializedName("tsd_ex_6")
    private String extra_6;
    @Expose
    @SerializedName("tsd_ex_7")
    private String extra_7;
    @Expose
    @SerializedName("tsd_ex_8")
    private String extra_8;
    @Expose
    @SerializedName("tsd_ex_9")
    private String extra_9;

    /**
     * Stores the passed values and sets each extra to an empty string except extra_2, which takes
     * planServerId; a fresh record therefore holds no null extra unless planServerId itself is
     * null.
     */
    public TableSavingData(int savingDataID, int planID, int thisSave, int gotPoint, long createTime, long updateTime, boolean disable, String planServerId) {
        this.savingDataID = savingDataID;
        this.planID = planID;
        this.thisSave = thisSave;
        this.gotPoint = gotPoint;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.disable = disable;

        setExtra_0("");
        setExtra_1("");
        setExtra_2(planServerId);
        setExtra_3("");
        setExtra_4("");
        setExtra_5("");
        setExtra_6("");
        setExtra_7("");
        setExtra_8("");
        setExtra_9("");

    }


    public long getCreateTime() {
        return createTime;
    }

    /**
     * Each extra getter turns null into an empty string; this covers instances Gson builds without
     * running the constructor, since there is no no-arg constructor, and JSON holding a null
     * extra.
     */
    public String getExtra_0() {
        return extra_0 == null? "": extra_0;
    }

    public String getExtra_1() {
        return extra_1 == null? "": extra_1;
    }

    public String getExtra_2() {
        return extra_2 == null? "": extra_2;
    }

    public String getExtra_3() {
        return extra_3 == null? "": extra_3;
    }

    public String getExtra_4() {
        return extra_4 == null? "": extra_4;
    }

    public String getExtra_5() {
        return extra_5 == null? "": extra_5;
    }

    public String getExtra_6() {
        return extra_6 == null? "": extra_6;
    }

    public String getExtra_7() {
        return extra_7 == null? "": extra_7;
    }

    public String getExtra_8() {
        return extra_8 == null? "": extra_8;
    }

    public String getExtra_9() {
        return extra_9 == null? "": extra_9;
    }

    public int getGotPoint() {
        return gotPoint;
    }

    public int getPlanID() {
        return planID;
    }

    /**
     * Reads extra_2 through its getter, so an unset value comes back as an empty string;
     * setPlanServerId and setExtra_2 write the same slot.
     */
    public String getPlanServerId(){
        return getExtra_2();
    }

    public int getSavingDataID() {
        return savingDataID;
    }

    /**
     * The record's own server id sits in extra_0, apart from the plan's server id in extra_2.
     */
    public String getServerId(){
        return getExtra_0();
    }

    public int getThisSave() {
        return thisSave;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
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

    public void setGotPoint(int gotPoint) {
        this.gotPoint = gotPoint;
    }

    public void setPlanID(int planID) {
        this.planID = planID;
    }

    /**
     * Writes extra_2 directly, the same slot setExtra_2 writes.
     */
    public void setPlanServerId(String planServerId) {
        this.extra_2 = planServerId;
    }


    public void setSavingDataID(int savingDataID) {
        this.savingDataID = savingDataID;
    }

    public void setThisSave(int thisSave) {
        this.thisSave = thisSave;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
