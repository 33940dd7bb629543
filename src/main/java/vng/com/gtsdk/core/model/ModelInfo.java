/*
 * Base for saved models: toJson lets Gson write every field of the runtime subclass under its
 * field name.
 */
package vng.com.gtsdk.core.model;

import com.google.gson.Gson;

/** A model the SDK saves as JSON and builds again from it. */
public class ModelInfo {
    public ModelInfo() {
    }

    public ModelInfo(String json) {
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
