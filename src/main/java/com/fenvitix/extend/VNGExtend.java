/*
 * Opens the GTSDK customer-support screen for a request given as JSON and reports the outcome to
 * the plugin layer under id 1301, tagged with seqId. showCustomerSupport first asks VNGInitManager
 * whether the SDK is initialised. On success it parses the JSON, fills a CustomerSupportInfo and
 * calls GTSDK. Each path (init failure, bad input, or the GTSDK listener) ends in
 * onCustomerSupportCallBack. The returned string is always empty, so callers get the result only
 * through that callback.
 */
package com.fenvitix.extend;

import android.text.TextUtils;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.manager.VNGInitManager;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.model.CustomerSupportInfo;

public class VNGExtend {
    private String LOG_TAG = "VNGExtend ";

    public VNGExtend(String pluginName) {
        INTLLog.i(LOG_TAG + "vng extend initialize");
    }

    /**
     * Returns "" whatever happens. The log report below runs once judgeSdkInitStatus returns,
     * whether or not one of its callbacks has already fired.
     */
    public String showCustomerSupport(final String paramsJson, final String seqId) {
        INTLLog.i(LOG_TAG + " showCustomerSupport  and seqId is" + seqId);
        VNGInitManager.getSingleInstance().judgeSdkInitStatus("", new VNGInitManager.IVNGInitStatusCallback() {
            @Override
            public void onInitSuccess() {
                INTLLog.i(LOG_TAG + "showCustomerSupport init success");
                showCustomerSupportForReal(paramsJson, seqId);
            }

            @Override
            public void onInitFailed(int errorCode, String errorMsg) {
                INTLLog.i(LOG_TAG + "showCustomerSupport did not init");
                // An init failure maps to result 9999 and passes on the manager's own code and
                // message as third-party fields. For example, errorCode 5 arrives as third_code_
                // 5.
                onCustomerSupportCallBack(9999, errorCode, errorMsg, seqId);
            }
        });
        IT.reportLog("VNGExtend", seqId);
        return "";
    }

    private void showCustomerSupportForReal(final String paramsJson, final String seqId) {
        INTLLog.i(LOG_TAG + " showCustomerSupportForReal and json is " + paramsJson + " and seqId is" + seqId);
        CustomerSupportInfo customerSupportInfo = new CustomerSupportInfo();
        try {
            JSONObject json = new JSONObject(paramsJson);
            // An absent key falls back to "", so a missing field and an empty one are treated the
            // same.
            String userId = "";
            if (json.has("user_id")) {
                userId = json.getString("user_id");
            }
            String loginType = "";
            if (json.has("login_type")) {
                loginType = json.getString("login_type");
            }
            // Both user_id and login_type are required. If either is missing or empty, the call
            // ends with result 11 and GTSDK is never opened.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(loginType)) {
                INTLLog.i(LOG_TAG + " showCustomerSupportForReal userId or loginType is null and seqId is" + seqId);
                onCustomerSupportCallBack(11, 0, "", seqId);
                return;
            }
            customerSupportInfo.setUserId(userId);
            customerSupportInfo.setLoginType(loginType);

            // The five optional fields below are set only when non-empty, so an absent or empty
            // value leaves whatever default CustomerSupportInfo holds.
            String roleName = "";
            if (json.has("role_name")) {
                roleName = json.getString("role_name");
            }
            if (!TextUtils.isEmpty(roleName)) {
                customerSupportInfo.setRoleName(roleName);
            }

            String level = "";
            if (json.has("level")) {
                level = json.getString("level");
            }
            if (!TextUtils.isEmpty(level)) {
                customerSupportInfo.setLevel(level);
            }

            String guild = "";
            if (json.has("guild")) {
                guild = json.getString("guild");
            }
            if (!TextUtils.isEmpty(guild)) {
                customerSupportInfo.setGuild(guild);
            }

            String content = "";
            if (json.has("content")) {
                content = json.getString("content");
            }
            if (!TextUtils.isEmpty(content)) {
                customerSupportInfo.setContent(content);
            }

            String serverId = "";
            if (json.has("server_id")) {
                serverId = json.getString("server_id");
            }
            if (!TextUtils.isEmpty(serverId)) {
                customerSupportInfo.setServerId(serverId);
            }

            // The listener maps completion to result 0, and any error to 9999 with third code -1
            // and the error's message.
            GTSDK.showCustomerSuppport(INTLSDK.getActivity(), customerSupportInfo, new CustomerSupportListener() {
                @Override
                public void onComplete() {
                    INTLLog.i(LOG_TAG + "showCustomerSupport success");
                    onCustomerSupportCallBack(0, 0, "", seqId);
                }

                @Override
                public void onError(Error error) {
                    INTLLog.i(LOG_TAG + "showCustomerSupport failed msg is :" + error.getMessage());
                    onCustomerSupportCallBack(9999, -1, error.getMessage(), seqId);
                }
            });
        } catch (JSONException e) {
            // Malformed paramsJson lands here and is reported with the same code 11 as missing
            // required fields.
            INTLLog.i(LOG_TAG + " showCustomerSupportForReal JSONException error Msg is " + e.getMessage() + " and seqId is" + seqId);
            onCustomerSupportCallBack(11, 0, "", seqId);
        }

    }


    /**
     * Builds the result reported under plugin id 1301. third_code_ and third_msg_ are filled only
     * for non-zero result codes, so a success never carries the thirdCode or thirdMsg passed in.
     */
    private void onCustomerSupportCallBack(int result_code, int thirdCode, String thirdMsg, final String seqId) {
        INTLExtendResult extendResult =
                new INTLExtendResult(1301, result_code, "VNG", "showCustomerSupport");
        if (result_code != 0) {
            extendResult.third_code_ = thirdCode;
            extendResult.third_msg_ = thirdMsg;
        }
        IT.onPluginRetCallback(1301, extendResult, seqId);
    }

}
