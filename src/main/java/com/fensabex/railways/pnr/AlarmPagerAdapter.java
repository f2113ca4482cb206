package com.fensabex.railways.pnr;

/**
 * Tab adapter of the alarm screen: tab 0 sets an alarm, tab 1 lists the alarms set.
 */
public class AlarmPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private final int numOfTabs;

    public AlarmPagerAdapter(android.support.v4.app.FragmentManager manager, int numOfTabs) {
        super(manager);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        if (position == 0) {
            return new AlarmSetFragment();
        }
        return new AlarmHistoryFragment();
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
