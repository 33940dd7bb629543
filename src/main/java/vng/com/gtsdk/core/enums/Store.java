/*
 * Has a single value, GOOGLE.
 */
package vng.com.gtsdk.core.enums;

/** The store the user's purchases go through. */
public enum Store {
    GOOGLE
}
