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

/**
 * Reset takes two tag touches. The first shows a confirmation dialog, and only after YES does the
 * next touch write to the tag.
 */
public class EnergyReset extends AppCompatActivity
{
    /**
     * This flag is the only state carried between the two touches. It returns to false after every
     * write or failure, so each reset needs a fresh YES.
     */
    boolean permision = false; /*retive if the user want reset the energy*/
    Vibrator vibrator;
    TextView resultText;
    ProgressDialog progressDialog;
    ImageView resultImage;
    NfcAdapter mAdapter;
    PendingIntent pendingIntent;
    IntentFilter[] readTagFilters;
    Tag  detectedTag;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy_reset);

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
        resultText = (TextView) findViewById(R.id.textView19);
        resultImage = (ImageView) findViewById(R.id.imageView6);

        /*
        * Enable the NFC
        * */
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        detectedTag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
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
    * writeTag to check if the user want to reset the energy
    * */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        resultImage.setImageResource(0);
        resultText.setText("");
        if (getIntent().getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED))
        {
            detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            writeTag(detectedTag);
        }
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
    * The Application check if the permission is true and reset the energy
    * */
    public void writeTag(Tag tag)
    {
        MifareUltralight ultralight = MifareUltralight.get(tag);
        try
        {
            // This branch never connects. The dialog is asynchronous, so writeTag returns
            // immediately, nothing is written on this touch, and finally still calls close.
            if (!permision)
            {
                /*
                * This call a dialog to give the confirm to the user to reset the energy
                * */
                new AlertDialog.Builder(this)
                        .setTitle("WARNING!")
                        .setMessage("Do you want reset the energy?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // permision is set before the progress dialog is created, in the
                                // same handler. Both are therefore in place by the next tag touch.
                                permision = true;
                                Toast.makeText(getApplicationContext(), "Now put the phone on the Tag.", Toast.LENGTH_SHORT).show();
                                progressDialogAppear();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                permision = false;
                            }
                        })
                        .setIcon(R.mipmap.icon)
                        .show();
            }
            else
            {
                /*
                * The energy was reset
                * */
                if (ultralight == null) throw new IOException("Not a MIFARE Ultralight tag");
                ultralight.connect();   /*Connect to the TAG*/
                // Page 42 gets "..1." first, then page 50 gets "..M.", the same last-page step
                // used by the other setup screens.
                ultralight.writePage(42, "..1.".getBytes(Charset.forName("US-ASCII")));
                ultralight.writePage(50, "..M.".getBytes(Charset.forName("US-ASCII")));

                /*
                * Update gui result
                * */
                progressDialogDismiss();
                vibrator.vibrate(200);
                resultImage.setImageResource(R.drawable.noallert);
                resultText.setText("Energy resetted");
                Toast.makeText(getApplicationContext(), "Success, you have reset the energy", Toast.LENGTH_SHORT).show();
                permision = false;
            }
            // This runs after either branch, so a successful reset vibrates twice.
            vibrator.vibrate(200);
        }
        catch (IOException e)
        {
            vibrator.vibrate(200);
            // A null check is needed here because the dialog exists only once YES has been chosen.
            if (progressDialog != null)
                progressDialogDismiss();
            resultImage.setImageResource(R.drawable.allert);
            resultText.setText("Error");
            Toast.makeText(getApplicationContext(),"Failed to write data",Toast.LENGTH_SHORT).show();
            permision = false;
        }
        finally
        {
            try
            {
                if (ultralight != null) ultralight.close(); /*if possible disconnect from the TAG*/
                // progressDialog is never cleared after dismissal, so from the second cycle on,
                // this dismisses the previous dialog again on every touch.
                if (progressDialog != null) {
                    progressDialogDismiss();
                }
            }
            catch (IOException e)
            {
                if (progressDialog != null)
                    progressDialogDismiss();
                resultImage.setImageResource(R.drawable.allert);
                resultText.setText("Error");
                Toast.makeText(getApplicationContext(),"Failed to write data",Toast.LENGTH_SHORT).show();
                permision = false;
            }
        }
    }

    /**
     * Shows an indeterminate dialog and keeps its reference so that the next tag write, or its
     * failure, can dismiss it.
     */
    public void progressDialogAppear()
    {
        progressDialog = ProgressDialog.show(this, "Put the phone on the tag", "Waiting the phone that is put on the tag.", true);
    }

    /**
     * progressDialog must already exist. This method does no null check of its own.
     */
    public void progressDialogDismiss()
    {
        progressDialog.dismiss();
    }
}
