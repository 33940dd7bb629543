/*
 * Carries one AIHelp operation config to the SDK's screens. The wrapped object is fixed at
 * construction and returned as it is.
 */
package vng.com.gtsdk.core.model.aiHelp;

/** AIHelp's OperationConfig settings, for the SDK's AIHelp screens; the no-arg one gives AIHelp's defaults. */
public class OperationConfig {
    private final net.aihelp.config.OperationConfig config;

    public OperationConfig() {
        this(new net.aihelp.config.OperationConfig.Builder().build());
    }

    /**
     * A null argument is stored and later returned as null.
     */
    public OperationConfig(net.aihelp.config.OperationConfig config) {
        this.config = config;
    }

    public net.aihelp.config.OperationConfig getConfig() {
        return config;
    }
}
