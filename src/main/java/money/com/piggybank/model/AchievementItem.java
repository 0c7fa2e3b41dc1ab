package money.com.piggybank.model;

import na.c_2;

/**
 * Counts and status are held as strings with numeric defaults, so an item whose fields were never
 * set reads as zero.
 */
public class AchievementItem {

    @c_2("id")
    public String itemId = "";
    @c_2("point")
    public String point = "0";
    @c_2("used_times")
    public String usedTimes = "0";
    @c_2("person_use_times")
    public String personUseTimes = "0";
    @c_2("status")
    public String status = "0";
    @c_2("title")
    public String title = "";
    @c_2("app_path")
    public String appPath = "";
    @c_2("unit")
    public String unit = "次";
    @c_2("commit")
    public String commit = "";
    @c_2("img_dark")
    public String imgDark = "";
    @c_2("img_light")
    public String imgLight = "";
    @c_2("command")
    public String command = "";


    /**
     * Only appPath is mapped from null to ""; the other getters return their field unchanged.
     */
    public String getAppPath() {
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
     * Achieved once usedTimes reaches personUseTimes: "5" against "3" gives true, "2" against "3"
     * gives false. If either value fails to parse, string equality decides, which requires
     * personUseTimes to be non-null.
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
