/*
 * Shows a dialog with only a quota choice, stores the chosen quota value in shared preferences
 * under quata, and opens SeatQueryResult or CurrentSeatQueryResult depending on the stored tag.
 * The quota spinner's selected position indexes the quota_seat_arrayValues resource, so the two
 * must list quotas in the same order.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import media.mixer.app.livetrainstatus.R;

@SuppressLint("NewApi")
public class SeatQuotaDialogFragment extends DialogFragment {

	/**
	 * Shared by all instances, so it is set by the last newInstance call; onCreateView sets it
	 * again to the dialog's own activity, which a dialog recreated without newInstance also has.
	 */
	static Context context;
	
	static SeatQuotaDialogFragment newInstance(Context activity) {
		
		// No arguments are set here, and the context passed in is replaced by the dialog's own
		// activity in onCreateView.
		SeatQuotaDialogFragment f = new SeatQuotaDialogFragment();
		
		context = activity;
		
		return f;
	}

	Spinner quotaSpinner;
	SharedPreferences prefs;
	String[] quotaValues;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflate the layout to use as dialog or embedded fragment
		View v = inflater.inflate(R.layout.popup_seat_withclass, container, false);
		context = getActivity();

		// Exceptions while setting up the views are swallowed, so a failure leaves the buttons
		// unwired but the view is still returned.
		try{
			prefs = context.getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);

			ImageView cancel = (ImageView) v.findViewById(R.id.cancel_btn);


			quotaSpinner = (Spinner) v.findViewById(R.id.spinnerquata);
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

					// A missing tag reads as "" and leads to CurrentSeatQueryResult, and neither
					// screen is given a class list here.
					if (prefs.getString("tag", "").equals("seat")) {

						intent = new Intent(getActivity(),
								SeatQueryResult.class);
					} else {

						intent = new Intent(getActivity(),
								CurrentSeatQueryResult.class);
					}

					// The value is saved synchronously by commit before the next screen starts;
					// for example, position 0 stores the first entry of quotaValues.
					prefs.edit()
							.putString("quata",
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
