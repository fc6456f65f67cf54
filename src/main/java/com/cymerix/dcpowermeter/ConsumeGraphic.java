/*
 * Shows the last ten energy values of one chosen sensor, read from an NFC tag and drawn as a line
 * chart. onCreate takes the sensor name from the launching intent, sets up the chart and prepares
 * NFC foreground dispatch, which onResume and onPause switch on and off so that tag intents reach
 * onNewIntent of this same activity. The step field splits each reading into two tag taps. The
 * first tap writes the sensor name into page 98 of the tag through writeTag. The next tap reads
 * the whole tag content through Ntag_I2C_Demo, then decodes and plots the 40-byte block that
 * belongs to that sensor. A progress dialog stays open between the two taps, and each failure path
 * handled here closes it and sets step back to 0.
 */
package com.cymerix.dcpowermeter;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything runs on the main thread. onNewIntent, writeTag and the dialog helpers share the step,
 * progressDialog and detectedTag fields, so any new code that talks to the tag must keep step and
 * the dialog consistent with each other.
 */
public class ConsumeGraphic extends AppCompatActivity {


    // Variabili per NFC
    Vibrator v;
    /**
     * Phase of the two-tap exchange: 0 means the next tap writes the sensor request, 1 means the
     * next tap reads and plots. No other value is ever assigned.
     */
    int step;
    /**
     * Created again on every reading tap and bound to the tag of that tap, so no reader outlives
     * the tag it was made for.
     */
    public Ntag_I2C_Demo demo;
    /**
     * Null on devices without NFC hardware. Every use checks for null first, so the screen still
     * opens on such a device but never receives a tag.
     */
    NfcAdapter mAdapter;
    /**
     * Built in onCreate and reused by every onResume call.
     */
    PendingIntent pendingIntent;
    IntentFilter[] readTagFilters;
    /**
     * Tag of the latest tap. writeTag and the reader both take it from here, so it must be
     * refreshed before either runs.
     */
    Tag detectedTag;
    /**
     * Expected to be " S1" to " S6", with the leading space. The switch in onNewIntent compares
     * against exactly these strings, and writeTag drops the first character before writing.
     */
    String sensorNumber;

    // Variabili per il progressdialog
    ProgressDialog progressDialog;


    // Variabili per il grafico
    LineChart chart;
    /**
     * entries, dataSet and lineData are replaced as a whole on each successful read. The chart
     * keeps showing the last set until the next read replaces it.
     */
    List<Entry> entries;
    LineDataSet dataSet;
    LineData lineData;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the toolbar and chart ids looked up below, or the casts and
        // calls that follow fail.
        setContentView(R.layout.activity_consume_graphic);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A tap on this icon reaches onOptionsItemSelected as android.R.id.home, which closes the
        // screen.
        toolbar.setNavigationIcon(R.mipmap.backarrow);
        setSupportActionBar(toolbar);



        // Every visit starts in the writing phase, whatever state a previous instance had.
        step = 0;
        v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Returns null when the device has no NFC hardware.
        mAdapter = NfcAdapter.getDefaultAdapter(this);


        // Set only when a tag intent started the activity. Otherwise it stays null until the first
        // tap reaches onNewIntent.
        detectedTag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // FLAG_ACTIVITY_SINGLE_TOP makes a tag seen while this screen is in front go to
        // onNewIntent of the running instance instead of starting a second copy.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // Both actions are dispatched to this screen, but onNewIntent only handles TAG_DISCOVERED.
        // An NDEF intent ends in its "No TAG found" branch, which also resets step.
        readTagFilters = new IntentFilter[]{tagDetected,ndefDetected};


        if(mAdapter != null){
            // If NFC exists but is switched off, the system NFC settings screen opens on top of
            // this one. Returning from it resumes this activity, and onResume then enables
            // dispatch.
            if (!mAdapter.isEnabled()){
                Toast.makeText(this.getApplicationContext(),"NFC IS DISABLE",Toast.LENGTH_LONG).show();
                startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
            }
        }

        // configurazione grafico
        final Description desc = new Description();
        desc.setText("Last ten ENERGY values");

        chart = (LineChart) findViewById(R.id.chart);

        chart.setDescription(desc);
        // This text stays visible until the first successful read gives the chart data.
        chart.setNoDataText("Put the phone on the NFC");
        chart.setNoDataTextColor(Color.BLACK);
        // Only the left axis carries values. The x axis sits at the bottom and shows the ten
        // positions 0 to 9.
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // A maximum x scale of 1 keeps all ten points in view, because pinching cannot widen any
        // part of the x range.
        chart.getViewPortHandler().setMaximumScaleX(1);  // Fondamentale per non zoommare
        // Redraws at once so the empty chart shows the no-data text before any tap.
        chart.invalidate();

