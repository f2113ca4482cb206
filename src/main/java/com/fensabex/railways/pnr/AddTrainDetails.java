/*
 * Collects a journey (source, destination, train, class, quota, date) and saves it to shared
 * preferences under Irctc_* keys before opening SelectPessenger. onCreate prefills the text fields
 * from those same keys, builds station suggestions from a JSON asset and train suggestions from a
 * database query, and sets default class and quota entries. Each class or quota pick keeps the
 * display name in its field and the matching code in selectedClass or selectedQuota, which submit
 * stores. A warning dialog is shown each time the screen is created. submit writes anything only
 * when all three text fields pass its length and hyphen checks.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;

import com.app.database.DatabaseHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

import org.json.JSONArray;

public class AddTrainDetails extends BaseActivity {

    /**
     * Date the picker opens on. The month is zero-based, as in Calendar. The values are filled
     * with today's date near the end of onCreate and updated by each pick.
     */
    private int year,dayOfMonth,monthOfYear;
    Calendar calendar;
    private EditText classField,quotaField,dateField;
    private AutoCompleteTextView trainField , sourceField , destField;
    SharedPreferences prefs;

    /**
     * Names and codes are parallel arrays; a given index gives both the label shown and the code
     * saved.
     */
    private CharSequence[] classNames,classCodes,quotaNames,quotaCodes;

    /**
     * These hold the code, not the label, for the current choice, and are what submit stores under
     * Irctc_class and Irctc_quota.
     */
    String selectedClass="";
    String selectedQuota="";

    List<String> stationList = new ArrayList<String>();

    @Override
    @SuppressLint("ResourceType")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_train_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.train_details));

        prefs = getSharedPreferences("media.mixer.app.livetrainstatus", MODE_PRIVATE);

        // class_arrays and class_arrayValues must have the same length and order, and at least
        // seven entries, because index 6 is read below.
        String[] allClasses = getResources().getStringArray(R.array.class_arrays);
        String[] allClassCodes = getResources().getStringArray(R.array.class_arrayValues);

        classNames = allClasses;
        classCodes = allClassCodes;

        String[] allQuotas = getResources().getStringArray(R.array.quota_seat_arrays);
        String[] allQuotaCodes = getResources().getStringArray(R.array.quota_seat_arrayValues);

        quotaNames = allQuotas;
        quotaCodes = allQuotaCodes;

        sourceField = (AutoCompleteTextView) findViewById(R.id.src);
        sourceField.setText(prefs.getString("Irctc_source", ""));
        // The same tap-to-clear listener is attached to the source, destination and train fields.
        sourceField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom in that order, so index
                // 2 is the right-hand drawable.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A touch counts as a tap on the drawable when its x is within the drawable's
                    // width of the right edge; with a width of 600 and a 48-wide drawable, x of
                    // 552 or more clears. The field must have a right drawable, or the array entry
                    // is null.
                    if(event.getX() >= (sourceField.getWidth() - sourceField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // A tap on the right-hand drawable clears the field
                        sourceField.getText().clear();
                        return true;
                    }
                }
                // Returning false leaves other touches to the field's normal editing.
                return false;
            }
        });

        destField = (AutoCompleteTextView) findViewById(R.id.dst);
        destField.setText(prefs.getString("Irctc_dest", ""));
        destField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(event.getX() >= (destField.getWidth() - destField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // A tap on the right-hand drawable clears the field
                        destField.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });


        // Any failure while reading or parsing skips the adapter setup, so the source and
        // destination fields still work but offer no suggestions.
        try
        {
            InputStream is = getAssets().open("array_station.json");
            // The buffer is sized from available() and filled with one read call, then decoded as
            // UTF-8 and parsed as a JSON array of strings.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONArray arr = new JSONArray(json);

            for(int i=0; i < arr.length(); i++) {
                stationList.add(arr.getString(i));
            }

            // A single adapter over the station list serves both fields. A threshold of 1 starts
            // suggestions after the first typed character.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, stationList);
            sourceField.setThreshold(1);
            sourceField.setAdapter(adapter);
            destField.setThreshold(1);
            destField.setAdapter(adapter);

        } catch (Exception e) {

        }

        classField = (EditText) findViewById(R.id.ETclass);
        // The seventh class entry is the default; the field and the code are set together, so
        // submit has a code even if the user never opens the picker.
        classField.setText(classNames[6]);
        selectedClass = (String) classCodes[6];
        classField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog.Builder  dialog = new  android.support.v7.app.AlertDialog.Builder (AddTrainDetails.this);
                dialog.setTitle(getResources().getString(R.string.select_class));
                dialog.setItems( classNames, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        classField.setText(classNames[which]);
                        selectedClass = (String) classCodes[which];
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        quotaField = (EditText) findViewById(R.id.quota);
        // The quota defaults to the first entry, again with the label and code set as a pair.
        quotaField.setText(quotaNames[0]);
        selectedQuota = (String) quotaCodes[0];
        quotaField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder (AddTrainDetails.this);
                dialog.setTitle(getResources().getString(R.string.select_quota));
                dialog.setItems( quotaNames, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        quotaField.setText(quotaNames[which]);
                        selectedQuota = (String) quotaCodes[which];
                        dialog.dismiss();
                    }
                }).show();
            }
        });


        trainField = (AutoCompleteTextView) findViewById(R.id.train);
        trainField.setText(prefs.getString("Irctc_trainno", ""));
        trainField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(event.getX() >= (trainField.getWidth() - trainField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // A tap on the right-hand drawable clears the field
                        trainField.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });


        // As with the stations, any failure here leaves the train field without suggestions.
        try
        {
            List<String> trainList = new ArrayList<String>();
            // createDatabase and openDatabase are called before the query, in that order.
            DatabaseHelper myDbHelper = new DatabaseHelper(this);
            myDbHelper.createDatabase();
            myDbHelper.openDatabase();
            Cursor cursor = myDbHelper.queryTrains();
            try
            {
                if (cursor != null)
                {
                    // The loop reads the current row before its first moveToNext, so it expects
                    // queryTrains to return the cursor already placed on the first row. Column 4
                    // of each row becomes a suggestion.
                    do
                    {
                        trainList.add(cursor.getString(4));
                        System.out.println("get station:::::::::::::::" + cursor.getString(4));

                    } while (cursor.moveToNext());
                }
            }
            finally
            {
                // The cursor is closed and the database released even if reading a row throws.
                cursor.close();
                myDbHelper.closeDatabase();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, trainList);
            trainField.setThreshold(1);
            trainField.setAdapter(adapter);

        }
        catch (Exception e) {}


        dateField = (EditText) findViewById(R.id.date);
        dateField.setText(prefs.getString("Irctc_date", ""));
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The dialog opens on the stored year, month and day, which start as today.
                DatePickerDialog dialog = new DatePickerDialog(AddTrainDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth)
                    {
                        // Stores the pick back into the fields, so the next opening of the dialog
                        // starts on the last chosen date.
                        datePicker.setMinDate(System.currentTimeMillis() - 1000);

                        AddTrainDetails.this.dayOfMonth = dayOfMonth;
                        AddTrainDetails.this.monthOfYear = monthOfYear;
                        AddTrainDetails.this.year = year;
                        // The month is shown one-based: a picked month index of 2 displays as 3,
                        // in day-month-year order.
                        dateField.setText(dayOfMonth + "-" + (monthOfYear+1) + "-" + year);
                    }
                },year, monthOfYear, dayOfMonth);
                // The minimum is one second before now, so today stays selectable and earlier days
                // are blocked.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });

        // This runs after the Irctc_date prefill above and replaces it with today's date, so a
        // stored date is not shown when the screen opens.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        dateField.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

        android.support.v7.app.AlertDialog.Builder builder;
        // The Material alert theme is only passed on API 21 and above; older devices get the
        // builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            builder = new android.support.v7.app.AlertDialog.Builder(this,
                    android.R.style.ThemeOverlay_Material_Dialog_Alert);
        }
        else
        {
            builder = new android.support.v7.app.AlertDialog.Builder(this);
        }
        // The warning is shown on every creation of this screen. Its one button only dismisses it.
        builder.setTitle(getResources().getString(R.string.warning))
                .setMessage(getResources().getString(R.string.msg_search_train))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Reads the raw text of the three autocomplete fields; class, quota and date are not checked.
     */
    public void submit(View view)
    {
        String src = sourceField.getText().toString();
        String dst = destField.getText().toString();
        String train = trainField.getText().toString();

        // Each of source, destination and train must have at least two characters, or the method
        // returns without saving or giving feedback.
        if (src.length() < 2) {
            return;
        }
        else if (dst.length() < 2) {
            return;
        }
        else if (train.length() < 2) {
            return;
        }
        else if (!src.contains("-")) {
        }
        else if (!dst.contains("-")) {
        }
        else if (!train.contains("-")) {
        }
        else {
            // The saving branch is reached only when all three texts contain a hyphen. The values
            // are trimmed before storing, so the next prefill shows them without outer spaces.
            prefs.edit().putString("Irctc_trainno", trainField.getText().toString().trim()).commit();

            prefs.edit().putString("Irctc_source", sourceField.getText().toString().trim()).commit();
            prefs.edit().putString("Irctc_dest", destField.getText().toString().trim()).commit();

            // The codes chosen in the pickers are stored, not the labels shown in the fields.
            prefs.edit().putString("Irctc_class", selectedClass).commit();
            prefs.edit().putString("Irctc_quota", selectedQuota).commit();
            prefs.edit().putString("Irctc_date", dateField.getText().toString().trim()).commit();

            System.out.println("class name:::::::::" + prefs.getString("Irctc_class", ""));

            System.out.println("class quota:::::::::" + prefs.getString("Irctc_quota", ""));

            // This screen is not finished, so going back from SelectPessenger returns here.
            startActivity(new Intent(AddTrainDetails.this, SelectPessenger.class));
        }
    }
}
