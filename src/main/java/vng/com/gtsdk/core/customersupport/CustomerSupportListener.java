/*
 * Callback telling the caller whether a customer support flow completed or failed with an error.
 */
package vng.com.gtsdk.core.customersupport;

public interface CustomerSupportListener {
    void onComplete();

    void onError(Error error);
}
