/*
 * Shows the last welcome page, whose start button leads into the calendar screen once the user has
 * accepted the privacy policy. A tap first passes a double-click guard, then checks the stored
 * pref_hasBeenShowPrivacyWeb flag. If the flag is set, the tap goes straight to the calendar;
 * otherwise it opens the privacy dialog. Both agree callbacks store the flag before navigating, so
 * the dialog appears only until one agreement has been recorded.
 */
package app.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import callback.DialogCallback2;

import log.ErrorReporter;

import money.com.piggybank.R;
import money.com.piggybank.dialog.PrivacyDialogHelper;
import money.com.piggybank.version_3_0.view.activity.CalendarActivity;

import navigation.ActivityNavigator;

import app.support.PrefsHelper;
import app.support.SupportUtils;

/**
 * Description: 欢迎页最后一页，同意隐私政策后进入日历
 */

public class WelcomePrivacyFragment extends Fragment {
    public static final String TAG = WelcomePrivacyFragment.class.getSimpleName();

    public FrameLayout welcomeLayout;
    public TextView startButton;
    public ViewPager viewPager;

    public static WelcomePrivacyFragment newInstance() {
        WelcomePrivacyFragment fragment = new WelcomePrivacyFragment();
        Bundle args = new Bundle(1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is not attached to the container here; the fragment manager does that with the
        // returned view.
        return inflater.inflate(R.layout.fragment_welcome_new8, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first so that startButton is non-null when the listener is attached.
        findViews(view);
        setClickListener();
    }

    public final void findViews(View view) {
        welcomeLayout = view.findViewById(R.id.fl_welcome8);
        startButton = view.findViewById(R.id.txt_welcome8_start);

    }

    public final void setClickListener() {
        startButton.setOnClickListener(view -> onStartClick(view));
    }

    private void onStartClick(View view) {
        // Returns early when SupportUtils reports the tap as a repeated click, so that tap neither
        // opens the dialog nor navigates.
        if (SupportUtils.isDoubleClick()) {
            return;
        }
        if (PrefsHelper.getBoolean(getContext(), "pref_hasBeenShowPrivacyWeb", false)) {
            // 确保 以及同意过个人隐私的用户不会再看到
            goToCalendar();
        } else {
            showPrivacyDialog();
        }
    }

    public void showPrivacyDialog() {
        PrivacyDialogHelper.showPrivacyDialog(getActivity(), new DialogCallback2() {
            @Override
            public void onAgree() {

                PrefsHelper.putBoolean(getActivity(), "pref_hasBeenShowPrivacyWeb", Boolean.TRUE);
                goToCalendar();
            }

            @Override
            public void onAgreeWithoutNetwork() {
                // As in onAgree, the flag is stored even when agreement happened without network,
                // and a toast reports that case before navigating.
                PrefsHelper.putBoolean(getActivity(), "pref_hasBeenShowPrivacyWeb", Boolean.TRUE);
                SupportUtils.showToastSafely(getActivity(), getString(R.string.msg_toast_privacy_without_network));
                goToCalendar();
            }
        });

    }


    public void goToCalendar() {
        try {
            Bundle bundle = new Bundle();
            // The extras carry isFirstEnter=true, together with request code 10001, to
            // CalendarActivity.
            bundle.putBoolean("isFirstEnter",true);
            ActivityNavigator.navigate(getActivity(), CalendarActivity.class, bundle, 10001);
            // Finishing the host activity removes the welcome screens from the back stack. If the
            // fragment is detached, getActivity() returns null, and the resulting exception is
            // caught and logged below.
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
