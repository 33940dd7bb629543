/*
 * Exercises the game SDK's public entry points from a plain game activity while RootServer answers
 * its network calls locally and records each request. Every test starts from a reset singleton, a
 * cleared SDK activity and a fresh INIT. Requests run on worker threads and their callbacks arrive
 * on the main looper, so waitFor idles that looper while polling, and request searches what the
 * server recorded. Tests that need a user call login. Tests that need the SDK's own screen build
 * MainActivity by hand with openSdkScreen after the SDK asks for it, since Robolectric only
 * records the start intent.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;

import net.aihelp.config.FaqConfig;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.RootServer;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.helper.SecurityHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.model.aiHelp.AIHelpUserInfo;
import vng.com.gtsdk.core.translation.PrivateTranslateAdapter;
import vng.com.gtsdk.core.translation.FreeTranslateAdapter;
import vng.com.gtsdk.core.translation.TranslateAdapter;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;

/** The game SDK's jobs, from a game activity, against the root server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GTSDKTest {
    /**
     * Recreated in setUp and, in one test, again mid-test; tearDown stops whichever instance the
     * field holds last.
     */
    private RootServer root;
    private Activity game;
    /**
     * Records listener callbacks as "<name> complete" or "<name> fail <code>", so both order and
     * count can be asserted.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        root = new RootServer();
        // Clears the SDK singleton, the static activity and the AIHelp config left by an earlier
        // test, so INIT runs from scratch each time.
        ReflectionHelpers.setStaticField(GTSDK.class, "shared", null);
        MainActivity.currentActivity = null;
        AIHelpUserInfo.Builder.clearConfig();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GTSDK.INIT(game, new ArrayList<>(), listener("init"));
    }

    @After
    public void tearDown() {
        root.stop();
    }

    private GTSDK.GTSDKListener listener(String name) {
        return new GTSDK.GTSDKListener() {
            public void onComplete() { calls.add(name + " complete"); }
            public void onFail(int errorCode, String message) { calls.add(name + " fail " + errorCode); }
        };
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds; each round idles the main looper so callbacks posted by
        // worker threads run, then sleeps 20 ms to let those threads progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Matches RPC-style requests by their "do" action and plain ones by their path, returning the
     * first match or null.
     */
    private Map<String, String> request(String action) {
        // The server thread appends to this list, so reading it holds the same lock.
        synchronized (root.received) {
            for (Map<String, String> r : root.received) {
                if (action.equals(r.get("do")) || action.equals(r.get("path"))) {
                    return r;
                }
            }
        }
        return null;
    }

    private UserInfo login() {
        // A one-element array lets the anonymous listener hand back the user; it stays null if the
        // login fails or hasn't finished by the time the looper is idle.
        UserInfo[] user = new UserInfo[1];
        GTLoginManager.directLogin(game, 4, new LoginListener() {
            public void onSuccess(UserInfo userInfo) { user[0] = userInfo; }
            public void onFail(Error error) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return user[0];
    }

    /**
     * The controller goes into holder so a test can drive the screen's lifecycle later, for
     * example destroy it.
     */
    private MainActivity openSdkScreen(ActivityController<MainActivity>[] holder) {
        holder[0] = Robolectric.buildActivity(MainActivity.class).setup();
        return holder[0].get();
    }

    @Test
    public void initRunsOnceSendsTheOpenAppLogAndSetsTheLanguage() throws Exception {
        // A second INIT must neither call its listener nor reinitialise: calls still holds only
        // the first completion.
        GTSDK.INIT(game, new ArrayList<>(), listener("again"));
        assertEquals(List.of("init complete"), calls);
        assertEquals("gtsdk-sample", GTSDK.shared.gameInfo.gameID);

        waitFor(() -> request("Log.writeLogOpenApp") != null);
        Map<String, String> openApp = request("Log.writeLogOpenApp");
        assertEquals(game.getPackageName(), openApp.get("package_name"));
        assertEquals("2.3.32", openApp.get("sdk_version"));
        // The install id and the device id sent in the log are the same value.
        assertEquals(openApp.get("iid"), openApp.get("device_id"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(game), openApp.get("appFlyer_id"));
        assertEquals("en", Utils.getCurrentLanguage());
        assertEquals("local-aihelp-key|aihelp.localhost|local-aihelp-app|en", AIHelpSupport.initSettings);
        waitFor(() -> !Utils.loadDeviceToken().isEmpty()); // the push token, through the main thread
        // The same push token is handed to AppsFlyer as its uninstall token.
        assertEquals(Utils.loadDeviceToken(), AppsFlyerLib.getInstance().uninstallToken);
    }

    @Test
    public void currentUserIsTheSavedLoginWithItsIdCutAtTheDash() {
        assertNull(GTSDK.currentUserInfo());
        UserInfo user = login();
        // The login returns a user id ending in "-4", the login type passed to directLogin;
        // currentUserInfo gives only the part before the dash, so "abc-4" would read as "abc".
        assertTrue(user.userId.endsWith("-4"));
        UserInfo current = GTSDK.currentUserInfo();
        assertEquals(user.userId.split("-")[0], current.userId);
        assertEquals(user.sessionId, current.sessionId);
        assertEquals("ZM", UserInfo.stringType(current.type));
        // A round trip through JSON must reproduce the same JSON.
        assertEquals(user.toJson(), new UserInfo(user.toJson()).toJson());
        // Quotes and a backslash check that save and reload escape the name.
        user.displayName = "Lan \"the \\ knight\"";
        user.save();
        assertEquals(user.displayName, GTSDK.currentUserInfo().displayName);

        // Logout clears both the current user and the saved user of type 4.
        GTLoginManager.logout(game);
        assertNull(GTSDK.currentUserInfo());
        assertNull(UserInfo.loadUserWithType(4));
    }

    @Test
    public void customerSupportLoadsTheSignedPageAndItsCloseCompletes() throws Exception {
        CustomerSupportInfo info = new CustomerSupportInfo();
        // With no user id the call throws a RuntimeException wrapping
        // Utils.USER_INFO_EXCEPTION_MESSAGE, and no SDK screen is opened.
        try {
            GTSDK.showCustomerSuppport(game, info, null);
            throw new AssertionError("no user: must throw");
        } catch (RuntimeException expected) {
            assertEquals(Utils.USER_INFO_EXCEPTION_MESSAGE, expected.getCause().getMessage());
        }
        assertNull(MainActivity.currentActivity);

        info.setUserId("12345");
        info.setLoginType("ZM");
        info.setRoleName("knight & squire");
        info.setContent("lost 100% of my gold?");
        GTSDK.showCustomerSuppport(game, info, new CustomerSupportListener() {
            public void onComplete() { calls.add("cs complete"); }
            public void onError(Error error) { calls.add("cs error"); }
        });
        // With a user id the SDK asks for MainActivity, and once that exists and the country
        // lookup answers, it presents the support page.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity>[] sdk = new ActivityController[1];
        MainActivity screen = openSdkScreen(sdk);
        waitFor(() -> GTSDK.shared.currentViewController() != null);

        // The looked-up country, SEA, is joined to the login type to give accType ZM_SEA.
        assertEquals("SEA", GTSDK.shared.gameInfo.country.country_login);
        WebView web = GTSDK.shared.currentViewController().getView().findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        Uri page = Uri.parse(url);
        assertEquals("ZM_SEA", page.getQueryParameter("accType"));
        assertEquals("knight & squire", page.getQueryParameter("rolename"));
        assertEquals("lost 100% of my gold?", page.getQueryParameter("content"));
        // The signature covers user id, accType and the page's timestamp, in that order.
        assertEquals(SecurityHelper.createSignature(new String[]{"12345", "ZM_SEA", page.getQueryParameter("ts")}),
                page.getQueryParameter("sig"));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        assertTrue(new String(conn.getInputStream().readAllBytes()).contains("knight"));
        // Changing only userId in the signed URL makes the server answer 403, so the signature is
        // checked against the parameters.
        HttpURLConnection forged = (HttpURLConnection) new URL(url.replace("userId=12345", "userId=12346")).openConnection();
        assertEquals(403, forged.getResponseCode());

        // The close button completes the listener and finishes the SDK screen.
        GTSDK.shared.currentViewController().getView().findViewById(R.id.btnClose).performClick();
        assertEquals("cs complete", calls.get(calls.size() - 1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void countryLookupRetriesThreeTimesThenAsksToRetry() throws Exception {
        // With the server stopped the country lookup can't succeed, and after its retries the SDK
        // shows an alert instead of a page.
        root.stop();
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity>[] sdk = new ActivityController[1];
        CustomerSupportInfo info = new CustomerSupportInfo();
        info.setUserId("1");
        info.setLoginType("ZM");
        GTSDK.showCustomerSuppport(game, info, null);
        openSdkScreen(sdk);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(GTSDK.shared.currentViewController());
        // The new server is up before the retry button is pressed, so the retried lookup reaches
        // it and is the first request it records.
        root = new RootServer();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> GTSDK.shared.currentViewController() != null);
        assertEquals("FilterIP.active", root.received.get(0).get("do"));
    }

    @Test
    public void eventsGoToTheRootServerAndToAppsFlyer() throws Exception {
        HashMap<String, String> event = new HashMap<>();
        event.put("EventType", "level_up");
        // The event map is posted to /analytics with the game id added.
        GTSDK.sendLog(event);
        waitFor(() -> request("/analytics") != null);
        assertEquals("gtsdk-sample", request("/analytics").get("game_id"));
        assertEquals("level_up", request("/analytics").get("EventType"));

        login();
        Map<String, Object> values = new HashMap<>();
        values.put("level", 3);
        GTSDK.appsflyerCustomEvent(game, "af_level", values);
        Map.Entry<String, Map<String, Object>> logged = AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1);
        assertEquals("af_level", logged.getKey());
        assertEquals(3, logged.getValue().get("level"));
        // With this login the user type is sent as "ZM_".
        assertEquals("ZM_", logged.getValue().get("vng_ge_user_type"));
        assertEquals("2.3.32", values.get("vng_ge_sdk_version")); // the caller's map is filled in
    }

    @Test
    public void aiHelpNeedsALoginAndSignsTheProfile() throws Exception {
        // Without a login AIHelp shows nothing, a dialog asks for a login, and setAIHelpUser sets
        // no profile.
        GTSDK.showAllFAQSections(game, new vng.com.gtsdk.core.model.aiHelp.FaqConfig());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AIHelpSupport.shown);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // login needed
        GTSDK.setAIHelpUser(game, "r1", "knight", "s1", "vip", new JSONObject().put("guild", "g1"));
        assertNull(AIHelpSupport.userConfig);

        login();
        GTSDK.setAIHelpUser(game, "r1", "knight", "s1", "vip", new JSONObject().put("guild", "g1"));
        // customData carries the caller's JSON plus a timestamp and a signature over the AIHelp
        // key, login type, that timestamp and the current user id, in that order.
        JSONObject data = new JSONObject(AIHelpSupport.userConfig.customData);
        assertEquals("g1", data.getString("guild"));
        assertEquals(SecurityHelper.createSignature(new String[]{"local-aihelp-key", "ZM", data.getString("userProfileTimestamp"),
                GTSDK.currentUserInfo().userId}), data.getString("userProfileSig"));
        GTSDK.showFAQSection(game, "sec-1", new vng.com.gtsdk.core.model.aiHelp.FaqConfig());
        assertTrue(AIHelpSupport.shown instanceof FaqConfig);
        assertEquals("sec-1", AIHelpSupport.shownId);
        assertNull(new AIHelpUserInfo.Builder().build(game)); // no user id: an alert, no profile
    }

    @Test
    public void translateAdapterFollowsItsType() throws Exception {
        // Type 2 picks the private adapter and 1 the free one; with no type the base class
        // remains, checked by exact class because either subclass would also pass instanceof.
        GTSDK.setupTranslateAdapter(new JSONObject().put("type", 2));
        assertTrue(ReflectionHelpers.getStaticField(GTSDK.class, "translateAdapter") instanceof PrivateTranslateAdapter);
        GTSDK.setupTranslateAdapter(new JSONObject().put("type", 1));
        assertTrue(ReflectionHelpers.getStaticField(GTSDK.class, "translateAdapter") instanceof FreeTranslateAdapter);
        GTSDK.setupTranslateAdapter(new JSONObject());
        assertEquals(TranslateAdapter.class, ReflectionHelpers.getStaticField(GTSDK.class, "translateAdapter").getClass());
    }

    @Test
    public void screenStackShowsTheTopAndClosesWhenEmpty() {
        List<String> shown = new ArrayList<>();
        // Before the SDK screen exists the callback is held until the screen is created; once it
        // exists, show runs the callback at once.
        MainActivity.show(game, () -> shown.add("ready"));
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity>[] sdk = new ActivityController[1];
        MainActivity screen = openSdkScreen(sdk);
        assertEquals(List.of("ready"), shown);
        MainActivity.show(game, () -> shown.add("at once"));
        assertEquals(List.of("ready", "at once"), shown);

        ViewController first = new UserNotificationViewController(R.layout.gt_webview, "about:blank", new UserNotificationListener() {
            public void onComplete() { calls.add("first closed"); }
            public void onError(Error error) { }
        });
        ViewController second = new UserNotificationViewController(R.layout.gt_webview, "about:blank", null);
        // Presenting a second controller hides the first (GONE) rather than removing it, and
        // dismissController makes it visible again.
        GTSDK.shared.presentController(first);
        GTSDK.shared.presentControllerFullUIWithoutMargin(second);
        assertEquals(second, GTSDK.shared.currentViewController());
        assertEquals(android.view.View.GONE, first.getView().getVisibility());
        // showHub adds the hub view to the screen, and hideHud removes it.
        GTSDK.shared.showHub();
        assertNotNull(screen.findViewById(R.id.hub));
        GTSDK.shared.hideHud();
        assertNull(screen.findViewById(R.id.hub));

        GTSDK.shared.dismissController();
        assertEquals(first, GTSDK.shared.currentViewController());
        assertEquals(android.view.View.VISIBLE, first.getView().getVisibility());

        screen.onBackPressed(); // the page has no history: back closes it
        assertEquals("first closed", calls.get(calls.size() - 1));

        // close finishes the screen, but its callback runs only once the activity is destroyed,
        // which also clears currentActivity.
        GTSDK.shared.close(() -> calls.add("closed"));
        assertTrue(screen.isFinishing());
        sdk[0].destroy();
        assertEquals("closed", calls.get(calls.size() - 1));
        assertNull(MainActivity.currentActivity);
    }
}
