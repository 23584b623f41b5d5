// Stand-in for RongCloud IMLib's RongIMClient (not served): an in-memory client. connect takes a token of
// the form "<userId>" or "<userId>@<anything>" and answers with that user id; a sent message is stored in
// its conversation and answered; one sent as another user (its sender set) is handed to the receive listener
// as this side gets it.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No server is reached and nothing outlives the process: getLatestMessages sees only messages sent
 * through this instance since start-up, newest first, and answers at once on the calling thread,
 * whereas the SDK's client keeps history in a local database and talks to RongCloud's servers.
 */
public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();
    private static OnReceiveMessageListener receiveListener;
    private final Map<String, List<Message>> conversations = new HashMap<>();
    private String userId;
    private int lastMessageId;

    static {
        registerMessageType(TextMessage.class);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, ConnectCallback callback) {
        String id = token == null ? "" : token.contains("@") ? token.substring(0, token.indexOf('@')) : token;
        onMain(() -> {
            if (id.trim().isEmpty()) {
                callback.onTokenIncorrect();
            } else {
                INSTANCE.userId = id;
                callback.onSuccess(id);
            }
        });
    }

    public static synchronized void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) throw new IllegalArgumentException(type + " has no @MessageTag");
        TYPES.put(tag.value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public void logout() {
        userId = null;
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        String sender = message.getSenderUserId() == null ? userId : message.getSenderUserId();
        synchronized (conversations) {
            message.setMessageId(++lastMessageId);
            message.setSenderUserId(sender);
            message.setSentTime(System.currentTimeMillis());
            conversations.computeIfAbsent(key(message.getConversationType(), message.getTargetId()), k -> new ArrayList<>()).add(message);
        }
        onMain(() -> {
            if (callback != null) callback.onAttached(message);
            if (sender == null) {
                if (callback != null) callback.onError(message, ErrorCode.RC_NET_CHANNEL_INVALID);
                return;
            }
            if (callback != null) callback.onSuccess(message);
            Message received = Message.obtain(message.getTargetId(), message.getConversationType(), decode(message));
            received.setMessageId(message.getMessageId());
            received.setSenderUserId(sender);
            received.setSentTime(message.getSentTime());
            if (receiveListener != null && !sender.equals(userId)) receiveListener.onReceived(received, 0);
        });
    }

    /** Answers the newest messages of a conversation first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        List<Message> list;
        synchronized (conversations) {
            list = new ArrayList<>(conversations.getOrDefault(key(type, targetId), Collections.emptyList()));
        }
        Collections.reverse(list);
        callback.onSuccess(list.subList(0, Math.min(count, list.size())));
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    private static MessageContent decode(Message message) {
        Class<? extends MessageContent> type;
        synchronized (RongIMClient.class) {
            type = TYPES.get(message.getObjectName());
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) message.getContent().encode());
        } catch (Exception e) {
            return message.getContent();
        }
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public enum ErrorCode {
        RC_NET_CHANNEL_INVALID(30001, "not connected");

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
}
