/*
 * Exercises the home-screen plan widget through Robolectric's widget manager shadow, with three
 * plans written straight into the local database in setUp. The tests take those plans' ids as 1, 2
 * and 3 in insertion order. Configuration stores the chosen id in the widget's preferences, and
 * updateWidget draws the plan with that id. Most tests place a widget already showing a given
 * plan, skipping the configure screen. They then click views inside the widget's inflated layout
 * and read the labels back, or check which screen and dialog the tap opened.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.widget.PlanWidget;
import money.com.piggybank.widget.PlanWidgetConfigureActivity;

/** J23: the home-screen widget, placed, configured, paged and tapped. */
@RunWith(AppTestRunner.class)
public class WidgetTest {

    private AppDriver driver;
    /**
     * Shadow of the app's widget manager; it creates widgets and holds the view each widget draws.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        BackendServer.start();
        driver = new AppDriver();
        driver.signIn("widget@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);
        widgets = shadowOf(AppWidgetManager.getInstance(driver.app));
        // Cleared to midnight so every plan's dates count from the start of today.
        Calendar today = DateHelper.clearTime(Calendar.getInstance());
        addPlan("旅行基金", 100, "10000001", today);
        addPlan("買電腦", 50, "10000002", today);
        addPlan("學費", 30, "10000003", today);
    }

    @Test
    public void configuringAWidgetStoresAndDrawsTheChosenPlan() {
        int widgetId = widgets.createWidget(PlanWidget.class, R.layout.plan_widget);
        Intent configure = new Intent(driver.app, PlanWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity screen = Robolectric.buildActivity(PlanWidgetConfigureActivity.class, configure).setup().get();

        ListView list = screen.findViewById(R.id.lv_wgact_plan);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the second plan, so id 2 is stored under appwidget_<id> below.
        shadowOf(list).performItemClick(1);
        screen.findViewById(R.id.img_wgact_btn_selected).performClick();

        // -1 is only the default for a missing key, so the stored id must come back as 2.
        assertEquals(2, driver.app.getSharedPreferences("money.com.piggybank.widget.PlanWidget", 0).getInt("appwidget_" + widgetId, -1));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("買電腦", text(widgetId, R.id.txt_wg_plan_name));
        // The amount label shows the plan's per-save value with a dollar sign, $50 for this plan.
        assertEquals("$50", text(widgetId, R.id.txt_wg_plan_saveCount));
        assertEquals("立即存錢", text(widgetId, R.id.txt_wg_plan_saveMsg));
    }

    @Test
    public void arrowsPageThroughThePlansAndWrapAround() {
        int widgetId = placedWidgetShowing(1);

        // From plan 1, the right arrow moves to plan 2.
        tapWidget(widgetId, R.id.ll_right);
        assertEquals("買電腦", text(widgetId, R.id.txt_wg_plan_name));

        tapWidget(widgetId, R.id.ll_left);
        // The first left goes back to plan 1, and the second wraps from the first plan to the
        // last, plan 3.
        tapWidget(widgetId, R.id.ll_left);
        assertEquals("學費", text(widgetId, R.id.txt_wg_plan_name));
    }

    @Test
    public void saveTapOpensTheSaveDialogOfThatPlan() {
        int widgetId = placedWidgetShowing(2);

        tapWidget(widgetId, R.id.rl_wg_plan_btn);
        // The widget's tap starts the app; settle lets the calendar and its save dialog come up.
        driver.settle();

        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
        assertEquals("買電腦", shownDialogText(R.id.txt_saveMoney_v3_project));
    }

    @Test
    public void detailTapOpensTheDetailOfThatPlan() {
        int widgetId = placedWidgetShowing(3);

        tapWidget(widgetId, R.id.ll_wg_plan_data);
        driver.settle();

        assertEquals("PlanDetailAct", driver.activity().getClass().getSimpleName());
        assertEquals("學費", driver.texts().get(0));
    }

    /**
     * Saves the plan id the way the configure screen would and redraws the widget, without opening
     * that screen.
     */
    private int placedWidgetShowing(int planId) {
        int widgetId = widgets.createWidget(PlanWidget.class, R.layout.plan_widget);
        PlanWidgetConfigureActivity.saveWidgetPlanId(driver.app, widgetId, planId);
        PlanWidget.updateWidget(driver.app, AppWidgetManager.getInstance(driver.app), widgetId);
        return widgetId;
    }

    private void tapWidget(int widgetId, int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        // Idling the main looper runs what the click posted before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private static String shownDialogText(int viewId) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so only those still showing are searched;
            // the method gives null when none has the view.
            TextView view = dialog.isShowing() ? dialog.findViewById(viewId) : null;
            if (view != null) return view.getText().toString();
        }
        return null;
    }

    private void addPlan(String name, int everySave, String serverId, Calendar today) {
        // 86,400,000 ms is one day, so each plan starts two days before today and ends 90 days
        // after that start. The value after the three zeros is everySave times 90, which is 9000
        // for the first plan.
        long start = today.getTimeInMillis() - 2 * 86400000L;
        DbTableHelper.insertUserPlan(PiggybankDbHelper.getDatabase(driver.app), new TablePlan(0, "op1", name, start,
                start + 90 * 86400000L, start, 0, 0, 0, everySave * 90, everySave, 0, 0, 0, 0, 0, 0, false, false,
                serverId, "already", "", "", "", "", "", "", "", ""));
    }
}
