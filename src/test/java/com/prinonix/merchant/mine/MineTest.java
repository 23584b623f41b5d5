/*
 * Tests the Mine tab and the user-info screen against the fake server state. The tests cover the
 * profile fields, the shop QR code (decoded with ZXing), sharing, the about page, the close-shop
 * and deregister dialogs, the hotline call, the avatar upload and feedback. Every test starts from
 * mineTab, which logs in with the demo account and opens the tab; userInfo then waits for the shop
 * name before opening the profile.
 */
package com.prinonix.merchant.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prinonix.merchant.AppConstant;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.index.MainActivity;
import com.prinonix.merchant.web.WebActivity;
import com.umeng.socialize.ShareAction;

import org.junit.Test;


public class MineTest extends AppTestBase {

    private MainActivity mineTab() {
        loginDemo();
        MainActivity main = open(MainActivity.class);
        tap(main.getWindow().getDecorView(), "我的");
        return main;
    }

    private UserInfoActivity userInfo(MainActivity main) {
        JSONObject account = server.state().account();
        // Waiting for the shop name ensures the profile data has loaded before the row is tapped.
        waitForText(main, account.getString("shopsName"));
        tapView(main.findViewById(R.id.layout_user_info));
        return openStarted(UserInfoActivity.class);
    }

    @Test
    public void profileShowsTheShopFromTheServer() {
        UserInfoActivity info = userInfo(mineTab());
        JSONObject account = server.state().account();
        assertEquals(account.getString("shopsName"), ((TextView) info.findViewById(R.id.shop_name)).getText().toString());
        assertEquals(account.getString("busiPartner"), ((TextView) info.findViewById(R.id.user_partner)).getText().toString());
        assertEquals("个体工商户", ((TextView) info.findViewById(R.id.user_type)).getText().toString());
    }

    @Test
    public void qrCodeEncodesTheShopPage() throws Exception {
        UserInfoActivity info = userInfo(mineTab());
        tapView(info.findViewById(R.id.layout_qrcode));
        ImageView code = latestDialog().findViewById(R.id.iv_qr_code);
        // The QR bitmap is set on the image some time after the dialog opens, so the test waits
        // for it.
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);

        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The pixels go through RGBLuminanceSource and HybridBinarizer into QRCodeReader, which
        // returns the encoded text.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The code must point to the shop page with this shop's shopsId followed by "&a=1".
        assertTrue(text, text.endsWith("h5/shop?shopsId=" + server.state().account().getString("shopsId") + "&a=1"));
    }

    @Test
    public void sharingTheShopHandsItsPageToWeChat() {
        // SHARED is static and outlives each test, so it is cleared first; the storage permissions
        // are granted so the share flow does not stop at a permission request.
        ShareAction.SHARED.clear();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        UserInfoActivity info = userInfo(mineTab());
        tapView(info.findViewById(R.id.layout_share_shop));
        tap(latestDialog().getWindow().getDecorView(), "微信");
        waitForToast("分享成功！");

        ShareAction shared = ShareAction.SHARED.get(0);
        // The share goes to the WEIXIN platform with the shop page URL and the shop name as the
        // title.
        assertEquals("WEIXIN", shared.getPlatform().name());
        assertTrue(shared.getMedia().toUrl().endsWith("shopsId=" + server.state().account().getString("shopsId") + "&a=1"));
        assertEquals(server.state().account().getString("shopsName"), shared.getMedia().getTitle());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheContract() {
        UserInfoActivity info = userInfo(mineTab());
        tapView(info.findViewById(R.id.layout_about));
        AboutActivity about = openStarted(AboutActivity.class);
        assertNotNull(findText(about.getWindow().getDecorView(), "V1.0.0"));

        tapView(about.findViewById(R.id.about_1));
        WebActivity web = openStarted(WebActivity.class);
        // The contract row opens WebActivity with the cooperation contract URL in the "urlStr"
        // extra.
        assertEquals(AppConstant.UrlConstant.INSTANCE.getCooperationContractUrl(), web.getIntent().getStringExtra("urlStr"));
    }

    @Test
    public void closingTheShopAndDeregisteringOnlyTellTheWay() {
        MainActivity main = mineTab();
        UserInfoActivity info = userInfo(main);
        tap(info.getWindow().getDecorView(), "如何退店");
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "我要退店"));

        tap(main.getWindow().getDecorView(), "账号与安全");
        AccountSafeActivity safe = openStarted(AccountSafeActivity.class);
        tapView(safe.findViewById(R.id.rl_zhuxiao));
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "请拨打客服电话：400-555-0100"));
        // Both entries only open explanatory dialogs, so shopsStatus keeps its fixture value "03".
        assertEquals("03", server.state().account().getString("shopsStatus"));
    }

    @Test
    public void hotlineCanBeCancelledAndThenCalled() {
        MainActivity main = mineTab();
        tap(main.getWindow().getDecorView(), "联系客服");
        tap(latestDialog().getWindow().getDecorView(), "取消");
        assertTrue(!latestDialog().isShowing());
        // Cancelling closes the dialog and starts no activity.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        // With CALL_PHONE granted, confirming starts ACTION_CALL with the hotline's tel URI.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(main.getWindow().getDecorView(), "联系客服");
        tap(latestDialog().getWindow().getDecorView(), "确认");
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-00000000", call.getDataString());
    }

    @Test
    public void aPickedAvatarIsUploadedAndShown() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        UserInfoActivity info = userInfo(mineTab());
        tapView(info.findViewById(R.id.layout_avatar));
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());

        // Read before the picture is handed over: the upload can finish before the next line runs.
        String portrait = server.state().account().getString("shopsPortrait");
        shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK, pickedPicture());
        waitFor(() -> !portrait.equals(server.state().account().getString("shopsPortrait")));
        // The server stores the portrait with a "{base}" placeholder, which is replaced by the
        // server's base URL to match what the app saves locally.
        String url = server.state().account().getString("shopsPortrait").replace("{base}", server.baseUrl());
        waitFor(() -> url.equals(new com.prinonix.merchant.session.AccountManager().getUserAvatar()));
        // The uploaded file is looked up by the URL's path from "files/" onward.
        assertNotNull(server.state().file(url.substring(url.indexOf("files/"))));
    }

    @Test
    public void feedbackIsSentFromTheMineScreen() {
        MainActivity main = mineTab();
        waitForText(main, server.state().account().getString("shopsName"));
        tapView(main.findViewById(R.id.layout_opinion));
        TextView edit = latestDialog().findViewById(R.id.edit);
        edit.setText("希望增加批量发货");
        tapView(latestDialog().findViewById(R.id.btn_submit));
        waitForToast("提交成功");
        assertEquals("希望增加批量发货", server.state().account().getJSONArray("opinions").getJSONObject(0).getString("content"));
        // The feedback input is cleared after a successful submit.
        assertEquals("", edit.getText().toString());
    }
}
