/*
 * Drives the goods screens end to end under Robolectric against the `server` that `AppTestBase`
 * provides. Each test seeds `server.state()`, taps views, then checks both the screens and the
 * goods the server recorded. The helpers build on each other: `home` logs in and opens
 * `MainActivity`, `goodsTab` goes from there into `GoodManageActivity` and waits for one tab's
 * list, and `row`/`tapRow` find a list row by its text and tap a button inside it. Sub-screens
 * opened for a result are answered by hand through the shadow API in `pickPicture` and `returnTo`.
 * The fields `main` and `manage` are set by these helpers, so a test must call them before reading
 * either field.
 */
package com.prinonix.merchant.goodmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.base.BaseFragment;
import com.prinonix.merchant.goodmanage.post.GoodDescActivity;
import com.prinonix.merchant.goodmanage.post.GoodTitleActivity;
import com.prinonix.merchant.goodmanage.post.PostGoodActivity;
import com.prinonix.merchant.goodmanage.post.PostResultActivity;
import com.prinonix.merchant.goodmanage.post.SelectGoodTypeActivity;
import com.prinonix.merchant.index.MainActivity;
import com.prinonix.merchant.session.SessionManager;
import com.umeng.socialize.ShareAction;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class GoodsTest extends AppTestBase {

    /**
     * Set by `home()` and `goodsTab()`; tests that open screens themselves keep their own locals
     * instead.
     */
    private MainActivity main;
    private GoodManageActivity manage;

    /** Logs in and opens the home tab, as the app does after its start. */
    private MainActivity home() {
        loginDemo();
        main = open(MainActivity.class);
        // Drops activities queued while logging in and opening home, so later `openStarted` and
        // `peekNextStartedActivity` calls see only what the test's own taps started.
        shadowOf(app()).clearNextStartedActivities();
        return main;
    }

    /** Goods management from the home tab, on the given tab, once its list has loaded. */
    private View goodsTab(int tab, String shows) {
        tapView(home().findViewById(R.id.layout_good_manage));
        manage = openStarted(GoodManageActivity.class);
        // Tab 0 is already selected when the screen opens, so only other tabs are tapped, by the
        // title of the same fragment bean whose page is read next.
        if (tab > 0) tap(manage.findViewById(R.id.tab), manage.getFragmentBeans().get(tab).getTitle());
        View page = manage.getFragmentBeans().get(tab).getFragment().getView();
        // Waits until the page shows the expected text, so the list request has answered before
        // callers look for rows.
        waitFor(() -> findText(page, shows) != null);
        return page;
    }

    /** The list row showing the text. */
    private static View row(View page, String text) {
        // Climbs from the matching text view through its parents until the parent is the
        // RecyclerView, giving the whole row item; the text must therefore sit inside a list row.
        View row = findText(page, text);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Taps the button with the given id on the list row showing the text. */
    private static void tapRow(View page, String text, int id) {
        tapView(row(page, text).findViewById(id));
    }

    /**
     * Joins the text of every TextView in the latest dialog with "|", starting from "", so a title
     * "A" and a button "B" give "|A|B". It returns "" when there is no dialog or it is hidden, so
     * `waitFor` can poll it before the dialog appears.
     */
    private static String dialogText() {
        return latestDialog() != null && latestDialog().isShowing() ? String.valueOf(views(latestDialog().getWindow().getDecorView()).stream()
                .filter(v -> v instanceof android.widget.TextView).map(v -> ((android.widget.TextView) v).getText()).reduce("", (a, b) -> a + "|" + b)) : "";
    }

    /** Taps the dialog button showing exactly this text (the message may contain it too). */
    private static void tapAction(String text) {
        // Compares with `equals` rather than `contains`, so a message that mentions the word is
        // not tapped instead of the button; `get()` throws if no view matches.
        tapView(views(latestDialog().getWindow().getDecorView()).stream().filter(v -> v instanceof android.widget.TextView
                && ((android.widget.TextView) v).getText().toString().equals(text)).findFirst().get());
    }

    /** Picks a picture in the (stand-in) gallery the app opened, as the user would. */
    private static void pickPicture(Activity activity) throws Exception {
        // Both permissions are granted before the tap, so the picture button can go on to start
        // its activity for a result, which the next line reads.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tapView(activity.findViewById(R.id.paizhao));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Answers the app's own request intent with `RESULT_OK` and the base class's
        // `pickedPicture()`, as a gallery would after a choice.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, pickedPicture());
    }

    /** Hands the result a finished sub-screen set back to the screen that opened it. */
    private static void returnTo(Activity opener, Activity done) {
        // The sub-screen must already have finished after setting its result; its result code and
        // intent are then delivered to the opener.
        assertTrue(done.isFinishing());
        // Taking the opener's next pending request consumes it, so each `returnTo` pairs with
        // exactly one earlier launch.
        Intent asked = shadowOf(opener).getNextStartedActivityForResult().intent;
        shadowOf(opener).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void g1_tabsListGoodsByStatusAndPage() {
        // Clones on-sale goods G1 a hundred times with new ids and names, so the on-sale list
        // needs more than one page.
        JSONObject g1 = server.state().goods("G1");
        for (int i = 0; i < 100; i++) {
            JSONObject copy = (JSONObject) g1.clone();
            copy.put("goodsId", "X" + i);
            copy.put("goodsName", "批量商品" + i);
            server.state().account().getJSONArray("goods").add(copy);
        }
        View onSale = goodsTab(0, "批量商品99");
        CSZFragment csz = (CSZFragment) manage.getFragmentBeans().get(0).getFragment();
        // The first page holds 100 rows.
        assertEquals(100, csz.getMAdapter().getData().size());
        // The home tab shows "99+" once the on-sale count passes 99, while the warehouse count
        // stays exact at 1.
        waitFor(() -> "99+".equals(((android.widget.TextView) main.findViewById(R.id.tv_count_csz)).getText().toString()));
        assertEquals("1", ((android.widget.TextView) main.findViewById(R.id.tv_count_ckz)).getText().toString());

        // Loading more adds the two seeded on-sale goods: 100 + 2 = 102, one of them 赣南脐橙.
        csz.getLayout_refresh().autoLoadMore();
        waitFor(() -> csz.getMAdapter().getData().size() == 102);
        assertNotNull(findText(onSale, "赣南脐橙 5斤装"));
        // Refreshing reloads only the first page, so the list drops back to 100 rows.
        csz.getLayout_refresh().autoRefresh();
        waitFor(() -> csz.getMAdapter().getData().size() == 100);

        // The warehouse tab (index 2) lists only its own status: 竹编收纳篮 shows, the on-sale 土蜂蜜 does
        // not.
        tap(manage.findViewById(R.id.tab), "仓库中");
        waitFor(() -> findText(manage.getFragmentBeans().get(2).getFragment().getView(), "竹编收纳篮") != null);
        assertNull(findText(manage.getFragmentBeans().get(2).getFragment().getView(), "土蜂蜜"));
    }

    @Test
    public void g2_postNewGoodsShowsUnderReview() throws Exception {
        tapView(home().findViewById(R.id.layout_post_good));
        PostGoodActivity post = openStarted(PostGoodActivity.class);
        // The form has loaded once the property item reads 单规格.
        waitFor(() -> findText(post.findViewById(R.id.item_goods_property), "单规格") != null);
        pickPicture(post);
        // The header picture list stays empty until the picked picture's upload has answered.
        waitFor(() -> !post.getPostGoodInfoFragment().getHeadGoodsPicture().isEmpty());
        type(post, R.id.et_goods_name, "高山绿茶 250g");
        type(post, R.id.et_price, "58.00");
        type(post, R.id.et_stock, "40");
        tapView(post.findViewById(R.id.item_goods_desc));
        GoodDescActivity desc = openStarted(GoodDescActivity.class);
        type(desc, R.id.et_desc, "明前采摘");
        tap(desc.getWindow().getDecorView(), "完成");
        returnTo(post, desc);
        tapView(post.findViewById(R.id.item_fare_mould));
        // The freight template dialog fills in asynchronously, so the test waits for the template
        // name before tapping it.
        waitFor(() -> dialogText().contains("全国包邮"));
        tap(latestDialog().getWindow().getDecorView(), "全国包邮");

        tap(post.getWindow().getDecorView(), "立即发布");
        waitFor(post::isFinishing);
        // The new goods is appended after the six the account already holds, hence index 6.
        JSONObject added = server.state().account().getJSONArray("goods").getJSONObject(6);
        assertEquals("高山绿茶 250g", added.getString("goodsName"));
        // Status "1" is the under-review status; the 审核中 tab below lists it.
        assertEquals("1", added.getString("goodsStatus"));
        assertEquals("T1", added.getString("fareMouldId"));
        waitFor(() -> dialogText().contains("提交成功"));

        tapView(main.findViewById(R.id.layout_good_manage));
        // A local that shadows the `manage` field, since `goodsTab` was not used here.
        GoodManageActivity manage = openStarted(GoodManageActivity.class);
        tap(manage.findViewById(R.id.tab), "审核中");
        waitFor(() -> findText(manage.getFragmentBeans().get(1).getFragment().getView(), "高山绿茶 250g") != null);
    }

    @Test
    public void g2_postFormLoadsWithoutSpecificationsOrServer() {
        List<Throwable> crashes = new ArrayList<>();
        // Sends RxJava errors that no subscriber handled into `crashes`; `reset()` in `finally`
        // keeps the handler from reaching other tests.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // With no specifications on the server, the form must still finish loading its types.
        server.state().root().getJSONArray("specifications").clear();
        loginDemo();
        PostGoodActivity post = open(PostGoodActivity.class);
        try {
            waitFor(() -> post.getTypes() != null);
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals(List.of(), crashes);
        // With the server stopped, a fresh form must still close its loading dialog once its
        // requests fail.
        server.stop();
        PostGoodActivity offline = open(PostGoodActivity.class);
        waitFor(() -> !offline.getLoadingDialog().isShowing());
    }

    @Test
    public void g3_editGoodsFromTheWarehouse() {
        // Gives G4 an uppercase .JPG header picture and the saved feature F1, both checked in the
        // editor below.
        server.state().goods("G4").put("headGoodsPicture", new JSONArray(List.of("{base}files/seed/g4.JPG")));
        server.state().goods("G4").put("uniqueFeatureId", "F1");
        View ckz = goodsTab(2, "竹编收纳篮");
        // The .JPG picture itself shows (1 px), not the 24 px loading placeholder.
        ImageView img = row(ckz, "竹编收纳篮").findViewById(R.id.iv_img);
        waitFor(() -> img.getDrawable() != null && img.getDrawable().getIntrinsicWidth() == 1);
        tapRow(ckz, "竹编收纳篮", R.id.edit);
        // The editor may start after the tap has returned, so the test polls for the started
        // activity.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        PostGoodActivity post = openStarted(PostGoodActivity.class);
        // The warehouse page's loading dialog is closed by the time the editor has opened.
        assertTrue(!((BaseFragment) manage.getFragmentBeans().get(2).getFragment()).getLoadingDialog().isShowing());
        waitForText(post, "编辑商品");
        waitFor(() -> "竹编收纳篮".equals(post.getPostGoodInfoFragment().getGoodsName()));
        // Exactly one visible cancel button in the header pictures means the one saved picture was
        // loaded into the form.
        assertEquals(1, views(post.findViewById(R.id.fl_head_pictures)).stream().filter(v -> v.getId() == R.id.cancel && v.isShown()).count());
        type(post, R.id.et_goods_name, "竹编收纳篮 大号");
        // 确定 on the feature dialog, nothing tapped, keeps the saved feature.
        tap(post.getWindow().getDecorView(), "申请特色");
        waitFor(() -> dialogText().contains("手工制作"));
        tapView(latestDialog().findViewById(R.id.btn_ok));
        tap(post.getWindow().getDecorView(), "放入仓库");
        waitFor(post::isFinishing);

        assertEquals("竹编收纳篮 大号", server.state().goods("G4").getString("goodsName"));
        assertEquals("F1", server.state().goods("G4").getString("uniqueFeatureId"));
        // Saving with 放入仓库 stores `isIssue` "0", and the warehouse list then shows the new name.
        assertEquals("0", server.state().goods("G4").getString("isIssue"));
        waitFor(() -> findText(ckz, "竹编收纳篮 大号") != null && dialogText().contains("提交成功"));
    }

    @Test
    public void g4_chooseCategoryLevelByLevel() {
        loginDemo();
        PostGoodActivity post = open(PostGoodActivity.class);
        tapView(post.findViewById(R.id.item_goods_type));
        SelectGoodTypeActivity select = openStarted(SelectGoodTypeActivity.class);
        // Each tap loads the next level; the third tap picks a leaf and ends the screen.
        for (String name : new String[]{"食品生鲜", "新鲜水果", "柑橘橙柚"}) {
            waitForText(select, name);
            tap(select.findViewById(R.id.rv_types_content), name);
        }
        waitFor(select::isFinishing);
        // The result carries id 1-1-1 for these three taps, and `returnTo` passes it on to the
        // form.
        assertEquals("1-1-1", shadowOf(select).getResultIntent().getStringExtra("id"));
        returnTo(post, select);
        assertEquals("1-1-1", post.getPostGoodInfoFragment().getGoodsType());
        assertNotNull(findText(post.findViewById(R.id.item_goods_type), "柑橘橙柚"));
    }

    @Test
    public void g4_searchCategoryByName() {
        // Adds a top-level type whose name holds a bracket, so typing "T恤(" checks that the query
        // is matched as literal text.
        server.state().root().getJSONArray("goodsTypes").add(JSONObject.parseObject("{\"id\": \"3\", \"parentId\": \"\", \"typeName\": \"T恤(短袖)\", \"symbol\": \"3\"}"));
        loginDemo();
        SelectGoodTypeActivity select = open(SelectGoodTypeActivity.class);
        select.findViewById(R.id.et_search).requestFocus();
        idle();
        type(select, R.id.et_search, "T恤(");
        waitFor(() -> findText(select.findViewById(R.id.fl_container), "T恤(短袖)") != null);
        // Every literal match is highlighted: 茶具 three times in 家居日用>收纳茶具>茶具>陶瓷茶具.
        type(select, R.id.et_search, "茶具");
        waitForText(select, "陶瓷茶具");
        Spanned path = (Spanned) findText(select.findViewById(R.id.fl_container), "陶瓷茶具").getText();
        // Each of the three literal occurrences of 茶具 in the shown path gets its own colour span.
        assertEquals(3, path.getSpans(0, path.length(), ForegroundColorSpan.class).length);
        tap(select.findViewById(R.id.fl_container), "陶瓷茶具");
        waitFor(select::isFinishing);
        assertEquals("2-1-2-1", shadowOf(select).getResultIntent().getStringExtra("id"));
    }

    /** The description screen as the form's launch opens it, with nothing written yet. */
    private GoodDescActivity openDesc() {
        loginDemo();
        // Extras match what the form passes when nothing is written yet: an empty description and
        // an empty URL list.
        return open(GoodDescActivity.class, new Intent(app(), GoodDescActivity.class)
                .putExtra("desc", "").putStringArrayListExtra("urls", new ArrayList<>()));
    }

    @Test
    public void g5_descriptionWithUploadedPicture() throws Exception {
        GoodDescActivity desc = openDesc();
        type(desc, R.id.et_desc, "果园直发");
        pickPicture(desc);
        // While uploading only the spinner shows, no 重试.
        assertEquals(View.GONE, desc.findViewById(R.id.retry).getVisibility());
        // Waits until the first picture has a non-empty URL, i.e. its upload has answered; only
        // then does 完成 return it.
        waitFor(() -> !desc.getFragment().getPicData().isEmpty() && !desc.getFragment().getPicData().get(0).getUrl().isEmpty());
        tap(desc.getWindow().getDecorView(), "完成");

        Intent result = shadowOf(desc).getResultIntent();
        assertEquals("果园直发", result.getStringExtra("desc"));
        String url = result.getStringArrayListExtra("urls").get(0);
        // The server stores files under the path from "files/" onward, so ".../files/a.jpg" is
        // looked up as "files/a.jpg".
        assertNotNull(server.state().file(url.substring(url.indexOf("files/"))));
    }

    @Test
    public void g5_emptyDescriptionIsRefused() {
        GoodDescActivity desc = openDesc();
        tap(desc.getWindow().getDecorView(), "完成");
        // With neither text nor pictures, 完成 shows this toast and the screen stays open.
        waitForToast("描述内容或者图片至少填写一项");
        assertTrue(!desc.isFinishing());
    }

    @Test
    public void g6_applyForFeatureTag() {
        loginDemo();
        // Opens the editor for G4 directly through its edit-type and goods-id extras, without
        // going through the list.
        PostGoodActivity post = open(PostGoodActivity.class, new Intent(app(), PostGoodActivity.class)
                .putExtra("type", PostGoodActivity.TYPE_EDIT).putExtra("goods_id", "G4"));
        waitFor(() -> "竹编收纳篮".equals(post.getPostGoodInfoFragment().getGoodsName()));
        tap(post.getWindow().getDecorView(), "申请特色");
        waitFor(() -> dialogText().contains("手工制作"));
        tap(latestDialog().getWindow().getDecorView(), "手工制作");
        tapView(latestDialog().findViewById(R.id.btn_ok));
        tap(post.getWindow().getDecorView(), "放入仓库");
        waitFor(post::isFinishing);
        // The feature picked as 手工制作 is saved on the server as F2.
        assertEquals("F2", server.state().goods("G4").getString("uniqueFeatureId"));
    }

    @Test
    public void g7_editTitleOfGoodsOnSale() {
        View csz = goodsTab(0, "土蜂蜜 500g");
        tapRow(csz, "土蜂蜜 500g", R.id.edit_title);
        GoodTitleActivity title = openStarted(GoodTitleActivity.class);
        // Saving the unchanged title is refused with a toast, and the title is then changed and
        // saved.
        tap(title.getWindow().getDecorView(), "保存");
        waitForToast("标题没有变化，无需修改");
        type(title, R.id.et_title, "洋槐土蜂蜜 500g");
        tap(title.getWindow().getDecorView(), "保存");
        waitForToast("修改成功");
        assertEquals("洋槐土蜂蜜 500g", server.state().goods("G2").getString("goodsName"));
        waitFor(() -> findText(csz, "洋槐土蜂蜜 500g") != null);
    }

    @Test
    public void g8_takeGoodsOffTheShelf() {
        View csz = goodsTab(0, "土蜂蜜 500g");
        // The server refuses to take G1 off the shelf because it has unpaid orders, and the dialog
        // shows the reason.
        tapRow(csz, "赣南脐橙", R.id.under_carriage);
        waitFor(() -> dialogText().contains("该商品存在未支付订单，无法下架"));
        tapAction("确定");
        // Meanwhile the platform takes 赣南脐橙 down, so 土蜂蜜 is the last goods on sale.
        server.state().goods("G1").put("goodsStatus", "4");
        tapRow(csz, "土蜂蜜 500g", R.id.under_carriage);
        waitFor(() -> dialogText().contains("确定要下架吗？"));
        tapAction("确定");
        // Taking goods off the shelf sets their status to "4" on the server.
        waitFor(() -> "4".equals(server.state().goods("G2").getString("goodsStatus")));
        waitFor(() -> findText(csz, "土蜂蜜 500g") == null);
        // After the last on-sale goods leaves, the adapter's data is empty rather than keeping a
        // stale row.
        assertEquals(List.of(), ((CSZFragment) manage.getFragmentBeans().get(0).getFragment()).getMAdapter().getData());
    }

    @Test
    public void g9_putGoodsBackOnSale() {
        // Tab 4 lists off-shelf goods; publishing one moves it back to status "1" and out of this
        // list.
        View yxj = goodsTab(4, "陶瓷茶杯套装");
        tapRow(yxj, "陶瓷茶杯套装", R.id.publish);
        waitFor(() -> "1".equals(server.state().goods("G6").getString("goodsStatus")));
        assertNotNull(server.state().goods("G6"));
        waitFor(() -> findText(yxj, "陶瓷茶杯套装") == null);
    }

    @Test
    public void g9_publishFromTheWarehouseOnARestoredScreen() {
        goodsTab(2, "竹编收纳篮");
        // `recreate()` rebuilds the activity, so the old `manage` and its fragment beans are no
        // longer what is shown; the new instance comes from `SessionManager`.
        manage.recreate();
        idle();
        manage = (GoodManageActivity) SessionManager.getInstance().currentActivity();
        // The pages the pager shows, as it finds them again after the restore.
        java.util.function.IntFunction<View> page = i -> manage.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i).getView();
        tap(manage.findViewById(R.id.tab), "仓库中");
        waitFor(() -> findText(page.apply(2), "竹编收纳篮") != null);
        tapRow(page.apply(2), "竹编收纳篮", R.id.publish);
        // Published warehouse goods move to the under-review page, index 1.
        waitFor(() -> findText(page.apply(1), "竹编收纳篮") != null);
    }

    @Test
    public void g10_deleteGoods() {
        View ckz = goodsTab(2, "竹编收纳篮");
        tapRow(ckz, "竹编收纳篮", R.id.delete);
        // The confirm dialog is checked right after the tap, without waiting, so it shows
        // synchronously.
        assertTrue(dialogText().contains("删除后无法恢复，确定要删除吗？"));
        tapAction("确定");
        waitFor(() -> server.state().goods("G4") == null);
        waitFor(() -> findText(ckz, "竹编收纳篮") == null);
    }

    @Test
    public void g11_shareGoods() {
        // `ShareAction.SHARED` is static and collects every share, so it is cleared first to make
        // index 0 this test's share.
        ShareAction.SHARED.clear();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        View csz = goodsTab(0, "赣南脐橙 5斤装");
        tapRow(csz, "赣南脐橙 5斤装", R.id.share);
        tap(latestDialog().getWindow().getDecorView(), "微信");
        waitForToast("分享成功！");
        assertEquals("赣南脐橙 5斤装", ShareAction.SHARED.get(0).getMedia().getTitle());
        // The shared link names the goods by its id, G1.
        assertTrue(ShareAction.SHARED.get(0).getMedia().toUrl().contains("G1"));
    }

    @Test
    public void g12_seeWhyGoodsFailedReview() {
        // A reason repeated twelve times, so the dialog must show a long text in full.
        String reason = "主图不清晰，请重新上传；商品标题与类目不符，请补充产地证明和检测报告。".repeat(12);
        server.state().goods("G5").put("auditFailReason", reason);
        View shsb = goodsTab(3, "手工红糖块");
        tapView(findText(shsb, "失败原因："));
        assertTrue(dialogText().contains(reason));
        tap(latestDialog().getWindow().getDecorView(), "我知道了");
        assertTrue(!latestDialog().isShowing());
    }

    @Test
    public void postResultShowsAwaitingReview() {
        // Opens the result screen on its own, without logging in first.
        PostResultActivity result = open(PostResultActivity.class);
        assertNotNull(findText(result.getWindow().getDecorView(), "提交成功，等待平台审核"));
        assertNotNull(findText(result.getWindow().getDecorView(), "发布商品"));
    }
}
