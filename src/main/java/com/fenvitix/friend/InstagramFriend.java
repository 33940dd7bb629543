/*
 * Implements the friend-plugin interface for Instagram by handing images, local videos or text
 * links to the installed Instagram app through ACTION_SEND intents. share and sendMessage both
 * check that the app is installed, clear the instagram_share storage directory, then branch on
 * reqInfo.type_. Media are first written into that directory and exposed through a FileProvider
 * content URI built from INSTAGRAM_PROVIDER_AUTH. Every outcome is reported through
 * IT.onPluginRetCallback with id 201 and the request's seq id. A success code means only that the
 * intent was started, not that the user finished sharing.
 */
package com.fenvitix.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.FileUtils;
import com.fenvitix.tools.IT;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class InstagramFriend implements FriendInterface {

    /**
     * Built from the current activity's package name when the object is created, so an activity
     * must be available at construction. It must match a FileProvider authority the app registers,
     * or FileProvider.getUriForFile throws.
     */
    private final String INSTAGRAM_PROVIDER_AUTH = INTLSDK.getActivityCur().getPackageName() + ".instagram.provider";

    public static final String INTL_INSTAGRAM_PLUGIN = "INTLInstagram";
    public static final String INTL_INSTAGRAM_CHANNEL = "Instagram";
    private final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private final int IMAGE_COMPRESSION_QUALITY = 100;
    private final String INSTAGRAM_SHARE_DIRECTORY = "instagram_share";

    /**
     * pluginName is used only as a log prefix. Construction also reports this plugin's name and
     * channel through IT.reportPlugin.
     */
    public InstagramFriend(String pluginName) {
        INTLLog.i("[" + pluginName + "] " + "InstagramFriend init");
        IT.reportPlugin(INTL_INSTAGRAM_PLUGIN,
                "1.29.01.067",
                INTL_INSTAGRAM_CHANNEL,
                "",
                "");
    }

    /**
     * Always false, whatever the request.
     */
    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        return false;
    }

    /**
     * Always false for every share_type.
     */
    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int share_type) {
        return false;
    }

    @Override
    public void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + baseParams.seq_id_ + "] with args reqInfo : " + reqInfo.toString());
        // A missing app is reported as code 15 before any file work is done.
        if (!isInstagramInstalled()) {
            INTLLog.w(INSTAGRAM_PACKAGE_NAME + " not installed");
            IT.onPluginRetCallback(
                    201,
                    new INTLResult(baseParams.method_id_, 15),
                    baseParams.seq_id_
            );
            return;
        }

        FileUtils fileUtils = new FileUtils();
        // The share directory is emptied before each share so files from earlier shares don't pile
        // up. The new image or video is written into it afterwards.
        String sharePath = IT.getStoragePath(INTLSDK.getActivityCur(), INSTAGRAM_SHARE_DIRECTORY);
        fileUtils.deleteDir(sharePath);

        // Only 10002 (image) and 10004 (video) are handled here. Any other type is reported as
        // code 7.
        switch (reqInfo.type_) {
            // image share
            case 10002:
                saveImageAndShare(baseParams.seq_id_, baseParams.method_id_, reqInfo.image_path_);
                break;
            // video share
            case 10004:
                saveVideoAndShare(baseParams.seq_id_, baseParams.method_id_, reqInfo.media_path_);
                break;
            default:
                INTLLog.w("[" + baseParams.seq_id_ + "], no support for instagram share type : " + reqInfo.type_);
                IT.onPluginRetCallback(
                        201,
                        new INTLResult(baseParams.method_id_, 7),
                        baseParams.seq_id_
                );
                break;

        }
    }

    @Override
    public void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + baseParams.seq_id_ + "] with args reqInfo : " + reqInfo.toString());
        if (!isInstagramInstalled()) {
            INTLLog.w(INSTAGRAM_PACKAGE_NAME + " not installed");
            IT.onPluginRetCallback(
                    201,
                    new INTLResult(baseParams.method_id_, 15),
                    baseParams.seq_id_
            );
            return;
        }

        FileUtils fileUtils = new FileUtils();
        String sharePath = IT.getStoragePath(INTLSDK.getActivityCur(), INSTAGRAM_SHARE_DIRECTORY);
        // The directory is cleared here too, even though the text path writes no file.
        fileUtils.deleteDir(sharePath);

        // Only 10001 (text link) is supported. It sends reqInfo.link_ as plain text and reports 0
        // right after starting the activity. Other types give code 7.
        Intent intent = new Intent();
        switch (reqInfo.type_) {
            // text link message
            case 10001:
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, reqInfo.link_);
                sendIntent(intent);
                IT.onPluginRetCallback(
                        201,
                        new INTLResult(baseParams.method_id_, 0),
                        baseParams.seq_id_
                );
                break;
            default:
                INTLLog.w("[" + baseParams.seq_id_ + "], no support for instagram send message type : " + reqInfo.type_);
                IT.onPluginRetCallback(
                        201,
                        new INTLResult(baseParams.method_id_, 7),
                        baseParams.seq_id_
                );
                break;

        }
    }

    /**
     * No friend list is offered for this channel, so every query is answered at once with code 7.
     */
    @Override
    public void queryFriends(INTLBaseParams baseParams, int start, int limit, boolean isGame) {
        IT.onPluginRetCallback(
                201,
                new INTLResult(
                        baseParams.method_id_,
                        7),
                baseParams.seq_id_
        );
    }

    private boolean isInstagramInstalled() {
        return INTLTools.isAppInstalled(INTLSDK.getActivityCur().getApplicationContext(), INSTAGRAM_PACKAGE_NAME);
    }

    private void sendIntent(Intent intent) {
        // Setting the package limits the send to the Instagram app. The read-URI flag lets that
        // app open the FileProvider content URIs placed in EXTRA_STREAM.
        intent.setAction(Intent.ACTION_SEND);
        // target app
        intent.setPackage(INSTAGRAM_PACKAGE_NAME);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        INTLSDK.getActivityCur().startActivity(intent);
    }

    private void saveImageAndShare(final String seqId, final int methodId, final String imagePath) {
        // queryBitmap delivers either a map of bitmaps through onNotify, or a failure result
        // through onResult, which is forwarded unchanged.
        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> stringBitmapHashMap) {
                boolean empty = EmptyUtils.isEmpty(stringBitmapHashMap);
                if (empty) {
                    INTLLog.w("[" + seqId + "] query bitmap onNotify has empty result");
                    IT.onPluginRetCallback(
                            201,
                            new INTLResult(methodId, 8),
                            seqId
                    );
                    return;
                }
                // The map is keyed by the requested path. A missing, null or recycled bitmap under
                // imagePath is reported as code 8, the same as an empty map.
                Bitmap bitmap = stringBitmapHashMap.get(imagePath);
                if (bitmap == null || bitmap.isRecycled()) {
                    INTLLog.w("[" + seqId + "] saveBitmapToFile invalid bitmap");
                    IT.onPluginRetCallback(
                            201,
                            new INTLResult(methodId, 8),
                            seqId
                    );
                    return;
                }

                // Saved at quality 100 into the freshly cleared share directory under the name
                // prefix "image", then wrapped in a content URI the Instagram app can read.
                File mediaFile = IT.saveBitmapToLocal(INTLSDK.getActivityCur(), bitmap, INSTAGRAM_SHARE_DIRECTORY, "image", IMAGE_COMPRESSION_QUALITY);
                INTLLog.i("[ " + seqId + " ] providerAuth path : " + INSTAGRAM_PROVIDER_AUTH);
                Uri mediaFileUri = FileProvider.getUriForFile(INTLSDK.getActivityCur(), INSTAGRAM_PROVIDER_AUTH, mediaFile);
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, mediaFileUri);
                sendIntent(intent);
                IT.onPluginRetCallback(
                        201,
                        new INTLResult(methodId, 0),
                        seqId
                );
            }

            @Override
            public void onResult(INTLResult result) {
                INTLLog.i("[ " + seqId + " ] queryBitmap onResult: " + result.toString());
                IT.onPluginRetCallback(
                        201,
                        result,
                        seqId
                );
            }
        }, imagePath);
    }

    private void saveVideoAndShare(final String seqId, final int methodId, String videoPath) {
        Intent intent = new Intent();
        intent.setType("video/*");
        File videoFile = new File(videoPath);
        // Only local files are accepted. A path that does not exist on disk, such as a network
        // URL, yields code 7 with a message.
        if (!videoFile.exists()) {
            IT.onPluginRetCallback(
                    201,
                    new INTLResult(methodId, 7, "file " + videoPath + " not exist, not support network video"),
                    seqId
            );
            return;
        }
        String targetPath = IT.getStoragePath(INTLSDK.getActivityCur(), INSTAGRAM_SHARE_DIRECTORY);
        // The copy is named "video" plus the current time in milliseconds plus ".mp4", so each
        // share gets a distinct name in the share directory.
        File targetFile = new File(targetPath, "video" + System.currentTimeMillis() + ".mp4");
        // A failed copy is reported as code 1000, and no intent is sent.
        if (!copyFile(videoFile, targetFile)) {
            IT.onPluginRetCallback(
                    201,
                    new INTLResult(methodId, 1000, "copy " + videoPath + " failed"),
                    seqId
            );
            return;
        }
        INTLLog.i("[ " + seqId + " ] providerAuth path : " + INSTAGRAM_PROVIDER_AUTH);
        Uri targetVideoUri = FileProvider.getUriForFile(INTLSDK.getActivityCur(), INSTAGRAM_PROVIDER_AUTH, targetFile);
        intent.putExtra(Intent.EXTRA_STREAM, targetVideoUri);
        sendIntent(intent);
        // As on the image path, code 0 is sent as soon as the intent is started.
        IT.onPluginRetCallback(
                201,
                new INTLResult(methodId, 0),
                seqId
        );
    }

    /** Returns false when the source can't be read or not all of it was written. */
    private boolean copyFile(File sourceFile, File targetFile) {
        try (FileInputStream inputStream = new FileInputStream(sourceFile);
             FileOutputStream outputStream = new FileOutputStream(targetFile)) {
            FileChannel inputChannel = inputStream.getChannel();
            FileChannel outputChannel = outputStream.getChannel();
            // A single transferTo call is compared with the source size, so a partial transfer
            // returns false rather than looping for the rest. An empty source gives 0 == 0 and
            // counts as success.
            return inputChannel.transferTo(0, inputChannel.size(), outputChannel) == inputChannel.size();
        } catch (FileNotFoundException e) {
            // Both failures are only printed, and the method then falls through to return false.
            // Try-with-resources closes both streams, and with them their channels.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
