package com.google.android.gms.auth.blockstore;

/** Stand-in for Google Block Store (a Play services store; none is here): the bytes are kept in a file on this device: the bytes to keep. */
public class StoreBytesData {
    final byte[] bytes;

    private StoreBytesData(byte[] bytes) {
        this.bytes = bytes;
    }

    public static class Builder {
        private byte[] bytes = new byte[0];

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes.clone();
            return this;
        }

        public Builder setShouldBackupToCloud(boolean backup) {
            // Ignored: nothing here goes to cloud backup, unlike Block Store.
            return this;
        }

        public StoreBytesData build() {
            return new StoreBytesData(bytes);
        }
    }
}
