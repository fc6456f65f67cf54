/*
 * Writes a calibration marker to a tag in two touches. The first touch only shows a confirmation
 * dialog. Choosing YES sets permision and shows a waiting dialog, and the next touch writes two
 * four-byte pages through MifareUltralight. It then clears permision so the cycle starts over. The
 * outcome is shown with an image, a text and a toast, and NFC foreground dispatch runs only
 * between onResume and onPause.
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

public class RingsCalibration extends AppCompatActivity {
    /**
     * Set to true only by the YES button; every write attempt, whether it succeeds or fails, sets
     * it back to false.
     */
    boolean permision = false;
    TextView resultText;
    ImageView resultImage;
    //Vibration
    Vibrator v;
    // NFC Basics
    NfcAdapter mAdapter;
    PendingIntent pendingIntent;
    IntentFilter readTagFilters[];
    Tag detectedTag;

    // Progress dialog
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rings_calibration);

        //Per abilitare la freccia indietro
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.backarrow);
        setSupportActionBar(toolbar);

        // Inizializzo la resultato Text
        resultText = (TextView) findViewById(R.id.textView20);

        // Inizializzo la resultato Image
        resultImage = (ImageView) findViewById(R.id.imageView7);

        // Inizializzo il vibrator
        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Inizializzo il NFC
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        detectedTag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        readTagFilters = new IntentFilter[]{tagDetected, ndef};

        if (mAdapter != null && !mAdapter.isEnabled()) {
            Toast.makeText(getApplicationContext(), "NFC IS DISABLE", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivity(intent);
        }
    }

    //Inizio delle funzioni per l'adatatore NFC
    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.enableForegroundDispatch(this, pendingIntent, readTagFilters, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Clears the previous outcome before each attempt; intents other than TAG_DISCOVERED leave
        // the screen blank and do nothing else.
        resultImage.setImageResource(0);
        resultText.setText("");

        if (getIntent().getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
            detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            writeTag(detectedTag);
        }

    }
    //Fine della funzione dell'adaptatore NFC// Per fare la freccia indietro

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    public void writeTag(Tag tag) {
        // Setto che tipo di Tag arriva
        MifareUltralight ultralight = MifareUltralight.get(tag);

        //prima avvio il Tag
        try {
            // The first touch never writes: the dialog returns at once and this touch's tag is not
            // used again. The write happens on a later touch after YES.
            if (permision == false) {
                new AlertDialog.Builder(this)
                        .setTitle("WARNING!")
                        .setMessage("Do you want calibrate the rings?")
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Abilito la calibrazione al prossimo Tag
                                permision = true;
                                Toast.makeText(getApplicationContext(), "Now put the phone on the Tag.", Toast.LENGTH_SHORT).show();
                                // The progress dialog is created here, so whenever permision is
                                // true progressDialog is non-null. The unguarded dismiss in the
                                // write branch relies on this.
                                progressDialogAppear();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Manda il messaggio NO.
                                permision = false;

                            }
                        })
                        .setIcon(R.mipmap.icon)
                        .show();
            } else {
                // Metto "..1." poiché mi voglio muovere di "4" byte nel tag
                if (ultralight == null) throw new IOException("Not a MIFARE Ultralight tag");
                ultralight.connect();
                // Each string is four US-ASCII characters, exactly one page. If the second write
                // fails, page 38 has already been written and the catch reports an error.
                ultralight.writePage(38, "..1.".getBytes(Charset.forName("US-ASCII")));
                ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                progressDialogDismiss();
                v.vibrate(200);
                resultImage.setImageResource(R.drawable.noallert);
                resultText.setText("Rings calibrated");
                Toast.makeText(getApplicationContext(), "Success, you have calibrate the rings", Toast.LENGTH_SHORT).show();
                permision = false;
            }
            // Runs on both paths, so a successful write vibrates twice and the confirmation path
            // vibrates once.
            v.vibrate(200);
        } catch (IOException e) {
            v.vibrate(200);
            if (progressDialog != null) {
                progressDialogDismiss();
            }
            resultImage.setImageResource(R.drawable.allert);
            resultText.setText("Error");
            Toast.makeText(getApplicationContext(), "Failed to write data", Toast.LENGTH_SHORT).show();
            // The user must confirm again with YES before the next write attempt.
            permision = false;
        } finally {
            // Runs after every attempt, including the dialog-only first touch; close is skipped
            // only when there is no Ultralight object.
            try {
                if (progressDialog != null) {
                    progressDialogDismiss();
                }
                if (ultralight != null) ultralight.close();
            } catch (IOException e) {
                if (progressDialog != null) {
                    progressDialogDismiss();
                }
                resultImage.setImageResource(R.drawable.allert);
                resultText.setText("Error");
                Toast.makeText(getApplicationContext(), "Failed to write data", Toast.LENGTH_SHORT).show();
                permision = false;
            }
        }
    }


    public void progressDialogAppear() {
        // The fourth argument makes the dialog indeterminate; it stays until progressDialogDismiss
        // is called.
        progressDialog = ProgressDialog.show(this, "Put the phone on the tag",
                "Waiting the phone that is put on the tag.", true);
    }

    public void progressDialogDismiss() {
        // Requires progressDialog to have been created by progressDialogAppear.
        progressDialog.dismiss();
    }

}
