package com.Renrivo.android.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;

/**
 * Reads NFC tag intents.
 */
public class NFCReader {

    /**
     * The tag's id as upper-case hex text (e.g. "04A3B2C1"), or null when the intent has none.
     */
    public String getDataFromIntent(Intent _intent) {
        byte[] id = _intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : id) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
