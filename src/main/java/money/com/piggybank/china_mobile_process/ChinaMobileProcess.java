/*
 * Finds the vendor's autostart-management settings screen for the current device. The constructor
 * calls setAutoStartup at once. That method lower-cases Build.MANUFACTURER and compares it with
 * five brand strings. On a match it gives autostartIntent an explicit component and sets
 * manufacturer to the matching enum value. For any other brand, manufacturer becomes OTHER and
 * autostartIntent is left with no component.
 */
package money.com.piggybank.china_mobile_process;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

public class ChinaMobileProcess {
    /**
     * The brand constants are compared with a lower-cased manufacturer string, so they must stay
     * lower-case to match.
     */
    public final String brandXiaomi = "xiaomi";

    public final String brandOppo = "oppo";

    public final String brandVivo = "vivo";

    public final String brandLetv = "letv";

    public final String brandHonor = "honor";

    public Activity activity;
    /**
     * Created once per instance. setAutoStartup only sets its component and does not add an action
     * or data.
     */
    public Intent autostartIntent = new Intent();
    public Manufacturer manufacturer;

    public ChinaMobileProcess(Activity activity) {
        this.activity = activity;
        setAutoStartup();

    }

    public void setAutoStartup() {
        // For example, "Xiaomi" becomes "xiaomi" and takes the first case.
        String toLowerCaseModel = Build.MANUFACTURER.toLowerCase();
        switch (toLowerCaseModel) {
            // 小米
            case brandXiaomi:
                autostartIntent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                manufacturer = Manufacturer.XIAO_MI;
                break;
            // letv
            case brandLetv:
                autostartIntent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                manufacturer = Manufacturer.LET_V;
                break;
            // oppo
            case brandOppo:
                autostartIntent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity"));
                manufacturer = Manufacturer.OPPO;
                break;
            // vivo
            case brandVivo:
                autostartIntent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                manufacturer = Manufacturer.VIVO;
                break;
            // honor(荣耀)
            case brandHonor:
                // A Honor device is sent to a protect screen inside the com.huawei.systemmanager
                // package.
                autostartIntent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                manufacturer = Manufacturer.HONOR;
                break;
            // No component is set here, so the intent has no target for unlisted brands.
            default:
                manufacturer = Manufacturer.OTHER;
                new StringBuilder().append("setAutoStartup: manufacturer: ").append(toLowerCaseModel);
        }

    }

    /**
     * Holds one value per matched brand, plus OTHER as the fallback that setAutoStartup leaves for
     * unmatched brands.
     */
    public enum Manufacturer {
        XIAO_MI,
        OPPO,
        VIVO,
        LET_V,
        HONOR,
        OTHER
    }

}
