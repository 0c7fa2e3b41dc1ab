package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter backed by a fixed list of fragments.
 */
public class FragmentListAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;
    /**
     * The page the welcome pages last moved to; they set it just before setCurrentItem.
     */
    public int currentPosition;

    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so changing it changes the page count and items.
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }
}
