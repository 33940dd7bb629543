/*
 * Saves a byte array to Google Block Store, or reads it back, through the Play services client of
 * the SDK's current activity. An instance holds either the data to save or nothing, for a read;
 * both calls return at once and finish in Play services listeners.
 */
package com.fenvitix.api.tool;

import android.util.Base64;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.google.android.gms.auth.blockstore.Blockstore;
import com.google.android.gms.auth.blockstore.StoreBytesData;

import org.json.JSONObject;

/**
 * The sign-in data kept in Google Block Store, so that a reinstalled game can sign in again. A read
 * answers through IT.onPluginRetCallback with CODE: the data as base64 under "auth_data", or an error.
 */
public class INTLAuthDataBlockStore {
    public static final int CODE = 1401;
    private final byte[] data;

    private INTLAuthDataBlockStore(byte[] data) {
        this.data = data;
    }

    public static INTLAuthDataBlockStore instanceForRead() {
        return new INTLAuthDataBlockStore(null);
    }

    public static INTLAuthDataBlockStore instanceForSave(byte[] data) {
        return new INTLAuthDataBlockStore(data);
    }

    public void saveAuthDataToBlockStore() {
        // Cloud backup is requested; success only logs the count of bytes stored and failure only
        // logs the error, so the caller is never told the outcome.
        Blockstore.getClient(INTLSDK.getActivity())
                .storeBytes(new StoreBytesData.Builder().setBytes(data).setShouldBackupToCloud(true).build())
                .addOnSuccessListener(n -> INTLLog.i("BlockStore: saved " + n + " bytes"))
                .addOnFailureListener(e -> INTLLog.e("BlockStore: save failed: " + e));
    }

    public void readAuthDataFromBlockStore(final String seqID) {
        // Both outcomes answer with CODE and the caller's seqID, so the answer can be matched to
        // its request; the failure message goes through String.valueOf, so a null message becomes
        // "null".
        Blockstore.getClient(INTLSDK.getActivity()).retrieveBytes()
                .addOnSuccessListener(bytes -> {
                    INTLAuthPluginResult result = new INTLAuthPluginResult(CODE);
                    try {
                        // NO_WRAP keeps the base64 on one line; if building the JSON fails, the
                        // result is still sent with plugin_data_ left unset.
                        result.plugin_data_ = new JSONObject().put("auth_data", Base64.encodeToString(bytes, Base64.NO_WRAP)).toString();
                    } catch (Exception ignored) {
                    }
                    IT.onPluginRetCallback(CODE, result, seqID);
                })
                .addOnFailureListener(e -> IT.onPluginRetCallback(CODE, new INTLResult(CODE, 9999, -1, String.valueOf(e.getMessage())), seqID));
    }
}
