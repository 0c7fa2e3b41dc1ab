/*
 * Implements the open-URL error callback for the calendar screen by keeping the activity, label
 * and ad item given at construction and, on error, passing them with the throwable and URL to
 * CalendarActivity.openWebLink.
 */
package money.com.piggybank.version_3_0.view.activity;

import money.com.piggybank.Utils.IntentUtils;
import money.com.piggybank.model.FloatingAdItem;

public final class CalendarErrorCallback implements IntentUtils.OpenUrlCallback {
        public final CalendarActivity activity;
        public final String label;
        public final FloatingAdItem model;

        public CalendarErrorCallback(CalendarActivity activity, String label, FloatingAdItem model) {
            this.activity = activity;
            this.label = label;
            this.model = model;
        }

        @Override
        public final void onError(Throwable e, String url) {
            CalendarActivity.openWebLink(activity, label, model, e, url);
        }
    }
