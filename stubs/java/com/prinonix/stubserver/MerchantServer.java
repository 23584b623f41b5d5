// Stand-in for the merchant backend (not reachable here): a small working server on the JDK's HttpServer, serving MerchantApi.
package com.prinonix.stubserver;

import static com.prinonix.stubserver.MerchantState.arr;
import static com.prinonix.stubserver.MerchantState.each;
import static com.prinonix.stubserver.MerchantState.find;
import static com.prinonix.stubserver.MerchantState.first;
import static com.prinonix.stubserver.MerchantState.md5;
import static com.prinonix.stubserver.MerchantState.millis;
import static com.prinonix.stubserver.MerchantState.money;
import static com.prinonix.stubserver.MerchantState.now;
import static com.prinonix.stubserver.MerchantState.nowText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Replies come wrapped as BaseBean ({code, msg, errorStr, data}); code 200 is success, 401 means the token is missing or
 * expired (the app logs out), 400/404 carry a message the app shows. The token travels as the "token" query parameter.
 */
public final class MerchantServer {
    interface Handler { Object on(Req r) throws Exception; }

    private record Route(boolean auth, Handler h) {}

    record Raw(int status, String type, byte[] data) {}

    record Part(String name, String fileName, byte[] data) {}

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static final class Req {
        String method, path, base;
        final Map<String, String> q = new HashMap<>();
        JSONObject body = new JSONObject();
        final List<Part> parts = new ArrayList<>();
        JSONObject acc;

        String q(String k) { String v = q.get(k); return v == null ? "" : v.trim(); }

        String b(String k) { String v = body.getString(k); return v == null ? "" : v.trim(); }

        String any(String k) { return q.containsKey(k) ? q(k) : b(k); }
    }

    private static final byte[] PIXEL = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final String[] GOODS_STATES = {"countGoodsInHouse", "countGoodsInAudit", "countGoodsOnSale", "countGoodsFailAudit", "countGoodsLowerShelf"};
    private final HttpServer http;
    private final MerchantState st;
    private final Map<String, Route> routes = new HashMap<>();

    private MerchantServer(HttpServer http, MerchantState st) {
        this.http = http;
        this.st = st;
        routes();
    }

    public static MerchantServer start(int port) { return start(port, MerchantState.load()); }

