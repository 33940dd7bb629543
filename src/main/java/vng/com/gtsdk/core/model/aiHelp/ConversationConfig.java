/*
 * Holds one AIHelp config object and hands back that same instance on every call, without copying
 * or changing it.
 */
package vng.com.gtsdk.core.model.aiHelp;

/** AIHelp's ConversationConfig settings, for the SDK's AIHelp screens; the no-arg one gives AIHelp's defaults. */
public class ConversationConfig {
    private final net.aihelp.config.ConversationConfig config;

    public ConversationConfig() {
        this(new net.aihelp.config.ConversationConfig.Builder().build());
    }

    /**
     * There is no null check: a null config is stored and getConfig returns null.
     */
    public ConversationConfig(net.aihelp.config.ConversationConfig config) {
        this.config = config;
    }

    public net.aihelp.config.ConversationConfig getConfig() {
        return config;
    }
}
