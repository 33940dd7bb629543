package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

/** Stand-in for AIHelp's conversation screen settings. */
public class ConversationConfig {
    public final ConversationIntent intent;
    public final boolean alwaysShowHumanSupport;

    private ConversationConfig(Builder b) {
        intent = b.intent;
        alwaysShowHumanSupport = b.alwaysShowHumanSupport;
    }

    public static class Builder {
        private ConversationIntent intent = ConversationIntent.BOT_SUPPORT;
        private boolean alwaysShowHumanSupport;

        public Builder setConversationIntent(ConversationIntent intent) { this.intent = intent; return this; }
        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) { alwaysShowHumanSupport = show; return this; }

        public ConversationConfig build() {
            return new ConversationConfig(this);
        }
    }
}
