/*
 * Shows one train's route from the offline database. The title comes from the train_no and
 * train_name extras, and seven day markers are coloured from the per-day extras. The stops come
 * from TrainDatabase and go to TrainRouteAdapter together with the source and dest codes. The
 * database is opened, queried and closed entirely within onCreate.
 */
package com.fensabex.railways.pnr.Offline.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.fensabex.railways.pnr.BaseActivity;
import com.fensabex.railways.pnr.Offline.adapters.TrainRouteAdapter;
import com.fensabex.railways.pnr.Offline.database.TrainDatabase;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;

/**
 * The stops of one train from the offline database, with its running days. The extras are those
 * the train lists send: train_no, train_name, sunday..saturday ("0" = does not run), and the
 * source and dest station codes whose rows are coloured ("" for none).
 */
public class TrainRoute extends BaseActivity {

    ListView routeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_route);

        Intent intent = getIntent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(intent.getStringExtra("train_no") + " - " + intent.getStringExtra("train_name"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // days and dayViews are parallel: index i pairs an extra name with its view, so both
        // arrays must keep the same Sunday-first order.
        String[] days = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        int[] dayViews = {R.id.trainroute_sunday, R.id.trainroute_monday, R.id.trainroute_tuesday,
                R.id.trainroute_wednesday, R.id.trainroute_thursday, R.id.trainroute_friday, R.id.trainroute_saturday};
        for (int i = 0; i < days.length; i++) {
            TextView dayView = (TextView) findViewById(dayViews[i]);
            // Only the exact string "0" paints red. A missing extra (null) or any other value such
            // as "1" paints green.
            dayView.setBackground(getResources().getDrawable(
                    "0".equals(intent.getStringExtra(days[i])) ? R.drawable.oval_red : R.drawable.oval_green));
        }

        TrainDatabase base = new TrainDatabase(TrainRoute.this);
        // On first run this builds the tables from the asset, so it must come before the query.
        base.createDatabase();
        base.openDatabase();
        // Each row is [station code, arrival, day] in stop order. An unknown train number gives an
        // empty list and an empty ListView.
        ArrayList<ArrayList<String>> routes = base.getTrainRoute(intent.getStringExtra("train_no"));
        // Closing here is fine because the rows were already copied into string lists that the
        // adapter keeps.
        base.closeDatabase();

        routeList = (ListView) findViewById(R.id.listView_route);
        routeList.setAdapter(new TrainRouteAdapter(TrainRoute.this, routes,
                intent.getStringExtra("source"), intent.getStringExtra("dest")));
    }
}
