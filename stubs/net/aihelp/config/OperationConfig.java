package net.aihelp.config;

/** Stand-in for AIHelp's operation (news) screen settings. */
public class OperationConfig {
    public final String conversationTitle;
    public final int selectIndex;
    public final ConversationConfig conversationConfig;

    private OperationConfig(Builder b) {
        conversationTitle = b.title;
        selectIndex = b.index;
        conversationConfig = b.conversation;
    }

    public static class Builder {
        private String title;
        private int index;
        private ConversationConfig conversation;

        public Builder setConversationTitle(String title) { this.title = title; return this; }
        public Builder setSelectIndex(int index) { this.index = index; return this; }
        public Builder setConversationConfig(ConversationConfig config) { conversation = config; return this; }

        public OperationConfig build() {
            return new OperationConfig(this);
        }
    }
}
