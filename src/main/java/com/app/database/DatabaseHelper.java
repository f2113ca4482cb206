/*
 * Builds a SQLite database of stations, trains and stops from a pipe-separated text asset, then
 * serves train queries from it. The constructor only records the context. SQLiteOpenHelper runs
 * onCreate inside the first getWritableDatabase or getReadableDatabase call, which loads every
 * asset line into its table. The expected order is createDatabase, then openDatabase, then
 * queryTrains, then closeDatabase, because queryTrains reads the connection that openDatabase
 * stores.
 */
package com.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The train and station database behind the screens' suggestions. On first use it is built from
 * the railway_data.txt asset: stations, trains (column 4 reads "TRAIN NAME - NUMBER") and the
 * stops of each train in order.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "railway.db";
    private static final String DATA_ASSET = "railway_data.txt";

    private final Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        // Version 1 with an empty onUpgrade means a higher number passed here would keep the
        // existing tables and rows unchanged.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stations (_id INTEGER PRIMARY KEY, code TEXT, name TEXT, latitude TEXT, longitude TEXT)");
        db.execSQL("CREATE TABLE trains (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, days TEXT, name_number TEXT, coaches TEXT)");
        db.execSQL("CREATE TABLE stops (_id INTEGER PRIMARY KEY, train_number TEXT, code TEXT, arrival TEXT,"
                + " departure TEXT, day TEXT, distance TEXT, platform TEXT)");
        // onCreate runs inside the helper's transaction, so the IllegalStateException below rolls
        // back every table and insert, and the next open tries the whole build again.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA_ASSET), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // The pipe is escaped because split takes a regex. For example
                // "train|101|EXPRESS|1111100|20" gives five fields. Trailing empty fields are
                // dropped, so a line shorter than its branch reads throws out of onCreate.
                String[] field = line.split("\\|");
                ContentValues row = new ContentValues();
                // A line whose first field is none of the three kinds, including a blank line,
                // adds no row.
                if (field[0].equals("station")) {
                    row.put("code", field[1]);
                    row.put("name", field[2]);
                    row.put("latitude", field[3]);
                    row.put("longitude", field[4]);
                    db.insert("stations", null, row);
                } else if (field[0].equals("train")) {
                    row.put("number", field[1]);
                    row.put("name", field[2]);
                    row.put("days", field[3]);
                    // The display form is name first: the example above stores "EXPRESS - 101".
                    row.put("name_number", field[2] + " - " + field[1]);
                    row.put("coaches", field[4]);
                    db.insert("trains", null, row);
                } else if (field[0].equals("stop")) {
                    row.put("train_number", field[1]);
                    row.put("code", field[2]);
                    row.put("arrival", field[3]);
                    row.put("departure", field[4]);
                    row.put("day", field[5]);
                    row.put("distance", field[6]);
                    row.put("platform", field[7]);
                    db.insert("stops", null, row);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_ASSET, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Builds the database from the asset unless it is already there. */
    public void createDatabase() {
        // The returned connection is discarded. The call is made so that, on first run, onCreate
        // builds the tables.
        getWritableDatabase();
    }

    public void openDatabase() {
        // queryTrains uses this field, which stays null until this method runs.
        database = getReadableDatabase();
    }

    /** All trains, already on the first row; column 4 reads "TRAIN NAME - NUMBER". */
    public Cursor queryTrains() {
        // Column index 4 is name_number. The caller owns the returned cursor and must close it.
        Cursor cursor = database.rawQuery("SELECT _id, number, name, days, name_number FROM trains ORDER BY _id", null);
        // On an empty trains table this returns false and the cursor has no row to read.
        cursor.moveToFirst();
        return cursor;
    }

    public void closeDatabase() {
        // Closes the helper's open database, which is the same connection held in the database
        // field.
        close();
    }
}
