/*
 * Stores station alarms in a local SQLite table, alarm_records, where each row holds a uuid,
 * station name, radius and station coordinates, all as text. insertAlarm adds a row, deleteAlarm
 * removes rows by uuid, and getAlarms reads every row back as lists of strings. The schema is at
 * version 1, and any upgrade drops the table and recreates it empty.
 */
package com.fensabex.railways.pnr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AlarmDatabase extends SQLiteOpenHelper {
	
	public AlarmDatabase(Context context) {
		// The database file is named AlarmDB at version 1, and raising that number makes onUpgrade
		// run.
		super(context, "AlarmDB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is text with no key, so numbers are kept in their String.valueOf form and
		// rows are found only by matching uuid.
		db.execSQL("create table IF NOT EXISTS alarm_records ("
				+ "uuid text, "
				+ "station_name text, " 
				+ "radius text, " 
				+ "station_lat text, "
		+ "station_long text)");
	}

	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// An upgrade throws away all saved alarms, then onCreate builds the empty table again.
		db.execSQL("DROP TABLE IF EXISTS alarm_records");
		onCreate(db);
	}

	
	public boolean insertAlarm(String uuid, String stationName, String radius,
			String stationLat, String stationLong) {
		
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			
			cv.put("uuid", uuid);
			cv.put("station_name", stationName);
			cv.put("radius", radius);
			cv.put("station_lat", stationLat);
			cv.put("station_long", stationLong);
			
			db.insert("alarm_records", null, cv);
			db.close();
			return true;
		} catch (Exception e) {
			System.out.println("Exception::: "+e.getMessage());
			return false;
		}
	}

	
	public boolean deleteAlarm(String uuid) {
		
		SQLiteDatabase db = getWritableDatabase();
		try {
			// This removes every row whose uuid matches, and still returns true when no row
			// matched.
			db.delete("alarm_records", "uuid = ?", new String[]{uuid});
			db.close();
			return true;
		} catch (Exception e) {
			return false;

		}
	}

	
	public ArrayList<ArrayList<String>> getAlarms() {
		
		ArrayList<ArrayList<String>> alarmArrayList = new ArrayList<ArrayList<String>>();

		SQLiteDatabase db = getReadableDatabase();
		// Each returned list holds uuid, name, radius, lat and long in that order.
		Cursor c = db.rawQuery("select * from alarm_records", null);

		// On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			
			ArrayList<String> alarmRecord = new ArrayList<String>();
			
			alarmRecord.add(c.getString(c.getColumnIndex("uuid")));
			alarmRecord.add(c.getString(c.getColumnIndex("station_name")));
			alarmRecord.add(c.getString(c.getColumnIndex("radius")));
			alarmRecord.add(c.getString(c.getColumnIndex("station_lat")));
			alarmRecord.add(c.getString(c.getColumnIndex("station_long")));

			alarmArrayList.add(alarmRecord);
			c.moveToNext();
		}
		c.close();

		return alarmArrayList;
	}
}
