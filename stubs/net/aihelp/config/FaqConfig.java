package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

/** Stand-in for AIHelp's FAQ screen settings. */
public class FaqConfig {
    public final ShowConversationMoment showConversationMoment;

    private FaqConfig(Builder b) {
        showConversationMoment = b.moment;
    }

    public static class Builder {
        private ShowConversationMoment moment;

        public Builder setShowConversationMoment(ShowConversationMoment moment) { this.moment = moment; return this; }

        public FaqConfig build() {
            return new FaqConfig(this);
        }
    }
}
