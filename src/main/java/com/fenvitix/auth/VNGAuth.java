/*
 * Implements AuthInterface for a channel backed by the GTSDK library and returns every result
 * through IT.onPluginRetCallback. Login first asks VNGInitManager whether the GTSDK is
 * initialised. Only on success does it clear any existing GTSDK session and start a direct login,
 * whose listener turns the user info into a success result or maps errors to failure codes. Logout
 * signs out of the GTSDK only when it has been initialised, and it always reports success.
 */
package com.fenvitix.auth;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.manager.VNGInitManager;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;

public class VNGAuth implements AuthInterface {

    private String LOG_TAG = "VNGAuth ";

    public VNGAuth(String seqID) {
        INTLLog.i(LOG_TAG + "onCreate seqId is : " + seqID);
        // Reports this plugin's version together with the GTSDK version, once for each instance.
        IT.reportPlugin("INTLVNG", "1.25.00.498", "VNG", GTSDK.getVersion(), seqID);
    }

    @Override
    public void login(final INTLBaseParams params, String s) {
        // The second login argument is handed to judgeSdkInitStatus rather than used as
        // permissions; an init failure is reported as code 17, with the init manager's own code
        // and message as sub-code and text.
        VNGInitManager.getSingleInstance().judgeSdkInitStatus(s, new VNGInitManager.IVNGInitStatusCallback() {
            @Override
            public void onInitSuccess() {
                INTLLog.i(LOG_TAG + "login and init success and seqId is :" + params.seq_id_);
                channelLoginForReal(params);
            }

            @Override
            public void onInitFailed(int code, String errorMessage) {
                INTLLog.i(LOG_TAG + "login but init failed and seqId is :" + params.seq_id_);
                onLoginFailedCallBack(params.method_id_, 17, code, errorMessage, params.seq_id_);
            }
        });

        // Runs as soon as judgeSdkInitStatus returns, whether or not the login callbacks have
        // fired yet.
        IT.reportLog("VNGAuth", params.seq_id_);
    }

    private void channelLoginForReal(final INTLBaseParams params) {
        INTLLog.i(LOG_TAG + "channelLoginForReal and seqId is :" + params.seq_id_);
        // Signing out first forces a fresh login instead of reusing a cached GTSDK session.
        GTLoginManager.logout(INTLSDK.getActivity());
        GTLoginManager.directLogin(INTLSDK.getActivity(), 4, new LoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                INTLLog.i(LOG_TAG + "channelLoginForReal success userInfo is :" + (userInfo != null ? userInfo.toJson() : null) + " and seqId is:" + params.seq_id_);
                // A success callback without user info is reported as a 9999 failure with sub-code
                // -1.
                if (userInfo != null) {
                    notifyChannelLoginSuccess(params, userInfo);
                } else {
                    INTLLog.i(LOG_TAG + "channelLoginForReal success but userInfo is null and seqId is:" + params.seq_id_);
                    onLoginFailedCallBack(params.method_id_, 9999, -1, "login success but userInfo is null", params.seq_id_);
                }
            }

            @Override
            public void onFail(Error error) {
                String errorMsg = error.getMessage();
                INTLLog.i(LOG_TAG + "channelLoginForReal failed errorMsg is :" + errorMsg+"and seqId is:"+params.seq_id_);
                // An error carrying the library's skip message counts as a user cancel (code 2,
                // sub-code 0, empty text); any other error becomes 9999 with the error's message.
                if (errorMsg.contains("You just skipped logging in with Zing!")) {
                    onLoginFailedCallBack(params.method_id_, 2, 0, "", params.seq_id_);
                } else {
                    onLoginFailedCallBack(params.method_id_, 9999, -1, error.getMessage(), params.seq_id_);
                }
            }
        });
    }

    @Override
    public void logout(INTLBaseParams params) {
        INTLLog.i(LOG_TAG + "logout and seqId is:" + params.seq_id_);
        // The GTSDK logout is skipped before initialisation, but the report log and the success
        // callback are sent either way.
        if (VNGInitManager.getSingleInstance().hasInitialed()) {
            INTLLog.i(LOG_TAG + "logout and vng has initialed");
            GTLoginManager.logout(INTLSDK.getActivity());
        }
        IT.reportLog("VNGAuth", params.seq_id_);
        logOutSuccessPluginCallBack(params.seq_id_);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i(LOG_TAG+"getAuthOverTime");
        return INTLAuth.getPluginWebAuthOverTime(45);
    }


    /**
     * Every login failure goes through here as callback type 101, with no channel fields set on
     * the result.
     */
    private void onLoginFailedCallBack(int methodID, int resultCode, int subCode, String errorMsg, String seqID) {
        INTLAuthResult result = new INTLAuthResult(methodID, resultCode, subCode, errorMsg);
        IT.onPluginRetCallback(101, result, seqID);
    }

    public void logOutSuccessPluginCallBack(String seqID) {
        // The logout result always uses method id 107 and code 0, whatever method id the caller
        // used.
        IT.onPluginRetCallback(105, new INTLResult(107, 0), seqID);
    }


    private void notifyChannelLoginSuccess(final INTLBaseParams params, UserInfo userInfo) {
        INTLAuthPluginResult pluginResult = getCommonAuthLoginResult(params.method_id_, userInfo);
        INTLLog.i(LOG_TAG + "notifyLoginParams [ " + params.seq_id_ + " ] methodID : " + params.method_id_
                + ", pluginResult : " + pluginResult.toString());

        IT.onPluginRetCallback(106, pluginResult, params.seq_id_);

    }

    private INTLAuthPluginResult getCommonAuthLoginResult(int methodID, UserInfo userInfo) {
        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodID);
        pluginResult.channel_ = "VNG";
        // Success results carry the fixed channel name, channel id 38 and code 0.
        pluginResult.channelid_ = 38;
        pluginResult.ret_code_ = 0;
        pluginResult.ret_msg_ = IT.getRetMsg(pluginResult.ret_code_);

        JSONObject pluginData = new JSONObject();

        try {
            // JSONObject.put with a null value removes the key, so null user fields are left out
            // of plugin_data_; a JSONException leaves plugin_data_ unset while the result still
            // reports success.
            pluginData.put("user_id",userInfo.userId);
            pluginData.put("session_id",userInfo.sessionId);
            pluginData.put("user_name",userInfo.displayName);
            pluginData.put("social_id",userInfo.socialId);
            pluginData.put("update_in",userInfo.lastupdateSession);
            pluginData.put("email",userInfo.email);
            pluginResult.plugin_data_ = pluginData.toString();
        } catch (JSONException e) {
            INTLLog.w(LOG_TAG + "getCommonAuthLoginResult json op error: " + e.getMessage());
        }
        return pluginResult;
    }

}
