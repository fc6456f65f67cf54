/*
 * Opens MainActivity from the launcher intent under Robolectric, with native graphics on a 360x640
 * dp xhdpi screen, and reads one contact the way a phone would. It fills an NtagI2cTag from
 * -Dframe and the optional -Denergy list, then delivers the touch to the already running activity.
 * It prints the voltage text, each list row and the last-sample text, and renders the window into
 * a PNG. The tag has to be filled before touch() is called, because the contact reads what the tag
 * holds at that moment.
 */
package com.cymerix.dcpowermeter;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ntag.NtagI2cTag;

/**
 * The start, as a phone does it (an example, not a test): opens MainActivity through the launcher
 * intent, holds it on the stand-in tag filled with the meter frame given as -Dframe (and the six
 * energy counters as -Denergy, comma-separated), prints what the screen shows and saves it to
 * target/meter-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeterExample {

    @Test
    public void readTheMeter() throws IOException {
        String frame = System.getProperty("frame");
        // Without a frame there is nothing for the contact to read, so the run stops at once.
        if (frame == null) {
            throw new IllegalArgumentException("Give the meter frame: -Dframe=...");
        }
        NtagI2cTag tag = NtagI2cTag.ntagI2c1k();
        tag.putFrame(frame);
        // With no -Denergy, the default empty string splits into one empty element, which the trim
        // check skips. Sensors count from 1, so -Denergy=5,,7 sets counters 1 and 3 and leaves
        // counter 2 unwritten.
        String[] energy = System.getProperty("energy", "").split(",");
        for (int sensor = 1; sensor <= energy.length; sensor++) {
            if (!energy[sensor - 1].trim().isEmpty()) {
                // Long.parseLong throws NumberFormatException on a non-numeric entry, which ends
                // the run.
                tag.putEnergyCounter(sensor, Long.parseLong(energy[sensor - 1].trim()));
            }
        }

        Phone.start();
        // setup() creates, starts and resumes the activity first, so the contact arrives as a new
        // intent to a screen that is already showing.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Phone.launcher()).setup();
        controller.newIntent(Phone.contact(tag.touch()));
        MainActivity main = controller.get();

        System.out.println(((TextView) main.findViewById(R.id.textView)).getText());
        for (String row : Phone.rows((RecyclerView) main.findViewById(R.id.rvCurrent))) {
            System.out.println(row);
        }
        System.out.println(((TextView) main.findViewById(R.id.textView5)).getText());

        // Queued main-thread work runs here, so the decor view has been laid out before its width
        // and height size the bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        // Bitmap.createBitmap throws if either size is zero, so this step depends on the layout
        // above.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or FileOutputStream throws FileNotFoundException.
        File png = new File("target/meter-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
            // the stream even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
