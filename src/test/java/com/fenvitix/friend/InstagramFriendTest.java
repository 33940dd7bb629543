/*
 * Exercises the Instagram friend plugin: image and video shares sent as FileProvider content URIs,
 * link messages, and the answers for unsupported requests. Every result must arrive under code
 * 201, and only its ret code is kept. Instagram counts as installed only after installInstagram
 * registers its package with the shadow package manager. The FileProvider cache is cleared in
 * setUp so that each test's new folders are used.
 */
package com.fenvitix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.tools.IT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstagramFriendTest {
    private final List<Integer> codes = new ArrayList<>();
    private Activity game;
    private FriendInterface instagram;
    /**
     * One params object with seq "s1" is reused for every call; only the ret codes are compared.
     */
    private final INTLBaseParams params = new INTLBaseParams();

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it found per authority; each test has new app folders
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        INTLSDK.setActivity(game);
        IT.setPluginRetListener((code, result, seq) -> {
            assertEquals(201, code);
            codes.add(result.ret_code_);
        });
        // The plugin is loaded by name and built with the channel string "Instagram".
        instagram = (FriendInterface) Class.forName("com.fenvitix.friend.InstagramFriend").getConstructor(String.class).newInstance("Instagram");
        params.seq_id_ = "s1";
    }

    private void installInstagram() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.instagram.android";
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /**
     * Only type_ is set, so paths, link and text keep their defaults.
     */
    private INTLFriendReqInfo request(int type) {
        INTLFriendReqInfo info = new INTLFriendReqInfo();
        info.type_ = type;
        return info;
    }

    @Test
    public void anImageIsSavedAndSentToInstagramThroughTheFileProvider() throws Exception {
        // Type 10002 is an image share, and with the package absent it answers 15 before looking
        // at any path.
        instagram.share(params, request(10002));
        assertEquals(List.of(15), codes); // not installed

        installInstagram();
        // A real 4x4 PNG is written, so the plugin has a readable image to copy.
        File png = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        INTLFriendReqInfo image = request(10002);
        image.image_path_ = png.getPath();
        instagram.share(params, image);
        assertEquals(0, (int) codes.get(1));
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("image/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is copied as image.png into the instagram_share storage folder, and the intent
        // carries a content URI for it under the vng.com.gtsdk.instagram.provider authority.
        assertEquals("content://vng.com.gtsdk.instagram.provider/instagram_share/image.png", stream.toString());
        assertTrue(new File(IT.getStoragePath(game, "instagram_share"), "image.png").exists());

        // Pointing at a file that doesn't exist makes the same image request answer 8.
        image.image_path_ = new File(game.getCacheDir(), "missing.png").getPath();
        instagram.share(params, image);
        assertEquals(8, (int) codes.get(2));
    }

    @Test
    public void videosTextLinksAndOtherTypes() throws Exception {
        installInstagram();
        INTLFriendReqInfo video = request(10004);
        // A missing video answers 7 here, unlike the 8 for a missing image; this is the first
        // entry of the list checked below.
        video.media_path_ = new File(game.getCacheDir(), "none.mp4").getPath();
        instagram.share(params, video);
        File mp4 = new File(game.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            out.write(new byte[]{1, 2, 3});
        }
        video.media_path_ = mp4.getPath();
        instagram.share(params, video);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("video/*", sent.getType());
        // Only the prefix of the video's URI path is fixed; the rest of the file name isn't
        // checked.
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().startsWith("/instagram_share/video"));

        INTLFriendReqInfo link = request(10001);
        link.link_ = "https://game.example/invite";
        // For type 10001, sendMessage puts link_ into the intent as EXTRA_TEXT.
        instagram.sendMessage(params, link);
        assertEquals("https://game.example/invite", shadowOf(game).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        instagram.share(params, request(10003));
        instagram.sendMessage(params, request(10002));
        instagram.queryFriends(params, 0, 10, true);
        // In call order: the missing video gives 7, the video 0, the link 0, a 10003 share 7, a
        // 10002 message 7, and queryFriends 7.
        assertEquals(List.of(7, 0, 0, 7, 7, 7), codes);
        assertFalse(instagram.needChannelUid(params, link));
        assertFalse(instagram.isBackendSupported(params, 10001));
    }
}
