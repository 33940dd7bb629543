package com.google.android.gms.auth.blockstore;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.nio.file.Files;

/** Stand-in for Google Block Store (a Play services store; none is here): the bytes are kept in a file on this device, the app's no-backup folder. */
public class BlockstoreClient {
    private final File store;

    BlockstoreClient(Context context) {
        // This file is lost when app data is cleared, unlike Block Store data, which Play services
        // keeps.
        store = new File(context.getNoBackupFilesDir(), "blockstore.bin");
    }

    /** Keeps the bytes; answers how many were kept. */
    public Task<Integer> storeBytes(StoreBytesData data) {
        try {
            Files.write(store.toPath(), data.bytes);
            return Tasks.forResult(data.bytes.length);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The kept bytes; empty when none were kept. */
    public Task<byte[]> retrieveBytes() {
        try {
            return Tasks.forResult(store.exists() ? Files.readAllBytes(store.toPath()) : new byte[0]);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
