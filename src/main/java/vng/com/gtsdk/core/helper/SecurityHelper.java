/*
 * Provides the latency service's fixed Authorization value and an MD5 hex signature over joined
 * strings.
 */
package vng.com.gtsdk.core.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SecurityHelper {
    /** The Authorization value the latency service accepts from this SDK. */
    public static String getLatencyKey() {
        return "GTSDK-LATENCY-2.3";
    }

    /** The lower-case hex MD5 of the parts joined as they are. */
    public static String createSignature(String[] parts) {
        try {
            // Parts are joined with no separator, so {"ab","c"} and {"a","bc"} give the same
            // digest.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.join("", parts).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A Byte formatted with %x is taken as unsigned, so -1 becomes "ff" and each byte
                // gives exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
