/*
 * Builds the app's main menu as a ListFragment. onActivityCreated fills a MenuAdapter with labels
 * from string resources, and onListItemClick turns the tapped position into an Intent. Positions 0
 * to 17 each start one of the feature activities, position 18 opens a web address with a view
 * intent, and any other position only reaches the superclass handler. The adapter is attached in
 * onActivityCreated, after onCreateView has returned the list layout.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import media.mixer.app.livetrainstatus.R;

/**
 * Main menu list. Row positions map to destinations by order: the labels added in onActivityCreated() must stay in
 * the same order as the cases in the click handler, or a tap opens the wrong screen.
 */
public class MainMenuFragment extends ListFragment {


    /**
     * Holds the intent chosen by the most recent click; it is read only right after the switch.
     */
    Intent currentIntent;
    SharedPreferences prefs;

    /**
     * Inflates the list layout with a null parent and returns it. The rows are supplied later by
     * the adapter set in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = getActivity().getSharedPreferences(
                "DailySoapShedule", Context.MODE_PRIVATE);
        View root = inflater.inflate(
                R.layout.list, null);
        return root;
    }

    /**
     * The application context here only names each target class. startActivity is the fragment's
     * own method, which launches from the host activity.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        switch (position) {
            case 0:
                currentIntent = new Intent(getActivity().getApplicationContext(), TimeTable_Activity.class);
                break;
            case 1:
                currentIntent = new Intent(getActivity().getApplicationContext(), LiveStatus.class);
                break;
            case 2:
                currentIntent = new Intent(getActivity().getApplicationContext(), PnrStatus.class);
                break;
            case 3:
                currentIntent = new Intent(getActivity().getApplicationContext(), TrainFare.class);

                break;
            case 4:
                currentIntent = new Intent(getActivity().getApplicationContext(), FindTrain.class);
                break;
            case 5:
                currentIntent = new Intent(getActivity().getApplicationContext(), SeatAvailablity.class);
                break;
            case 6:
                currentIntent = new Intent(getActivity().getApplicationContext(), RouteSchedule.class);
                break;
            case 7:
                currentIntent = new Intent(getActivity().getApplicationContext(), StationStatus.class);
                break;
            case 8:
                currentIntent = new Intent(getActivity().getApplicationContext(), PlatformEnquiry.class);
                break;
            case 9:
                currentIntent = new Intent(getActivity().getApplicationContext(), CoachLocator.class);
                break;
            case 10:
                currentIntent = new Intent(getActivity().getApplicationContext(), Traincancelled_pager.class);
                break;
            case 11:
                currentIntent = new Intent(getActivity().getApplicationContext(), TrainRescheduled.class);
                break;
            case 12:
                currentIntent = new Intent(getActivity().getApplicationContext(), TrainDiverted.class);
                break;
            case 13:
                currentIntent = new Intent(getActivity().getApplicationContext(), SeatMap.class);
                break;
            case 14:
                currentIntent = new Intent(getActivity().getApplicationContext(), RefundBookTicket.class);
                break;
            case 15:
                currentIntent = new Intent(getActivity().getApplicationContext(), MealCharge.class);
                break;
            case 16:
                currentIntent = new Intent(getActivity().getApplicationContext(), AlarmActivity.class);
                break;
            case 17:
                currentIntent = new Intent(getActivity().getApplicationContext(), RailBudget.class);
                break;

            case 18:
                // Position 18 starts its view intent at once. The position != 18 test below then
                // keeps it from also starting currentIntent.
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.fensabex.railways.pnr");
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(rateIntent);
                break;
            // Any position outside 0 to 18 returns here, so no intent is started for it, not even
            // one left in currentIntent by an earlier click.
            default:
                super.onListItemClick(l, v, position, id);
                return;


        }
        if (position != 18) {

            startActivity(currentIntent);
        }


        // Every handled position also reaches the superclass call, as the default case does before
        // it returns.
        super.onListItemClick(l, v, position, id);
    }

    /**
     * A label holder; getView reads only its title.
     */
    private class MenuEntry {
        public String title;


        public MenuEntry(String title) {
            this.title = title;

        }
    }

    /**
     * Passes resource id 0 to ArrayAdapter because getView inflates its own row layout and never
     * uses the default view.
     */
    public class MenuAdapter extends ArrayAdapter<MenuEntry> {

        public MenuAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A recycled row is reused; only a new row inflates the row layout, with no
                // parent.
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.row, null);
            }
            ((TextView) convertView.findViewById(R.id.row_title))
                    .setText(getItem(position).title);

            return convertView;
        }
    }


    /**
     * Adds 19 entries, indices 0 to 18, matching the switch cases. For example, index 10 is
     * train_cancelled1, which opens Traincancelled_pager, and index 18 is rate_us1, which opens
     * the web address.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens the same preferences file as onCreateView; whichever runs later sets the field.
        prefs = getActivity().getSharedPreferences(
                "DailySoapShedule", Context.MODE_PRIVATE);
        MenuAdapter adapter = new MenuAdapter(getActivity());
        adapter.add(new MenuEntry(getResources().getString(R.string.time_table1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.live_status1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.pnr_status1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.fare_enquiry1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.search_trains1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.seat_availability1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.route_schedule1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.station_status1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.platform_location1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.coach_locator1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.train_cancelled1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.train_rescheduled1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.train_diverted1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.seat_map1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.refund_rules1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.meal_charges1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.text_set_alarm)));
        adapter.add(new MenuEntry(getResources().getString(R.string.rail_budget1)));
        adapter.add(new MenuEntry(getResources().getString(R.string.rate_us1)));

        setListAdapter(adapter);

    }

}
