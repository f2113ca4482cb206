/*
 * Pairs helpline names with their numbers from two string arrays, shows each pair as a two-line
 * row, and opens the dialer on tap. ACTION_DIAL only fills in the number, and the user still
 * places the call.
 */
package com.fensabex.railways.pnr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;

/**
 * The railway helpline numbers (arrays helpline_arrays / helpline_arrayValues); a tap opens the
 * dialer with that number.
 */
public class RailwayHelpline extends BaseActivity {

	ListView helplineList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_railway_helpline);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.railway_helpline1));

		String[] names = getResources().getStringArray(R.array.helpline_arrays);
		// The array is final so the click listener can index it.
		final String[] numbers = getResources().getStringArray(R.array.helpline_arrayValues);
		ArrayList<String> rows = new ArrayList<String>();
		// The loop is bounded by names, so numbers needs at least as many entries, matched by
		// index.
		for (int i = 0; i < names.length; i++) {
			rows.add(names[i] + "\n" + numbers[i]);
		}

		helplineList = (ListView) findViewById(R.id.listView_helpline);
		helplineList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		helplineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes rows, which were built in the same order as numbers, so it
				// selects that row's number.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers[position])));
			}
		});
	}
}
