/*
 * Supplies a ViewPager with one StoryListFragment per entry in the sections list, passing the
 * entry under the "sectionName" argument; page count and titles read the same list, so a position
 * indexes it directly.
 */
package com.brasavia.android.ModuleClasses.MinimalEdition;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Generates the fragment for each of the sections
 */

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<String> sections;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<String> sections) {
        super(fm);
        this.sections = sections;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is made on each call, and the section name reaches it only through its
        // arguments bundle.
        StoryListFragment fragment = new StoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sectionName", sections.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sections.get(position);
    }

    @Override
    public int getCount() {
        return sections.size();
    }
}
