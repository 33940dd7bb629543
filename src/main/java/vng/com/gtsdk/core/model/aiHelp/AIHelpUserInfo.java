/*
 * Gathers a player's identity and role details for the AIHelp support service and turns them into
 * an AIHelp UserConfig. Builder collects the values. build checks them against the SDK's AIHelp
 * settings; on failure it shows an alert and returns null, and on success it stores the builder in
 * a static cache and creates the object. getUserConfig signs the app key, login type, timestamp
 * and user id, then merges the role, server and signature fields into a copy of the custom data.
 */
package vng.com.gtsdk.core.model.aiHelp;

import android.app.Activity;

import net.aihelp.config.UserConfig;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;

public class AIHelpUserInfo {

    private String userID;
    private String displayName;
    private String loginType;

    private String roleID;
    private String roleName;
    private String serverID;

    private String userTags;
    private JSONObject customData;

    /**
     * Copies the builder's values, so later builder calls do not change this object. customData is
     * the same JSONObject reference, not a copy.
     */
    protected AIHelpUserInfo(Builder builder) {
        userID = builder.userID;
        displayName = builder.displayName;
        loginType = builder.loginType;
        roleID = builder.roleID;
        roleName = builder.roleName;
        serverID = builder.serverID;
        userTags = builder.userTags;
        customData = builder.customData;
    }

    public UserConfig getUserConfig() {
        // One timestamp is used both in the signature and in userProfileTimestamp, so the two
        // always match.
        String timeStamp = Utils.getTimeStamp();
        String signature = AI.getAIHelpSig(new String[]{
                GTSDK.shared.gameInfo.aiHelpAppKey,
                loginType,
                timeStamp,
                userID
        });

        JSONObject userConfigData = null;
        try {
            if (customData != null) {
                // Rebuilt from its string form, so the puts below do not change the caller's
                // JSONObject.
                userConfigData = new JSONObject(customData.toString());
            }else {
                userConfigData = new JSONObject();
            }
            // These keys overwrite any keys of the same name in the custom data. In org.json, put
            // with a null value removes the key instead of storing null.
            userConfigData.put("roleID", roleID);
            userConfigData.put("roleName", roleName);
            userConfigData.put("serverID", serverID);
            userConfigData.put("userProfileLoginType", loginType);
            userConfigData.put("userProfileTimestamp", timeStamp);
            userConfigData.put("userProfileSig", signature);
        } catch (JSONException e) {
            // If a put fails, the object built so far is still sent, without the later fields.
            e.printStackTrace();
        }

        if (userConfigData == null) {
            userConfigData = new JSONObject();
        }

        return new UserConfig.Builder()
                .setUserId(userID)
                .setUserTags(userTags)
                .setUserName(displayName)
                .setCustomData(userConfigData.toString())
                .build();
    }

    public static class Builder {
        /**
         * Holds the last builder that passed validation. Only isExistConfig and clearConfig read
         * or reset it.
         */
        private static Builder cache;

        private String userID;
        private String displayName;
        private String loginType;

        private String roleID;
        private String roleName;
        private String serverID;

        private String userTags;

        private JSONObject customData;

        public Builder() {
        }

        public Builder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setLoginType(String loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setRoleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public Builder setRoleID(String roleID) {
            this.roleID = roleID;
            return this;
        }

        public Builder setServerID(String serverID) {
            this.serverID = serverID;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        /**
         * Returns "" when valid; otherwise it returns the localized message for the first failed
         * check. SDK and AIHelp settings are checked before the user fields. Only userID and
         * loginType are required; role and server values may be empty.
         */
        public String validateData() {
            if (GTSDK.shared == null) {
                return Utils.getString(R.string.aihelpMissingConfigMessage);
            }

            if (GTSDK.shared.gameInfo == null) {
                return Utils.getString(R.string.aihelpMissingConfigMessage);
            }

            if (Utils.isTextEmpty(GTSDK.shared.gameInfo.aiHelpAppId)
                || Utils.isTextEmpty(GTSDK.shared.gameInfo.aiHelpAppKey)
                || Utils.isTextEmpty(GTSDK.shared.gameInfo.aiHelpDomain)
            ) {
                return Utils.getString(R.string.aihelpMissingConfigMessage);
            }

            if (Utils.isTextEmpty(userID) || Utils.isTextEmpty(loginType)) {
                return Utils.getString(R.string.needLoginToUseFeatureMessage);
            }

            return "";
        }

        public void saveConfig () {
            cache = this;
        }

        public AIHelpUserInfo build(Activity activity) {
            // Set before the validation and alert below, which run through Utils.
            Utils.setActivity(activity);
            String validateMessage = validateData();
            if (Utils.isTextEmpty(validateMessage)) {
                saveConfig();
                return new AIHelpUserInfo(this);
            }
            else {
                // Nothing is built or cached, and the null returned below must be checked by the
                // caller.
                Utils.showAlert(Utils.getString(R.string.notice), validateMessage, Utils.getString(R.string.ok), null);
            }

            return null;
        }

        public static Boolean isExistConfig() {
            return cache != null;
        }

        public static void clearConfig() {
            cache = null;
        }
    }
}
