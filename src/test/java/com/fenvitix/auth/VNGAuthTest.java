/*
 * Drives the VNG auth plugin and VNGInitManager under Robolectric, recording every plugin result
 * that IT's listener reports. setUp clears GTSDK.shared and the manager's initialized flag, so
 * each test starts before game SDK init, and gives INTLSDK a fresh Activity. Init must run once
 * and then answer later callers directly. Login reports 106, and logout reports 105 with method
 * 107. A login made while init is still running must get its own 106.
 */
package com.fenvitix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.manager.VNGInitManager;
import com.fenvitix.tools.IT;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.GTSDK;

@RunWith(RobolectricTestRunner.class)
public class VNGAuthTest {
    /**
     * Each entry is {code, result, seq} in the order reported, and tests read it by position, so
     * any extra or missing report shifts every later index.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Both values outlive a single test, because one is static and the other belongs to the
        // singleton; without these resets a later test would find init already done.
        ReflectionHelpers.setStaticField(GTSDK.class, "shared", null);
        ReflectionHelpers.setField(VNGInitManager.getSingleInstance(), "initialized", false);
        INTLSDK.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        IT.setPluginRetListener((code, result, seq) -> results.add(new Object[]{code, result, seq}));
    }

    @Test
    public void theGameSdkStartsOnceForAllWaitingCallers() {
        List<String> answers = new ArrayList<>();
        VNGInitManager.IVNGInitStatusCallback callback = new VNGInitManager.IVNGInitStatusCallback() {
            public void onInitSuccess() { answers.add("ok"); }
            public void onInitFailed(int code, String errorMessage) { answers.add("failed " + code); }
        };
        // The callback is answered before this call returns, as the asserts right after it show; a
        // second call with init done answers "ok" again without rebuilding GTSDK.
        VNGInitManager.getSingleInstance().judgeSdkInitStatus("", callback);
        assertTrue(VNGInitManager.getSingleInstance().hasInitialed());
        assertEquals(List.of("ok"), answers);
        GTSDK first = GTSDK.shared;
        VNGInitManager.getSingleInstance().judgeSdkInitStatus("", callback);
        assertEquals(List.of("ok", "ok"), answers);
        // Comparing by identity, not equality, proves the second call kept the same GTSDK
        // instance.
        assertTrue(first == GTSDK.shared);

        // With no activity and init reset, init can't start, so the third answer is the failure
        // path with code -1.
        INTLSDK.setActivity(null);
        ReflectionHelpers.setStaticField(GTSDK.class, "shared", null);
        ReflectionHelpers.setField(VNGInitManager.getSingleInstance(), "initialized", false);
        VNGInitManager.getSingleInstance().judgeSdkInitStatus("", callback);
        assertEquals("failed -1", answers.get(2));
    }

    @Test
    public void loginSignsInWithZingAndLogoutAnswers107() throws Exception {
        // VNGAuth is loaded by name and built through its String constructor with "s0".
        AuthInterface vng = (AuthInterface) Class.forName("com.fenvitix.auth.VNGAuth").getConstructor(String.class).newInstance("s0");
        INTLBaseParams params = new INTLBaseParams();
        params.seq_id_ = "s1";
        params.method_id_ = 3;
        vng.login(params, "");
        // Login finishes through work posted to the main looper; idling it runs that work, so the
        // result is in results before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(106, results.get(0)[0]);
        INTLAuthPluginResult login = (INTLAuthPluginResult) results.get(0)[1];
        assertEquals("VNG", login.channel_);
        assertEquals(38, login.channelid_);
        JSONObject data = new JSONObject(login.plugin_data_);
        assertTrue(data.getString("user_id").endsWith("-4")); // a Zing (type 4) sign-in
        // The plugin data carries the same session id that the game SDK holds for its current
        // user.
        assertEquals(GTSDK.currentUserInfo().sessionId, data.getString("session_id"));

        // Unlike login, logout reports at once with code 105, and its result's method_id_ is 107;
        // it also clears the SDK's current user.
        vng.logout(params);
        assertEquals(105, results.get(1)[0]);
        assertEquals(107, ((INTLResult) results.get(1)[1]).method_id_);
        assertNull(GTSDK.currentUserInfo());
        assertEquals(45, vng.getAuthOverTime());
    }

    @Test
    public void aSecondLoginWhileInitRunsGetsIts106() throws Exception {
        AuthInterface vng = (AuthInterface) Class.forName("com.fenvitix.auth.VNGAuth").getConstructor(String.class).newInstance("s0");
        INTLBaseParams first = new INTLBaseParams();
        first.seq_id_ = "s1";
        INTLBaseParams second = new INTLBaseParams();
        second.seq_id_ = "s2";
        // INIT saves the display language after GTSDK.shared is set and before it completes.
        SharedPreferences language = INTLSDK.getActivity().getSharedPreferences("GT_APP_LANGUAGE", Context.MODE_PRIVATE);
        // The listener fires on the first write to the language preferences, which happens
        // mid-init. It unregisters itself first so that later writes don't start more logins, then
        // issues the second login.
        SharedPreferences.OnSharedPreferenceChangeListener duringInit = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                prefs.unregisterOnSharedPreferenceChangeListener(this);
                vng.login(second, "");
            }
        };
        language.registerOnSharedPreferenceChangeListener(duringInit);
        vng.login(first, "");
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly two results, both 106 and ordered s1 then s2, show that the login made during
        // init was neither dropped nor answered twice.
        assertEquals(2, results.size());
        assertEquals(106, results.get(0)[0]);
        assertEquals(106, results.get(1)[0]);
        assertEquals(List.of("s1", "s2"), List.of(results.get(0)[2], results.get(1)[2]));
    }
}
