/*
 * Tests the nine setup screens against a fresh NtagI2cTag. A successful contact writes the
 * screen's own page and the marker "..M." on page 50, then shows a result text with a matching
 * image. Reset and calibration screens first show a YES/NO warning and write only on the contact
 * after YES. The other tests cover refusals and failures: no old value read, no value chosen, a
 * rejected address, NO, a tag taken away during the write, and a tag that is not MIFARE
 * Ultralight. Where nothing is written, the checked pages keep their initial content.
 */
package com.cymerix.dcpowermeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.nfc.Tag;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import ntag.NtagI2cTag;

/** Jobs 5 to 13: each setup screen writes its pages to the tag, and refuses what its code refuses. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
    /**
     * This is the content that page() returns for a page this test expects to be untouched on a
     * fresh tag.
     */
    private static final String UNWRITTEN = "\0\0\0\0";

    private NtagI2cTag tag;
    /** When set, the tag that every contact presents instead of the meter's. */
    private Tag other;
    /**
     * The screens check the stored values before writing, so tests set them before opening a
     * screen.
     */
    private StoricValues storic;

    @Before
    public void setUp() {
        Phone.start();
        tag = NtagI2cTag.ntagI2c1k();
        storic = StoricValues.getIstance();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup();
    }

    private void touch(ActivityController<?> screen) {
        // When other is set, every contact presents that tag instead of the meter's, which lets
        // one test run every screen against a foreign tag.
        screen.newIntent(Phone.contact(other != null ? other : tag.touch()));
        // Idling lets the toasts, dialogs and result texts posted by the contact appear before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(ActivityController<?> screen, int spinnerId, int position) {
        ((Spinner) screen.get().findViewById(spinnerId)).setSelection(position);
        // Idling lets the spinner's selection callback run, so the screen knows the chosen value
        // before the next contact.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WARNING dialog's button, after checking that it shows. */
    private static Button warningButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // AlertDialog.getButton returns the button for DialogInterface.BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        Button button = ((AlertDialog) dialog).getButton(which);
        assertEquals(View.VISIBLE, button.getVisibility());
        return button;
    }

    /** A contact asks for confirmation, YES is pressed, and the next contact writes. */
    private void touchAndConfirm(ActivityController<?> screen) {
        touch(screen);
        Button yes = warningButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("YES", yes.getText().toString());
        yes.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After YES, the latest dialog is the one that waits for the second contact, so it must be
        // showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        touch(screen);
        // The writing contact closes that waiting dialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** The result text, after checking that the image beside it tells success from error. */
    private static String result(ActivityController<?> screen, int textId, int imageId) {
        String text = text(screen, textId);
        // getCreatedFromResId gives the image's resource id: "Error" must pair with allert and any
        // other text with noallert.
        int image = shadowOf(((ImageView) screen.get().findViewById(imageId)).getDrawable()).getCreatedFromResId();
        assertEquals(text, text.equals("Error") ? R.drawable.allert : R.drawable.noallert, image);
        return text;
    }

    private static String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    @Test
    public void baudRateIsWrittenAsItsCode() {
        // A stored baud rate stands for an old value already read; without it the screen refuses
        // to write.
        storic.setBaudrate("9600");
        ActivityController<BaudrateSetup> screen = open(BaudrateSetup.class);
        assertEquals("9600", text(screen, R.id.textView13));
        // Spinner position 2 is 19200, which is written as "_19_" on page 31. Position 4 writes
        // "_11_", as the removed-tag test shows.
        select(screen, R.id.baudrate_values, 2);
        touch(screen);
        assertEquals("_19_", tag.page(31));
        assertEquals("..M.", tag.page(50));
        assertEquals("Baudrate setted", result(screen, R.id.textView16, R.id.imageView3));
        assertEquals("19200", storic.getBaudrate());
        assertEquals("19200", text(screen, R.id.textView13));
    }

    @Test
    public void dateIsWrittenOverSixPages() {
        storic.setDate("NOT SETTED");
        ActivityController<DateSetup> screen = open(DateSetup.class);
        // The date is taken before the write, and substring(9) drops "HH:mm:ss," so only
        // "dd:MM:yyyy" is compared with characters 10-19 of the written text.
        String before = new SimpleDateFormat("HH:mm:ss,dd:MM:yyyy").format(new Date());
        touch(screen);
        StringBuilder pages = new StringBuilder();
        for (int page = 32; page <= 37; page++) {
            pages.append(tag.page(page));
        }
        String written = pages.toString();
        // Pages 32-37 hold 24 characters: a slash, the time, a comma, the date, a slash and three
        // dots.
        assertTrue(written, written.matches("/\\d\\d:\\d\\d:\\d\\d,\\d\\d:\\d\\d:\\d{4}/\\.\\.\\."));
        assertEquals(before.substring(9), written.substring(10, 20));
        assertEquals("..M.", tag.page(50));
        assertEquals("Date ande time setted", result(screen, R.id.textView18, R.id.imageView5));
        // The screen shows the written text without its slashes, characters 1-19.
        assertEquals(written.substring(1, 20), text(screen, R.id.textView15));
    }

    @Test
    public void slaveAddressIsWrittenInHex() {
        storic.setSlaveAddress("1");
        ActivityController<MemoryReader> screen = open(MemoryReader.class);
        EditText address = (EditText) screen.get().findViewById(R.id.editText);
        // "0x1A" is written in lower-case hex as "#1a#", while the screen shows the same address
        // in decimal as 26.
        address.setText("0x1A");
        touch(screen);
        assertEquals("#1a#", tag.page(30));
        assertEquals("..M.", tag.page(50));
        assertEquals("Slave address setted", result(screen, R.id.textView17, R.id.imageView4));
        assertEquals("26", text(screen, R.id.textView10));

        // A plain "7" is written with two hex digits as "#07#" and stored as "7".
        address.setText("7");
        touch(screen);
        assertEquals("#07#", tag.page(30));
        assertEquals("7", storic.getSlaveAddress());
    }

    @Test
    public void energyResetAfterYes() {
        ActivityController<EnergyReset> screen = open(EnergyReset.class);
        touchAndConfirm(screen);
        assertEquals("..1.", tag.page(42));
        assertEquals("..M.", tag.page(50));
        assertEquals("Energy resetted", result(screen, R.id.textView19, R.id.imageView6));
    }

    @Test
    public void energyResetOfOneSensorAfterYes() {
        ActivityController<EnergySingleReset> screen = open(EnergySingleReset.class);
        select(screen, R.id.sensor_values_energysinglereset, 3);
        touchAndConfirm(screen);
        // Spinner position 3 on the single energy reset writes ".13." on page 40.
        assertEquals(".13.", tag.page(40));
        assertEquals("..M.", tag.page(50));
        assertEquals("Energy resetted", result(screen, R.id.textView16_energysinglereset, R.id.imageView3_energysinglereset));
    }

    @Test
    public void ringsCalibrationAfterYes() {
        ActivityController<RingsCalibration> screen = open(RingsCalibration.class);
        touchAndConfirm(screen);
        assertEquals("..1.", tag.page(38));
        assertEquals("..M.", tag.page(50));
        assertEquals("Rings calibrated", result(screen, R.id.textView20, R.id.imageView7));
    }

    @Test
    public void calibrationOfOneRingAfterYes() {
        ActivityController<SingleRingCalibration> screen = open(SingleRingCalibration.class);
        select(screen, R.id.sensor_values_singleringcalibration, 4);
        touchAndConfirm(screen);
        // Spinner position 4 on the single ring calibration writes "..d." on page 46.
        assertEquals("..d.", tag.page(46));
        assertEquals("..M.", tag.page(50));
        assertEquals("Ring calibrated", result(screen, R.id.textView16_singleringcalibration, R.id.imageView3_singleringcalibration));
    }

    @Test
    public void totalResetAfterYesForgetsTheStoredValues() {
        storic.setBaudrate("9600");
        storic.setSlaveAddress("26");
        storic.setDate("12:00:00,01:01:2026");
        ActivityController<TotalReset> screen = open(TotalReset.class);
        touchAndConfirm(screen);
        assertEquals("..1.", tag.page(41));
        assertEquals("..M.", tag.page(50));
        assertEquals("System resetted", result(screen, R.id.textView21, R.id.imageView8));
        // After a total reset, the stored baud rate, slave address and date are all null, so the
        // other screens need a new read before writing.
        assertNull(storic.getBaudrate());
        assertNull(storic.getSlaveAddress());
        assertNull(storic.getDate());
    }

    @Test
    public void totalRingsCalibrationAfterYes() {
        ActivityController<TotalRingsCalibration> screen = open(TotalRingsCalibration.class);
        touchAndConfirm(screen);
        assertEquals("..C.", tag.page(45));
        assertEquals("..M.", tag.page(50));
        assertEquals("RIngs calibrated", result(screen, R.id.textViewtotalringscalibration2, R.id.imageViewtotalringscalibration));
    }

    @Test
    public void nothingIsWrittenBeforeAReadOrWithoutAValue() {
        ActivityController<BaudrateSetup> baudrate = open(BaudrateSetup.class);
        select(baudrate, R.id.baudrate_values, 1);
        touch(baudrate);
        assertEquals("You must read the old value", ShadowToast.getTextOfLatestToast());

        ActivityController<MemoryReader> address = open(MemoryReader.class);
        ((EditText) address.get().findViewById(R.id.editText)).setText("26");
        touch(address);
        assertEquals("You must read the old value", ShadowToast.getTextOfLatestToast());

        storic.setBaudrate("9600");
        // Position 0 chooses no baud rate, so the screen refuses even though an old value is
        // stored.
        select(baudrate, R.id.baudrate_values, 0);
        touch(baudrate);
        assertEquals("Failed, select new value", ShadowToast.getTextOfLatestToast());

        storic.setSlaveAddress("26");
        // 0, 128 and text are refused, while 7 and 26 are accepted in the other tests.
        for (String wrong : new String[]{"0", "128", "twenty"}) {
            ((EditText) address.get().findViewById(R.id.editText)).setText(wrong);
            touch(address);
            assertEquals(wrong, "The value is incorrect", ShadowToast.getTextOfLatestToast());
        }
        // None of the refused contacts wrote the address, the baud rate or the marker.
        assertEquals(UNWRITTEN, tag.page(30));
        assertEquals(UNWRITTEN, tag.page(31));
        assertEquals(UNWRITTEN, tag.page(50));
    }

    @Test
    public void noSensorSelectedIsAnErrorAfterYes() {
        ActivityController<EnergySingleReset> screen = open(EnergySingleReset.class);
        // The warning and YES still appear with no sensor chosen; the refusal comes only on the
        // writing contact.
        touchAndConfirm(screen);
        assertEquals("Failed, select new value", ShadowToast.getTextOfLatestToast());
        assertEquals("Error", result(screen, R.id.textView16_energysinglereset, R.id.imageView3_energysinglereset));
        assertEquals(UNWRITTEN, tag.page(40));
        assertEquals(UNWRITTEN, tag.page(50));
    }

    @Test
    public void noInTheWarningWritesNothing() {
        ActivityController<RingsCalibration> screen = open(RingsCalibration.class);
        touch(screen);
        Button no = warningButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("NO", no.getText().toString());
        no.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After NO, the next contact shows the warning again instead of writing.
        touch(screen);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(UNWRITTEN, tag.page(38));
        assertEquals(UNWRITTEN, tag.page(50));
    }

    @Test
    public void tagTakenAwayMidWriteIsAnError() {
        storic.setBaudrate("9600");
        ActivityController<BaudrateSetup> screen = open(BaudrateSetup.class);
        // Position 4 is 115200, written as "_11_".
        select(screen, R.id.baudrate_values, 4);
        Tag contact = tag.touch();
        // removeAfter(1) makes the tag go away after the baud rate page is written and before the
        // marker, so the write counts as an error and the stored 9600 stays.
        tag.removeAfter(1);
        screen.newIntent(Phone.contact(contact));
        assertEquals("_11_", tag.page(31));
        assertEquals(UNWRITTEN, tag.page(50));
        assertEquals("Error", result(screen, R.id.textView16, R.id.imageView3));
        assertEquals("9600", storic.getBaudrate());
    }

    @Test
    public void aTagThatIsNoUltralightIsAnErrorOnEveryScreen() {
        // Every screen is given the values it needs to reach its write, so each refusal here comes
        // from the foreign tag alone.
        storic.setBaudrate("9600");
        storic.setDate("NOT SETTED");
        storic.setSlaveAddress("1");
        ActivityController<BaudrateSetup> baudrate = open(BaudrateSetup.class);
        select(baudrate, R.id.baudrate_values, 2);
        ActivityController<MemoryReader> address = open(MemoryReader.class);
        ((EditText) address.get().findViewById(R.id.editText)).setText("26");
        ActivityController<EnergySingleReset> energyOfOne = open(EnergySingleReset.class);
        select(energyOfOne, R.id.sensor_values_energysinglereset, 3);
        ActivityController<SingleRingCalibration> ring = open(SingleRingCalibration.class);
        select(ring, R.id.sensor_values_singleringcalibration, 4);
        other = Phone.notUltralight();

        refused(baudrate, false, R.id.textView16, R.id.imageView3);
        refused(open(DateSetup.class), false, R.id.textView18, R.id.imageView5);
        refused(address, false, R.id.textView17, R.id.imageView4);
        refused(open(EnergyReset.class), true, R.id.textView19, R.id.imageView6);
        refused(energyOfOne, true, R.id.textView16_energysinglereset, R.id.imageView3_energysinglereset);
        refused(open(RingsCalibration.class), true, R.id.textView20, R.id.imageView7);
        refused(ring, true, R.id.textView16_singleringcalibration, R.id.imageView3_singleringcalibration);
        refused(open(TotalReset.class), true, R.id.textView21, R.id.imageView8);
        refused(open(TotalRingsCalibration.class), true, R.id.textViewtotalringscalibration2, R.id.imageViewtotalringscalibration);
        // The failed writes leave the stored baud rate and slave address as they were.
        assertEquals("9600", storic.getBaudrate());
        assertEquals("1", storic.getSlaveAddress());
    }

    private void refused(ActivityController<?> screen, boolean confirm, int textId, int imageId) {
        // Screens with a warning need YES before their writing contact; the others write on the
        // first contact.
        if (confirm) {
            touchAndConfirm(screen);
        } else {
            touch(screen);
        }
        assertEquals("Failed to write data", ShadowToast.getTextOfLatestToast());
        assertEquals("Error", result(screen, textId, imageId));
    }
}
