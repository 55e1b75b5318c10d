package ru.n3trvmqq.cities.utils;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

/**
 * Reads entity links written on NFC tags.
 */
public class NFCUtils {

    /**
     * The entity id of the link in the first record of the tag's first message; null when the
     * intent does not come from a tag.
     */
    public static String parseNdefData(Intent intent) {
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            return null;
        }
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // Only the first record of the first message counts, and the id is its URI's last path
        // segment; other records are ignored.
        return MiscellaneousUtil.extractEntityId(((NdefMessage) messages[0]).getRecords()[0].toUri());
    }
}
