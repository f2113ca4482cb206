/*
 * Collects a fare enquiry (train, source and destination stations, travel date, class and quota)
 * and passes it to TrainFareDetails. onCreate fills train suggestions from the local database,
 * station suggestions from a bundled JSON asset, and both spinners from string arrays with a
 * disabled placeholder at position 0. Source and destination are prefilled from the saved src and
 * dst preferences. The date field opens a picker that stores the chosen day, month and year in
 * fields, and submit checks the form and builds the intent from those fields and the spinner
 * positions.
 */
package com.fensabex.railways.pnr;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.database.DatabaseHelper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import media.mixer.app.livetrainstatus.R;

import org.json.JSONArray;

public class TrainFare extends BaseActivity implements View.OnClickListener {

    /**
     * Spinner items start with a placeholder at index 0, so item i maps to classValues[i - 1] or
     * quotaValues[i - 1] in submit.
     */
    List<String> classes = new ArrayList<>();
    List<String> quotas = new ArrayList<>();
    List<String> jsonStations = new ArrayList<>();
    List<String> trainNames = new ArrayList<>();
    String[] classValues, quotaValues;
    AutoCompleteTextView dateField, sourceField, destField;
    AutoCompleteTextView trainField;
    SharedPreferences prefs;
    /**
     * Set true in onStart and onResume, and false in onPause, onStop and onDestroy.
     */
    boolean resumed;
    Spinner classSpinner, quotaSpinner;
    /**
     * These hold the date sent by submit. month is 0-based like Calendar and DatePicker, and
     * submit adds 1 before sending it. They are set to today at the end of onCreate and replaced
     * on each picker choice.
     */
    private int year;
    private int month;
    private int day;

