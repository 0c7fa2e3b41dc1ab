/*
 * Shows a top snackbar with white text over the activity's content view, and the user can dismiss
 * it by tapping it.
 */
package money.com.piggybank.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import money.com.piggybank.R;
import money.com.piggybank.lib.topsnackbar.TSnackbar;

public class SnackbarHelper {

    public static void showSnackbar(Activity activity, String message) {
        // The duration passed to make is replaced by the setDuration(4000) call that follows.
        TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), message, -1);
        snackbar.setTextColor(Color.WHITE);
        snackbar.setMaxLines(8);
        snackbar.setDuration(4000);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundResource(R.drawable.achievement_snackbar);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        // let snackbar be closed and disappeared if user click it.
        Button b = (Button) snackbarView.findViewById(R.id.snackbar_action);
        final TSnackbar finalSnackbar = snackbar;
        snackbar.show();
        // The listener is attached after show and covers the whole snackbar view; the isShown
        // check skips dismissing a snackbar that has already gone.
        snackbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalSnackbar.isShown()) finalSnackbar.dismiss();
            }
        });
    }

}
