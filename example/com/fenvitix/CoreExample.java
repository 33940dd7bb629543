/*
 * Exercises plug-ins built by reflection from their class names, each taking one String. A login,
 * a customer-support screen and an image share are played out under Robolectric, with activity
 * results and screen taps injected by hand. A shared result listener prints every plug-in answer.
 * idle() pumps the main looper so work posted from other threads gets delivered. A local root
 * server runs for the whole test and is stopped last.
 */
package com.fenvitix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import localserver.RootServer;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;

/**
 * The INTL core's part (the core is a stand-in in stubs/): it sets the game's activity, listens to
 * the plug-ins' results, builds each plug-in by its class name and calls it; the LINE app's answer
 * and the game's screens are played here. Run: bash tools/example.sh com.fenvitix.CoreExample
 */
@RunWith(RobolectricTestRunner.class)
public class CoreExample {

    /**
     * Builds the request parameters each plug-in call takes: a sequence id string and a method id.
     */
    private static INTLBaseParams params(String seq, int method) {
        INTLBaseParams p = new INTLBaseParams();
        p.seq_id_ = seq;
        p.method_id_ = method;
        return p;
    }

    /**
     * Runs the main looper 50 times with a 20 ms sleep after each, about one second in all, so
     * tasks posted from background threads in that window are run on the main thread.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        RootServer root = new RootServer();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        INTLSDK.setActivity(game);
        // Every plug-in result comes through this single listener, which prints the code, the
        // result and the sequence id.
        IT.setPluginRetListener((code, result, seq) -> System.out.println("result " + code + " [" + seq + "]: " + result));
        LineLifeCycleObserver activityEvents = new LineLifeCycleObserver();

        // The class is loaded by name and its one-String constructor is called. The result is cast
        // to AuthInterface, so a plug-in that lacks that constructor or interface fails here with
        // a reflection or cast exception.
        AuthInterface line = (AuthInterface) Class.forName("com.fenvitix.auth.LineAuth").getConstructor(String.class).newInstance("seq-line");
        line.login(params("line-login", 1), "");
        // The login started an activity for result on the game activity. Its request code is read
        // back so the injected answer below carries the same code.
        int request = shadowOf(game).getNextStartedActivityForResult().requestCode;
        System.out.println("LINE login started, request " + request + "; the LINE app answers with a token");
        // The result is fed straight to the observer as a successful answer carrying a response
        // code and an access token, since Robolectric starts no other app.
        activityEvents.onActivityResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, "SUCCESS").putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token"));

        AuthInterface vng = (AuthInterface) Class.forName("com.fenvitix.auth.VNGAuth").getConstructor(String.class).newInstance("seq-vng");
        vng.login(params("vng-login", 1), "");
        idle();

        // VNGExtend is reached only through reflection. Its showCustomerSupport takes a JSON
        // string of user data and a sequence id.
        Object extend = Class.forName("com.fenvitix.extend.VNGExtend").getConstructor(String.class).newInstance("VNG");
        extend.getClass().getMethod("showCustomerSupport", String.class, String.class)
                .invoke(extend, "{\"user_id\":\"12345\",\"login_type\":\"ZM\",\"content\":\"help\"}", "vng-support");
        // Robolectric does not launch activities that were merely started, so the SDK's
        // MainActivity is built here by hand. The loop then pumps until its view controller
        // exists, with no deadline.
        Robolectric.buildActivity(MainActivity.class).setup();
        while (GTSDK.shared.currentViewController() == null) {
            idle();
        }
        System.out.println("support screen open; the player closes it");
        GTSDK.shared.currentViewController().getView().findViewById(R.id.btnClose).performClick();

        // Registering the package lets both the share and the isAppInstalled check below find it
        // installed.
        PackageInfo instagramApp = new PackageInfo();
        instagramApp.packageName = "com.instagram.android";
        shadowOf(game.getPackageManager()).installPackage(instagramApp);
        FriendInterface instagram = (FriendInterface) Class.forName("com.fenvitix.friend.InstagramFriend")
                .getConstructor(String.class).newInstance("Instagram");
        // The share needs a real image file, so an 8x8 PNG is written into the cache directory.
        File shot = new File(game.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        INTLFriendReqInfo image = new INTLFriendReqInfo();
        image.type_ = 10002;
        image.image_path_ = shot.getPath();
        instagram.share(params("ig-share", 2), image);
        // The share's outgoing intent is taken from the shadow, which records started activities
        // instead of running them.
        Intent sent = shadowOf(game).getNextStartedActivity();
        System.out.println("sent to " + sent.getPackage() + ": " + sent.getParcelableExtra(Intent.EXTRA_STREAM));

        System.out.println("INTLTools SDK " + INTLTools.getSDKVersion() + ", channel id " + INTLTools.getConfigChannelID("tools")
                + ", Instagram installed " + INTLTools.isAppInstalled(game, "com.instagram.android"));
        // The same check is called twice within one string; Java evaluates the concatenation left
        // to right, so the first call's answer is printed first.
        System.out.println("rating shown: " + INTLTools.showRatingAlert() + ", tried auto login: "
                + INTLTools.hasTriedAutoLoginAfterReInstall() + " then " + INTLTools.hasTriedAutoLoginAfterReInstall());
        INTLTools.saveAuthDataToBlockStore("saved-login".getBytes());
        INTLTools.readAuthDataFromBlockStore("block-store");
        // Lets any main-thread callback from the block-store save and read run before the next
        // lines.
        idle();
        System.out.println("native core: localhost is " + INTLTools.getIpByHost("localhost") + ", version " + INTLTools.getChannelVersion(""));
        line.logout(params("line-logout", 3));
        // Gives the logout's background work 200 ms before the root server is stopped.
        Thread.sleep(200);
        root.stop();
    }
}
