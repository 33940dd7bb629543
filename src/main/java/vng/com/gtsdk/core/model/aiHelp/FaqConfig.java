/*
 * Wraps one AIHelp FAQ config. getConfig always returns the instance the constructor received or
 * built.
 */
package vng.com.gtsdk.core.model.aiHelp;

/** AIHelp's FaqConfig settings, for the SDK's AIHelp screens; the no-arg one gives AIHelp's defaults. */
public class FaqConfig {
    private final net.aihelp.config.FaqConfig config;

    public FaqConfig() {
        this(new net.aihelp.config.FaqConfig.Builder().build());
    }

    /**
     * A null config is kept as given.
     */
    public FaqConfig(net.aihelp.config.FaqConfig config) {
        this.config = config;
    }

    public net.aihelp.config.FaqConfig getConfig() {
        return config;
    }
}
