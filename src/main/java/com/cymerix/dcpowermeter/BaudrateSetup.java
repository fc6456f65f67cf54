package com.cymerix.dcpowermeter;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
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
 * Screen for choosing a baud rate and writing it to a MifareUltralight tag touched while this
 * activity is in the foreground.
 */
public class BaudrateSetup extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    NfcAdapter mAdapter;
    PendingIntent pendingIntent;
    IntentFilter[] readTagFilters;
    Vibrator vibrator;
    Tag  detectedTag;
    TextView actualValue, resultText;
    StoricValues storic;
    ImageView resultImage;
    Spinner spinner;
    String valBaudrate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baudrate_setup);

        /*
        * Setup the ToolBar and enable the back arrow to return to the previous activity
        * */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.backarrow);
        setSupportActionBar(toolbar);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        /*
        * Initialize all the values in the activity
        * */
        storic = StoricValues.getIstance();
        actualValue = (TextView) findViewById(R.id.textView13);
        resultText = (TextView) findViewById(R.id.textView16);
        resultImage = (ImageView) findViewById(R.id.imageView3);

        /*
        * Enable the NFC
        * */
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        detectedTag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // SINGLE_TOP routes tag intents to onNewIntent of this instance instead of stacking a new
        // copy of the activity.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        readTagFilters = new IntentFilter[]{tagDetected,ndefDetected};

        // With no NFC hardware, mAdapter is null and every dispatch call is skipped, so the screen
        // opens but never receives a tag.
        if (mAdapter!=null)
            if (!mAdapter.isEnabled())
            {
                Toast.makeText(getApplicationContext(),"NFC IS DISABLE",Toast.LENGTH_LONG).show();
                Intent in = new Intent(Settings.ACTION_NFC_SETTINGS);
                startActivity(in);
            }

        /*
        * Creates the list with the possible values of the Baudrate
        * */
        spinner = (Spinner) findViewById(R.id.baudrate_values);
        spinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.baudrate_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        /*
        * Retive the last value from the StoricValues, if exists
        * */
        if (storic.getBaudrate()!= null)
            actualValue.setText(storic.getBaudrate());
        else
            actualValue.setText("...");
    }

    /*
    * This method disable the NFC foreground dispatch, the application don't call anymore
    * the method onNewIntent while the activity is paused
    *  */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mAdapter!=null)
            mAdapter.disableForegroundDispatch(this);
    }

    /*
    * This method enable the NFC foreground dispatch, the application call the method onNewIntent
    * when the NFC approch to a TAG while the activity is in the foreground
    *  */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mAdapter!=null)
            mAdapter.enableForegroundDispatch(this, this.pendingIntent, this.readTagFilters, null);
    }

    /*
    * On click of one item of the possible values the variable valBaudrate is setted with
    * the selcted value
    * */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // Concatenating with "" turns the CharSequence entry into a String. That String is then
        // compared with "-----" and with the cases in writeTag.
        valBaudrate = ""+parent.getItemAtPosition(pos);
        // Enlarges the text of the spinner's first child view each time a selection is made.
        TextView myText = (TextView) parent.getChildAt(0);
        myText.setTextSize(50);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /*
    * On arrive of an intent code (when the NFC approch to a TAG) the method check if
    * the value valBaudrate is setted with a value different by -----, in this case the code
    * call the methos writeTag
    * */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        resultImage.setImageResource(0);
        resultText.setText("");
        // A write is allowed only after StoricValues already holds a baudrate, meaning the old
        // value has been read first.
        if (storic.getBaudrate() != null) {
            if (!valBaudrate.equals("-----")) {
                // Only ACTION_TAG_DISCOVERED intents lead to a write. NDEF_DISCOVERED intents pass
                // the filter but do nothing here.
                if (getIntent().getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
                    detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    writeTag(detectedTag, valBaudrate);
                }
            } else {
                vibrator.vibrate(200);
                Toast.makeText(getApplicationContext(), "Failed, select new value", Toast.LENGTH_SHORT).show();
            }
        }
        else
            Toast.makeText(getApplicationContext(),"You must read the old value",Toast.LENGTH_SHORT).show();
    }

    /*
    * Return to the father activity
    * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        boolean back = true;

        if (id == android.R.id.home)
        {
            finish();
            return back;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
    * The Application write in the TAG the value of the Baudrate
    * */
    public void writeTag(Tag tag, String valore)
    {
        String risultato = "";
        MifareUltralight ultralight = MifareUltralight.get(tag);
        try
        {
            if (ultralight == null) throw new IOException("Not a MIFARE Ultralight tag");
            ultralight.connect();   /*Connect to the TAG*/

            // Each known rate becomes a 4-character ASCII code on page 31, since writePage writes
            // exactly one 4-byte page. For example, "19200" becomes "_19_". Any other string
            // matches no case, writes nothing, and the steps below still run.
            switch (valore) {
                case "9600":
                    risultato = "_09_";
                    ultralight.writePage(31, risultato.getBytes(Charset.forName("US-ASCII")));
                    // Page 50 gets "..M." only after the value page has been written. The date and
                    // energy screens write the same page last as well.
                    ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                    break;
                case "19200":
                    risultato = "_19_";
                    ultralight.writePage(31, risultato.getBytes(Charset.forName("US-ASCII")));
                    ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                    break;
                case "38400":
                    risultato = "_38_";
                    ultralight.writePage(31, risultato.getBytes(Charset.forName("US-ASCII")));
                    ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                    break;
                case "115200":
                    risultato = "_11_";
                    ultralight.writePage(31, risultato.getBytes(Charset.forName("US-ASCII")));
                    ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));
                    break;
            }

            /*
            * Update the StoricValues and the result gui
            * */
            storic.setBaudrate(valore);
            actualValue.setText(storic.getBaudrate());
            vibrator.vibrate(200);
            resultImage.setImageResource(R.drawable.noallert);
            resultText.setText("Baudrate setted");
            Toast.makeText(getApplicationContext(), "Success, you have setup the baudrate in the TAG", Toast.LENGTH_SHORT).show();
        }
        catch (IOException e)
        {
            vibrator.vibrate(200);
            resultImage.setImageResource(R.drawable.allert);
            resultText.setText("Error");
            Toast.makeText(getApplicationContext(), "Failed to write data", Toast.LENGTH_SHORT).show();
        }
        finally
        {
            // close runs after both success and failure. A close error replaces the result with
            // "Error" even after the success toast.
            try
            {
                if (ultralight != null) ultralight.close(); /*if possible disconnect from the TAG*/
            }
            catch (IOException e)
            {
                vibrator.vibrate(200);
                resultImage.setImageResource(R.drawable.allert);
                resultText.setText("Error");
                Toast.makeText(getApplicationContext(),"Failed to write data",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
