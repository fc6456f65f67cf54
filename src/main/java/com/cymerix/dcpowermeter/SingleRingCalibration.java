/*
 * Lets the user pick a spinner entry and, after confirming in a dialog, writes two fixed four-byte
 * pages to a MIFARE Ultralight NFC tag, with the first page chosen by that entry. onCreate builds
 * the foreground-dispatch intent and filters, onResume and onPause turn dispatch on and off, and
 * onNewIntent hands each discovered tag to writeTag. writeTag works in two passes keyed on the
 * permision flag: the first tag contact only opens the dialog, YES arms the flag, and the next
 * contact connects and writes. The success branch, the placeholder-error branch and the
 * IOException handlers all clear the flag again, so each write needs a new confirmation.
 */
package com.cymerix.dcpowermeter;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.Charset;

public class SingleRingCalibration extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    NfcAdapter mAdapter;
    Tag detectedTag;
    PendingIntent pendingIntent;
    /**
     * Matched against incoming tag intents while this activity holds foreground dispatch; filled
     * in onCreate with a TAG_DISCOVERED and an NDEF_DISCOVERED filter.
     */
    IntentFilter[] readTagFilters;
    Spinner spinner;
    /**
     * Text of the spinner's current item, set by onItemSelected and compared in writeTag with the
     * placeholder and the switch labels; null until onItemSelected first runs.
     */
    String valSensor;
    Vibrator v;
    ImageView resultImage;
    TextView resultText;
    /**
     * Confirmation flag: false means the next tag contact opens the warning dialog, true means it
     * writes. Only the dialog's YES button sets it to true.
     */
    boolean permision = false;
    /**
     * Created by progressDialogAppear once the user confirms and null before that, which is why
     * most dismiss calls check it first.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_ring_calibration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.backarrow);
        setSupportActionBar(toolbar);
        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        resultImage = (ImageView) findViewById(R.id.imageView3_singleringcalibration);
        resultText = (TextView) findViewById(R.id.textView16_singleringcalibration);
        mAdapter= NfcAdapter.getDefaultAdapter(this);
        detectedTag  = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // FLAG_ACTIVITY_SINGLE_TOP makes the dispatched tag intents reach onNewIntent on this
        // running instance instead of starting a new copy of the activity.
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        readTagFilters = new IntentFilter[] {tagDetected,ndef};
        // A null adapter means the device has no NFC; the enable check here and the dispatch calls
        // in onResume and onPause are then skipped.
        if (mAdapter != null){
            if (!mAdapter.isEnabled()) {
                Toast.makeText(getApplicationContext(),"NFC IS DISABLE", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            }}
        spinner = (Spinner) findViewById(R.id.sensor_values_singleringcalibration);
        spinner.setOnItemSelectedListener(this);
        // The entries come from a string-array resource; entries whose text is neither the
        // placeholder nor one of the switch labels in writeTag match no case, so no page is
        // written for them.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.sensor_values_energysinglereset, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Appending an empty string turns the selected item into its display text, which writeTag
        // matches against exact strings.
        valSensor = parent.getItemAtPosition(pos) + "";
        ((TextView) parent.getChildAt(0)).setTextSize(50);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and simply closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public void onPause() {
        super.onPause();
        // Dispatch is released whenever the activity leaves the foreground and is enabled again in
        // onResume.
        if (mAdapter != null) mAdapter.disableForegroundDispatch(this);
    }
    public void onResume(){
        super.onResume();
        // With null tech lists, only the two intent filters decide which tag intents come to this
        // activity first.
        if (mAdapter != null) mAdapter.enableForegroundDispatch(this, pendingIntent, readTagFilters,null);

    }
    protected  void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before getIntent below, so the action tested belongs to the new tag
        // intent and not the launching one.
        setIntent(intent);
        // Clears the previous result icon and text so each contact starts with an empty result
        // area.
        resultImage.setImageResource(0);
        resultText.setText("");
        // Only TAG_DISCOVERED starts writeTag; an NDEF_DISCOVERED intent gets through the filter
        // but is ignored here.
        if(getIntent().getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)){
            detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            writeTag(detectedTag);
        }
    }

    // The first tag contact asks for confirmation; the next one performs the write.
    public void writeTag(Tag tag){
        // get returns null for a tag without Ultralight support; the write branch turns that into
        // an IOException so it ends in the catch block.
        MifareUltralight mifare = MifareUltralight.get(tag);
        try {
            // First pass: only the dialog is shown and no tag I/O happens; the finally block still
            // runs and closes the handle that was never connected.
            if (permision == false) {
                new AlertDialog.Builder(this)
                        .setTitle("WARNING!")
                        .setMessage("Do you want calibrate the ring?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Arms the flag and shows the waiting dialog, so the next tag
                                // contact goes to the write branch.
                                permision = true;
                                Toast.makeText(getApplicationContext(), "Now put the phone on the Tag.", Toast.LENGTH_SHORT).show();
                                progressDialogAppear();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                permision = false;
                            }
                        })
                        .setIcon(R.mipmap.icon)
                        .show();
            } else {
                // The "-----" entry is the placeholder: it shows the error state and disarms, so
                // the user has to choose another value and confirm again.
                if(valSensor.equals("-----")){
                    v.vibrate(200);
                    if(progressDialog!=null) progressDialogDismiss();
                    resultImage.setImageResource(R.drawable.allert);
                    resultText.setText("Error");
                    Toast.makeText(getApplicationContext(), "Failed, select new value" , Toast.LENGTH_SHORT).show();
                    permision = false;
                } else{
                    progressDialogDismiss();
                    if (mifare == null) throw new IOException("Not a MIFARE Ultralight tag");
                    // connect has to come before writePage; the finally block closes the
                    // connection on both success and failure.
                    mifare.connect();
                    v.vibrate(200);
                    resultImage.setImageResource(R.drawable.noallert);
                    resultText.setText("Ring calibrated");
                    Toast.makeText(getApplicationContext(), "Success, you have calibrate the ring" , Toast.LENGTH_SHORT).show();
                    permision = false;
                    // Example: with "3 Sensor" selected, page 46 gets the four ASCII bytes of
                    // "..c." and page 50 gets "..M."; every string is exactly four characters
                    // because an Ultralight page write takes four bytes.
                    switch (valSensor) {
                        case "1 Sensor":
                            mifare.writePage(46, "..a.".getBytes(Charset.forName("US-ASCII")));
                            mifare.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                            break;
                        case "2 Sensor":
                            mifare.writePage(46, "..b.".getBytes(Charset.forName("US-ASCII")));
                            mifare.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                            break;
                        case "3 Sensor":
                            mifare.writePage(46, "..c.".getBytes(Charset.forName("US-ASCII")));
                            mifare.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                            break;
                        case "4 Sensor":
                            mifare.writePage(46, "..d.".getBytes(Charset.forName("US-ASCII")));
                            mifare.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                            break;
                        case "5 Sensor":
                            mifare.writePage(46, "..e.".getBytes(Charset.forName("US-ASCII")));
                            mifare.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                            break;
                        case "6 Sensor":
                            mifare.writePage(46, "..f.".getBytes(Charset.forName("US-ASCII")));
                            mifare.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                            break;
                    }
                }
            }
            v.vibrate(200);
        } catch (IOException e) {
            v.vibrate(200);
            if(progressDialog!=null) progressDialogDismiss();
            resultImage.setImageResource(R.drawable.allert);
            resultText.setText("Error");
            Toast.makeText(getApplicationContext(), "Failed to write data" , Toast.LENGTH_SHORT).show();
            permision = false;
        } finally {
            // Runs after every pass, including the dialog-only one; it also dismisses any progress
            // dialog that is still showing.
            try{
                if (mifare != null) mifare.close();
                if(progressDialog!=null) progressDialogDismiss();
            } catch (IOException e) {
                if(progressDialog!=null) progressDialogDismiss();
                resultImage.setImageResource(R.drawable.allert);
                resultText.setText("Error");
                Toast.makeText(getApplicationContext(), "Failed to write data" , Toast.LENGTH_SHORT).show();
                permision = false;
            }
        }
    }
    public void progressDialogAppear() {
        // The final true makes the dialog indeterminate; it stays up from the YES click until the
        // write contact dismisses it.
        progressDialog = ProgressDialog.show(SingleRingCalibration.this, "Put the phone on the tag", "Waiting the phone that is put on the tag.", true);

    }
    /**
     * Requires progressDialogAppear to have run; callers that might come earlier check
     * progressDialog for null first.
     */
    public void progressDialogDismiss() {
        progressDialog.dismiss();
    }
}
