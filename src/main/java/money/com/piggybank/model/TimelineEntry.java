package money.com.piggybank.model;

import na.a_2;
import na.c_2;

/**
 * The ten extra slots are generic strings; only extra2 gets a caller value here, and the rest
 * start empty.
 */
public class TimelineEntry {

    @a_2
    @c_2("tl_id")
    public int timelineId;

    @a_2
    @c_2("tl_plan_id")
    public int planId;

    @a_2
    @c_2("tl_ex_0")
    public String extra0;

    @a_2
    @c_2("tl_ex_1")
    public String extra1;

    @a_2
    @c_2("tl_ex_2")
    public String extra2;

    @a_2
    @c_2("tl_ex_3")
    public String extra3;

    @a_2
    @c_2("tl_ex_4")
    public String extra4;

    @a_2
    @c_2("tl_ex_5")
    public String extra5;

    @a_2
    @c_2("tl_ex_6")
    public String extra6;

    @a_2
    @c_2("tl_ex_7")
    public String extra7;

    @a_2
    @c_2("tl_ex_8")
    public String extra8;

    @a_2
    @c_2("tl_ex_9")
    public String extra9;

    @a_2
    @c_2("tl_msg")
    public String message;

    @a_2
    @c_2("tl_create_time")
    public long createTime;

    /**
     * The type argument is stored in extra2. None of the other extras has a named meaning.
     */
    public TimelineEntry(int timelineId, int planId, String type, String message, long createTime) {
        this.timelineId = timelineId;
        this.planId = planId;
        this.message = message;
        this.createTime = createTime;

        // Every extra is set to "" so none is null after construction. A caller can then test or
        // concatenate any of them without a null check.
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

    /**
     * timelineId and planId have no setters, but the fields are public and can still be written
     * directly.
     */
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
