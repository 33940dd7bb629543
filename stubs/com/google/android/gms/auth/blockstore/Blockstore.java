package com.google.android.gms.auth.blockstore;

import android.content.Context;

/** Stand-in for Google Block Store (a Play services store; none is here): the bytes are kept in a file on this device. */
public final class Blockstore {
    private Blockstore() {
    }

    public static BlockstoreClient getClient(Context context) {
        return new BlockstoreClient(context.getApplicationContext());
    }
}
