/*
 * Ties a binding type name to a context; a null context makes it report intercepted, and toString
 * shows the type name for logs.
 */
package com.melvatia.sdk;

import android.content.Context;

/** A network binding's record with the vendor manager: vendor APIs are skipped until the SDK has a context. */
class BindingRecord implements VendorInterceptor {
    private final Context context;
    private final String typeName;

    BindingRecord(Context context, String typeName) {
        this.context = context;
        this.typeName = typeName;
    }

    @Override
    public boolean isIntercepted() {
        return context == null;
    }

    @Override
    public String toString() {
        return "BindingRecord{" + typeName + "}";
    }
}
