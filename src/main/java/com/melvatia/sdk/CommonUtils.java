/*
 * Static helpers that other SDK code calls for random values, lowercase hex encoding, MD5 digests
 * of byte arrays and files, whitespace-insensitive substring checks, space-stripping truncation
 * and a small error-code test. The only state is one shared Random and one precompiled whitespace
 * pattern. Both MD5 helpers turn the digest into text through toHex, and truncateTo256 calls
 * truncate with a fixed length.
 */
package com.melvatia.sdk;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 通用工具类 - 提供随机数生成、进制转换、正则表达式匹配等基础功能
 */
public final class CommonUtils {
    // 预编译的正则表达式模式，用于匹配空白字符
    private static final Pattern whitespacePattern = Pattern.compile("\\s+");
    // 随机数生成器
    private static Random random = new Random();

    /**
     * The result lies in [begin, begin + range), and range must be positive or Random.nextInt
     * throws. For example, begin 5 and range 3 give 5, 6 or 7.
     */
    public static int randomInt(final int begin, final int range) {
        return begin + random.nextInt(range);
    }

    public static long randomLong() {
        return random.nextLong();
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    /**
     * Each byte is masked to 0..255 and written as exactly two lowercase hex digits, with a
     * leading zero below 0x10. Byte -1 gives "ff" and byte 10 gives "0a", so the output is always
     * twice the input length.
     */
    public static String toHex(final byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (final byte b : data) {
            final int i = 0xFF & b;
            if (i < 0x10) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(i));
        }
        return builder.toString();
    }

    /**
     * Both strings lose all whitespace and are lowercased before the substring test, so src "Wi Fi
     * 5G" contains match "fi5g". A null or empty input on either side returns false before any
     * matching.
     */
    public static boolean containsIgnoreBlanks(String src, String match) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(match)) {
            return false;
        }
        String newSrc = whitespacePattern.matcher(src).replaceAll("");
        String newTarget = whitespacePattern.matcher(match).replaceAll("");
        boolean res = newSrc.toLowerCase().contains(newTarget.toLowerCase());
        Logger.d("containsLowerCaseIgnoreBlanks: res:["+res+"], src:"+newSrc.toLowerCase() + ", target:"+newTarget.toLowerCase());
        return res;
    }

    public static String truncateTo256(String log) {
        return truncate(log, 256);
    }

    /**
     * Any exception from the digest, including one from a null buffer, is logged and turned into
     * an empty string, so callers must treat "" as failure rather than as a hash.
     */
    public static String md5OfBytes(byte[] buffer) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(buffer, 0, buffer.length);
            return CommonUtils.toHex(digest.digest());
        } catch (Exception e) {
            Logger.e("getMd5 exception:" + e);
            return "";
        }
    }

    /**
     * The file is read in 1 KB chunks into one digest until read returns -1. A missing file or any
     * read error yields "", and the finally block closes the stream in every case once it was
     * opened.
     */
    public static String md5OfFile(String path) {
        BufferedInputStream in = null;
        try {
            File f = new File(path);
            if (!f.exists()) {
                return "";
            }
            in = new BufferedInputStream(new FileInputStream(f));
            byte[] buffer = new byte[1024];
            int len;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            do {
                len = in.read(buffer);
                if (len > 0) {
                    digest.update(buffer, 0, len);
                }
            } while (len != -1);
            return CommonUtils.toHex(digest.digest());
        } catch (Exception e) {
            Logger.e("getMd5 exception:" + e);
            return "";
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Only space characters are removed, not tabs or newlines, before cutting to maxLength
     * characters. Null gives an empty string.
     */
    public static String truncate(String text,int maxLength){
        try {
            if(text == null) return "";
            String stripped = text.replace(" ","");
            return stripped.length() > maxLength ? stripped.substring(0,maxLength) : stripped;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only -1, -3 and -10 count as errors; every other value, including other negatives, returns
     * false.
     */
    public static boolean isErrorCode(int code){
        return code == -1 || code == -3 || code == -10;
    }

    /**
     * Masks the int into the low 32 bits of a long so the sign is not extended; -1 becomes
     * 4294967295.
     */
    public static long toUnsigned(int x){
        return x & 0xFFFFFFFFL;
    }
}
