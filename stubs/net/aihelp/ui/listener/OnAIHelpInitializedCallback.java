package net.aihelp.ui.listener;

/** Stand-in for AIHelp's init callback. */
public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
