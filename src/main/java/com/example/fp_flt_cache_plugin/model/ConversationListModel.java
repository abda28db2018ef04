/*
 * A plain bean: a list of conversations, each holding a message content, a target id, a received
 * time and an unread count. Every field is a reference type, so each one stays null until its
 * setter runs, and the list getter returns the stored list itself.
 */
package com.example.fp_flt_cache_plugin.model;

import java.util.List;

/**
 * The IM conversations as Dart reads them.
 */
public class ConversationListModel {

    private List<Conversation> conversationList;

    public List<Conversation> getConversationList() {
        return conversationList;
    }

    public void setConversationList(List<Conversation> conversationList) {
        this.conversationList = conversationList;
    }

    public static class Conversation {

        private String msgContent;

        private String targetId;

        /**
         * This is a boxed Long, so an unset time reads as null rather than 0, and a caller that
         * unboxes it must check for null first.
         */
        private Long receivedTime;

        private Integer unreadMessageCount;

        public String getMsgContent() {
            return msgContent;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public Long getReceivedTime() {
            return receivedTime;
        }

        public void setReceivedTime(Long receivedTime) {
            this.receivedTime = receivedTime;
        }

        public Integer getUnreadMessageCount() {
            return unreadMessageCount;
        }

        public void setUnreadMessageCount(Integer unreadMessageCount) {
            this.unreadMessageCount = unreadMessageCount;
        }
    }
}
