/*
 * Records whether autostart works by pairing two broadcasts that carry the same test ID. The ID
 * must already be a key in the "pref_test_id" preferences; an ID that is not stored there is
 * ignored. The implicit broadcast sets that key's status to 2. The explicit broadcast then reads
 * the status and writes "enable" for 2 or "disable" for 1 under "pref_autostart".
 */
package money.com.piggybank.china_mobile_process;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AutostartDetector extends BroadcastReceiver {

    public static final String TAG = AutostartDetector.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Mode 0 is Context.MODE_PRIVATE. The same file holds both the per-test status ints and
        // the "pref_autostart" result string.
        final SharedPreferences preferences = context.getSharedPreferences("pref_test_id", 0);
        final String testId = intent.getStringExtra("extra_test_id");

        // A broadcast without a test ID returns before any preference is read or written.
        if (testId == null) {
            return;
        }

        if (!preferences.contains(testId)) {
            new StringBuilder().append("Unknown test ID: ").append(testId);
            return;
        }

        final String action = intent.getAction();

        if ("com.example.autostart.ACTION_IMPLICIT_BROADCAST".equals(action)) {
            // This overwrites any earlier status, so the explicit broadcast that follows sees 2.
            preferences.edit().putInt(testId, 2).apply();
        } else if ("com.example.autostart.ACTION_EXPLICIT_BROADCAST".equals(action)) {
            // Status 2 means the implicit broadcast has already been received.
            final int state = preferences.getInt(testId, -1);
            // For example, status 2 writes "enable", and status 1 (the implicit broadcast never
            // arrived) writes "disable". A missing key gives -1, which leaves "pref_autostart"
            // unchanged.
            switch (state) {
                case 1:
                    preferences.edit().putString("pref_autostart", "disable").apply();
                    break;
                case 2:
                    preferences.edit().putString("pref_autostart", "enable").apply();
                    break;
                default:
                    new StringBuilder().append("Invalid test status: ").append(testId).append(' ')
                        .append(state);
                    break;
            }
        }
    }

}
