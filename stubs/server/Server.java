// Stand-in for the Bravevel app's backend (NOT the real server): a small local test server working from stubs/server/data.json.

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Usage: java -cp gson-2.10.1.jar stubs/server/Server.java <keystore.p12> <password> [httpPort] [httpsPort] [dataFile]
 * One handler for http and https and every Host; routes by path. State lives in memory,
 * loaded from the data file at start; nothing is written back.
 */
public class Server {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Object LOCK = new Object();
    static final SecureRandom RND = new SecureRandom();
    static final ZoneId CN = ZoneOffset.ofHours(8);
    // Hosts used in the URLs the server hands out (all are app hosts that resolve to this server in tests).
    static final String IMG_HOST = "http://api.shop.example", TRIP_HOST = "http://api.tripshop.example",
            TOUR_HOST = "http://api.tourapp.example", NEWS_HOST = "http://api.newsfeed.example";

    static JsonObject db;                                             // the data file, mutated in memory
    static final Map<String, String> sessions = new HashMap<>();      // token -> user_id
    static final Map<String, Part> uploads = new HashMap<>();         // uploaded file name -> bytes
    static final Map<String, byte[]> pngCache = new HashMap<>();
    static final Map<String, Integer> lastIds = new HashMap<>();      // table -> last id handed out
    static final Map<String, Function<Req, JsonObject>> API = new LinkedHashMap<>();

    record Part(String filename, String type, byte[] data) {}

    /** A parsed request: JSON body (or multipart form fields), uploaded files, and the session token. */
    record Req(JsonObject body, Map<String, Part> files, String token) {
        String s(String k) { return str(body, k).trim(); }
        int i(String k, int def) { return num(body, k, def); }
    }

    /** Thrown by handlers to answer {"code": code, "message": msg}. */
    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    static ApiError err(int code, String msg) { return new ApiError(code, msg); }

