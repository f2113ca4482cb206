package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;

/**
 * Seat availability reached from SeatAvailablity: the screen of CurrentSeatQueryResult, plus a
 * choice among the train's classes (extra "class_array") that asks again for the chosen class.
 * From the quota-only dialog there is no class list, and the screen is CurrentSeatQueryResult's.
 */
public class SeatQueryResult extends CurrentSeatQueryResult {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super builds the screen and queries for the stored class first.
		super.onCreate(savedInstanceState);
		final ArrayList<String> classes = getIntent().getStringArrayListExtra("class_array");
		if (classes == null) {
			return;
		}
		Spinner classSpinner = (Spinner) findViewById(R.id.spinnerclass);
		classSpinner.setVisibility(View.VISIBLE);
		classSpinner.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, classes));
		// Selects the class whose code matches the stored one. With no match the first class stays
		// selected.
		for (int i = 0; i < classes.size(); i++) {
			if (classCode(classes.get(i)).equals(prefs.getString("classopt", ""))) {
				classSpinner.setSelection(i);
			}
		}
		classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String code = classCode(classes.get(position));
				// The selection made above, and a repeat of the current class, send no new query.
				if (!code.equals(prefs.getString("classopt", ""))) {
					prefs.edit().putString("classopt", code).commit();
					checkNetworkAndQuery();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** The code of a class name (class_arrays to class_arrayValues); any other name is 2S. */
	String classCode(String name) {
		String[] names = getResources().getStringArray(R.array.class_arrays);
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(name)) {
				return getResources().getStringArray(R.array.class_arrayValues)[i];
			}
		}
		// Any name not in class_arrays maps to "2S".
		return "2S";
	}
}
