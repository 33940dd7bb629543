/*
 * One callback with no arguments, run to report completion.
 */
package vng.com.gtsdk.core.webpage;

public interface ShowPageListener {
    void onComplete();
}
