package com.fenvitix.api.auth;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): a plug-in's sign-in result, with the plug-in's data. */
public class INTLAuthPluginResult extends INTLAuthResult {
    public String plugin_data_ = "";

    public INTLAuthPluginResult(int methodId) {
        super(methodId);
    }

    @Override
    public String toString() {
        return super.toString() + "{plugin_data_=" + plugin_data_ + "}";
    }
}
