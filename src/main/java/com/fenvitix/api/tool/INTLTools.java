/*
 * Static helpers for the SDK layer: opening deep links, checking installed packages, reading the
 * distribution channel id from the installed APK, starting an in-app review flow through
 * ReviewProxy, a generic reflective call, a one-shot auto-login flag, block-store forwarding, and
 * removing configured keys from analytics event bundles. Several helpers take their Context from
 * INTLSDK.getActivity() and fall back to a fixed result when it is null. The native declarations
 * have no Java body, so their work happens in native code. The helpers do not depend on one
 * another, and the class keeps no state of its own beyond a stored preference and the classes it
 * delegates to.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.cutout.INTLCutoutObserver;
import com.fenvitix.api.cutout.INTLDisplayCutout;
import com.fenvitix.api.detect_network.INTLDetectNetworkObserver;
import com.fenvitix.api.dns.INTLDNSObserver;
import com.fenvitix.api.reward.INTLBindRewardObserver;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.PreferencesUtils;
import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;
import com.fenvitix.tools.apkchannel.v2.ApkChannelTool;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class INTLTools {

    /*
     * 打开deep link
     *
     * @param deepLink deep link
     */
    public static void openDeepLink(String deepLink) {
        // The intent is started from the SDK's current activity; with no activity the link is only
        // logged as an error and nothing opens.
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("INTLSDK.getActivity() is null");
            return;
        }

        INTLLog.d("openDeepLink : " + deepLink);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(deepLink));
        activity.startActivity(intent);
    }

    /*
     * 判断app是否已经安装
     *
     * @param packageName 包名
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        // A null context or package name answers false without querying the package manager.
        if (context == null || packageName == null) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // exception is only logged and leaves packageInfo null, which yields false.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.d("catch NameNotFoundException : " + e.getMessage());
        }

        if (packageInfo != null) {
            isInstalled = true;
        }
        return isInstalled;
    }

    public static String getConfigChannelID(String seqID){

        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("INTLSDK.getActivity() is null");
            return "00000000";
        }
        // Path of the installed APK file; the channel readers below parse the channel out of this
        // file.
        String path = activity.getPackageCodePath();

        String channelId = null;
        try {
            // The INTL_V2_SIGN_ENABLE config, which defaults to true when absent, chooses the
            // reader: ApkChannelTool for v2-signed packages, ApkExternalInfoTool otherwise.
            if (INTLConfig.getConfig("INTL_V2_SIGN_ENABLE", true)){
                INTLLog.d("[ " + seqID + " V2SigningEnabled:true");
                channelId = ApkChannelTool.readChannel(path);
            }else {
                INTLLog.d("[ " + seqID + " V2SigningEnabled:false");
                channelId = ApkExternalInfoTool.readChannelId(new File(path));
            }

            INTLLog.d("[ " + seqID + " Comment: " + channelId);
        } catch (IOException e) {
            // A read failure is only logged; channelId stays null and the method falls through to
            // the fallback.
            e.printStackTrace();
            INTLLog.d("[ " + seqID + " Read apk file for channelId Error");
        }

        // Null and empty results both fall back to the fixed eight-zero id, so callers always get
        // a non-empty string.
        if (EmptyUtils.isNonEmpty(channelId)) {
            return channelId;
        }

        INTLLog.d("[ " + seqID + " nothing read from apk, so return 00000000");
        return "00000000";
    }

    public static boolean showRatingAlert(){
        // The review manager is created from INTLSDK.getActivity(), while the flow is later
        // launched on INTLSDK.getActivityCur(); every ReviewProxy call passes and returns plain
        // Objects.
        final Object reviewManager = ReviewProxy.getReviewManager(INTLSDK.getActivity());
        ReviewProxy.OnCompleteListener onCompleteListener = new ReviewProxy.OnCompleteListener() {
            @Override
            public void onComplete(Object task) {
                INTLLog.d("Review request complete ");
                // Only a successful request yields review info that can launch the flow; a failed
                // one is logged and dropped.
                if (ReviewProxy.isSuccessful(task)) {
                    //Get review info here
                    Object reviewInfo = ReviewProxy.getResult(task);
                    Object flow = ReviewProxy.launchReviewFlow(reviewManager, INTLSDK.getActivityCur(),reviewInfo);

                    // The three listeners on the launched flow only log its outcome; nothing is
                    // reported back to the caller.
                    ReviewProxy.addOnFailureListener(flow, new ReviewProxy.OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            INTLLog.d("Review OnFailure: " + e.getMessage());
                        }
                    });

                    ReviewProxy.addOnSuccessListener(flow, new ReviewProxy.OnSuccessListener() {
                        @Override
                        public void onSuccess(Object object) {
                            INTLLog.d("Review OnSuccess: " + object);
                        }
                    });

                    ReviewProxy.addOnCompleteListener(flow, new ReviewProxy.OnCompleteListener() {
                        @Override
                        public void onComplete(Object task) {
                            INTLLog.d("Review onComplete: " + ReviewProxy.isSuccessful(task));
                        }
                    });

                } else {
                    Exception ex = ReviewProxy.getException(task);
                    if(ex != null){
                        INTLLog.d("Review ex:" + ex.getMessage());
                    }else{
                        INTLLog.d("Review ex but exception is null obj");
                    }
                    //There was some problem, continue regardless of the result.
                }
            }
        };
        // The listener is attached to the task returned by the request, so all handling happens
        // asynchronously, after this method has returned.
        Object request = ReviewProxy.requestReviewFlow(reviewManager);
        ReviewProxy.addOnCompleteListener(request, onCompleteListener);
        // Returns true as soon as the request is issued, before the review outcome is known.
        return true;
    }

    /**
     * Native bindings with no Java body; the three observer setters hand Java observer objects to
     * native code, and the other calls take plain strings.
     */
    public static native void queryIpByHost(String host);

    public static native String getIpByHost(String host);

    public static native void removeHostCache(String host);

    public static native void setDNSRegion(String targetRegion);

    public static native void detectNetwork(String region);

    public static native void queryBindRewardStatus(String userInfo);

    public static native void sendBindReward(String rewardId,String userInfo);

    public static native void QueryBindRewardListStatus(String userInfo,String userInfoList);

    public static native String getChannelVersion(String param);

    public static native void setDNSObserver(INTLDNSObserver observer);

    public static native void SetBindRewardObserver(INTLBindRewardObserver observer);

    public static native void setDetectNetworkObserver(INTLDetectNetworkObserver observer);

    /**
     * Both cutout helpers delegate directly to INTLDisplayCutout.
     */
    public static void loadDisplayCutoutData() {
        INTLDisplayCutout.loadDisplayCutoutData();
    }

    public static void setCutoutObserver(INTLCutoutObserver observer) {
        INTLDisplayCutout.setCutoutObserver(observer);
    }

    public static String getSDKVersion()
    {
        return "1.29.01.069";
    }

    /*
     * 调用SDK通用反射
     *
     * @param className 类名
     * @param methodName 方法名
     * @param intent
     */
    public static void invokeMethod(String className, String methodName, Intent intent) {
        // Resolves the class by name, then requires a method declared on that class itself
        // (getDeclaredMethod skips inherited ones) that takes exactly one Intent, plus a
        // no-argument constructor.
        try {
            Class<?> clz = Class.forName(className);
            Method method = clz.getDeclaredMethod(methodName, Intent.class);
            // setAccessible allows private methods and constructors to be used as well.
            if(!method.isAccessible()) {
                method.setAccessible(true);
            }
            Constructor<?> cons = clz.getDeclaredConstructor();
            if(!cons.isAccessible()) {
                cons.setAccessible(true);
            }
            // A fresh instance is created on every call, so the target method sees no state from
            // earlier calls.
            Object target = cons.newInstance();
            method.invoke(target, intent);
        } catch (Exception e) {
            // Any failure, such as a missing class, method or constructor, or an exception thrown
            // by the target, is printed and swallowed, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Preference key for the one-shot flag that hasTriedAutoLoginAfterReInstall reads and sets.
     */
    private static final String INTL_TRIED_AUTO_LOGIN_REINSTALL = "INTL_TRIED_AUTO_LOGIN_REINSTALL";

    /**
     * Try auto login where re-install
     *
     * @return true if already tried auto login, false otherwise
     */
    public static boolean hasTriedAutoLoginAfterReInstall() {
        // The first call with an activity returns false and stores true, so every later call
        // returns true for as long as the stored preference lasts; with no activity it returns
        // false and stores nothing.
        boolean hasTriedAutoLogin = false;
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            return hasTriedAutoLogin;
        }
        hasTriedAutoLogin = PreferencesUtils.getBoolean(activity, INTL_TRIED_AUTO_LOGIN_REINSTALL, false);
        if (!hasTriedAutoLogin) {
            PreferencesUtils.putBoolean(activity, INTL_TRIED_AUTO_LOGIN_REINSTALL, true);
        }

        return hasTriedAutoLogin;
    }

    public static void readAuthDataFromBlockStore(String seqID){
        // Both block-store helpers forward to INTLAuthDataBlockStore, creating either a read
        // instance tied to seqID or a save instance that holds the given bytes.
        INTLAuthDataBlockStore.instanceForRead().readAuthDataFromBlockStore(seqID);
    }

    public static void saveAuthDataToBlockStore(byte[] b){
        INTLAuthDataBlockStore.instanceForSave(b).saveAuthDataToBlockStore();
    }

    public static void removeBlockKeysFromEventParams(Bundle eventParams, String extraJsonConfigKey, String blockKeysConfigKey) {
        // A null bundle is left alone; for keys listed in the config but absent from the bundle,
        // Bundle.remove does nothing.
        if (eventParams == null) return;
        List<String> blockKeys = parseAnalyticsBlockKeysFromExtraJson(extraJsonConfigKey, blockKeysConfigKey);
        for (String blockKey : blockKeys) {
            eventParams.remove(blockKey);
        }
        INTLLog.d("Analytics removeBlockKeysFromEventParams channel: " + blockKeysConfigKey + ", blockKeys: " + blockKeys + ", eventParams: " + eventParams);
    }

    /**
     * The first argument is the JSON text itself and the second names the list under
     * block_event_keys; for {"block_event_keys":{"x":["a","b"]}} and "x" the result is [a, b].
     */
    public static List<String> parseAnalyticsBlockKeysFromExtraJson(String extraJsonConfigKey, String blockKeysConfigKey) {
        List<String> result = new ArrayList<>();
        // A null input gives an empty list rather than null, so callers can iterate without
        // checks.
        if (extraJsonConfigKey == null || blockKeysConfigKey == null) return result;

        try {
            // Malformed JSON, a missing block_event_keys object or a missing list throws
            // JSONException, which is logged, and the list keeps only what was collected before
            // the throw, usually nothing.
            JSONObject jsonObject = (new JSONObject(extraJsonConfigKey)).getJSONObject("block_event_keys");
            JSONArray blockKeysArray = jsonObject.getJSONArray(blockKeysConfigKey);
            for (int i = 0; i < blockKeysArray.length(); i++) {
                String blockKey = blockKeysArray.getString(i);
                result.add(blockKey);
            }
        } catch (JSONException e) {
            INTLLog.e("parseAnalyticsBlockKeysFromExtraJson error " + e.getMessage());
        }
        return result;
    }
}
