/*
 * Lets the user choose which active plan a newly placed PlanWidget shows, and provides the static
 * helpers that map each widget id to a plan id in shared preferences. onCreate marks the result
 * cancelled, sets the layout and runs setUp, which finds the views, loads the active plans into
 * the list adapter and attaches the listeners. Tapping a row marks it selected and swaps the
 * placeholder button for the confirm button. Confirming stores the plan id, repaints the widget
 * and returns the widget id with RESULT_OK.
 */
package money.com.piggybank.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.log.PlanRepository;

import java.util.ArrayList;
import java.util.Calendar;

import app.support.SupportUtils;
import money.com.piggybank.R;
import money.com.piggybank.adapter.WidgetListViewAdp;
import money.com.piggybank.model.TablePlan;

/**
 * The configuration screen for the {@link PlanWidget PlanWidget} AppWidget.
 */
public class PlanWidgetConfigureActivity extends Activity {
    public static final String TAG = PlanWidgetConfigureActivity.class.getSimpleName();

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id, and in that case
     * onCreate finishes the activity.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public TextView titleText;
    public ArrayList<TablePlan> plans;
    public ListView planListView;
    public WidgetListViewAdp adapter;
    /**
     * Runs parallel to plans with one NONE or SELECTED entry per row, and is handed to the adapter
     * to draw each row's state.
     */
    public ArrayList<WidgetListViewAdp.Type> itemTypes;
    public ImageView selectedButton;
    public ImageView noneButton;
    public TablePlan selectedPlan;
    public int selectedViewId = 0;
    public boolean selected = false;

    public static void removeWidgetPlan(Context context ,int appWidgetId ){
        // All three helpers use the same private preferences file, named from PlanWidget's package
        // and simple class name. Each widget has one key of the form appwidget_ followed by its
        // id.
        SharedPreferences.Editor prefs = context.getSharedPreferences(PlanWidget.class.getPackage().getName() + "." + PlanWidget.class.getSimpleName(), 0).edit();
        prefs.remove("appwidget_" + appWidgetId);
        prefs.apply();
    }

    public static int getWidgetPlanId(Context context ,int appWidgetId ){
        SharedPreferences prefs = context.getSharedPreferences(PlanWidget.class.getPackage().getName() + "." + PlanWidget.class.getSimpleName(), 0);
        // A missing key returns -1, which is then mapped to 0, so callers cannot tell a missing
        // entry from a stored 0.
        int planId = prefs.getInt("appwidget_" + appWidgetId, -1);
        if(planId != -1){
            return planId;
        }
        return 0;
    }

    public static void saveWidgetPlanId(Context context, int appWidgetId,int planId){
        SharedPreferences.Editor prefs = context.getSharedPreferences(PlanWidget.class.getPackage().getName() + "." + PlanWidget.class.getSimpleName(), 0).edit();
        prefs.putInt("appwidget_" + appWidgetId, planId);
        // apply writes to disk in the background, but the in-memory value is visible at once, so
        // an updateWidget call made right after it reads the new id.
        prefs.apply();
    }

    /**
     * The order matters: loadPlans needs planListView from findViews, and setListeners needs the
     * adapter and the buttons created before it.
     */
    public final void setUp(){
        findViews();
        loadPlans();
        setListeners();
    }

    public final void loadPlans() {
        // The list shows the plans active at the current moment. Every row starts as NONE, so no
        // plan is preselected.
        this.plans = PlanRepository.getActivePlansOn(this, Calendar.getInstance(),true);

        itemTypes = new ArrayList<>();
        for(int i=0; i< plans.size(); i++){
            itemTypes.add(WidgetListViewAdp.Type.NONE);
        }
        this.adapter = new WidgetListViewAdp(this,plans,itemTypes,(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        planListView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    public final void setListeners(){
        planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                selectedViewId = view.getId();
                selectedPlan = adapter.getItem(i);
                // The type list is rebuilt so that exactly the tapped row is SELECTED and any
                // earlier pick goes back to NONE.
                ArrayList<WidgetListViewAdp.Type> types = new ArrayList<>();
                for(int pos=0; pos < plans.size(); pos++){
                    types.add(WidgetListViewAdp.Type.NONE);
                }
                types.set(i,WidgetListViewAdp.Type.SELECTED);
                selected = true;
                // After the first pick the confirm button replaces the placeholder. No code path
                // shown restores the placeholder, which only shows a hint snackbar when tapped.
                noneButton.setVisibility(View.GONE);
                selectedButton.setVisibility(View.VISIBLE);
                adapter.setTypes(types);
                adapter.notifyDataSetChanged();
            }
        });

        selectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = PlanWidgetConfigureActivity.this;

                // When the button is clicked, store the selected plan id locally
                int planId = adapter.getPlans().get(selectedViewId).getID();

                saveWidgetPlanId(context,appWidgetId,planId);

                // It is the responsibility of the configuration activity to update the app widget
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                PlanWidget.updateWidget(context, appWidgetManager, appWidgetId);

                // Make sure we pass back the original appWidgetId
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });

        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportUtils.showSnackbar(PlanWidgetConfigureActivity.this,getString(R.string.msg_plzSelectPlan));
            }
        });
    }

    public final void findViews() {
        titleText = findViewById(R.id.txt_wgact_plan_title);
        planListView = findViewById(R.id.lv_wgact_plan);
        selectedButton = findViewById(R.id.img_wgact_btn_selected);
        noneButton = findViewById(R.id.img_wgact_btn_none);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.plan_widget_configure);

        // setUp runs before the widget id is read, so the plan list is loaded even when the
        // activity then finishes because the id is missing.
        setUp();

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }
}
