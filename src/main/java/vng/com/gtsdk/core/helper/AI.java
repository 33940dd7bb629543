/*
 * Builds the AIHelp profile signature by passing the parts to SecurityHelper.createSignature.
 */
package vng.com.gtsdk.core.helper;

public class AI {
    /** The AIHelp profile signature: the same digest as the SDK's other signatures. */
    public static String getAIHelpSig(String[] parts) {
        return SecurityHelper.createSignature(parts);
    }
}
