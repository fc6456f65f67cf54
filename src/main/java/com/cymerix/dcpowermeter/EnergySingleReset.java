/*
 * Resets the energy count of one chosen sensor by writing to a MIFARE Ultralight tag over NFC. The
 * user picks a sensor in a spinner, and foreground dispatch, enabled in onResume and disabled in
 * onPause, routes each tag tap to onNewIntent, which clears the result display and calls writeTag.
 * Writing takes two taps: the first shows a confirmation dialog whose YES arms the permision flag
 * and opens a waiting dialog, and the next tap writes two tag pages for the selected sensor.
 * Success, a rejected selection and a write error all clear the flag, so each reset needs a new
 * confirmation.
 */
package com.cymerix.dcpowermeter;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * The activity is its own spinner listener, so onItemSelected keeps valSensor in step with the
 * shown choice.
 */
public class EnergySingleReset extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    Spinner spinner;
    NfcAdapter mAdapter;
    PendingIntent pendingIntent;
    Vibrator v;
    IntentFilter[] readTagFilters;
    ProgressDialog progressDialog;
    /**
     * Taken from the launching intent and then from each TAG_DISCOVERED intent; writeTag receives
     * the tag as a parameter.
     */
    Tag detectedTag;
    ImageView resultImage;
    TextView resultText;
    /**
     * Text of the chosen spinner item; writeTag compares it with "-----" and the "1 Sensor" to "6
     * Sensor" labels, so the array resource entries must match those strings exactly.
     */
    String valSensor;
    /**
     * Arms the two-tap flow: false means the next tap only asks for confirmation, and true means
     * the next tap writes.
     */
    boolean permision = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy_single_reset);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.backarrow);
        setSupportActionBar(toolbar);
        v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        resultImage = (ImageView) findViewById(R.id.imageView3_energysinglereset);
        resultText = (TextView) findViewById(R.id.textView16_energysinglereset);

        mAdapter = NfcAdapter.getDefaultAdapter(this);
        detectedTag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // FLAG_ACTIVITY_SINGLE_TOP makes a dispatched tag reach onNewIntent of this instance
        // instead of starting a new activity.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndefFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // With null tech lists in onResume, these two actions are the only filters for foreground
        // dispatch.
        readTagFilters = new IntentFilter[]{tagDetected, ndefFilter};

        // A null adapter means no NFC hardware; the NFC setup is then skipped here and in onPause
        // and onResume.
        if (mAdapter != null) {
            if (!mAdapter.isEnabled())
            {
                Toast.makeText(getApplicationContext(), "NFC IS DISABLE", Toast.LENGTH_LONG).show();
                Intent NFCaperture = new Intent(Settings.ACTION_NFC_SETTINGS);
                // With NFC turned off, the system NFC settings screen opens so the user can enable
                // it.
                startActivity(NFCaperture);
            }
        }

        spinner = (Spinner) findViewById(R.id.sensor_values_energysinglereset);
        spinner.setOnItemSelectedListener(this);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.sensor_values_energysinglereset, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Concatenating with an empty string turns the CharSequence item into a String; the shown
        // item's text is also enlarged.
        valSensor = "" + parent.getItemAtPosition(pos);  //prende il valore di quello che è stato scelto
        ((TextView)parent.getChildAt(0)).setTextSize(50);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's back arrow reports the home id, which closes this screen.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mAdapter != null) {
            // Foreground dispatch must be turned off before the activity leaves the foreground, so
            // it mirrors the enable in onResume.
            mAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if (mAdapter != null) {
            mAdapter.enableForegroundDispatch(this, pendingIntent, readTagFilters, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent below return this tag intent rather than the
        // one that launched the activity.
        setIntent(intent);

        // The previous result is cleared on every tap, even one that only opens the confirmation
        // dialog.
        resultImage.setImageResource(0); //rimuove l'immagine di error, in attesa della lettura del tag
        resultText.setText("");  //levo il testo di success/error in attesa della lettura del tag

        // Only TAG_DISCOVERED intents reach writeTag; other actions just leave the display
        // cleared.
        if (getIntent().getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
            detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            writeTag(detectedTag);
        }
    }

    public void writeTag(Tag tag) {

        // get returns null when the tag lacks Ultralight support; that null is checked only on the
        // writing path below.
        MifareUltralight ultralight = MifareUltralight.get(tag);
        try {
            // First tap of the flow: only a dialog is shown and nothing is written; the write
            // waits for the next tap after YES.
            if (permision == false) {
                new AlertDialog.Builder(EnergySingleReset.this)
                        .setTitle("WARNING!")
                        .setMessage("Do you want reset the energy?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Arming the flag and showing the waiting dialog makes the next
                                // tag tap take the writing branch.
                                permision = true;
                                Toast.makeText(getApplicationContext(), "Now put the phone on the Tag.", Toast.LENGTH_SHORT).show();
                                progressDialogAppear();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                permision = false;
                            }
                        })
                        .setIcon(R.mipmap.icon)
                        .show();
            }
            else{
                // The "-----" entry cannot be written; choosing it disarms the flag and shows the
                // error state.
                if (valSensor.equals("-----")) {
                    v.vibrate(200);
                    if (progressDialog != null) {
                        progressDialogDismiss();
                    }
                    resultImage.setImageResource(R.drawable.allert);
                    resultText.setText("Error");
                    Toast.makeText(getApplicationContext(), "Failed, select new value", Toast.LENGTH_SHORT).show();
                    permision = false;
                }
                else {
                    progressDialogDismiss();
                    // Throwing here sends a non-Ultralight tag to the catch block, which shows the
                    // same error state as a failed write.
                    if (ultralight == null) throw new IOException("Not a MIFARE Ultralight tag");
                    // The tag must be connected before writePage; the finally block closes it
                    // again.
                    ultralight.connect();
                    // Cases differ only in the page 40 payload: for example "3 Sensor" writes
                    // ".13." to page 40, then "..M." to page 50, as in every case.
                    switch (valSensor) {
                        case "1 Sensor":
                            String risultato = ".11.";
                            byte[] risultatofin = risultato.getBytes(Charset.forName("US-ASCII"));
                            // writePage takes exactly four bytes, and each payload is four ASCII
                            // characters, so one string fills one page.
                            ultralight.writePage(40, risultatofin);
                            ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                            break;
                        case "2 Sensor":
                            risultato = ".12.";
                            risultatofin = risultato.getBytes(Charset.forName("US-ASCII"));
                            ultralight.writePage(40, risultatofin);
                            ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                            break;
                        case "3 Sensor":
                            risultato = ".13.";
                            risultatofin = risultato.getBytes(Charset.forName("US-ASCII"));
                            ultralight.writePage(40, risultatofin);
                            ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                            break;
                        case "4 Sensor":
                            risultato = ".14.";
                            risultatofin = risultato.getBytes(Charset.forName("US-ASCII"));
                            ultralight.writePage(40, risultatofin);
                            ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                            break;
                        case "5 Sensor":
                            risultato = ".15.";
                            risultatofin = risultato.getBytes(Charset.forName("US-ASCII"));
                            ultralight.writePage(40, risultatofin);
                            ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                            break;
                        case "6 Sensor":
                            risultato = ".16.";
                            risultatofin = risultato.getBytes(Charset.forName("US-ASCII"));
                            ultralight.writePage(40, risultatofin);
                            ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                            break;
                    }
                    v.vibrate(200);
                    // The success state is set once the pages are written. If writePage throws an
                    // IOException, the catch below sets the error state instead.
                    resultImage.setImageResource(R.drawable.noallert);
                    resultText.setText("Energy resetted");
                    Toast.makeText(getApplicationContext(), "Success, you have reset the energy", Toast.LENGTH_SHORT).show();
                    // Disarming after success means the next tap asks for confirmation again
                    // instead of writing a second time.
                    permision = false;
                }
            }
            v.vibrate(200);
        } catch (IOException e) {

            v.vibrate(200);
            if (progressDialog != null)
            {
                progressDialogDismiss();
            }
            resultImage.setImageResource(R.drawable.allert);
            resultText.setText("Error");
            Toast.makeText(getApplicationContext(),"Failed to write data",Toast.LENGTH_SHORT).show();
            permision = false;
        }
        finally {
            // Runs after both success and failure: the connection is closed and the waiting dialog
            // dismissed; a failing close shows the same error state as a failed write.
            try {
                if (ultralight != null) ultralight.close();
                if (progressDialog != null)
                {
                    progressDialogDismiss();
                }
            } catch (IOException e) {
                if (progressDialog != null)
                {
                    progressDialogDismiss();
                }
                resultImage.setImageResource(R.drawable.allert);
                resultText.setText("Error");
                Toast.makeText(getApplicationContext(), "Failed to write data", Toast.LENGTH_SHORT).show();
                permision = false;
            }
        }
    }

    public void progressDialogAppear()
    {
        // The final true makes the dialog indeterminate; it stays up until a write attempt
        // dismisses it.
        progressDialog = ProgressDialog.show(this, "Put the phone on the tag", "Waiting the phone that is put on the tag.", true);
    }
    public void progressDialogDismiss()
    {
        // The field keeps the dismissed dialog, so the null checks in writeTag only catch the case
        // where no dialog has been shown yet.
        progressDialog.dismiss();
    }

}
