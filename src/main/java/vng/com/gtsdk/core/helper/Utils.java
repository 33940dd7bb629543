/*
 * Holds the SDK's process-wide state, set by setActivity and setupData, and the helpers built on
 * it: preferences in one private file, language conversion, server root, device ids, shell
 * commands and main-thread alerts. Most helpers read appContext or the activity, so setActivity
 * with a non-null activity must come before them.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.ModelInfo;
import vng.com.gtsdk.core.view.GTDialog;

/** The SDK's shared helpers: the current activity, its saved data (one preferences file), server, language and alerts. */
public final class Utils {
    public static final String USER_INFO_EXCEPTION_MESSAGE = "The user id and the login type are required.";
    /** The languages the SDK has texts for. */
    private static final String SUPPORTED_LANGUAGES = "en";
    private static final String PREFS = "GTSDK_DATA";
    /**
     * Held statically and replaced by each setActivity call, including one with null.
     */
    private static Activity activity;
    private static Context appContext;
    private static GameInfo gameInfo;

    private Utils() {
    }

    public static void setActivity(Activity current) {
        activity = current;
        if (current != null) {
            // A null activity leaves the earlier application context in place.
            appContext = current.getApplicationContext();
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void printLog(String msg) {
        if (Log.IS_LOG_ENABLE) {
            android.util.Log.d("GTSDK", msg);
        }
    }

    /** The JSON object of an asset file, {} when it can't be read. */
    public static JSONObject assetReadJson(String fileName) {
        // Reads the whole asset into memory and decodes it as UTF-8; a missing file or bad JSON is
        // logged and gives {}.
        try (InputStream in = getActivity().getAssets().open(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            printLog("assetReadJson " + fileName + ": " + e);
            return new JSONObject();
        }
    }

    public static boolean isClass(String className) {
        try {
            // Catches Throwable so linkage errors as well as a missing class count as absent.
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static void setupData(GameInfo info) {
        gameInfo = info;
    }

    private static SharedPreferences prefs(Context context) {
        // Always the application context's file, so the Context overloads and the appContext ones
        // share the same data.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String loadString(String key) {
        // Missing keys read as "" here and as 0 in loadInt.
        return prefs(appContext).getString(key, "");
    }

    public static void saveString(String value, String key) {
        prefs(appContext).edit().putString(key, value).apply();
    }

    public static int loadInt(String key) {
        return loadInt(appContext, key);
    }

    public static int loadInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void saveInt(int value, String key) {
        saveInt(appContext, value, key);
    }

    public static void saveInt(Context context, int value, String key) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** The model saved under key, built with its (String json) constructor; null when there is none. */
    public static <T extends ModelInfo> T loadModel(String key, Class<T> cls) {
        String json = loadString(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Builds the model by reflection, so a ModelInfo type without a public (String)
            // constructor logs and gives null.
            return cls.getConstructor(String.class).newInstance(json);
        } catch (Exception e) {
            printLog("loadModel " + key + ": " + e);
            return null;
        }
    }

    public static void saveModel(ModelInfo model, String key) {
        // Stores the model's toJson text, which loadModel later passes back to the (String)
        // constructor.
        saveString(model.toJson(), key);
    }

    public static void removeModel(String key) {
        prefs(appContext).edit().remove(key).apply();
    }

    public static void saveDeviceToken(Context context, String token) {
        // Same key that loadDeviceToken reads.
        prefs(context).edit().putString("DEVICE_TOKEN", token).apply();
    }

    public static String loadDeviceToken() {
        return loadString("DEVICE_TOKEN");
    }

    /** Unix time in seconds. */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds: 12345 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** The SDK server (GTSDK.json's rootURL), without a trailing "/". */
    public static String getRootURL() {
        // Empty until setupData has run.
        return gameInfo == null ? "" : gameInfo.rootURL;
    }

    public static String getDeviceID() {
        // A null answer is turned into "".
        String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The advertising id saved as "GAID", "" when none is known. */
    public static String getAdvertisingID() {
        return loadString("GAID");
    }

    /** "vi_VN" or "vi-VN" gives "vi". */
    public static String convertLanguage(String countryLanguage) {
        if (countryLanguage == null) {
            return "";
        }
        // Locale.US keeps lowercasing the same on every device locale; "" gives "" and "EN" gives
        // "en".
        return countryLanguage.split("[-_]")[0].toLowerCase(Locale.US);
    }

    public static boolean checkSupportLanguage(String countryLanguage) {
        String lang = convertLanguage(countryLanguage);
        // "vi_VN" becomes "vi" and fails; "en_US" becomes "en" and passes.
        return !lang.isEmpty() && SUPPORTED_LANGUAGES.equals(lang);
    }

    /** The language of the country the SDK server saw, when the SDK supports it; else "". */
    public static String getIPLanguage() {
        IPInfo info = loadModel("RESPONSEIP", IPInfo.class);
        // Reads the IPInfo saved under "RESPONSEIP"; with the current language list this gives
        // "en" or "".
        return info != null && checkSupportLanguage(info.country_language) ? convertLanguage(info.country_language) : "";
    }

    public static String convertDisplayLanguage(Locale locale) {
        // Any unsupported device language falls back to "en".
        return checkSupportLanguage(locale.getLanguage()) ? convertLanguage(locale.getLanguage()) : "en";
    }

    /** AIHelp takes the SDK's language codes as they are. */
    public static String convertAIHelpLanguage(String sdkLanguage) {
        return TextUtils.isEmpty(sdkLanguage) ? "en" : sdkLanguage;
    }

    public static String getCurrentLanguage() {
        return LocaleHelper.getLanguage(appContext);
    }

    public static String getCsLanguage() {
        String lang = getCurrentLanguage();
        // Prefers the saved language, else the game's configured default from
        // GTSDK.shared.gameInfo.
        return TextUtils.isEmpty(lang) ? GTSDK.shared.gameInfo.language.Default : lang;
    }

    /** The command's output (and its errors), "" when it can't run. */
    public static String executeCmd(String cmd) {
        try {
            // No shell runs: cmd is split on single spaces, so quotes and pipes arrive as literal
            // arguments, and errors are merged into the output.
            Process process = new ProcessBuilder(cmd.split(" ")).redirectErrorStream(true).start();
            // Output is read to the end before waitFor, so the child cannot stall on a full pipe.
            String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
            process.waitFor();
            return output;
        } catch (Exception e) {
            printLog("executeCmd " + cmd + ": " + e);
            return "";
        }
    }

    public static void showAlert(String title, String msg, String button, GTDialog.GTDialogAction action) {
        showAlert(title, msg, button, action, null, null);
    }

    public static void showAlert(final String title, final String msg, final String okButton, final GTDialog.GTDialogAction ok,
                                 final String cancelButton, final GTDialog.GTDialogAction cancel) {
        // Dialogs need the main thread, so building and showing are moved there.
        runOnMainThread(() -> {
            // Not cancelable, so only a button dismisses the dialog; a null action just closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(okButton, (dialog, which) -> {
                        if (ok != null) {
                            ok.handle();
                        }
                    });
            // A null cancel label shows a single-button dialog.
            if (cancelButton != null) {
                builder.setNegativeButton(cancelButton, (dialog, which) -> {
                    if (cancel != null) {
                        cancel.handle();
                    }
                });
            }
            builder.show();
        });
    }

    public static String getString(int resId) {
        return appContext.getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return appContext.getString(resId, args);
    }

    /** Wrong data must not go on: the exception is thrown (unchecked). */
    public static void throwException(Exception e) {
        // Wraps even unchecked exceptions, so callers catch a RuntimeException with the original
        // as its cause.
        throw new RuntimeException(e);
    }

    public static boolean isTextEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static void runOnMainThread(Runnable task) {
        // On the main thread the task runs before this returns; elsewhere it is queued and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
