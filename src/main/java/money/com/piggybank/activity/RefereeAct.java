/*
 * Lists referred friends. onCreate builds an empty list, hands it to a RefereeAdapter on a
 * vertical RecyclerView and hooks up the back icon. onResume fills that list from the followers
 * JSON kept by ReferrerHelper. A screen view is logged to analytics on creation, and a placeholder
 * background is set when the adapter has no items.
 */
package money.com.piggybank.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import adapter.RefereeAdapter;
import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.ReferrerHelper;
import money.com.piggybank.model.UserProfile;
import app.support.SupportUtils;

public class RefereeAct extends AppCompatActivity
{
    public RecyclerView refereeList;
    public ImageView backButton;
    public ArrayList<UserProfile> referees;
    public RefereeAdapter refereeAdapter;

    private void onBackClick(View v)
    {
        // Taps that SupportUtils.isDoubleClick flags as repeats are ignored, so a quick double tap
        // finishes the screen only once.
        if (SupportUtils.isDoubleClick()) {
            return;
        }

        finish();
    }

    public final void loadReferees()
    {
        referees.clear();
        final String json = ReferrerHelper.getFollowers(this);
        // The JSON is parsed with Gson as an array of UserProfile. The list was cleared first and
        // is refilled in place, then the adapter is notified.
        UserProfile[] objs = new Gson().fromJson(json, UserProfile[].class);
        referees.addAll(Arrays.asList(objs));
        refereeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_referee);
        AnalyticsHelper.logScreenView(this, "已推薦朋友");

        refereeList = findViewById(R.id.lv_referee);
        backButton = findViewById(R.id.iv_back);

        referees = new ArrayList<>();
        refereeAdapter = new RefereeAdapter(this, referees);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        refereeList.setLayoutManager(llm);
        refereeList.setAdapter(refereeAdapter);

        backButton.setOnClickListener(v -> onBackClick(v));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Loading happens only while the list is empty, so a resume after a non-empty load keeps
        // the current entries, while an empty result is reloaded on every resume.
        if (referees.isEmpty())
        {
            loadReferees();
        }

        if (refereeAdapter.getItemCount() < 1)
        {
            refereeList.setBackgroundResource(R.drawable.friend_bg_default_2);
        }
    }
}
