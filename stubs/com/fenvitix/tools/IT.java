package com.fenvitix.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvitix.api.INTLResult;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.INTLLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not
 * rebuilt here): the plug-ins' results go to the listener the host's example sets; reports are
 * only logged; the storage and bitmap helpers work on this device's files.
 */
public class IT {
    public interface PluginRetListener {
        void onPluginRet(int code, INTLResult result, String seqId);
    }

    private static volatile PluginRetListener listener;

    public static void setPluginRetListener(PluginRetListener retListener) {
        listener = retListener;
    }

    public static void onPluginRetCallback(int code, INTLResult result, String seqId) {
        INTLLog.i("onPluginRetCallback " + code + " " + result + " " + seqId);
        PluginRetListener l = listener;
        if (l != null) {
            l.onPluginRet(code, result, seqId);
        }
    }

    public static void reportLog(String type, String seqId) {
        INTLLog.i("reportLog " + type + " " + seqId);
    }

    public static void reportPlugin(String plugin, String pluginVersion, String channel, String sdkVersion, String seqId) {
        INTLLog.i("reportPlugin " + plugin + " " + pluginVersion + " " + channel + " " + sdkVersion + " " + seqId);
    }

    public static String getRetMsg(int retCode) {
        switch (retCode) {
            case 0: return "Success";
            case 2: return "User cancel";
            case 7: return "Not supported";
            case 8: return "Bad or missing image data";
            case 11: return "Missing or invalid argument";
            case 15: return "App not installed";
            case 17: return "Not initialized or config missing";
            case 1000: return "Exception caught";
            case 9999: return "Third-party error";
            default: return "Error " + retCode;
        }
    }

    /** The folder under the app's files, made when missing. */
    public static String getStoragePath(Context context, String dirName) {
        File dir = new File(context.getFilesDir(), dirName);
        dir.mkdirs();
        return dir.getPath();
    }

    /** Writes dirName/fileName.png; null when it can't. */
    public static File saveBitmapToLocal(Context context, Bitmap bitmap, String dirName, String fileName, int quality) {
        File file = new File(getStoragePath(context, dirName), fileName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, quality, out) ? file : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes a local image file; the map holds it under its path, and is empty when it can't be decoded. */
    public static void queryBitmap(INTLInnerCallback<HashMap<String, Bitmap>> callback, String path) {
        HashMap<String, Bitmap> map = new HashMap<>();
        Bitmap bitmap = path == null || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            map.put(path, bitmap);
        }
        callback.onNotify(map);
    }
}
