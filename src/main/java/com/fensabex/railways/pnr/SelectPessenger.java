/*
 * Rebuilds the passenger list from the preferences every time the screen resumes. It reads entries
 * "passenger1" up to passenger_count, deserializes each through ObjectSerializer, and shows name,
 * age and gender. On submit the collected lists go to BookTicketResult inside a Bundle under
 * "ARRAYLIST", carried in the extra "BUNDLE".
 */
package com.fensabex.railways.pnr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.utils.ObjectSerializer;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;

/**
 * Step 3 of booking: lists the passengers AddPessanger saved ("passenger1".."passengerN" in the
 * prefs, each a list of count, name, age, gender, meal, berth, senior, ID type, ID number), adds one
 * more through AddPessanger, and goes on to BookTicketResult.
 */
public class SelectPessenger extends BaseActivity {

    SharedPreferences prefs;
    ListView passengerListView;
    /**
     * Holds passengers in the same order as the rows on screen. A skipped entry is missing from
     * both.
     */
    ArrayList<ArrayList<String>> passengerList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pessenger);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.select_passenger));

        // The same preferences file name FindTrain uses, so both screens share these keys.
        prefs = getSharedPreferences("media.mixer.app.livetrainstatus", MODE_PRIVATE);
        passengerListView = (ListView) findViewById(R.id.passenger_list);
        passengerListView.setEmptyView(findViewById(R.id.empty));
    }

    // Reloads the list each time, so a passenger added in AddPessanger shows on return
    @Override
    public void onResume() {
        super.onResume();
        // Without clearing, each return from AddPessanger would append the earlier passengers
        // again.
        passengerList.clear();
        ArrayList<String> rows = new ArrayList<>();
        // When the count is unset it is 0, the loop is skipped, and the empty view shows.
        int passenger_count = prefs.getInt("passenger_count", 0);
        for (int i = 1; i <= passenger_count; i++) {
            try {
                // A missing key yields "", which deserialize turns into null, and the check below
                // skips it.
                ArrayList<String> passengerdetails = (ArrayList<String>) ObjectSerializer.deserialize(prefs.getString("passenger" + i, ""));
                if (passengerdetails != null) {
                    passengerList.add(passengerdetails);
                    // Indices 1, 2 and 3 are name, age and gender, so the row reads "NAME, 30, F".
                    // A list shorter than four throws, and the catch skips that passenger.
                    rows.add(passengerdetails.get(1) + ", " + passengerdetails.get(2) + ", " + passengerdetails.get(3));
                }
            } catch (Exception e) {
                // ignored
            }
        }
        passengerListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    public void add_passenger(View view) {
        // No result is requested, and the new passenger appears through the onResume reload.
        startActivity(new Intent(this, AddPessanger.class));
    }

    public void submit(View view) {
        Intent intent = new Intent(this, BookTicketResult.class);
        Bundle args = new Bundle();
        // An ArrayList is Serializable, so the whole list goes in as one value.
        args.putSerializable("ARRAYLIST", passengerList);
        intent.putExtra("BUNDLE", args);
        startActivity(intent);
    }
}
