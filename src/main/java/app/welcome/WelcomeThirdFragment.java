/*
 * Shows the third welcome page; tapping its root frame moves the injected ViewPager, and the
 * FragmentListAdapter behind it, on to position 3. The pager arrives through setViewPager rather
 * than from the view tree, so taps before that call are silently dropped.
 */
package app.welcome;

import adapter.FragmentListAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import log.ErrorReporter;

import money.com.piggybank.R;

/**
 * Description: 欢迎页
 */

public class WelcomeThirdFragment extends Fragment {
    public static final String TAG = WelcomeThirdFragment.class.getSimpleName();

    public FrameLayout welcomeLayout;
    /**
     * Assigned only by setViewPager; while it is null, goToNextPage does nothing.
     */
    public ViewPager viewPager;

    public static WelcomeThirdFragment newInstance() {
        WelcomeThirdFragment fragment = new WelcomeThirdFragment();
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

        // Passing false leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.fragment_welcome_new3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before setClickListener because the listener goes onto welcomeLayout, which is
        // assigned here.
        findViews(view);
        setClickListener();
    }

    public final void findViews(View view) {
        welcomeLayout = view.findViewById(R.id.fl_welcome3);

    }

    public final void setClickListener() {
        welcomeLayout.setOnClickListener(view -> goToNextPage(view));
    }

    private void goToNextPage(View view) {

        try {
            if (viewPager == null)
                return;
            // An adapter that is not a FragmentListAdapter throws ClassCastException here, which
            // is caught and logged below; a null adapter just ends the method.
            FragmentListAdapter adapter = (FragmentListAdapter) viewPager.getAdapter();
            if (adapter == null)
                return;
            // Adapter position and pager item are both set to 3, the fourth page, with the adapter
            // updated first.
            adapter.setCurrentPosition(3);
            viewPager.setCurrentItem(3);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }

    /**
     * The host must call this before the user taps, or the tap has no effect.
     */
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
