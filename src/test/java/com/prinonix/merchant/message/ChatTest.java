/*
 * Drives the merchant app's instant-messaging screens under Robolectric against the fake server
 * state in server.state(). It checks that an order's contact button creates a chat group, that
 * sent and received messages carry the right sender name, and that quick phrases, hand-over,
 * recent orders, notifications and the unread system-message badge react to IM and server events.
 * setUpIm runs before every test and connects the IM client after login. openGroup writes a chat
 * group record into the server state before starting a group chat, and openChat checks the
 * manifest routing before building the activity.
 */
package com.prinonix.merchant.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.app.AppInitializer;
import com.prinonix.merchant.index.MainActivity;
import com.prinonix.merchant.message.imservice.GoodsInfo;
import com.prinonix.merchant.message.imservice.GoodsMessage;
import com.prinonix.merchant.message.imservice.GoodsMessageProvider;
import com.prinonix.merchant.message.imui.ChatActivity;
import com.prinonix.merchant.message.imui.RecentOrderListActivity;
import com.prinonix.merchant.message.systemmessage.SystemMessageActivity;
import com.prinonix.merchant.ordermanage.detail.OrderDetailActivity;
import com.prinonix.merchant.session.AccountManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Before;
import org.junit.Test;

public class ChatTest extends AppTestBase {

    /**
     * Order matters: the demo login comes first so connectRongIM has an account, and components
     * and services are initialised before connecting; idle then lets the queued connection work
     * run before any test body calls RongIM.
     */
    @Before
    public void setUpIm() {
        loginDemo();
        AppInitializer.INSTANCE.initComponents(app());
        AppInitializer.INSTANCE.initServices(app());
        new AccountManager().connectRongIM();
        idle();
    }

    private static EditText input(Activity chat) {
        // Returns the first EditText found in the window's view tree, taken to be the message
        // input; a screen with no EditText fails the test with an AssertionError.
        for (android.view.View v : views(chat.getWindow().getDecorView())) if (v instanceof EditText) return (EditText) v;
        throw new AssertionError("no input");
    }

