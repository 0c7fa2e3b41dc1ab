/*
 * Shows the first-launch introduction as a four-page ViewPager with a spring dot indicator, and
 * logs a screen view and a first-entry event on creation. Each page fragment receives the pager
 * reference.
 */
package money.com.piggybank.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import adapter.FragmentListAdapter;

import app.welcome.WelcomeFirstFragment;
import app.welcome.WelcomePrivacyFragment;
import app.welcome.WelcomeSecondFragment;
import app.welcome.WelcomeThirdFragment;

import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;
import java.util.List;

import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;

public class IntroductionAct extends AppCompatActivity {

    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        AnalyticsHelper.logScreenView(this, "介紹頁");
        AnalyticsHelper.logEvent(this, "第一次進入App");
        initViewPager();
    }

    private void initViewPager() {
        setupViewPager();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen. It jumps to page index 3, the last of the four pages,
        // which createFragments fills with the privacy fragment.
        int index = 3;
        viewPager.setCurrentItem(index);
    }

    public final void setupViewPager() {
        // The pager must be found before createFragments runs, because that method hands this
        // reference to each fragment.
        viewPager = findViewById(R.id.vp_welcome);
        int count = 4;
        List<Fragment> fragments = createFragments(count);
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // All of the listener's callbacks are empty, so registering it changes no behavior.
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        SpringDotsIndicator indicator = findViewById(R.id.spring_dots_indicator);
        indicator.setViewPager(viewPager);
    }

    /**
     * Indices 0 to 2 get the first, second and third welcome fragments, and every index from 3 up
     * gets a privacy fragment, so a count of 4 yields one privacy page at the end.
     * fragments.get(i) is the item just added, since items are appended in index order.
     */
    public final List<Fragment> createFragments(int count) {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            switch (i) {
                case 0:
                    fragments.add(WelcomeFirstFragment.newInstance());
                    ((WelcomeFirstFragment) fragments.get(i)).setViewPager(viewPager);
                    break;
                case 1:
                    fragments.add(WelcomeSecondFragment.newInstance());
                    ((WelcomeSecondFragment) fragments.get(i)).setViewPager(viewPager);
                    break;
                case 2:
                    fragments.add(WelcomeThirdFragment.newInstance());
                    ((WelcomeThirdFragment) fragments.get(i)).setViewPager(viewPager);
                    break;
                default:
                    fragments.add(WelcomePrivacyFragment.newInstance());
                    ((WelcomePrivacyFragment) fragments.get(i)).setViewPager(viewPager);
                    break;
            }
        }
        return fragments;
    }

}
