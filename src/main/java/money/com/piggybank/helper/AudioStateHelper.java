/*
 * Decides whether the app should play sounds or vibrate by combining the device ringer mode with
 * user switches stored in preferences, both of which default to on when never set.
 */
package money.com.piggybank.helper;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import app.support.PrefsHelper;

public class AudioStateHelper {
  public static boolean isSoundEnabled(Activity activity) {
    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

    boolean isSound = PrefsHelper.getBoolean(activity, "is_sound", true);

    // Sound needs the normal ringer mode, so vibrate or silent mode mutes it even when the
    // preference is on.
    final boolean enable = audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && isSound;
    return enable;
  }

  public static boolean isVibrateEnabled(Activity activity) {
    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

    boolean isVibrator = PrefsHelper.getBoolean(activity, "is_vibrator", true);

    // Vibration is allowed in both normal and vibrate ringer modes; only silent mode blocks it.
    final boolean enable = audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT && isVibrator;
    return enable;
  }
}
