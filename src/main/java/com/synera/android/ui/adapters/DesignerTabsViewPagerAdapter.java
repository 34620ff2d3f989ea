package com.synera.android.ui.adapters;

import androidx.fragment.app.FragmentManager;

/**
 * Tabs of a designer (Products, Reviews, Followers or Offers). The designer screens build a new
 * adapter with new tab fragments on every successful load, which the profile pager handles.
 */
public class DesignerTabsViewPagerAdapter extends ProfileTabPagerAdapter {

    public DesignerTabsViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
