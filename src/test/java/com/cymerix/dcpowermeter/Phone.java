package com.cymerix.dcpowermeter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import org.robolectric.RuntimeEnvironment;

/** The phone's side in the tests: NFC on, a tag contact as the intent it delivers. */
final class Phone {
    private Phone() {
    }

    /** NFC switched on, and the values of an earlier test's reads forgotten. */
    static void start() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        StoricValues storic = StoricValues.getIstance();
        storic.setBaudrate(null);
        storic.setDate(null);
        storic.setSlaveAddress(null);
    }

    static Intent contact(Tag tag) {
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
