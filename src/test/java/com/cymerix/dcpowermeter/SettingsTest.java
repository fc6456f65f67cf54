/*
 * Clicks every row of SettingsFragment's preference list in order and follows each started intent.
 * It builds the named activity with that intent and checks that ten rows open the ten setup
 * screens in the listed order. Building each screen also shows that it starts with the intent its
 * preference sends.
 */
package com.cymerix.dcpowermeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    @Test
    public void eachPreferenceOpensItsScreen() throws ClassNotFoundException {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // SettingsActivity commits the fragment in onCreate, and idling lets the preference list
        // be bound before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);

        List<Class<?>> opened = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView(i, null, list) makes a fresh row view just for this click, and the row
            // position also serves as the id.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent intent = shadowOf(settings).getNextStartedActivity();
            // The component's class name is loaded by reflection; asSubclass throws
            // ClassCastException if that class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            opened.add(Robolectric.buildActivity(screen, intent).setup().get().getClass());
        }
        assertEquals(Arrays.<Class<?>>asList(ReadStoricValues.class, BaudrateSetup.class, DateSetup.class,
                MemoryReader.class, EnergyReset.class, EnergySingleReset.class, RingsCalibration.class,
                SingleRingCalibration.class, TotalReset.class, TotalRingsCalibration.class), opened);
    }
}