    public void onBackPressed() {
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Only the date field registers this listener. A click opens a picker preset to the stored
     * date, with the minimum date set one second before now.
     */
    public void onClick(View view) {
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
                picker.setMinDate(System.currentTimeMillis() - 1000L);
                day = selectedDay;
                month = selectedMonth;
                year = selectedYear;
                // Day and month are zero-padded to dd-MM-yyyy, the same pattern the field starts
                // with. For example, day 5 and month index 2 give "05-03-" followed by the year.
                dateField.setText((selectedDay < 10 ? ("0" + String.valueOf(selectedDay)) : selectedDay) + "-" + (selectedMonth + 1 < 10 ? ("0" + String.valueOf(selectedMonth + 1)) : selectedMonth + 1) + "-" + selectedYear);
            }
        }, year, month, day);
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000L);

        dialog.show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fare);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(this.getResources().getString(R.string.fare_details));
        this.prefs = this.getSharedPreferences("media.mixer.app.livetrainstatus", MODE_PRIVATE);
        this.trainField = (AutoCompleteTextView) this.findViewById(R.id.train_no_name);

        // A touch-down within the width of the right-hand compound drawable, measured from the
        // field's right edge, clears the text and consumes the event; other touches pass through.
        // The field must have a right-hand drawable for getCompoundDrawables()[2] to be read.
        this.trainField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() >= trainField.getWidth() - trainField.getCompoundDrawables()[2].getBounds().width()) {
                    trainField.getText().clear();
                    return true;
                } else {
                    return false;
                }
            }
        });


        try {



            // Creates and opens the database, reads column 4 of each train row as a suggestion,
            // then closes it. Any exception here leaves the train field without suggestions and is
            // not reported.
            DatabaseHelper db = new DatabaseHelper(TrainFare.this);

                /* creating database */
            db.createDatabase();
            db.openDatabase();
            Cursor c = db.queryTrains();

            if (c != null) {
            /* Loop through all rows */
                try {
                    // The do-while reads a row before moving, so it expects the cursor from
                    // queryTrains to be on its first row already.
                    do {

                        trainNames.add(c.getString(4));

                        System.out.println("get station:::::::::::::::" + (c.getString(4)));
                    } while (c.moveToNext());
                } finally { c.close(); }
            }
            db.closeDatabase();

            ArrayAdapter trainAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, trainNames);
            // Suggestions appear after one typed character.
            this.trainField.setThreshold(1);
            this.trainField.setAdapter(trainAdapter);
        } catch (Exception ignored) {
        }

        this.classValues = this.getResources().getStringArray(R.array.class_arrayValues);
        String[] classNames = this.getResources().getStringArray(R.array.class_arrays);
        // Only the first eight class names are used, after the placeholder. The array must hold at
        // least eight entries, because this code runs outside any try.
        this.classes.add("Select Class");
        this.classes.add(classNames[0]);
        this.classes.add(classNames[1]);
        this.classes.add(classNames[2]);
        this.classes.add(classNames[3]);
        this.classes.add(classNames[4]);
        this.classes.add(classNames[5]);
        this.classes.add(classNames[6]);
        this.classes.add(classNames[7]);
        ArrayAdapter spinnerAdapter = new ArrayAdapter(this, R.layout.spinner_row_other, R.id.textid, this.classes) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) dropDownView.findViewById(R.id.textid);
                if (position == 0) {
                    textView.setTextColor(Color.GRAY);
                } else {
                    textView.setTextColor(Color.BLACK);
                }

                return dropDownView;
            }

            // Position 0 cannot be picked from the dropdown, so once the user chooses, the
            // selection is a real class or quota.
            public boolean isEnabled(int position) {
                return position != 0;
            }
        };
        this.classSpinner = (Spinner) this.findViewById(R.id.spinnerclass);
        this.classSpinner.setAdapter(spinnerAdapter);
        this.quotaValues = this.getResources().getStringArray(R.array.quota_seat_arrayValues);
        String[] quotaNames = this.getResources().getStringArray(R.array.quota_seat_arrays);
        this.quotas.add("Select Quota");
        Collections.addAll(this.quotas, quotaNames);
        spinnerAdapter = new ArrayAdapter(this, R.layout.spinner_row_other, R.id.textid, this.quotas) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) dropDownView.findViewById(R.id.textid);
                if (position == 0) {
                    textView.setTextColor(Color.GRAY);
                } else {
                    textView.setTextColor(Color.BLACK);
                }

                return dropDownView;
            }

            public boolean isEnabled(int position) {
                return position != 0;
            }
        };
        this.quotaSpinner = (Spinner) this.findViewById(R.id.spinnerquota);
        this.quotaSpinner.setAdapter(spinnerAdapter);
        // Starts on the first real quota, so the quota check in submit passes unless the user
        // changes it. The class spinner starts on its placeholder.
        this.quotaSpinner.setSelection(1);
        this.sourceField = (AutoCompleteTextView) this.findViewById(R.id.src);
        this.sourceField.setText(this.prefs.getString("src", ""));
        // Clears the source field on a tap over its right-hand drawable, in the same way as the
        // train field.
        this.sourceField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() >= sourceField.getWidth() - sourceField.getCompoundDrawables()[2].getBounds().width()) {
                    sourceField.getText().clear();
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.destField = (AutoCompleteTextView) this.findViewById(R.id.dst);
        this.destField.setText(this.prefs.getString("dst", ""));
        // Clears the destination field on a tap over its right-hand drawable, in the same way as
        // the train field.
        this.destField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() >= destField.getWidth() - destField.getCompoundDrawables()[2].getBounds().width()) {
                    destField.getText().clear();
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.dateField = (AutoCompleteTextView) this.findViewById(R.id.date);
        // Default to the current date
        this.dateField.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()));
        this.dateField.setOnClickListener(this);

        // Reads the whole station list asset in one read into a buffer sized by available().
        // Source and destination share one adapter. On any failure both fields are left without
        // suggestions.
        try {
            InputStream stream = this.getAssets().open("array_station.json");
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            String json = new String(buffer, "UTF-8");
            JSONArray stations = new JSONArray(json);

            for (int i = 0; i < stations.length(); ++i) {
                this.jsonStations.add(stations.getString(i));
            }

            ArrayAdapter stationAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, this.jsonStations);
            this.sourceField.setThreshold(1);
            this.sourceField.setAdapter(stationAdapter);
            this.destField.setThreshold(1);
            this.destField.setAdapter(stationAdapter);
        } catch (Exception ignored) {
        }

        // These are set to the same day the date field already shows, so submitting without using
        // the picker sends today.
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based.
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    protected void onDestroy() {
        this.resumed = false;
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    public void onResume() {
        this.resumed = true;
        super.onResume();
    }

    protected void onStart() {
        this.resumed = true;
        super.onStart();
    }

    protected void onStop() {
        this.resumed = false;
        super.onStop();
    }

    /**
     * Returns silently at the first failed check. The train text must contain a hyphen; source and
     * destination must each be at least two characters long and contain a hyphen; and both
     * spinners must be past their placeholders. A train text that is empty after trimming skips
     * everything, and exceptions while building the intent are swallowed.
     */
    public void submit(View view) {
        String train = this.trainField.getText().toString().trim();
        if (!train.trim().isEmpty()) {
            try {
                if (train.contains("-")) {
                    if (this.sourceField.getText().toString().length() < 2) {
                        return;
                    }

                    if (this.destField.getText().toString().length() < 2) {
                        return;
                    }

                    if (!this.sourceField.getText().toString().trim().contains("-")) {
                        return;
                    }

                    if (!this.destField.getText().toString().trim().contains("-")) {
                        return;
                    }

                    if (this.classSpinner.getSelectedItemPosition() < 1) {
                        return;
                    }

                    if (this.quotaSpinner.getSelectedItemPosition() < 1) {
                        return;
                    }

                    Intent intent = new Intent(this, TrainFareDetails.class);
                    intent.putExtra("train_name_no", train.trim());
                    intent.putExtra("src", this.sourceField.getText().toString().trim());
                    intent.putExtra("dst", this.destField.getText().toString().trim());
                    String yearValue;
                    // An empty date field sends "ZZ" for day, month and year. Otherwise the stored
                    // fields are sent, not the field's text, with the month shifted to 1-based, so
                    // stored month 2 is sent as "3".
                    if (this.dateField.getText().toString().trim().length() > 0) {
                        intent.putExtra("day", String.valueOf(this.day));
                        intent.putExtra("month", String.valueOf(this.month + 1));
                        yearValue = String.valueOf(this.year);
                    } else {
                        intent.putExtra("day", "ZZ");
                        intent.putExtra("month", "ZZ");
                        yearValue = "ZZ";
                    }

                    intent.putExtra("year", yearValue);
                    // Subtracting one undoes the placeholder offset, so class position 3 sends
                    // classValues[2].
                    intent.putExtra("class", this.classValues[this.classSpinner.getSelectedItemPosition() - 1]);
                    intent.putExtra("quota", this.quotaValues[this.quotaSpinner.getSelectedItemPosition() - 1]);
                    this.startActivity(intent);
                }
            } catch (Exception ignored) {
            }

        }
    }
}
