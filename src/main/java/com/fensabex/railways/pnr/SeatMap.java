package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import media.mixer.app.livetrainstatus.R;

/**
 * The berth layout of one coach of the class picked from class_arrays: each berth (or seat) number
 * with its type, from the standard pattern of that class, one bay (or row of seats) per grid row.
 */
public class SeatMap extends BaseActivity {

	Spinner classSpinner;
	GridView seatGrid;
	TextView legendView;

	/** The berth and seat types, for the legend. */
	static final String[][] NAMES = { { "LB", "Lower Berth" }, { "MB", "Middle Berth" }, { "UB", "Upper Berth" },
			{ "SL", "Side Lower" }, { "SU", "Side Upper" }, { "WS", "Window Seat" }, { "MS", "Middle Seat" },
			{ "AS", "Aisle Seat" } };

	/** Berth or seat types of one bay or row, per class code of class_arrayValues. */
	static String[] pattern(String classCode) {
		// Codes not listed, such as 3A, 3E and SL, take the eight-berth default.
		switch (classCode) {
			case "1A":
			case "FC":
				return new String[] { "LB", "UB", "LB", "UB" };
			case "2A":
				return new String[] { "LB", "UB", "LB", "UB", "SL", "SU" };
			case "CC":
				return new String[] { "WS", "MS", "AS", "AS", "WS" };
			case "2S":
				return new String[] { "WS", "MS", "AS", "AS", "MS", "WS" };
			default: // 3A, 3E, SL
				return new String[] { "LB", "MB", "UB", "LB", "MB", "UB", "SL", "SU" };
		}
	}

	/** Berths or seats in one coach of that class. */
	static int count(String classCode) {
		switch (classCode) {
			case "1A":
				return 24;
			case "FC":
				return 26;
			case "2A":
				return 48;
			case "3A":
				return 64;
			case "3E":
				return 83;
			case "CC":
				return 78;
			case "2S":
				return 108;
			default: // SL
				return 72;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seat_map);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.seat_map1));

		final String[] classCodes = getResources().getStringArray(R.array.class_arrayValues);
		classSpinner = (Spinner) findViewById(R.id.spinner_class);
		seatGrid = (GridView) findViewById(R.id.gridView_seats);
		legendView = (TextView) findViewById(R.id.seat_legend);

		ArrayAdapter<CharSequence> classAdapter = ArrayAdapter.createFromResource(this,
				R.array.class_arrays, android.R.layout.simple_spinner_item);
		classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		classSpinner.setAdapter(classAdapter);
		// The spinner reports its first item once laid out, so the first class shows without a
		// tap.
		classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner position indexes class_arrayValues, so both arrays must stay aligned.
				showCoach(classCodes[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	void showCoach(String classCode) {
		String[] types = pattern(classCode);
		ArrayList<String> berths = new ArrayList<String>();
		// The count need not be a multiple of the pattern. 3E has 83 berths in 8 columns, so the
		// last row holds 3.
		for (int i = 0; i < count(classCode); i++) {
			// Berths are numbered from 1. For SL, berth 9 is index 8, and 8 % 8 = 0 gives LB.
			berths.add((i + 1) + "\n" + types[i % types.length]);
		}
		seatGrid.setNumColumns(types.length);
		seatGrid.setAdapter(new ArrayAdapter<String>(this, R.layout.listitem_seat, R.id.seat_berth, berths));
		StringBuilder legend = new StringBuilder();
		for (String[] name : NAMES) {
			// The legend follows NAMES order and lists only the types this class uses.
			if (Arrays.asList(types).contains(name[0])) {
				legend.append(legend.length() == 0 ? "" : ", ").append(name[0]).append(" ").append(name[1]);
			}
		}
		legendView.setText(legend);
	}
}
