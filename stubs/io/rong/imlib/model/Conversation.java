// Stand-in for RongCloud's IM SDK (not served): a conversation as the device lists it, made from
// its latest message.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        NONE(0), PRIVATE(1), DISCUSSION(2), GROUP(3), CHATROOM(4), CUSTOMER_SERVICE(5), SYSTEM(6);
        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private int unreadMessageCount;
    private String draft;
    private Message latest;

    public static Conversation obtain(ConversationType type, String targetId, String title) {
        Conversation conversation = new Conversation();
        conversation.conversationType = type;
        conversation.targetId = targetId;
        conversation.conversationTitle = title;
        return conversation;
    }

    /** the conversation as it stands: its latest message, unread count and draft */
    public static Conversation of(ConversationType type, String targetId, Message latest, int unread, String draft) {
        Conversation conversation = obtain(type, targetId, null);
        conversation.latest = latest;
        conversation.unreadMessageCount = unread;
        conversation.draft = draft;
        return conversation;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    /**
     * Always null in this stub, while the SDK's conversation returns its stored portrait URL.
     */
    public String getPortraitUrl() {
        return null;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /**
     * Always false here, while the SDK reports whether the conversation is pinned to the top.
     */
    public boolean isTop() {
        return false;
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return latest == null ? null : latest.getReceivedStatus();
    }

    public Message.SentStatus getSentStatus() {
        return latest == null ? null : latest.getSentStatus();
    }

    public long getReceivedTime() {
        return latest == null ? 0 : latest.getReceivedTime();
    }

    public long getSentTime() {
        return latest == null ? 0 : latest.getSentTime();
    }

    public String getObjectName() {
        return latest == null ? null : latest.getObjectName();
    }

    public String getSenderUserId() {
        return latest == null ? null : latest.getSenderUserId();
    }

    public String getSenderUserName() {
        return null;
    }

    public int getLatestMessageId() {
        return latest == null ? 0 : latest.getMessageId();
    }

    public MessageContent getLatestMessage() {
        return latest == null ? null : latest.getContent();
    }

    public String getDraft() {
        return draft;
    }

    public int getMentionedCount() {
        return 0;
    }
}
