/*
 * Lets the user pick a language and a theme once, then starts the main screen. Each pair of tick
 * images acts like a radio group: tapping a row shows its tick and hides its partner, and English
 * and light start selected. Confirm reads the selection back from which ticks are visible. It
 * saves theme, a first_time flag and lang to shared preferences, applies the chosen locale to the
 * base context's resources, opens MainActivity and closes this screen.
 */
package com.fensabex.railways.pnr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Locale;

import media.mixer.app.livetrainstatus.R;

public class Lang_Theme extends AppCompatActivity
{
    /**
     * Uses the same preferences file name as LiveStatus.
     */
    private SharedPreferences preferences;
    /**
     * Taken from the base context here and changed in place when confirm applies the locale.
     */
    Configuration configuration;
    private LinearLayout englishLayout, hindiLayout, confirmLayout, lightLayout, darkLayout;
    private ImageView englishTick, hindiTick, lightTick, darkTick;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang_theme);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        preferences = getSharedPreferences("media.mixer.app.livetrainstatus", MODE_PRIVATE);
        configuration = getBaseContext().getResources().getConfiguration();
        englishLayout = findViewById(R.id.ll_english);
        hindiLayout = findViewById(R.id.ll_hindi);
        confirmLayout = findViewById(R.id.ll_confirm);
        lightLayout = findViewById(R.id.ll_light);
        darkLayout = findViewById(R.id.ll_dark);
        englishTick = findViewById(R.id.tick_english);
        hindiTick = findViewById(R.id.tick_hindi);
        lightTick = findViewById(R.id.tick_light);
        darkTick = findViewById(R.id.tick_dark);
        
        // Starting with one tick of each pair visible means a choice always exists before any tap.
        englishTick.setVisibility(View.VISIBLE);
        hindiTick.setVisibility(View.INVISIBLE);
        
        lightTick.setVisibility(View.VISIBLE);
        darkTick.setVisibility(View.INVISIBLE);
        
        // The four row listeners only swap tick visibility; nothing is saved until confirm.
        englishLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                englishTick.setVisibility(View.VISIBLE);
                hindiTick.setVisibility(View.INVISIBLE);
            }
        });
        
        hindiLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                englishTick.setVisibility(View.INVISIBLE);
                hindiTick.setVisibility(View.VISIBLE);
            }
        });
        
        lightLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                lightTick.setVisibility(View.VISIBLE);
                darkTick.setVisibility(View.INVISIBLE);
            }
        });
        
        darkLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                lightTick.setVisibility(View.INVISIBLE);
                darkTick.setVisibility(View.VISIBLE);
            }
        });
        
        confirmLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The visible ticks are the only record of the choice, so language ends as "en" or
                // "hi" and theme as "light" or "dark".
                String language = null, theme = null;
                if (englishTick.getVisibility() == View.VISIBLE)
                    language = "en";
                else
                    language = "hi";
                if (lightTick.getVisibility() == View.VISIBLE)
                    theme = "light";
                else
                    theme = "dark";
                if (language == null)
                {
                    Toast.makeText(Lang_Theme.this, "Please select a Language first.", Toast.LENGTH_SHORT).show();
                }
                else if (theme == null)
                {
                    Toast.makeText(Lang_Theme.this, "Please select a Theme first.", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // Three separate edits, each written synchronously with commit() before
                    // MainActivity starts.
                    preferences.edit().putString("theme", theme).commit();
                    preferences.edit().putBoolean("first_time", true).commit();
                    preferences.edit().putString("lang", language).commit();
                    // Sets both the JVM default locale and the base resources' configuration, so
                    // strings looked up after this use the chosen language.
                    Locale locale = new Locale(language);
                    Locale.setDefault(locale);
                    configuration.locale = locale;
                    getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
                    startActivity(intent);
                    // Finishing removes the picker from the back stack, so back from MainActivity
                    // does not return here.
                    finish();
                }
            }
        });
    }
}
