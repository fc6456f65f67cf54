/*
 * Checks that ReadStoricValues shows "..." in its three fields until a contact arrives. After the
 * contact it shows the slave address, baud rate and date taken from FRAME. Phone.start clears
 * StoricValues first, so values left by an earlier test cannot show.
 */
package com.cymerix.dcpowermeter;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ntag.NtagI2cTag;

@RunWith(RobolectricTestRunner.class)
public class ReadStoricValuesTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    @Test
    public void contactShowsSlaveAddressBaudRateAndDate() {
        ActivityController<ReadStoricValues> controller = Robolectric.buildActivity(ReadStoricValues.class).setup();
        ReadStoricValues screen = controller.get();
        assertEquals("... ... ...", texts(screen));

        NtagI2cTag tag = NtagI2cTag.ntagI2c1k();
        tag.putFrame(MainActivityTest.FRAME);
        controller.newIntent(Phone.contact(tag.touch()));

        // 26 comes from FRAME's "#1a#", 115200 from "_11_", and the date from the text between the
        // slashes.
        assertEquals("26 115200 12:00:00,01:01:2026", texts(screen));
    }

    private static String texts(ReadStoricValues screen) {
        // The order is slave address, baud rate, date, and it matches the expected strings above.
        return ((TextView) screen.findViewById(R.id.textView25)).getText() + " "
                + ((TextView) screen.findViewById(R.id.textView26)).getText() + " "
                + ((TextView) screen.findViewById(R.id.textView27)).getText();
    }
}
