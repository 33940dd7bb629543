package com.fenvitix.api.extend;

import com.fenvitix.api.INTLResult;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): an extension call's result. */
public class INTLExtendResult extends INTLResult {
    public String channel_;
    public String extend_method_name_;

    public INTLExtendResult(int methodId, int retCode, String channel, String methodName) {
        super(methodId, retCode);
        channel_ = channel;
        extend_method_name_ = methodName;
    }
}
