/*
 * Holds one achievement entry as Gson maps it from JSON, keeping every count and flag as a string
 * with a default. isAchieved turns the two count strings into a yes or no, and toString prints
 * each field under its JSON key.
 */
package money.com.piggybank.model;

import com.google.gson.annotations.SerializedName;

public class AchievementItem {

    /**
     * The class has an implicit no-arg constructor, so Gson runs these initializers and a key
     * absent from the JSON keeps its default; count fields hold digits as text, which isAchieved
     * parses.
     */
    @SerializedName("id")
    public String itemId = "";
    @SerializedName("point")
    public String point = "0";
    @SerializedName("used_times")
    public String usedTimes = "0";
    @SerializedName("person_use_times")
    public String personUseTimes = "0";
    @SerializedName("status")
    public String status = "0";
    @SerializedName("title")
    public String title = "";
    @SerializedName("app_path")
    public String appPath = "";
    @SerializedName("unit")
    public String unit = "次";
    @SerializedName("commit")
    public String commit = "";
    @SerializedName("img_dark")
    public String imgDark = "";
    @SerializedName("img_light")
    public String imgLight = "";
    @SerializedName("command")
    public String command = "";


    public String getAppPath() {
        // A JSON null can overwrite the default because Gson sets reference fields to null, so
        // this getter maps that case to an empty string; the other getters return the field as is.
        return appPath == null? "" : appPath;
    }

    public String getCommit() {
        return commit;
    }

    public String getImgDark() {
        return imgDark;
    }

    public String getImgLight() {
        return imgLight;
    }

    public String getPersonUseTimes() {
        return personUseTimes;
    }

    public String getPoint() {
        return point;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public String getUsedTimes() {
        return usedTimes;
    }

    /**
     * Parses both counts as ints and reports achieved once used_times is at least
     * person_use_times: "5" against "3" gives true, "2" against "3" gives false. A parse failure
     * in either is swallowed, and control drops to the fallback below.
     */
    public boolean isAchieved() {
        try {
            int pu = Integer.parseInt(personUseTimes);
            int uu = Integer.parseInt(usedTimes);
            return uu >= pu;
        }catch (Exception e){

        }
        // non-numeric counts fall back to plain string equality
        return personUseTimes.equals(usedTimes);
    }

    @Override
    public String toString() {
        return "AchievementItem{" +
                "id='" + itemId + '\'' +
                ", point='" + point + '\'' +
                ", used_times='" + usedTimes + '\'' +
                ", person_use_times='" + personUseTimes + '\'' +
                ", status='" + status + '\'' +
                ", title='" + title + '\'' +
                ", unit='" + unit + '\'' +
                ", app_path='" + appPath + '\'' +
                ", commit='" + commit + '\'' +
                ", img_light='" + imgLight + '\'' +
                ", img_dark='" + imgDark + '\'' +
                ", command='" + command + '\'' +
                '}';
    }
}
