// Stand-in for RongCloud IMKit's RongIM (not served): the kit's entry point over the in-memory RongIMClient.
// It passes sent messages through the app's send listener, received ones to the app's receive listener, and
// both to the open conversation screens; it opens a conversation by its rong:// uri.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private OnSendMessageListener sendListener;
    private UserInfo currentUserInfo;

    static {
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            boolean handled = receiveListener != null && receiveListener.onReceived(message, left);
            RongContext.getInstance().getEventBus().post(message);
            return handled;
        });
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * init ignores its arguments here, whereas IMKit's init sets up the SDK with the app key.
     */
    public static void init(Context context, String appKey) {
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    /**
     * The cache flag is ignored here and non-null provider answers are always cached. In IMKit,
     * false turns that caching off; the same holds for the group provider below.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongContext.getInstance().userInfoProvider = provider;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongContext.getInstance().groupInfoProvider = provider;
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        RongContext.getInstance().conversationClickListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendListener = listener;
    }

    public UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        RongContext.getInstance().refresh(userInfo);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongContext.getInstance().refresh(userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        RongContext.getInstance().refresh(group);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        Uri.Builder uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(Conversation.ConversationType.GROUP.getName()).appendQueryParameter("targetId", targetGroupId);
        if (title != null) uri.appendQueryParameter("title", title);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        Message toSend = sendListener == null ? message : sendListener.onSend(message);
        if (toSend == null) return;
        RongIMClient.getInstance().sendMessage(toSend, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                if (callback != null) callback.onAttached(m);
                RongContext.getInstance().getEventBus().post(m);
            }

            @Override
            public void onSuccess(Message m) {
                if (callback != null) callback.onSuccess(m);
                if (sendListener != null) sendListener.onSent(m, null);
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                if (callback != null) callback.onError(m, errorCode);
                if (sendListener != null) sendListener.onSent(m, SentMessageErrorCode.UNKNOWN);
            }
        });
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    /**
     * Only UNKNOWN exists here, so every send failure reaches the send listener as UNKNOWN.
     * IMKit's SentMessageErrorCode also names causes such as not being in the group or being
     * blacklisted.
     */
    public enum SentMessageErrorCode {
        UNKNOWN
    }

    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
