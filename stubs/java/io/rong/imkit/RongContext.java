// Stand-in for RongCloud IMKit's RongContext (not served): holds the providers the app sets, the user and
// group info cache they fill, the message item templates and the kit's own event bus.
package io.rong.imkit;

import io.rong.eventbus.EventBus;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imkit.model.ProviderTag;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongContext {
    private static final RongContext INSTANCE = new RongContext();
    private final EventBus eventBus = new EventBus();
    private final Map<String, UserInfo> users = new ConcurrentHashMap<>();
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> templates = new ConcurrentHashMap<>();
    RongIM.UserInfoProvider userInfoProvider;
    RongIM.GroupInfoProvider groupInfoProvider;
    RongIM.ConversationClickListener conversationClickListener;

    private RongContext() {
        // Only the text template is built in; IMKit also registers templates for its other message
        // types.
        registerMessageTemplate(new TextMessageItemProvider());
    }

    public static RongContext getInstance() {
        return INSTANCE;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public RongIM.UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public RongIM.GroupInfoProvider getGroupInfoProvider() {
        return groupInfoProvider;
    }

    public RongIM.ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    /** The cached info, else what the app's provider answers (cached when not null). */
    public UserInfo getUserInfoFromCache(String userId) {
        if (userId == null) return null;
        UserInfo info = users.get(userId);
        if (info == null && userInfoProvider != null && (info = userInfoProvider.getUserInfo(userId)) != null) users.put(userId, info);
        return info;
    }

    public Group getGroupInfoFromCache(String groupId) {
        if (groupId == null) return null;
        Group group = groups.get(groupId);
        if (group == null && groupInfoProvider != null && (group = groupInfoProvider.getGroupInfo(groupId)) != null) groups.put(groupId, group);
        return group;
    }

    public IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }

    void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        templates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    void refresh(UserInfo info) {
        if (info == null || info.getUserId() == null) return;
        users.put(info.getUserId(), info);
        eventBus.post(info);
    }

    void refresh(Group group) {
        if (group == null || group.getId() == null) return;
        groups.put(group.getId(), group);
        eventBus.post(group);
    }
}