    /** The chat screen RongIM's group uri resolves to, as the manifest routes it. */
    private static ChatActivity openChat(Intent view) {
        // Resolving through the PackageManager proves the manifest routes RongIM's intent to
        // ChatActivity; the explicit copy then lets Robolectric build that activity with the same
        // data and extras.
        assertEquals(ChatActivity.class.getName(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return open(ChatActivity.class, new Intent(view).setClass(app(), ChatActivity.class));
    }

    /** The sender name shown over a message in the chat. */
    private static String nameOver(Activity chat, String text) {
        android.widget.TextView shown = findText(chat.getWindow().getDecorView(), text);
        // Takes the sender name to be the first child of the layout holding the message text;
        // returns null while the text is not on screen, so callers can keep polling with waitFor.
        return shown == null ? null : ((android.widget.TextView) ((android.view.ViewGroup) shown.getParent()).getChildAt(0)).getText().toString();
    }

    /** A message another user sends through the IM. */
    private static void receive(String targetId, Conversation.ConversationType type, String sender, String text) {
        // The message gets another user's sender id and goes through the client's sendMessage, so
        // the IM stack delivers it as an incoming message; idle lets delivery and UI updates
        // finish.
        Message message = Message.obtain(targetId, type, TextMessage.obtain(text));
        message.setSenderUserId(sender);
        RongIMClient.getInstance().sendMessage(message, null, null, null);
        idle();
    }

    private ChatActivity openGroup(String groupId) {
        JSONArray groups = new JSONArray();
        // One group record with memberId B1, the buyer id used by receive, and joinId A10001; it
        // must be in the server state before startGroupChat because the chat screen reads it as it
        // opens.
        groups.add(new JSONObject().fluentPut("groupId", groupId).fluentPut("memberId", "B1").fluentPut("joinId", "A10001"));
        server.state().account().put("chatGroups", groups);
        RongIM.getInstance().startGroupChat(app(), groupId, "橙子爱好者");
        // The next started activity is the intent startGroupChat fired.
        return openChat(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void contactingTheBuyerOfAnOrderOpensTheGroupChatWhereBothNamesShow() {
        OrderDetailActivity order = open(OrderDetailActivity.class, new Intent(app(), OrderDetailActivity.class)
                .putExtra("order_id", "O1001").putExtra("order_status", "1"));
        // The contact icon gets its listener only after the order detail has loaded, so tapping
        // earlier would do nothing.
        waitFor(() -> order.findViewById(R.id.iv_contact_person).hasOnClickListeners());
        tapView(order.findViewById(R.id.iv_contact_person));
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);

        // The tap made the server add a chat group; its memberId B1 ties it to the order's buyer.
        JSONObject group = server.state().account().getJSONArray("chatGroups").getJSONObject(0);
        assertEquals("B1", group.getString("memberId"));
        ChatActivity chat = openChat(shadowOf(app()).getNextStartedActivity());
        assertEquals(group.getString("groupId"), chat.getMTargetId());
        assertNotNull(findText(chat.getWindow().getDecorView(), "橙子爱好者"));

        input(chat).setText("您好，今天发货");
        tap(chat.getWindow().getDecorView(), "发送");
        // A message the merchant sends is labelled with the shop's name, and sending it raises no
        // notification.
        waitFor(() -> "示例优选小店".equals(nameOver(chat, "您好，今天发货")));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        receive(group.getString("groupId"), Conversation.ConversationType.GROUP, "B1", "还有货吗");
        // A message from B1 is labelled with the buyer's name, the same name shown as the chat
        // title.
        waitFor(() -> "橙子爱好者".equals(nameOver(chat, "还有货吗")));
    }

    @Test
    public void anOrderWithoutBuyerCannotStartAChat() {
        // Blanking createPerson leaves the order with no buyer id, so contacting must fail with a
        // toast.
        server.state().order("O1001").put("createPerson", "");
        OrderDetailActivity order = open(OrderDetailActivity.class, new Intent(app(), OrderDetailActivity.class)
                .putExtra("order_id", "O1001").putExtra("order_status", "1"));
        waitFor(() -> order.findViewById(R.id.iv_contact_person).hasOnClickListeners());
        tapView(order.findViewById(R.id.iv_contact_person));
        waitForToast("信息有误，无法联系买家");
        JSONArray groups = server.state().account().getJSONArray("chatGroups");
        // chatGroups may be missing altogether or empty; either way no group was created.
        assertTrue(groups == null || groups.isEmpty());
    }

    @Test
    public void aQuickReplyIsInsertedFromThePhrasePanel() {
        ChatActivity chat = openGroup("GR1");
        tapView(chat.findViewById(R.id.rc_custom_phrase));
        waitForText(chat, "感谢您的支持");
        tap(chat.getWindow().getDecorView(), "感谢您的支持");
        // The panel lists a short entry, and tapping it puts the longer full phrase into the
        // input.
        assertEquals("感谢您的支持，祝您生活愉快！", input(chat).getText().toString());
    }

    @Test
    public void theChatIsHandedToAColleague() {
        ChatActivity chat = openGroup("GR2");
        tap(chat.getWindow().getDecorView(), "转接");
        waitFor(() -> chat.getListPopup() != null && chat.getListPopup().isShowing());
        ListView list = (ListView) chat.getListPopup().getContentView();
        // Index 1 is the second colleague in the hand-over list; choosing that position makes the
        // server set joinId to A10003, and the chat screen then closes.
        assertEquals("王客服(客服)", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        waitForToast("转接成功");
        assertEquals("A10003", server.state().account().getJSONArray("chatGroups").getJSONObject(0).getString("joinId"));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theBuyersRecentOrdersOpenFromTheChat() {
        ChatActivity chat = openGroup("GR3");
        tap(chat.getWindow().getDecorView(), "最近订单");
        RecentOrderListActivity orders = openStarted(RecentOrderListActivity.class);
        waitForText(orders, "订单编号：O1001");
    }

    @Test
    public void aNewMessageRaisesANotificationThatOpensTheRightScreen() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1001 is shared, so the system message below replaces the chat
        // notification. A chat message opens MainActivity, while a system message opens
        // SystemMessageActivity.
        receive("GR4", Conversation.ConversationType.GROUP, "B1", "");
        android.app.Notification chat = shadowOf(nm).getNotification(1001);
        assertEquals("您有一条新聊天消息", shadowOf(chat).getContentText().toString());
        assertEquals("聊天消息", shadowOf(chat).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(chat.contentIntent).getSavedIntent().getComponent().getClassName());

        receive("system", Conversation.ConversationType.SYSTEM, "system", "");
        android.app.Notification system = shadowOf(nm).getNotification(1001);
        assertEquals("您有一条新系统消息", shadowOf(system).getContentText().toString());
        assertEquals(SystemMessageActivity.class.getName(), shadowOf(system.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aGoodsCardsSummaryShowsTitleAndPriceApart() {
        GoodsMessageProvider goods = new GoodsMessageProvider();
        // The summary is title and price joined by one space; with a null price only the title
        // remains.
        assertEquals("连衣裙 199.00", goods.getContentSummary(GoodsMessage.obtain(new GoodsInfo("G1", null, "连衣裙", "199.00"))).toString());
        assertEquals("连衣裙", goods.getContentSummary(GoodsMessage.obtain(new GoodsInfo("G1", null, "连衣裙", null))).toString());
    }

    @Test
    public void theMessageTabCountsUnreadSystemMessagesUntilTheyAreRead() {
        // The app keeps one database for the process; earlier screens may already have read these.
        new AccountManager().saveSystemMessageReadCount(0);
        MainActivity main = open(MainActivity.class);
        main.selectTab(MainActivity.TAB_MESSAGE);
        idle();
        // With the read count reset to 0, the message tab badge must appear showing 4.
        waitFor(() -> main.findViewById(R.id.tv_unread).isShown() && "4".equals(((android.widget.TextView) main.findViewById(R.id.tv_unread)).getText().toString()));

        tapView(main.findViewById(R.id.layout_system_message));
        SystemMessageActivity messages = openStarted(SystemMessageActivity.class);
        waitForText(messages, "年货节活动报名开启");
        // Opening the list stores 4 as the read count, the same number the badge showed, and the
        // badge then hides.
        assertEquals(4, new AccountManager().getSystemMessageReadCount());
        waitFor(() -> !main.findViewById(R.id.tv_unread).isShown());
    }

    @Test
    public void aGroupWhoseBuyerHasNoPortraitIsStillNamed() {
        // Removing memPortrait from the first buyer checks that group info is still built without
        // a portrait.
        server.state().root().getJSONArray("buyers").getJSONObject(0).remove("memPortrait");
        openGroup("GR5");
        waitFor(() -> RongContext.getInstance().getGroupInfoFromCache("GR5") != null);
        // A null title makes the chat screen take the group's name from the cached group info.
        RongIM.getInstance().startGroupChat(app(), "GR5", null);
        waitForText(openChat(shadowOf(app()).getNextStartedActivity()), "橙子爱好者");
    }
}
