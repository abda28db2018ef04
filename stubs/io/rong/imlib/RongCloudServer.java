// Stand-in for RongCloud's IM cloud and its server API (not served), kept in memory in the app's
// process. It issues tokens (server API getToken), keeps each user's messages as that user's device
// would, routes a message to its receiver (through the app server's veto, as Rong's message routing
// does), and hands it to the receiver's client when that user is the connected one; otherwise the
// message waits and is delivered offline at the next connect. publish and typing are the server API
// by which the app's backend, a run or a test speaks as another user.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RongCloudServer {
    /** the app server's veto on a message from one user to another */
    public interface SendFilter {
        boolean allow(String fromUserId, String toUserId, Message message);
    }

    static class Device {
        final List<Message> messages = new ArrayList<>();
        final Map<String, String> drafts = new HashMap<>();
        final Set<String> removed = new HashSet<>();
        final List<Message> pending = new ArrayList<>();
    }

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Device> devices = new HashMap<>();
    private static final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
    private static int nextMessageId = 1;
    private static SendFilter sendFilter;

    static {
        register(TextMessage.class);
        register(ImageMessage.class);
        register(HQVoiceMessage.class);
        register(InformationNotificationMessage.class);
    }

    static synchronized void register(Class<? extends MessageContent> type) {
        types.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public static synchronized String getToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    static synchronized String userOf(String token) {
        return tokens.get(token);
    }

    public static synchronized void setSendFilter(SendFilter filter) {
        sendFilter = filter;
    }

    static synchronized Device device(String userId) {
        Device device = devices.get(userId);
        if (device == null) devices.put(userId, device = new Device());
        return device;
    }

    /** stores a message that its sender's device sends, with a new id */
    static synchronized void store(String senderUserId, Message message) {
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis());
        message.setMessageId(nextMessageId++);
        message.setUId(UUID.randomUUID().toString());
        Device device = device(senderUserId);
        device.messages.add(message);
        device.removed.remove(message.getTargetId());
    }

    /** routes a stored message to its receiver; false when the app server refuses it (filtered only for what a device sends) */
    static boolean route(Message message, boolean filtered) {
        String from = message.getSenderUserId();
        SendFilter filter;
        synchronized (RongCloudServer.class) {
            filter = sendFilter;
        }
        if (filtered && filter != null && !filter.allow(from, message.getTargetId(), message)) {
            message.setSentStatus(Message.SentStatus.FAILED);
            return false;
        }
        message.setSentStatus(Message.SentStatus.SENT);
        Message copy;
        synchronized (RongCloudServer.class) {
            Class<? extends MessageContent> type = types.get(message.getObjectName());
            MessageContent content;
            try {
                content = type == null ? null : type.getConstructor(byte[].class).newInstance((Object) message.getContent().encode());
            } catch (ReflectiveOperationException e) {
                content = null;
            }
            if (content == null) return true;
            copy = Message.obtain(from, message.getConversationType(), content);
            copy.setSenderUserId(from);
            copy.setMessageDirection(Message.MessageDirection.RECEIVE);
            copy.setSentStatus(Message.SentStatus.SENT);
            copy.setSentTime(message.getSentTime());
            copy.setReceivedTime(System.currentTimeMillis());
            copy.setMessageId(nextMessageId++);
            copy.setUId(message.getUId());
            Device device = device(message.getTargetId());
            device.messages.add(copy);
            device.removed.remove(from);
            if (!message.getTargetId().equals(RongIMClient.connectedUserId())) {
                device.pending.add(copy);
                return true;
            }
        }
        RongIMClient.deliver(copy, 0, false);
        return true;
    }

    /**
     * server API: a message from fromUserId to toUserId, as if fromUserId's device had sent it; its
     * content is given as the JSON that the content type of objectName encodes to. False when the
     * object name is not registered or the app server refuses the message.
     */
    public static boolean publish(String fromUserId, String toUserId, String objectName, String contentJson) {
        Class<? extends MessageContent> type;
        synchronized (RongCloudServer.class) {
            type = types.get(objectName);
        }
        MessageContent content;
        try {
            content = type.getConstructor(byte[].class).newInstance((Object) contentJson.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (ReflectiveOperationException | NullPointerException e) {
            return false;
        }
        Message message = Message.obtain(toUserId, Conversation.ConversationType.PRIVATE, content);
        store(fromUserId, message);
        return route(message, false);
    }

    /** server API: fromUserId is typing contentType to toUserId */
    public static void typing(String fromUserId, String toUserId, String contentType) {
        if (toUserId.equals(RongIMClient.connectedUserId())) {
            RongIMClient.typing(fromUserId, contentType);
        }
    }

    /** the messages that reached userId while it was offline, taken once */
    static synchronized List<Message> takePending(String userId) {
        Device device = device(userId);
        List<Message> pending = new ArrayList<>(device.pending);
        device.pending.clear();
        return pending;
    }
}
