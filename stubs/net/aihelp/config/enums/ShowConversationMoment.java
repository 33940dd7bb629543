package net.aihelp.config.enums;

/** Stand-in for AIHelp's "when to offer a conversation" setting. */
public enum ShowConversationMoment {
    /**
     * Only NEVER exists in this stub; AIHelp's enum has further moments.
     */
    NEVER
}
