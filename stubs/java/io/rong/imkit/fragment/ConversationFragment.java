// Stand-in for RongCloud IMKit's ConversationFragment (not served): the chat screen of the conversation its
// activity's rong:// uri names (".../conversation/<type>?targetId=..."). It lists the conversation's messages
// through the registered item providers, with sender names from the user info provider, and sends what is
// typed in its RongExtension.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.List;

public class ConversationFragment extends Fragment implements IExtensionClickListener {
    private RongExtension mRongExtension;
    private LinearLayout mMessageList;
    private ScrollView mScrollView;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private final Object mKitEvents = new Object() {
        public void onEventMainThread(Message message) {
            if (message.getConversationType() == mConversationType && String.valueOf(mTargetId).equals(message.getTargetId())) showMessages();
        }

        public void onEventMainThread(UserInfo userInfo) {
            if (mMessageList != null) mMessageList.post(ConversationFragment.this::showMessages);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
        if (uri != null) {
            for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
                if (t.getName().equals(uri.getLastPathSegment())) mConversationType = t;
            }
            mTargetId = uri.getQueryParameter("targetId");
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mScrollView = new ScrollView(context);
        mMessageList = new LinearLayout(context);
        mMessageList.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(mMessageList);
        mScrollView.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) mRongExtension.collapseExtension();
            return false;
        });
        root.addView(mScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mRongExtension = newExtension(context);
        mRongExtension.setExtensionClickListener(this);
        root.addView(mRongExtension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RongContext.getInstance().getEventBus().register(mKitEvents);
        if (mConversationType == Conversation.ConversationType.GROUP) RongContext.getInstance().getGroupInfoFromCache(mTargetId);
        showMessages();
        return root;
    }

    /** The app's layout override of this screen put its own extension class in place; without layouts it is picked by name. */
    private static RongExtension newExtension(Context context) {
        try {
            return (RongExtension) Class.forName("io.rong.imkit.IMRongExtension").getConstructor(Context.class, AttributeSet.class).newInstance(context, null);
        } catch (ReflectiveOperationException e) {
            return new RongExtension(context);
        }
    }

    @Override
    public void onDestroyView() {
        RongContext.getInstance().getEventBus().unregister(mKitEvents);
        super.onDestroyView();
    }

    public boolean onBackPressed() {
        if (mRongExtension == null || !mRongExtension.isExtensionExpanded()) return false;
        mRongExtension.collapseExtension();
        return true;
    }

    private void showMessages() {
        if (mMessageList == null || mConversationType == null) return;
        // This fetches every stored message of the conversation and rebuilds the whole list after
        // each posted message event, whereas IMKit's fragment loads history a page at a time.
        RongIMClient.getInstance().getLatestMessages(mConversationType, mTargetId, Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                mMessageList.removeAllViews();
                for (int i = messages.size() - 1; i >= 0; i--) mMessageList.addView(itemView(mMessageList.getChildCount(), messages.get(i)));
                mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_DOWN));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private View itemView(int position, Message message) {
        Context context = mMessageList.getContext();
        RongIM.ConversationClickListener clicks = RongContext.getInstance().getConversationClickListener();
        IContainerItemProvider.MessageProvider provider = message.getContent() == null ? null : RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
        ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
        boolean mine = message.getSenderUserId() != null && message.getSenderUserId().equals(RongIMClient.getInstance().getCurrentUserId());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(tag != null && tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL : mine ? Gravity.END : Gravity.START);
        int p = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(p, p, p, p);
        // Only the sender's name appears, as plain text, with no portrait image as IMKit draws.
        // Clicks on it still reach the app's portrait listeners.
        if (tag == null || tag.showPortrait()) {
            UserInfo cached = RongContext.getInstance().getUserInfoFromCache(message.getSenderUserId());
            UserInfo user = cached != null ? cached : new UserInfo(message.getSenderUserId(), message.getSenderUserId(), null);
            TextView name = new TextView(context);
            name.setText(user.getName());
            name.setOnClickListener(v -> {
                if (clicks != null) clicks.onUserPortraitClick(context, mConversationType, user, mTargetId);
            });
            name.setOnLongClickListener(v -> clicks != null && clicks.onUserPortraitLongClick(context, mConversationType, user, mTargetId));
            row.addView(name);
        }
        View view;
        if (provider == null) {
            TextView unknown = new TextView(context);
            unknown.setText("[" + message.getObjectName() + "]");
            view = unknown;
        } else {
            UIMessage uiMessage = UIMessage.obtain(message);
            view = provider.newView(context, row);
            provider.bindView(view, position, uiMessage);
            IContainerItemProvider.MessageProvider shown = provider;
            view.setOnClickListener(v -> {
                if (clicks == null || !clicks.onMessageClick(context, v, message)) shown.onItemClick(v, position, message.getContent(), uiMessage);
            });
        }
        view.setOnLongClickListener(v -> clicks != null && clicks.onMessageLongClick(context, v, message));
        row.addView(view);
        return row;
    }

    @Override
    public void onSendToggleClick(View v, String text) {
        RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mConversationType, TextMessage.obtain(text)), null, null, null);
    }

    @Override
    public void onSwitchToggleClick(View v, ViewGroup inputBoard) {
    }

    @Override
    public void onEmoticonToggleClick(View v, ViewGroup extensionBoard) {
    }

    @Override
    public void onPluginToggleClick(View v, ViewGroup extensionBoard) {
    }

    @Override
    public void onEditTextClick(EditText editText) {
    }

    @Override
    public void onExtensionCollapsed() {
    }
}
