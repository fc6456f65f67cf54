/*
 * Tests ConsumeGraphic, the energy chart that a list row opens. A tap or long press on the third
 * row starts it with sensorNumber " S3". Its first contact writes the request to page 98 and shows
 * a waiting dialog, and the second contact reads ten values and plots them. A failed write or a
 * failed read leaves entries null, and the next contact starts over with the write. setUp gives
 * sensors 2 and 4 their own histories, so reading a neighbour's values would fail the value
 * checks.
 */
package com.cymerix.dcpowermeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.nfc.Tag;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ntag.NtagI2cTag;

/** Job 2: a row of the list opens the energy chart of its sensor, which two contacts fill. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ConsumeGraphicTest {
    /**
     * Each value is plotted after integer division by 1000, so 3999 plots as 3, 123456 as 123 and
     * 0xFFFFFFFF (4294967295) as 4294967.
     */
    private static final long[] S3_ENERGY = {1000, 2500, 3999, 4000, 123456, 0, 7000, 8000, 9000, 0xFFFFFFFFL};

    private NtagI2cTag tag;

    @Before
    public void setUp() {
        Phone.start();
        tag = NtagI2cTag.ntagI2c1k();
        tag.putFrame(MainActivityTest.FRAME);
        // Sensors 2 and 4 hold constant histories of 1 and 2, which differ from S3's list at most
        // positions.
        tag.putEnergyHistory(2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        tag.putEnergyHistory(3, S3_ENERGY);
        tag.putEnergyHistory(4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2);
    }

    @Test
    public void tapOrLongPressOnARowOpensItsSensorsChart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Phone.launcher()).setup();
        MainActivity main = controller.get();
        controller.newIntent(Phone.contact(tag.touch()));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rvCurrent);
        // rows() idles the main looper so the list has laid out its children before getChildAt(2)
        // picks the third row, S3.
        Phone.rows(list);
        View s3 = list.getChildAt(2);
        // This is the centre of the S3 row in the list's coordinates; both gestures are sent
        // there.
        float x = s3.getX() + s3.getWidth() / 2f, y = s3.getY() + s3.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();

        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after the DOWN counts as a tap for the GestureDetector, so the click
        // listener starts ConsumeGraphic at once.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent tap = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsumeGraphic.class.getName(), tap.getComponent().getClassName());
        assertEquals(" S3", tap.getStringExtra("sensorNumber"));

        down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // No UP is sent. Advancing the clock by one second passes the long-press timeout, so the
        // detector's long press fires and opens the same sensor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent longPress = shadowOf(main).getNextStartedActivity();
        assertEquals(" S3", longPress.getStringExtra("sensorNumber"));
    }

    @Test
    public void firstContactAsksTheMeterAndTheSecondDrawsItsTenValues() {
        Intent intent = new Intent().putExtra("sensorNumber", " S3");
        ActivityController<ConsumeGraphic> controller = Robolectric.buildActivity(ConsumeGraphic.class, intent).setup();
        ConsumeGraphic screen = controller.get();
        LineChart chart = (LineChart) screen.findViewById(R.id.chart);
        assertTrue(drawnTexts(chart).contains("Put the phone on the NFC"));

        controller.newIntent(Phone.contact(tag.touch()));
        // The first contact only writes the request for S3 to page 98 and then waits for a second
        // contact.
        assertEquals(".S3.", tag.page(98));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        controller.newIntent(Phone.contact(tag.touch()));
        // The dialog closes once the second contact has read the values.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        List<String> drawn = drawnTexts(chart);
        assertEquals(10, screen.entries.size());
        for (int i = 0; i < 10; i++) {
            Entry entry = screen.entries.get(i);
            // The x values are the indices 0 to 9, in the order the history was stored.
            assertEquals(i, entry.getX(), 0);
            assertEquals(S3_ENERGY[i] / 1000, entry.getY(), 0);
            // Float.toString turns the long quotient into a label such as "123.0" or "4294967.0",
            // and the chart must draw that exact text.
            assertTrue(drawn.contains(Float.toString(S3_ENERGY[i] / 1000)));
        }
        assertTrue(drawn.contains("Energy kW/h"));
        assertTrue(drawn.contains("Last ten ENERGY values"));
    }

    @Test
    public void aContactThatFailsStartsOverWithTheWrite() {
        Intent intent = new Intent().putExtra("sensorNumber", " S3");
        ActivityController<ConsumeGraphic> controller = Robolectric.buildActivity(ConsumeGraphic.class, intent).setup();
        // A tag with NfcA alone makes the write fail, so no waiting dialog is shown.
        controller.newIntent(Phone.contact(Phone.notUltralight()));
        assertEquals("Failed to write data", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        controller.newIntent(Phone.contact(tag.touch()));
        assertEquals(".S3.", tag.page(98));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // touch() is taken while the tag is still present, and removeAfter(3) then makes it go
        // away during this contact's read.
        Tag takenAway = tag.touch();
        tag.removeAfter(3);
        controller.newIntent(Phone.contact(takenAway));
        assertEquals("Please retry", ShadowToast.getTextOfLatestToast());
        // A failed read leaves no entries behind.
        assertNull(controller.get().entries);
        controller.newIntent(Phone.contact(tag.touch()));
        // After the failure, the next contact starts again with the write and its waiting dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The texts that the chart draws. */
    private static List<String> drawnTexts(LineChart chart) {
        // The chart needs a size before it draws anything; 720 by 1000 pixels is large enough for
        // its labels.
        chart.layout(0, 0, 720, 1000);
        final List<String> texts = new ArrayList<>();
        // Only drawText(String, float, float, Paint) is overridden to collect the texts; every
        // other drawing call goes to the plain Canvas.
        chart.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
