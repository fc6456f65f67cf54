package com.cymerix.dcpowermeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    @Test
    public void launcherOpensMainWhoseMenuOpensSettings() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cymerix.dcpowermeter");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(main.findViewById(R.id.toolbar) instanceof Toolbar);
        assertEquals("", ((TextView) main.findViewById(R.id.textView5)).getText().toString());
        assertEquals("Place the phone over the NFC", ((TextView) main.findViewById(R.id.textView)).getText().toString());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rvCurrent)).getAdapter().getItemCount());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
