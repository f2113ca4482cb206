/*
 * Hosts the main menu fragment and, on Back, may ask the user to rate the app before leaving.
 * onCreate loads the named preference file, puts MainMenuFragment in the frame layout, starts an
 * update check against Google Play, and creates the listener for the rate dialog. onBackPressed
 * shows that dialog while the "rate" flag is true and the saved reminder time has passed; its
 * buttons open the store page, exit, or push the reminder one day ahead and exit. The "rate" flag
 * lives in the named preference file, while the reminder time lives in the default shared
 * preferences.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.Calendar;

import com.fensabex.railways.pnr.fragments.MainMenuFragment;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

import media.mixer.app.livetrainstatus.R;

public class MainActivity extends AppCompatActivity {

	Fragment mainFragment = null;
	private ReminderDialogListener reminderListener;
	private SharedPreferences prefs;
	private void saveReminderTime(long timeMillis)
	{
		// commit() writes synchronously, so the new time is stored before the activity finishes.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("PREF_REMINDER_TIME", timeMillis).commit();
	}
	
	/**
	 * Adds addMinutes to the current time and stores the result in milliseconds; e.g. 1440 minutes
	 * gives this same time tomorrow. The value is cast to int before Calendar.add.
	 */
	public void scheduleReminder(long addMinutes)
	{
		Calendar calendar = Calendar.getInstance();
		
		calendar.add(Calendar.MINUTE, (int)addMinutes);
		
		saveReminderTime(calendar.getTimeInMillis());
		
		
	}
	
	public long getReminderTime()
	{
		// Gives 0 when nothing was saved, so before any "later" press the time check in
		// onBackPressed passes at once.
		return PreferenceManager.getDefaultSharedPreferences(this).getLong("PREF_REMINDER_TIME", 0);
	}
	
	// Handles the buttons of the rate / remind-later dialog
	private class ReminderDialogListener implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which)
			{
			// Exits without changing any preference, so the next Back on a later launch asks
			// again.
			case DialogInterface.BUTTON_NEUTRAL:
				MainActivity.this.finish();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				SharedPreferences.Editor editor = prefs.edit();
				// Turning the flag off stops onBackPressed from ever showing the dialog again; the
				// store page is then opened for this app's package.
				editor.putBoolean("rate", false);
				editor.commit();
				Intent rateApp = new Intent(Intent.ACTION_VIEW);
				rateApp.setData(Uri.parse("market://details?id="+getPackageName()));
				startActivity(rateApp);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// The reminder is put one day after now, so the dialog is not shown again before then.
				scheduleReminder(24 * 60);
				MainActivity.this.finish();
				break;
			}
		}
		
	}
	
	
	@Override
	public void onBackPressed() {
		// While the user has not rated the app and the reminder time has passed, Back asks first.
		if (prefs.getBoolean("rate", true) && System.currentTimeMillis() >= getReminderTime()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.rate_us1)
					.setMessage(R.string.rate_message)
					.setPositiveButton(R.string.rate_us1, reminderListener)
					.setNeutralButton(R.string.rate_exit, reminderListener)
					.setNegativeButton(R.string.rate_later, reminderListener)
					.show();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
			
				prefs = MainActivity.this.getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);
				if(mainFragment == null)
				{
					mainFragment = MainMenuFragment.newInstance();
					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		            fragmentTransaction.replace(R.id.frame_layout,mainFragment);
		            fragmentTransaction.commit();
		            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		            tx.replace(R.id.frame_layout, mainFragment);
		            
		            tx.commit();
		            
		            // Checks Google Play for a newer version and shows the result as a dialog,
		            // with showEvery(2) set on the updater.
		            new AppUpdater(this)
							.setDisplay(Display.DIALOG)
							.setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
							.showEvery(2)
							
							.start();
					// Created with the fragment; the rate dialog that Back shows hands its buttons to it.
					reminderListener = new ReminderDialogListener();
				
				}
				
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
}
