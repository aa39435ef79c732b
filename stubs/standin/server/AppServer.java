// Stand-in for the app's HTTP server (not the real one). It serves the routes the app calls on
// 127.0.0.1 only, keeps its state in memory (Store) and picks its content from the small JSON
// files in data/. Every reply is HTTP 200 {"status","msg","data"},
// except sns/userinfo (no envelope), /static/ (bytes) and unknown paths (HTTP 404).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import standin.server.Store.Coupon;
import standin.server.Store.Diary;
import standin.server.Store.Order;
import standin.server.Store.Privilege;
import standin.server.Store.User;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppServer {
    /** System property read by main() when no port argument is given. */
    public static final String PORT_PROPERTY = "standin.server.port";
    public static final int DEFAULT_PORT = 18080;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] ELEMENTS = {"fire", "earth", "air", "water"};
    private static HttpServer server;
    private static int boundPort;

    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    /**
     * Starts the stand-in on 127.0.0.1:port (0 = any free port) and returns the bound port. A second
     * call returns the running server's port; if the port is already bound (e.g. by a copy of this
     * class in another class loader of the same JVM), that server is reused and the port returned.
     */
    public static synchronized int start(int port) {
        if (server != null) return boundPort;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            int p = s.getAddress().getPort();
            AppServer app = new AppServer(new Store("http://127.0.0.1:" + p));
            s.createContext("/", app::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            boundPort = p;
            return p;
        } catch (BindException e) {
            return port;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the stand-in until killed. Port: args[0], else -Dstandin.server.port, else 18080. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        System.out.println("stand-in server on http://127.0.0.1:" + start(port) + "/");
    }

    // ---------------------------------------------------------------- plumbing

    private interface Handler { Object run(Req r); }

    private record Route(String method, Pattern path, boolean login, Handler handler) { }

    /** A failed request: answered as HTTP 200 with this status and no data. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String msg) {
            super(msg, null, false, false);
            this.status = status;
        }
    }

    private final class Req {
        final HttpExchange ex;
        final Matcher path;
        final Map<String, String> query;
        final JsonElement body;
        User user;

        Req(HttpExchange ex, Matcher path, Map<String, String> query, JsonElement body) {
            this.ex = ex;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }

        String arg(int group) { return path.group(group); }

        JsonObject json() { return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(); }

        /** The user behind satoken: 87 without a token, 22 for an unknown one. */
        User login() {
            String token = header("satoken");
            if (token.isEmpty()) throw new Fail(87, "login required");
            User u = store.users.get(store.tokens.get(token));
            if (u == null) throw new Fail(22, "login expired");
            return u;
        }

        User optionalUser() { return store.users.get(store.tokens.get(header("satoken"))); }
    }

    private AppServer(Store store) {
        this.store = store;
        on("GET", "/activity/config", false, this::config);
        on("POST", "/activity/discount/coupon", false, this::offerCoupon);
        on("POST", "/activity/constellation", true, this::trial);
        on("GET", "/get-wx-token/{code}", false, this::wxToken);
        on("GET", "/get-wx-ticket", false, r -> map("ticket", UUID.randomUUID().toString().replace("-", "")));
        on("POST", "/member/quick-login", false, this::quickLogin);
        on("GET", "/member/privilege", true, r -> r.user.privileges);
        on("PUT", "/member/sign-out", true, r -> { store.deleteUser(r.user); return map(); });
        on("GET", "/order/product", false, this::products);
        on("POST", "/order/unify_create", true, this::createOrder);
        on("GET", "/order/query/{id}/{years}", true, this::queryOrder);
        for (String p : new String[]{"annual", "perpetual", "subscription"}) {
            on("POST", "/order/hw/" + p, true, r -> { throw new Fail(-1, "store signature cannot be verified"); });
        }
        on("GET", "/activity/quit", true, this::quitCoupon);
        on("POST", "/solve/answer", false, this::answer);
        on("POST", "/solve/analysis", true, this::analysis);
        on("GET", "/solve/wishes", false, this::wishes);
        on("GET", "/solve/constellation", false, this::constellation);
        on("GET", "/solve/emotion", true, this::emotion);
        on("POST", "/solve/pair", true, this::pair);
        on("POST", "/storage/device-token", false, this::deviceToken);
        on("GET", "/diary/list", true, this::diaryList);
        on("POST", "/diary/create", true, this::diaryCreate);
        on("PUT", "/diary/modify/{id}", true, this::diaryModify);
        on("PUT", "/diary/stick/{id}", true, this::diaryStick);
        on("DELETE", "/diary/delete/{id}", true, r -> { store.diaries.remove(ownDiary(r).id); return map(); });
        on("GET", "/card/auth", true, r -> map("cardAuth",
                Store.isMember(r.user) || !LocalDate.now().equals(r.user.lastCardDay)));
        on("POST", "/card/result", true, this::cardResult);
        on("GET", "/card/user-info", true, r -> map("username", r.user.nickname, "birthday", ""));
        on("GET", "/solve/four-elements", false, r -> store.data("four_elements"));
        on("POST", "/__test/orders/{id}/paid", false, this::testPaid);
        on("PUT", "/__test/users/{id}/privileges", false, this::testPrivileges);
    }

    private void on(String method, String path, boolean login, Handler h) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]*)")), login, h));
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (method.equals("GET") && path.startsWith("/static/")) {
                serveStatic(ex, path.substring("/static/".length()));
                return;
            }
            // This path answers in the shape of WeChat's public sns/userinfo call, with no status
            // envelope. Unlike WeChat, it builds the profile from a hash of the openid rather than
            // from a real account. It returns only openid, nickname, headimgurl and unionid, and
            // leaves out the sex, province, city, country and privilege fields that WeChat also
            // sends.
            if (method.equals("GET") && path.equals("/sns/userinfo")) {
                Object info;
                synchronized (store) { info = wxUserInfo(query); }
                send(ex, 200, "application/json", GSON.toJson(info).getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (!route.method.equals(method) || !m.matches()) continue;
                Map<String, Object> reply = new LinkedHashMap<>();
                try {
                    String text = new String(raw, StandardCharsets.UTF_8);
                    JsonElement body = text.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(text);
                    Req req = new Req(ex, m, query, body);
                    Object data;
                    synchronized (store) {
                        if (route.login) req.user = req.login();
                        data = route.handler.run(req);
                    }
                    reply.put("status", 200);
                    reply.put("msg", "success");
                    reply.put("data", data);
                } catch (Fail f) {
                    reply.put("status", f.status);
                    reply.put("msg", f.getMessage());
                } catch (RuntimeException e) {      // malformed body or the like
                    reply.put("status", -1);
                    reply.put("msg", "system error: " + e);
                }
                send(ex, 200, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveStatic(HttpExchange ex, String name) throws IOException {
        String n = name.toLowerCase();
        if (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg")) send(ex, 200, "image/png", store.png);
        else if (n.endsWith(".wav") || n.endsWith(".mp3")) send(ex, 200, "audio/wav", store.wav);
        else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** An ordered map from key/value pairs; null values are left out. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key, int fallback) {
        try {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? fallback : e.getAsInt();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JsonObject pick(JsonArray a, int index) { return a.get(Math.floorMod(index, a.size())).getAsJsonObject(); }

    // ---------------------------------------------------------------- activity, login, member

    private Object config(Req r) { return store.obj("config").deepCopy(); }

    private Object offerCoupon(Req r) {
        User u = r.optionalUser();
        int type = parseInt(r.header("activity-type"), 0);
        boolean active = type == 1 && (u == null || (!Store.isMember(u) && u.offerCoupon == null));
        if (active && u != null) u.offerCoupon = store.issueCoupon("offer", System.currentTimeMillis());
        JsonObject c = store.obj("coupons").getAsJsonObject("offer");
        return map("imgUrl", str(c, "imgUrl"), "link", str(c, "link"), "isActive", active ? 1 : 0,
                "button", num(c, "button", 1), "type", String.valueOf(type), "statistics", str(c, "statistics"),
                "price", Store.money(new BigDecimal(str(c, "amount"))), "isLogin", u != null ? 1 : 0,
                "weight", num(c, "weight", 0));
    }

    private Object trial(Req r) {
        if (!r.user.trialGranted) {
            int days = parseInt(str(store.obj("config"), "experienceDay"), 3);
            String end = LocalDateTime.now().plusDays(days).format(Store.DATE_TIME);
            r.user.privileges.add(new Privilege(1, 0, end));
            r.user.trialGranted = true;
        }
        return map();
    }

    /**
     * Unlike WeChat's OAuth code exchange, where a code works once and soon expires, any non-blank
     * code works here as often as it is sent. The same code always maps to the same openid and
     * access token, because both are hashes of the code.
     */
    private Object wxToken(Req r) {
        String code = URLDecoder.decode(r.arg(1), StandardCharsets.UTF_8);
        if (code.isBlank()) throw new Fail(-1, "empty code");
        String openid = "o" + Store.sha("openid:" + code).substring(0, 27);
        String token = "at" + Store.sha("token:" + code).substring(0, 38);
        store.wxTokens.put(token, openid);
        return map("access_token", token, "openid", openid);
    }

    private Object wxUserInfo(Map<String, String> q) {
        String openid = q.getOrDefault("openid", "");
        // As in WeChat, an openid that does not belong to the access token gives errcode 40001
        // "invalid credential". Unlike WeChat tokens, which expire after a set time, tokens here
        // stay valid in memory for as long as the process runs.
        if (openid.isEmpty() || !openid.equals(store.wxTokens.get(q.getOrDefault("access_token", "")))) {
            return map("errcode", 40001, "errmsg", "invalid credential");
        }
        String h = Store.sha("user:" + openid);
        return map("openid", openid, "nickname", "Guest " + h.substring(0, 4).toUpperCase(),
                "headimgurl", store.base + "/static/avatar-" + h.substring(0, 8) + ".png",
                "unionid", "u" + h.substring(8, 36));
    }

    private Object quickLogin(Req r) {
        JsonObject b = r.json();
        String bindInfo = str(b, "bindInfo"), deviceId = str(b, "deviceId");
        int type = num(b, "type", 0);
        User u = store.users.values().stream().filter(x -> bindInfo.isEmpty()
                        ? !deviceId.isEmpty() && x.bindInfo.isEmpty() && x.deviceId.equals(deviceId)
                        : x.type == type && x.bindInfo.equals(bindInfo))
                .findFirst().orElse(null);
        if (u == null) {
            u = new User(String.valueOf(store.nextUserId++));
            u.type = type;
            u.bindInfo = bindInfo;
            store.users.put(u.id, u);
        }
        if (!deviceId.isEmpty()) u.deviceId = deviceId;
        u.model = str(b, "model");
        if (!str(b, "nickname").isEmpty()) u.nickname = str(b, "nickname");
        if (!str(b, "iconUrl").isEmpty()) u.iconUrl = str(b, "iconUrl");
        if (u.nickname.isEmpty()) u.nickname = "User " + u.id;
        if (u.iconUrl.isEmpty()) u.iconUrl = store.base + "/static/avatar-default.png";
        String userId = u.id;
        store.tokens.values().removeIf(userId::equals);
        String token = "st" + UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, u.id);
        return map("authToken", token, "userId", u.id, "nickname", u.nickname, "iconUrl", u.iconUrl,
                "bindList", List.of(u.type), "privilegeCollection", u.privileges);
    }

    private Object quitCoupon(Req r) {
        User u = r.user;
        boolean give = !Store.isMember(u) && u.quitCoupon == null;
        if (give) u.quitCoupon = store.issueCoupon("quit", System.currentTimeMillis());
        JsonObject q = store.obj("coupons").getAsJsonObject("quit");
        Coupon c = u.quitCoupon;
        return map("status", give ? 1 : 0, "quitText", str(q, "quitText"), "highlightText", str(q, "highlightText"),
                "background", str(q, "background"), "couponValidHourTime", c == null ? 0 : c.hours,
                "couponGetTime", c == null ? 0L : c.getTime);
    }

    private Object deviceToken(Req r) {
        JsonObject b = r.json();
        if (str(b, "deviceId").isEmpty()) throw new Fail(-1, "deviceId missing");
        store.deviceTokens.put(str(b, "deviceId"), b.deepCopy());
        return map();
    }

    // ---------------------------------------------------------------- orders

    private JsonObject productEntry(int product) {
        for (JsonElement e : store.obj("products").getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("product").getAsInt() == product) return e.getAsJsonObject();
        }
        return null;
    }

    private Object products(Req r) {
        User u = r.optionalUser();
        JsonObject p = store.obj("products");
        long now = System.currentTimeMillis();
        List<Object> list = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("items")) {
            int product = e.getAsJsonObject().get("product").getAsInt();
            BigDecimal price = new BigDecimal(str(e.getAsJsonObject(), "price"));
            Coupon c = Store.couponFor(u, product, now);
            list.add(map("product", product, "price", Store.money(price),
                    "discounts", Store.money(c == null ? price : price.subtract(c.amount)),
                    "symbol", str(p, "symbol"), "couponAmount", c == null ? null : Store.money(c.amount),
                    "countDown", c == null ? 0L : c.msLeft(now), "coupon", c == null ? 0 : 1));
        }
        return list;
    }

    private Object createOrder(Req r) {
        JsonObject b = r.json();
        int product = num(b, "product", -1), pay = num(b, "patternPayment", -1);
        JsonObject entry = productEntry(product);
        if (entry == null) throw new Fail(-1, "unknown product");
        if (pay < 0 || pay > 5) throw new Fail(-1, "unknown pay type");
        if (Store.isPermanent(r.user)) throw new Fail(55, "repeat purchase");
        long now = System.currentTimeMillis();
        long pending = store.orders.values().stream()
                .filter(o -> o.userId.equals(r.user.id) && !o.paid && now - o.created < 28 * 60_000L).count();
        if (pending >= 5) throw new Fail(53, "too many unpaid orders");
        Coupon c = Store.couponFor(r.user, product, now);
        BigDecimal price = new BigDecimal(str(entry, "price"));
        if (c != null) price = price.subtract(c.amount);
        String id = "SO" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", store.nextOrderSeq++ % 10000);
        Order o = new Order(id, r.user.id, product, pay, now, price.max(BigDecimal.ZERO), c);
        store.orders.put(id, o);
        String amount = Store.money(o.price);
        Object wx = null;
        if (pay == 1) {
            // The prepay id, nonce and sign are hashes of the order id and time, and the partnerId
            // is a fixed text. No WeChat Pay order is created, and the sign is not computed from a
            // merchant key the way WeChat Pay computes it, so this bean does not name a real
            // WeChat Pay order.
            String prepay = "wx" + Store.sha("prepay:" + id).substring(0, 30), nonce = Store.sha(id + now).substring(0, 16);
            String ts = String.valueOf(now / 1000);
            wx = map("partnerId", "standin-partner", "prepayId", prepay, "nonceStr", nonce, "timestamp", ts,
                    "sign", Store.sha(prepay + nonce + ts).substring(0, 32).toUpperCase());
        }
        String codeUrl = switch (pay) {
            case 3, 4 -> "order_id=" + id + "&total_amount=" + amount + "&product=" + product
                    + "&sign=" + Store.sha(id + amount).substring(0, 32);
            case 1 -> "";
            default -> store.base + "/static/qr-" + id + ".png";
        };
        return map("orderId", id, "orderCreateTime", now, "weChatPayBean", wx, "code_url", codeUrl);
    }

    private Object queryOrder(Req r) {
        Order o = store.orders.get(r.arg(1));
        if (o == null || !o.userId.equals(r.user.id)) throw new Fail(-1, "unknown order");
        if (!Store.yearMonth(o.created).equals(r.arg(2))) throw new Fail(-1, "order month does not match");
        return map("orderStatus", o.paid ? "SUCCESS" : "NOTPAY");
    }

    private Object testPaid(Req r) {
        Order o = store.orders.get(r.arg(1));
        if (o == null) throw new Fail(-1, "unknown order");
        if (!o.paid) {
            o.paid = true;
            if (o.coupon != null) o.coupon.used = true;
            User owner = store.users.get(o.userId);
            if (owner != null) Store.applyProduct(owner, o.product);
        }
        return map();
    }

    private Object testPrivileges(Req r) {
        User u = store.users.get(r.arg(1));
        if (u == null) throw new Fail(-1, "unknown user");
        if (!r.body.isJsonArray()) throw new Fail(-1, "a list of privileges is expected");
        List<Privilege> list = new ArrayList<>();
        for (JsonElement e : r.body.getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            String valid = str(p, "validTime");
            list.add(new Privilege(num(p, "type", 0), num(p, "privilege", 0), valid.isEmpty() ? null : valid));
        }
        u.privileges = list;
        return map();
    }

    // ---------------------------------------------------------------- content

    private Object answer(Req r) {
        int solveType = num(r.json(), "solveType", -1);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.data("answers").getAsJsonArray()) {
            if (e.getAsJsonObject().get("solveType").getAsInt() == solveType) found.add(e.getAsJsonObject());
        }
        if (found.isEmpty()) throw new Fail(-1, "unknown solveType");
        JsonObject a = found.get(ThreadLocalRandom.current().nextInt(found.size()));
        return map("context", str(a, "context"), "answerId", str(a, "answerId"), "pageSize", num(a, "pageSize", 0));
    }

    private Object analysis(Req r) {
        String id = str(r.json(), "answerId");
        for (JsonElement e : store.data("answers").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "answerId").equals(id)) return map("analysis", str(a, "analysis"), "music", str(a, "music"), "img", str(a, "img"));
        }
        throw new Fail(-1, "unknown answerId");
    }

    private Object wishes(Req r) {
        JsonObject w = pick(store.data("wishes").getAsJsonArray(), LocalDate.now().getDayOfYear() - 1);
        return map("status", "success", "message", "ok", "context", str(w, "context"), "url", str(w, "url"),
                "shareContext", str(w, "shareContext"), "shareUrl", str(w, "shareUrl"), "banner", str(w, "banner"));
    }

    private Object constellation(Req r) {
        JsonArray signs = store.data("constellation").getAsJsonArray();
        int day = LocalDate.now().getDayOfYear();
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < signs.size(); i++) {
            JsonArray summaries = signs.get(i).getAsJsonObject().getAsJsonArray("summaries");
            list.add(map("constellationIndex", i, "summary", summaries.get((day + i) % summaries.size()).getAsString()));
        }
        return list;
    }

    private Object emotion(Req r) {
        int page = parseInt(r.query.getOrDefault("page", "1"), -1);
        if (page < 1) throw new Fail(-1, "bad page");
        JsonArray items = store.data("emotion").getAsJsonArray();
        int size = 10, total = items.size(), from = Math.min((page - 1) * size, total), to = Math.min(from + size, total);
        List<JsonElement> list = new ArrayList<>();
        for (int i = from; i < to; i++) list.add(items.get(i));
        return map("total", total, "currentPage", page, "totalPage", (total + size - 1) / size, "emotionInfoList", list);
    }

    /** The same mapping as the app's AstrologyElement.forSign (index into ELEMENTS). */
    private static int elementOf(int sign) {
        return switch (sign) {
            case 0, 4, 8 -> 0;      // fire
            case 1, 5, 9 -> 1;      // earth
            case 7, 11, 3 -> 3;     // water
            default -> 2;           // air
        };
    }

    private Object pair(Req r) {
        int men = num(r.json(), "men", -1), women = num(r.json(), "women", -1);
        if (men < 0 || men > 11 || women < 0 || women > 11) throw new Fail(-1, "sign index out of range");
        int lo = Math.min(men, women), hi = Math.max(men, women);
        int a = elementOf(men), b = elementOf(women);
        int percent = 55 + (lo * 7 + hi * 11 + lo * hi) % 35 + (a == b ? 9 : 0);
        JsonObject t = store.obj("pair").getAsJsonObject(ELEMENTS[Math.min(a, b)] + "-" + ELEMENTS[Math.max(a, b)]);
        return map("pairIndex", String.format("%02d", percent), "describe", str(t, "describe"),
                "suggest", str(t, "suggest"), "notice", str(t, "notice"));
    }

    // ---------------------------------------------------------------- diary

    private Diary ownDiary(Req r) {
        long id;
        try {
            id = Long.parseLong(r.arg(1));
        } catch (NumberFormatException e) {
            throw new Fail(-1, "bad diary id");
        }
        Diary d = store.diaries.get(id);
        if (d == null || !d.userId.equals(r.user.id)) throw new Fail(-1, "unknown diary");
        return d;
    }

    private void checkDiaryText(String title, String content) {
        int max = num(store.obj("config").getAsJsonObject("journal"), "contentLength", 1000);
        if (title.isBlank() || content.isBlank()) throw new Fail(-1, "title and content must not be empty");
        if (content.length() > max) throw new Fail(-1, "content longer than " + max);
    }

    private Object diaryList(Req r) {
        int page = parseInt(r.query.getOrDefault("page", "1"), -1), size = parseInt(r.query.getOrDefault("size", "20"), -1);
        if (page < 1 || size < 1) throw new Fail(-1, "bad page or size");
        List<Diary> mine = new ArrayList<>();
        for (Diary d : store.diaries.values()) if (d.userId.equals(r.user.id)) mine.add(d);
        mine.sort(Comparator.comparingInt((Diary d) -> -d.sticky)
                .thenComparing((Diary d) -> d.createDate, Comparator.reverseOrder())
                .thenComparing((Diary d) -> -d.id));
        List<Object> records = new ArrayList<>();
        for (Diary d : mine.subList(Math.min((page - 1) * size, mine.size()), Math.min(page * size, mine.size()))) {
            records.add(map("id", d.id, "title", d.title, "content", d.content, "sticky", d.sticky, "createDate", d.createDate));
        }
        return map("current", page, "total", mine.size(), "size", size, "records", records);
    }

    private Object diaryCreate(Req r) {
        String title = str(r.json(), "title"), content = str(r.json(), "content");
        checkDiaryText(title, content);
        Diary d = new Diary(store.nextDiaryId++, r.user.id);
        d.title = title;
        d.content = content;
        d.createDate = Store.now();
        store.diaries.put(d.id, d);
        return map();
    }

    private Object diaryModify(Req r) {
        Diary d = ownDiary(r);
        String title = str(r.json(), "title"), content = str(r.json(), "content");
        checkDiaryText(title, content);
        d.title = title;
        d.content = content;
        return map();
    }

    private Object diaryStick(Req r) {
        Diary target = ownDiary(r);
        for (Diary d : store.diaries.values()) if (d.userId.equals(r.user.id)) d.sticky = d == target ? 1 : 0;
        return map();
    }

    // ---------------------------------------------------------------- cards

    private Object cardResult(Req r) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : store.data("cards").getAsJsonArray()) names.add(e.getAsString());
        Collections.shuffle(names, ThreadLocalRandom.current());
        r.user.lastCardDay = LocalDate.now();
        return map("cards", new ArrayList<>(names.subList(0, 3)));
    }
}
