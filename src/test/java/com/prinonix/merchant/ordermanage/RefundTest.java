/*
 * Exercises the refund tab, index 4 of the order screen. It covers agreeing to a refund, the
 * countdown that disappears past its deadline, cancelling the return-address step and opening a
 * refund's details. It also covers the two refund lists with their counts and paging, refusing
 * with a reason and evidence pictures, and the negotiation history. refundTab logs in and waits
 * for O1008 before any card is touched, and button finds a card's action by view id and position.
 * Results of screens started for a result are handed back by hand through Robolectric's shadow
 * activity, and outcomes are read from the refund and order records in the server state.
 */
package com.prinonix.merchant.ordermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.common.ImagePreviewActivity;
import com.prinonix.merchant.ordermanage.dtkth.DTKTHDetailActivity;
import com.prinonix.merchant.ordermanage.dtkth.DTKTHFragment;
import com.prinonix.merchant.ordermanage.dtkth.NegotiationHistoryActivity;
import com.prinonix.merchant.ordermanage.dtkth.RefuseReasonActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class RefundTest extends AppTestBase {

    private OrderManageActivity refundTab() {
        loginDemo();
        OrderManageActivity screen = OrderListTest.openTab(4);
        waitForText(screen, "O1008");
        return screen;
    }

    /** The card's button with the given id, in the card of the first shown refund list. */
    private static View button(OrderManageActivity screen, int id, int index) {
        // Matching ids are counted in the order views() yields them, so index 0 is the first such
        // button and 1 the second; when none matches, the test fails here instead of going on with
        // null.
        int n = 0;
        for (View v : views(screen.findViewById(R.id.recyclerView))) if (v.getId() == id && n++ == index) return v;
        throw new AssertionError("no button");
    }

    @Test
    public void agreeingToARefundPaysItBack() {
        OrderManageActivity screen = refundTab();
        tapView(button(screen, R.id.btn_agree, 0));
        // Waits for the server's answer itself: an earlier dialog may already be showing.
        waitFor(() -> "4".equals(server.state().refund("R1").getString("returnStatus")));
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("4", server.state().refund("R1").getString("returnStatus"));
    }

    @Test
    public void aRefundPastItsDeadlineShowsNoCountdown() {
        OrderManageActivity screen = refundTab();
        assertNotNull(findText(screen.getWindow().getDecorView(), "退款处理 还剩"));
        // A status time far in the past puts R1 beyond its deadline, so after the refresh the
        // countdown label must be gone.
        server.state().refund("R1").put("statusTime", "2000-01-01 00:00:00");
        DTKTHFragment refunds = (DTKTHFragment) screen.getFragmentBeans().get(4).getFragment();
        refunds.getLayout_refresh().autoRefresh();
        waitFor(() -> !refunds.getLayout_refresh().isRefreshing());
        assertNull(findText(screen.getWindow().getDecorView(), "退款处理 还剩"));
    }

    @Test
    public void cancellingTheReturnAddressEndsTheLoading() {
        OrderManageActivity screen = refundTab();
        DTKTHFragment refunds = (DTKTHFragment) screen.getFragmentBeans().get(4).getFragment();
        tapView(button(screen, R.id.btn_agree, 1));
        // Agreeing on the second card shows the loading dialog and starts a screen for a result;
        // answering that request with RESULT_CANCELED must close the dialog again.
        assertTrue(refunds.getLoadingDialog().isShowing());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(!refunds.getLoadingDialog().isShowing());
    }

    /** Picks a picture on the add tile (the last one), as the user would. */
    private static void pickEvidence(RefuseReasonActivity refuse) throws Exception {
        // Only tiles with the photo id are kept, and the last of them is taken as the add tile.
        // The picker it starts is then answered with pickedPicture() through the shadow.
        View[] tiles = views(refuse.findViewById(R.id.recyclerView)).stream().filter(v -> v.getId() == R.id.paizhao).toArray(View[]::new);
        tapView(tiles[tiles.length - 1]);
        ShadowActivity.IntentForResult asked = shadowOf(refuse).getNextStartedActivityForResult();
        shadowOf(refuse).receiveResult(asked.intent, Activity.RESULT_OK, pickedPicture());
    }

    @Test
    public void refundDetailsOpenFromTheCard() {
        OrderManageActivity screen = refundTab();
        // This is the second card's details button; its screen must show the refund reason and
        // O1008.
        tapView(button(screen, R.id.dtkth_details_btn, 1));
        DTKTHDetailActivity detail = openStarted(DTKTHDetailActivity.class);
        waitForText(detail, "商品破损");
        assertTrue(findText(detail.getWindow().getDecorView(), "O1008") != null);
    }

    @Test
    public void bothTabsListRefundsWithCountsRefreshAndPaging() {
        // Together with the seeded refunds, the 998 clones of R3, each with its own return and
        // order id, make the 1001 that the all tab must count.
        for (int i = 0; i < 998; i++) {
            JSONObject copy = (JSONObject) server.state().refund("R3").clone();
            copy.put("returnId", "RX" + i);
            copy.put("orderId", "X" + i);
            server.state().account().getJSONArray("refunds").add(copy);
        }
        OrderManageActivity screen = refundTab();
        DTKTHFragment refunds = (DTKTHFragment) screen.getFragmentBeans().get(4).getFragment();
        View tabs = screen.findViewById(R.id.tabLayout);
        waitFor(() -> findText(tabs, "进行中(2)") != null && findText(tabs, "全部(1001)") != null);
        // Setting R1's returnStatus to "4" takes it out of the in-progress list, so after the
        // refresh the count must drop to 1 and O1007 must leave the screen.
        server.state().refund("R1").put("returnStatus", "4");
        refunds.getLayout_refresh().autoRefresh();
        waitFor(() -> findText(tabs, "进行中(1)") != null && findText(screen.getWindow().getDecorView(), "O1007") == null);
        tap(tabs, "全部(1001)");
        waitForText(screen, "O1009");
        // The all list first holds 1000 entries, one short of the total, so one more page remains
        // to load.
        assertEquals(1000, refunds.getMPresenter().getListDataAll().size());
        // A failed load-more leaves the next one asking for the same page.
        Object items = server.state().order("O1007").put("torderGoodsList", 0);
        refunds.getLayout_refresh_all().autoLoadMore();
        waitFor(() -> !refunds.getLayout_refresh_all().isLoading());
        // put returned the previous goods list, and that list is restored here before the retry;
        // afterwards the page number must read 2.
        server.state().order("O1007").put("torderGoodsList", items);
        refunds.getLayout_refresh_all().autoLoadMore();
        waitFor(() -> refunds.getMPresenter().getListDataAll().size() == 1001);
        assertEquals(2, refunds.getMPresenter().getCurrentPageAll());
    }

    @Test
    public void refusingNeedsAReasonAndSendsItWithTheKeptPicture() throws Exception {
        OrderManageActivity screen = refundTab();
        tapView(button(screen, R.id.btn_refused, 0));
        RefuseReasonActivity refuse = openStarted(RefuseReasonActivity.class);
        tapView(refuse.findViewById(R.id.btn_refuse));
        waitForToast("请选择拒绝原因");
        tapView(refuse.findViewById(R.id.layout_reason));
        // The loading dialog shows first; the reasons' dialog follows once they arrive.
        waitFor(() -> latestDialog() != null && findText(latestDialog().getWindow().getDecorView(), "退回商品影响二次销售") != null);
        tap(latestDialog().getWindow().getDecorView(), "退回商品影响二次销售");
        waitFor(() -> "退回商品影响二次销售".equals(((TextView) refuse.findViewById(R.id.tv_reason)).getText().toString()));

        // Both permissions are granted first so that tapping the add tile can start the picture
        // picker.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        pickEvidence(refuse);
        waitFor(() -> !refuse.fragment.getPicData().get(0).getUrl().isEmpty());
        // Keeps the first upload's url so that, after it is deleted, the history sent to the
        // server can be checked not to contain it.
        String deleted = refuse.fragment.getPicData().get(0).getUrl();
        pickEvidence(refuse);
        waitFor(() -> refuse.fragment.getPicData().size() == 2 && !refuse.fragment.getPicData().get(1).getUrl().isEmpty());
        // The first picture is deleted after both uploads: only the second is sent.
        tapView(refuse.findViewById(R.id.cancel));

        tapView(refuse.findViewById(R.id.btn_refuse));
        waitForToast("操作成功");
        JSONObject r1 = server.state().refund("R1");
        assertEquals("5", r1.getString("returnStatus"));
        assertEquals("退回商品影响二次销售", r1.getString("refuseReason"));
        // Only the part from "files/" onward is compared, so the app's picture string and the
        // server history need to agree on the path tail alone.
        String pic = refuse.getPics(), history = r1.getJSONArray("history").toJSONString();
        assertTrue(history.contains(pic.substring(pic.indexOf("files/"))));
        assertTrue(!history.contains(deleted.substring(deleted.indexOf("files/"))));
        // Answering the refund tab's pending request with RESULT_OK must make it reload and count
        // one refund in progress.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> findText(screen.findViewById(R.id.tabLayout), "进行中(1)") != null);
    }

    @Test
    public void negotiationHistoryShowsEachStepAndItsPictures() {
        OrderManageActivity screen = refundTab();
        tapView(button(screen, R.id.btn_refused, 1));
        RefuseReasonActivity refuse = openStarted(RefuseReasonActivity.class);
        // From the second card's refuse screen the history opens; tapping its first picture must
        // start the image preview.
        tapView(refuse.findViewById(R.id.layout_history));
        NegotiationHistoryActivity history = openStarted(NegotiationHistoryActivity.class);
        waitForText(history, "买家发起退货退款申请");
        tapView(history.findViewById(R.id.hs_img0));
        openStarted(ImagePreviewActivity.class);
    }
}
