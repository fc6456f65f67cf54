/*
 * Shows three values read from a tag's memory: slave address, baud rate and date. Foreground
 * dispatch routes tag intents to onNewIntent, which reads the memory through Ntag_I2C_Demo and
 * turns the first 200 bytes into printable text. Each value is cut out of that text between marker
 * characters ('_', '#', '/'). The values are kept in the StoricValues instance from getIstance,
 * which onCreate shows when all three are set. Every failure path nulls all three, so the display
 * falls back to "...".
 */
package com.cymerix.dcpowermeter;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

public class ReadStoricValues extends AppCompatActivity {

    // U leggo il risultato e lo mando sulla textview
    TextView slaveAddress;
    TextView baudrate;
    TextView dateValue;
    StoricValues storic;
    //Inizializzo il vibratore
    Vibrator v;
    //Inizializzo l'adaptatore per le NFC
    NfcAdapter mAdapter;
    PendingIntent pendingIntent;
    IntentFilter readTagFilters[];
    public Ntag_I2C_Demo demo;
    /**
     * Set from the launching intent in onCreate, then replaced by each tag delivered to
     * onNewIntent.
     */
    Tag detectedTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_storic_values);

        //Per creare la pulsante indietro
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.backarrow);
        setSupportActionBar(toolbar);

        //Inizializzo vibrator
        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //Inizializzo TextView
        slaveAddress = (TextView) findViewById(R.id.textView25);
        baudrate = (TextView) findViewById(R.id.textView26);
        dateValue = (TextView) findViewById(R.id.textView27);

        //Inizializzo i valori slaveAdress, baudrate e la data
        storic = StoricValues.getIstance();

        //Inizializzo il NFC
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        detectedTag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // SINGLE_TOP makes the dispatched tag intent reach onNewIntent of this running instance
        // instead of starting a new one.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        readTagFilters = new IntentFilter[]{tagDetected, ndef};

        // With NFC present but off, the user is sent to the system NFC settings. A null adapter
        // (no NFC) skips this and the dispatch calls below.
        if (mAdapter != null && !mAdapter.isEnabled()) {
            Toast.makeText(getApplicationContext(), "NFC IS DISABLE", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivity(intent);
        }

        // Verifico il valore dell'istanza
        if ((storic.getBaudrate() != null) && (storic.getSlaveAddress() != null) && (storic.getDate() != null))
        {
            //All'avvio dell'app scrivo il valore slaveAddress
            slaveAddress.setText(storic.getSlaveAddress());
            //All'avvio dell'app scrivo la data
            dateValue.setText(storic.getDate());
            //All'avvio dell'app scrivo il baudrate
            baudrate.setText(storic.getBaudrate());
        }
        else {
            slaveAddress.setText("...");
            //All'avvio dell'app scrivo la data
            dateValue.setText("...");
            //All'avvio dell'app scrivo il baudrate
            baudrate.setText("...");

        }
    }

    //Inizio delle funzioni per l'adatatore NFC
    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            // Dispatch is on only while the activity is in the foreground, paired with the enable
            // in onResume.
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
        // setIntent makes getIntent return this tag intent, which the action check below reads.
        setIntent(intent);

        // Only TAG_DISCOVERED is handled. An NDEF_DISCOVERED intent, which the filters also
        // accept, goes to the else branch and clears the values.
        if (getIntent().getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED))
        {
            try
            {
                detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                demo = new Ntag_I2C_Demo(detectedTag, this, null, 0);
            }
            catch (Exception e)
            {
                v.vibrate(200);
                storic.setBaudrate(null);
                storic.setDate(null);
                storic.setSlaveAddress(null);
                slaveAddress.setText("...");
                dateValue.setText("...");
                baudrate.setText("...");
                Toast.makeText(getApplicationContext(), "Please retry", Toast.LENGTH_SHORT).show();
            }
            v.vibrate(200);
            //Leggo e lo salvo in response
            byte[] response = demo.readTagContent();
            try {
                // Dichiaro la variabile temporanea
                byte tempAsc[] = new byte[response.length];
                byte[] part1 = new byte[200];

                //Questo for serve a stampare il contenuto di response in ascii
                for (int k = 0; k < response.length; k++) {
                    // Keeps bytes from ' ' (0x20) to '}' (0x7D); all others become '.'. That
                    // includes '~' (0x7E) and, since Java bytes are signed, every byte from 0x80
                    // up.
                    if ((response[k] >= ' ') && (response[k] <= '}'))
                        tempAsc[k] = response[k];
                    else
                        tempAsc[k] = '.';
                }
                // Only the first 200 characters are searched for markers. A response shorter than
                // 200 bytes throws here and is handled by the catch below.
                for (int i = 0; i < 200; i++) {
                    part1[i] = tempAsc[i];
                }
                Log.d("PART 1", new String(part1));
                // Salvo in suc
                String suc = new String(part1);
                Log.d("", suc);

                // Each value is the text between the first and second marker. For "..._19_..."
                // split gives sucBaud[1] = "19", which maps to "19200". Any other code, or text
                // not closed by a second '_', gives "NOT SETTED". If '_' is the last character,
                // split drops the trailing empty part and sucBaud[1] throws.
                if (suc.contains("_")) {
                    // Divido la stringa sul carattere "_"
                    String[] sucBaud = suc.split("_");

                    // Imposto il valore del baudrate
                    switch (sucBaud[1]) {
                        case "09":
                            storic.setBaudrate("9600");
                            break;
                        case "19":
                            storic.setBaudrate("19200");
                            break;
                        case "38":
                            storic.setBaudrate("38400");
                            break;
                        case "11":
                            storic.setBaudrate("115200");
                            break;
                        default:
                            storic.setBaudrate("NOT SETTED");
                            break;
                    }
                }
                else {
                    storic.setBaudrate("NOT SETTED");
                }
                if (suc.contains("#")) {
                    //Leggo il valore esadecimale
                    // Divido la stringa sul carattere "#"
                    String[] sucSlave = suc.split("#");

                    // Converto il valore da esadecimale a decimale
                    int hexToDec = Integer.parseInt(sucSlave[1], 16);

                    //Salvo il valore di slaveAddress
                    storic.setSlaveAddress(Integer.toString(hexToDec));
                }
                else {
                    //Salvo il valore di slaveAddress
                    storic.setSlaveAddress("NOT SETTED");
                }
                if (suc.contains("/")) {
                    String[] sucDate = suc.split("/");
                    // The text after the first '/', up to the next one, is stored as read, with no
                    // parsing.
                    storic.setDate(sucDate[1]);
                }
                else {
                    //Salvo il valore della data
                    storic.setDate("NOT SETTED");
                }

                slaveAddress.setText(storic.getSlaveAddress());
                dateValue.setText(storic.getDate());
                baudrate.setText(storic.getBaudrate());
                v.vibrate(200);


            }
            catch (Exception e) {
                storic.setBaudrate(null);
                storic.setDate(null);
                storic.setSlaveAddress(null);
                slaveAddress.setText("...");
                dateValue.setText("...");
                baudrate.setText("...");
                Toast.makeText(getApplicationContext(), "Please retry", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            storic.setBaudrate(null);
            storic.setDate(null);
            storic.setSlaveAddress(null);
            slaveAddress.setText("...");
            dateValue.setText("...");
            baudrate.setText("...");
            Toast.makeText(getApplicationContext(), "No TAG found", Toast.LENGTH_LONG).show();
        }

    }
    //Fine della funzione dell'adaptatore NFC

    // Per fare la freccia indietro
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            // The toolbar's back arrow reports the home id, which closes this activity.
            case android.R.id.home:
                finish();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
}
