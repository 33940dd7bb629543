package com.melvatia.sdk;

/** Lets the game turn phone-vendor detection off: intercepted means the brand is OTHER. */
public interface VendorInterceptor {
    boolean isIntercepted();
}
