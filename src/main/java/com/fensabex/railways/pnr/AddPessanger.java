/*
 * Collects one passenger's details and saves them as a numbered record in the app's shared
 * preferences. Five of the fields (ID card type, gender, senior, berth, meal) open a list dialog,
 * and the picked entry's text is written straight into the field. Name, age and ID number are
 * typed by hand. submit() bumps a stored passenger counter, packs the nine field values into a
 * list, serializes it under a key built from the new counter, and closes the screen. onCreate must
 * have run first, because submit reads the view fields and prefs that it assigns.
 */
package com.fensabex.railways.pnr;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.app.utils.ObjectSerializer;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;

public class AddPessanger extends BaseActivity {

    /**
     * Opened under the same file name that AddTrainDetails uses, so the passenger records and the
     * journey keys sit in one preferences file.
     */
    SharedPreferences prefs;
    private EditText name,age,gender,berth,meal,senior,cardType,idNumber;

    /**
     * The dialogs store the option text itself, not an index, so these display strings are also
     * the values saved by submit; changing a label changes what gets stored.
     */
    private CharSequence[] berthOptions = {"No Preference", "LOWER", "MIDDLE", "UPPER", "SIDE LOWER", "SIDE UPPER"};
    private CharSequence[] genderOptions = {"Male", "Female", "TransGender"};
    /**
     * The first entry is a prompt, but it is still a selectable item, so it can end up stored as
     * the card type.
     */
    private CharSequence[] cardTypeOptions = {"Select ID Card Type", "Driving Licence", "Passport" , "PAN Card" , "Voter ID-Card" ,
            "Govt Issued ID-Card", "Student ID-Card", "Bank Passbook", "Credit card with Photo" , "Aadhaar ID"};
    private CharSequence[] mealOptions = {"Veg", "Non-Veg"};
    private CharSequence[] seniorOptions = {"No", "Yes"};

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pessenger);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.select_passenger));

        prefs = getSharedPreferences("media.mixer.app.livetrainstatus", MODE_PRIVATE);

        cardType = (EditText) findViewById(R.id.cardtype);
        cardType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(AddPessanger.this);
                dialog.setTitle(getResources().getString(R.string.id_card));
                dialog.setItems(cardTypeOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into the same array that was passed to setItems, so it
                        // is always in range.
                        cardType.setText(cardTypeOptions[which]);
                        System.out.println("idcard:::::::::" + String.valueOf(cardTypeOptions[which]));
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        gender = (EditText) findViewById(R.id.gender);
        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog.Builder  dialog =new  android.support.v7.app.AlertDialog.Builder (AddPessanger.this);
                dialog.setTitle(getResources().getString(R.string.gender));
                dialog.setItems( genderOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        gender.setText(genderOptions[which]);
                        System.out.println("gender:::::::::" + String.valueOf(genderOptions[which]));
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        senior = (EditText) findViewById(R.id.senior);
        senior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder (AddPessanger.this);
                dialog.setTitle(getResources().getString(R.string.senior));
                dialog.setItems( seniorOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        senior.setText(seniorOptions[which]);
                        System.out.println("senior:::::::::" + String.valueOf(seniorOptions[which]));
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // The berth field is bound to the view id named birth.
        berth = (EditText) findViewById(R.id.birth);
        berth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder (AddPessanger.this);
                dialog.setTitle(getResources().getString(R.string.birth_pref));
                dialog.setItems( berthOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        berth.setText(berthOptions[which]);
                        System.out.println("birth:::::::::" + String.valueOf(berthOptions[which]));
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        meal = (EditText) findViewById(R.id.meal);
        meal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder (AddPessanger.this);
                dialog.setTitle(getResources().getString(R.string.meal_type1));
                dialog.setItems( mealOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        meal.setText(mealOptions[which]);
                        System.out.println("meal:::::::::" + String.valueOf(mealOptions[which]));
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // These three fields get no picker; whatever is typed is saved after trimming, with no
        // validation.
        name = (EditText) findViewById(R.id.name);
        age = (EditText) findViewById(R.id.age);
        idNumber = (EditText) findViewById(R.id.idno);
    }


    public void submit(View view)
    {
        // The counter is incremented and committed synchronously before the record is built, so
        // both reads of passenger_count below see the new value: a stored count of 2 becomes 3,
        // the list starts with "3", and the record goes under key "passenger3".
        prefs.edit().putInt("passenger_count", prefs.getInt("passenger_count", 0) + 1).commit();

        // The element order is fixed and readers depend on positions: 0 number, 1 name, 2 age, 3
        // gender, 4 meal, 5 berth, 6 senior, 7 card type, 8 ID number. Empty fields are stored as
        // empty strings.
        ArrayList al = new ArrayList();
        al.add(String.valueOf(prefs.getInt("passenger_count", 0)));
        al.add(name.getText().toString().trim());
        al.add(age.getText().toString().trim());
        al.add(gender.getText().toString().trim());
        al.add(meal.getText().toString().trim());
        al.add(berth.getText().toString().trim());
        al.add(senior.getText().toString().trim());
        al.add(cardType.getText().toString().trim());
        al.add(idNumber.getText().toString().trim());

        // If serialization throws, the exception is swallowed after the counter has already been
        // bumped, so that number has no stored record.
        try {
            prefs.edit().putString("passenger" + prefs.getInt("passenger_count", 0), ObjectSerializer.serialize(al)).commit();
        }
        catch(Exception e) {

        }

        // The screen closes whether or not the record was written.
        finish();
    }

}
