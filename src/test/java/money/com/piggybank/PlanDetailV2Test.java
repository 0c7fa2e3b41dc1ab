/*
 * Opens the v2 plan detail from a home-screen widget instead of the home list, then edits or stops
 * the plan through the v2 edit screen. setUp signs in and stores one plan started three days ago.
 * The widget and the asserts find that plan by local id 1.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import app.log.PlanRepository;
import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.RecordItem;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.widget.PlanWidget;
import money.com.piggybank.widget.PlanWidgetConfigureActivity;

/** J7/J9, v2 screens: the plan detail opened from the widget, and a stop through its edit screen. */
@RunWith(AppTestRunner.class)
public class PlanDetailV2Test {

    private AppDriver driver;

    @Before
    public void setUp() {
        BackendServer.start();
        driver = new AppDriver();
        driver.signIn("detail2@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);
        long start = DateHelper.clearTime(Calendar.getInstance()).getTimeInMillis() - 3 * 86400000L;
        DbTableHelper.insertUserPlan(PiggybankDbHelper.getDatabase(driver.app), new TablePlan(0, "op1", "旅行基金", start,
                start + 90 * 86400000L, start, 0, 0, 0, 9000, 100, 0, 0, 0, 0, 0, 0, false, false,
                "20000001", "already", "", "", "", "", "", "", "", ""));
    }

    @Test
    public void widgetDetailShowsThePlanDayByDayAndStopDisablesIt() {
        openDetailFromWidget();

        assertEquals("PlanDetailAct", driver.activity().getClass().getSimpleName());
        assertEquals("旅行基金", ((TextView) driver.find("#txt_detail_title")).getText().toString());
        ListView days = (ListView) driver.find("#list_detail");
        // Start day to today, both counted, newest on top.
        assertEquals(4, days.getAdapter().getCount());
        // The first adapter row is a saving record dated today, so the list runs newest first.
        RecordItem top = (RecordItem) days.getAdapter().getItem(0);
        assertEquals(RecordItem.Type.RECORD, top.type);
        assertEquals(DateHelper.clearTime(Calendar.getInstance()).getTimeInMillis(), top.savingData.getCreateTime());

        driver.tap("#img_detail_edit");
        assertEquals("EditAct", driver.activity().getClass().getSimpleName());
        ListView rows = (ListView) driver.find("#lv_edit");
        // Position 7 of the edit list opens the warning dialog whose confirm button stops the
        // plan.
        shadowOf(rows).performItemClick(7);
        driver.settle();
        driver.tap("#txt_dialog_warn_enter");

        // The plan is still found by id afterwards, so stopping marks it disabled rather than
        // deleting it.
        assertTrue(PlanRepository.getPlanById(driver.app, 1).isDisable());
        // The stop is handed back through the detail to home, which drops the plan from its list.
        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
        assertFalse(driver.texts().contains("旅行基金"));
    }

    @Test
    public void aRenameOnTheV2EditScreenIsStoredAndShownBackOnTheDetail() {
        openDetailFromWidget();
        driver.tap("#img_detail_edit");
        // Position 0 opens the name dialog.
        shadowOf((ListView) driver.find("#lv_edit")).performItemClick(0);
        driver.settle();
        ((android.widget.EditText) driver.find("#edtxt_dialog_editname")).setText("學費");
        driver.tap("#ll_dialog_editname_enter");
        // Backing out of the edit screen returns to the detail, which must show the new title.
        driver.tap("#img_edit_title_back");

        assertEquals("學費", PlanRepository.getPlanById(driver.app, 1).getName());
        assertEquals("PlanDetailAct", driver.activity().getClass().getSimpleName());
        assertEquals("學費", ((TextView) driver.find("#txt_detail_title")).getText().toString());
    }

    private void openDetailFromWidget() {
        // Robolectric's widget shadow creates a widget from the real provider and layout and keeps
        // its rendered views.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(driver.app));
        int widgetId = widgets.createWidget(PlanWidget.class, R.layout.plan_widget);
        // The plan id is saved for the widget before the update, so the update has a plan to
        // render into the widget views.
        PlanWidgetConfigureActivity.saveWidgetPlanId(driver.app, widgetId, 1);
        PlanWidget.updateWidget(driver.app, AppWidgetManager.getInstance(driver.app), widgetId);
        // Clicking the plan area fires the widget's pending intent; idling the main looper lets
        // the queued activity start run before settling.
        widgets.getViewFor(widgetId).findViewById(R.id.ll_wg_plan_data).performClick();
        ShadowLooper.idleMainLooper();
        driver.settle();
    }
}