    public static MerchantServer start(int port, MerchantState state) {
        try {
            // Binds to the loopback address only, so only clients on the same machine can reach
            // this server. A port of 0 lets the system pick a free port, which port() and
            // baseUrl() then report.
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            MerchantServer s = new MerchantServer(http, state);
            http.createContext("/", s::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "merchant-server"); t.setDaemon(true); return t; }));
            http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("merchant server: " + e, e);
        }
    }

    /** Runs the server alone: port from the first argument (default 8089), data file from -Dmerchant.server.data. */
    public static void main(String[] args) {
        MerchantServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Merchant stand-in server at " + s.baseUrl() + " (account demo_shop / abc12345, payment password 123456)");
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public MerchantState state() { return st; }

    public void stop() { http.stop(0); }

    // ---- plumbing ----

    private void get(String path, Handler h) { routes.put("GET " + path, new Route(true, h)); }

    private void post(String path, Handler h) { routes.put("POST " + path, new Route(true, h)); }

    private void open(String method, String path, Handler h) { routes.put(method + " " + path, new Route(false, h)); }

    private Route route(Req r) {
        Route rt = routes.get(r.method + " " + r.path);
        for (String prefix : new String[]{"files/", "h5/agreement/", "pc/login/scan/"})
            if (rt == null && r.path.startsWith(prefix)) rt = routes.get(r.method + " " + prefix + "*");
        return rt;
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        Object out;
        try {
            read(ex, r);
            Route rt = route(r);
            if (rt == null) out = new Raw(404, "text/plain; charset=utf-8", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
            else synchronized (st) {
                if (rt.auth) {
                    String no = st.tokens.get(r.q.getOrDefault("token", String.valueOf(ex.getRequestHeaders().getFirst("token"))));
                    r.acc = no == null ? null : st.account(no);
                    if (r.acc == null) throw new Fail(401, "登录失效，请重新登录");
                }
                out = rt.h.on(r);
            }
            if (!(out instanceof Raw)) out = envelope(200, "success", out);
        } catch (Fail f) {
            out = envelope(f.code, f.getMessage(), null);
        } catch (Exception e) {
            out = envelope(500, "服务器内部错误：" + e, null);
        }
        Raw raw = (Raw) out;
        byte[] data = raw.data;
        if (raw.type.startsWith("text/") || raw.type.startsWith("application/json"))
            data = new String(data, StandardCharsets.UTF_8).replace("{base}", r.base == null ? baseUrl() : r.base).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
        ex.close();
    }

    private static Raw envelope(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("errorStr", code == 200 ? "" : msg);
        o.put("data", data);
        return json(o);
    }

    private static Raw json(Object o) {
        return new Raw(200, "application/json; charset=utf-8", JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void read(HttpExchange ex, Req r) throws IOException {
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = host == null ? null : "http://" + host + "/";
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            r.q.put(k, i < 0 ? "" : local(r, URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8)));
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) multipart(body, type, r.parts);
        else {
            String text = local(r, new String(body, StandardCharsets.UTF_8)).trim();
            if (text.startsWith("{")) r.body = JSON.parseObject(text, Feature.OrderedField);
        }
    }

    /** Stores URLs of this server host-free, so replies follow whatever host the app uses. */
    private static String local(Req r, String s) { return r.base == null ? s : s.replace(r.base, "{base}"); }

    private static void multipart(byte[] body, String type, List<Part> parts) {
        String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = chunk.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = chunk.substring(0, head);
            String data = chunk.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = headers.replaceFirst("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            String file = headers.contains("filename=\"") ? headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
            parts.add(new Part(name, file == null ? null : new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), data.getBytes(StandardCharsets.ISO_8859_1)));
        }
    }

    // ---- checks and small builders ----

    static Fail fail(String msg) { return new Fail(400, msg); }

    static Fail missing(String what) { return new Fail(404, what + "不存在"); }

    static void need(boolean ok, String msg) { if (!ok) throw fail(msg); }

    static String phone(String p) {
        need(!p.isEmpty(), "请输入手机号");
        need(p.matches("1\\d{10}"), "请输入正确的手机号码");
        return p;
    }

    static void perm(Req r, String code) {
        need(Arrays.asList(r.acc.getString("shopsAppPermission").split(",")).contains(code), "请联系管理员申请权限");
    }

    private void checkCode(String phone, String code) {
        need(!code.isEmpty(), "请输入验证码");
        need(code.equals(st.codes.get(phone)), "验证码错误或已失效");
        st.codes.remove(phone);
    }

    private void checkPayPwd(JSONObject acc, String md5) {
        need(!acc.getString("payPwd").isEmpty(), "请先设置交易密码");
        need(!md5.isEmpty(), "请输入交易密码");
        need(md5.equalsIgnoreCase(acc.getString("payPwd")), "交易密码错误");
    }

    static String str(JSONObject o, String k) { String v = o.getString(k); return v == null ? "" : v.trim(); }

    static JSONArray ja(Object... items) { return new JSONArray(new ArrayList<>(Arrays.asList(items))); }

    static double num(String s, String msg) {
        try { return Double.parseDouble(s); } catch (Exception e) { throw fail(msg); }
    }

    static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) if (from.get(k) != null) o.put(k, from.get(k));
        return o;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONArray list(java.util.stream.Stream<JSONObject> s) { return s.collect(Collectors.toCollection(JSONArray::new)); }

    /** A page of items (1-based page; no limit means all) as {total, size, hasNextPage, list}. */
    static JSONObject page(List<JSONObject> all, String page, String limit) {
        int p = Math.max(1, page.matches("\\d+") ? Integer.parseInt(page) : 1);
        int l = limit.matches("\\d+") && Integer.parseInt(limit) > 0 ? Integer.parseInt(limit) : Integer.MAX_VALUE;
        int from = (int) Math.min(all.size(), (long) (p - 1) * l), to = (int) Math.min(all.size(), (long) from + l);
        return obj("total", all.size(), "size", to - from, "hasNextPage", to < all.size(), "list", new JSONArray(new ArrayList<>(all.subList(from, to))));
    }

    static List<JSONObject> newestFirst(JSONArray a, String timeKey, Predicate<JSONObject> filter) {
        List<JSONObject> l = each(a).filter(filter).collect(Collectors.toList());
        l.sort((x, y) -> String.valueOf(y.getString(timeKey)).compareTo(String.valueOf(x.getString(timeKey))));
        return l;
    }

    private JSONObject one(JSONObject acc, String key, String idKey, String id, String what) {
        need(!id.isEmpty(), "缺少" + what + "编号");
        return find(arr(acc, key), idKey, id).orElseThrow(() -> missing(what));
    }

    private String store(Part p) {
        need(p.data.length > 0, "上传的文件为空");
        String name = p.fileName == null || p.fileName.isEmpty() ? "file.jpg" : p.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "files/" + st.newId("U") + "/" + name;
        st.files.put(path, p.data);
        return "{base}" + path;
    }

    private byte[] fileOf(String url) {
        int i = url.indexOf("files/");
        return i < 0 ? null : st.files.get(url.substring(i).replaceFirst("\\?.*", ""));
    }

    // ---- views: records as the app's body classes read them ----

    private JSONObject userCenter(JSONObject a) {
        JSONObject o = pick(a, "shopsId", "shopsName", "shopsType", "shopsStatus", "setinStatus", "shopsBond", "shopsPortrait", "shopsAppPermission",
                "busiName", "busiPhone", "busiPartner", "isHelppoor", "isIdentityAuth");
        o.put("busiNameZ", a.getString("busiName"));
        o.put("busiPhoneZ", a.getString("busiPhone"));
        o.put("busiDealpwd", a.getString("payPwd"));
        o.put("shopsQrcode", "03".equals(a.getString("shopsStatus")) ? "{base}h5/shop?shopsId=" + a.getString("shopsId") : "");
        return o;
    }

    private static double price(JSONObject g) {
        return each(arr(g, "goodsProperties")).mapToDouble(p -> p.getDoubleValue("price")).min().orElse(0);
    }

    private JSONObject goodsBean(JSONObject g) {
        JSONObject o = pick(g, "goodsId", "goodsName", "goodsDescribe", "goodsType", "goodsStatus", "uniqueFeatureId", "deliverTimeType", "sevenDay", "payForFake", "fareMouldId", "isIssue", "isNewEnjoy");
        o.put("goodsPrice", String.format("%.2f", price(g)));
        return o;
    }

    private JSONObject goodsListItem(JSONObject acc, JSONObject g) {
        return obj("goods", goodsBean(g), "onePic", first(g.getJSONArray("headGoodsPicture")),
                "totalStockNum", each(arr(g, "goodsProperties")).mapToInt(p -> p.getIntValue("stockNum")).sum(), "totalSaleNum", g.getIntValue("totalSaleNum"),
                "auditFailReason", g.getString("auditFailReason"), "auditLowerReason", g.getString("auditLowerReason"),
                "hasValidCoupon", each(arr(acc, "coupons")).anyMatch(c -> c.getIntValue("type") == 1 && g.getString("goodsId").equals(c.getString("goodsId")) && couponStatus(c) == 1) ? "1" : "0",
                "isGroupBuy", g.getString("isGroupBuy"), "isNewEnjoy", g.getString("isNewEnjoy"));
    }

    private JSONObject goodsDetail(JSONObject acc, JSONObject g) {
        JSONObject type = find(arr(st.root, "goodsTypes"), "symbol", g.getString("goodsType")).orElse(new JSONObject());
        JSONObject temp = find(arr(acc, "templates"), "tempId", g.getString("fareMouldId")).orElse(new JSONObject());
        return obj("goods", goodsBean(g), "typeName", type.getString("typeName"), "fareMouldName", temp.getString("tempName"),
                "headGoodsPicture", arr(g, "headGoodsPicture"), "detailGoodsPicture", arr(g, "detailGoodsPicture"), "goodsProperties", arr(g, "goodsProperties"));
    }

    private static boolean unpaidOrders(JSONObject acc, String goodsId) {
        return each(arr(acc, "orders")).anyMatch(o -> "1".equals(o.getString("orderStatus")) && each(arr(o, "torderGoodsList")).anyMatch(i -> goodsId.equals(i.getString("goodsId"))));
    }

    private static double goodsTotal(JSONObject o) {
        return money(each(arr(o, "torderGoodsList")).mapToDouble(i -> i.getDoubleValue("price") * i.getIntValue("amount")).sum());
    }

    private static Long remain(String from, int days) {
        return from == null || from.isEmpty() ? null : Math.max(0, millis(from) + days * 86_400_000L - now());
    }

    private JSONObject orderView(JSONObject acc, JSONObject o) {
        JSONObject v = pick(o, "orderId", "orderStatus", "address", "addressId", "assembleId", "createPerson", "discountNum", "expireTime", "integralNum",
                "onceSend", "orderRemark", "orderTime", "payTime", "payType", "tradeSource");
        JSONObject buyer = st.buyer(o.getString("createPerson"));
        v.put("createPersonName", buyer == null ? null : buyer.getString("memNickname"));
        // The courier tracking result is always an empty string here. No tracking is looked up for
        // the order view.
        v.put("kuaiDiNiaoResModel", "");
        v.put("shopsId", acc.getString("shopsId"));
        v.put("shopsName", acc.getString("shopsName"));
        v.put("shopsPortrait", acc.getString("shopsPortrait"));
        JSONObject addr = o.getJSONObject(o.containsKey("temporaryAddress") ? "temporaryAddress" : "address");
        v.put("temporaryAddress", addr == null ? null : addr.toJSONString());
        JSONArray items = list(each(arr(o, "torderGoodsList")).map(i -> { JSONObject x = (JSONObject) i.clone(); x.put("orderId", o.getString("orderId")); return x; }));
        v.put("torderGoodsList", items);
        v.put("orderGoodsNum", each(items).mapToInt(i -> i.getIntValue("amount")).sum());
        double fare = o.getDoubleValue("totalFare"), total = money(goodsTotal(o) + fare);
        v.put("totalFare", fare);
        v.put("totalNum", total);
        v.put("realPayNum", money(total - o.getDoubleValue("discountNum")));
        String s = o.getString("orderStatus");
        v.put("handleOrderRemainTime", "1".equals(s) || "P2".equals(s) ? remain(o.getString("expireTime"), 0) : "3".equals(s) ? remain(o.getString("sendTime"), 10)
                : "4".equals(s) || "9".equals(s) ? remain(o.getString("finishTime"), 15) : null);
        return v;
    }

    private JSONObject refundView(JSONObject acc, JSONObject f, boolean detail) {
        JSONObject o = find(arr(acc, "orders"), "orderId", f.getString("orderId")).orElse(new JSONObject());
        JSONObject item = find(arr(o, "torderGoodsList"), "id", f.getString("orderGoodsId")).orElse(new JSONObject());
        JSONObject buyer = st.buyer(o.getString("createPerson"));
        JSONObject v = pick(f, "returnId", "orderId", "orderGoodsId", "shopReturnMoney", "returnReason", "returnType", "returnStatus");
        v.put("createPerson", o.getString("createPerson"));
        v.put("createPersonName", buyer == null ? null : buyer.getString("memNickname"));
        v.put("memPortrait", buyer == null ? null : buyer.getString("memPortrait"));
        v.put("goodsName", item.getString("goodsName"));
        v.put("goodsPicture", item.getString("picUrl"));
        v.put("goodsProperties", item.getString("goodsProperties"));
        v.put("price", item.getString("price"));
        v.put("amount", item.getIntValue("amount"));
        String s = f.getString("returnStatus");
        v.put("handleReturnRemainTime", "1".equals(s) || "2".equals(s) || "3".equals(s) ? remain(f.getString(f.containsKey("statusTime") ? "statusTime" : "createTime"), 7) : null);
        if (detail) {
            v.putAll(pick(f, "returnExplain", "returnPic", "createTime", "refuseReason", "address"));
        } else {
            v.put("orderStatus", o.getString("orderStatus"));
            v.put("fare", String.valueOf(o.getDoubleValue("totalFare")));
            v.put("integralNum", o.getString("integralNum"));
            v.put("isGroupBuy", o.getString("assembleId") == null ? "0" : "1");
            if (o.getString("assembleId") != null) v.put("initialPrice", item.getDoubleValue("price"));
        }
        return v;
    }

    private static boolean refundOpen(JSONObject f) { return Set.of("1", "2", "3").contains(f.getString("returnStatus")); }

    private JSONObject parcelView(JSONObject o, JSONObject p) {
        JSONObject logis = find(arr(st.root, "logistics"), "logisCode", p.getString("logisCode")).orElse(new JSONObject());
        List<String> ids = Arrays.asList(p.getString("orderGoodsIds").split(","));
        boolean signed = Set.of("4", "9").contains(o.getString("orderStatus"));
        return obj("orderId", o.getString("orderId"), "shipperCode", logis.getString("logisName"), "logisticCode", p.getString("wayBillNo"),
                "state", "0".equals(p.getString("deliveryType")) ? "0" : signed ? "3" : "2",
                "goodsPictures", each(arr(o, "torderGoodsList")).filter(i -> ids.contains(i.getString("id"))).map(i -> i.getString("picUrl")).collect(Collectors.toList()),
                "traces", arr(p, "traces"));
    }

    private static int couponStatus(JSONObject c) {
        long t = now();
        return t < c.getLongValue("startime") ? 0 : t > c.getLongValue("endtime") + 86_399_999L ? 2 : 1;
    }

    private JSONObject couponView(JSONObject acc, JSONObject c) {
        JSONObject v = (JSONObject) c.clone();
        v.put("status", couponStatus(c));
        find(arr(acc, "goods"), "goodsId", c.getString("goodsId")).ifPresent(g -> v.put("goodsName", g.getString("goodsName")));
        return v;
    }

    private JSONObject card(JSONObject acc, JSONObject c) {
        JSONObject v = (JSONObject) c.clone();
        v.put("shopsId", acc.getString("shopsId"));
        v.put("dealFlag", !acc.getString("payPwd").isEmpty());
        v.put("singleQuota", st.root.getJSONObject("config").getString("singleQuota"));
        return v;
    }

    private JSONObject person(String id) {
        JSONObject b = st.buyer(id);
        if (b != null) return obj("name", b.getString("memNickname"), "portrait", b.getString("memPortrait"));
        JSONObject a = each(st.accounts()).filter(x -> String.valueOf(id).equals(x.getString("shopsId"))).findFirst().orElse(new JSONObject());
        return obj("name", a.getString("shopsName"), "portrait", a.getString("shopsPortrait"));
    }

    /** Deal figures of the paid orders and finished refunds between two dates (inclusive). */
    private JSONObject deal(JSONObject acc, String dateType, LocalDate from, LocalDate to) {
        Predicate<String> in = t -> t != null && t.length() >= 10 && t.substring(0, 10).compareTo(from.toString()) >= 0 && t.substring(0, 10).compareTo(to.toString()) <= 0;
        List<JSONObject> paid = each(arr(acc, "orders")).filter(o -> in.test(o.getString("payTime"))).collect(Collectors.toList());
        List<JSONObject> refunds = each(arr(acc, "refunds")).filter(f -> "4".equals(f.getString("returnStatus")) && in.test(f.getString(f.containsKey("finishTime") ? "finishTime" : "createTime"))).collect(Collectors.toList());
        List<JSONObject> group = paid.stream().filter(o -> o.getString("assembleId") != null).collect(Collectors.toList());
        long days = to.toEpochDay() - from.toEpochDay() + 1;
        return obj("dateType", dateType, "dealNum", money(paid.stream().mapToDouble(o -> orderView(acc, o).getDoubleValue("realPayNum")).sum()), "orderNum", paid.size(),
                "visitorNum", String.valueOf(acc.getIntValue("dailyVisitors") * days), "buyerNum", String.valueOf(paid.stream().map(o -> o.getString("createPerson")).distinct().count()),
                "returnMoney", money(refunds.stream().mapToDouble(f -> f.getDoubleValue("shopReturnMoney")).sum()), "returnNum", refunds.size(),
                "groupBuyMoney", String.format("%.2f", group.stream().mapToDouble(o -> orderView(acc, o).getDoubleValue("realPayNum")).sum()), "groupBuyOrderNum", String.valueOf(group.size()),
                "integralNum", String.valueOf(paid.stream().mapToInt(o -> o.getIntValue("integralNum")).sum()));
    }

    private JSONObject newAccount(JSONObject shops) {
        JSONObject a = obj("accountNo", st.newId("A"), "shopsId", st.newId("S"), "busiName", shops.getString("busiName"), "busiPhone", shops.getString("busiPhone"),
                "password", shops.getString("busiPassword"), "payPwd", "", "shopsName", "", "shopsType", shops.getString("shopsType"), "shopsSellType", "1",
                "shopsStatus", "01", "setinStatus", "1", "shopsBond", "1", "isHelppoor", "0", "isIdentityAuth", "0", "shopsPortrait", "", "busiPartner", "",
                "shopsAppPermission", "11,12,15,35,36", "dailyVisitors", 0, "source", shops.getString("source"),
                "fund", obj("accAmountFree", 0.0, "accAmountUnFree", 0.0, "haveBond", 0.0, "beDepositBond", st.root.getJSONObject("config").getDoubleValue("depositAmount"), "signedContractTag", 0));
        st.accounts().add(a);
        return a;
    }

    private String login(JSONObject a) {
        String token = st.newToken();
        st.tokens.put(token, a.getString("accountNo"));
        return token;
    }

    private void logoutAll(JSONObject a) { st.tokens.values().removeIf(a.getString("accountNo")::equals); }

    private void addTrance(JSONObject acc, String name, int type, double amount, String orderNo) {
        arr(acc, "trances").add(obj("tranceName", name, "tranceType", type, "tanceAmount", String.format("%.2f", amount), "integralNumber", "0", "orderNo", orderNo, "createTime", nowText()));
    }

    private void history(JSONObject f, String who, String detail, String pics) {
        arr(f, "history").add(obj("createPerson", who, "createTime", nowText(), "detail", detail, "returnPic", pics));
        f.put("statusTime", nowText());
    }

    private JSONObject bankOfCard(String cardNo) {
        return each(arr(st.root, "banks")).filter(b -> arr(b, "bins").stream().anyMatch(bin -> cardNo.startsWith(String.valueOf(bin)))).findFirst().orElse(null);
    }

    // ---- the endpoints of MerchantApi ----

    private void routes() {
        account();
        verify();
        goods();
        orders();
        refunds();
        funds();
        cards();
        shopData();
        pages();
    }

    private void account() {
        open("POST", "shops/app/login", r -> {
            String name = r.b("loginName"), pwd = r.b("password");
            need(!name.isEmpty(), "请输入用户名或手机号");
            need(!pwd.isEmpty(), "请输入密码");
            JSONObject a = st.accountByLogin(name);
            need(a != null && pwd.equals(a.getString("password")), "用户名或密码错误");
            // The ryToken is just the account number with "@ry" appended. No token is requested
            // from any chat service.
            return obj("token", login(a), "ryToken", a.getString("accountNo") + "@ry", "accountNo", a.getString("accountNo"),
                    "shopsPortrait", a.getString("shopsPortrait"), "shopsAppPermission", a.getString("shopsAppPermission"));
        });
        get("shops/app/logout", r -> { st.tokens.remove(r.q("token")); return null; });
        get("shops/app/queryMineShopsDetail", r -> userCenter(r.acc));
        get("shops/v2/app/queryShopsDetailInfo", r -> list(Arrays.stream(r.q("accNos").split(",")).map(st::account).filter(a -> a != null)
                .map(a -> pick(a, "accountNo", "shopsId", "shopsName", "busiName", "shopsPortrait"))));
        // The new code is only stored against the phone number for checkCode to compare and
        // consume later. No text message is sent, and the reply does not carry the code.
        open("GET", "conf/app/sendMsg", r -> { st.codes.put(phone(r.q("mobile")), st.newCode()); return null; });
        post("shops/setIn/getPhoneMsgCode", r -> { st.codes.put(phone(r.q("busiPhone")), st.newCode()); return obj("busiPhone", r.q("busiPhone")); });
        open("POST", "shops/setIn/shopsCheckSettledIn", r -> {
            if (r.body.containsKey("busiPhone")) need(st.accountByLogin(phone(r.b("busiPhone"))) == null, "该手机号已注册");
            else if (r.body.containsKey("busiName")) {
                need(!r.b("busiName").isEmpty(), "用户名不能为空");
                need(st.accountByLogin(r.b("busiName")) == null, "该用户名已被使用");
            } else if (r.body.containsKey("shopsName")) {
                need(!r.b("shopsName").isEmpty(), "请输入店铺名称");
                JSONObject me = st.account(st.tokens.get(r.q("token")));
                need(each(st.accounts()).noneMatch(a -> a != me && r.b("shopsName").equals(a.getString("shopsName"))), "该店铺名称已被使用");
            } else throw fail("缺少校验内容");
            return null;
        });
        open("POST", "shops/setIn/shopsSettledInFirst", r -> {
            JSONObject s = r.body.getJSONObject("shops");
            need(s != null, "缺少注册信息");
            String name = str(s, "busiName"), pwd = str(s, "busiPassword");
            need(!name.isEmpty(), "用户名不能为空");
            need(pwd.length() >= 6 && pwd.length() <= 19, "密码长度应为6-19位");
            String phone = phone(str(s, "busiPhone"));
            need(Set.of("1", "2", "3").contains(s.getString("shopsType")), "请选择商户类型");
            need(st.accountByLogin(name) == null, "该用户名已被使用");
            need(st.accountByLogin(phone) == null, "该手机号已注册");
            checkCode(phone, str(s, "verificationCode"));
            s.put("busiName", name);
            JSONObject a = newAccount(s);
            return obj("shopsId", a.getString("shopsId"), "token", login(a));
        });
        open("POST", "shops/app/forgetPass", r -> {
            JSONObject a = st.accountByLogin(phone(r.b("busiPhone")));
            need(a != null && r.b("busiPhone").equals(a.getString("busiPhone")), "该手机号未注册");
            return setPassword(r, a);
        });
        post("shops/app/updatePassWord", r -> {
            need(phone(r.b("busiPhone")).equals(r.acc.getString("busiPhone")), "手机号与账号绑定的手机号不一致");
            return setPassword(r, r.acc);
        });
        get("shops/v3/ry/queryRyGroupInfo", r -> {
            JSONObject g = one(r.acc, "chatGroups", "groupId", r.q("groupId"), "会话");
            JSONObject b = st.buyer(g.getString("memberId"));
            return obj("groupId", g.getString("groupId"), "memNickname", b.getString("memNickname"), "memPortrait", b.getString("memPortrait"));
        });
        post("shops/v3/ry/createRyGroup", r -> {
            need(st.buyer(r.b("memberId")) != null, "信息有误，无法联系买家");
            JSONObject g = find(arr(r.acc, "chatGroups"), "memberId", r.b("memberId")).orElse(null);
            if (g == null) arr(r.acc, "chatGroups").add(g = obj("groupId", st.newId("GR"), "memberId", r.b("memberId")));
            g.put("joinId", r.b("joinId").isEmpty() ? r.acc.getString("accountNo") : r.b("joinId"));
            return g.getString("groupId");
        });
        post("shops/v3/ry/transferRyGroup", r -> {
            JSONObject g = one(r.acc, "chatGroups", "groupId", r.b("groupId"), "会话");
            one(r.acc, "staff", "accountNo", r.b("joinId"), "客服账号");
            g.put("joinId", r.b("joinId"));
            return null;
        });
        post("shops/v3/ry/queryAllAccount", r -> list(each(arr(r.acc, "staff")).map(s -> pick(s, "accountNo", "accountName", "accountRole"))));
        get("shops/v2/app/ryQueryAccountData", r -> {
            for (String no : r.q("accountNos").split(",")) {
                JSONObject s = find(arr(r.acc, "staff"), "accountNo", no).orElse(null);
                if (s != null) return obj("accountNo", no, "busiName", s.getString("accountName"), "shopsPortrait", s.getString("shopsPortrait"));
                JSONObject a = st.account(no);
                if (a != null) return obj("accountNo", no, "busiName", a.getString("busiName"), "shopsPortrait", a.getString("shopsPortrait"));
                JSONObject b = st.buyer(no);
                if (b != null) return obj("accountNo", no, "busiName", b.getString("memNickname"), "shopsPortrait", b.getString("memPortrait"));
            }
            throw missing("账号");
        });
        post("message/queryMineMember", r -> {
            JSONObject b = st.buyer(r.q("memberId"));
            if (b == null) throw missing("买家");
            return pick(b, "memberId", "memNickname", "memPortrait");
        });
        post("message/queryMessageList", r -> page(newestFirst(arr(r.acc, "messages"), "createTime", m -> true).stream()
                .map(m -> pick(m, "id", "title", "content", "createTime")).collect(Collectors.toList()), r.b("page"), r.b("limit")));
        get("message/queryNotReadMsg", r -> obj("total", arr(r.acc, "messages").size(), "notReadNum", each(arr(r.acc, "messages")).filter(m -> !m.getBooleanValue("read")).count()));
        post("shops/app/addShopsOpinion", r -> {
            need(!r.b("content").isEmpty(), "请输入内容");
            arr(r.acc, "opinions").add(obj("content", r.b("content"), "createTime", nowText()));
            return null;
        });
        open("POST", "system/upAppVersion", r -> st.root.getJSONObject("config").getJSONObject("appVersion"));
        get("pc/login/scan/*", r -> {
            String id = r.path.substring("pc/login/scan/".length());
            need(st.scanLogins.containsKey(id) && st.scanLogins.get(id).isEmpty(), "二维码已失效，请刷新后重新扫描");
            st.scanLogins.put(id, r.acc.getString("accountNo"));
            return null;
        });
    }

    private Object setPassword(Req r, JSONObject a) {
        String pwd = r.b("newPassword");
        need(pwd.length() >= 6 && pwd.length() <= 19, "新密码长度应为6-19位");
        checkCode(a.getString("busiPhone"), r.b("verificationcode"));
        a.put("password", pwd);
        logoutAll(a);
        return null;
    }

    private void verify() {
        get("shops/app/queryShopsLawPerson", r -> {
            JSONObject p = each(arr(r.acc, "persons")).filter(x -> "1".equals(x.getString("personType"))).findFirst().orElseThrow(() -> fail("店铺尚未提交法人信息"));
            return pick(p, "name", "certiCode");
        });
        get("shops/app/v5/queryShopsSetInDetail", r -> "2".equals(r.q("setIn"))
                ? obj("authType", r.acc.getJSONObject("material") == null ? null : r.acc.getJSONObject("material").getString("authType"), "shopsMaterial", r.acc.getJSONObject("material"),
                        "shopsBank", each(arr(r.acc, "bankCards")).filter(c -> c.getIntValue("bankType") == 1).findFirst().map(c -> card(r.acc, c)).orElse(null))
                : obj("shops", pick(r.acc, "shopsId", "shopsName", "shopsType", "shopsSellType", "shopsPortrait", "shopsIntroduce", "busiPhone", "facePic"), "shopsPersons", arr(r.acc, "persons")));
        post("shops/setIn/shopsSettledInSecond", r -> {
            JSONObject shop = r.body.getJSONObject("shopsModel");
            String name = shop == null ? "" : str(shop, "shopsName");
            need(!name.isEmpty(), "请输入店铺名称");
            need(each(st.accounts()).noneMatch(a -> a != r.acc && name.equals(a.getString("shopsName"))), "该店铺名称已被使用");
            JSONArray persons = r.body.getJSONArray("personModelList");
            need(persons != null && !persons.isEmpty(), "请提交身份信息");
            for (JSONObject p : each(persons).collect(Collectors.toList())) {
                need(!str(p, "name").isEmpty(), "请输入姓名");
                // Only the 18-character shape of the ID number is checked (17 digits, then a digit
                // or X). Its final check character is not verified, and the name is not matched
                // against anything.
                need(str(p, "certiCode").matches("\\d{17}[\\dXx]"), "请输入正确的身份证号");
            }
            r.acc.put("shopsName", name);
            for (String k : new String[]{"shopsType", "shopsSellType", "shopsPortrait", "shopsIntroduce", "facePic"}) if (shop.getString(k) != null && !shop.getString(k).isEmpty()) r.acc.put(k, shop.getString(k));
            r.acc.put("persons", persons);
            r.acc.put("consistent", r.b("consistent"));
            each(persons).filter(p -> "1".equals(p.getString("personType"))).findFirst().ifPresent(p -> r.acc.put("busiPartner", p.getString("name")));
            r.acc.put("shopsStatus", "02");
            r.acc.put("setinStatus", "1".equals(r.acc.getString("shopsType")) ? "4" : "2");
            return null;
        });
        post("shops/setIn/shopsSettledInThree", r -> {
            need(!r.b("companyName").isEmpty(), "缺少企业名称，请重新上传照片或手动编辑信息");
            need(!r.b("businessLicenseUrl").isEmpty(), "请上传营业执照照片");
            // Licence data is taken as the client typed it. The credit code or licence number,
            // chosen by authType, is only checked for being non-empty.
            need(!("0".equals(r.b("authType")) ? r.b("socialCreditCode") : r.b("businessLicenseNo")).isEmpty(), "0".equals(r.b("authType")) ? "缺少统一社会信用代码" : "缺少营业执照号");
            if (r.b("businessEndtime").matches("\\d{4}-\\d{2}-\\d{2}")) r.body.put("businessEndtime", r.b("businessEndtime") + " 00:00:00");
            r.acc.put("material", r.body);
            r.acc.put("shopsStatus", "02");
            r.acc.put("setinStatus", "3");
            return null;
        });
        post("shops/setIn/business", r -> {
            phone(r.b("legalPhone"));
            need(r.b("accountNo").matches("\\d{8,30}"), "请输入正确的企业账号");
            need(!r.b("parentBankName").isEmpty(), "请选择开户行名称");
            need(!r.b("bankName").isEmpty(), "请选择开户行支行名称");
            arr(r.acc, "bankCards").removeIf(c -> ((JSONObject) c).getIntValue("bankType") == 1);
            arr(r.acc, "bankCards").add(obj("id", st.newId("BC"), "bankCard", r.b("accountNo"), "bankCode", r.b("parentBankCode"), "bankName", r.b("parentBankName"),
                    "bankBranchName", r.b("bankName"), "unionBank", r.b("unionBank"), "reserMobile", r.b("legalPhone"), "bankType", 1, "beingUsed", "0"));
            r.acc.put("setinStatus", "4");
            return null;
        });
        get("conf/pic/comparingFacePhotos", r -> {
            byte[] a = fileOf(r.q("urlPath1")), b = fileOf(r.q("urlPath2"));
            need(a != null && b != null, "照片不存在，请重新上传");
            // No face comparison is done. The score is 1.0 only when the two stored uploads are
            // byte-for-byte equal, and 0.0 for any other pair, even two photos of the same person.
            return obj("verification_score", Arrays.equals(a, b) ? 1.0 : 0.0);
        });
        get("conf/pic/businessLicense", r -> {
            need(fileOf(r.q("urlPath")) != null, "图片不存在，请重新上传");
            JSONObject none = new JSONObject(true);
            for (String k : new String[]{"companyName", "companyType", "companyAddress", "companyCode", "companyCardCode", "companyLegalPerson", "companyMoney", "companyRange", "companyStartDate"})
                none.put(k, obj("words", ""));
            return none.toJSONString();
        });
        post("shops/setIn/shopsApplyHelpPoor", r -> {
            need(r.body.keySet().stream().anyMatch(k -> k.startsWith("helppoorPic") && !r.b(k).isEmpty()), "请提交至少一张图片");
            r.acc.put("helpPoor", r.body);
            r.acc.put("isHelppoor", "2");
            return null;
        });
        get("shops/setIn/businessAuthSendMsg", r -> {
            need(phone(r.q("busiPhone")).equals(r.acc.getString("busiPhone")), "手机号与账号绑定的手机号不一致");
            st.codes.put(r.q("busiPhone"), st.newCode());
            return null;
        });
        get("shops/setIn/businessAuthEnter", r -> {
            need(phone(r.q("busiPhone")).equals(r.acc.getString("busiPhone")), "手机号与账号绑定的手机号不一致");
            checkCode(r.q("busiPhone"), r.q("verificationCode"));
            r.acc.put("isIdentityAuth", "1");
            return null;
        });
        post("shops/app/uploadTxPic", r -> {
            need(!r.parts.isEmpty() && r.parts.get(0).fileName != null, "请选择图片");
            String url = store(r.parts.get(0));
            r.acc.put("shopsPortrait", url);
            return url;
        });
        post("conf/pic/uploadShopsPic", r -> {
            JSONObject out = new JSONObject(true);
            for (Part p : r.parts) if (p.fileName != null) out.put(p.fileName.contains(".") ? p.fileName.substring(0, p.fileName.indexOf('.')) : p.fileName, store(p));
            need(!out.isEmpty(), "请选择图片");
            return out;
        });
    }

    private void goods() {
        post("goods/app/getGoodsList", r -> {
            String issue = r.b("issue"), status = r.b("checkGoodsStatus");
            List<JSONObject> all = each(arr(r.acc, "goods")).filter(g -> (issue.isEmpty() || issue.equals(g.getString("isIssue")))
                    && (status.isEmpty() || status.equals(g.getString("goodsStatus")) && "1".equals(g.getString("isIssue")))).collect(Collectors.toList());
            Collections.reverse(all);
            return page(all.stream().map(g -> goodsListItem(r.acc, g)).collect(Collectors.toList()), r.b("page"), r.b("limit"));
        });
        post("goods/app/countGoodsBySeller", r -> {
            JSONObject o = new JSONObject(true);
            for (int i = 0; i < GOODS_STATES.length; i++) {
                String s = String.valueOf(i);
                o.put(GOODS_STATES[i], String.valueOf(each(arr(r.acc, "goods")).filter(g -> "0".equals(s) ? "0".equals(g.getString("isIssue")) : s.equals(g.getString("goodsStatus")) && "1".equals(g.getString("isIssue"))).count()));
            }
            return o;
        });
        get("goods/app/selectGoodsByGoodsId", r -> goodsDetail(r.acc, one(r.acc, "goods", "goodsId", r.q("goodsId"), "商品")));
        post("tGoods/selectGoodsByGoodsId", r -> goodsDetail(r.acc, one(r.acc, "goods", "goodsId", r.q("goodsId"), "商品")));
        post("goods/checkOrderStatusByGoods", r -> obj("modifyTag", unpaidOrders(r.acc, one(r.acc, "goods", "goodsId", r.q("goodsId"), "商品").getString("goodsId"))));
        post("goods/app/addOrUpdateGoodsAndProperty", r -> {
            perm(r, "11");
            need("03".equals(r.acc.getString("shopsStatus")), "店铺尚未认证成功，暂不能发布商品");
            need(!arr(r.body, "headGoodsPicture").isEmpty(), "请添加商品主图");
            need(!r.b("goodsName").isEmpty(), "请添加商品标题");
            need(r.b("goodsName").length() <= 60, "商品标题不能超过60个字");
            need(find(arr(st.root, "goodsTypes"), "symbol", r.b("goodsType")).isPresent(), "请添加商品分类");
            need(!r.b("goodsDescribe").isEmpty() || !arr(r.body, "detailGoodsPicture").isEmpty(), "请添加商品描述或者描述图片");
            need(find(arr(r.acc, "templates"), "tempId", r.b("fareMouldId")).isPresent(), "请选择运费模板");
            need(r.b("uniqueFeatureId").isEmpty() || find(arr(st.root, "features"), "id", r.b("uniqueFeatureId")).isPresent(), "商品特色不存在");
            JSONArray props = arr(r.body, "goodsProperties");
            need(!props.isEmpty(), "请添加商品规格");
            for (JSONObject p : each(props).collect(Collectors.toList())) {
                need(num(str(p, "price"), "请输入正确的价格") > 0, "商品价格须大于0");
                need(p.getIntValue("stockNum") >= 0, "库存不能小于0");
                if (str(p, "id").isEmpty()) p.put("id", st.newId("GP"));
            }
            JSONObject g;
            if (r.b("goodsId").isEmpty()) {
                arr(r.acc, "goods").add(g = obj("goodsId", st.newId("G"), "isNewEnjoy", "1", "isGroupBuy", "0", "totalSaleNum", 0));
            } else {
                g = one(r.acc, "goods", "goodsId", r.b("goodsId"), "商品");
                need(!unpaidOrders(r.acc, g.getString("goodsId")), "该商品存在未支付订单，无法编辑");
            }
            for (String k : new String[]{"goodsName", "goodsType", "goodsDescribe", "headGoodsPicture", "detailGoodsPicture", "deliverTimeType", "sevenDay", "payForFake", "fareMouldId", "uniqueFeatureId"})
                g.put(k, r.body.get(k));
            g.put("goodsProperties", props);
            boolean issue = "1".equals(r.b("issue"));
            g.put("isIssue", issue ? "1" : "0");
            g.put("goodsStatus", issue ? "1" : "0");
            g.remove("auditFailReason");
            g.remove("auditLowerReason");
            return null;
        });
        get("goods/app/goodsUpOrDown", r -> {
            perm(r, "11");
            JSONObject g = one(r.acc, "goods", "goodsId", r.q("goodsId"), "商品");
            String s = "0".equals(g.getString("isIssue")) ? "0" : g.getString("goodsStatus");
            need(!"1".equals(s), "商品正在审核中");
            if ("2".equals(s)) {
                need(!unpaidOrders(r.acc, g.getString("goodsId")), "该商品存在未支付订单，无法下架");
                g.put("goodsStatus", "4");
            } else {
                need(!"0".equals(r.q("upOrDown")), "商品未在售，无需下架");
                g.put("isIssue", "1");
                g.put("goodsStatus", "1");
                g.remove("auditLowerReason");
            }
            return null;
        });
        get("goods/app/deleteGoods", r -> {
            perm(r, "11");
            JSONObject g = one(r.acc, "goods", "goodsId", r.q("goodsId"), "商品");
            need(!("2".equals(g.getString("goodsStatus")) && "1".equals(g.getString("isIssue"))), "出售中的商品请先下架再删除");
            need(!unpaidOrders(r.acc, g.getString("goodsId")), "该商品存在未支付订单，无法删除");
            arr(r.acc, "goods").remove(g);
            return null;
        });
        get("goods/app/updateGoodsName", r -> {
            perm(r, "11");
            JSONObject g = one(r.acc, "goods", "goodsId", r.q("goodsId"), "商品");
            need(!r.q("goodsName").isEmpty(), "请输入标题");
            need(r.q("goodsName").length() <= 60, "标题不能超过60个字");
            g.put("goodsName", r.q("goodsName"));
            return null;
        });
        post("goods/app/searchType", r -> {
            String parent = "0".equals(r.b("parentId")) ? "" : r.b("parentId");
            return list(each(arr(st.root, "goodsTypes")).filter(t -> parent.equals(t.getString("parentId"))));
        });
        post("goods/searchRecentGoodsTypeByApp", r -> {
            List<JSONObject> goods = each(arr(r.acc, "goods")).collect(Collectors.toList());
            for (int i = goods.size() - 1; i >= 0; i--) {
                JSONObject t = find(arr(st.root, "goodsTypes"), "symbol", goods.get(i).getString("goodsType")).orElse(null);
                if (t != null) return t;
            }
            return null;
        });
        get("goods/app/searchTypeByName", r -> {
            String q = r.q("typeName");
            return list(q.isEmpty() ? java.util.stream.Stream.empty() : each(arr(st.root, "goodsTypes")).filter(t -> t.getString("typeName").contains(q)).map(t -> {
                List<JSONObject> path = new ArrayList<>();
                for (JSONObject x = t; x != null; x = find(arr(st.root, "goodsTypes"), "id", x.getString("parentId")).orElse(null)) path.add(0, x);
                JSONObject o = new JSONObject(true);
                for (int i = 0; i < path.size(); i++) o.put("goodsType" + (i + 1), path.get(i));
                return o;
            }));
        });
        post("system/queryDCharacteristic", r -> arr(st.root, "features"));
        post("system/queryGoodsSpecification", r -> arr(st.root, "specifications"));
        post("shops/v2/pc/queryShopsLogisticsTemp", r -> list(each(arr(r.acc, "templates")).map(t -> pick(t, "tempId", "tempName"))));
        get("shops/v2/pc/queryShopsLogisticsTempDetail", r -> one(r.acc, "templates", "tempId", r.q("tempId"), "运费模板"));
        get("goods/app/checkCommentByOrderGoodsId", r -> {
            JSONObject c = find(arr(r.acc, "comments"), "orderGoodsId", r.q("orderGoodsId")).orElseThrow(() -> missing("评价"));
            JSONObject v = pick(c, "comId", "comGrade", "comContent", "comTime", "comReply", "replyTime");
            v.put("comPerson", person(c.getString("comPerson")).getString("name"));
            v.put("headPic", person(c.getString("comPerson")).getString("portrait"));
            return v;
        });
        post("goods/app/replyCommentBySeller", r -> {
            JSONObject c = one(r.acc, "comments", "comId", r.b("commentId"), "评价");
            need(!r.b("commentReply").isEmpty(), "请输入评价详情");
            need(r.b("commentReply").length() <= 500, "回复内容不能超过500字");
            need(c.getString("comReply") == null, "该评价已回复");
            c.put("comReply", r.b("commentReply"));
            c.put("replyTime", nowText());
            each(arr(r.acc, "orders")).flatMap(o -> each(arr(o, "torderGoodsList"))).filter(i -> i.getString("id").equals(c.getString("orderGoodsId"))).forEach(i -> i.put("commentProgress", "2"));
            return null;
        });
    }

    private void orders() {
        Handler search = r -> {
            String status = r.b("orderStatus"), key = r.b("searchKey");
            List<JSONObject> all = newestFirst(arr(r.acc, "orders"), "orderTime", o -> (status.isEmpty() || status.equals(o.getString("orderStatus")))
                    && (key.isEmpty() || o.getString("orderId").contains(key) || orderView(r.acc, o).toJSONString().contains(key)));
            return page(all.stream().map(o -> orderView(r.acc, o)).collect(Collectors.toList()), r.b("page"), r.b("limit"));
        };
        post("order/app/searchOrderBySeller", search);
        post("order/app/searchOtherOrderBySeller", search);
        get("order/v4/searchRecentOrder", r -> {
            JSONObject g = one(r.acc, "chatGroups", "groupId", r.q("groupId"), "会话");
            return page(newestFirst(arr(r.acc, "orders"), "orderTime", o -> g.getString("memberId").equals(o.getString("createPerson"))).stream()
                    .map(o -> orderView(r.acc, o)).collect(Collectors.toList()), "1", "");
        });
        post("order/app/queryOrderDetail", r -> orderView(r.acc, one(r.acc, "orders", "orderId", r.q("orderId"), "订单")));
        post("order/queryOrderStatus", r -> one(r.acc, "orders", "orderId", r.q("orderId"), "订单").getString("orderStatus"));
        post("order/app/countOrderBySeller", r -> {
            Map<String, Long> by = each(arr(r.acc, "orders")).collect(Collectors.groupingBy(o -> o.getString("orderStatus"), Collectors.counting()));
            JSONObject today = deal(r.acc, "0", LocalDate.now(), LocalDate.now());
            return obj("countOrderToPay", String.valueOf(by.getOrDefault("1", 0L)), "countOrderToSend", String.valueOf(by.getOrDefault("2", 0L)),
                    "countGroupBuyingNum", String.valueOf(by.getOrDefault("P2", 0L)), "countReturnNumBySeller", String.valueOf(each(arr(r.acc, "refunds")).filter(MerchantServer::refundOpen).count()),
                    "countAlreadyDealMoney", String.format("%.2f", today.getDoubleValue("dealNum")), "countAlreadyDealNum", String.valueOf(today.getIntValue("orderNum")), "countVisitor", today.getString("visitorNum"));
        });
        post("order/app/countTransactionBySeller", r -> {
            LocalDate t = LocalDate.now(), week = t.with(DayOfWeek.MONDAY).minusWeeks(1), month = t.withDayOfMonth(1).minusMonths(1);
            if (!r.b("timeStart").isEmpty() || !r.b("timeEnd").isEmpty()) {
                try {
                    return List.of(deal(r.acc, "4", LocalDate.parse(r.b("timeStart").split(" ")[0]), LocalDate.parse(r.b("timeEnd").split(" ")[0])));
                } catch (java.time.format.DateTimeParseException e) {
                    throw fail("日期格式应为yyyy-MM-dd");
                }
            }
            return List.of(deal(r.acc, "1", t.minusDays(1), t.minusDays(1)), deal(r.acc, "2", week, week.plusDays(6)), deal(r.acc, "3", month, month.plusMonths(1).minusDays(1)));
        });
        post("order/app/editStayPayOrderBySeller", r -> {
            perm(r, "12");
            JSONObject o = one(r.acc, "orders", "orderId", r.b("orderId"), "订单");
            need("1".equals(o.getString("orderStatus")), "只有待付款的订单可以改价");
            double fare = "1".equals(r.b("freeFare")) ? 0 : num(r.b("fare"), "请输入正确的邮费");
            need(fare >= 0, "请输入正确的邮费");
            Map<String, Double> prices = new HashMap<>();
            for (JSONObject d : each(arr(r.body, "editOrderGoodsDtos")).collect(Collectors.toList())) {
                need(find(arr(o, "torderGoodsList"), "id", d.getString("orderGoodsId")).isPresent(), "订单商品不存在");
                double p = num(str(d, "goodsPrice"), "请输入正确的价格");
                need(p >= 0, "价格不能小于0");
                prices.put(d.getString("orderGoodsId"), p);
            }
            double total = money(fare + each(arr(o, "torderGoodsList")).mapToDouble(i -> prices.getOrDefault(i.getString("id"), i.getDoubleValue("price")) * i.getIntValue("amount")).sum());
            need(r.b("totalMoney").isEmpty() || Math.abs(num(r.b("totalMoney"), "订单金额有误") - total) < 0.01, "订单金额有误，请刷新后重试");
            each(arr(o, "torderGoodsList")).filter(i -> prices.containsKey(i.getString("id"))).forEach(i -> i.put("price", String.format("%.2f", prices.get(i.getString("id")))));
            o.put("totalFare", fare);
            return null;
        });
        get("order/app/freeFareBySeller", r -> {
            perm(r, "12");
            JSONObject o = one(r.acc, "orders", "orderId", r.q("orderId"), "订单");
            need("1".equals(o.getString("orderStatus")), "只有待付款的订单可以免邮");
            need(o.getDoubleValue("totalFare") > 0, "此订单无邮费");
            o.put("totalFare", 0.0);
            return null;
        });
        get("order/closeOrderBySeller", r -> {
            perm(r, "12");
            JSONObject o = one(r.acc, "orders", "orderId", r.q("orderId"), "订单");
            need("1".equals(o.getString("orderStatus")), "只有待付款的订单可以关闭");
            need(!r.q("closeReason").isEmpty(), "请选择关闭原因");
            o.put("orderStatus", "8");
            o.put("closeReason", r.q("closeReason"));
            each(arr(o, "torderGoodsList")).forEach(i -> i.put("orderGoodsStatus", "8"));
            return null;
        });
        post("order/SPSendOrderBySeller", r -> {
            perm(r, "12");
            JSONObject o = one(r.acc, "orders", "orderId", r.b("orderId"), "订单");
            need("2".equals(o.getString("orderStatus")), "只有待发货的订单可以发货");
            List<String> ids = Arrays.stream(r.b("orderGoodsIds").split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
            need(!ids.isEmpty(), "请至少选择一件商品发货！");
            for (String id : ids) {
                JSONObject i = find(arr(o, "torderGoodsList"), "id", id).orElseThrow(() -> missing("订单商品"));
                need(Set.of("2", "5").contains(i.getString("orderGoodsStatus")), "商品“" + i.getString("goodsName") + "”不是待发货状态");
            }
            boolean logistics = !"0".equals(r.b("deliveryType"));
            if (logistics) {
                need(find(arr(st.root, "logistics"), "logisCode", r.b("logisticsCompany")).isPresent(), "请选择物流公司");
                need(!r.b("wayBillNo").isEmpty(), "请输入运单号");
            }
            if ("1".equals(r.b("changeAddress"))) {
                JSONObject a = JSON.parseObject(r.b("temporaryAddress"));
                need(a != null && a.getString("addressee") != null && a.getString("addresseePhone") != null, "请填写完整的收货地址");
                o.put("temporaryAddress", a);
            }
            each(arr(o, "torderGoodsList")).filter(i -> ids.contains(i.getString("id"))).forEach(i -> i.put("orderGoodsStatus", "3"));
            arr(o, "parcels").add(obj("orderGoodsIds", String.join(",", ids), "deliveryType", logistics ? "1" : "0", "logisCode", logistics ? r.b("logisticsCompany") : "",
                    "wayBillNo", logistics ? r.b("wayBillNo") : "", "traces", logistics ? ja(obj("acceptTime", nowText(), "acceptStation", "商家已发货，包裹等待揽收")) : ja()));
            if (each(arr(o, "torderGoodsList")).noneMatch(i -> Set.of("2", "5").contains(i.getString("orderGoodsStatus")))) {
                o.put("orderStatus", "3");
                o.put("sendTime", nowText());
                o.put("onceSend", arr(o, "parcels").size() == 1 ? "1" : "0");
            }
            return null;
        });
        post("order/app/editStaySendOrderBySeller", r -> {
            perm(r, "12");
            JSONObject o = one(r.acc, "orders", "orderId", r.b("orderId"), "订单");
            need("2".equals(o.getString("orderStatus")), "只有待发货的订单可以修改收货地址");
            JSONObject a = r.b("temporaryAddress").startsWith("{") ? JSON.parseObject(r.b("temporaryAddress")) : null;
            need(a != null && a.getString("addressee") != null && a.getString("addresseePhone") != null, "请填写完整的收货地址");
            o.put("temporaryAddress", a);
            return null;
        });
        get("order/queryOrderlogits", r -> {
            JSONObject o = one(r.acc, "orders", "orderId", r.q("orderId"), "订单");
            return each(arr(o, "parcels")).findFirst().map(p -> parcelView(o, p)).orElse(null);
        });
        get("order/queryOrderlogitsV3", r -> {
            JSONObject o = one(r.acc, "orders", "orderId", r.q("orderId"), "订单");
            return list(each(arr(o, "parcels")).map(p -> parcelView(o, p)));
        });
        get("order/queryDefaultAndAllLogistics", r -> obj("shopsLogis", r.acc.getString("defaultLogistics"), "logistics", arr(st.root, "logistics")));
        get("order/addShopsDefaultLogistics", r -> {
            List<String> ids = Arrays.stream(r.q("defaultLogisId").split(",")).map(String::trim).filter(s -> !s.isEmpty()).distinct().collect(Collectors.toList());
            need(ids.size() <= 5, "最多只能选择5家");
            for (String id : ids) need(find(arr(st.root, "logistics"), "id", id).isPresent(), "物流公司不存在");
            r.acc.put("defaultLogistics", String.join(",", ids));
            return null;
        });
        get("system/queryCloseOrderBySeller", r -> arr(st.root, "closeReasons"));
        get("system/checkShopsRefundCause", r -> arr(st.root, "refuseReasons"));
    }

    private void refunds() {
        get("order/app/checkReturnNum", r -> obj("progressNum", each(arr(r.acc, "refunds")).filter(MerchantServer::refundOpen).count(), "allNum", arr(r.acc, "refunds").size()));
        post("order/SPCheckAllReturn", r -> page(newestFirst(arr(r.acc, "refunds"), "createTime", f -> !"JXZ".equals(r.b("type")) || refundOpen(f)).stream()
                .map(f -> refundView(r.acc, f, false)).collect(Collectors.toList()), r.b("page"), r.b("limit")));
        get("order/SPCheckOneReturn", r -> refundView(r.acc, one(r.acc, "refunds", "returnId", r.q("returnId"), "售后单"), true));
        get("order/app/queryConsultHistoryDetail", r -> {
            JSONObject f = newestFirst(arr(r.acc, "refunds"), "createTime", x -> r.q("orderGoodsId").equals(x.getString("orderGoodsId"))).stream().findFirst().orElseThrow(() -> missing("售后单"));
            List<JSONObject> h = newestFirst(arr(f, "history"), "createTime", x -> true);
            return list(h.stream().map(x -> obj("createPerson", person(x.getString("createPerson")).getString("name"), "headPortrait", person(x.getString("createPerson")).getString("portrait"),
                    "createTime", x.getString("createTime"), "detail", x.getString("detail"), "returnPic", x.getString("returnPic"))));
        });
        post("order/SPAgreeReturnBySeller", r -> {
            perm(r, "12");
            JSONObject f = one(r.acc, "refunds", "returnId", r.b("returnId"), "售后单");
            need("1".equals(f.getString("returnType")) && "1".equals(f.getString("returnStatus")), "当前售后单不能同意退货");
            JSONObject a = one(r.acc, "addresses", "id", r.b("addressId"), "退货地址");
            need("1".equals(a.getString("addrTypeFlag")), "请选择一个退货地址");
            f.put("returnStatus", "2");
            f.put("address", a.clone());
            history(f, r.acc.getString("shopsId"), "商家同意退货，退货地址：" + a.getString("provinceText") + a.getString("cityText") + a.getString("areaText") + a.getString("districtText"), null);
            return null;
        });
        post("order/SPRefuseReturnBySeller", r -> {
            perm(r, "12");
            JSONObject f = one(r.acc, "refunds", "returnId", r.b("returnId"), "售后单");
            need(Set.of("1", "3").contains(f.getString("returnStatus")), "当前售后单不能拒绝");
            need(!r.b("refuseReason").isEmpty(), "请选择拒绝原因");
            f.put("returnStatus", "5");
            f.put("refuseReason", r.b("refuseReason"));
            history(f, r.acc.getString("shopsId"), "商家拒绝了申请，原因：" + r.b("refuseReason"), r.b("refusePicture"));
            item(r.acc, f).put("hasReturn", "0");
            return null;
        });
        get("order/SPReturnMoneyBySeller", r -> {
            perm(r, "12");
            JSONObject f = one(r.acc, "refunds", "returnId", r.q("returnId"), "售后单");
            String s = f.getString("returnStatus");
            need("1".equals(f.getString("returnType")) ? Set.of("2", "3").contains(s) : "1".equals(s), "当前售后单不能退款");
            f.put("returnStatus", "4");
            f.put("finishTime", nowText());
            history(f, r.acc.getString("shopsId"), "商家同意退款，退款金额：" + f.getString("shopReturnMoney") + "元", null);
            JSONObject item = item(r.acc, f);
            item.put("hasReturn", "0");
            item.put("orderGoodsStatus", "8");
            JSONObject o = one(r.acc, "orders", "orderId", f.getString("orderId"), "订单");
            JSONObject fund = r.acc.getJSONObject("fund");
            fund.put("accAmountUnFree", money(Math.max(0, fund.getDoubleValue("accAmountUnFree") - f.getDoubleValue("shopReturnMoney"))));
            if (each(arr(o, "torderGoodsList")).allMatch(i -> "8".equals(i.getString("orderGoodsStatus")))) o.put("orderStatus", "8");
            else if ("2".equals(o.getString("orderStatus")) && each(arr(o, "torderGoodsList")).noneMatch(i -> Set.of("2", "5").contains(i.getString("orderGoodsStatus")))) o.put("orderStatus", "3");
            return null;
        });
    }

    private static JSONObject item(JSONObject acc, JSONObject refund) {
        return each(arr(acc, "orders")).flatMap(o -> each(arr(o, "torderGoodsList"))).filter(i -> i.getString("id").equals(refund.getString("orderGoodsId"))).findFirst().orElseThrow(() -> missing("订单商品"));
    }

    private void funds() {
        get("shops/app/queryAccountDetail", r -> {
            JSONObject v = pick(r.acc.getJSONObject("fund"), "accAmountFree", "accAmountUnFree", "haveBond", "beDepositBond", "signedContractTag");
            v.put("bindCardTag", each(arr(r.acc, "bankCards")).anyMatch(c -> c.getIntValue("bankType") == 0) ? 1 : 0);
            return v;
        });
        get("shops/app/queryAccountTrance", r -> page(newestFirst(arr(r.acc, "trances"), "createTime", t -> true), r.q("page"), r.q("limit")));
        Handler withdraw = r -> {
            perm(r, "15");
            double m = num(r.b("money"), "请输入提现金额");
            need(m > 0, "提现金额异常");
            JSONObject fund = r.acc.getJSONObject("fund");
            need(fund.getIntValue("signedContractTag") == 1, "您尚未完成签约提现协议，请先完成签约！");
            JSONObject c = find(arr(r.acc, "bankCards"), "bankCard", r.b("bankCard")).orElseThrow(() -> fail("请选择提现银行卡"));
            String quota = st.root.getJSONObject("config").getString("singleQuota");
            need(m <= Double.parseDouble(quota), "每笔提现金额不能大于" + quota + "元");
            checkPayPwd(r.acc, r.b("password"));
            need(m <= fund.getDoubleValue("accAmountUnFree") + 1e-9, "提现金额超出余额");
            fund.put("accAmountUnFree", money(fund.getDoubleValue("accAmountUnFree") - m));
            String no = st.newId("W");
            // The withdrawal only lowers accAmountUnFree and adds a trance entry, and the returned
            // W id is not tracked further. The entry name ends with the card's last four digits;
            // for example, a card ending 5678 shows "(5678)".
            addTrance(r.acc, "提现到" + c.getString("bankName") + "(" + c.getString("bankCard").substring(c.getString("bankCard").length() - 4) + ")", 2, m, no);
            return no;
        };
        post("shops/apply/withdraw", withdraw);
        post("shops/apply/withdraw/simple", withdraw);
        post("shops/app/fund/contract", r -> {
            need(each(arr(r.acc, "bankCards")).anyMatch(c -> c.getIntValue("bankType") == 0), "请先绑定银行卡！");
            need(r.acc.getJSONObject("fund").getIntValue("signedContractTag") != 1, "您已签约提现协议");
            String id = st.newId("CT");
            r.acc.put("contractId", id);
            return "{base}h5/fund/contract?id=" + id;
        });
        post("shops/setIn/shopsSettledInBond", r -> {
            JSONObject fund = r.acc.getJSONObject("fund");
            double due = fund.getDoubleValue("beDepositBond"), m = num(r.b("money"), "保证金金额有误");
            need(due > 0, "无需再充值保证金");
            need(m > 0 && m <= due + 1e-9, "保证金金额有误");
            String no = st.newId("D");
            String way = r.b("payWay");
            if ("3".equals(way)) {
                JSONObject c = find(arr(r.acc, "bankCards"), "bankCard", r.b("bankCard")).orElseThrow(() -> fail("请选择银行卡"));
                need(c.getIntValue("bankType") != 1, "暂不支持对公账户充值保证金，请去银行卡列表界面更换使用卡或者绑定新卡");
                checkPayPwd(r.acc, r.b("password"));
                fund.put("haveBond", money(fund.getDoubleValue("haveBond") + m));
                fund.put("beDepositBond", money(due - m));
                if (due - m < 0.005) r.acc.put("shopsBond", "0");
                arr(r.acc, "payments").add(obj("orderNo", no, "money", m, "payWay", way, "status", "paid", "createTime", nowText()));
                return no;
            }
            need(Set.of("1", "2").contains(way), "请选择支付方式");
            // Payments through payWay 1 and 2 are only recorded here as unpaid, and these routes
            // do not credit the bond. Only payWay 3 above raises haveBond and lowers beDepositBond
            // at once.
            arr(r.acc, "payments").add(obj("orderNo", no, "money", m, "payWay", way, "status", "unpaid", "createTime", nowText()));
            JSONObject cfg = st.root.getJSONObject("config");
            if ("1".equals(way)) {
                String biz = obj("out_trade_no", no, "total_amount", String.format("%.2f", m), "subject", "店铺保证金", "product_code", "QUICK_MSECURITY_PAY").toJSONString();
                // The Alipay app-pay string carries sign_type=RSA2 but no sign parameter. A real
                // Alipay app-pay order string ends with a signature made with the merchant's key.
                return "app_id=" + cfg.getString("alipayAppId") + "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8) + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                        + URLEncoder.encode(nowText(), StandardCharsets.UTF_8) + "&version=1.0";
            }
            // The WeChat Pay fields are built locally: prepayid is "wx" plus the order number, not
            // an id from WeChat Pay's unified order. The sign is an upper-case MD5 of the order
            // number and app id only, whereas WeChat Pay signs all the sorted fields with the
            // merchant key.
            return obj("appid", cfg.getString("wxAppId"), "partnerid", cfg.getString("wxPartnerId"), "prepayid", "wx" + no, "noncestr", st.newToken(),
                    "timestamp", now() / 1000, "package", "Sign=WXPay", "sign", md5(no + cfg.getString("wxAppId")).toUpperCase()).toJSONString();
        });
        Handler payPwd = r -> {
            perm(r, "36");
            need(!r.b("transactionPwd").isEmpty(), "请输入交易密码");
            need(r.b("transactionPwd").equals(r.b("entTransactionPwd")), "两次密码不一致");
            if (r.path.endsWith("updateTransactionPwd")) {
                need(phone(r.b("phone")).equals(r.acc.getString("busiPhone")), "手机号与账号绑定的手机号不一致");
                checkCode(r.b("phone"), r.b("verificationcode"));
            }
            r.acc.put("payPwd", r.b("transactionPwd").toLowerCase());
            return null;
        };
        post("shops/app/setTransactionPwd", payPwd);
        post("shops/app/updateTransactionPwd", payPwd);
    }

    private void cards() {
        get("shops/app/queryShopsBanks", r -> list(each(arr(r.acc, "bankCards")).map(c -> card(r.acc, c))));
        post("shops/app/queryShopsBeingUseBank", r -> each(arr(r.acc, "bankCards")).filter(c -> "1".equals(c.getString("beingUsed"))).findFirst().map(c -> card(r.acc, c)).orElse(null));
        open("GET", "shops/setIn/queryYunBank", r -> {
            String q = r.q("bankName");
            java.util.stream.Stream<JSONObject> all = "1".equals(r.q("unionBankType"))
                    ? each(arr(st.root, "banks")).map(b -> obj("unionBankId", b.getString("unionBankId"), "unionBankCode", b.getString("unionBankCode"), "unionBankName", b.getString("bankName")))
                    : each(arr(st.root, "branches"));
            return list(all.filter(b -> b.getString("unionBankName").contains(q)));
        });
        open("GET", "validateAndCacheCardInfo.json", r -> {
            String no = r.q("cardNo").replace(" ", "");
            JSONObject bank = no.matches("\\d{12,19}") ? bankOfCard(no) : null;
            // The reply has the shape of Alipay's card-info lookup, but the bank comes only from
            // the BIN prefixes in the local banks table. So any unlisted card gives validated
            // false with CARD_BIN_NOT_MATCH, while stat is "ok" in every case.
            JSONObject o = obj("bank", bank == null ? "" : bank.getString("bankCode"), "cardType", bank == null ? "" : bank.getString("cardType"), "key", no, "stat", "ok", "validated", bank != null);
            if (bank == null) o.put("messages", List.of(obj("errorCodes", "CARD_BIN_NOT_MATCH", "name", "cardNo")));
            return json(o);
        });
        post("shops/app/applyShopsBank", r -> {
            perm(r, "15");
            need("03".equals(r.acc.getString("shopsStatus")), "您的店铺尚未认证成功，暂不能绑卡");
            String no = r.b("bankCard").replace(" ", "");
            // The card number is checked only for 12 to 19 digits and a known BIN prefix. No
            // check-digit test is run, and no bank confirms that the name, ID number and phone
            // belong to the card.
            need(no.matches("\\d{12,19}"), "您填写的银行卡号不准确哦～");
            phone(r.b("phone"));
            JSONObject law = each(arr(r.acc, "persons")).filter(p -> "1".equals(p.getString("personType"))).findFirst().orElseThrow(() -> fail("店铺尚未提交法人信息"));
            need(r.b("name").equals(law.getString("name")) && r.b("certiCode").equalsIgnoreCase(law.getString("certiCode")), "姓名或身份证号与认证信息不符");
            need(find(arr(r.acc, "bankCards"), "bankCard", no).isEmpty(), "该银行卡已绑定");
            JSONObject bank = bankOfCard(no);
            need(bank != null, "不支持该银行卡");
            String trance = st.newId("TN");
            st.bankApplies.put(trance, obj("bankCard", no, "phone", r.b("phone"), "accountNo", r.acc.getString("accountNo"), "bankCode", bank.getString("bankCode"), "bankName", bank.getString("bankName")));
            st.codes.put(r.b("phone"), st.newCode());
            return obj("bankName", bank.getString("bankName"), "tranceNum", trance);
        });
        post("shops/app/addShopsBanks", r -> {
            perm(r, "15");
            JSONArray cards = arr(r.acc, "bankCards");
            if (r.b("tranceNum").isEmpty()) {
                JSONObject c = (r.b("id").isEmpty() ? find(cards, "bankCard", r.b("bankCard")) : find(cards, "id", r.b("id"))).orElseThrow(() -> missing("银行卡"));
                need(c.getIntValue("bankType") == 0, "对公账户不能设为默认使用银行卡");
                each(cards).forEach(x -> x.put("beingUsed", x == c ? "1" : "0"));
                return null;
            }
            JSONObject apply = st.bankApplies.get(r.b("tranceNum"));
            need(apply != null && apply.getString("accountNo").equals(r.acc.getString("accountNo")) && apply.getString("bankCard").equals(r.b("bankCard").replace(" ", "")), "请先获取验证码");
            need(!r.b("bankBranchName").isEmpty(), "请选择开户支行");
            checkCode(apply.getString("phone"), r.b("verificationCode"));
            st.bankApplies.remove(r.b("tranceNum"));
            boolean firstCard = each(cards).noneMatch(c -> c.getIntValue("bankType") == 0);
            cards.add(obj("id", st.newId("BC"), "bankCard", apply.getString("bankCard"), "bankCode", apply.getString("bankCode"), "bankName", apply.getString("bankName"),
                    "bankBranchName", r.b("bankBranchName"), "unionBank", r.b("unionBank"), "certiCode", r.b("certiCode"), "reserMobile", apply.getString("phone"), "bankType", 0, "beingUsed", firstCard ? "1" : "0"));
            if (r.acc.getJSONObject("fund").getIntValue("signedContractTag") != 1) {
                String id = st.newId("CT");
                r.acc.put("contractId", id);
                return "{base}h5/fund/contract?id=" + id;
            }
            return null;
        });
        get("shops/app/v3/unBindBackCard", r -> {
            perm(r, "15");
            JSONObject c = one(r.acc, "bankCards", "bankCard", r.q("bankCard"), "银行卡");
            need(c.getIntValue("bankType") == 0, "对公账户银行卡不能解绑");
            arr(r.acc, "bankCards").remove(c);
            if ("1".equals(c.getString("beingUsed"))) each(arr(r.acc, "bankCards")).filter(x -> x.getIntValue("bankType") == 0).findFirst().ifPresent(x -> x.put("beingUsed", "1"));
            return null;
        });
    }

    private void shopData() {
        get("shops/app/queryShopsAddress", r -> arr(r.acc, "addresses"));
        post("shops/app/addShopsAddress", r -> {
            String flag = r.b("addrTypeFlag");
            need(Set.of("0", "1", "2").contains(flag), "选择地址类型");
            need(!r.b("provinceText").isEmpty() && !r.b("cityText").isEmpty(), "请输入完整信息");
            need(!r.b("addressee").isEmpty(), "请输入收货人");
            need(r.b("addresseePhone").matches("[\\d-]{7,}"), "请输入正确格式的手机号");
            need(!r.b("districtText").isEmpty(), "请输入详细地址");
            JSONArray all = arr(r.acc, "addresses");
            List<JSONObject> saved = new ArrayList<>();
            for (String f : "2".equals(flag) ? List.of("0", "1") : List.of(flag)) {
                JSONObject a = r.b("id").isEmpty() || saved.size() > 0 ? null : one(r.acc, "addresses", "id", r.b("id"), "地址");
                if (a == null) all.add(a = obj("id", st.newId("AD")));
                a.putAll(pick(r.body, "addressee", "addresseePhone", "provinceCode", "provinceText", "cityCode", "cityText", "areaCode", "areaText", "districtText"));
                a.put("shopsId", r.acc.getString("shopsId"));
                a.put("addrTypeFlag", f);
                a.put("addrType", f);
                a.put("addrDefault", "1".equals(r.b("addrDefault")) ? "1" : "0");
                saved.add(a);
            }
            for (JSONObject a : saved) if ("1".equals(a.getString("addrDefault")))
                each(all).filter(x -> x != a && a.getString("addrTypeFlag").equals(x.getString("addrTypeFlag"))).forEach(x -> x.put("addrDefault", "0"));
            return null;
        });
        get("shops/v2/pc/delShopsAddress", r -> { arr(r.acc, "addresses").remove(one(r.acc, "addresses", "id", r.q("addrId"), "地址")); return null; });
        get("shops/v3/ry/queryChatLanguage", r -> arr(r.acc, "phrases"));
        post("shops/v3/ry/addOrUpdateChatLanguage", r -> {
            need(!r.b("chatContent").isEmpty(), "请输入聊天内容");
            need(r.b("chatContent").length() <= 200, "聊天内容不能超过200字");
            JSONObject p = r.b("id").isEmpty() ? null : one(r.acc, "phrases", "id", r.b("id"), "快捷回复");
            if (p == null) arr(r.acc, "phrases").add(p = obj("id", st.newId("P")));
            p.put("chatContent", r.b("chatContent"));
            return null;
        });
        get("shops/v3/ry/delChatLanguage", r -> { arr(r.acc, "phrases").remove(one(r.acc, "phrases", "id", r.q("id"), "快捷回复")); return null; });
        post("coupon/appCouponCategoryList", r -> {
            List<JSONObject> all = newestFirst(arr(r.acc, "coupons"), "startime", c -> true).stream().map(c -> couponView(r.acc, c)).collect(Collectors.toList());
            return page(all, r.b("page"), r.b("limit")).getJSONArray("list");
        });
        post("coupon/addOrUpdateCouponCategory", r -> {
            perm(r, "35");
            need("03".equals(r.acc.getString("shopsStatus")), "您的店铺尚未认证成功");
            int type = r.body.getIntValue("type"), n = r.body.getIntValue("num"), limit = r.body.getIntValue("memberReceiveLimit");
            double amount = r.body.getDoubleValue("amount"), threshold = r.body.getDoubleValue("threshold");
            long start = r.body.getLongValue("startime"), end = r.body.getLongValue("endtime");
            need(!r.b("name").isEmpty(), "请输入优惠券名称");
            need(type >= 1 && type <= 3, "请选择优惠券类型");
            need(amount > 0, "请输入优惠券面额");
            need(type != 2 || threshold == 0 || threshold > amount, "使用门槛须大于优惠券面额");
            need(n > 0, "请输入发行量");
            need(limit > 0, "请输入每人限领张数");
            need(limit <= n, "每人限领张数不能大于发行量");
            need(start > 0 && end > 0, "请选择开始和结束日期");
            need(end >= start, "结束日期不能早于开始日期");
            JSONObject c = r.b("id").isEmpty() ? null : one(r.acc, "coupons", "id", r.b("id"), "优惠券");
            Predicate<JSONObject> other = x -> x != null && !x.getString("id").equals(r.b("id")) && couponStatus(x) == 1;
            if (type == 1) {
                JSONObject g = find(arr(r.acc, "goods"), "goodsId", r.b("goodsId")).filter(x -> "2".equals(x.getString("goodsStatus")) && "1".equals(x.getString("isIssue"))).orElseThrow(() -> fail("请选择添加商品"));
                need(!"0".equals(g.getString("isNewEnjoy")), "新人专享商品，不能创建优惠券！");
                need(each(arr(r.acc, "coupons")).noneMatch(x -> other.test(x) && r.b("goodsId").equals(x.getString("goodsId"))), "该商品已有生效中优惠券！");
            }
            if (type == 3) need(each(arr(r.acc, "coupons")).noneMatch(x -> other.test(x) && x.getIntValue("type") == 3), "已有生效中的店铺收藏券");
            if (c == null) arr(r.acc, "coupons").add(c = obj("id", st.newId("CP"), "receiveNum", 0, "useNum", 0, "totalOrderAmount", 0.0, "beIntegralMallCoupon", false));
            c.putAll(obj("name", r.b("name"), "type", type, "amount", amount, "threshold", type == 2 ? threshold : 0.0, "num", n, "memberReceiveLimit", limit,
                    "startime", start, "endtime", end, "goodsId", type == 1 ? r.b("goodsId") : null));
            return c.getString("id");
        });
        get("find/forum/queryForById", r -> pick(one(st.root, "articles", "forId", r.q("forId"), "文章"), "forId", "forName", "forContent", "createTime", "updateTime"));
        post("find/forum/queryForByCondition", r -> {
            JSONObject p = page(newestFirst(arr(st.root, "articles"), "createTime", a -> r.b("status").isEmpty() || r.b("status").equals(a.getString("status"))).stream()
                    .map(a -> pick(a, "forId", "forName", "forPic", "createTime")).collect(Collectors.toList()), r.b("page"), r.b("limit"));
            return obj("total", p.get("total"), "list", p.get("list"));
        });
    }

    private void pages() {
        open("GET", "files/*", r -> {
            byte[] data = st.files.get(r.path);
            // Under files/seed/ any path missing from the store is answered with the built-in
            // PIXEL image. So seed data can point at pictures that were never uploaded.
            if (data == null && r.path.startsWith("files/seed/")) data = PIXEL;
            if (data == null) return new Raw(404, "text/plain", new byte[0]);
            String ext = r.path.substring(r.path.lastIndexOf('.') + 1).toLowerCase();
            Map<String, String> types = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "webp", "image/webp");
            return new Raw(200, data == PIXEL ? "image/png" : types.getOrDefault(ext, "application/octet-stream"), data);
        });
        open("GET", "h5/agreement/*", r -> {
            String page = st.root.getJSONObject("config").getJSONObject("pages").getString(r.path.substring("h5/agreement/".length()));
            if (page == null) return new Raw(404, "text/plain", new byte[0]);
            return html("协议", page);
        });
        open("GET", "h5/goods/detail", r -> {
            JSONObject g = each(st.accounts()).flatMap(a -> each(arr(a, "goods"))).filter(x -> r.q("goodsId").equals(x.getString("goodsId"))).findFirst().orElseThrow(() -> missing("商品"));
            String pics = arr(g, "headGoodsPicture").stream().map(u -> "<img src=\"" + u + "\" width=\"100%\">").collect(Collectors.joining());
            return html(g.getString("goodsName"), pics + "<p>¥ " + String.format("%.2f", price(g)) + "</p><p>" + g.getString("goodsDescribe") + "</p>");
        });
        open("GET", "h5/find/detail", r -> {
            JSONObject a = one(st.root, "articles", "forId", r.q("forId"), "文章");
            return html(a.getString("forName"), a.getString("forContent"));
        });
        open("GET", "h5/shop", r -> {
            JSONObject a = each(st.accounts()).filter(x -> r.q("shopsId").equals(x.getString("shopsId"))).findFirst().orElseThrow(() -> missing("店铺"));
            return html(a.getString("shopsName"), each(arr(a, "goods")).filter(g -> "2".equals(g.getString("goodsStatus")) && "1".equals(g.getString("isIssue")))
                    .map(g -> "<p><a href=\"{base}h5/goods/detail?goodsId=" + g.getString("goodsId") + "\">" + g.getString("goodsName") + "</a> ¥ " + String.format("%.2f", price(g)) + "</p>").collect(Collectors.joining()));
        });
        open("GET", "h5/fund/contract", r -> {
            JSONObject a = each(st.accounts()).filter(x -> !r.q("id").isEmpty() && r.q("id").equals(x.getString("contractId"))).findFirst().orElseThrow(() -> missing("签约"));
            // Merely opening this page signs the withdrawal agreement: signedContractTag becomes 1
            // and contractId is removed. A second visit with the same id then gets a 404 envelope.
            a.getJSONObject("fund").put("signedContractTag", 1);
            a.remove("contractId");
            return html("提现协议", "<p>签约成功，请返回提现页面继续提现!</p>");
        });
    }
}
