package com.fenvitix.api;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): the parameters of one plug-in call. */
public class INTLBaseParams {
    public String seq_id_ = "";
    public int method_id_;
    public String extra_json_ = "";
}
