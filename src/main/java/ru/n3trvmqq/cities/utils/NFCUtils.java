package ru.n3trvmqq.cities.utils;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads entity links written on NFC tags.
 */
public class NFCUtils {

    /**
     * The entity id of the link in the first record of the tag's first message, a URI record or a
     * text record holding the link; null when the intent carries no tag message.
     */
    public static String parseNdefData(Intent intent) {
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            return null;
        }
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) {
            return null;
        }
        NdefRecord record = ((NdefMessage) messages[0]).getRecords()[0];
        Uri uri = record.toUri();
        if (uri == null && record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            // Text record payload: a status byte (UTF-16 flag and language code length), the
            // language code, then the text.
            byte[] payload = record.getPayload();
            int languageLength = payload[0] & 0x3F;
            uri = Uri.parse(new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                    (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16));
        }
        if (uri == null) {
            return null;
        }
        return MiscellaneousUtil.extractEntityId(uri);
    }
}
