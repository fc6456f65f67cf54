/*
 * Shows the app's preference screen by loading R.xml.preferences when the fragment is created;
 * nothing else happens here.
 */
package com.cymerix.dcpowermeter;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.design.widget.CoordinatorLayout;

public class SettingsFragment extends PreferenceFragment {
    CoordinatorLayout.Behavior behavior;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences); // setting the preference file
    }
}
