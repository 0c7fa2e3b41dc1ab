/*
 * Lists the plans that PlanRepository reports as finished, under a title bar colored by the stored
 * topic style. onCreate reads the launch intent, loads the plans and looks up the views before it
 * builds the adapter, so both the list view and the plan data exist when the adapter is created.
 * The back button returns RESULT_OK with a bundle that names this screen as the source.
 */
package money.com.piggybank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import adapter.FinishedPlanAdapter;

import app.log.PlanRepository;

import app.support.SupportUtils;

import extras.IntentExtras;

import java.util.ArrayList;

import log.ErrorReporter;

import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

public class FinishPlanAct extends AppCompatActivity {
    public static final String TAG = "FinishPlanAct";

    public RelativeLayout rootLayout;
    public RelativeLayout titleBar;
    public ImageView backButton;
    public TextView titleText;
    public ListView planList;
    public LayoutInflater inflater;

    public ArrayList<TablePlan> plans;

    public FinishedPlanAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_plan);

        AnalyticsHelper.logScreenView(this, "-已達成計畫");
        parseIntent();
        loadPlans();
        initViews();
        setupAdapter();
        // This must come after initViews, which assigns backButton.
        bindListeners();
    }

    private void onBackClick(View v) {
        // A quick second tap is dropped before any result is set.
        if (SupportUtils.isDoubleClick()) return;

        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_finish_plan");
        // SettingAct only labels the result intent; the intent goes back to the caller through
        // setResult and is never started.
        Intent intent = new Intent(FinishPlanAct.this, SettingAct.class);
        intent.putExtra("to_act_setting", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void parseIntent() {

        try {
            Intent intent = getIntent();
            // Only the nested bundle under to_act_finish_plan is read; when it is absent, all
            // extras are logged instead.
            Bundle aBundle = intent.getBundleExtra("to_act_finish_plan");
            if (aBundle != null) {
                String from_where = aBundle.getString("source");
                if (from_where != null) {
                    if (from_where.equals("source_act_setting")) {

                    }
                }
            } else {
                IntentExtras.logExtras(intent, TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }

    public final void setupAdapter() {
        adapter = new FinishedPlanAdapter(this, plans, null, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        planList.setAdapter(adapter);
    }

    public final void loadPlans() {
        this.plans = PlanRepository.getFinishedPlans(this);
    }

    public final void initViews() {
        rootLayout = findViewById(R.id.rl_finish_plan_all);
        titleBar = findViewById(R.id.rl_finPlan_title_bar);
        backButton = findViewById(R.id.img_finPlan_title_back);
        titleText = findViewById(R.id.txt_finPlan_title);
        planList = (ListView) findViewById(R.id.lv_finPlan);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Any topic other than Default gets the darker title-bar color.
        if (TopicStyleHelper.loadTopicStyle(this) == TopicStyleHelper.TOPIC.Default) {
            titleBar.setBackgroundResource(R.color.piggy_red);
        } else {
            titleBar.setBackgroundResource(R.color.style_darker_calendar_bg_gradient_start);
        }
    }

    public final void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
    }
}
