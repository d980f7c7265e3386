package com.velvotro.serviscellbilgilendirme.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages are the given fragments, shown in list order.
 */
public class StepAdapter extends FragmentPagerAdapter {
    private int NUM_ITEMS = 4;
    ArrayList<Fragment> list = null;

    /**
     * The page count is fixed here, so fragments added to the list later are not counted.
     */
    public StepAdapter(FragmentManager fragmentManager,ArrayList<Fragment> list) {
        super(fragmentManager);
        this.list = list;
        NUM_ITEMS = list.size();
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {

        return list.get(position);
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are zero-based: the first page is titled "Page 0".
        return "Page " + position;
    }

}
