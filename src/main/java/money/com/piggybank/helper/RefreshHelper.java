package money.com.piggybank.helper;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import money.com.piggybank.widget.PlanWidget;

/**
 * Called after plan or saving rows change, so the home-screen widgets show the stored data again.
 */
public class RefreshHelper {

    /**
     * Redraws every placed PlanWidget; with none placed this does nothing.
     */
    public static void refresh(Context context) {
        if (context == null) return;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) return;
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, PlanWidget.class));
        for (int id : ids) {
            PlanWidget.updateWidget(context, manager, id);
        }
    }
}