        Bundle dato = getIntent().getExtras();

        // Without extras, sensorNumber stays null. Both writeTag and the switch in onNewIntent
        // rely on it being set.
        if(dato != null){

            sensorNumber = dato.getString("sensorNumber");

        }




    }





    // Grafico class formatter
    public class MyValueFormatter implements IValueFormatter
    {
        /**
         * Labels each point with Float.toString of its y value. The plotted values are whole
         * numbers after integer division, so a point of 12 shows as "12.0".
         */
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
        {
            return Float.toString(value);
        }
    }




    // ------------------------------------------------------------------------------------------
    // ------------------ NFC Manager -----------------------------------------------------------







    @Override
    public void onPause(){
        super.onPause();
        // Foreground dispatch may only be active while the activity is resumed, so it is switched
        // off here and back on in onResume.
        if(mAdapter != null)
            mAdapter.disableForegroundDispatch(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // A null tech list means only the two intent filters decide which tag intents this screen
        // receives.
        if(mAdapter != null)
            mAdapter.enableForegroundDispatch(this, pendingIntent, readTagFilters,null);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Without setIntent, getIntent() on the next line would still return the intent that
        // launched the activity, not the tag intent that just arrived.
        setIntent(intent);

        // Entro qui quando viene rilevato il Tag
        if(getIntent().getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)){


            try{

                // Refreshes detectedTag for this tap, so both the write and the read use the tag
                // that is touching the phone now.
                detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);


            }catch (Exception e){

                // If the extra cannot be read, the exchange goes back to the writing phase and any
                // open dialog closes before the retry message.
                step = 0;
                if(progressDialog != null) {
                    progressDialogDismiss();
                }
                Toast.makeText(this.getApplicationContext(), "Please retry", Toast.LENGTH_SHORT).show();

            }




            // Every TAG_DISCOVERED tap gives a 200 ms vibration before either phase runs.
            v.vibrate(200);

            // One reading takes two taps. The first tap (step 0) opens the waiting dialog and
            // writes the chosen sensor to the tag; a failed write closes it and keeps step 0. The
            // second tap (step 1) reads and plots, and then step goes back to 0.
            if(step == 0){

                // step is set before writeTag because the failure paths of writeTag set it back to
                // 0. In the other order, a failed write would be overwritten and the next tap
                // would try to read.
                step = 1;
                // The dialog opens before the write so that the failure handlers in writeTag have
                // a dialog to close. On success it stays open until the reading tap.
                progressDialogAppear();
                writeTag(detectedTag, sensorNumber);

            }else{

                // A fresh reader for the tag of this tap, created with this activity as context.
                demo = new Ntag_I2C_Demo(detectedTag, this, null,0);
                if(progressDialog != null) {
                    // The dialog closes before the read starts, so it is gone whatever the read
                    // returns.
                    progressDialogDismiss();
                }

                // Every index used below must exist in this array. The S6 case reads up to index
                // 843, so the content must be at least 844 bytes long for that sensor.
                byte[] response = demo.readTagContent();
                if (response == null) {
                    // The read failed, e.g. the phone left the tag: the next tap starts over.
                    step = 0;
                    Toast.makeText(this.getApplicationContext(), "Please retry", Toast.LENGTH_SHORT).show();
                    return;
                }

                // recupero il valore di energia dal tag e lo plotto per ogni sensore
                // Una volta che il sensore è identificato, eseguo il codice specifico

                String valore1, valore2, valore3, valore4, valore5, valore6, valore7, valore8, valore9, valore10;
                long energia1, energia2, energia3, energia4, energia5, energia6, energia7, energia8, energia9, energia10;



                // A string switch compares with equals. A name outside " S1" to " S6" matches no
                // case, leaves the chart unchanged and still resets step below.
                switch(sensorNumber){
                    case " S1":

                        Log.d("sensore numero switch", sensorNumber);

                        // Each value joins four consecutive bytes into eight hex digits, most
                        // significant byte first. %02x on a byte always gives two lowercase
                        // digits, also for negative bytes. For example, bytes 00 01 e2 40 give
                        // "0001e240". The S1 block covers indices 404 to 443.
                        valore1 = String.format("%02x", response[404]) + String.format("%02x", response[405]) + String.format("%02x", response[406]) + String.format("%02x", response[407]);
                        valore2 = String.format("%02x", response[408]) + String.format("%02x", response[409]) + String.format("%02x", response[410]) + String.format("%02x", response[411]);
                        valore3 = String.format("%02x", response[412]) + String.format("%02x", response[413]) + String.format("%02x", response[414]) + String.format("%02x", response[415]);
                        valore4 = String.format("%02x", response[416]) + String.format("%02x", response[417]) + String.format("%02x", response[418]) + String.format("%02x", response[419]);
                        valore5 = String.format("%02x", response[420]) + String.format("%02x", response[421]) + String.format("%02x", response[422]) + String.format("%02x", response[423]);
                        valore6 = String.format("%02x", response[424]) + String.format("%02x", response[425]) + String.format("%02x", response[426]) + String.format("%02x", response[427]);
                        valore7 = String.format("%02x", response[428]) + String.format("%02x", response[429]) + String.format("%02x", response[430]) + String.format("%02x", response[431]);
                        valore8 = String.format("%02x", response[432]) + String.format("%02x", response[433]) + String.format("%02x", response[434]) + String.format("%02x", response[435]);
                        valore9 = String.format("%02x", response[436]) + String.format("%02x", response[437]) + String.format("%02x", response[438]) + String.format("%02x", response[439]);
                        valore10 = String.format("%02x", response[440]) + String.format("%02x", response[441]) + String.format("%02x", response[442]) + String.format("%02x", response[443]);

                        // For example, "0001e240" parses to 123456, and integer division by 1000
                        // gives 123, dropping the remaining 456. Eight hex digits give at most
                        // 4294967295, which fits in a long, so a result is never larger than
                        // 4294967.
                        energia1 = Long.parseLong(valore1, 16)/1000;
                        energia2 = Long.parseLong(valore2, 16)/1000;
                        energia3 = Long.parseLong(valore3, 16)/1000;
                        energia4 = Long.parseLong(valore4, 16)/1000;
                        energia5 = Long.parseLong(valore5, 16)/1000;
                        energia6 = Long.parseLong(valore6, 16)/1000;
                        energia7 = Long.parseLong(valore7, 16)/1000;
                        energia8 = Long.parseLong(valore8, 16)/1000;
                        energia9 = Long.parseLong(valore9, 16)/1000;
                        energia10 = Long.parseLong(valore10, 16)/1000;


                        // A new list each time, so points from an earlier read or another sensor
                        // never mix into this one.
                        entries = new ArrayList<Entry>();

                        // The x value is the position of the value inside the block: the bytes at
                        // 404 to 407 become x = 0 and those at 440 to 443 become x = 9.
                        entries.add(new Entry(0, energia1));
                        entries.add(new Entry(1, energia2));
                        entries.add(new Entry(2, energia3));
                        entries.add(new Entry(3, energia4));
                        entries.add(new Entry(4, energia5));
                        entries.add(new Entry(5, energia6));
                        entries.add(new Entry(6, energia7));
                        entries.add(new Entry(7, energia8));
                        entries.add(new Entry(8, energia9));
                        entries.add(new Entry(9, energia10));

                        // The label appears in the chart legend. Every case uses the same label
                        // and styling, so only the data changes between sensors.
                        dataSet = new LineDataSet(entries, "Energy kW/h");

                        dataSet.setColor(Color.rgb(216, 6, 22));
                        dataSet.setFillColor(Color.rgb(230,99,86));
                        dataSet.setCircleColor(Color.rgb(202, 5, 23));
                        dataSet.setDrawFilled(true);
                        // Shows each point's value above it in the format of MyValueFormatter.
                        dataSet.setValueFormatter(new MyValueFormatter());


                        lineData = new LineData(dataSet);

                        // setData only hands over the new data. invalidate on the next line is
                        // what makes the chart redraw with it.
                        chart.setData(lineData);
                        chart.invalidate();


                        break;
                    // The S2 block covers indices 484 to 523. It is decoded and plotted the same
                    // way as S1, and each hex string is also logged before parsing. The blocks
                    // start 80 bytes apart, at 404, 484, 564, 644, 724 and 804, and each one uses
                    // 40 bytes.
                    case " S2":

                        Log.d("sensore numero switch", sensorNumber);
                        valore1 = String.format("%02x", response[484]) + String.format("%02x", response[485]) + String.format("%02x", response[486]) + String.format("%02x", response[487]);
                        valore2 = String.format("%02x", response[488]) + String.format("%02x", response[489]) + String.format("%02x", response[490]) + String.format("%02x", response[491]);
                        valore3 = String.format("%02x", response[492]) + String.format("%02x", response[493]) + String.format("%02x", response[494]) + String.format("%02x", response[495]);
                        valore4 = String.format("%02x", response[496]) + String.format("%02x", response[497]) + String.format("%02x", response[498]) + String.format("%02x", response[499]);
                        valore5 = String.format("%02x", response[500]) + String.format("%02x", response[501]) + String.format("%02x", response[502]) + String.format("%02x", response[503]);
                        valore6 = String.format("%02x", response[504]) + String.format("%02x", response[505]) + String.format("%02x", response[506]) + String.format("%02x", response[507]);
                        valore7 = String.format("%02x", response[508]) + String.format("%02x", response[509]) + String.format("%02x", response[510]) + String.format("%02x", response[511]);
                        valore8 = String.format("%02x", response[512]) + String.format("%02x", response[513]) + String.format("%02x", response[514]) + String.format("%02x", response[515]);
                        valore9 = String.format("%02x", response[516]) + String.format("%02x", response[517]) + String.format("%02x", response[518]) + String.format("%02x", response[519]);
                        valore10 = String.format("%02x", response[520]) + String.format("%02x", response[521]) + String.format("%02x", response[522]) + String.format("%02x", response[523]);

                        Log.d("sensor 2 ", valore1);
                        Log.d("sensor 2 ", valore2);
                        Log.d("sensor 2 ", valore3);
                        Log.d("sensor 2 ", valore4);
                        Log.d("sensor 2 ", valore5);
                        Log.d("sensor 2 ", valore6);
                        Log.d("sensor 2 ", valore7);
                        Log.d("sensor 2 ", valore8);
                        Log.d("sensor 2 ", valore9);
                        Log.d("sensor 2 ", valore10);


                        energia1 = Long.parseLong(valore1, 16)/1000;
                        energia2 = Long.parseLong(valore2, 16)/1000;
                        energia3 = Long.parseLong(valore3, 16)/1000;
                        energia4 = Long.parseLong(valore4, 16)/1000;
                        energia5 = Long.parseLong(valore5, 16)/1000;
                        energia6 = Long.parseLong(valore6, 16)/1000;
                        energia7 = Long.parseLong(valore7, 16)/1000;
                        energia8 = Long.parseLong(valore8, 16)/1000;
                        energia9 = Long.parseLong(valore9, 16)/1000;
                        energia10 = Long.parseLong(valore10, 16)/1000;


                        entries = new ArrayList<Entry>();

                        entries.add(new Entry(0, energia1));
                        entries.add(new Entry(1, energia2));
                        entries.add(new Entry(2, energia3));
                        entries.add(new Entry(3, energia4));
                        entries.add(new Entry(4, energia5));
                        entries.add(new Entry(5, energia6));
                        entries.add(new Entry(6, energia7));
                        entries.add(new Entry(7, energia8));
                        entries.add(new Entry(8, energia9));
                        entries.add(new Entry(9, energia10));

                        dataSet = new LineDataSet(entries, "Energy kW/h");

                        dataSet.setColor(Color.rgb(216, 6, 22));
                        dataSet.setFillColor(Color.rgb(230,99,86));
                        dataSet.setCircleColor(Color.rgb(202, 5, 23));
                        dataSet.setDrawFilled(true);
                        dataSet.setValueFormatter(new MyValueFormatter());


                        lineData = new LineData(dataSet);

                        chart.setData(lineData);
                        chart.invalidate();



                        break;
                    // The S3 block covers indices 564 to 603, with the same decoding, logging and
                    // plotting as S2.
                    case " S3":

                        Log.d("sensore numero switch", sensorNumber);

                        valore1 = String.format("%02x", response[564]) + String.format("%02x", response[565]) + String.format("%02x", response[566]) + String.format("%02x", response[567]);
                        valore2 = String.format("%02x", response[568]) + String.format("%02x", response[569]) + String.format("%02x", response[570]) + String.format("%02x", response[571]);
                        valore3 = String.format("%02x", response[572]) + String.format("%02x", response[573]) + String.format("%02x", response[574]) + String.format("%02x", response[575]);
                        valore4 = String.format("%02x", response[576]) + String.format("%02x", response[577]) + String.format("%02x", response[578]) + String.format("%02x", response[579]);
                        valore5 = String.format("%02x", response[580]) + String.format("%02x", response[581]) + String.format("%02x", response[582]) + String.format("%02x", response[583]);
                        valore6 = String.format("%02x", response[584]) + String.format("%02x", response[585]) + String.format("%02x", response[586]) + String.format("%02x", response[587]);
                        valore7 = String.format("%02x", response[588]) + String.format("%02x", response[589]) + String.format("%02x", response[590]) + String.format("%02x", response[591]);
                        valore8 = String.format("%02x", response[592]) + String.format("%02x", response[593]) + String.format("%02x", response[594]) + String.format("%02x", response[595]);
                        valore9 = String.format("%02x", response[596]) + String.format("%02x", response[597]) + String.format("%02x", response[598]) + String.format("%02x", response[599]);
                        valore10 = String.format("%02x", response[600]) + String.format("%02x", response[601]) + String.format("%02x", response[602]) + String.format("%02x", response[603]);

                        Log.d("sensor 3 ", valore1);
                        Log.d("sensor 3 ", valore2);
                        Log.d("sensor 3 ", valore3);
                        Log.d("sensor 3 ", valore4);
                        Log.d("sensor 3 ", valore5);
                        Log.d("sensor 3 ", valore6);
                        Log.d("sensor 3 ", valore7);
                        Log.d("sensor 3 ", valore8);
                        Log.d("sensor 3 ", valore9);
                        Log.d("sensor 3 ", valore10);


                        energia1 = Long.parseLong(valore1, 16)/1000;
                        energia2 = Long.parseLong(valore2, 16)/1000;
                        energia3 = Long.parseLong(valore3, 16)/1000;
                        energia4 = Long.parseLong(valore4, 16)/1000;
                        energia5 = Long.parseLong(valore5, 16)/1000;
                        energia6 = Long.parseLong(valore6, 16)/1000;
                        energia7 = Long.parseLong(valore7, 16)/1000;
                        energia8 = Long.parseLong(valore8, 16)/1000;
                        energia9 = Long.parseLong(valore9, 16)/1000;
                        energia10 = Long.parseLong(valore10, 16)/1000;


                        entries = new ArrayList<Entry>();

                        entries.add(new Entry(0, energia1));
                        entries.add(new Entry(1, energia2));
                        entries.add(new Entry(2, energia3));
                        entries.add(new Entry(3, energia4));
                        entries.add(new Entry(4, energia5));
                        entries.add(new Entry(5, energia6));
                        entries.add(new Entry(6, energia7));
                        entries.add(new Entry(7, energia8));
                        entries.add(new Entry(8, energia9));
                        entries.add(new Entry(9, energia10));

                        dataSet = new LineDataSet(entries, "Energy kW/h");

                        dataSet.setColor(Color.rgb(216, 6, 22));
                        dataSet.setFillColor(Color.rgb(230,99,86));
                        dataSet.setCircleColor(Color.rgb(202, 5, 23));
                        dataSet.setDrawFilled(true);
                        dataSet.setValueFormatter(new MyValueFormatter());


                        lineData = new LineData(dataSet);

                        chart.setData(lineData);
                        chart.invalidate();



                        break;
                    // The S4 block covers indices 644 to 683, with the same decoding, logging and
                    // plotting as S2.
                    case " S4":

                        Log.d("sensore numero switch", sensorNumber);

                        valore1 = String.format("%02x", response[644]) + String.format("%02x", response[645]) + String.format("%02x", response[646]) + String.format("%02x", response[647]);
                        valore2 = String.format("%02x", response[648]) + String.format("%02x", response[649]) + String.format("%02x", response[650]) + String.format("%02x", response[651]);
                        valore3 = String.format("%02x", response[652]) + String.format("%02x", response[653]) + String.format("%02x", response[654]) + String.format("%02x", response[655]);
                        valore4 = String.format("%02x", response[656]) + String.format("%02x", response[657]) + String.format("%02x", response[658]) + String.format("%02x", response[659]);
                        valore5 = String.format("%02x", response[660]) + String.format("%02x", response[661]) + String.format("%02x", response[662]) + String.format("%02x", response[663]);
                        valore6 = String.format("%02x", response[664]) + String.format("%02x", response[665]) + String.format("%02x", response[666]) + String.format("%02x", response[667]);
                        valore7 = String.format("%02x", response[668]) + String.format("%02x", response[669]) + String.format("%02x", response[670]) + String.format("%02x", response[671]);
                        valore8 = String.format("%02x", response[672]) + String.format("%02x", response[673]) + String.format("%02x", response[674]) + String.format("%02x", response[675]);
                        valore9 = String.format("%02x", response[676]) + String.format("%02x", response[677]) + String.format("%02x", response[678]) + String.format("%02x", response[679]);
                        valore10 = String.format("%02x", response[680]) + String.format("%02x", response[681]) + String.format("%02x", response[682]) + String.format("%02x", response[683]);

                        Log.d("sensor 4 ", valore1);
                        Log.d("sensor 4 ", valore2);
                        Log.d("sensor 4 ", valore3);
                        Log.d("sensor 4 ", valore4);
                        Log.d("sensor 4 ", valore5);
                        Log.d("sensor 4 ", valore6);
                        Log.d("sensor 4 ", valore7);
                        Log.d("sensor 4 ", valore8);
                        Log.d("sensor 4 ", valore9);
                        Log.d("sensor 4 ", valore10);


                        energia1 = Long.parseLong(valore1, 16)/1000;
                        energia2 = Long.parseLong(valore2, 16)/1000;
                        energia3 = Long.parseLong(valore3, 16)/1000;
                        energia4 = Long.parseLong(valore4, 16)/1000;
                        energia5 = Long.parseLong(valore5, 16)/1000;
                        energia6 = Long.parseLong(valore6, 16)/1000;
                        energia7 = Long.parseLong(valore7, 16)/1000;
                        energia8 = Long.parseLong(valore8, 16)/1000;
                        energia9 = Long.parseLong(valore9, 16)/1000;
                        energia10 = Long.parseLong(valore10, 16)/1000;


                        entries = new ArrayList<Entry>();

                        entries.add(new Entry(0, energia1));
                        entries.add(new Entry(1, energia2));
                        entries.add(new Entry(2, energia3));
                        entries.add(new Entry(3, energia4));
                        entries.add(new Entry(4, energia5));
                        entries.add(new Entry(5, energia6));
                        entries.add(new Entry(6, energia7));
                        entries.add(new Entry(7, energia8));
                        entries.add(new Entry(8, energia9));
                        entries.add(new Entry(9, energia10));

                        dataSet = new LineDataSet(entries, "Energy kW/h");

                        dataSet.setColor(Color.rgb(216, 6, 22));
                        dataSet.setFillColor(Color.rgb(230,99,86));
                        dataSet.setCircleColor(Color.rgb(202, 5, 23));
                        dataSet.setDrawFilled(true);
                        dataSet.setValueFormatter(new MyValueFormatter());


                        lineData = new LineData(dataSet);

                        chart.setData(lineData);
                        chart.invalidate();

                        break;
                    // The S5 block covers indices 724 to 763, with the same decoding, logging and
                    // plotting as S2.
                    case " S5":


                        Log.d("sensore numero switch", sensorNumber);

                        valore1 = String.format("%02x", response[724]) + String.format("%02x", response[725]) + String.format("%02x", response[726]) + String.format("%02x", response[727]);
                        valore2 = String.format("%02x", response[728]) + String.format("%02x", response[729]) + String.format("%02x", response[730]) + String.format("%02x", response[731]);
                        valore3 = String.format("%02x", response[732]) + String.format("%02x", response[733]) + String.format("%02x", response[734]) + String.format("%02x", response[735]);
                        valore4 = String.format("%02x", response[736]) + String.format("%02x", response[737]) + String.format("%02x", response[738]) + String.format("%02x", response[739]);
                        valore5 = String.format("%02x", response[740]) + String.format("%02x", response[741]) + String.format("%02x", response[742]) + String.format("%02x", response[743]);
                        valore6 = String.format("%02x", response[744]) + String.format("%02x", response[745]) + String.format("%02x", response[746]) + String.format("%02x", response[747]);
                        valore7 = String.format("%02x", response[748]) + String.format("%02x", response[749]) + String.format("%02x", response[750]) + String.format("%02x", response[751]);
                        valore8 = String.format("%02x", response[752]) + String.format("%02x", response[753]) + String.format("%02x", response[754]) + String.format("%02x", response[755]);
                        valore9 = String.format("%02x", response[756]) + String.format("%02x", response[757]) + String.format("%02x", response[758]) + String.format("%02x", response[759]);
                        valore10 = String.format("%02x", response[760]) + String.format("%02x", response[761]) + String.format("%02x", response[762]) + String.format("%02x", response[763]);

                        Log.d("sensor 5 ", valore1);
                        Log.d("sensor 5 ", valore2);
                        Log.d("sensor 5 ", valore3);
                        Log.d("sensor 5 ", valore4);
                        Log.d("sensor 5 ", valore5);
                        Log.d("sensor 5 ", valore6);
                        Log.d("sensor 5 ", valore7);
                        Log.d("sensor 5 ", valore8);
                        Log.d("sensor 5 ", valore9);
                        Log.d("sensor 5 ", valore10);


                        energia1 = Long.parseLong(valore1, 16)/1000;
                        energia2 = Long.parseLong(valore2, 16)/1000;
                        energia3 = Long.parseLong(valore3, 16)/1000;
                        energia4 = Long.parseLong(valore4, 16)/1000;
                        energia5 = Long.parseLong(valore5, 16)/1000;
                        energia6 = Long.parseLong(valore6, 16)/1000;
                        energia7 = Long.parseLong(valore7, 16)/1000;
                        energia8 = Long.parseLong(valore8, 16)/1000;
                        energia9 = Long.parseLong(valore9, 16)/1000;
                        energia10 = Long.parseLong(valore10, 16)/1000;


                        entries = new ArrayList<Entry>();

                        entries.add(new Entry(0, energia1));
                        entries.add(new Entry(1, energia2));
                        entries.add(new Entry(2, energia3));
                        entries.add(new Entry(3, energia4));
                        entries.add(new Entry(4, energia5));
                        entries.add(new Entry(5, energia6));
                        entries.add(new Entry(6, energia7));
                        entries.add(new Entry(7, energia8));
                        entries.add(new Entry(8, energia9));
                        entries.add(new Entry(9, energia10));

                        dataSet = new LineDataSet(entries, "Energy kW/h");

                        dataSet.setColor(Color.rgb(216, 6, 22));
                        dataSet.setFillColor(Color.rgb(230,99,86));
                        dataSet.setCircleColor(Color.rgb(202, 5, 23));
                        dataSet.setDrawFilled(true);
                        dataSet.setValueFormatter(new MyValueFormatter());


                        lineData = new LineData(dataSet);

                        chart.setData(lineData);
                        chart.invalidate();

                        break;
                    // The S6 block covers indices 804 to 843. This is the highest offset read from
                    // the tag content.
                    case " S6":
                        Log.d("sensore numero switch", sensorNumber);

                        valore1 = String.format("%02x", response[804]) + String.format("%02x", response[805]) + String.format("%02x", response[806]) + String.format("%02x", response[807]);
                        valore2 = String.format("%02x", response[808]) + String.format("%02x", response[809]) + String.format("%02x", response[810]) + String.format("%02x", response[811]);
                        valore3 = String.format("%02x", response[812]) + String.format("%02x", response[813]) + String.format("%02x", response[814]) + String.format("%02x", response[815]);
                        valore4 = String.format("%02x", response[816]) + String.format("%02x", response[817]) + String.format("%02x", response[818]) + String.format("%02x", response[819]);
                        valore5 = String.format("%02x", response[820]) + String.format("%02x", response[821]) + String.format("%02x", response[822]) + String.format("%02x", response[823]);
                        valore6 = String.format("%02x", response[824]) + String.format("%02x", response[825]) + String.format("%02x", response[826]) + String.format("%02x", response[827]);
                        valore7 = String.format("%02x", response[828]) + String.format("%02x", response[829]) + String.format("%02x", response[830]) + String.format("%02x", response[831]);
                        valore8 = String.format("%02x", response[832]) + String.format("%02x", response[833]) + String.format("%02x", response[834]) + String.format("%02x", response[835]);
                        valore9 = String.format("%02x", response[836]) + String.format("%02x", response[837]) + String.format("%02x", response[838]) + String.format("%02x", response[839]);
                        valore10 = String.format("%02x", response[840]) + String.format("%02x", response[841]) + String.format("%02x", response[842]) + String.format("%02x", response[843]);

                        Log.d("sensor 6 ", valore1);
                        Log.d("sensor 6 ", valore2);
                        Log.d("sensor 6 ", valore3);
                        Log.d("sensor 6 ", valore4);
                        Log.d("sensor 6 ", valore5);
                        Log.d("sensor 6 ", valore6);
                        Log.d("sensor 6 ", valore7);
                        Log.d("sensor 6 ", valore8);
                        Log.d("sensor 6 ", valore9);
                        Log.d("sensor 6 ", valore10);


                        energia1 = Long.parseLong(valore1, 16)/1000;
                        energia2 = Long.parseLong(valore2, 16)/1000;
                        energia3 = Long.parseLong(valore3, 16)/1000;
                        energia4 = Long.parseLong(valore4, 16)/1000;
                        energia5 = Long.parseLong(valore5, 16)/1000;
                        energia6 = Long.parseLong(valore6, 16)/1000;
                        energia7 = Long.parseLong(valore7, 16)/1000;
                        energia8 = Long.parseLong(valore8, 16)/1000;
                        energia9 = Long.parseLong(valore9, 16)/1000;
                        energia10 = Long.parseLong(valore10, 16)/1000;


                        entries = new ArrayList<Entry>();

                        entries.add(new Entry(0, energia1));
                        entries.add(new Entry(1, energia2));
                        entries.add(new Entry(2, energia3));
                        entries.add(new Entry(3, energia4));
                        entries.add(new Entry(4, energia5));
                        entries.add(new Entry(5, energia6));
                        entries.add(new Entry(6, energia7));
                        entries.add(new Entry(7, energia8));
                        entries.add(new Entry(8, energia9));
                        entries.add(new Entry(9, energia10));

                        dataSet = new LineDataSet(entries, "Energy kW/h");

                        dataSet.setColor(Color.rgb(216, 6, 22));
                        dataSet.setFillColor(Color.rgb(230,99,86));
                        dataSet.setCircleColor(Color.rgb(202, 5, 23));
                        dataSet.setDrawFilled(true);
                        dataSet.setValueFormatter(new MyValueFormatter());


                        lineData = new LineData(dataSet);

                        chart.setData(lineData);
                        chart.invalidate();



                        break;
                    // No chart update here. Control still reaches the step reset after the switch,
                    // so the next tap writes again.
                    default:
                        break;

                }




                // Risetto lo step per la prossima lettura dei sensori
                step = 0;



            }

        }
        else{

            // Reached for any action other than TAG_DISCOVERED, such as the NDEF intents allowed
            // by readTagFilters. The exchange restarts from the writing phase.
            if(progressDialog != null) {
                progressDialogDismiss();
            }
            step = 0;
            Toast.makeText(this.getApplicationContext(), "No TAG found", Toast.LENGTH_LONG).show();
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The home id is the toolbar navigation icon set in onCreate. Any other item goes to the
        // default handling, and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                ret = true;
                //on Click on back button take user to previous screen.
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Sends the sensor request to the tag as one four-byte page. On success it only vibrates. On
     * any IOException, whether from connecting, writing or closing, it closes the dialog, sets
     * step back to 0 and shows a message. A successful write followed by a failed close is
     * therefore handled as a failure too.
     */
    public void writeTag(Tag myTag, String valore) {

        // A char joined with a String gives string concatenation, so " S1" becomes ".S1.", which
        // is four ASCII bytes.
        String risultato = '.' + valore.substring(1) + '.';

        // MifareUltralight.get returns null for a tag that does not support this technology. The
        // check inside the try turns that case into the normal write-failure path.
        MifareUltralight ultralight = MifareUltralight.get(myTag);

        try {

            // The tag must be connected before writePage, and the finally block closes it even
            // after a failed write. A tag without MIFARE Ultralight fails the same way.
            if (ultralight == null) throw new IOException("Not a MIFARE Ultralight tag");
            ultralight.connect();

                // Scrivo il sensore richiesto, tra due punti, nella pagina 98 del tag


                Log.d("cosa scrivo?: ", risultato);

                // writePage writes exactly one four-byte page. The request fits only when
                // sensorNumber has three characters, as " S1" to " S6" do.
                ultralight.writePage(98, risultato.getBytes(Charset.forName("US-ASCII")));

                // A second vibration after the one in onNewIntent confirms that the page was
                // written.
                v.vibrate(200);

        } catch (IOException e) {

            if(progressDialog != null) {
                progressDialogDismiss();
            }
            // Puts the exchange back into the writing phase, undoing the step = 1 that onNewIntent
            // set before calling writeTag.
            step = 0;
            v.vibrate(200);
            Toast.makeText(this.getApplicationContext(), "Failed to write data",Toast.LENGTH_SHORT).show();

        }
        finally
        {
            try {
                // ultralight is null only when the tag lacked the technology. In that case nothing
                // was opened and nothing needs closing.
                if (ultralight != null) ultralight.close();
            } catch (IOException e) {
                if(progressDialog != null) {
                    progressDialogDismiss();
                }
                step = 0;
                v.vibrate(200);
                Toast.makeText(
                        this.getApplicationContext(),
                        "Failed to write data",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }


    public void progressDialogAppear(){

        // Shows an indeterminate spinner and replaces the stored reference each time.
        // progressDialogDismiss acts on the latest dialog only.
        progressDialog = ProgressDialog.show(this,"Put the phone on the tag", "Waiting the phone that is put on the tag.", true);

    }

    public void progressDialogDismiss(){

        // Calls dismiss without a null check, so callers must ensure progressDialog is set, as
        // every caller in this class does.
        progressDialog.dismiss();

    }





}
