/*
 * Reads a power-meter tag over NFC while this screen is in front and shows its voltage and six
 * sensor channels. Tag intents come back to this same instance through foreground dispatch, which
 * is turned on in onResume and off in onPause, and arrive in onNewIntent. That method reads the
 * tag content, pulls the baud rate, slave address and date out of the first 200 characters into
 * the shared StoricValues, and parses the dash-separated measurement frame into the list behind
 * the RecyclerView. The time of each good read is saved to a private file, and onCreate shows it
 * again on the next launch.
 */
package com.cymerix.dcpowermeter;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Screen that reads the tag, lists the six sensor readings and opens the settings and chart
 * screens.
 */
public class MainActivity extends AppCompatActivity {

    AudioManager am;
    NfcAdapter mAdapter;
    PendingIntent pendingIntent;
    IntentFilter[] readTagFilters;
    Tag detectedTag;
    RecyclerView rv;
    CurrentAdapter adapter;
    ArrayList<Current> currentList;
    Vibrator v;
    TextView text;
    TextView textData;
    private static int mAuthStatus;
    private static byte[] mPassword;
    public Ntag_I2C_Demo demo;
    StoricValues storic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon);
        setSupportActionBar(toolbar);

        // StoricValues is shared with other screens: MemoryReader checks the slave address stored
        // here before it allows a write.
        storic = StoricValues.getIstance();
        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
        text = (TextView) findViewById(R.id.textView);
        textData = (TextView) findViewById(R.id.textView5);
        rv = (RecyclerView) findViewById(R.id.rvCurrent);
        currentList = new ArrayList<>();
        adapter = new CurrentAdapter(currentList);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = NfcAdapter.getDefaultAdapter(this);
        detectedTag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // FLAG_ACTIVITY_SINGLE_TOP sends a dispatched tag intent to this running instance through
        // onNewIntent instead of starting a new activity.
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

        // 17 bytes is exactly the length of a time saved in the "HH:mm:ss dd/MM/yy" format, for
        // example "14:05:09 03/02/21".
        byte[] resulta = new byte[17];

        // If no read has been saved yet, openFileInput throws FileNotFoundException, which is an
        // IOException, so the label keeps its layout text.
        try {
            FileInputStream fos = openFileInput("last_check");
            fos.read(resulta, 0, 17);
            fos.close();
            String s = new String(resulta);
            if (s != "") {
                textData.setText("Data last sample: " + s);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A tap and a long press do the same thing: both open ConsumeGraphic with the sensor
        // number of the tapped row.
        rv.addOnItemTouchListener(new RecyclerItemClickListener(this, rv, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Current current = currentList.get(position);
                Intent intent = new Intent(
                        MainActivity.this, ConsumeGraphic.class
                );
                intent.putExtra("sensorNumber", current.getSensorNumber());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Current current = currentList.get(position);
                Intent intent = new Intent(
                        MainActivity.this, ConsumeGraphic.class
                );
                intent.putExtra("sensorNumber", current.getSensorNumber());
                startActivity(intent);
            }
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Foreground dispatch is active only between onResume and onPause, so tags are routed here
        // only while this screen is visible.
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

        DateFormat dateFormat;
        Date data;
        String currentDateandTime;

        setIntent(intent);

        byte[] response;
        byte[] tempAsc;

        byte[] part1 = new byte[200];
        byte[] part2 = new byte[200];
        int i;
        int control = 0;
        String suc = "";

        // Only ACTION_TAG_DISCOVERED is processed; an NDEF_DISCOVERED intent goes to the "No TAG
        // found" branch at the end.
        if (getIntent().getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
            try {
                detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // If this fails, control is set to 1, and that keeps the "No data found" message
                // from also appearing later.
                demo = new Ntag_I2C_Demo(detectedTag, this, null, 0);
            } catch (Exception e) {
                storic.setBaudrate(null);
                storic.setDate(null);
                storic.setSlaveAddress(null);
                Toast.makeText(getApplicationContext(), "Please retry", Toast.LENGTH_SHORT).show();
                control = 1;
            }
            // Waits 150 ms before the tag is read.
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            am.setStreamVolume(AudioManager.STREAM_RING, am.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
            v.vibrate(200);

            response = demo.readTagContent();

            try {
                // Every byte outside ' ' to '}' becomes '.', so the text that is split below holds
                // only printable characters; '~' is replaced as well.
                tempAsc = new byte[response.length];
                for (int k = 0; k < response.length; k++) {
                    if ((response[k] >= ' ') && (response[k] <= '}')) {
                        tempAsc[k] = response[k];
                    } else {
                        tempAsc[k] = '.';
                    }
                }

                //separo le prime 200 lettere
                for (i = 0; i < 200; i++) {
                    part1[i] = tempAsc[i];
                    part2[i] = tempAsc[i + 200];
                }

                suc = new String(part1);

                // The text after the first "_" selects the baud rate; for example "..._19_..."
                // gives values[1] = "19" and stores "19200".
                if (suc.contains("_")) {
                    String[] values = suc.split("_");
                    switch (values[1]) {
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
                    }
                } else {
                    storic.setBaudrate("NOT SETTED");
                }
                if (suc.contains("#")) {
                    String[] results2 = suc.split("#");
                    // The field after the first "#" is read as hex and stored as decimal, so
                    // "#7f#" stores "127"; this matches the "#xx#" block that MemoryReader writes.
                    int slaveAddress = Integer.parseInt(results2[1], 16);
                    storic.setSlaveAddress(Integer.toString(slaveAddress));
                } else {
                    storic.setSlaveAddress("NOT SETTED");
                }
                if (suc.contains("/")) {
                    String[] results3 = suc.split("/");
                    // Stores the text between the first and second "/" as the date.
                    storic.setDate(results3[1]);
                } else {
                    storic.setDate("NOT SETTED");
                }
            } catch (Exception e) {
                storic.setBaudrate(null);
                storic.setDate(null);
                storic.setSlaveAddress(null);
                Toast.makeText(getApplicationContext(), "Please retry", Toast.LENGTH_SHORT).show();
                control = 1;
            }

            // A valid frame splits on "-" into exactly 5 fields. Field 1 is the voltage in
            // hundredths and field 3 holds six two-digit currents; any other frame is no data.
            String[] results = suc.split("-");
            Log.d("lunghezza:", Integer.toString(results.length));
            if (results.length == 5 && results[1].matches("\\d+") && results[3].matches("\\d{12}.*")) {
                // The previous timestamp is removed as soon as a valid frame is seen.
                deleteFile("last_check");
                // Field 1 is divided by 100, so "1250" becomes 12.5 V.
                float realVoltage = Float.parseFloat(results[1]) / 100;
                String val1 = results[3].substring(0, 2);
                String val2 = results[3].substring(2, 4);
                String val3 = results[3].substring(4, 6);
                String val4 = results[3].substring(6, 8);
                String val5 = results[3].substring(8, 10);
                String val6 = results[3].substring(10, 12);

                // Power is the current multiplied by the voltage: "03" at 12.5 V gives "37.50".
                String val11 = String.format("%.2f", Float.parseFloat(val1) * realVoltage);
                String val12 = String.format("%.2f", Float.parseFloat(val2) * realVoltage);
                String val13 = String.format("%.2f", Float.parseFloat(val3) * realVoltage);
                String val14 = String.format("%.2f", Float.parseFloat(val4) * realVoltage);
                String val15 = String.format("%.2f", Float.parseFloat(val5) * realVoltage);
                String val16 = String.format("%.2f", Float.parseFloat(val6) * realVoltage);

                // energy counters: 4 raw bytes per sensor, read as a hex number
                String en1 = String.format("%02x", response[275]) + String.format("%02x", response[276]) + String.format("%02x", response[277]) + String.format("%02x", response[278]);
                String en2 = String.format("%02x", response[291]) + String.format("%02x", response[292]) + String.format("%02x", response[293]) + String.format("%02x", response[294]);
                String en3 = String.format("%02x", response[307]) + String.format("%02x", response[308]) + String.format("%02x", response[309]) + String.format("%02x", response[310]);
                String en4 = String.format("%02x", response[323]) + String.format("%02x", response[324]) + String.format("%02x", response[325]) + String.format("%02x", response[326]);
                String en5 = String.format("%02x", response[339]) + String.format("%02x", response[340]) + String.format("%02x", response[341]) + String.format("%02x", response[342]);
                String en6 = String.format("%02x", response[355]) + String.format("%02x", response[356]) + String.format("%02x", response[357]) + String.format("%02x", response[358]);
                // Each block of four bytes becomes eight hex digits read as one number, then
                // integer-divided by 1000; for example 00 01 86 a0 gives 0x186a0 = 100000 and
                // shows "100kW".
                en1 = Long.parseLong(en1, 16) / 1000 + "kW";
                en2 = Long.parseLong(en2, 16) / 1000 + "kW";
                en3 = Long.parseLong(en3, 16) / 1000 + "kW";
                en4 = Long.parseLong(en4, 16) / 1000 + "kW";
                en5 = Long.parseLong(en5, 16) / 1000 + "kW";
                en6 = Long.parseLong(en6, 16) / 1000 + "kW";
                // The list is cleared and refilled in sensor order S1 to S6, and the adapter is
                // notified after each step.
                currentList.clear();
                adapter.notifyDataSetChanged();
                currentList.add(0, new Current(val1 + "A", val11 + "w", " S1", en1));
                currentList.add(1, new Current(val2 + "A", val12 + "w", " S2", en2));
                currentList.add(2, new Current(val3 + "A", val13 + "w", " S3", en3));
                currentList.add(3, new Current(val4 + "A", val14 + "w", " S4", en4));
                currentList.add(4, new Current(val5 + "A", val15 + "w", " S5", en5));
                currentList.add(5, new Current(val6 + "A", val16 + "w", " S6", en6));

                adapter.notifyDataSetChanged();
                Log.d("LETTO:", suc);
                text.setText("Voltage: " + realVoltage+" V");
                // Stored in the same 17-character format that onCreate reads back at startup.
                dateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yy");
                data = new Date();
                currentDateandTime = dateFormat.format(data);

                FileOutputStream fos = null;
                try {
                    fos = openFileOutput("last_check", MODE_PRIVATE);
                    fos.write(currentDateandTime.getBytes());
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                textData.setText("Data last sample: " + currentDateandTime);
            } else {
                // The "No data found" message appears only when neither try block failed; a
                // failure has already shown "Please retry".
                if (control == 0) {
                    text.setText("Place the phone over the NFC");
                    Toast.makeText(getApplicationContext(), "No data found", Toast.LENGTH_SHORT).show();
                    currentList.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "No TAG found", Toast.LENGTH_LONG).show();
            currentList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_principale, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(
                    MainActivity.this, SettingsActivity.class
            );
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    public static int getAuthStatus() {
        return mAuthStatus;
    }

    public static byte[] getPassword() {
        return mPassword;
    }
}
