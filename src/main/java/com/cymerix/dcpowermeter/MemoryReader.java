/*
 * Writes a new slave address, typed by the user, into a MIFARE Ultralight tag when the tag is
 * tapped. The write is allowed only after StoricValues holds a slave address, which MainActivity
 * sets whenever it parses a tag successfully. onNewIntent checks and formats the typed value, and
 * writeTag writes it to the tag and updates StoricValues and the screen.
 */
package com.cymerix.dcpowermeter;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.Charset;

public class MemoryReader extends AppCompatActivity {
    EditText testo;
    StoricValues storic;
    TextView indirizzo;
    Vibrator v;
    NfcAdapter mAdapter;
    PendingIntent pendingIntent;
    IntentFilter[] readTagFilters;
    Tag detectedTag;
    TextView resultText;
    ImageView resultImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_reader);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.backarrow);
        setSupportActionBar(toolbar);

        testo = (EditText) findViewById(R.id.editText);
        indirizzo = (TextView) findViewById(R.id.textView10);
        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        storic = StoricValues.getIstance();
        resultText = (TextView) findViewById(R.id.textView17);
        resultImage = (ImageView) findViewById(R.id.imageView4);


        mAdapter = NfcAdapter.getDefaultAdapter(this);
        detectedTag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

        //additional filter (READING TAGS)
        readTagFilters = new IntentFilter[]{tagDetected, ndefDetected};

        if (mAdapter != null && !mAdapter.isEnabled()) {
            Toast.makeText(getApplicationContext(), "NFC IS DISABLE", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(
                    android.provider.Settings.ACTION_NFC_SETTINGS);
            startActivity(intent);
        }

        // Shows the address from the last tag read in decimal, or "..." if there has been no
        // successful read.
        if (storic.getSlaveAddress() != null) {
            indirizzo.setText(storic.getSlaveAddress());
        } else {
            indirizzo.setText("...");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) mAdapter.disableForegroundDispatch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null)
            mAdapter.enableForegroundDispatch(this, pendingIntent, readTagFilters, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Clears the result of the previous attempt before this tap is handled.
        resultImage.setImageResource(0);
        resultText.setText("");
        if (storic.getSlaveAddress() != null) {
            String valore = testo.getText().toString();
            int valoreIntero;
            try {
                // Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal, so "127",
                // "0x7F" and "0177" all give 127.
                valoreIntero = Integer.decode(valore);
            } catch (NumberFormatException e) {
                // unparsable input falls into the "incorrect value" branch below
                valoreIntero = 0;
            }
            valore = Integer.toHexString(valoreIntero);
            Log.d("intero letto:", Integer.toString(valoreIntero) + " valore intero in esadecimale:" + Integer.toHexString(valoreIntero));

            // Limiting the value to 1..127 keeps its hex form to at most two digits ("7f").
            if ((valoreIntero >= 1) && (valoreIntero <= 127)) {
                if (getIntent().getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
                    detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    // Padding to two digits makes "#xx#" exactly four bytes, the size of one
                    // Ultralight page; for example 5 gives "05" and "#05#".
                    if (valore.length() == 1) {
                        valore = "0" + valore;
                    }
                    writeTag(detectedTag, valore);
                }
            } else {
                Toast.makeText(getApplicationContext(), "The value is incorrect", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "You must read the old value", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean ris;

        if (id == android.R.id.home) {
            finish();
            ris = true;
        } else {
            ris = super.onOptionsItemSelected(item);
        }

        return ris;
    }

    /**
     * Writes "#xx#" to page 30 and a fixed four-byte block to page 50. It then stores the address
     * as decimal in StoricValues, so that MemoryReader and MainActivity use the same form. Any
     * failure, including a tag that is not Ultralight, shows the error state instead.
     */
    public void writeTag(Tag tag, String valore) {
        MifareUltralight ultralight = MifareUltralight.get(tag);
        try {
            // Throwing here sends a non-Ultralight tag through the same error display as a failed
            // write.
            if (ultralight == null) throw new IOException("Not a MIFARE Ultralight tag");
            ultralight.connect();

            String risultato = "#" + valore + "#";
            ultralight.writePage(30, risultato.getBytes(Charset.forName("US-ASCII")));
            ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));

            // Turns the hex text back into decimal, so "7f" is stored and shown as "127".
            int slaveAddressStoric = Integer.parseInt(valore, 16);
            storic.setSlaveAddress(Integer.toString(slaveAddressStoric));
            Log.d("intero: ", storic.getSlaveAddress());
            indirizzo.setText(storic.getSlaveAddress());
            v.vibrate(200);
            resultImage.setImageResource(R.drawable.noallert);
            resultText.setText("Slave address setted");
            Toast.makeText(getApplicationContext(), "Success, you have save the slave address in the TAG", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            v.vibrate(200);
            resultImage.setImageResource(R.drawable.allert);
            resultText.setText("Error");
            Toast.makeText(getApplicationContext(), "Failed to write data", Toast.LENGTH_SHORT).show();
        } finally {
            // The connection is closed whether the write succeeded or failed; an error while
            // closing also shows the error state.
            try {
                if (ultralight != null) ultralight.close();
            } catch (IOException e) {
                resultImage.setImageResource(R.drawable.allert);
                resultText.setText("Error");
                Toast.makeText(getApplicationContext(), "Failed to write data", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
