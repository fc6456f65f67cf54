package com.cymerix.dcpowermeter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opened from MainActivity's menu; shows SettingsFragment, whose preferences open the setup
 * screens.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
