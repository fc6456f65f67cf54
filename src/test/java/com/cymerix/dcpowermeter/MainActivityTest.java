/*
 * Tests MainActivity: its state at launch, its settings menu, and what a contact carrying FRAME
 * puts on screen and into StoricValues. It also checks that the time of the last reading survives
 * a restart. Further tests cover malformed frames, an intent without a tag and a tag lost during
 * the read. setUp calls Phone.start because StoricValues.getIstance is shared by every test in the
 * run.
 */
package com.cymerix.dcpowermeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import ntag.NtagI2cTag;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {
    /**
     * The assertions below read the parts of this frame: "1234" shows as 12.34 V, "05" to "10" are
     * the amperes of S1 to S6, "#1a#" is slave address 26, "_11_" is baud rate 115200 and the text
     * between slashes is the date.
     */
    static final String FRAME = "-1234-00-050607080910-#1a#_11_/12:00:00,01:01:2026/";

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        Phone.start();
        controller = Robolectric.buildActivity(MainActivity.class, Phone.launcher()).setup();
        main = controller.get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return (RecyclerView) main.findViewById(R.id.rvCurrent);
    }

    @Test
    public void launcherOpensMainWhoseMenuOpensSettings() {
        assertEquals(MainActivity.class.getName(), Phone.launcher().getComponent().getClassName());
        assertTrue(main.findViewById(R.id.toolbar) instanceof Toolbar);
        assertEquals("Place the phone over the NFC", text(R.id.textView));
        assertEquals("", text(R.id.textView5));
        assertEquals(0, list().getAdapter().getItemCount());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactShowsTheMeterAndKeepsTheTimeOfTheReading() {
        NtagI2cTag tag = NtagI2cTag.ntagI2c1k();
        tag.putFrame(FRAME);
        // The counters show after integer division by 1000: 100000 shows as 100kW, 12345 as 12kW
        // and 0xFFFFFFFF as 4294967kW. Sensors without a counter show 0kW.
        tag.putEnergyCounter(1, 100000);
        tag.putEnergyCounter(2, 12345);
        tag.putEnergyCounter(6, 0xFFFFFFFFL);

        controller.newIntent(Phone.contact(tag.touch()));

        assertEquals("Voltage: 12.34 V", text(R.id.textView));
        // Watts are the amperes times the voltage, for example 5 × 12.34 = 61.70 for S1 and 6 ×
        // 12.34 = 74.04 for S2.
        assertEquals(Arrays.asList("S1 05A 61.70w 100kW", "S2 06A 74.04w 12kW", "S3 07A 86.38w 0kW",
                "S4 08A 98.72w 0kW", "S5 09A 111.06w 0kW", "S6 10A 123.40w 4294967kW"), Phone.rows(list()));
        StoricValues storic = StoricValues.getIstance();
        assertEquals("115200", storic.getBaudrate());
        assertEquals("26", storic.getSlaveAddress());
        assertEquals("12:00:00,01:01:2026", storic.getDate());
        String lastSample = text(R.id.textView5);
        // The pattern only fixes the shape of the text, HH:mm:ss dd/MM/yy, because the time is
        // taken from the clock when the reading is made.
        assertTrue(lastSample, lastSample.matches("Data last sample: \\d\\d:\\d\\d:\\d\\d \\d\\d/\\d\\d/\\d\\d"));

        // A new activity built after the old one is destroyed must show the same text, so the time
        // is not kept only in the first activity.
        controller.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class, Phone.launcher()).setup().get();
        assertEquals(lastSample, text(R.id.textView5));
    }

    @Test
    public void contactsWithoutAFrameOrATagShowWhyAndEmptyTheList() {
        NtagI2cTag meter = NtagI2cTag.ntagI2c1k();
        meter.putFrame(FRAME);
        controller.newIntent(Phone.contact(meter.touch()));
        assertEquals(6, Phone.rows(list()).size());
        // One frame has a letter in the voltage and the other lists too few amperes, so both are
        // refused with the same toast.
        for (String broken : new String[]{"-12a4-00-050607080910-", "-1234-00-0506-"}) {
            NtagI2cTag half = NtagI2cTag.ntagI2c1k();
            half.putFrame(broken);
            controller.newIntent(Phone.contact(half.touch()));
            assertEquals(broken, "No data found", ShadowToast.getTextOfLatestToast());
        }
        // The good reading earlier in this test leaves a file named last_check in the app's files
        // directory.
        assertTrue(main.getFileStreamPath("last_check").exists());

        // A frame that stops after the voltage clears the screen back to its launch state, empties
        // the list and sets the stored baud rate to "NOT SETTED".
        NtagI2cTag noFrame = NtagI2cTag.ntagI2c1k();
        noFrame.putFrame("-1234-00-");
        controller.newIntent(Phone.contact(noFrame.touch()));
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
        assertEquals("Place the phone over the NFC", text(R.id.textView));
        assertEquals(Collections.emptyList(), Phone.rows(list()));
        assertEquals("NOT SETTED", StoricValues.getIstance().getBaudrate());

        // The good meter is read first so the list is full, which shows that the tagless intent
        // after it empties the list.
        controller.newIntent(Phone.contact(meter.touch()));
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED));
        assertEquals("No TAG found", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), Phone.rows(list()));

        // touch() is taken while the tag is present, and removeAfter(10) makes it go away during
        // the read. The read then fails with "Please retry" and the stored baud rate becomes null.
        Tag takenAway = meter.touch();
        meter.removeAfter(10);
        controller.newIntent(Phone.contact(takenAway));
        assertEquals("Please retry", ShadowToast.getTextOfLatestToast());
        assertNull(StoricValues.getIstance().getBaudrate());
    }
}
