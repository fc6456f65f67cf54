/*
 * After a confirmation dialog, writes two fixed four-byte pages to a MIFARE Ultralight NFC tag and
 * shows the result as an icon, a text and a toast. Foreground dispatch is enabled in onResume and
 * released in onPause; tags that arrive through onNewIntent go to writeTag. writeTag needs two tag
 * contacts: the first opens the dialog, YES arms the permision flag, and the second connects and
 * writes. The success path and the IOException handlers disarm the flag again, so every
 * calibration has to be confirmed again.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.Charset;

public class TotalRingsCalibration  extends AppCompatActivity{
    NfcAdapter mAdapter;
    Tag detectedTag;
    PendingIntent pendingIntent;
    /**
     * TAG_DISCOVERED and NDEF_DISCOVERED filters built in onCreate and passed to
     * enableForegroundDispatch.
     */
    IntentFilter[] readTagFilters;
    Vibrator v;
    ImageView resultImage;
    TextView resultText;
    /**
     * Set to true only by the YES button; while it is true, the next tag contact performs the
     * write and does not ask.
     */
    boolean permision = false;
    /**
     * Null until the first YES click; the error and finally paths check it before dismissing.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_rings_calibration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.backarrow);
        setSupportActionBar(toolbar);
        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        resultText = (TextView) findViewById(R.id.textViewtotalringscalibration2);
        resultImage = (ImageView) findViewById(R.id.imageViewtotalringscalibration);
        mAdapter= NfcAdapter.getDefaultAdapter(this);
        detectedTag  = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // SINGLE_TOP keeps dispatched tag intents on this instance, where they arrive through
        // onNewIntent.
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        readTagFilters = new IntentFilter[] {tagDetected,ndef};
        // A null adapter (no NFC) skips this check and leaves dispatch off in onResume and
        // onPause.
        if (mAdapter != null){
            if (!mAdapter.isEnabled()) {
                Toast.makeText(getApplicationContext(),"NFC IS DISABLE", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            }}
    }
    public void onPause() {
        super.onPause();
        // Foreground dispatch has to be released when the activity pauses; onResume enables it
        // again.
        if (mAdapter != null) mAdapter.disableForegroundDispatch(this);
    }
    public void onResume(){
        super.onResume();
        if (mAdapter != null) mAdapter.enableForegroundDispatch(this, pendingIntent, readTagFilters,null);

    }
    protected  void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent first makes getIntent below see the tag intent that just
        // arrived.
        setIntent(intent);
        resultImage.setImageResource(0);
        resultText.setText("");
        // NDEF_DISCOVERED intents pass the filter but only TAG_DISCOVERED starts writeTag.
        if(getIntent().getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)){
            detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            writeTag(detectedTag);
        }
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    // The first tag contact asks for confirmation; the next one performs the write.
    public void writeTag(Tag tag){
        // Returns null when the tag has no Ultralight support; the write branch reports that
        // through an IOException.
        MifareUltralight mifare = MifareUltralight.get(tag);
        try {
            // First contact only shows the dialog; nothing is connected or written on this pass.
            if (permision == false) {
                new AlertDialog.Builder(this)
                        .setTitle("WARNING!")
                        .setMessage("Do you want calibrate all rings?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Arms the flag and opens the waiting dialog, so the next tag
                                // contact writes.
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
                // Turns a non-Ultralight tag into an IOException so it gets the same error
                // handling as a failed write.
                if (mifare == null) throw new IOException("Not a MIFARE Ultralight tag");
                mifare.connect();
                // Example: page 45 gets the four ASCII bytes of "..C." and page 50 gets "..M.";
                // each is four characters because Ultralight writes go one four-byte page at a
                // time.
                mifare.writePage(45, "..C.".getBytes(Charset.forName("US-ASCII")));
                mifare.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                progressDialogDismiss();
                v.vibrate(200);
                resultImage.setImageResource(R.drawable.noallert);
                resultText.setText("RIngs calibrated");
                Toast.makeText(getApplicationContext(), "Success, you have calibrate the rings" , Toast.LENGTH_SHORT).show();
                permision = false;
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
            // close runs after every pass, even the dialog-only one where connect was never
            // called.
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
        // Indeterminate dialog (final argument true) shown from the YES click until the write
        // contact dismisses it.
        progressDialog = ProgressDialog.show(TotalRingsCalibration.this, "Put the phone on the tag", "Waiting the phone that is put on the tag.", true);

    }
    /**
     * Assumes progressDialogAppear has already created the dialog.
     */
    public void progressDialogDismiss() {
        progressDialog.dismiss();
    }
}
