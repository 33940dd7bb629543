/*
 * Follows the zip end record to the central directory offset, checks the 24-byte footer just
 * before it, then scans the id-value pairs of the signing block for the channel id.
 */
package com.fenvitix.tools.apkchannel.v2;

import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel id of a v2-signed APK: the value of the CHANNEL_BLOCK_ID pair in its APK Signing
 * Block (the block before the central directory, which the v2 signature leaves out of what it signs).
 */
public class ApkChannelTool {
    /** The id of the channel pair; the packer that writes the channel uses the same. */
    public static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String MAGIC = "APK Sig Block 42";

    /** The channel, or null when there is no signing block or no channel pair. */
    public static String readChannel(String apkPath) throws IOException {
        if (apkPath == null) {
            throw new IOException("no APK path");
        }
        try (RandomAccessFile file = new RandomAccessFile(apkPath, "r")) {
            long eocd = ApkExternalInfoTool.findEocd(file);
            if (eocd < 0) {
                return null;
            }
            file.seek(eocd + 16);
            // Offset 16 of the end record holds the central directory's start as an unsigned
            // little-endian int.
            long centralDir = Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
            if (centralDir < 24) {
                return null;
            }
            byte[] footer = new byte[24];
            file.seek(centralDir - 24);
            file.readFully(footer);
            ByteBuffer foot = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            // The size excludes its own 8-byte field, so the block starts at centralDir -
            // blockSize - 8 and its pairs at centralDir - blockSize; for blockSize 4120 that gives
            // 4096 bytes of pairs.
            long blockSize = foot.getLong(0);
            // A wrong magic, or a size that would run past the file start or leave no room for the
            // footer, means there is no signing block.
            if (!MAGIC.equals(new String(footer, 8, 16, StandardCharsets.US_ASCII)) || blockSize < 24 || blockSize > centralDir) {
                return null;
            }
            // the pairs lie between the leading size and the trailing size and magic
            byte[] pairs = new byte[(int) (blockSize - 24)];
            file.seek(centralDir - blockSize);
            file.readFully(pairs);
            ByteBuffer buf = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            while (buf.remaining() >= 12) {
                long pairLength = buf.getLong();
                int id = buf.getInt();
                // Each pair's length covers its 4-byte id and its value, so a length of 12 carries
                // 8 value bytes; a length beyond the remaining bytes ends the scan with null.
                int valueLength = (int) (pairLength - 4);
                if (valueLength < 0 || valueLength > buf.remaining()) {
                    return null;
                }
                if (id == CHANNEL_BLOCK_ID) {
                    return new String(pairs, buf.position(), valueLength, StandardCharsets.UTF_8);
                }
                buf.position(buf.position() + valueLength);
            }
            return null;
        }
    }
}
