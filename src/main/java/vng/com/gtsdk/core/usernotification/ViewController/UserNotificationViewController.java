/*
 * The constructor wires everything before the first load. It finds the WebView and close button in
 * the given layout, turns on JavaScript and DOM storage, installs the error client and the
 * optional chooser client, and only then loads the URL. Closing is left to the listener; this code
 * only calls it.
 */
package vng.com.gtsdk.core.usernotification.ViewController;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.ViewController;

/**
 * A web page in the SDK's screen, with a close button. With allowUpload, the page's file inputs
 * open the system file chooser (request 9930, answered through MainActivity).
 */
public class UserNotificationViewController extends ViewController {
    /**
     * Static, so only one pending chooser callback exists at a time. A second chooser replaces the
     * first before it is answered.
     */
    public static ValueCallback<Uri[]> uploadMessage;
    protected final WebView webView;
    private final UserNotificationListener listener;

    public UserNotificationViewController(int layoutResId, String url, UserNotificationListener listener) {
        this(layoutResId, url, listener, false);
    }

    public UserNotificationViewController(int layoutResId, String url, final UserNotificationListener listener, boolean allowUpload) {
        super(layoutResId);
        this.listener = listener;
        // The layout must contain R.id.webView and R.id.btnClose, or the constructor fails on a
        // null view.
        webView = getView().findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Sub-resource failures, such as a missing image, are ignored. Only the page
                // itself reports onError, and the screen stays open.
                if (request.isForMainFrame()) {
                    listener.onError(new Error(String.valueOf(error.getDescription())));
                }
            }
        });
        if (allowUpload) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                    // Returning true below tells the WebView this callback will be answered; until
                    // it is, the page's file input waits.
                    uploadMessage = callback;
                    Intent chooser = params.createIntent();
                    MainActivity.currentActivity.startActivityForResult(chooser, 9930);
                    return true;
                }
            });
        }
        // Calls onComplete only; removing the screen is the listener's job.
        getView().findViewById(R.id.btnClose).setOnClickListener(v -> listener.onComplete());
        // Loaded last, so the error client is already in place for this first load.
        webView.loadUrl(url);
    }

    /** Back goes back in the page's history; at its first page it closes the screen. */
    @Override
    public boolean handleBackPressed() {
        // Both branches return true, so back is always reported as handled.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            listener.onComplete();
        }
        return true;
    }
}
