/*
 * Shows an offline, searchable list of every train from TrainDatabase and opens a TrainRoute
 * screen for the train that is tapped. onCreate loads the list once. Typing in the search box
 * narrows it through the ArrayAdapter's built-in filter. A tap queries the database again for that
 * train's details and passes them on as Intent extras. Each database use runs createDatabase,
 * openDatabase, the query, then closeDatabase, and no connection stays open between uses.
 */
package com.fensabex.railways.pnr.Offline.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fensabex.railways.pnr.Offline.database.TrainDatabase;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;

public class TrainsTimeTable extends AppCompatActivity {

    ListView trainsList;
    ArrayAdapter timeTableAdapter;
    EditText searchBox;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trains_time_table);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("class_name"));
        setSupportActionBar(toolbar);
        // Shows the up arrow; tapping it reaches onOptionsItemSelected as android.R.id.home, which
        // finishes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        trainsList = (ListView) findViewById(R.id.listView_trains);
        TrainDatabase base = new TrainDatabase(TrainsTimeTable.this);
        base.createDatabase();
        base.openDatabase();
        // Each entry is shown by its toString, and the click handler expects that text to start
        // with a train number followed by '-'.
        ArrayList detail = base.getTrainList();
        base.closeDatabase();

        searchBox = (EditText) findViewById(R.id.search_train);

        // Tapping the right-hand drawable clears the search text
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns the left, top, right and bottom drawables in that
                // order, so index 2 is the right one.
                final int DRAWABLE_RIGHT = 2;
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    if(event.getX() >= (searchBox.getWidth() - searchBox.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        searchBox.getText().clear();
                        return true;
                    }
                return false;
            }
        });

        timeTableAdapter = new ArrayAdapter(TrainsTimeTable.this, R.layout.listitem_stationsandtrains, R.id.listitem_stationname, detail);
        trainsList.setAdapter(timeTableAdapter);
        trainsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The train number is the text before the first '-'
                    String baseTrainNo = timeTableAdapter.getItem(position).toString().trim();
                    String trainNo = baseTrainNo.substring(0, baseTrainNo.indexOf("-")).trim();
                    TrainDatabase base = new TrainDatabase(TrainsTimeTable.this);
                    base.createDatabase();
                    base.openDatabase();
                    ArrayList<String> details = base.getTrainDetails(trainNo);
                    base.closeDatabase();

                    Intent intent = new Intent(TrainsTimeTable.this, TrainRoute.class);
                    // details is read by fixed position: id, number and name, then one entry for
                    // each weekday from Sunday to Saturday.
                    intent.putExtra("train_id", details.get(0));
                    intent.putExtra("train_no", details.get(1));
                    intent.putExtra("train_name", details.get(2));
                    intent.putExtra("sunday", details.get(3));
                    intent.putExtra("monday", details.get(4));
                    intent.putExtra("tuesday", details.get(5));
                    intent.putExtra("wednesday", details.get(6));
                    intent.putExtra("thursday", details.get(7));
                    intent.putExtra("friday", details.get(8));
                    intent.putExtra("saturday", details.get(9));
                    // Source and destination go out as empty strings, since nothing on this screen
                    // picks stations.
                    intent.putExtra("source", "");
                    intent.putExtra("dest", "");
                    startActivity(intent);
                }
                catch (Exception e)
                {

                }
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The ArrayAdapter filters in the background and refreshes the list when it is
                    // done; each keystroke starts it again with the whole current text.
                    timeTableAdapter.getFilter().filter(s);
                }
                catch (Exception e)
                {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
