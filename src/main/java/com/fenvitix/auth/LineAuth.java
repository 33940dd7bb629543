/*
 * Implements AuthInterface login and logout for the Line channel on top of the Line SDK, reporting
 * every outcome through IT.onPluginRetCallback. Login builds the scope list and registers an
 * activity-result handler under key 1 in LineLifeCycleObserver.mActivityMessageQueue. It then
 * starts the Line login activity with request code 14, and that handler receives the result,
 * unregisters itself and maps the response code to a success or failure callback. The client
 * copied from LineUtil at construction must be non-null for login or logout to proceed; otherwise
 * both report the same configuration error, and logout runs the client's logout on a new thread.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.fenvitix.LineLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.LineUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class LineAuth implements AuthInterface {

	/**
	 * Type tag passed to IT.reportLog at the end of each login that gets past the early checks.
	 */
	private final String LINE_LOGIN_REPORT_TYPE = "LineLogin";

	// line login回调 
	private final int LINE_LOGIN_REQUEST_CODE = 14;
    /**
     * Set once in the constructor from LineUtil; null means initialization did not produce a
     * client.
     */
    private LineApiClient lineApiClient;

	public LineAuth(String seqID) {
		INTLLog.i("[ " + seqID + "] LineLogin initialize start ");
		if (lineApiClient == null) {
			// LineUtil.initialize fills the static LineUtil.lineApiClient that is copied on the
			// next line.
			LineUtil.initialize(seqID);
            lineApiClient = LineUtil.lineApiClient;
		}
	}

	@Override
    public void login(final INTLBaseParams params, final String permissions) {

		INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ +
				", Line login with permissions : " + permissions +
				", extra : " + params.extra_json_);

		// The version check is only logged; both branches continue the same way.
		if(LineUtil.checkSDKVersionIsEnable()){
			INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
		}else {
			INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
		}

        // Without a client the login fails at once with the config hint, and no report log is
        // written.
        if (lineApiClient == null) {
			INTLAuthResult pluginResult = new INTLAuthResult(
					params.method_id_,
					17,
					13,
					"make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'");
			pluginResult.channel_ = "Line";
			pluginResult.channelid_ = LINE_LOGIN_REQUEST_CODE;
			IT.onPluginRetCallback(101, pluginResult, params.seq_id_);
			return;
		}

		// The handler has to be registered before the activity starts, or the result would arrive
		// with nothing to receive it.
		setLineLoginCallback(params.seq_id_, params.method_id_);

		List<Scope> scopes = new ArrayList<>();

		// Empty permissions default to PROFILE and OPENID_CONNECT; otherwise the string is split
		// on commas without trimming, so "profile,openid" gives two entries, and an entry with a
		// leading space is passed on as it is.
		if(EmptyUtils.isEmpty(permissions)){
			scopes.add(Scope.PROFILE);
			scopes.add(Scope.OPENID_CONNECT);
		}else {
			// permission以逗号分隔
			String[] permissionsStr = permissions.split(",");
			List<String> permissionsList = new ArrayList<>();
			Collections.addAll(permissionsList, permissionsStr);
			try{
				// A conversion failure reports code 1000 and returns before the login activity is
				// started or the report log is written.
				scopes = Scope.convertToScopeList(permissionsList);
			}catch (Exception e){
				INTLLog.e("[ " + params.seq_id_ + " ] catch exception : " + e.getMessage());
				INTLAuthResult pluginResult = new INTLAuthResult(
						params.method_id_,
						1000,
						1000,
						"catch exception : " + e.getMessage());
				pluginResult.channelid_ = LINE_LOGIN_REQUEST_CODE;
				pluginResult.channel_ = "Line";
				IT.onPluginRetCallback(101, pluginResult, params.seq_id_);
				return;
			}
		}

		try {
			LineAuthenticationParams.Builder builder = new LineAuthenticationParams.Builder()
					.scopes(scopes);

			INTLLog.i("[ " + params.seq_id_ + " ] lineLogin with permission : " + Arrays.deepToString(scopes.toArray()));

			// Builds the login intent for the configured channel id and starts it for a result;
			// any exception here, including one caused by a missing activity, becomes a 9999
			// failure callback.
			Intent loginIntent = LineLoginApi.getLoginIntent(INTLSDK.getActivity(), LineUtil.getLineChannelID(), builder.build());
			INTLSDK.getActivity().startActivityForResult(loginIntent, LINE_LOGIN_REQUEST_CODE);
		} catch (Exception e) {
			INTLLog.e("[ " + params.seq_id_ + " ] loginWithPermissions error, Exception : " + e.getMessage());
			INTLAuthResult pluginResult = new INTLAuthResult(
					params.method_id_,
					9999,
					"line error occur",
					1000,
					e.getMessage());
			pluginResult.channel_ = "Line";
			pluginResult.channelid_ = LINE_LOGIN_REQUEST_CODE;
			IT.onPluginRetCallback(101, pluginResult, params.seq_id_);
		}

		// Reached both after a started login and after a launch failure, so the report is written
		// in either case.
		IT.reportLog(LINE_LOGIN_REPORT_TYPE, params.seq_id_);
    }

	@Override
	public void logout( final INTLBaseParams params) {

		if(LineUtil.checkSDKVersionIsEnable()) {
			INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
		}else {
			INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
		}

		// The same configuration failure as in login, but sent as a logout (105) callback.
		if (lineApiClient == null) {
			INTLResult result = new INTLResult(
					params.method_id_,
					17,
					13,
					"make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'");
			IT.onPluginRetCallback(105, result, params.seq_id_);
			return;
		}

		// The client logout runs on a new thread, and the success callback with code 0 is sent
		// from that thread after logout returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 退出登录
				lineApiClient.logout();
				IT.onPluginRetCallback(105, new INTLResult(params.method_id_, 0), params.seq_id_);
				INTLLog.i("[ " + params.seq_id_ + " ] Line logout success");
			}
		}).start();
	}

	@Override
	public int getAuthOverTime() {
		INTLLog.i("getAuthOverTime from channel line");
		// Passes the Line app package name and 45 to INTLAuth, which supplies the actual value.
		return INTLAuth.getPluginAuthOverTime("jp.naver.line.android", 45);
	}

	/**
	 * Stores the handler under key 1, replacing any handler already there, so only the latest
	 * login's seqID and methodId receive a result.
	 */
	private void setLineLoginCallback(final String seqID, final int methodId)
    {
        INTLLog.i("[ " + seqID + " ] setLineLoginCallback is start");
        IActivityEventHandler activityEventHandler = new IActivityEventHandler() {
            @Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {

                INTLLog.i("[ " + seqID + " ] setLineLoginCallback onActivityResult, requestCode : " + requestCode +
                        ", resultCode : " + resultCode);

                // Results with other request codes are ignored and leave the handler registered.
                if (requestCode == LINE_LOGIN_REQUEST_CODE) {
                    // The handler unregisters first, so this login's result is not handled twice
                    // by a later result or destroy.
                    LineLifeCycleObserver.mActivityMessageQueue.delete(1);

                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    // SUCCESS
                    // CANCEL
                    // NETWORK_ERROR
                    // SERVER_ERROR
                    // AUTHENTICATION_AGENT_ERROR
                    // INTERNAL_ERROR

                    INTLLog.i("[ " + seqID + " ] result.getResponseCode() : " + result.getResponseCode());
                    // Maps Line response codes to callbacks: SUCCESS sends an access-token plugin
                    // result as 106, CANCEL and AUTHENTICATION_AGENT_ERROR send code 2, and
                    // everything else sends 9999; failures go out as 101 with the response code's
                    // enum ordinal as sub-code.
                    switch (result.getResponseCode()) {

                        case SUCCESS:
							INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodId);
							pluginResult.channel_ = "Line";
							pluginResult.channelid_ = LINE_LOGIN_REQUEST_CODE;

							pluginResult.ret_code_ = 0;
							pluginResult.ret_msg_ = IT.getRetMsg(pluginResult.ret_code_);

							JSONObject pluginData = new JSONObject();
							try {
								// Reading the token fails when the credential or token is missing,
								// and that turns the result into a 1000 failure instead of a
								// success.
								pluginData.put("access_token", result.getLineCredential().getAccessToken().getTokenString());
								pluginResult.plugin_data_ = pluginData.toString();
							}catch (Exception e){
								INTLLog.e("[ " + seqID + " ] catch exception : " + e.getMessage());
								INTLAuthResult errorResult = new INTLAuthResult(
										methodId,
										1000,
										1000,
										"catch excption : " + e.getMessage());
								errorResult.channel_ = "Line";
								errorResult.channelid_ = LINE_LOGIN_REQUEST_CODE;
								IT.onPluginRetCallback(101, errorResult, seqID);
								return;
							}
							INTLLog.i("[ " + seqID + " ] pluginResult = " + pluginResult.toString());
							IT.onPluginRetCallback(106, pluginResult, seqID);

                            break;
                            //CANCEL ：  用户主动关闭登录或者取消授权
                        case CANCEL:
                        case AUTHENTICATION_AGENT_ERROR:
                            INTLLog.i("[ " + seqID + " ] Line Login Cancel by user");
                            INTLAuthResult failResult = new INTLAuthResult(
                                    methodId,
                                    2,
                                    result.getResponseCode().ordinal(),
                                    "Cancelled");
							failResult.channel_ = "Line";
							failResult.channelid_ = LINE_LOGIN_REQUEST_CODE;
							IT.onPluginRetCallback(101, failResult, seqID);

                            break;

                        case NETWORK_ERROR:
                        case SERVER_ERROR:
                        case INTERNAL_ERROR:
                        default:
                            INTLLog.i("[ " + seqID + " ] An authentication agent error occurred.");

                            failResult = new INTLAuthResult(
                                    methodId,
                                    9999,
                                    result.getResponseCode().ordinal(),
                                    "An authentication agent error occurred. ");
							failResult.channelid_ = LINE_LOGIN_REQUEST_CODE;
							failResult.channel_ = "Line";
							IT.onPluginRetCallback(101, failResult, seqID);
                            break;
                    }
                }
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + seqID + " ] setLineLoginCallback onDestroy");
                // Removing the handler on destroy means a login result that arrives after the
                // activity is gone finds no handler.
                LineLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        };

        LineLifeCycleObserver.mActivityMessageQueue.put(1, activityEventHandler);
    }
}
