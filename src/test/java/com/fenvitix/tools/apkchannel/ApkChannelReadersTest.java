/*
 * Builds small APK-shaped zips in memory and checks both channel readers. ApkExternalInfoTool
 * returns the zip comment with spaces trimmed, or null when there is none. ApkChannelTool reads
 * the value stored under CHANNEL_BLOCK_ID in a signing block spliced in before the central
 * directory. Files go into a TemporaryFolder, which JUnit removes after each test.
 */
package com.fenvitix.tools.apkchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;
import com.fenvitix.tools.apkchannel.v2.ApkChannelTool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Both channel readers, on APK-shaped zips made here. */
public class ApkChannelReadersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The zip holds one entry. The comment is set only when it isn't null, so zip(null) produces a
     * zip with no comment at all.
     */
    private static byte[] zip(String comment) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
            if (comment != null) {
                zip.setComment(comment);
            }
        }
        return bytes.toByteArray();
    }

    /** Puts an APK Signing Block with the pairs before the zip's central directory. */
    private static byte[] withSigningBlock(byte[] zip, int id, String value) {
        ByteBuffer z = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // Without a comment, the end-of-central-directory record is exactly the last 22 bytes, and
        // its offset 16 holds the start of the central directory. This is why withSigningBlock is
        // only given zip(null).
        int eocd = zip.length - 22;
        int centralDir = z.getInt(eocd + 16);
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        // A pair is an 8-byte length followed by that many bytes of id and value. The channel pair
        // takes 12 + v.length, and the other pair takes 8 + 4 + 4. For "11223344" this gives pairs
        // = 36, size = 60 (adding the 8-byte trailing size and the 16-byte magic), and a 68-byte
        // block with the leading size.
        int pairs = 12 + v.length + 12 + 4; // the channel pair and a padding pair
        long size = pairs + 24;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        // The other pair is written first and the channel pair second, followed by the size
        // repeated and the magic, which must end the block just before the central directory.
        block.putLong(size).putLong(4 + 4).putInt(0x42726577).putInt(0).putLong(4 + v.length).putInt(id).put(v)
                .putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The block goes exactly where the central directory used to start, and everything from
        // there on moves up by the block's length.
        out.put(zip, 0, centralDir).put(block.array()).put(zip, centralDir, zip.length - centralDir);
        // The record still sits 22 bytes from the end of the longer array, so its
        // central-directory offset is rewritten at the same relative place, moved by
        // block.capacity().
        out.putInt(zip.length + block.capacity() - 22 + 16, centralDir + block.capacity());
        return out.array();
    }

    private File write(byte[] bytes) throws IOException {
        File apk = folder.newFile();
        Files.write(apk.toPath(), bytes);
        return apk;
    }

    @Test
    public void v1ReadsTheZipComment() throws Exception {
        assertEquals("20240101", ApkExternalInfoTool.readChannelId(write(zip(" 20240101 "))));
        assertNull(ApkExternalInfoTool.readChannelId(write(zip(null))));
    }

    @Test
    public void v2ReadsTheChannelPairOfTheSigningBlock() throws Exception {
        assertEquals("11223344", ApkChannelTool.readChannel(write(withSigningBlock(zip(null), ApkChannelTool.CHANNEL_BLOCK_ID, "11223344")).getPath()));
        // A block without the channel id gives null, and so does a zip with only a comment and no
        // block.
        assertNull(ApkChannelTool.readChannel(write(withSigningBlock(zip(null), 0x7109871a, "sig")).getPath()));
        assertNull(ApkChannelTool.readChannel(write(zip("x")).getPath()));
    }
}
