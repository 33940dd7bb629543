package com.fenvitix.core;

import com.fenvitix.api.INTLResult;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): the answer of one of its internal calls. */
public interface INTLInnerCallback<T> {
    void onNotify(T t);

    void onResult(INTLResult result);
}
