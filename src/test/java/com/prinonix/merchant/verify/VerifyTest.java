/*
 * Walks a new shop through the merchant verification screens, one step per test, checking what
 * each screen shows and what the test server's account record holds afterwards. The @Before step
 * logs in as new_shop and grants storage and camera permissions. Shared helpers cover the repeated
 * steps: shopInfo fills the first form, scanIsRefused runs the ID scan SDK until it finishes with
 * its licence error, uploadLicencePicture and submitLicence handle the business licence, and
 * pickBank runs the bank search and returns its pick. Across the tests, setinStatus is asserted as
 * 1, 2, 3 and 4 as later steps are reached.
 */
package com.prinonix.merchant.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.api.body.PersonModel;
import com.prinonix.merchant.api.body.SearchBanksResultBody;
import com.prinonix.merchant.api.body.ShopsModel;
import com.prinonix.merchant.api.body.VerifyShopsPersonInfoResultBody;
import com.prinonix.merchant.session.AccountManager;
import com.prinonix.merchant.verify.enterprise.EnterpriseBankCardInfoActivity;
import com.prinonix.merchant.verify.enterprise.LegalIdCardActivity;
import com.prinonix.merchant.verify.enterprise.ManagerIdCardActivity;
import com.prinonix.merchant.verify.enterprise.SearchBankActivity;
import com.prinonix.merchant.verify.enterprise.VerifyEnterpriseInfoActivity;
import com.prinonix.merchant.verify.person.VerifyIdCardActivity;
import com.prinonix.merchant.web.WebActivity;
import com.zuoja.android.sdklib.idcard.ui.LandscapeScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class VerifyTest extends AppTestBase {

    /**
     * The new_shop account record, fetched once per test; assertions read it after the screens
     * have talked to the server, so they rely on it showing those later changes.
     */
    private JSONObject acc;

    @Before
    public void loginNewShop() {
        login("new_shop", "abc12345");
        acc = server.state().accountByLogin("new_shop");
        // Granted up front so taps on picture and scan tiles are not held up by a permission
        // request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Opens the shop-info step as the verify gate's 立即认证 does, fills it and taps 下一步. */
    private VerifyShopInfoActivity shopInfo(String name, int type) {
        // The last argument is false here; the re-verify test passes true and expects the saved
        // shop name to be loaded instead.
        VerifyShopInfoActivity.Companion.launch(app(), new AccountManager().getUserPhone(), new AccountManager().getUserId(), false);
        VerifyShopInfoActivity info = openStarted(VerifyShopInfoActivity.class);
        type(info, R.id.et_shop_name, name);
        // type is the id of a shop-type radio button; rb_type_2 gives shopsType "2" in the first
        // test, and rb_type_3 leads to the legal representative step.
        info.findViewById(type).performClick();
        tapView(info.findViewById(R.id.btn_next));
        return info;
    }

    /** Taps a scan tile; the SDK screen starts, answers its licence error, and the answer comes back. */
    private void scanIsRefused(Activity screen, int tile) {
        tapView(screen.findViewById(tile));
        // The tile starts the SDK screen for a result; the test builds that screen itself from the
        // same intent so it can read its answer.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        Activity sdk = Robolectric.buildActivity(LandscapeScanActivity.class, scan.intent).setup().get();
        // The SDK screen finishes during setup, so its result code and intent are ready to hand
        // back straight away.
        assertTrue(sdk.isFinishing());
        shadowOf(screen).receiveResult(scan.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        // Runs the main-thread work queued by the delivered result before the toast is awaited.
        idle();
        waitForToast(app().getString(R.string.license_file_not_found));
    }

    @Test
    public void v1ShopInfoGoesOnToTheIdCardStep() {
        shopInfo("新农小铺", R.id.rb_type_2);
        VerifyIdCardActivity idCard = waitForStarted(VerifyIdCardActivity.class);
        ShopsModel model = (ShopsModel) idCard.getIntent().getSerializableExtra("shops_model");
        assertEquals("新农小铺", model.getShopsName());
        assertEquals("2", model.getShopsType());
        assertEquals(acc.getString("shopsId"), model.getShopsId());
        // The server has set setinStatus to 1 once the shop info was accepted.
        assertEquals("1", acc.getString("setinStatus"));
    }

    @Test
    public void shopNameInUseIsRefused() {
        // The test relies on the server already holding this name for another shop.
        shopInfo("示例优选小店", R.id.rb_type_1);
        waitForToast("该店铺名称已被使用");
        // A refused name starts no next screen and leaves the server's shopsName empty.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        assertEquals("", acc.getString("shopsName"));
    }

    @Test
    public void reVerifyingKeepsTheShopsOwnName() {
        // The name is put on the server record so the re-verify launch (last argument true) has
        // something to load.
        acc.put("shopsName", "新农小铺");
        VerifyShopInfoActivity.Companion.launch(app(), new AccountManager().getUserPhone(), new AccountManager().getUserId(), true);
        VerifyShopInfoActivity info = openStarted(VerifyShopInfoActivity.class);
        // The name reaches the field asynchronously, so next is tapped only once the field shows
        // it.
        waitFor(() -> "新农小铺".equals(((TextView) info.findViewById(R.id.et_shop_name)).getText().toString()));
        tapView(info.findViewById(R.id.btn_next));
        // The started intent is inspected rather than opened, to check the target class and the
        // ShopsModel it carries.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent idCard = shadowOf(app()).getNextStartedActivity();
        assertEquals(VerifyIdCardActivity.class.getName(), idCard.getComponent().getClassName());
        assertEquals("新农小铺", ((ShopsModel) idCard.getSerializableExtra("shops_model")).getShopsName());
    }

    @Test
    public void v2IdCardScanStopsAtTheLicenceCheck() {
        shopInfo("新农小铺", R.id.rb_type_1);
        VerifyIdCardActivity idCard = waitForStarted(VerifyIdCardActivity.class);
        // Submit stays disabled until the agreement box is checked.
        assertTrue(!idCard.findViewById(R.id.submit).isEnabled());
        ((CheckBox) idCard.findViewById(R.id.agree)).setChecked(true);
        assertTrue(idCard.findViewById(R.id.submit).isEnabled());
        tapView(idCard.findViewById(R.id.submit));
        // With the box checked but nothing scanned, submit is refused with the scan-first toast.
        waitForToast("请先扫描身份证正反面");

        // The scan ends in the licence error, so name and ID number are typed by hand afterwards.
        scanIsRefused(idCard, R.id.iv_upload_1);
        type(idCard, R.id.tv_name, "李四");
        type(idCard, R.id.tv_id_card, "110101199001011234");
        // The agreement link opens WebActivity with the rules title; setinStatus stays 1 because
        // nothing was submitted.
        tapView(idCard.findViewById(R.id.into_agreement_2));
        assertEquals("一网乡汇商户管理规则", openStarted(WebActivity.class).getIntent().getStringExtra("title"));
        assertEquals("1", acc.getString("setinStatus"));
    }

    @Test
    public void v3LegalIdCardNeedsTheScannedPictures() {
        shopInfo("新农企业店", R.id.rb_type_3);
        LegalIdCardActivity legal = waitForStarted(LegalIdCardActivity.class);
        // The legal representative screen uses the same field ids as the personal ID card step but
        // shows its own tip text.
        assertEquals("上传法人身份证头像面", ((TextView) legal.findViewById(R.id.tv_tips_1)).getText().toString());
        type(legal, R.id.tv_name, "王五");
        type(legal, R.id.tv_id_card, "110101198001011234");
        type(legal, R.id.tv_date, "2020.01.01-长期");
        ((CheckBox) legal.findViewById(R.id.agree)).setChecked(true);
        tapView(legal.findViewById(R.id.submit));
        // Typed fields alone do not pass: without pictures, submit is refused with the
        // portrait-side picture toast.
        waitForToast("身份证头像面：请选择正确的图片");

        scanIsRefused(legal, R.id.iv_upload_2);
        tapView(legal.findViewById(R.id.into_agreement));
        assertEquals("一网乡汇商户入驻合同", openStarted(WebActivity.class).getIntent().getStringExtra("title"));
        assertEquals("1", acc.getString("setinStatus"));
    }

    @Test
    public void v4ManagerSameAsLegalRepresentativeIsSubmitted() {
        // The manager step is opened directly with a built shop and legal person, skipping the
        // earlier screens.
        ShopsModel shop = new ShopsModel();
        shop.setShopsId(acc.getString("shopsId"));
        shop.setShopsName("新农企业店");
        shop.setShopsType("3");
        PersonModel legal = new PersonModel();
        legal.setName("王五");
        legal.setCertiCode("110101198001011234");
        // Dates go in as yyyy-MM-dd; as asserted below, 2020-01-01 shows as 2020.01.01, and an end
        // of 9999-01-01 shows as 长期.
        legal.setEffectiveStartime("2020-01-01");
        legal.setEffectiveEndtime("9999-01-01");
        // Both picture URLs name a file on the test server, so the legal person needs no upload.
        legal.setCertiPicUrl(server.baseUrl() + "files/seed/shop.png");
        legal.setCertiPicUr2(server.baseUrl() + "files/seed/shop.png");
        legal.setPersonType("2");
        // null means there is no earlier submission to restore; the next test passes one.
        ManagerIdCardActivity.Companion.start(app(), shop, legal, null);
        ManagerIdCardActivity manager = openStarted(ManagerIdCardActivity.class);

        // Choosing same-as-legal copies the legal person's name and dates into the manager fields,
        // and the picture tile then refuses uploads with a toast.
        tapView(manager.findViewById(R.id.same_yes));
        assertEquals("王五", ((TextView) manager.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2020.01.01-长期", ((TextView) manager.findViewById(R.id.tv_date)).getText().toString());
        tapView(manager.findViewById(R.id.iv_upload_1));
        waitForToast("法人和管理员一致，无需上传");
        ((CheckBox) manager.findViewById(R.id.agree)).setChecked(true);
        tapView(manager.findViewById(R.id.submit));
        waitForToast("验证成功");

        assertEquals("新农企业店", acc.getString("shopsName"));
        // For a manager equal to the legal person the server stores consistent as "0", and the
        // manager step moves setinStatus to 2.
        assertEquals("0", acc.getString("consistent"));
        assertEquals("110101198001011234", acc.getJSONArray("persons").getJSONObject(0).getString("certiCode"));
        assertEquals("2", acc.getString("setinStatus"));
        waitForStarted(VerifyEnterpriseInfoActivity.class);
    }

    @Test
    public void v4RestoredManagerIsKeptApartFromTheLegalRepresentative() {
        ShopsModel shop = new ShopsModel();
        shop.setShopsId(acc.getString("shopsId"));
        shop.setShopsName("新农企业店");
        VerifyShopsPersonInfoResultBody old = new VerifyShopsPersonInfoResultBody();
        // The type "1" entry is the one the screen restores as manager, while the type "2" entry
        // at index 1 is passed as the legal person.
        old.setShopsPersons(java.util.List.of(person("赵六", "110101199002021234", "1"), person("王五", "110101198001011234", "2")));
        ManagerIdCardActivity.Companion.start(app(), shop, old.getShopsPersons().get(1), old);
        ManagerIdCardActivity manager = openStarted(ManagerIdCardActivity.class);
        // Restored fields come from the type "1" entry, not from the legal person passed in.
        assertEquals("赵六", ((TextView) manager.findViewById(R.id.tv_name)).getText().toString());
        ((CheckBox) manager.findViewById(R.id.agree)).setChecked(true);
        tapView(manager.findViewById(R.id.submit));
        waitForToast("验证成功");
        // The manager's ID number lands at index 1 of the server's persons list.
        assertEquals("110101199002021234", acc.getJSONArray("persons").getJSONObject(1).getString("certiCode"));
    }

    /**
     * Builds a restored person with full date-time strings; both picture URLs name the same server
     * file.
     */
    private PersonModel person(String name, String code, String type) {
        PersonModel p = new PersonModel();
        p.setName(name);
        p.setCertiCode(code);
        p.setEffectiveStartime("2020-01-01 00:00:00");
        p.setEffectiveEndtime("9999-01-01 00:00:00");
        p.setCertiPicUrl(server.baseUrl() + "files/seed/shop.png");
        p.setCertiPicUr2(p.getCertiPicUrl());
        p.setPersonType(type);
        return p;
    }

    @Test
    public void resubmissionFormsHoldABodyForTheShop() {
        // again true opens the form in resubmission mode, which loads the earlier submission from
        // the server.
        Intent again = new Intent(app(), EnterpriseBankCardInfoActivity.class).putExtra("again", true);
        EnterpriseBankCardInfoActivity form = open(EnterpriseBankCardInfoActivity.class, again);
        // The old info loads asynchronously, so the request body is checked only after it arrives,
        // carrying the account's shopsId.
        waitFor(() -> form.getOldInfo() != null);
        assertEquals(acc.getString("shopsId"), form.getRequestBody().getShopsId());

        // From here the server is stopped, so the checks below rely only on what the screens do
        // locally.
        server.stop();
        VerifyEnterpriseInfoActivity.Companion.launch(app(), acc.getString("shopsId"), true);
        tapView(openStarted(VerifyEnterpriseInfoActivity.class).findViewById(R.id.btn_next));
        // With no picture uploaded, next is refused with the missing-picture toast.
        waitForToast("图片缺失或识别失败，请重新上传照片");
        EnterpriseBankCardInfoActivity bankForm = open(EnterpriseBankCardInfoActivity.class, again);
        tapView(bankForm.findViewById(R.id.tv_bank_name));
        SearchBanksResultBody bank = new SearchBanksResultBody();
        bank.setUnionBankName("中国工商银行");
        bank.setUnionBankCode("102");
        // The search screen's answer is faked with a SearchBanksResultBody under the bank extra;
        // its union bank code 102 becomes the body's parentBankCode.
        shadowOf(bankForm).receiveResult(shadowOf(bankForm).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("bank", bank));
        assertEquals("102", bankForm.getRequestBody().getParentBankCode());
    }

    @Test
    public void v5BusinessLicenceIsUploadedAndSubmitted() throws Exception {
        VerifyEnterpriseInfoActivity.Companion.launch(app(), acc.getString("shopsId"), false);
        VerifyEnterpriseInfoActivity licence = openStarted(VerifyEnterpriseInfoActivity.class);
        tapView(licence.findViewById(R.id.btn_next));
        waitForToast("图片缺失或识别失败，请重新上传照片");

        uploadLicencePicture(licence);

        // Choosing this option renames the code field to a licence number, and the server then
        // stores authType "1".
        tapView(licence.findViewById(R.id.szhy_no));
        assertEquals("营业执照号", ((TextView) licence.findViewById(R.id.tv_code_title)).getText().toString());
        submitLicence(licence, "110105000000123", "长期");

        JSONObject material = acc.getJSONObject("material");
        assertEquals("新农商贸有限公司", material.getString("companyName"));
        assertEquals("1", material.getString("authType"));
        assertEquals("110105000000123", material.getString("businessLicenseNo"));
        String url = material.getString("businessLicenseUrl");
        // The stored URL is cut from files/ onward and looked up in the server's files, so a URL
        // ending in files/a.png is checked as files/a.png, proving the upload arrived.
        assertTrue(server.state().file(url.substring(url.indexOf("files/"))) != null);
        // The licence step moves setinStatus to 3.
        assertEquals("3", acc.getString("setinStatus"));
        waitForStarted(EnterpriseBankCardInfoActivity.class);
    }

    @Test
    public void v5CreditCodeStaysAfterTheUploadAndTheEndDateRestores() throws Exception {
        VerifyEnterpriseInfoActivity.Companion.launch(app(), acc.getString("shopsId"), false);
        VerifyEnterpriseInfoActivity licence = openStarted(VerifyEnterpriseInfoActivity.class);
        uploadLicencePicture(licence);
        // Left untouched, the code field stays a unified social credit code, stored with authType
        // "0".
        assertEquals("统一社会信用代码", ((TextView) licence.findViewById(R.id.tv_code_title)).getText().toString());
        // The end date typed as 2031年08月15日 is stored as 2031-08-15 00:00:00, and reopening shows
        // it back in the typed form.
        submitLicence(licence, "91110105MA00000002", "2031年08月15日");
        JSONObject material = acc.getJSONObject("material");
        assertEquals("0", material.getString("authType"));
        assertEquals("91110105MA00000002", material.getString("socialCreditCode"));
        assertEquals("2031-08-15 00:00:00", material.getString("businessEndtime"));

        // Relaunching with true loads the saved material into a fresh screen.
        VerifyEnterpriseInfoActivity.Companion.launch(app(), acc.getString("shopsId"), true);
        VerifyEnterpriseInfoActivity again = waitForStarted(VerifyEnterpriseInfoActivity.class);
        waitForText(again, "2031年08月15日");
        assertEquals("91110105MA00000002", ((TextView) again.findViewById(R.id.tv_code)).getText().toString());
    }

    /** Taps the licence tile and hands back one picked picture; returns once it is uploaded. */
    private static void uploadLicencePicture(VerifyEnterpriseInfoActivity licence) throws Exception {
        tapView(licence.findViewById(R.id.iv_upload_1));
        // The picker is answered with one picked picture; the upload runs behind a loading dialog,
        // so its closing marks the upload done.
        shadowOf(licence).receiveResult(shadowOf(licence).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pickedPicture());
        waitFor(() -> !licence.getLoadingDialog().isShowing());
    }

    /** Fills the licence form with the company name, the given code and end date, and submits it to the server. */
    private void submitLicence(VerifyEnterpriseInfoActivity licence, String code, String endDate) {
        type(licence, R.id.tv_name, "新农商贸有限公司");
        type(licence, R.id.tv_code, code);
        type(licence, R.id.tv_date, endDate);
        // Advances the main looper by one second so work posted with a delay after typing runs
        // before next is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tapView(licence.findViewById(R.id.btn_next));
        // The wait ends once the server record holds a material object.
        waitFor(() -> acc.getJSONObject("material") != null);
    }

    /** Opens the bank search from the form, types, picks the named result and hands it back. */
    private void pickBank(EnterpriseBankCardInfoActivity form, int field, String words, String pick) {
        tapView(form.findViewById(field));
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        // The search screen is built from the very intent the form started, so its result goes
        // back under the same request.
        SearchBankActivity search = open(SearchBankActivity.class, started.intent);
        type(search, R.id.et_search, words);
        waitForText(search, pick);
        // The result row is tapped by its text once the search has shown it.
        tap(search.getWindow().getDecorView(), pick);
        waitFor(search::isFinishing);
        shadowOf(form).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
    }

    @Test
    public void v6EnterpriseBankAccountIsSubmitted() {
        EnterpriseBankCardInfoActivity form = open(EnterpriseBankCardInfoActivity.class);
        type(form, R.id.et_phone, "13900139000");
        type(form, R.id.et_account, "110100200300400");
        tapView(form.findViewById(R.id.submit));
        // Phone and account alone are refused until a bank name is chosen.
        waitForToast("请选择开户行名称");

        pickBank(form, R.id.tv_bank_name, "工商", "中国工商银行");
        // The branch search runs after the bank is chosen, and its pick fills the branch field.
        pickBank(form, R.id.tv_sub_bank_name, "东城", "中国工商银行北京东城支行");
        assertEquals("中国工商银行北京东城支行", ((TextView) form.findViewById(R.id.tv_sub_bank_name)).getText().toString());
        tapView(form.findViewById(R.id.submit));
        // The bank step moves setinStatus to 4; the wait ends when the server shows it.
        waitFor(() -> "4".equals(acc.getString("setinStatus")));

        // The newest card is the last in bankCards, so earlier cards on the account do not affect
        // the check.
        JSONObject card = acc.getJSONArray("bankCards").getJSONObject(acc.getJSONArray("bankCards").size() - 1);
        assertEquals("110100200300400", card.getString("bankCard"));
        assertEquals("中国工商银行", card.getString("bankName"));
        assertEquals("中国工商银行北京东城支行", card.getString("bankBranchName"));
        assertEquals("13900139000", card.getString("reserMobile"));
        waitForStarted(com.prinonix.merchant.index.MainActivity.class);
    }
}