    // ------------------------------------------------------------------ start-up

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (args.length < 2) {
            System.err.println("usage: java -cp gson.jar Server.java <keystore.p12> <password> [httpPort] [httpsPort] [dataFile]");
            System.exit(2);
        }
        char[] pass = args[1].toCharArray();
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        int httpsPort = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        Path data = Paths.get(args.length > 4 ? args[4] : "stubs/server/data.json");
        db = JsonParser.parseString(Files.readString(data, StandardCharsets.UTF_8)).getAsJsonObject();
        routes();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", Server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https.createContext("/", Server::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.out.println("stand-in server (not the real backend) on 127.0.0.1:" + httpPort + " (http) and :" + httpsPort
                + " (https), data " + data.toAbsolutePath());
    }

    static void routes() {
        API.put("/uac/login", Server::login);
        API.put("/uac/info", r -> ok("ok", profile(user(r))));
        API.put("/uac/register", Server::register);
        API.put("/uac/reset", Server::reset);
        API.put("/uac/logout", Server::logout);
        API.put("/uac/infoUpdate", Server::infoUpdate);
        API.put("/version/last", r -> ok("ok", map(rows("versions"), v -> obj("version", str(v, "version"),
                "app_url", str(v, "app_url"), "remarks", str(v, "remarks")))));
        API.put("/banner/list", r -> ok("ok", limit(r, map(rows("banners"), b -> obj("ad_id", str(b, "ad_id"),
                "ad_code", str(b, "ad_code"), "article_id", str(b, "article_id"))))));
        API.put("/region/dest", r -> ok("ok", limit(r, regions("dest"))));
        API.put("/region/departure", r -> ok("ok", limit(r, regions("departure"))));
        API.put("/region/destCat", r -> ok("ok", limit(r, regions("destCat"))));
        API.put("/line/list", Server::lineList);
        API.put("/line/search", Server::lineSearch);
        API.put("/shop/list", Server::shopList);
        API.put("/shop/search", Server::shopSearch);
        API.put("/line/info", Server::lineInfo);
        API.put("/line/price", r -> ok("ok", datePrices(good(r.s("goods_id")))));
        API.put("/collect/add", Server::collectAdd);
        API.put("/collect/cancel", Server::collectCancel);
        API.put("/collect/list", Server::collectList);
        API.put("/share/before", Server::shareBefore);
        API.put("/share/success", Server::shareSuccess);
        API.put("/order/list", Server::orderList);
        API.put("/order/info", Server::orderInfo);
        API.put("/news/category", r -> ok("ok", limit(r, map(rows("news_categories"),
                c -> obj("cat_id", str(c, "cat_id"), "cat_name", str(c, "cat_name"))))));
        API.put("/news/articles", Server::newsArticles);
        API.put("/news/article/info", Server::articleInfo);
        API.put("/exchange/list", r -> ok("ok", page(r, map(rows("exchange_goods"), Server::exchangeGoods))));
        API.put("/exchange/info", r -> ok("ok", exchangeGoods(exGood(r.s("goods_id")))));
        API.put("/exchange/order/submit", Server::exchangeSubmit);
        API.put("/exchange/order/list", Server::exchangeOrderList);
        API.put("/exchange/order/info", Server::exchangeOrderInfo);
        API.put("/integral/list", Server::integralList);
        API.put("/integral/receive", Server::integralReceive);
        API.put("/notice/list", Server::noticeList);
        API.put("/notice/read", Server::noticeRead);
        API.put("/notice/remove", Server::noticeRemove);
        API.put("/rank/list", Server::rankList);
        API.put("/rank/mine", Server::rankMine);
    }

    // ------------------------------------------------------------------ HTTP plumbing

    static void handle(HttpExchange ex) throws IOException {
        String scheme = ex instanceof HttpsExchange ? "https" : "http";
        String host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "-");
        String path = ex.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String outcome;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            Function<Req, JsonObject> api = API.get(path);
            if (api == null && path.matches("/(img|upload|video|download|page)/.+")) {
                outcome = serveStatic(ex, path);
            } else {
                JsonObject reply;
                try {
                    if (api == null) throw err(404, "Unknown API path " + path);
                    Req req = parse(ex, in);
                    synchronized (LOCK) { reply = api.apply(req); }
                } catch (ApiError e) {
                    reply = envelope(e.code, e.getMessage(), null);
                } catch (JsonParseException | IllegalStateException e) {
                    reply = envelope(400, "Bad request body: " + e.getMessage(), null);
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
                outcome = "code " + reply.get("code") + " " + reply.get("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] b = GSON.toJson(envelope(500, "Server error: " + e, null)).getBytes(StandardCharsets.UTF_8);
            try { send(ex, 200, "application/json; charset=utf-8", b); } catch (IOException ignored) { }
            outcome = "error " + e;
        }
        System.out.println(Instant.now() + " " + scheme + " " + ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + outcome);
        System.out.flush();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { if (!head) os.write(body); }
    }

    /** JSON body (or multipart form) + token: the body's token when present, else the `token` header. */
    static Req parse(HttpExchange ex, byte[] in) {
        String ct = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        JsonObject body = new JsonObject();
        Map<String, Part> files = new HashMap<>();
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            multipart(in, ct, body, files);
        } else if (new String(in, StandardCharsets.UTF_8).isBlank()) {
            // no body: treat as {}
        } else {
            JsonElement e = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
            if (!e.isJsonObject()) throw err(400, "Request body must be a JSON object");
            body = e.getAsJsonObject();
        }
        String token = str(body, "token").trim();
        if (token.isEmpty()) token = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("token"), "").trim();
        return new Req(body, files, token);
    }

    /** Minimal multipart/form-data parser: text parts go into `fields`, parts with a filename into `files`. */
    static void multipart(byte[] b, String contentType, JsonObject fields, Map<String, Part> files) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) throw err(400, "Multipart request without boundary");
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;   // closing delimiter
            if (start + 1 < b.length && b[start] == '\r' && b[start + 1] == '\n') start += 2;
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            int end = next >= 2 && b[next - 2] == '\r' && b[next - 1] == '\n' ? next - 2 : next;
            int hdrEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd >= 0 && hdrEnd < end) {
                String headers = new String(b, start, hdrEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(b, hdrEnd + 4, end);
                String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
                Matcher t = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                if (filename != null) files.put(name, new Part(filename, t.find() ? t.group(1) : "image/jpeg", data));
                else if (name != null) fields.addProperty(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ small helpers

    static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message == null ? "" : message);
        if (data != null && !data.isJsonNull()) o.add("data", data);
        return o;
    }

    static JsonObject ok(String message, JsonElement data) { return envelope(200, message, data); }

    /** Builds an object from key/value pairs; strings stay strings, numbers numbers, null becomes "". */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e && !e.isJsonNull()) o.add(k, e);
            else if (v instanceof Number n) o.addProperty(k, n);
            else o.addProperty(k, v == null || v instanceof JsonNull ? "" : v.toString());
        }
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k, int def) { return (int) lnum(o, k, def); }

    static long lnum(JsonObject o, String k, long def) {
        try { return (long) Double.parseDouble(str(o, k).trim()); } catch (NumberFormatException e) { return def; }
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Epoch seconds from a number, digits, "yyyy-MM-dd" (12:00:00 UTC) or "yyyy-MM-dd HH:mm[:ss]" (UTC). */
    static long ts(JsonElement e) {
        if (e == null || e.isJsonNull()) return 0;
        String t = e.getAsString().trim();
        if (t.matches("\\d+")) return Long.parseLong(t);
        if (t.length() == 10) return LocalDate.parse(t).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
        return LocalDateTime.parse(t.replace(' ', 'T')).toEpochSecond(ZoneOffset.UTC);
    }

    static long now() { return Instant.now().getEpochSecond(); }

    static String day(long epochSeconds) { return Instant.ofEpochSecond(epochSeconds).atZone(CN).toLocalDate().toString(); }

    static List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(db, table)) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject find(String table, String key, String value) {
        for (JsonObject o : rows(table)) if (str(o, key).equals(value)) return o;
        return null;
    }

    /** Next numeric id for a table: above every id it holds or has handed out (never reused), at least `min`. */
    static String nextId(String table, String key, int min) {
        int max = Math.max(min - 1, lastIds.getOrDefault(table, 0));
        for (JsonObject o : rows(table)) max = Math.max(max, num(o, key, 0));
        lastIds.put(table, max + 1);
        return String.valueOf(max + 1);
    }

    static <T> JsonArray map(List<T> list, Function<T, ? extends JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : list) a.add(f.apply(t));
        return a;
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    /** Page (1-based) of `all` by the request's page/limit; [] past the end. */
    static JsonArray page(Req r, JsonArray all) {
        int page = Math.max(1, r.i("page", 1)), limit = r.i("limit", 10);
        if (limit <= 0) limit = 10;
        JsonArray out = new JsonArray();
        for (long i = (long) (page - 1) * limit; i < Math.min(all.size(), (long) page * limit); i++) out.add(all.get((int) i));
        return out;
    }

    /** First `limit` items (no paging), all when no limit is sent. */
    static JsonArray limit(Req r, JsonArray all) {
        int limit = r.i("limit", 0);
        if (limit <= 0 || limit >= all.size()) return all;
        JsonArray out = new JsonArray();
        for (int i = 0; i < limit; i++) out.add(all.get(i));
        return out;
    }

    static boolean contains(String text, String keyword) {
        return text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String newToken() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ------------------------------------------------------------------ users and sessions

    /** The logged-in user, or code 301 when the token is missing or unknown. */
    static JsonObject user(Req r) {
        JsonObject u = optUser(r);
        if (u == null) throw err(301, r.token().isEmpty() ? "Please log in first" : "Your session has expired, please log in again");
        return u;
    }

    static JsonObject optUser(Req r) {
        String id = sessions.get(r.token());
        return id == null ? null : find("users", "user_id", id);
    }

    static JsonObject userByName(String name) {
        for (JsonObject u : rows("users")) if (str(u, "user_name").equalsIgnoreCase(name)) return u;
        return null;
    }

    static String uid(JsonObject u) { return str(u, "user_id"); }

    static JsonObject profile(JsonObject u) {
        return obj("user_id", uid(u), "user_name", str(u, "user_name"), "real_name", str(u, "real_name"),
                "sex", str(u, "sex"), "address", str(u, "address"), "company", str(u, "company"),
                "mobile_phone", str(u, "mobile_phone"), "email", str(u, "email"), "fb_account", str(u, "fb_account"),
                "headimg", str(u, "headimg"), "business_card", str(u, "business_card"),
                "pay_points", String.valueOf(num(u, "pay_points", 0)),
                "weekRank", String.valueOf(myRank(u, "2").get("rownum").getAsInt()),
                "braveVelRank", String.valueOf(myRank(u, "1").get("rownum").getAsInt()));
    }

    static JsonObject login(Req r) {
        String name = r.s("userName"), pw = r.s("pw");
        if (name.isEmpty() || pw.isEmpty()) throw err(400, "Please enter your user name and password");
        JsonObject u = userByName(name);
        if (u == null || !str(u, "password_md5").equalsIgnoreCase(pw)) throw err(401, "Wrong user name or password");
        String token = newToken();
        sessions.put(token, uid(u));
        return ok("Login successful", obj("token", token, "expire", String.valueOf(now() + 7 * 86400)));
    }

    static JsonObject register(Req r) {
        String name = r.s("userName"), pw = r.s("pw"), confirm = r.s("confirmPW"), code = r.s("referralCode");
        if (name.isEmpty() || pw.isEmpty() || confirm.isEmpty() || code.isEmpty())
            throw err(400, "User name, password, confirmation and referral code are all required");
        if (userByName(name) != null) throw err(409, "The user name \"" + name + "\" is already taken");
        if (!pw.equalsIgnoreCase(confirm)) throw err(400, "The two passwords do not match");
        boolean known = rows("users").stream().anyMatch(u -> str(u, "referral_code").equalsIgnoreCase(code));
        for (JsonElement c : arr(db, "referral_codes")) known |= c.getAsString().equalsIgnoreCase(code);
        if (!known) throw err(404, "Unknown referral code \"" + code + "\"");
        String id = nextId("users", "user_id", 1);
        JsonObject u = obj("user_id", id, "user_name", name, "password_md5", pw.toLowerCase(Locale.ROOT),
                "referral_code", "BV" + id, "referred_by", code, "real_name", "", "sex", "1", "address", "",
                "company", "", "mobile_phone", "", "email", "", "fb_account", "",
                "headimg", IMG_HOST + "/img/avatar-default.png", "business_card", "", "pay_points", 0, "tasks", new JsonObject());
        db.getAsJsonArray("users").add(u);
        return ok("Registration successful, please log in", null);
    }

    static JsonObject reset(Req r) {
        JsonObject u = user(r);
        String oldPw = r.s("oldPW"), newPw = r.s("newPW"), confirm = r.s("confirmPW");
        if (oldPw.isEmpty() || newPw.isEmpty() || confirm.isEmpty()) throw err(400, "Please fill in all password fields");
        if (!str(u, "password_md5").equalsIgnoreCase(oldPw)) throw err(403, "The old password is wrong");
        if (!newPw.equalsIgnoreCase(confirm)) throw err(400, "The new passwords do not match");
        u.addProperty("password_md5", newPw.toLowerCase(Locale.ROOT));
        sessions.remove(r.token());
        return ok("Password changed, please log in again", null);
    }

    /** 301 without a token; an unknown (stale) token still logs out with 200 so the app clears its session. */
    static JsonObject logout(Req r) {
        if (r.token().isEmpty()) throw err(301, "Please log in first");
        sessions.remove(r.token());
        return ok("You have logged out", null);
    }

    static JsonObject infoUpdate(Req r) {
        JsonObject u = user(r);
        String name = r.s("user_name");
        if (r.body().has("user_name")) {
            if (name.isEmpty()) throw err(400, "User name cannot be empty");
            JsonObject other = userByName(name);
            if (other != null && other != u) throw err(409, "The user name \"" + name + "\" is already taken");
        }
        for (String k : List.of("user_name", "real_name", "mobile_phone", "email", "address", "company", "fb_account"))
            if (r.body().has(k)) u.addProperty(k, r.s(k));
        if (r.body().has("sex")) u.addProperty("sex", "2".equals(r.s("sex")) ? "2" : "1");
        for (String field : List.of("headimg", "business_card")) {
            Part p = r.files().get(field);
            if (p == null || p.data().length == 0) continue;
            String ext = p.filename().matches(".*\\.(?i)(png|gif|webp|jpe?g)$")
                    ? p.filename().substring(p.filename().lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
            String file = "u" + uid(u) + "-" + field.replace('_', '-') + "-" + (uploads.size() + 1) + ext;
            uploads.put(file, p);
            u.addProperty(field, IMG_HOST + "/upload/" + file);
        }
        return ok("Profile saved", obj("headimg", str(u, "headimg"), "businessCard", str(u, "business_card")));
    }

    // ------------------------------------------------------------------ catalogue

    static JsonArray regions(String kind) {
        JsonArray src = db.getAsJsonObject("regions").getAsJsonArray(kind);
        return map(list(src), g -> obj("region_id", str(g, "region_id"), "region_name", str(g, "region_name"),
                "name_en", str(g, "name_en"), "image", str(g, "image")));
    }

    static JsonObject good(String id) {
        JsonObject g = find("goods", "goods_id", id);
        if (g == null) throw err(404, "Line " + (id.isEmpty() ? "(none)" : id) + " not found");
        return g;
    }

    static JsonArray datePrices(JsonObject g) {
        return map(list(arr(g, "datePrice")), d -> obj("id", str(d, "id"), "date", ts(d.get("date")),
                "price", str(d, "price"), "profit", str(d, "profit"), "reserved", str(d, "reserved"), "stock", str(d, "stock")));
    }

    /** The date row whose date equals `date` (epoch seconds), else the first one. */
    static JsonObject dateRow(JsonObject g, long date) {
        List<JsonObject> dates = list(arr(g, "datePrice"));
        for (JsonObject d : dates) if (ts(d.get("date")) == date) return d;
        return dates.isEmpty() ? new JsonObject() : dates.get(0);
    }

    static long firstDate(JsonObject g) { return ts(dateRow(g, -1).get("date")); }

    /** The LineItem of line/list, line/search, shop/list and shop/search. */
    static JsonObject lineItem(JsonObject g) {
        return obj("goods_id", str(g, "goods_id"), "goods_name", str(g, "goods_name"), "departure", str(g, "departure"),
                "destination", str(g, "destination"), "travel", str(g, "travel"),
                "share_count", String.valueOf(num(g, "share_count", 0)), "collect_count", String.valueOf(num(g, "collect_count", 0)),
                "goods_img", str(g, "goods_img"), "goods_thumb", str(g, "goods_thumb"), "is_hot", num(g, "is_hot", 0) == 1 ? 1 : 0,
                "datePrice", datePrices(g));
    }

    static JsonObject lines(Req r, java.util.function.Predicate<JsonObject> filter) {
        return ok("ok", page(r, map(rows("goods").stream().filter(filter).filter(g -> arr(g, "datePrice").size() > 0).toList(),
                Server::lineItem)));
    }

    static boolean any(String v) { return v.isEmpty() || v.equals("0"); }

    static boolean matches(JsonObject g, String keyword) {
        return keyword.isEmpty() || contains(str(g, "goods_name"), keyword) || contains(str(g, "destination"), keyword);
    }

    static JsonObject lineList(Req r) {
        String type = r.s("type"), dep = r.s("departure_id");
        return lines(r, g -> (type.isEmpty() || arr(g, "types").asList().stream().anyMatch(e -> e.getAsString().equals(type)))
                && (any(dep) || str(g, "departure_id").equals(dep)));
    }

    static JsonObject lineSearch(Req r) {
        String kw = r.s("keyword"), dest = r.s("dest_id");
        return lines(r, g -> matches(g, kw) && (any(dest) || str(g, "dest_id").equals(dest)));
    }

    static JsonObject shopList(Req r) {
        String cat = r.s("dest_cat");
        return lines(r, g -> any(cat) || str(g, "dest_cat").equals(cat));
    }

    static JsonObject shopSearch(Req r) {
        String kw = r.s("keyword");
        return lines(r, g -> matches(g, kw));
    }

    static JsonObject lineInfo(Req r) {
        JsonObject g = good(r.s("id"));
        JsonObject u = optUser(r), fav = u == null ? null : collection(u, str(g, "goods_id"));
        String id = str(g, "goods_id");
        JsonArray schedule = map(list(arr(g, "schedule")), s -> {
            JsonObject o = obj("title", str(s, "title"), "content", str(s, "content"));
            if (s.has("images") && s.get("images").isJsonArray()) o.add("images", s.get("images").deepCopy());
            return o;
        });
        JsonArray gallery = map(list(arr(g, "gallery")), x -> obj("img_id", str(x, "img_id"),
                "img_url", str(x, "img_url"), "thumb_url", str(x, "thumb_url")));
        JsonArray recTrip = new JsonArray();
        for (JsonElement e : arr(g, "recTrip")) {
            JsonObject t = find("goods", "goods_id", e.getAsString());
            if (t == null || arr(t, "datePrice").size() == 0) continue;
            recTrip.add(obj("goods_id", str(t, "goods_id"), "goods_img", str(t, "goods_img"), "goods_name", str(t, "goods_name"),
                    "price", str(dateRow(t, -1), "price"), "travel_date", String.valueOf(firstDate(t))));
        }
        JsonObject d = obj("goods_id", id, "goods_name", str(g, "goods_name"), "departure", str(g, "departure"),
                "destination", str(g, "destination"), "travel", str(g, "travel"),
                "share_count", String.valueOf(num(g, "share_count", 0)), "collect_count", String.valueOf(num(g, "collect_count", 0)),
                "goods_img", str(g, "goods_img"), "goods_thumb", str(g, "goods_thumb"),
                "cost_include", str(g, "cost_include"), "cost_exclude", str(g, "cost_exclude"), "notice", str(g, "notice"),
                "note", str(g, "note"), "remind", str(g, "remind"), "goods_desc", str(g, "goods_desc"),
                "is_collect", fav == null ? "0" : str(fav, "rec_id"),
                "highlightsUrl", TRIP_HOST + "/page/highlights/" + id, "visaUrl", TRIP_HOST + "/page/visa/" + id,
                "is_hot", num(g, "is_hot", 0) == 1 ? 1 : 0, "datePrice", datePrices(g),
                "schedule", schedule, "gallery", gallery, "recTrip", recTrip);
        return ok("ok", d);
    }

    // ------------------------------------------------------------------ favourites and sharing

    static JsonObject collection(JsonObject u, String goodsId) {
        for (JsonObject c : rows("collections"))
            if (str(c, "user_id").equals(uid(u)) && str(c, "goods_id").equals(goodsId)) return c;
        return null;
    }

    static void bump(JsonObject o, String key, int delta) { o.addProperty(key, Math.max(0, num(o, key, 0) + delta)); }

    static JsonObject collectAdd(Req r) {
        JsonObject u = user(r), g = good(r.s("goods_id"));
        JsonObject c = collection(u, str(g, "goods_id"));
        if (c != null) return ok("Already in your favourites", obj("rec_id", str(c, "rec_id")));
        String rec = nextId("collections", "rec_id", 501);
        db.getAsJsonArray("collections").add(obj("rec_id", rec, "user_id", uid(u), "goods_id", str(g, "goods_id"),
                "travel_date", firstDate(g)));
        bump(g, "collect_count", 1);
        return ok("Added to favourites", obj("rec_id", rec));
    }

    static JsonObject collectCancel(Req r) {
        JsonObject u = user(r);
        String rec = r.s("rec_id");
        JsonArray all = db.getAsJsonArray("collections");
        for (int i = 0; i < all.size(); i++) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (str(c, "rec_id").equals(rec) && str(c, "user_id").equals(uid(u))) {
                all.remove(i);
                JsonObject g = find("goods", "goods_id", str(c, "goods_id"));
                if (g != null) bump(g, "collect_count", -1);
                return ok("Removed from favourites", null);
            }
        }
        throw err(404, "This line is not in your favourites");
    }

    static JsonObject collectList(Req r) {
        JsonObject u = user(r);
        List<JsonObject> mine = new ArrayList<>(rows("collections").stream().filter(c -> str(c, "user_id").equals(uid(u))).toList());
        Collections.reverse(mine);   // newest first
        JsonArray out = new JsonArray();
        for (JsonObject c : mine) {
            JsonObject g = find("goods", "goods_id", str(c, "goods_id"));
            if (g == null) continue;
            JsonObject d = dateRow(g, ts(c.get("travel_date")));
            out.add(obj("goods_id", str(g, "goods_id"), "departure", str(g, "departure"), "destination", str(g, "destination"),
                    "travel", str(g, "travel"), "goods_img", str(g, "goods_img"), "goods_thumb", str(g, "goods_thumb"),
                    "price", str(d, "price"), "profit", str(d, "profit"), "travel_date", ts(d.get("date")),
                    "reserved", str(d, "reserved"), "stock", str(d, "stock"), "rec_id", str(c, "rec_id")));
        }
        return ok("ok", page(r, out));
    }

    static JsonObject shareBefore(Req r) {
        JsonObject u = user(r), g = good(r.s("goods_id"));
        long date = lnum(r.body(), "travel_date", 0);
        if (date <= 0) date = firstDate(g);
        return ok("ok", obj("shareUrl", TRIP_HOST + "/page/share/" + str(g, "goods_id") + "?d=" + date + "&u=" + uid(u)));
    }

    /** Counts the share and advances the user's share tasks (type 1). */
    static JsonObject shareSuccess(Req r) {
        JsonObject u = user(r), g = good(r.s("goods_id"));
        bump(g, "share_count", 1);
        for (JsonObject t : rows("tasks")) {
            if (num(t, "type", 0) != 1) continue;
            JsonObject p = progress(u, str(t, "id"));
            if (num(p, "complete_num", 0) < num(t, "target_num", 1)) bump(p, "complete_num", 1);
        }
        return ok("Thanks for sharing", null);
    }

    // ------------------------------------------------------------------ tour orders

    static JsonObject orderList(Req r) {
        JsonObject u = user(r);
        String status = r.s("order_status");
        List<JsonObject> mine = rows("orders").stream().filter(o -> str(o, "user_id").equals(uid(u)))
                .filter(o -> status.isEmpty() || status.equals("-1") || String.valueOf(num(o, "order_status", 0)).equals(status)).toList();
        return ok("ok", page(r, map(mine, o -> obj("id", str(o, "id"), "order_sn", str(o, "order_sn"),
                "departure", str(o, "departure"), "destination", str(o, "destination"), "contact_phone", str(o, "contact_phone"),
                "price", str(o, "price"), "travel_num", str(o, "travel_num"), "add_time", ts(o.get("add_time")),
                "order_status", num(o, "order_status", 0)))));
    }

    static JsonObject myRow(String table, String key, JsonObject u, String id, String what) {
        JsonObject o = find(table, key, id);
        if (o == null || !str(o, "user_id").equals(uid(u))) throw err(404, what + " " + (id.isEmpty() ? "(none)" : id) + " not found");
        return o;
    }

    static JsonObject orderInfo(Req r) {
        JsonObject o = myRow("orders", "id", user(r), r.s("order_id"), "Order");
        return ok("ok", obj("orderUrl", TOUR_HOST + "/page/order/" + str(o, "id")));
    }

    // ------------------------------------------------------------------ news

    static JsonObject article(JsonObject a) {
        JsonArray images = new JsonArray();
        for (JsonElement e : arr(a, "images")) if (images.size() < 3) images.add(e.getAsString());
        int type = num(a, "show_type", 3);
        return obj("article_id", str(a, "article_id"), "cat_id", str(a, "cat_id"), "title", str(a, "title"),
                "author", str(a, "author"), "content", str(a, "content"), "click_count", String.valueOf(num(a, "click_count", 0)),
                "add_time", ts(a.get("add_time")), "show_type", type >= 1 && type <= 4 ? type : 3,
                "file_url", str(a, "file_url"), "images", images);
    }

    static JsonObject newsArticles(Req r) {
        String cat = r.s("cat_id");
        return ok("ok", page(r, map(rows("articles").stream().filter(a -> any(cat) || str(a, "cat_id").equals(cat)).toList(),
                Server::article)));
    }

    /** Union shape for both hosts: article fields + contentUrl (newsfeed page) + relation[] (tourapp video page). */
    static JsonObject articleInfo(Req r) {
        String id = r.s("article_id");
        JsonObject a = find("articles", "article_id", id);
        if (a == null) throw err(404, "Article " + (id.isEmpty() ? "(none)" : id) + " not found");
        bump(a, "click_count", 1);
        JsonObject d = article(a);
        d.addProperty("contentUrl", NEWS_HOST + "/page/article/" + id);
        JsonArray relation = new JsonArray();
        for (JsonElement e : arr(a, "relation")) {
            JsonObject rel = find("articles", "article_id", e.getAsString());
            if (rel != null) relation.add(article(rel));
        }
        d.add("relation", relation);
        return ok("ok", d);
    }

    // ------------------------------------------------------------------ points mall

    static JsonObject exGood(String id) {
        JsonObject g = find("exchange_goods", "goods_id", id);
        if (g == null) throw err(404, "Gift " + (id.isEmpty() ? "(none)" : id) + " not found");
        return g;
    }

    static JsonObject exchangeGoods(JsonObject g) {
        return obj("goods_id", str(g, "goods_id"), "goods_name", str(g, "goods_name"),
                "integral", String.valueOf(num(g, "integral", 0)), "goods_img", str(g, "goods_img"), "goods_desc", str(g, "goods_desc"));
    }

    static JsonObject exchangeSubmit(Req r) {
        JsonObject u = user(r), g = exGood(r.s("goods_id"));
        int count = r.i("goods_number", 0);
        if (count < 1) throw err(400, "Please choose at least one item");
        for (String k : List.of("consignee", "mobile", "email", "address"))
            if (r.s(k).isEmpty()) throw err(400, "Please fill in the " + k);
        int cost = num(g, "integral", 0) * count, have = num(u, "pay_points", 0);
        if (cost > have) throw err(402, "Not enough points: this exchange needs " + cost + " points, you have " + have);
        u.addProperty("pay_points", have - cost);
        String id = nextId("exchange_orders", "order_id", 9001);
        long t = now();
        String sn = "EX" + Instant.ofEpochSecond(t).atZone(CN).format(DateTimeFormatter.ofPattern("yyyyMMdd")) + id;
        db.getAsJsonArray("exchange_orders").asList().add(0, obj("order_id", id, "user_id", uid(u), "order_sn", sn,
                "goods_id", str(g, "goods_id"), "goods_number", count, "consignee", r.s("consignee"), "mobile", r.s("mobile"),
                "email", r.s("email"), "address", r.s("address"), "add_time", t, "orderStatus", 1));
        return ok("Exchange submitted: " + cost + " points spent, " + (have - cost) + " left", null);
    }

    static JsonObject exchangeOrderList(Req r) {
        JsonObject u = user(r);
        List<JsonObject> mine = rows("exchange_orders").stream().filter(o -> str(o, "user_id").equals(uid(u))).toList();
        return ok("ok", page(r, map(mine, o -> {
            JsonObject g = Objects.requireNonNullElse(find("exchange_goods", "goods_id", str(o, "goods_id")), new JsonObject());
            int n = num(o, "goods_number", 1);
            return obj("order_id", str(o, "order_id"), "order_sn", str(o, "order_sn"), "goods_name", str(g, "goods_name"),
                    "goods_number", String.valueOf(n), "mobile", str(o, "mobile"), "goods_amount", "0.00",
                    "integral", String.valueOf(num(g, "integral", 0) * n), "add_time", ts(o.get("add_time")),
                    "orderStatus", num(o, "orderStatus", 1));
        })));
    }

    static JsonObject exchangeOrderInfo(Req r) {
        JsonObject o = myRow("exchange_orders", "order_id", user(r), r.s("order_id"), "Exchange order");
        JsonObject g = Objects.requireNonNullElse(find("exchange_goods", "goods_id", str(o, "goods_id")), new JsonObject());
        return ok("ok", obj("order_id", str(o, "order_id"), "goods_number", String.valueOf(num(o, "goods_number", 1)),
                "consignee", str(o, "consignee"), "address", str(o, "address"), "mobile", str(o, "mobile"),
                "email", str(o, "email"), "goodsInfo", exchangeGoods(g)));
    }

    // ------------------------------------------------------------------ points tasks

    /** The user's progress on a task: {complete_num, is_receive}, created on first use. */
    static JsonObject progress(JsonObject u, String taskId) {
        if (!u.has("tasks") || !u.get("tasks").isJsonObject()) u.add("tasks", new JsonObject());
        JsonObject all = u.getAsJsonObject("tasks");
        if (!all.has(taskId)) all.add(taskId, obj("complete_num", 0, "is_receive", 0));
        return all.getAsJsonObject(taskId);
    }

    static JsonObject integralList(Req r) {
        JsonObject u = user(r);
        return ok("ok", page(r, map(rows("tasks"), t -> {
            JsonObject p = progress(u, str(t, "id"));
            int done = num(p, "complete_num", 0), target = num(t, "target_num", 1);
            return obj("id", str(t, "id"), "title", str(t, "title"), "integral", String.valueOf(num(t, "integral", 0)),
                    "complete_num", String.valueOf(Math.min(done, target)), "target_num", String.valueOf(target),
                    "type", num(t, "type", 1), "is_receive", num(p, "is_receive", 0) == 1 ? 1 : 0,
                    "is_complete", done >= target ? 1 : 0);
        })));
    }

    static JsonObject integralReceive(Req r) {
        JsonObject u = user(r);
        String id = r.s("id");
        JsonObject t = find("tasks", "id", id);
        if (t == null) throw err(404, "Task " + (id.isEmpty() ? "(none)" : id) + " not found");
        JsonObject p = progress(u, id);
        int done = num(p, "complete_num", 0), target = num(t, "target_num", 1), points = num(t, "integral", 0);
        if (num(p, "is_receive", 0) == 1) throw err(400, "You have already received this reward");
        if (done < target) throw err(400, "Task not completed yet (" + done + "/" + target + ")");
        p.addProperty("is_receive", 1);
        bump(u, "pay_points", points);
        return ok("Received " + points + " points", null);
    }

    // ------------------------------------------------------------------ notices

    static JsonObject noticeList(Req r) {
        JsonObject u = user(r);
        return ok("ok", page(r, map(rows("notices").stream().filter(n -> str(n, "user_id").equals(uid(u))).toList(),
                n -> obj("id", str(n, "id"), "title", str(n, "title"), "content", str(n, "content"),
                        "add_time", ts(n.get("add_time")), "is_read", num(n, "is_read", 0) == 1 ? 1 : 0))));
    }

    static JsonObject noticeRead(Req r) {
        myRow("notices", "id", user(r), r.s("id"), "Notice").addProperty("is_read", 1);
        return ok("Notice marked as read", null);
    }

    static JsonObject noticeRemove(Req r) {
        JsonObject n = myRow("notices", "id", user(r), r.s("id"), "Notice");
        db.getAsJsonArray("notices").remove(n);
        return ok("Notice deleted", null);
    }

    // ------------------------------------------------------------------ share ranking

    /** Ranking of a type ("1" overall, "2" week), highest points first, rownum from 1. */
    static List<JsonObject> ranking(String type) {
        JsonElement src = db.getAsJsonObject("ranks").get(type);
        if (src == null || !src.isJsonArray()) throw err(400, "Unknown ranking type \"" + type + "\"");
        List<JsonObject> rows = new ArrayList<>(list(src.getAsJsonArray()));
        rows.sort(Comparator.comparingInt((JsonObject o) -> num(o, "points", 0)).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            JsonObject u = row.has("user_id") ? find("users", "user_id", str(row, "user_id")) : null;
            out.add(obj("rownum", out.size() + 1, "user_id", str(row, "user_id"),
                    "user_name", u != null ? str(u, "user_name") : str(row, "user_name"),
                    "points", String.valueOf(num(row, "points", 0)), "headimg", u != null ? str(u, "headimg") : str(row, "headimg")));
        }
        return out;
    }

    /** The user's row; a user not in the ranking comes after the last one with 0 points. */
    static JsonObject myRank(JsonObject u, String type) {
        List<JsonObject> all = ranking(type);
        for (JsonObject row : all) if (str(row, "user_id").equals(uid(u))) return row;
        return obj("rownum", all.size() + 1, "user_id", uid(u), "user_name", str(u, "user_name"), "points", "0", "headimg", str(u, "headimg"));
    }

    static JsonObject rankRow(JsonObject row) {
        return obj("rownum", row.get("rownum").getAsInt(), "user_name", str(row, "user_name"),
                "points", str(row, "points"), "headimg", str(row, "headimg"));
    }

    static JsonObject rankList(Req r) {
        user(r);
        return ok("ok", page(r, map(ranking(r.s("type")), Server::rankRow)));
    }

    static JsonObject rankMine(Req r) {
        return ok("ok", rankRow(myRank(user(r), r.s("type"))));
    }

    // ------------------------------------------------------------------ images, uploads, video, web pages

    static String serveStatic(HttpExchange ex, String path) throws IOException {
        String[] seg = path.split("/", 4);   // "", kind, name[, rest]
        String kind = seg[1], name = seg[2];
        switch (kind) {
            case "img" -> { send(ex, 200, "image/png", png(path)); return "image"; }
            case "upload" -> {
                Part p;
                synchronized (LOCK) { p = uploads.get(name); }
                if (p == null) { send(ex, 404, "text/plain", "no such upload".getBytes()); return "404"; }
                send(ex, 200, p.type(), p.data());
                return "upload " + p.data().length + " bytes";
            }
            case "video" -> {
                // The MP4 format needs more than a header: only the first 12 bytes here form an
                // "ftyp" box header (declared size 24, brand "isom"), and the rest of the 2048
                // bytes are zeros. With no "moov" box and no media data, a player can read the
                // type but has nothing to play.
                byte[] b = new byte[2048];   // placeholder bytes with an mp4 "ftyp" box header
                System.arraycopy(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'}, 0, b, 0, 12);
                send(ex, 200, "video/mp4", b);
                return "video";
            }
            case "download" -> { send(ex, 200, "application/vnd.android.package-archive", "stand-in apk".getBytes()); return "download"; }
            default -> {
                String html;
                synchronized (LOCK) { html = pageHtml(name, seg.length > 3 ? seg[3] : "", ex.getRequestURI().getQuery()); }
                if (html == null) { send(ex, 404, "text/html; charset=utf-8", html("Not found", "<p>No such page.</p>")); return "404"; }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return "page";
            }
        }
    }

    /** A solid-colour PNG; the colour is derived from the path so different images look different. */
    static synchronized byte[] png(String path) throws IOException {
        byte[] cached = pngCache.get(path);
        if (cached != null) return cached;
        // Whatever picture the /img/ URL names, the response is a 64×64 PNG filled with one
        // colour. The hue is taken from the low 16 bits of the path's hashCode, so the same path
        // always gives the same bytes, and different paths usually give different colours.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        pngCache.put(path, out.toByteArray());
        return out.toByteArray();
    }

    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** Pages for highlightsUrl, visaUrl, orderUrl, contentUrl and shareUrl; null when the id is unknown. */
    static String pageHtml(String kind, String id, String query) {
        byte[] page;
        switch (kind) {
            case "highlights", "visa", "share" -> {
                JsonObject g = find("goods", "goods_id", id);
                if (g == null) return null;
                String title = str(g, "departure") + " TO " + str(g, "destination");
                if (kind.equals("highlights")) {
                    StringBuilder sb = new StringBuilder("<p><b>" + esc(str(g, "goods_name")) + "</b>, " + esc(str(g, "travel")) + " days</p>");
                    sb.append(str(g, "highlights"));
                    for (JsonObject x : list(arr(g, "gallery"))) sb.append("<img width=\"100%\" src=\"").append(esc(str(x, "img_url"))).append("\">");
                    page = html(title + " - Highlights", sb.toString());
                } else if (kind.equals("visa")) {
                    page = html(title + " - Visa", "<p>" + esc(str(g, "visa")) + "</p>");
                } else {
                    Matcher m = Pattern.compile("(?:^|&)d=(\\d+)").matcher(query == null ? "" : query);
                    JsonObject d = dateRow(g, m.find() ? Long.parseLong(m.group(1)) : -1);
                    page = html(title, "<p><b>" + esc(str(g, "goods_name")) + "</b></p><img width=\"100%\" src=\"" + esc(str(g, "goods_img"))
                            + "\"><p>Departure " + day(ts(d.get("date"))) + ": " + esc(str(d, "price")) + "</p>");
                }
            }
            case "order" -> {
                JsonObject o = find("orders", "id", id);
                if (o == null) return null;
                String[] status = {"Booked", "Completed", "Cancel"};
                int s = num(o, "order_status", 0);
                page = html("Order " + str(o, "order_sn"), "<table>"
                        + "<tr><td>Route</td><td>" + esc(str(o, "departure") + " to " + str(o, "destination")) + "</td></tr>"
                        + "<tr><td>Travellers</td><td>" + esc(str(o, "travel_num")) + "</td></tr>"
                        + "<tr><td>Price</td><td>" + esc(str(o, "price")) + "</td></tr>"
                        + "<tr><td>Contact</td><td>" + esc(str(o, "contact_phone")) + "</td></tr>"
                        + "<tr><td>Booked on</td><td>" + day(ts(o.get("add_time"))) + "</td></tr>"
                        + "<tr><td>Status</td><td>" + (s >= 0 && s <= 2 ? status[s] : "Booked") + "</td></tr></table>");
            }
            case "article" -> {
                JsonObject a = find("articles", "article_id", id);
                if (a == null) return null;
                StringBuilder sb = new StringBuilder("<p><i>" + esc(str(a, "author")) + ", " + day(ts(a.get("add_time"))) + "</i></p>");
                sb.append(str(a, "content"));
                page = html(str(a, "title"), sb.toString());
            }
            default -> { return null; }
        }
        return new String(page, StandardCharsets.UTF_8);
    }
}
