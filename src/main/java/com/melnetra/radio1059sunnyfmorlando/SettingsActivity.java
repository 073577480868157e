package com.melnetra.radio1059sunnyfmorlando;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The settings screen, opened from the launcher's options menu: shows AndromoPreferencesFragment.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen gets its fragment back from the saved state
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AndromoPreferencesFragment()).commit();
        }
    }
}
