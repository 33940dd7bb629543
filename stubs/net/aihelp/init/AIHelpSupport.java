package net.aihelp.init;

import android.content.Context;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.OperationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

/**
 * Stand-in for the AIHelp customer-support SDK (a support service; none is served here). It shows
 * no screen and reaches no server: it keeps its init settings, the user it was given and the last
 * screen it was asked for.
 */
public final class AIHelpSupport {
    /** "appKey|domain|appId|language" of the last init, null before. */
    public static String initSettings;
    public static UserConfig userConfig;
    /** The config of the last screen asked for, with its section or FAQ id when there is one. */
    public static Object shown;
    public static String shownId;

    private AIHelpSupport() {
    }

    public static void init(Context context, String appKey, String domain, String appId, String language) {
        initSettings = appKey + "|" + domain + "|" + appId + "|" + language;
    }

    /** Told at once when init has run. */
    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        // A callback set before init is dropped and never called here, unlike AIHelp, which calls
        // it when init finishes.
        if (initSettings != null) {
            callback.onAIHelpInitialized();
        }
    }

    /**
     * Ignored here; AIHelp turns its SDK logging on or off.
     */
    public static void enableLogging(boolean enabled) {
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
    }

    private static void show(Object config, String id) {
        shown = config;
        shownId = id;
    }

    public static void showConversation(ConversationConfig config) {
        show(config, null);
    }

    public static void showAllFAQSections(FaqConfig config) {
        show(config, null);
    }

    public static void showFAQSection(String sectionId, FaqConfig config) {
        show(config, sectionId);
    }

    public static void showSingleFAQ(String faqId, FaqConfig config) {
        show(config, faqId);
    }

    public static void showOperation(OperationConfig config) {
        show(config, null);
    }
}
