/*
 * Tests the Line login plug-in the way the core uses it: it is built by class name and answers
 * every login and logout through IT's listener as code, result and seq. Line's activity result is
 * fed in by calling LineLifeCycleObserver.onActivityResult directly. setUp clears the static
 * client and the observer's message queue, which would otherwise carry a previous test's state.
 */
package com.fenvitix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvitix.LineLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.LineUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LineAuthTest {
    /**
     * Answers can come from other threads, so next blocks on this queue.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private Activity game;

    @Before
    public void setUp() {
        LineUtil.lineApiClient = null;
        LineLifeCycleObserver.mActivityMessageQueue.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        IT.setPluginRetListener((code, result, seq) -> results.add(new Object[]{code, result, seq}));
    }

    /**
     * Each answer echoes the seq given here.
     */
    private static INTLBaseParams params(String seq) {
        INTLBaseParams p = new INTLBaseParams();
        p.seq_id_ = seq;
        p.method_id_ = 1;
        return p;
    }

    /**
     * Waits up to 10 s and fails instead of hanging.
     */
    private Object[] next() throws InterruptedException {
        Object[] r = results.poll(10, TimeUnit.SECONDS);
        if (r == null) {
            throw new AssertionError("no result");
        }
        return r;
    }

    /** The core builds the plug-in by its class name. */
    private AuthInterface line() throws Exception {
        // getConstructor needs a public constructor that takes one String.
        return (AuthInterface) Class.forName("com.fenvitix.auth.LineAuth").getConstructor(String.class).newInstance("s0");
    }

    @Test
    public void withoutAChannelIdLoginAndLogoutAnswer17() throws Exception {
        INTLSDK.setActivity(null); // no game activity: no INTLConfig.ini to read
        AuthInterface line = line();
        // Without a channel id, login still answers through the listener instead of throwing.
        line.login(params("s1"), "");
        Object[] login = next();
        assertEquals(101, login[0]);
        INTLAuthResult result = (INTLAuthResult) login[1];
        assertEquals(17, result.ret_code_);
        assertEquals(13, result.third_code_);
        assertEquals("Line", result.channel_);
        // Logout answers even though no login succeeded.
        line.logout(params("s2"));
        assertEquals(105, next()[0]);
        assertEquals(45, line.getAuthOverTime());
    }

    @Test
    public void loginStartsLineAndMapsItsAnswer() throws Exception {
        INTLSDK.setActivity(game);
        AuthInterface line = line();
        // This scope text is refused with ret 1000; the empty scope below goes through.
        line.login(params("s1"), "profile,nickname");
        INTLAuthResult badScope = (INTLAuthResult) next()[1];
        assertEquals(1000, badScope.ret_code_);

        line.login(params("s2"), "");
        // Login starts Line's activity for result with request code 14 and the channel id read
        // from the game's config.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(14, started.requestCode);
        assertEquals("1650000000", started.intent.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));
        // A new observer instance receives the result, so the pending login is not tied to one
        // observer object.
        LineLifeCycleObserver host = new LineLifeCycleObserver();
        host.onActivityResult(14, Activity.RESULT_OK, new Intent()
                .putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, "SUCCESS").putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "tok"));
        Object[] success = next();
        assertEquals(106, success[0]);
        assertEquals("s2", success[2]);
        INTLAuthPluginResult plugin = (INTLAuthPluginResult) success[1];
        assertEquals(0, plugin.ret_code_);
        assertEquals("tok", new JSONObject(plugin.plugin_data_).getString("access_token"));
        // channelid_ matches the request code, 14.
        assertEquals(14, plugin.channelid_);

        // Each login is answered before the next starts, so the three answers queue in the loop's
        // order.
        for (String code : List.of("CANCEL", "AUTHENTICATION_AGENT_ERROR", "SERVER_ERROR")) {
            line.login(params("s3"), "");
            host.onActivityResult(14, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, code));
        }
        // CANCEL and AUTHENTICATION_AGENT_ERROR both map to ret 2.
        assertEquals(2, ((INTLResult) next()[1]).ret_code_);
        assertEquals(2, ((INTLResult) next()[1]).ret_code_);
        INTLResult error = (INTLResult) next()[1];
        // SERVER_ERROR maps to ret 9999.
        assertEquals(9999, error.ret_code_);
        assertEquals(3, error.third_code_); // SERVER_ERROR's ordinal

        line.logout(params("s4"));
        Object[] logout = next(); // answered from its own thread
        assertEquals(105, logout[0]);
        assertEquals(0, ((INTLResult) logout[1]).ret_code_);
        // Each call produced exactly one answer.
        assertTrue(results.isEmpty());
    }
}
