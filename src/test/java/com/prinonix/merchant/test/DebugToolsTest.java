/*
 * Drives the debug screen TestActivity and checks each button's effect against the test server's
 * state or Android's recorded side effects. The host switch writes a setting into the CONFIG_INFO
 * preferences. The chat buttons put a tip message into a private conversation and open a group
 * chat whose member the server records. Each request button raises a toast once the server is
 * stopped. The chat test has to log in, init services and connect Rong before the screen opens.
 */
package com.prinonix.merchant.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.app.AppInitializer;
import com.prinonix.merchant.message.imservice.TipMessage;
import com.prinonix.merchant.session.AccountManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class DebugToolsTest extends AppTestBase {

    @Test
    public void switchingTheHostStoresTheSettingTheAppReads() {
        TestActivity tools = open(TestActivity.class);

        tapView(tools.findViewById(R.id.switch_host_btn));
        // The option is found by its visible text in the dialog's decor view, so changing that
        // label breaks this tap.
        tap(latestDialog().getWindow().getDecorView(), "测试：");
        waitForToast("环境已切换，请重启App生效！");
        // The stored value joins a base URL and an app key with a comma, and the whole string must
        // match exactly.
        assertEquals("http://203.0.113.10:9091/,YOUR_APP_KEY_TEST",
                app().getSharedPreferences("CONFIG_INFO", Context.MODE_PRIVATE).getString("config_url_baseurl", null));
    }

    @Test
    public void theChatButtonsSendATipAndOpenAGroupChat() {
        loginDemo();
        AppInitializer.INSTANCE.initServices(app());
        new AccountManager().connectRongIM();
        // The buyer is added to the server state before the screen opens, so the group chat has a
        // member whose id the server records.
        server.state().root().getJSONArray("buyers").add(new JSONObject().fluentPut("memberId", "821754114881505224").fluentPut("memNickname", "测试买家"));
        TestActivity tools = open(TestActivity.class);

        tapView(tools.findViewById(R.id.rong_btn));
        // The one-element array lets the anonymous callback hand its list out; sent[0] is read
        // straight after the call, so the callback must already have run by then.
        List<Message>[] sent = new List[1];
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "821754114881505223", 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override public void onSuccess(List<Message> m) { sent[0] = m; }
            @Override public void onError(RongIMClient.ErrorCode e) { }
        });
        assertTrue(sent[0].get(0).getContent() instanceof TipMessage);

        tapView(tools.findViewById(R.id.rong_group_btn));
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals("群聊名称", chat.getData().getQueryParameter("title"));
        assertEquals("821754114881505224", server.state().account().getJSONArray("chatGroups").getJSONObject(0).getString("memberId"));
    }

    @Test
    public void theRequestButtonsReportAnUnreachableServer() {
        TestActivity tools = open(TestActivity.class);
        server.stop();
        for (int id : new int[]{R.id.rong_group_user_info_btn, R.id.verify_info_1_btn, R.id.verify_info_2_btn}) {
            // Resetting before each tap makes the wait pass only on a toast raised by that button,
            // not on one left over from the button before.
            ShadowToast.reset();
            tapView(tools.findViewById(id));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        }
    }
}
