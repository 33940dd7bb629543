package net.aihelp.config.enums;

/** Stand-in for AIHelp's conversation kinds. */
public enum ConversationIntent {
    BOT_SUPPORT, HUMAN_SUPPORT
}
