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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen that writes the phone's current date and time to a MifareUltralight tag touched while in
 * the foreground.
 */
public class DateSetup extends AppCompatActivity {

    Vibrator vibrator;
    TextView actualValueDate, resultText;
    StoricValues storic;
    ImageView resultImage;
    NfcAdapter mAdapter;
    PendingIntent pendingIntent;
    IntentFilter[] readTagFilters;
    Tag  detectedTag;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_setup);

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
        actualValueDate = (TextView) findViewById(R.id.textView15);
        resultText = (TextView) findViewById(R.id.textView18);
        resultImage = (ImageView) findViewById(R.id.imageView5);

        /*
        * Enable the NFC
        * */
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        detectedTag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // SINGLE_TOP sends tag intents to onNewIntent of this instance rather than starting a new
        // one.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        readTagFilters = new IntentFilter[]{tagDetected,ndefDetected};

        if (mAdapter!=null)
            if (!mAdapter.isEnabled())
            {
                Toast.makeText(getApplicationContext(),"NFC IS DISABLE",Toast.LENGTH_LONG).show();
                Intent in = new Intent(Settings.ACTION_NFC_SETTINGS);
                startActivity(in);
            }

        /*
        * Retive the last value from the StoricValues, if exists
        * */
        if (storic.getDate() != null)
            actualValueDate.setText(storic.getDate());
        else
            actualValueDate.setText("...");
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
    * On arrive of an intent code (when the NFC approch to a TAG) call the method
    * writeTag to write the new date and time to the TAG
    * */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        resultImage.setImageResource(0);
        resultText.setText("");
        // A write happens only after a date has been stored in StoricValues, meaning the old value
        // was read first.
        if (storic.getDate() != null) {
            // Only ACTION_TAG_DISCOVERED intents write. NDEF_DISCOVERED intents are received but
            // ignored.
            if (getIntent().getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
                detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                writeTag(detectedTag);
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
    * The Application write on the TAG the date and time
    * */
    public void writeTag(Tag tag)
    {
        MifareUltralight ultralight = MifareUltralight.get(tag);
        try
        {
            if (ultralight == null) throw new IOException("Not a MIFARE Ultralight tag");
            ultralight.connect();   /*Connect to the TAG*/

            // This pattern always yields 19 characters: 8 for the time, one comma, and 10 for the
            // date. The substring bounds below depend on that length.
            SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm:ss,dd:MM:yyyy");    /*Retive the date and time*/
            String date = sdf.format(new Date());

            /*
            * Splits the date in 4 character pieces, one for each page of the TAG
            * */
            String one_page = date.substring(0, 3);
            String two_page = date.substring(3, 7);
            String three_page = date.substring(7, 11);
            String four_page = date.substring(11, 15);
            String five_page = date.substring(15, 19);
            String six_page = "/...";
            // The prefix is added after slicing, so page 32 holds "/" followed by the two hour
            // digits and the first colon.
            one_page = "/".concat(one_page);

            /*
            * Write 6 different pages
            * */
            ultralight.writePage(32, one_page.getBytes(Charset.forName("US-ASCII")));
            ultralight.writePage(33, two_page.getBytes(Charset.forName("US-ASCII")));
            ultralight.writePage(34, three_page.getBytes(Charset.forName("US-ASCII")));
            ultralight.writePage(35, four_page.getBytes(Charset.forName("US-ASCII")));
            ultralight.writePage(36, five_page.getBytes(Charset.forName("US-ASCII")));
            ultralight.writePage(37, six_page.getBytes(Charset.forName("US-ASCII")));
            ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));

            /*
            * Update the StoricValues and the result gui
            * */
            storic.setDate(date);
            actualValueDate.setText(storic.getDate());
            vibrator.vibrate(200);
            resultImage.setImageResource(R.drawable.noallert);
            resultText.setText("Date ande time setted");
            Toast.makeText(getApplicationContext(), "Success, you have update the date of the system", Toast.LENGTH_SHORT).show();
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
            // A close failure shows "Error" without vibrating, unlike the write failure above.
            try
            {
                if (ultralight != null) ultralight.close(); /*if possible disconnect from the TAG*/
            }
            catch (IOException e)
            {
                resultImage.setImageResource(R.drawable.allert);
                resultText.setText("Error");
                Toast.makeText(getApplicationContext(), "Failed to write data", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
