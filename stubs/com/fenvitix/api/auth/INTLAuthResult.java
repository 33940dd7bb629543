package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): a sign-in result, with its channel. */
public class INTLAuthResult extends INTLResult {
    public String channel_ = "";
    public int channelid_;

    public INTLAuthResult(int methodId) {
        super(methodId, 0);
    }

    public INTLAuthResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        super(methodId, retCode, thirdCode, thirdMsg);
    }

    public INTLAuthResult(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        this(methodId, retCode, thirdCode, thirdMsg);
        ret_msg_ = retMsg;
    }

    @Override
    public String toString() {
        return super.toString() + "{channel_=" + channel_ + ", channelid_=" + channelid_ + "}";
    }
}
