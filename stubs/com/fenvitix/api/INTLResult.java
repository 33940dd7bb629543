package com.fenvitix.api;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): a plug-in call's result. */
public class INTLResult {
    public int method_id_;
    public int ret_code_;
    public String ret_msg_ = "";
    public int third_code_;
    public String third_msg_ = "";

    public INTLResult(int methodId, int retCode) {
        method_id_ = methodId;
        ret_code_ = retCode;
        ret_msg_ = com.fenvitix.tools.IT.getRetMsg(retCode);
    }

    public INTLResult(int methodId, int retCode, String retMsg) {
        this(methodId, retCode);
        ret_msg_ = retMsg;
    }

    public INTLResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        this(methodId, retCode);
        third_code_ = thirdCode;
        third_msg_ = thirdMsg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{method_id_=" + method_id_ + ", ret_code_=" + ret_code_ + ", ret_msg_=" + ret_msg_
                + ", third_code_=" + third_code_ + ", third_msg_=" + third_msg_ + "}";
    }
}
