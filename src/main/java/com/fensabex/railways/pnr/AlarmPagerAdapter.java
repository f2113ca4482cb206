package com.fensabex.railways.pnr;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Tab adapter of the alarm screen: tab 0 sets an alarm, tab 1 lists the alarms set.
 */
public class AlarmPagerAdapter extends FragmentPagerAdapter {
    private final int numOfTabs;

    public AlarmPagerAdapter(FragmentManager manager, int numOfTabs) {
        super(manager);
        this.numOfTabs = numOfTabs;
    }

    /**
     * FragmentPagerAdapter calls this only for a position it holds no fragment for.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new AlarmSetFragment();
        }
        // Every position but 0 is the history tab, so a count above 2 repeats it.
        return new AlarmHistoryFragment();
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
