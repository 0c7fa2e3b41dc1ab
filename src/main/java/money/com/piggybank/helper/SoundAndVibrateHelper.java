/*
 * Creates the coin sound player and looks up the system vibrator for callers to use through the
 * public fields.
 */
package money.com.piggybank.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import money.com.piggybank.R;

public class SoundAndVibrateHelper {
  public MediaPlayer mediaPlayer;
  public Vibrator vibrator;
  public SoundAndVibrateHelper(Context context) {
    mediaPlayer = MediaPlayer.create(context, R.raw.coin_ring_1);
    vibrator =(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
  }
}
