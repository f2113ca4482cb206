/*
 * Shows a train's route in two swipeable tabs, a list fragment and a map fragment, in a ViewPager
 * joined to a TabLayout. `onCreate` sets up the toolbar, fills the pager through `setupViewPager`
 * and then links the tabs, which take their labels from the adapter's page titles.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

public class RouteResult extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;



    /**
     * Adds the list tab at position 0 and the map tab at position 1, in the order they appear as
     * tabs.
     */
    private void setupViewPager(ViewPager viewPager) {
        RouteTabsAdapter adapter = new RouteTabsAdapter(getSupportFragmentManager());
        adapter.addFragment(new RouteListFragment(), getResources().getString(R.string.list));
        adapter.addFragment(new RouteMapFragment(), getResources().getString(R.string.map));

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists; `addFragment` appends to both, so index i
     * of each list belongs to the same page.
     */
    static class RouteTabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();

        public RouteTabsAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // TabLayout reads this for each tab label, so a title must be added along with every
            // fragment.
            return titleList.get(position);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routeresult);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar( toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setDisplayShowHomeEnabled( true);
        getSupportActionBar().setTitle(getResources().getString(R.string.route_details));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be set before `setupWithViewPager`, because the tabs are built from the
        // adapter's count and titles.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }



    @Override
    public void onResume() {
        super.onResume();
    }



}
