package com.fensabex.railways.pnr.Offline.database;

import android.content.Context;
import android.database.Cursor;

import com.app.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * The offline pages' view of the one train database (DatabaseHelper's stations, trains and stops).
 * A train row is [id, number, name, Sunday..Saturday], each day "1" when the train runs, "0" when not.
 */
public class TrainDatabase extends DatabaseHelper {

    /**
     * days must stay at index 3, where trainRows takes it out.
     */
    private static final String TRAIN_COLUMNS = "trains._id, trains.number, trains.name, trains.days";

    public TrainDatabase(Context context)
    {
        super(context);
    }

    /** Every train as "NUMBER - NAME". */
    public ArrayList<String> getTrainList()
    {
        ArrayList<String> list = new ArrayList<>();
        // _id order is the asset's line order.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT number, name FROM trains ORDER BY _id", null);
        while (cursor.moveToNext())
        {
            list.add(cursor.getString(0) + " - " + cursor.getString(1));
        }
        cursor.close();
        return list;
    }

    /** The train row of that train number, or an empty list. */
    public ArrayList<String> getTrainDetails(String trainNo)
    {
        ArrayList<ArrayList<String>> rows = trainRows("SELECT " + TRAIN_COLUMNS + " FROM trains WHERE number = ?", trainNo);
        // Only the first row is returned if a number appears more than once.
        return rows.isEmpty() ? new ArrayList<String>() : rows.get(0);
    }

    /** [code, name, latitude, longitude] of that station, or an empty list. */
    public ArrayList<String> getStationDetails(String stationCode)
    {
        ArrayList<ArrayList<String>> rows = query("SELECT code, name, latitude, longitude FROM stations WHERE code = ?", stationCode);
        return rows.isEmpty() ? new ArrayList<String>() : rows.get(0);
    }

    /** Every station as [id, code, name], by name. */
    public ArrayList<ArrayList<String>> getStationList()
    {
        return query("SELECT _id, code, name FROM stations ORDER BY name");
    }

    /** The train rows of the trains that call at that station. */
    public ArrayList<ArrayList<String>> getStationTrains(String stationCode)
    {
        // A train calling twice at the station appears twice. The ORDER BY matches
        // getStationTrainTimes, so row i of both is the same stop.
        return trainRows("SELECT " + TRAIN_COLUMNS + " FROM stops JOIN trains ON trains.number = stops.train_number"
                + " WHERE stops.code = ? ORDER BY trains._id, stops._id", stationCode);
    }

    /** [train number, arrival, departure, day] at that station, for the trains of getStationTrains in the same order. */
    public ArrayList<ArrayList<String>> getStationTrainTimes(String stationCode)
    {
        return query("SELECT stops.train_number, stops.arrival, stops.departure, stops.day FROM stops"
                + " JOIN trains ON trains.number = stops.train_number WHERE stops.code = ? ORDER BY trains._id, stops._id", stationCode);
    }

    /** The stops of that train in order, as [station code, arrival, day]. */
    public ArrayList<ArrayList<String>> getTrainRoute(String trainNo)
    {
        // _id order is the order of the stop lines in the asset, which is the route order.
        return query("SELECT code, arrival, day FROM stops WHERE train_number = ? ORDER BY _id", trainNo);
    }

    private ArrayList<ArrayList<String>> trainRows(String sql, String... args)
    {
        ArrayList<ArrayList<String>> rows = query(sql, args);
        for (ArrayList<String> row : rows)
        {
            // the days column "1111100" becomes seven flags, Sunday first
            String days = row.remove(3);
            // A days value other than seven characters changes the row length.
            for (int i = 0; i < days.length(); i++)
            {
                row.add(String.valueOf(days.charAt(i)));
            }
        }
        return rows;
    }

    private ArrayList<ArrayList<String>> query(String sql, String... args)
    {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        // getReadableDatabase opens, and on first use builds, the database itself, so openDatabase
        // is not needed here.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext())
        {
            ArrayList<String> row = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++)
            {
                // All columns are TEXT. A NULL field stays null in the row.
                row.add(cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }
}
