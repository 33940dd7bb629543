/*
 * Finds the zip's end record by scanning backward for its signature, then reads the comment whose
 * length that record holds.
 */
package com.fenvitix.tools.apkchannel.v1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/** Reads the channel id of a v1-signed APK: the whole comment of its zip, trimmed. */
public class ApkExternalInfoTool {
    static final int EOCD_MAGIC = 0x06054b50;

    /** The offset of the zip's End Of Central Directory record, or -1. */
    public static long findEocd(RandomAccessFile file) throws IOException {
        long length = file.length();
        // The record is 22 bytes plus a comment of at most 0xffff bytes, so only that tail is
        // searched; for a file under 22 bytes the loop starts below stop and returns -1.
        long stop = Math.max(0, length - 22 - 0xffff);
        for (long pos = length - 22; pos >= stop; pos--) {
            file.seek(pos);
            // readInt is big-endian and zip fields are little-endian, hence the byte swap.
            if (Integer.reverseBytes(file.readInt()) == EOCD_MAGIC) {
                return pos;
            }
        }
        return -1;
    }

    /** The comment, or null when it is empty or the file is not a zip. */
    public static String readChannelId(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long eocd = findEocd(file);
            if (eocd < 0) {
                return null;
            }
            file.seek(eocd + 20);
            // The comment length sits at offset 20 as an unsigned little-endian short, from 0 to
            // 65535.
            int length = Short.toUnsignedInt(Short.reverseBytes(file.readShort()));
            byte[] comment = new byte[length];
            file.readFully(comment);
            String id = new String(comment, StandardCharsets.UTF_8).trim();
            return id.isEmpty() ? null : id;
        }
    }
}
