/*
 * Runs Robolectric checks of INTLTools' static helpers against a real test Activity, which setUp
 * installs as the SDK's activity. Plug-in answers are captured into a list through IT's listener.
 * The block-store test idles the main looper so posted answers arrive before the asserts.
 */
package com.fenvitix.api.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.tools.IT;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class INTLToolsTest {
    private Activity game;
    private final List<Object[]> results = new ArrayList<>();
    /**
     * Static, so the Target made by reflection can hand the intent back to the test.
     */
    public static Intent invoked;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        INTLSDK.setActivity(game);
        IT.setPluginRetListener((code, result, seq) -> results.add(new Object[]{code, result, seq}));
    }

    /** A class the SDK reaches by name through invokeMethod. */
    public static class Target {
        /**
         * Has no access modifier, yet the test shows invokeMethod still reaches it by name.
         */
        void handle(Intent intent) {
            invoked = intent;
        }
    }

    @Test
    public void deepLinksAppsAndTheChannelOfThisApk() {
        // Starts an ACTION_VIEW activity whose data is the link, read back from the shadow's
        // started list.
        INTLTools.openDeepLink("game://event/7");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("game://event/7", view.getDataString());

        // Follows the PackageManager: false until the package is installed in the shadow, true
        // after.
        assertFalse(INTLTools.isAppInstalled(game, "com.instagram.android"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.instagram.android";
        shadowOf(game.getPackageManager()).installPackage(info);
        assertTrue(INTLTools.isAppInstalled(game, "com.instagram.android"));
        // Robolectric's code path is no APK: no channel can be read
        assertEquals("00000000", INTLTools.getConfigChannelID("s1"));
        INTLSDK.setActivity(null);
        assertEquals("00000000", INTLTools.getConfigChannelID("s2")); // no activity: the fallback id
    }

    @Test
    public void ratingRunsTheReviewFlowAndTheReinstallFlagIsSetOnce() {
        // The counter is read before the call, so the check holds whatever earlier tests launched.
        int launched = ReviewManagerFactory.launched;
        assertTrue(INTLTools.showRatingAlert());
        assertEquals(launched + 1, ReviewManagerFactory.launched);

        // The first call returns false and marks the attempt; every later call returns true.
        assertFalse(INTLTools.hasTriedAutoLoginAfterReInstall());
        assertTrue(INTLTools.hasTriedAutoLoginAfterReInstall());
    }

    @Test
    public void authDataComesBackFromTheBlockStore() throws Exception {
        INTLTools.saveAuthDataToBlockStore("token-1".getBytes());
        INTLTools.readAuthDataFromBlockStore("s2");
        // The read posts its answer to the main looper; idling delivers it before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(INTLAuthDataBlockStore.CODE, results.get(0)[0]);
        assertEquals("s2", results.get(0)[2]);
        String data = new JSONObject(((INTLAuthPluginResult) results.get(0)[1]).plugin_data_).getString("auth_data");
        // auth_data is the saved bytes in Base64 with no line breaks.
        assertEquals("token-1", new String(Base64.decode(data, Base64.NO_WRAP)));
    }

    @Test
    public void blockKeysAndInvokeMethod() {
        String extra = "{\"block_event_keys\":{\"firebase\":[\"uid\",\"email\"]}}";
        // block_event_keys maps a channel name to the keys to drop; unparsable JSON gives an empty
        // list instead of an exception.
        assertEquals(List.of("uid", "email"), INTLTools.parseAnalyticsBlockKeysFromExtraJson(extra, "firebase"));
        assertTrue(INTLTools.parseAnalyticsBlockKeysFromExtraJson("{bad", "firebase").isEmpty());
        Bundle params = new Bundle();
        params.putString("uid", "1");
        params.putString("level", "3");
        // Drops uid and ignores email, which the bundle lacks, leaving only level.
        INTLTools.removeBlockKeysFromEventParams(params, extra, "firebase");
        assertEquals(List.of("level"), new ArrayList<>(params.keySet()));

        // Loads the class by its binary name, with $ before Target, and calls the named method
        // with the intent.
        INTLTools.invokeMethod(Target.class.getName(), "handle", new Intent("ping"));
        assertEquals("ping", invoked.getAction());
    }
}
