package com.samsung.vsf.shared.utils.sdlex;

import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * NFC state in the numbering of the platform's adapter states: 1 off, 3 on. A device without NFC
 * reads as off.
 */
public class SvoiceNfcAdapter {

    private static final int STATE_OFF = 1;

    private static final int STATE_ON = 3;

    private final NfcAdapter mNfcAdapter;

    public SvoiceNfcAdapter(Context context) {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
    }

    public int getAdapterState() {
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            return STATE_ON;
        }
        return STATE_OFF;
    }
}
