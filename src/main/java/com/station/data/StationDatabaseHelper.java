/*
 * Reads every station's name and coordinates from the bundled train database, through the shared
 * DatabaseHelper. The create and open calls are passed straight to that helper, and getStations
 * returns one row of strings per station.
 */
package com.station.data;

import android.content.Context;
import android.database.Cursor;

import com.app.database.DatabaseHelper;

import java.util.ArrayList;

/** The stations of the train database with their coordinates, for the station alarm. */
public class StationDatabaseHelper {
    /**
     * Every call delegates to this one helper, so its create, open and close calls act on the same
     * database.
     */
    private final DatabaseHelper helper;

    public StationDatabaseHelper(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void createDatabase() {
        helper.createDatabase();
    }

    public void openDatabase() {
        helper.openDatabase();
    }

    /** One row per station: [name, latitude, longitude]. */
    public ArrayList<ArrayList<String>> getStations() {
        ArrayList<ArrayList<String>> stations = new ArrayList<>();
        // The cursor is closed on leaving the block, even if reading fails. Rows come in _id
        // order, and each value is read as a string.
        try (Cursor cursor = helper.getReadableDatabase()
                .rawQuery("SELECT name, latitude, longitude FROM stations ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                ArrayList<String> station = new ArrayList<>();
                station.add(cursor.getString(0));
                station.add(cursor.getString(1));
                station.add(cursor.getString(2));
                stations.add(station);
            }
        }
        return stations;
    }

    /**
     * Passes the close on to the helper; getStations needs the database open again afterwards.
     */
    public void closeDatabase() {
        helper.closeDatabase();
    }
}
