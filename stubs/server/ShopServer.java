// Replacement for the app's backend (Constants.hostname), its IM backend (Constants.hostIMName, under /api) and the old
// site (Common.BASE), which cannot be had: one in-memory HTTP server answering every call the app makes
// (the HTTP calls, web pages, images, the update download) on a single port. The catalogue comes from Seed (seed.json); vcodes,
// sessions, users, addresses, orders, stock and IM tokens are real state kept in memory. Extra hooks the app never calls:
// SMS codes are printed on stdout ("SMS to <mobile>: <code>") and readable with vcodeOf(), and the shop's shipping step
// N→D is GET /shop/order/ship?id= or ship(orderId).
// HTTP is served by the JDK's com.sun.net.httpserver on a thread pool.
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers each request on the pool by copying the headers into a case-insensitive map, merging
 * query parameters with a form-encoded body (read only when Content-Type is absent or
 * form-urlencoded), and dispatching on the path in route. Image, web page and download paths are
 * served outside the lock, and every other handler runs while holding lock. A thrown Fail becomes
 * HTTP 200 with its status and message, Forbidden becomes 403, and any other runtime exception
 * becomes 500. After creation an order's status changes only through advance, and its stock is
 * taken when it is placed and returned when it is cancelled.
 */
public class ShopServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final ZoneId SHOP_ZONE = ZoneId.of("Asia/Shanghai");   // the shops' opening hours are Chengdu time
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern IMAGE = Pattern.compile("(.*?)(?:!w(\\d{1,4}))?");   // "<path>!w180" → path, size
    private static final Map<String, String> STATUS = Map.of("N", "待发货", "D", "已发货", "R", "已收货", "C", "已完成", "X", "已取消");
    private static final String JSON = "application/json;charset=UTF-8", HTML = "text/html;charset=UTF-8";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(16, r -> {
        Thread t = new Thread(r, "shop-http");
        t.setDaemon(true);
        return t;
    });
    private final Seed seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private final byte[] apk = apk();

    // State, guarded by lock.
    private final Object lock = new Object();
    private final Map<String, Vcode> vcodes = new HashMap<>();
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>(), imTokens = new HashMap<>();
    private final Map<Long, Address> addresses = new LinkedHashMap<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<String, Integer> heartbeats = new HashMap<>();   // session token → heartbeats received
    private long nextUser = 1001, nextAddress = 501, nextOrder = 100001;

    private record Vcode(String code, long issued) {}
    private static final class User { long id; String mobile, nickname, imToken; }
    private static final class Address { long id, userId; Long community; String receiver, mobile, city, address, favorite; }
    private record Line(long productId, String name, String image, BigDecimal price, int qty) {}
    private record Step(String title, String detail, String tel, long time) {}
    private static final class Order {
        long id, userId, shopId, createdTime; Long shipDate, communityId; boolean seckill; Integer starSpeed, starQuality;
        String status, payment, ship, shipTime, remarks, ticket, receiver, mobile, address, cancelCode, cancelLabel, comment;
        BigDecimal totalPrice, shipCharge, shipFree, shipRealCharge;
        final List<Line> lines = new ArrayList<>();
        final List<Step> steps = new ArrayList<>();
    }

    private record Req(String path, Map<String, String> p, Map<String, String> headers) {
        String get(String k) { return p.get(k); }
        /** A parameter the app may send as absent, "" or the literal "null". */
        String opt(String k) { return blank(p.get(k)); }
        String header(String k) { return blank(headers.get(k)); }
        int num(String k, int def) { long v = ShopServer.num(p.get(k)); return v < 0 || v > 100_000 ? def : (int) v; }
        double coord(String k) {   // "%f" may follow the phone locale and use a decimal comma
            try { return Double.parseDouble(p.get(k).trim().replace(',', '.')); } catch (RuntimeException e) { return 0; }
        }
    }
    private record Reply(int code, String type, byte[] body) {}

    /** A refusal the app shows: HTTP 200 with {status, message}; "n" fails every success rule, login and placing an order read "406". */
    static final class Fail extends IllegalStateException {
        final String status;
        Fail(String status, String message) { super(message); this.status = status; }
    }
    /** A missing or unknown x-session-token where a user is needed: HTTP 403. */
    private static final class Forbidden extends RuntimeException {
        Forbidden() { super("no session", null, false, false); }
    }

    // ---------------------------------------------------------------- public API

    public ShopServer(int port) throws IOException {
        seed = Seed.load(System.getProperty("shop.seed", "stubs/server/seed.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    public void start() { http.start(); }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBase() { return "http://127.0.0.1:" + getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The code last sent by "SMS" to this mobile, or null. */
    public String vcodeOf(String mobile) {
        synchronized (lock) { Vcode v = vcodes.get(mobile); return v == null ? null : v.code; }
    }

    /** How many heartbeats came with this session token. */
    public int heartbeatsOf(String token) {
        synchronized (lock) { return heartbeats.getOrDefault(token, 0); }
    }

    /** The shop ships an order (N→D). Throws IllegalStateException for an unknown order or one not waiting to ship. */
    public void ship(String orderId) {
        synchronized (lock) { shipOrder(orderId); }
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        String base = server.getBase();
        System.out.println("Shop server listening on " + base);
        System.out.println("Point the app at it with: -Dshop.api=" + base + " -Dshop.im=" + base + "/api -Dshop.web=" + base);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
        Reply reply = handle(exchange.getRequestURI(), headers, exchange.getRequestBody().readAllBytes());
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply handle(URI uri, Map<String, String> headers, byte[] body) {
        Map<String, String> params = new LinkedHashMap<>();
        if (uri.getRawQuery() != null) parseForm(uri.getRawQuery(), false, params);
        String type = headers.getOrDefault("Content-Type", "");
        if (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, ISO_8859_1), true, params);
        Req r = new Req(uri.getPath(), params, headers);
        try {
            return route(r);
        } catch (Forbidden e) {
            return json(403, obj("status", "403", "message", "登录超时，请重新登录"));
        } catch (Fail e) {
            return json(obj("status", e.status, "message", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return json(500, obj("status", "n", "message", "服务器内部错误"));
        }
    }

    private static void parseForm(String raw, boolean plusIsSpace, Map<String, String> into) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq), plusIsSpace), eq < 0 ? "" : decode(pair.substring(eq + 1), plusIsSpace));
        }
    }

    /** Percent-decoding over bytes, then UTF-8. */
    private static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && HexFormat.isHexDigit(s.charAt(i + 1)) && HexFormat.isHexDigit(s.charAt(i + 2))) {
                bytes.write(HexFormat.fromHexDigits(s, i + 1, i + 3));
                i += 2;
            } else {
                bytes.write(c == '+' && plusIsSpace ? ' ' : c);
            }
        }
        return bytes.toString(UTF_8);
    }

    private Reply route(Req r) {
        String path = r.path();
        if (path.startsWith("/img/")) return image(path);
        if (path.startsWith("/web/")) return page(path);
        if (path.startsWith("/download/")) return new Reply(200, "application/vnd.android.package-archive", apk);
        synchronized (lock) {
            if (path.startsWith("/api/member/")) return imMember(path.substring("/api/member/".length()));
            return switch (path) {
                case "/v1/user/vcode/get" -> sendVcode(r);
                case "/v1/user/login" -> login(r);
                case "/v1/user/heartbeat" -> heartbeat(r);
                case "/v1/user/update" -> updateNickname(r);
                case "/v1/home" -> home(r);
                case "/v1/home/category" -> categoryProducts(r);
                case "/v1/community/nearby" -> communitiesNearby(r);
                case "/v1/community/search" -> communitySearch(r);
                case "/v1/shop/nearby" -> json(obj("status", "200", "items", nearbyShops(r, "coverage")));
                case "/v1/search/list" -> json(seed.hotKeywords.stream().map(k -> obj("keyword", k)).toList());
                case "/v1/code/list" -> json(obj("status", "200", "items", seed.cancelReasons));
                case "/v1/address/list" -> addressList(r);
                case "/v1/address" -> saveAddress(r, false);
                case "/v1/address/update" -> saveAddress(r, true);
                case "/v1/address/delete" -> deleteAddress(r);
                case "/v1/order" -> placeOrder(r, false);
                case "/v1/seckill" -> placeOrder(r, true);
                case "/v1/order/show" -> json(orderJson(ownOrder(user(r), r.get("id"))));
                case "/v1/order/orderStatus" -> timeline(r);
                case "/v1/order/cancel" -> cancel(r);
                case "/v1/order/confirm" -> confirm(r);
                case "/v1/order/comment" -> comment(r);
                case "/v1/order/notify/delivery" -> hurry(r);
                case "/v1/order/list" -> orderList(r);
                case "/v1/article/list" -> notices(r);
                case "/v1/article/coupon", "/v1/article/share", "/v1/article/aboutus", "/v1/article/join" ->
                        article(path.substring("/v1/article/".length()));
                case "/version" -> version();
                case "/v1/im/token" -> imToken(r);
                case "/api/login" -> imLogin(r);
                case "/shop/findShopNearToDistant.do" -> json(oldSiteShops(r));
                case "/shop/order/ship" -> { shipOrder(r.get("id")); yield ok("已发货"); }   // the shop's own step
                default -> json(404, obj("status", "n", "message", "no such path: " + path));
            };
        }
    }

    // ---------------------------------------------------------------- users, sessions, IM

    private User user(Req r) {
        String token = r.header("x-session-token");
        User u = token == null ? null : sessions.get(token);
        if (u == null) throw new Forbidden();
        return u;
    }

    private Reply sendVcode(Req r) {
        String mobile = r.opt("mobile");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) throw new Fail("n", "手机号格式不正确");
        Vcode last = vcodes.get(mobile);
        if (last != null && System.currentTimeMillis() - last.issued < 30_000) return json(obj("status", "2", "message", "验证码已发送！"));
        String code = String.format("%06d", random.nextInt(1_000_000));
        vcodes.put(mobile, new Vcode(code, System.currentTimeMillis()));
        System.out.println("SMS to " + mobile + ": " + code);
        return ok("短信正在发送");
    }

    private Reply login(Req r) {
        String mobile = r.opt("mobile"), code = r.opt("vcode");
        Vcode v = mobile == null ? null : vcodes.get(mobile);
        if (v == null || !v.code.equals(code) || System.currentTimeMillis() - v.issued > 10 * 60_000) throw new Fail("406", "手机号或验证码错误");
        vcodes.remove(mobile);
        User u = users.values().stream().filter(x -> x.mobile.equals(mobile)).findFirst().orElseGet(() -> {
            User n = new User();
            n.id = nextUser++; n.mobile = mobile;
            users.put(n.id, n);
            return n;
        });
        String token = token();
        sessions.put(token, u);
        Address def = addresses.values().stream().filter(a -> a.userId == u.id && "Y".equals(a.favorite)).findFirst().orElse(null);
        return ok("登录成功", "x-session-token", token, "userId", u.id, "mobile", u.mobile, "nickname", nickname(u),
                "defaultAddress", def == null ? null : addressJson(def));
    }

    private Reply heartbeat(Req r) {
        String token = r.header("x-session-token");
        if (token != null) heartbeats.merge(token, 1, Integer::sum);
        return json(obj("status", "200", "login", token != null && sessions.containsKey(token), "serverTime", System.currentTimeMillis()));
    }

    private Reply updateNickname(Req r) {
        User u = user(r);
        String nickname = r.opt("nickname");
        if (nickname == null || nickname.length() > 20) throw new Fail("n", "昵称须为1-20个字符");
        u.nickname = nickname;
        return ok("修改成功", "nickname", nickname);
    }

    private Reply imToken(Req r) {
        User u = user(r);
        if (u.imToken == null) {
            u.imToken = "im" + token();
            imTokens.put(u.imToken, u);
        }
        return json(obj("status", "200", "imToken", u.imToken));
    }

    private Reply imLogin(Req r) {
        User u = imTokens.get(Objects.requireNonNullElse(r.opt("token"), ""));
        if (u == null) return json(obj("code", "403", "message", "IM登录已失效，请重新登录"));
        return json(obj("code", "OK", "data", obj("rongyunToken", "rc-" + u.imToken, "member", member(u))));
    }

    /** An IM member: a shop's member id is "S/&lt;shopId&gt;", a user's is its numeric id. */
    private Reply imMember(String id) {
        Object member = null;
        if (id.startsWith("S/")) {
            Seed.Shop s = seed.shop(num(id.substring(2)));
            if (s != null) member = obj("id", "S/" + s.id, "nickname", s.name, "avatar", abs(s.image), "mobile", s.mobile);
        } else if (users.containsKey(num(id))) {
            member = member(users.get(num(id)));
        }
        return json(member == null ? obj("code", "404", "message", "用户不存在") : obj("code", "OK", "data", obj("member", member)));
    }

    private Map<String, Object> member(User u) {
        return obj("id", String.valueOf(u.id), "nickname", nickname(u), "avatar", abs("/img/avatar/" + u.id + ".png"), "mobile", u.mobile);
    }

    private static String nickname(User u) {
        return u.nickname != null ? u.nickname : u.mobile.substring(0, 3) + "****" + u.mobile.substring(7);
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---------------------------------------------------------------- catalogue

    /** The shops a home/category call is about: the shopId, else the shops covering the community (query or header). */
    private List<Seed.Shop> shopsFor(Req r) {
        String shopId = r.opt("shopId");
        if (shopId != null) return seed.shops.stream().filter(s -> s.id == num(shopId)).toList();
        String community = r.opt("communityId") != null ? r.opt("communityId") : r.header("communityId");
        long c = num(community);
        return seed.shops.stream().filter(s -> s.coverage.contains(c)).toList();
    }

    /** Products of these shops in one category (null = every non-seckill category) matching the keyword, in seed order. */
    private List<Seed.Product> products(List<Seed.Shop> shops, Long categoryId, String keyword) {
        Set<Long> shopIds = shops.stream().map(s -> s.id).collect(Collectors.toSet());
        String k = keyword == null ? "" : keyword.toLowerCase();
        return seed.products.stream().filter(p -> shopIds.contains(p.shopId)
                && (categoryId == null ? seed.seckillOf(p) == null : p.categoryId == categoryId)
                && (p.name + " " + p.title + " " + p.specification).toLowerCase().contains(k)).toList();
    }

    private Reply home(Req r) {
        List<Seed.Shop> shops = shopsFor(r);
        String keyword = r.opt("name");
        int limit = Math.max(1, r.num("pageSize", 100));
        List<Object> categories = new ArrayList<>();
        for (Seed.Category c : seed.categories) {
            List<Seed.Product> ps = products(shops, c.id, keyword);
            if (!ps.isEmpty()) categories.add(obj("id", c.id, "name", c.name, "image", abs(c.image),
                    "items", ps.stream().limit(limit).map(this::productJson).toList(), "seckills", seckills(c, ps)));
        }
        List<Object> banners = keyword != null || shops.isEmpty() ? List.of() : seed.banners.stream()
                .map(b -> (Object) obj("id", b.id, "title", b.title, "image", abs(b.image), "url", abs("/web/banner/" + b.id))).toList();
        return json(obj("status", "200", "categories", categories, "banners", banners));
    }

    private Reply categoryProducts(Req r) {
        String id = r.opt("id");
        boolean all = id == null || id.equals("0");   // "全部", the app's own category 0
        Seed.Category c = all ? null : seed.category(num(id));
        if (!all && c == null) throw new Fail("n", "分类不存在");
        List<Seed.Product> found = products(shopsFor(r), all ? null : c.id, r.opt("name"));
        int pageSize = Math.max(1, r.num("pageSize", 27)), pageNum = Math.max(1, r.num("pageNum", 1));
        List<Seed.Product> page = page(found, pageNum, pageSize);
        return json(obj("status", "200", "total", found.size(), "pageSize", pageSize, "pageNum", pageNum,
                "items", page.stream().map(this::productJson).toList(), "seckills", all ? List.of() : seckills(c, page)));
    }

    private static List<Object> seckills(Seed.Category c, List<Seed.Product> ps) {
        if (c == null || c.seckill == null) return List.of();
        return ps.stream().map(p -> (Object) obj("id", p.id, "from", c.seckill.from, "to", c.seckill.to)).toList();
    }

    private Map<String, Object> productJson(Seed.Product p) {
        Seed.Shop s = seed.shop(p.shopId);
        BigDecimal market = p.marketPrice == null ? p.price : p.marketPrice;
        return obj("id", p.id, "name", p.name, "title", p.title, "price", money(p.price), "marketPrice", money(market),
                "showMarketPrice", String.valueOf(market.compareTo(p.price) > 0), "specification", p.specification,
                "images", abs(p.image), "stock", p.stock, "categoryId", p.categoryId, "shopId", s.id, "shopName", s.name,
                "shopNotice", s.notice, "shop", shopJson(s, null), "labels", p.label == null ? List.of()
                        : List.of(obj("label", p.label, "image", abs("/img/label/" + p.id + ".png"), "location", "LEFT_UP")));
    }

    private Map<String, Object> shopJson(Seed.Shop s, Long distance) {
        Seed.Community c = seed.community(s.communityId);
        long goods = seed.products.stream().filter(p -> p.shopId == s.id).count();
        int sales = orders.values().stream().filter(o -> o.shopId == s.id && !o.status.equals("X"))
                .flatMap(o -> o.lines.stream()).mapToInt(Line::qty).sum();
        return obj("id", s.id, "name", s.name, "image", abs(s.image), "address", s.address, "mobile", s.mobile,
                "communityId", s.communityId, "communityName", c == null ? null : c.name, "coverage", s.coverage,
                "closed", closed(s) ? "Y" : "N", "openFrom", s.openFrom, "openTo", s.openTo, "shipStart", money(s.shipStart),
                "shipCharge", money(s.shipCharge), "shipFree", money(s.shipFree), "score", s.score, "itemCount", goods,
                "goods", goods, "sales", sales, "notice", s.notice, "longitude", s.longitude, "latitude", s.latitude, "distance", distance);
    }

    /** Closed when the shop says so or outside its opening hours (Chengdu time; "24:00" = midnight). */
    private static boolean closed(Seed.Shop s) {
        if ("Y".equalsIgnoreCase(s.closed)) return true;
        int now = LocalTime.now(SHOP_ZONE).toSecondOfDay() / 60, from = minutes(s.openFrom), to = minutes(s.openTo);
        return from <= to ? now < from || now >= to : now < from && now >= to;
    }

    private static int minutes(String hhmm) {
        String[] t = hhmm.split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    private Map<String, Object> communityJson(Seed.Community c, Long distance) {
        long shops = seed.shops.stream().filter(s -> s.coverage.contains(c.id)).count();
        return obj("id", c.id, "name", c.name, "address", c.address, "longitude", c.longitude, "latitude", c.latitude,
                "shops", shops, "distance", distance);
    }

    private Reply communitiesNearby(Req r) {
        double lng = r.coord("longitude"), lat = r.coord("latitude");
        List<Seed.Community> sorted = seed.communities.stream()
                .sorted(Comparator.comparingLong(c -> metres(lat, lng, c.latitude, c.longitude))).toList();
        return json(obj("status", "200", "total", sorted.size(), "items", page(sorted, r.num("pageNum", 1), r.num("pageSize", 27))
                .stream().map(c -> communityJson(c, metres(lat, lng, c.latitude, c.longitude))).toList()));
    }

    private Reply communitySearch(Req r) {
        String k = Objects.requireNonNullElse(r.get("keyword"), "").trim().toLowerCase();
        return json(obj("status", "200", "items", seed.communities.stream()
                .filter(c -> (c.name + " " + c.address).toLowerCase().contains(k)).map(c -> communityJson(c, null)).toList()));
    }

    /** Shops sorted by distance from the point, only those covering the community when one is given. */
    private List<Map<String, Object>> nearbyShops(Req r, String coverageParam) {
        double lng = r.coord("longitude"), lat = r.coord("latitude");
        String coverage = r.opt(coverageParam);
        return seed.shops.stream().filter(s -> coverage == null || s.coverage.contains(num(coverage)))
                .sorted(Comparator.comparingLong(s -> metres(lat, lng, s.latitude, s.longitude)))
                .map(s -> shopJson(s, metres(lat, lng, s.latitude, s.longitude))).toList();
    }

    /** The old site's list, which ShopList maps through model.Shop: give both the flat getters' fields and the sample's {shop, distance}. */
    private List<Map<String, Object>> oldSiteShops(Req r) {
        List<Map<String, Object>> shops = nearbyShops(r, "coverage");
        for (Map<String, Object> s : shops) {
            s.put("serviceStatus", "Y".equals(s.get("closed")) ? "CLOSED" : "OPEN");
            s.put("shop", new LinkedHashMap<>(s));
        }
        return shops;
    }

    private static long metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6_371_000 * Math.asin(Math.sqrt(a)));
    }

    // ---------------------------------------------------------------- addresses

    private Map<String, Object> addressJson(Address a) {
        Seed.Community c = a.community == null ? null : seed.community(a.community);
        return obj("id", a.id, "userId", a.userId, "receiver", a.receiver, "mobile", a.mobile, "city", a.city,
                "community", a.community, "communityName", c == null ? "" : c.name, "address", a.address, "favorite", a.favorite);
    }

    private Address ownAddress(User u, String id, String failStatus) {
        Address a = addresses.get(num(id));
        if (a == null || a.userId != u.id) throw new Fail(failStatus, "收货地址不存在");
        return a;
    }

    private Reply addressList(Req r) {
        User u = user(r);
        return json(obj("status", "200", "items", addresses.values().stream().filter(a -> a.userId == u.id).map(this::addressJson).toList()));
    }

    private Reply saveAddress(Req r, boolean update) {
        User u = user(r);
        Address a = update ? ownAddress(u, r.get("id"), "n") : new Address();
        String receiver = r.opt("receiver"), mobile = r.opt("mobile"), address = r.opt("address"), community = r.opt("community");
        if (receiver == null) throw new Fail("n", "请填写收货人");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) throw new Fail("n", "手机号格式不正确");
        if (address == null) throw new Fail("n", "请填写详细地址");
        if (community != null && seed.community(num(community)) == null) throw new Fail("n", "小区不存在");
        if (!update) {
            a.id = nextAddress++; a.userId = u.id;
            addresses.put(a.id, a);
        }
        a.receiver = receiver; a.mobile = mobile; a.address = address;
        a.city = Objects.requireNonNullElse(r.opt("city"), "");
        if (community != null) a.community = num(community);   // not sent: keep the old one
        a.favorite = "Y".equals(r.opt("favorite")) ? "Y" : "N";   // the app sends only "Y", for a ticked box
        if (a.favorite.equals("Y")) addresses.values().stream().filter(x -> x.userId == u.id && x != a).forEach(x -> x.favorite = "N");
        return ok(update ? "编辑地址成功" : "添加地址成功", "id", a.id);
    }

    private Reply deleteAddress(Req r) {
        addresses.remove(ownAddress(user(r), r.get("id"), "n").id);
        return ok("删除成功");
    }

    // ---------------------------------------------------------------- orders

    private Reply placeOrder(Req r, boolean seckillCall) {
        User u = user(r);
        JsonArray carts = jsonArray(r.get("cartsJsonStr"));
        if (carts == null || carts.size() != 1 || !carts.get(0).isJsonObject()) throw new Fail("406", "请提交一个店铺的购物车");
        JsonObject cart = carts.get(0).getAsJsonObject();
        Seed.Shop shop = seed.shop(num(text(cart, "id")));
        if (shop == null) throw new Fail("406", "店铺不存在");
        if (closed(shop)) throw new Fail("406", shop.name + "已打烊，暂不接单");
        Address a = ownAddress(u, r.get("addressId"), "406");
        String ship = Objects.requireNonNullElse(r.opt("ship"), ""), payment = Objects.requireNonNullElse(r.opt("payment"), "C");
        if (!ship.equals("D") && !ship.equals("S")) throw new Fail("406", "请选择配送方式");
        if (!payment.equals("C") && !payment.equals("O")) throw new Fail("406", "不支持的支付方式");
        if (ship.equals("D") && a.community != null && !shop.coverage.contains(a.community))
            throw new Fail("406", "收货地址不在" + shop.name + "的配送范围内");

        Map<Seed.Product, Integer> wanted = new LinkedHashMap<>();
        for (JsonElement e : cart.has("carts") && cart.get("carts").isJsonArray() ? cart.getAsJsonArray("carts") : new JsonArray()) {
            JsonObject line = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            Seed.Product p = seed.product(num(text(line, "id")));
            long qty = num(text(line, "qty"));
            if (p == null || p.shopId != shop.id) throw new Fail("406", "商品不存在或已下架");
            if (qty < 1 || qty > 999) throw new Fail("406", p.name + "的数量有误");
            wanted.merge(p, (int) qty, Integer::sum);
        }
        if (wanted.isEmpty()) throw new Fail("406", "购物车是空的");
        boolean seckill = false;
        long now = System.currentTimeMillis();
        for (Map.Entry<Seed.Product, Integer> w : wanted.entrySet()) {
            Seed.Product p = w.getKey();
            Seed.Window window = seed.seckillOf(p);
            if (window != null) {
                if (!seckillCall) throw new Fail("406", p.name + "是秒杀商品，请通过秒杀下单");
                if (now < window.from) throw new Fail("406", "秒杀还未开始");
                if (now > window.to) throw new Fail("406", "秒杀已结束");
                boolean bought = orders.values().stream().anyMatch(o -> o.userId == u.id && !o.status.equals("X")
                        && o.lines.stream().anyMatch(l -> l.productId() == p.id));
                if (w.getValue() > 1 || bought) throw new Fail("406", p.name + "每人限购1件");
                seckill = true;
            }
            if (p.stock < w.getValue()) throw new Fail("406", p.stock == 0 ? p.name + "已抢光" : p.name + "库存不足，仅剩" + p.stock + "件");
        }
        if (seckillCall && !seckill) throw new Fail("406", "订单中没有秒杀商品");
        BigDecimal total = money(wanted.entrySet().stream().map(w -> w.getKey().price.multiply(BigDecimal.valueOf(w.getValue())))
                .reduce(BigDecimal.ZERO, BigDecimal::add));
        if (ship.equals("D") && total.compareTo(shop.shipStart) < 0) throw new Fail("406", shop.name + "满" + money(shop.shipStart) + "元起送");
        String shipTime = ship.equals("D") ? r.opt("shipTime") : null;
        Long shipDate = ship.equals("D") ? shipDate(r.opt("shipDate"), shipTime) : null;

        Order o = new Order();
        o.id = nextOrder++; o.userId = u.id; o.shopId = shop.id; o.createdTime = now; o.status = "N"; o.seckill = seckill;
        o.payment = payment; o.ship = ship; o.shipDate = shipDate; o.shipTime = shipTime;
        o.remarks = Objects.requireNonNullElse(text(cart, "remarks"), "");
        o.ticket = String.format("%06d", random.nextInt(1_000_000));
        // address snapshot; the community comes from the address, else from the communityId header
        Seed.Community c = a.community == null ? null : seed.community(a.community);
        o.receiver = a.receiver; o.mobile = a.mobile; o.address = a.city + "  " + (c == null ? "" : c.name) + "  " + a.address;
        o.communityId = a.community != null ? a.community : (r.header("communityId") == null ? null : num(r.header("communityId")));
        o.totalPrice = total; o.shipCharge = money(shop.shipCharge); o.shipFree = money(shop.shipFree);
        o.shipRealCharge = money(ship.equals("D") && total.compareTo(shop.shipFree) < 0 ? shop.shipCharge : BigDecimal.ZERO);
        wanted.forEach((p, qty) -> {
            p.stock -= qty;
            o.lines.add(new Line(p.id, p.name, p.image, p.price, qty));
        });
        o.steps.add(new Step("订单已提交", "订单已提交，等待" + shop.name + "发货", shop.mobile, now));
        orders.put(o.id, o);
        return ok("订单提交成功", "id", o.id, "totalPrice", o.totalPrice, "shipRealCharge", o.shipRealCharge);
    }

    /** shipDate arrives as the app's DateTimeUtil key (yyyy-MM-dd) or epoch ms; kept as epoch ms at the chosen half hour. */
    private static Long shipDate(String date, String time) {
        if (date == null) return null;
        if (time != null && !time.matches("\\d{2}:\\d{2}")) throw new Fail("406", "送货时间有误");
        try {
            if (date.matches("\\d{10,}")) return Long.parseLong(date);
            LocalTime at = time == null ? LocalTime.NOON : LocalTime.parse(time);
            return LocalDate.parse(date).atTime(at).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeException e) {
            throw new Fail("406", "送货日期有误");
        }
    }

    private Order ownOrder(User u, String id) {
        Order o = orders.get(num(id));
        if (o == null || o.userId != u.id) throw new Fail("n", "订单不存在");
        return o;
    }

    /** One step of N→D→R→C or N→X, recorded on the timeline. */
    private static void advance(Order o, String from, String to, Step step) {
        if (!o.status.equals(from)) throw new Fail("n", "订单" + STATUS.get(o.status) + "，不能执行此操作");
        o.status = to;
        o.steps.add(step);
    }

    private static Step step(String title, String detail, String tel) {
        return new Step(title, detail, tel, System.currentTimeMillis());
    }

    private void shipOrder(String id) {
        Order o = orders.get(num(id));
        if (o == null) throw new Fail("n", "订单不存在");
        Seed.Shop s = seed.shop(o.shopId);
        advance(o, "N", "D", step("商家已发货", o.ship.equals("D") ? s.name + "已发货，正在送货上门，请保持电话畅通"
                : s.name + "已备好商品，请凭取货码" + o.ticket + "到店自提", s.mobile));
    }

    private Reply cancel(Req r) {
        Order o = ownOrder(user(r), r.get("id"));
        String code = r.opt("cancelCode"), label = r.opt("cancelLabel");
        if (label == null) label = seed.cancelReasons.stream().filter(c -> c.code.equals(code)).map(c -> c.cnLabel).findFirst().orElse("用户取消");
        advance(o, "N", "X", step("订单已取消", "取消原因：" + label, null));
        o.cancelCode = code; o.cancelLabel = label;
        o.lines.forEach(l -> seed.product(l.productId()).stock += l.qty());
        return ok("订单取消成功");
    }

    private Reply confirm(Req r) {
        advance(ownOrder(user(r), r.get("id")), "D", "R", step("已确认收货", "您已确认收货，欢迎评价本次购物", null));
        return ok("收货成功");
    }

    private Reply comment(Req r) {
        Order o = ownOrder(user(r), r.get("orderId"));
        int speed = r.num("starSpeed", 5), quality = r.num("starQuality", 5);
        if (speed > 5 || quality > 5) throw new Fail("n", "评分为0-5星");
        advance(o, "R", "C", step("订单已评价", "感谢您的评价", null));
        o.starSpeed = speed; o.starQuality = quality;
        o.comment = Objects.requireNonNullElse(r.get("remarks"), "");
        return ok("评价成功");
    }

    private Reply hurry(Req r) {
        Order o = ownOrder(user(r), r.get("id"));
        if (!o.status.equals("N") || !o.ship.equals("D")) throw new Fail("n", "该订单无需催单");
        Seed.Shop s = seed.shop(o.shopId);
        o.steps.add(step("已催单", "已提醒" + s.name + "尽快发货", s.mobile));
        return ok("催单成功");
    }

    private Reply timeline(Req r) {
        Order o = ownOrder(user(r), r.get("id"));
        List<Object> items = new ArrayList<>();
        for (Step s : o.steps) items.add(0, obj("title", s.title(), "detail", s.detail(), "tel", s.tel(), "createdTime", s.time()));
        return json(obj("status", "200", "id", o.id, "orderStatus", o.status, "items", items));   // newest first
    }

    private Reply orderList(Req r) {
        User u = user(r);
        String status = r.opt("status");   // optional filter, e.g. "N" or "D,R"
        List<Order> mine = orders.values().stream()
                .filter(o -> o.userId == u.id && (status == null || Arrays.asList(status.split(",")).contains(o.status)))
                .sorted(Comparator.comparingLong((Order o) -> o.id).reversed()).toList();
        return json(obj("status", "200", "total", mine.size(),
                "items", page(mine, r.num("pageNum", 1), r.num("pageSize", 20)).stream().map(this::orderJson).toList()));
    }

    /** An order, alone or in the list: "status" is the order status (N/D/R/C/X), never a success flag. */
    private Map<String, Object> orderJson(Order o) {
        Seed.Shop s = seed.shop(o.shopId);
        return obj("id", o.id, "status", o.status, "shopId", s.id, "shopName", s.name, "shopMobile", s.mobile,
                "receiver", o.receiver, "mobile", o.mobile, "address", o.address, "communityId", o.communityId,
                "ticket", o.ticket, "remarks", o.remarks, "ship", o.ship, "payment", o.payment, "shipDate", o.shipDate,
                "shipTime", o.shipTime, "createdTime", o.createdTime, "seckill", String.valueOf(o.seckill),
                "totalPrice", o.totalPrice, "shipCharge", o.shipCharge, "shipFree", o.shipFree, "shipRealCharge", o.shipRealCharge,
                "cancelCode", o.cancelCode, "cancelLabel", o.cancelLabel,
                "starSpeed", o.starSpeed, "starQuality", o.starQuality, "comment", o.comment,
                "items", o.lines.stream().map(l -> obj("id", l.productId(), "name", l.name(), "image", abs(l.image()),
                        "price", money(l.price()), "quantity", l.qty(), "totalPrice", money(l.price().multiply(BigDecimal.valueOf(l.qty()))))).toList());
    }

    // ---------------------------------------------------------------- articles, version, web pages, images, APK

    private Reply notices(Req r) {
        String category = r.opt("category");
        List<Seed.Article> list = category == null || category.equals("notice") ? seed.notices : List.of();
        return json(obj("status", "200", "items", list.stream()   // inline content and no "url" key
                .map(a -> obj("id", a.id, "title", a.title, "content", a.content, "createdTime", daysAgo(a.daysAgo))).toList()));
    }

    private Reply article(String key) {
        Seed.Article a = seed.articles.get(key);
        return json(obj("status", "200", "id", a.id, "title", a.title, "url", abs("/web/article/" + key), "content", a.content,
                "createdTime", daysAgo(a.daysAgo)));
    }

    private long daysAgo(int days) { return seed.loadedAt - days * 86_400_000L; }

    private Reply version() {
        return json(obj("android", obj("version", System.getProperty("shop.version", seed.version.version),
                "url", abs("/download/ixteren.apk"), "forceUpgrade", seed.version.forceUpgrade, "content", seed.version.content)));
    }

    /** W: the pages behind banner and article URLs. */
    private Reply page(String path) {
        String[] part = path.split("/");   // "", "web", "banner" | "article", id
        Seed.Banner b = part.length == 4 && part[2].equals("banner") ? seed.banner(num(part[3])) : null;
        Seed.Article a = part.length == 4 && part[2].equals("article") ? seed.articles.get(part[3]) : null;
        if (b == null && a == null) return new Reply(404, HTML, "<h1>404</h1>".getBytes(UTF_8));
        String title = b != null ? b.title : a.title, content = b != null ? b.content : a.content;
        return new Reply(200, HTML, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + content
                + "</body></html>").getBytes(UTF_8));
    }

    /** IMG: every /img/ path is a PNG, a solid colour picked from the path, sized by the "!wN" suffix (120 px without). */
    private Reply image(String path) {
        Matcher m = IMAGE.matcher(path);
        m.matches();
        int size = m.group(2) == null ? 120 : Math.max(16, Math.min(800, Integer.parseInt(m.group(2))));
        int rgb = 0x808080 | (m.group(1).hashCode() & 0x7F7F7F);
        return new Reply(200, "image/png", pngs.computeIfAbsent(size + "/" + rgb, k -> png(size, rgb)));
    }

    private static byte[] png(int size, int rgb) {
        try {
            byte[] row = new byte[1 + size * 3];   // filter type 0, then RGB pixels
            for (int i = 1; i < row.length; i++) row[i] = (byte) (rgb >> (8 * (2 - (i - 1) % 3)));
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) z.write(row);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** APK: a stand-in package (a zip holding a note) for the update download; UpdateManager only needs the bytes. */
    private static byte[] apk() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write("Update package served by the replacement shop server.\n".getBytes(UTF_8));
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Relative seed URLs point at this server. */
    private String abs(String url) { return url != null && url.startsWith("/") ? getBase() + url : url; }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Reply json(Object body) { return json(200, body); }

    private static Reply json(int code, Object body) { return new Reply(code, JSON, GSON.toJson(body).getBytes(UTF_8)); }

    private static Reply ok(String message, Object... more) {
        Map<String, Object> m = obj("status", "200", "message", message);
        m.putAll(obj(more));
        return json(m);
    }

    private static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        long from = (long) (Math.max(1, pageNum) - 1) * Math.max(1, pageSize);
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + Math.max(1, pageSize)));
    }

    private static BigDecimal money(BigDecimal v) { return v == null ? null : v.setScale(2, RoundingMode.HALF_UP); }

    /** A non-negative number, or -1. */
    private static long num(String s) {
        try { return s == null ? -1 : Math.max(-1, Long.parseLong(s.trim())); } catch (NumberFormatException e) { return -1; }
    }

    private static String blank(String s) { return s == null || s.isBlank() || s.trim().equals("null") ? null : s.trim(); }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonArray jsonArray(String s) {
        try {
            JsonElement e = JsonParser.parseString(Objects.requireNonNullElse(s, ""));
            return e.isJsonArray() ? e.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
