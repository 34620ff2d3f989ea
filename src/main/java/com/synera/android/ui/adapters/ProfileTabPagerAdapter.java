package com.synera.android.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled pages, one per fragment, in the order they are added. Pages left behind are removed from
 * the fragment manager (not only detached), so a pager that gets a new adapter with new page
 * instances, as the profile does after a login change, shows the new ones.
 */
public class ProfileTabPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public ProfileTabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    /**
     * Positions past the end are ignored, so removing 3, 4 and 5 in turn from six pages leaves
     * four: each removal shifts the later pages down by one.
     */
    public void removeFragment(int position) {
        if (position >= 0 && position < mFragments.size()) {
            mFragments.remove(position);
            mTitles.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    /**
     * Every page is rebuilt after a change, since removals shift positions.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
