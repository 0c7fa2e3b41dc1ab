/*
 * Gson-mapped timeline record linking an entry id to a plan id, with a message, a long creation
 * time and ten free-form string slots serialized as tl_ex_0 to tl_ex_9. The constructor fills
 * every slot, putting the given type into slot 2 and an empty string into the other nine, so an
 * entry built in code has no null extras. Gson, finding no no-argument constructor, allocates
 * instances without running it, so extras absent from the JSON stay null. The getters and setters
 * read and write the public fields directly.
 */
package money.com.piggybank.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimelineEntry {

    @Expose
    @SerializedName("tl_id")
    public int timelineId;

    @Expose
    @SerializedName("tl_plan_id")
    public int planId;

    /**
     * Slots tl_ex_0 to tl_ex_9 are untyped strings; in this code only slot 2 has a set meaning,
     * holding the type passed to the constructor.
     */
    @Expose
    @SerializedName("tl_ex_0")
    public String extra0;

    @Expose
    @SerializedName("tl_ex_1")
    public String extra1;

    @Expose
    @SerializedName("tl_ex_2")
    public String extra2;

    @Expose
    @SerializedName("tl_ex_3")
    public String extra3;

    @Expose
    @SerializedName("tl_ex_4")
    public String extra4;

    @Expose
    @SerializedName("tl_ex_5")
    public String extra5;

    @Expose
    @SerializedName("tl_ex_6")
    public String extra6;

    @Expose
    @SerializedName("tl_ex_7")
    public String extra7;

    @Expose
    @SerializedName("tl_ex_8")
    public String extra8;

    @Expose
    @SerializedName("tl_ex_9")
    public String extra9;

    @Expose
    @SerializedName("tl_msg")
    public String message;

    /**
     * The code stores and returns this long unchanged, without any unit conversion.
     */
    @Expose
    @SerializedName("tl_create_time")
    public long createTime;

    /**
     * The type argument has no field of its own; it is kept in extra2 and read back with
     * getExtra2. Example: new TimelineEntry(5, 2, "T", "hi", t) leaves extra2 as "T" and extra0,
     * extra1 and extra3 to extra9 as empty strings.
     */
    public TimelineEntry(int timelineId, int planId, String type, String message, long createTime) {
        this.timelineId = timelineId;
        this.planId = planId;
        this.message = message;
        this.createTime = createTime;

        // Empty strings rather than null, so any extra read from an entry built here is non-null
        // unless a setter later stores null.
        setExtra0("");
        setExtra1("");
        setExtra2(type);
        setExtra3("");
        setExtra4("");
        setExtra5("");
        setExtra6("");
        setExtra7("");
        setExtra8("");
        setExtra9("");
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getExtra0() {
        return extra0;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public String getExtra4() {
        return extra4;
    }

    public String getExtra5() {
        return extra5;
    }

    public String getExtra6() {
        return extra6;
    }

    public String getExtra7() {
        return extra7;
    }

    public String getExtra8() {
        return extra8;
    }

    public String getExtra9() {
        return extra9;
    }

    public int getTimelineId() {
        return timelineId;
    }

    public String getMessage() {
        return message;
    }

    public int getPlanId() {
        return planId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExtra0(String extra0) {
        this.extra0 = extra0;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public void setExtra4(String extra4) {
        this.extra4 = extra4;
    }

    public void setExtra5(String extra5) {
        this.extra5 = extra5;
    }

    public void setExtra6(String extra6) {
        this.extra6 = extra6;
    }

    public void setExtra7(String extra7) {
        this.extra7 = extra7;
    }

    public void setExtra8(String extra8) {
        this.extra8 = extra8;
    }

    public void setExtra9(String extra9) {
        this.extra9 = extra9;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
