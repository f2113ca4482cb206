package com.fensabex.railways.pnr;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab adapter of the cancelled trains screen: the fragments and their titles in two parallel
 * lists, in the order addFragment is called.
 */
public class ViewPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private final List<android.support.v4.app.Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public ViewPagerAdapter(android.support.v4.app.FragmentManager manager) {
        super(manager);
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    public void addFragment(android.support.v4.app.Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
