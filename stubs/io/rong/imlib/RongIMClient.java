// Stand-in for RongCloud's IM client (not served). It works on the connected user's device store in
// RongCloudServer and answers every call on the main thread, after the call returns, as the SDK does.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.typingmessage.TypingStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    public enum ErrorCode {
        RC_NET_CHANNEL_INVALID(30001, "not connected"),
        REJECTED_BY_APP_SERVER(405, "refused by the app server"),
        PARAMETER_ERROR(33003, "parameter error");
        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT(31004);
        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DatabaseOpenStatus { DATABASE_OPEN_SUCCESS }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED(0, "Connect Success."), UNCONNECTED(2, "Disconnected"), SIGN_OUT(12, "Sign out");
            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId, java.util.Collection<TypingStatus> typingStatusSet);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    private static final RongIMClient instance = new RongIMClient();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static String appKey;
    private static String userId;
    private static ConnectionStatusListener statusListener;
    private static OnReceiveMessageWrapperListener receiveListener;
    private static TypingStatusListener typingListener;

    /**
     * The context is ignored in this stub, whereas the SDK's init uses it to set up the client for
     * the given app key.
     */
    public static void init(Context context, String key) {
        appKey = key;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongCloudServer.register(type);
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    static synchronized String connectedUserId() {
        return userId;
    }

    public static void connect(String token, ConnectCallback callback) {
        String user = appKey == null ? null : RongCloudServer.userOf(token);
        if (user == null) {
            main.post(() -> callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT));
            return;
        }
        synchronized (RongIMClient.class) {
            userId = user;
        }
        main.post(() -> {
            callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
            changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            callback.onSuccess(user);
        });
        List<Message> offline = RongCloudServer.takePending(user);
        for (int i = 0; i < offline.size(); i++) {
            Message message = offline.get(i);
            int left = offline.size() - 1 - i;
            main.post(() -> {
                if (receiveListener != null) receiveListener.onReceived(message, left, false, true);
            });
        }
    }

    private static void changeStatus(ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) statusListener.onChanged(status);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListener = listener;
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        typingListener = listener;
    }

    static void deliver(Message message, int left, boolean offline) {
        main.post(() -> {
            if (receiveListener != null) receiveListener.onReceived(message, left, false, offline);
        });
    }

    static void typing(String fromUserId, String contentType) {
        TypingStatus status = new TypingStatus(fromUserId, contentType, System.currentTimeMillis());
        main.post(() -> {
            if (typingListener != null) {
                typingListener.onTypingStatusChanged(Conversation.ConversationType.PRIVATE, fromUserId, Collections.singletonList(status));
            }
        });
    }

    private void signOff(ConnectionStatusListener.ConnectionStatus status) {
        synchronized (RongIMClient.class) {
            if (userId == null) return;
            userId = null;
        }
        main.post(() -> changeStatus(status));
    }

    public void disconnect() {
        signOff(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
    }

    public void logout() {
        signOff(ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
    }

    /** the connected user's device, or null after answering the callback with the error */
    private RongCloudServer.Device device(ResultCallback<?> callback) {
        String user = connectedUserId();
        if (user == null) {
            main.post(() -> callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID));
            return null;
        }
        return RongCloudServer.device(user);
    }

    private <T> void answer(ResultCallback<T> callback, T value) {
        main.post(() -> callback.onSuccess(value));
    }

    private static List<Message> of(RongCloudServer.Device device, String targetId) {
        List<Message> messages = new ArrayList<>();
        for (Message message : device.messages) {
            if (message.getTargetId().equals(targetId)) messages.add(message);
        }
        return messages;
    }

    private static int unread(List<Message> messages) {
        int unread = 0;
        for (Message message : messages) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && !message.getReceivedStatus().isRead()) unread++;
        }
        return unread;
    }

    private static Conversation conversation(RongCloudServer.Device device, Conversation.ConversationType type, String targetId) {
        List<Message> messages = of(device, targetId);
        if (messages.isEmpty() || device.removed.contains(targetId)) return null;
        Message latest = Collections.max(messages, Comparator.comparingLong(Message::getSentTime));
        return Conversation.of(type, targetId, latest, unread(messages), device.drafts.get(targetId));
    }

    public void getConversationListByPage(ResultCallback<List<Conversation>> callback, long timeStamp, int count, Conversation.ConversationType... types) {
        RongCloudServer.Device device = device(callback);
        if (device == null) return;
        List<Conversation> list = new ArrayList<>();
        synchronized (RongCloudServer.class) {
            Map<String, Conversation.ConversationType> targets = new LinkedHashMap<>();
            for (Message message : device.messages) targets.put(message.getTargetId(), message.getConversationType());
            for (Map.Entry<String, Conversation.ConversationType> target : targets.entrySet()) {
                Conversation conversation = conversation(device, target.getValue(), target.getKey());
                boolean typed = types.length == 0 || java.util.Arrays.asList(types).contains(target.getValue());
                if (conversation != null && typed && (timeStamp <= 0 || conversation.getSentTime() < timeStamp)) list.add(conversation);
            }
        }
        list.sort((a, b) -> a.getSentTime() != b.getSentTime() ? Long.compare(b.getSentTime(), a.getSentTime())
                : Integer.compare(b.getLatestMessageId(), a.getLatestMessageId()));
        answer(callback, new ArrayList<>(list.subList(0, Math.min(count, list.size()))));
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        RongCloudServer.Device device = device(callback);
        if (device == null) return;
        synchronized (RongCloudServer.class) {
            answer(callback, device.removed.add(targetId) && !of(device, targetId).isEmpty());
        }
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        RongCloudServer.Device device = device(callback);
        if (device == null) return;
        synchronized (RongCloudServer.class) {
            answer(callback, conversation(device, type, targetId));
        }
    }

    public void getTextMessageDraft(Conversation.ConversationType type, String targetId, ResultCallback<String> callback) {
        RongCloudServer.Device device = device(callback);
        if (device == null) return;
        String draft = device.drafts.get(targetId);
        answer(callback, draft == null ? "" : draft);
    }

    public void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content, ResultCallback<Boolean> callback) {
        RongCloudServer.Device device = device(callback);
        if (device == null) return;
        device.drafts.put(targetId, content);
        answer(callback, true);
    }

    public void clearTextMessageDraft(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        RongCloudServer.Device device = device(callback);
        if (device == null) return;
        answer(callback, device.drafts.remove(targetId) != null);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        RongCloudServer.Device device = device(callback);
        if (device == null) return;
        int total = 0;
        synchronized (RongCloudServer.class) {
            for (Message message : device.messages) {
                if (!device.removed.contains(message.getTargetId())) total += unread(Collections.singletonList(message));
            }
        }
        answer(callback, total);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        RongCloudServer.Device device = device(callback);
        if (device == null) return;
        synchronized (RongCloudServer.class) {
            answer(callback, unread(of(device, targetId)));
        }
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, long timestamp, OperationCallback callback) {
        String user = connectedUserId();
        if (user == null) {
            main.post(() -> callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID));
            return;
        }
        synchronized (RongCloudServer.class) {
            for (Message message : of(RongCloudServer.device(user), targetId)) {
                if (message.getSentTime() <= timestamp) message.getReceivedStatus().setRead();
            }
        }
        main.post(callback::onSuccess);
    }

    /**
     * pushContent and pushData are ignored in this stub, whereas the SDK uses them as the text and
     * data of the push notification shown to an offline recipient.
     */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        send(message, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(Message message, int progress) {
            }

            @Override
            public void onCanceled(Message message) {
            }

            @Override
            public void onAttached(Message message) {
                callback.onAttached(message);
            }

            @Override
            public void onSuccess(Message message) {
                callback.onSuccess(message);
            }

            @Override
            public void onError(Message message, ErrorCode errorCode) {
                callback.onError(message, errorCode);
            }
        });
    }

    /**
     * As in sendMessage, pushContent and pushData are ignored here, unlike the SDK, where they
     * shape the push notification.
     */
    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData, SendImageMessageCallback callback) {
        send(Message.obtain(targetId, type, content), new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(Message message, int progress) {
                callback.onProgress(message, progress);
            }

            @Override
            public void onCanceled(Message message) {
            }

            @Override
            public void onAttached(Message message) {
                callback.onAttached(message);
            }

            @Override
            public void onSuccess(Message message) {
                callback.onSuccess(message);
            }

            @Override
            public void onError(Message message, ErrorCode errorCode) {
                callback.onError(message, errorCode);
            }
        });
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        send(message, callback);
    }

    /** stores the message on the sender's device, then routes it; a media file counts as uploaded at once */
    private void send(Message message, IRongCallback.ISendMediaMessageCallback callback) {
        String user = connectedUserId();
        if (user == null) {
            main.post(() -> callback.onError(message, ErrorCode.RC_NET_CHANNEL_INVALID));
            return;
        }
        RongCloudServer.store(user, message);
        main.post(() -> callback.onAttached(message));
        if (message.getContent() instanceof io.rong.message.MediaMessageContent) {
            main.post(() -> callback.onProgress(message, 100));
        }
        boolean routed = RongCloudServer.route(message, true);
        main.post(() -> {
            if (routed) callback.onSuccess(message);
            else callback.onError(message, ErrorCode.REJECTED_BY_APP_SERVER);
        });
    }

    /** newest first, older than the message oldestMessageId (from the newest when it is -1) */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        RongCloudServer.Device device = device(callback);
        if (device == null) return;
        List<Message> page = new ArrayList<>();
        synchronized (RongCloudServer.class) {
            for (Message message : of(device, targetId)) {
                if (oldestMessageId < 0 || message.getMessageId() < oldestMessageId) page.add(message);
            }
        }
        page.sort((a, b) -> Integer.compare(b.getMessageId(), a.getMessageId()));
        answer(callback, new ArrayList<>(page.subList(0, Math.min(count, page.size()))));
    }

    /** newest first, sent before dateTime (from the newest when it is 0) */
    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int count, ResultCallback<List<Message>> callback) {
        // This stub reads the local device store, whereas the SDK fetches remote history from the
        // server.
        RongCloudServer.Device device = device(callback);
        if (device == null) return;
        List<Message> page = new ArrayList<>();
        synchronized (RongCloudServer.class) {
            for (Message message : of(device, targetId)) {
                if (dateTime <= 0 || message.getSentTime() < dateTime) page.add(message);
            }
        }
        page.sort((a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        answer(callback, new ArrayList<>(page.subList(0, Math.min(count, page.size()))));
    }

    public void sendTypingStatus(Conversation.ConversationType type, String targetId, String typingContentType) {
        String user = connectedUserId();
        if (user != null) RongCloudServer.typing(user, targetId, typingContentType);
    }

    private Message find(RongCloudServer.Device device, int messageId) {
        for (Message message : device.messages) {
            if (message.getMessageId() == messageId) return message;
        }
        return null;
    }

    public void setMessageExtra(int messageId, String value, ResultCallback<Boolean> callback) {
        RongCloudServer.Device device = device(callback);
        if (device == null) return;
        synchronized (RongCloudServer.class) {
            Message message = find(device, messageId);
            if (message != null) message.setExtra(value);
            answer(callback, message != null);
        }
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        RongCloudServer.Device device = device(callback);
        if (device == null) return;
        boolean deleted = false;
        synchronized (RongCloudServer.class) {
            for (int id : messageIds) deleted |= device.messages.remove(find(device, id));
        }
        answer(callback, deleted);
    }

    public void deleteMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        RongCloudServer.Device device = device(callback);
        if (device == null) return;
        synchronized (RongCloudServer.class) {
            answer(callback, device.messages.removeAll(of(device, targetId)));
        }
    }
}
