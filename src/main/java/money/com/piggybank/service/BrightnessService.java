/*
 * Switches the screen between full brightness and the user's earlier level by writing system
 * settings, driven by start intents that carry an onClick extra. On a click, onStartCommand reads
 * the stored isLit flag and calls toggleBrightness with its opposite. Turning on records whether
 * auto mode was active, switches to manual mode, stores the current level and writes 255. Turning
 * off restores auto mode if it was recorded and writes back the stored level. The isLit and
 * brightness_temp preferences persist across restarts, while wasAutoBrightness lives only in this
 * instance.
 */
package money.com.piggybank.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.support.PrefsHelper;

public class BrightnessService extends Service {

    /**
     * Set only when turning on and read when turning off. A new service instance starts with
     * false, so turning off after a restart leaves the mode as it is.
     */
    public boolean wasAutoBrightness;
    /**
     * Holds the last level read by saveBrightness. The restore path reads the brightness_temp
     * preference instead of this field.
     */
    public int savedBrightness;

    /**
     * If the mode setting cannot be found, the method reports automatic, so the turn-on path will
     * try to disable auto mode.
     */
    public int getBrightnessMode(){
        int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        try {
            brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            return brightnessMode;
        }
        return brightnessMode;
    }
    public final void saveBrightness(){
        try {
            savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // When the level cannot be read, it falls back to 128, the middle of the 0 to 255
            // range. That value is then stored because it is not 255.
            savedBrightness = 128;
            e.printStackTrace();
        }
        // A level of 255 is not stored, so the last saved level survives. For example, if 100 is
        // stored and the screen is already at 255, turning on keeps 100 and turning off restores
        // 100.
        if(savedBrightness != 255)
            PrefsHelper.putInt(this, "brightness_temp", savedBrightness);
    }

    public final void setWindowBrightness(int brightness) {
        // The method returns immediately from API 17 on, so the window step below only ever runs
        // on older releases. Both callers also check for SDK below 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        try {
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int screen_width = manager.getDefaultDisplay().getWidth();
            int screen_height = manager.getDefaultDisplay().getHeight();
            LinearLayout mView = new LinearLayout(this);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.x = 0;
            lp.y = 0;
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
            lp.format = PixelFormat.RGBA_8888;
            lp.width = screen_width;
            lp.height = screen_height;
            // Maps the 0 to 255 level onto the 0.0 to 1.0 window scale: 255 gives 1.0 and 128
            // gives about 0.502.
            lp.screenBrightness = (float) brightness / 255;
            // The view is removed right after it is added. Any failure, such as the window type
            // being refused, is caught and only printed.
            manager.addView(mView, lp);
            manager.removeView(mView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enableAutoBrightness() {
        ContentResolver cResolver = this.getContentResolver();
        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        cResolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
    }

    public void disableAutoBrightness() {
        ContentResolver contentResolver = getContentResolver();
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        contentResolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
    }

    /**
     * Auto mode is switched off before the level is written, because in automatic mode the system
     * controls the level itself.
     */
    public final void toggleBrightness(boolean isLit){
        if(isLit) {
            //turn on brightness
            if (getBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                wasAutoBrightness = true;
                disableAutoBrightness();
            } else {
                wasAutoBrightness = false;
            }

            saveBrightness();
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);

            if (Build.VERSION.SDK_INT < 17) {
                setWindowBrightness(255);
            }
            PrefsHelper.putBoolean(this, "isLit", true);
        } else {
            //turn off brightness
            if(wasAutoBrightness) {
                enableAutoBrightness();
            }
            // If no level was ever stored, this restores 128.
            int brightness = PrefsHelper.getInt(this, "brightness_temp", 128);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);

            if (Build.VERSION.SDK_INT < 17) {
                setWindowBrightness(brightness);
            }
            PrefsHelper.putBoolean(this, "isLit", false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // isLit defaults to false, so the first click turns full brightness on.
        boolean isLit = PrefsHelper.getBoolean(this, "isLit", false);

        // A null intent, which is what a sticky restart delivers, leaves the brightness unchanged.
        if(null != intent) {
            boolean onClick = intent.getBooleanExtra("onClick", false);
            if (onClick) {
                toggleBrightness(!isLit);
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
