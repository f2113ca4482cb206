package com.fensabex.railways.pnr;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

import org.json.JSONArray;

/**
 * Train search form: from and to stations (suggestions from array_station.json, "NAME - CODE"),
 * an optional journey date and an optional class. It stores the search in the preferences the
 * result screens and the seat dialogs read, then opens FindTrainresult.
 */
public class FindTrain extends BaseActivity {

	/** Read by the seat dialogs: "seat" (SeatAvailablity) opens SeatQueryResult. */
	String tag = "train";

	AutoCompleteTextView sourceField, destField;
	TextView dateField;
	Spinner classSpinner;
	String[] classValues;
	SharedPreferences prefs;
	/** The picked date (0-based month, as the picker gives it); day is 0 while none is picked. */
	int year, month, day;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_train);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		// Subclasses set tag in their constructor, before onCreate, so the title follows it.
		ab.setTitle(getResources().getString(
				tag.equals("seat") ? R.string.seat_availability1 : R.string.search_trains1));
		// The same preferences file the result screens and seat dialogs read.
		prefs = getSharedPreferences("media.mixer.app.livetrainstatus", MODE_PRIVATE);

		sourceField = (AutoCompleteTextView) findViewById(R.id.src);
		destField = (AutoCompleteTextView) findViewById(R.id.dst);
		dateField = (TextView) findViewById(R.id.date);
		classSpinner = (Spinner) findViewById(R.id.spinnerclass);
		// the last search's stations
		sourceField.setText(prefs.getString("src", ""));
		destField.setText(prefs.getString("dst", ""));

		// On any failure the fields stay without suggestions, and the screen still opens.
		try {
			InputStream stream = getAssets().open("array_station.json");
			// Treats available() as the whole asset size and reads it in one call.
			byte[] buffer = new byte[stream.available()];
			stream.read(buffer);
			stream.close();
			JSONArray stations = new JSONArray(new String(buffer, "UTF-8"));
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < stations.length(); i++) {
				names.add(stations.getString(i));
			}
			ArrayAdapter<String> stationAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, names);
			// Suggestions appear from the first character.
			sourceField.setThreshold(1);
			sourceField.setAdapter(stationAdapter);
			destField.setThreshold(1);
			destField.setAdapter(stationAdapter);
		} catch (Exception ignored) {
		}

		// Position 0 is "any class"; position i is class_arrays[i-1], whose code is
		// class_arrayValues[i-1].
		classValues = getResources().getStringArray(R.array.class_arrayValues);
		// "Any class" at position 0 shifts the resource arrays by one.
		List<String> classes = new ArrayList<String>();
		classes.add("Any class");
		Collections.addAll(classes, getResources().getStringArray(R.array.class_arrays));
		classSpinner.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, classes));
	}

	/** Date field (XML onClick): picks the journey date, from today on. */
	public void pick_date(View view) {
		Calendar today = Calendar.getInstance();
		// Opens at the picked date, or at today while none is picked.
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;
				dateField.setText(selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear);
			}
		}, day == 0 ? today.get(Calendar.YEAR) : year, day == 0 ? today.get(Calendar.MONTH) : month,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
		// Days before today cannot be picked. The second subtracted keeps today pickable.
		dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
		dialog.show();
	}

	/**
	 * Search button (XML onClick). Both stations must come from the suggestions. The preferences
	 * get the journey date (today when none is picked; 1-based month), the class code ("ZZ" for
	 * any) and the tag; the extras get the stations and the picked date, or "ZZ" for none.
	 */
	public void submit(View view) {
		String src = sourceField.getText().toString().trim();
		String dst = destField.getText().toString().trim();
		// A suggestion is "NAME - CODE", so text without a hyphen is rejected. Only the hyphen is
		// checked.
		if (!src.contains("-")) {
			sourceField.setError("Choose a station from the list");
			return;
		}
		if (!dst.contains("-")) {
			destField.setError("Choose a station from the list");
			return;
		}
		Calendar date = Calendar.getInstance();
		// month is 0-based, as the picker gives it. The time of day stays the current one.
		if (day != 0) {
			date.set(year, month, day);
		}
		int position = classSpinner.getSelectedItemPosition();
		// The picker's month 0 is stored as "1".
		prefs.edit()
				.putString("src", src)
				.putString("dst", dst)
				.putString("day", String.valueOf(date.get(Calendar.DAY_OF_MONTH)))
				.putString("month", String.valueOf(date.get(Calendar.MONTH) + 1))
				.putString("year", String.valueOf(date.get(Calendar.YEAR)))
				.putString("classopt", position < 1 ? "ZZ" : classValues[position - 1])
				.putString("tag", tag)
				.commit();

		Intent intent = new Intent(this, FindTrainresult.class);
		intent.putExtra("src", src);
		intent.putExtra("dst", dst);
		// With no picked date, the extras say "ZZ" while the preferences hold today.
		intent.putExtra("day", day == 0 ? "ZZ" : String.valueOf(day));
		intent.putExtra("month", day == 0 ? "ZZ" : String.valueOf(month + 1));
		intent.putExtra("year", day == 0 ? "ZZ" : String.valueOf(year));
		startActivity(intent);
	}
}
