package com.cymerix.dcpowermeter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The phone's side in the tests: NFC on, a tag contact as the intent it delivers, the screen read. */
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

    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cymerix.dcpowermeter");
    }

    static Intent contact(Tag tag) {
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** A tag that is no MIFARE Ultralight, such as a payment card: NfcA alone. */
    static Tag notUltralight() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        return new Tag(new byte[]{0x08, 1, 2, 3}, new int[]{TagTechnology.NFC_A}, new Bundle[]{nfcA}, 1, 1, null);
    }

    /** The rows that the list shows, each as its four texts joined by spaces. */
    static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            rows.add(text(row, R.id.numberone).trim() + " " + text(row, R.id.ampere) + " "
                    + text(row, R.id.watt) + " " + text(row, R.id.energy));
        }
        return rows;
    }

    private static String text(ViewGroup row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
