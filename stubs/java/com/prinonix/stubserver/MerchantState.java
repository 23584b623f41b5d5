// Stand-in for the merchant backend's data (not reachable here): the in-memory state of MerchantServer, loaded from stubs/data.
package com.prinonix.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Records are fastjson objects whose field names are those of the app's api.body classes. */
public final class MerchantState {
    public static final String DEFAULT_DATA = "stubs/data/merchant-server.json";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern REL_TIME = Pattern.compile("@(-?\\d+) (\\d\\d:\\d\\d:\\d\\d)");
    private static final Pattern REL_MILLIS = Pattern.compile("\"#(-?\\d+)\"");

    final JSONObject root;
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, JSONObject> bankApplies = new HashMap<>();
    final Map<String, String> scanLogins = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    MerchantState(String json) {
        root = JSON.parseObject(resolveTimes(json), Feature.OrderedField);
        each(arr(root, "accounts")).forEach(this::prepare);
    }

    /** Reads the data file: the system property merchant.server.data, else stubs/data/merchant-server.json under the working directory. */
    public static MerchantState load() {
        try {
            return new MerchantState(Files.readString(Path.of(System.getProperty("merchant.server.data", DEFAULT_DATA)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("merchant server data: " + e, e);
        }
    }

    private static String resolveTimes(String json) {
        LocalDate today = LocalDate.now();
        Matcher m = REL_TIME.matcher(json);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, today.plusDays(Long.parseLong(m.group(1))) + " " + m.group(2));
        m.appendTail(sb);
        m = REL_MILLIS.matcher(sb.toString());
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            long ms = today.plusDays(Long.parseLong(m.group(1))).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            m.appendReplacement(out, String.valueOf(ms));
        }
        m.appendTail(out);
        return out.toString();
    }

    private void prepare(JSONObject acc) {
        String pay = acc.getString("payPassword");
        acc.put("payPwd", pay == null || pay.isEmpty() ? "" : md5(pay));
        acc.remove("payPassword");
        for (String k : new String[]{"persons", "staff", "bankCards", "addresses", "phrases", "messages", "coupons", "templates", "goods", "orders", "refunds", "comments", "trances", "chatGroups", "opinions", "payments"}) arr(acc, k);
        if (acc.getJSONObject("fund") == null) acc.put("fund", new JSONObject());
        each(arr(acc, "orders")).forEach(o -> {
            JSONObject buyer = buyer(o.getString("createPerson"));
            if (o.get("address") == null && buyer != null) o.put("address", buyer.getJSONObject("address"));
            each(arr(o, "torderGoodsList")).forEach(item -> snapshot(acc, item));
        });
    }

    /** Copies the goods name, picture and property into an order line, as an order keeps them when the goods change. */
    void snapshot(JSONObject acc, JSONObject item) {
        JSONObject g = find(arr(acc, "goods"), "goodsId", item.getString("goodsId")).orElse(null);
        if (g == null || item.containsKey("goodsName")) return;
        item.put("goodsName", g.getString("goodsName"));
        item.put("picUrl", first(g.getJSONArray("headGoodsPicture")));
        JSONObject p = find(arr(g, "goodsProperties"), "id", item.getString("propertyId")).orElse(null);
        if (p != null) {
            item.put("tgoodsProperty", p.clone());
            String v2 = p.getString("proValue2");
            item.put("goodsProperties", p.getString("proValue1") + (v2 == null || v2.isEmpty() ? "" : ";" + v2));
        }
    }

    // ---- access for the server and for tests ----

    public JSONObject root() { return root; }

    public JSONArray accounts() { return arr(root, "accounts"); }

    /** The first account of the data file, the one with goods and orders. */
    public JSONObject account() { return (JSONObject) accounts().get(0); }

    public synchronized JSONObject account(String accountNo) { return find(accounts(), "accountNo", accountNo).orElse(null); }

    public synchronized JSONObject accountByLogin(String name) {
        return each(accounts()).filter(a -> name.equals(a.getString("busiName")) || name.equals(a.getString("busiPhone"))).findFirst().orElse(null);
    }

    /** The verification code last sent to this phone and not yet used, or null. */
    public synchronized String code(String phone) { return codes.get(phone); }

    public synchronized JSONObject goods(String goodsId) { return find(arr(account(), "goods"), "goodsId", goodsId).orElse(null); }

    public synchronized JSONObject order(String orderId) { return find(arr(account(), "orders"), "orderId", orderId).orElse(null); }

    public synchronized JSONObject refund(String returnId) { return find(arr(account(), "refunds"), "returnId", returnId).orElse(null); }

    /** The stored bytes of an uploaded file, by the path of its URL (e.g. "files/12/a.jpg"). */
    public synchronized byte[] file(String path) { return files.get(path); }

    /** What the platform's reviewers do: passes a goods item under review onto sale, or fails it with a reason. */
    public synchronized void auditGoods(String goodsId, boolean pass, String reason) {
        JSONObject g = goods(goodsId);
        g.put("goodsStatus", pass ? "2" : "3");
        g.put("auditFailReason", pass ? null : reason);
    }

    /** What the platform's reviewers do: marks a shop's verification as passed ("03") or failed ("04"). */
    public synchronized void auditShop(String accountNo, boolean pass) { account(accountNo).put("shopsStatus", pass ? "03" : "04"); }

    /** What the web back office does: makes a login QR code and returns the text it holds (the app drops its last character). */
    public synchronized String newScanLogin() {
        String id = newId("QR");
        scanLogins.put(id, "");
        return "pc/login/scan/" + id + "#";
    }

    /** The account a scanned back-office login QR code was confirmed by, "" while unconfirmed, null if unknown. */
    public synchronized String scanLogin(String id) { return scanLogins.get(id); }

    /** The account a session token belongs to; null once the session ended (logout, password change, expiry). */
    public synchronized String session(String token) { return tokens.get(token); }

    /** What a session timeout does: ends every session, so the next request is answered 401. */
    public synchronized void expireSessions() { tokens.clear(); }

    // ---- helpers ----

    String newId(String prefix) { return prefix + ids.incrementAndGet(); }

    String newCode() { return String.format("%06d", random.nextInt(1_000_000)); }

    String newToken() { return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()); }

    JSONObject buyer(String memberId) { return find(arr(root, "buyers"), "memberId", memberId).orElse(null); }

    static long now() { return Instant.now().toEpochMilli(); }

    static String nowText() { return LocalDateTime.now().format(TIME); }

    static long millis(String time) {
        if (time == null || time.isEmpty()) return 0;
        return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static double money(double v) { return Math.round(v * 100) / 100.0; }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray arr(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) o.put(key, a = new JSONArray());
        return a;
    }

    static Stream<JSONObject> each(JSONArray a) { return a == null ? Stream.empty() : a.stream().map(o -> (JSONObject) o); }

    static Optional<JSONObject> find(JSONArray a, String key, String value) {
        return value == null ? Optional.empty() : each(a).filter(o -> value.equals(o.getString(key))).findFirst();
    }

    static String first(JSONArray a) { return a == null || a.isEmpty() ? "" : a.getString(0); }
}
