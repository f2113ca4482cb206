/*
 * Shows a dialog where the user picks a travel class and a quota, saves both to shared preferences
 * and opens a seat query screen. The class list arrives through newInstance as the cl_array
 * argument and fills classSpinner, while the quota spinner's position indexes the
 * quota_seat_arrayValues resource. On the get button, the stored tag chooses between
 * SeatQueryResult (which is also given the class list) and CurrentSeatQueryResult. The class name
 * is then mapped to a short code stored as classopt, and the quota value is stored as quata before
 * the activity starts and the dialog closes.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;

@SuppressLint("NewApi")
public class SeatClassDialogFragment extends DialogFragment {

	/**
	 * Static, so newInstance sets it for all instances; onCreateView sets it again to the dialog's
	 * own activity, which a dialog recreated without newInstance also has.
	 */
	static Context context;
	
	/**
	 * The classes are kept in the arguments Bundle, which is how onCreateView reads them back.
	 */
	static SeatClassDialogFragment newInstance(Context activity, ArrayList<String> classNames) {
		SeatClassDialogFragment f = new SeatClassDialogFragment();

		context = activity;
		Bundle args = new Bundle();
		args.putStringArrayList("cl_array", classNames);
		f.setArguments(args);

		return f;
	}

	Spinner classSpinner, quotaSpinner;
	SharedPreferences prefs;
	ArrayList<String> classes;
	String[] quotaValues;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The title feature must be requested before the dialog's content is set up.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflate the layout to use as dialog or embedded fragment
		View v = inflater.inflate(R.layout.popup_seat, container, false);
		context = getActivity();

		// Any exception while wiring the views is swallowed, and the view is still returned with
		// whatever was set up so far.
		try{
			// Getting Arguments
			classes = getArguments().getStringArrayList("cl_array");

			prefs = context.getSharedPreferences(
					"media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);

			ImageView cancel = (ImageView) v.findViewById(R.id.cancel_btn);

			classSpinner = (Spinner) v.findViewById(R.id.spinnerclass);

			ArrayAdapter<String> adapterclass = new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_1, classes);
			adapterclass
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			classSpinner.setAdapter(adapterclass);
			classSpinner.setSelection(0);

			quotaSpinner = (Spinner) v.findViewById(R.id.spinnerquata);
			// The selected position is later used as an index into quotaValues, so the spinner and
			// that array must list quotas in the same order.
			quotaSpinner.setSelection(0);

			Button ticketGetButton = (Button) v.findViewById(R.id.seatget);

			quotaValues = getResources().getStringArray(
					R.array.quota_seat_arrayValues);

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismiss();
				}
			});

			ticketGetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent intent = null;

					// An unset tag reads as an empty string and so takes the
					// CurrentSeatQueryResult branch.
					if (prefs.getString("tag", "").equals("seat")) {

						intent = new Intent(getActivity(),
								SeatQueryResult.class);
						intent.putStringArrayListExtra("class_array", classes);
					} else {
						intent = new Intent(getActivity(),
								CurrentSeatQueryResult.class);
					}

					String name = classSpinner.getSelectedItem().toString();

					String code;

					// Names are matched ignoring case, and any name not listed maps to "2S"; for
					// example, "sleeper class" gives "SL".
					if (name.equalsIgnoreCase("FIRST AC")) {

						code = "1A";
					} else if (name.equalsIgnoreCase("SECOND AC")) {

						code = "2A";
					} else if (name.equalsIgnoreCase("THIRD AC")) {

						code = "3A";
					} else if (name.equalsIgnoreCase("3 AC ECONOMY")) {

						code = "3E";
					} else if (name.equalsIgnoreCase("AC CHAIR CAR")) {

						code = "CC";
					} else if (name.equalsIgnoreCase("FIRST CLASS")) {

						code = "FC";
					} else if (name.equalsIgnoreCase("SLEEPER CLASS")) {

						code = "SL";
					} else {

						code = "2S";
					}

					// commit writes each value synchronously, before startActivity runs.
					prefs.edit().putString("classopt", code).commit();

					prefs.edit()
							.putString(
									"quata",
									quotaValues[quotaSpinner.getSelectedItemPosition()])
							.commit();

					startActivity(intent);

					dismiss();
				}
			});
		}catch(Exception e){
			
		}
		
		return v;
	}

}
