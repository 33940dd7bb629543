package net.aihelp.config;

/** Stand-in for AIHelp's user profile. */
public class UserConfig {
    public final String userId, userTags, userName, customData;

    private UserConfig(Builder b) {
        userId = b.userId;
        userTags = b.userTags;
        userName = b.userName;
        customData = b.customData;
    }

    public static class Builder {
        private String userId, userTags, userName, customData;

        public Builder setUserId(String userId) { this.userId = userId; return this; }
        public Builder setUserTags(String userTags) { this.userTags = userTags; return this; }
        public Builder setUserName(String userName) { this.userName = userName; return this; }
        public Builder setCustomData(String customData) { this.customData = customData; return this; }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
