/*
 * Stand-in of the shop's backend for tests and the start command. The real backend can't be had,
 * so this small server on loopback keeps the shop's state in memory, loaded from one seed data file
 * (stubs/data/shop.json), and answers only the endpoints the app calls.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

    private static final int PAGE = 10;
    private static final String COOKIE = "SHOPSID";
    private static final String USER_KEYS = "uxid email photo realname phone company address1 address2 address3 address4 address5 msgid verified level latitude longitude map_latitude map_longitude map_address location_id location_province location_city";
    private static final String SHIP_KEYS = "realname email company phone address1 address2 address3 address4 address5 dropship location_id location_province location_city";
    private static final String[][] THREADS = {{"product", "PRODUCT", "product_uxid"}, {"order", "ORDER", "transaction_uxid"},
            {"order_confirm", "ORDER_CONFIRM", "transaction_uxid"}, {"order_finish", "ORDER_FINISH", "transaction_uxid"},
            {"custservice", "CUSTOMER_SERVICE", "custservice_uxid"}};

    private final File dir;
    private JSONObject account;
    private JSONArray banners;
    private String privacy;
    private List<JSONObject> categories, products, photos, provinces, cities, custservices, ratings, broadcasts,
            users, transactions, carts, comments;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long seq;

    /** One request: its text params, the uploaded file if any, and the signed-in customer's uxid (or null). */
    private static class Req {
        Map<String, String> p = new HashMap<>();
        byte[] file;
        String uid;
        HttpExchange ex;

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private ShopServer(File dir) {
        this.dir = dir;
    }

    /** Starts one server per JVM (the system property eqioz.host guards it) and returns its host URL. */
    public static synchronized String start() {
        String host = System.getProperty("eqioz.host");
        if (host != null) {
            return host;
        }
        try {
            ShopServer shop = new ShopServer(new File(System.getProperty("eqioz.stubs", "stubs")));
            shop.load();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", shop::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "shop-stub");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits the daemon flag of the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("eqioz.host", host);
            return host;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reloads the seed into the running server (through HTTP, so it works from any class loader). */
    public static void reset() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(start() + "reset").openConnection();
            c.setRequestMethod("POST");
            c.getInputStream().readAllBytes();
            c.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void load() throws Exception {
        JSONObject d = new JSONObject(new String(Files.readAllBytes(new File(dir, "data/shop.json").toPath()), StandardCharsets.UTF_8));
        account = d.getJSONObject("account_info");
        banners = d.getJSONArray("banners");
        privacy = d.getString("privacy");
        categories = list(d, "categories");
        products = list(d, "products");
        photos = list(d, "photos");
        provinces = list(d, "provinces");
        cities = list(d, "cities");
        custservices = list(d, "custservices");
        ratings = list(d, "ratings");
        broadcasts = list(d, "broadcasts");
        users = list(d, "customers");
        transactions = list(d, "transactions");
        carts = list(d, "carts");
        comments = list(d, "comments");
        sessions.clear();
        uploads.clear();
        seq = 1000;
        for (JSONObject u : users) {
            fill(u, "login_user_", USER_KEYS);
        }
        for (JSONObject c : carts) {
            price(c);
        }
        for (JSONObject t : transactions) {
            fill(t, "transaction_shipping_", SHIP_KEYS);
            fill(t, "transaction_", "code order_number shipping_code payment_status");
            total(t);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] seg = ex.getRequestURI().getPath().split("/");
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, seg);
                return;
            }
            Req r = read(ex);
            JSONObject out;
            synchronized (this) {
                r.uid = sessions.get(cookie(ex));
                out = seg.length == 2 && seg[1].equals("reset") ? reload()
                        : seg.length == 3 && seg[1].equals("olshop") ? olshop(seg[2], r)
                        : seg.length == 3 && seg[1].equals("shipping") ? shipping(seg[2], r) : null;
            }
            if (out == null) {
                send(ex, 404, "text/plain", "Not Found".getBytes());
            } else {
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject reload() throws Exception {
        load();
        return res("OK", null);
    }

    private void get(HttpExchange ex, String[] seg) throws IOException {
        if (seg.length == 2 && seg[1].equals("onlineshop_privacy.txt")) {
            send(ex, 200, "text/plain; charset=utf-8", privacy.getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] img = null;
        if (seg.length == 4 && seg[1].equals("images")) {
            img = image(seg[2], seg[3]);
            if (img == null && seg[3].startsWith("100_")) {
                img = image(seg[2], seg[3].substring(4));
            }
        }
        if (img == null) {
            send(ex, 404, "text/plain", "Not Found".getBytes());
        } else {
            boolean jpeg = img.length > 1 && img[0] == (byte) 0xFF && img[1] == (byte) 0xD8;
            send(ex, 200, jpeg ? "image/jpeg" : "image/png", img);
        }
    }

    private synchronized byte[] image(String kind, String name) throws IOException {
        if (kind.equals("comment") && uploads.containsKey(name)) {
            return uploads.get(name);
        }
        File f = new File(dir, "images/" + name);
        return name.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static String cookie(HttpExchange ex) {
        for (String line : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String c : line.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    /** Reads a form-urlencoded or multipart/form-data body. */
    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
                if (!m.find()) {
                    continue;
                }
                String v = part.substring(h + 4);
                byte[] bytes = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, h).contains("filename=")) {
                    r.file = bytes;
                } else {
                    r.p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    r.p.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
        }
        return r;
    }

    private JSONObject olshop(String name, Req r) throws Exception {
        String shopEmail = r.p("account_email");
        if (!shopEmail.isEmpty() && !shopEmail.equalsIgnoreCase(account.optString("account_email"))) {
            return res("NOT_EXISTS", "Toko tidak ditemukan");
        }
        JSONObject user = find(users, "login_user_uxid", r.uid);
        switch (name) {
            case "user_signin": {
                JSONObject u = userByEmail(r.p("email"));
                if (u == null || !u.optString("password").equals(r.p("password"))) {
                    return res("FAILED", "Email atau password salah").put("login_detail", "false");
                }
                return signin(r, u, "Selamat datang, " + u.optString("login_user_realname"));
            }
            case "user_signup": {
                if (r.p("email").isEmpty() || r.p("password").isEmpty() || r.p("realname").isEmpty()) {
                    return res("FAILED", "Lengkapi nama, email dan password").put("login_detail", "false");
                }
                if (userByEmail(r.p("email")) != null) {
                    return res("EXISTS", "Email " + r.p("email") + " sudah terdaftar").put("login_detail", "false");
                }
                JSONObject u = o("login_user_uxid", "USR_" + (++seq), "login_user_email", r.p("email"),
                        "login_user_realname", r.p("realname"), "login_user_verified", "0", "password", r.p("password"));
                fill(u, "login_user_", USER_KEYS);
                users.add(u);
                return signin(r, u, "Pendaftaran berhasil");
            }
            case "user_lost":
                return userByEmail(r.p("email")) == null ? res("NOT_EXISTS", "Email " + r.p("email") + " tidak terdaftar")
                        : res("OK", "Petunjuk mengganti password telah dikirim ke " + r.p("email"));
            case "user_update_password":
                if (user == null) {
                    return notLogin();
                }
                if (!user.optString("password").equals(r.p("password_old"))) {
                    return res("FAILED", "Password lama salah");
                }
                if (r.p("password_new").isEmpty()) {
                    return res("FAILED", "Password baru masih kosong");
                }
                user.put("password", r.p("password_new"));
                return res("OK", "Password telah diganti");
            case "user_info_update":
                if (user == null) {
                    return notLogin().put("login_detail", "false");
                }
                for (String k : USER_KEYS.split(" ")) {
                    if (r.p.containsKey("user_" + k) && !k.equals("uxid") && !k.equals("email")) {
                        user.put("login_user_" + k, r.p("user_" + k));
                    }
                }
                return res("OK", "Profil telah disimpan").put("login_detail", detail(user));
            case "home_start": {
                JSONObject cart = cart(r.uid, false);
                return res("OK", null).put("account_info", account).put("banners", banners)
                        .put("product_discount", page(products("product_discount_list", r), 0))
                        .put("product_grosir", page(products("product_grosir_list", r), 0))
                        .put("cart_count", cart == null ? 0 : lines(cart).size());
            }
            case "product_list": case "product_search": case "product_discount_list": case "product_discount_search":
            case "product_grosir_list": case "product_grosir_search":
                return res("OK", null).put("products", page(products(name, r), num(r.p("last_count"))));
            case "product_info": {
                JSONObject p = find(products, "product_uxid", r.p("product_uxid"));
                return p == null ? res("NOT_EXISTS", "Produk tidak ditemukan") : res("OK", null).put("product_info", p);
            }
            case "product_photo_list":
                return res("OK", null).put("photos", arr(where(photos, "photo_parent_uxid", r.p("product_uxid"))));
            case "category_list": case "category_search":
                return res("OK", null).put("categorys", page(match(categories, "category_name", r.p("search")), num(r.p("last_count"))));
            case "cart_add_product": {
                JSONObject p = find(products, "product_uxid", r.p("product_uxid"));
                if (user == null || p == null) {
                    return user == null ? notLogin() : res("NOT_EXISTS", "Produk tidak ditemukan");
                }
                JSONObject t = cart(r.uid, true);
                JSONObject c = find(lines(t), "cart_product_uxid", p.optString("product_uxid"));
                if (c == null) {
                    long id = ++seq;
                    c = o("cart_id", "" + id, "cart_uxid", "CRT_" + id, "cart_transaction_uxid", t.optString("transaction_uxid"),
                            "cart_user_uxid", r.uid, "cart_product_uxid", p.optString("product_uxid"), "cart_amount", 1,
                            "cart_note", "", "cart_status", "CART", "cart_timestamp", now());
                    carts.add(c);
                }
                price(c);
                total(t);
                return res("OK", null).put("cart_info", c);
            }
            case "cart_update": case "cart_delete": {
                JSONObject t = cart(r.uid, false);
                JSONObject c = t == null ? null : find(lines(t), "cart_uxid", r.p("cart_uxid"));
                if (c == null) {
                    return user == null ? notLogin() : res("NOT_EXISTS", "Barang tidak ada di keranjang belanja");
                }
                if (name.equals("cart_delete")) {
                    carts.remove(c);
                    total(t);
                    return cartRes(t, "Barang dihapus dari keranjang belanja");
                }
                if (num(r.p("cart_amount")) <= 0) {
                    return res("FAILED", "Jumlah harus lebih dari 0");
                }
                c.put("cart_amount", num(r.p("cart_amount"))).put("cart_note", r.p("cart_note"));
                price(c);
                total(t);
                return cartRes(t, "Keranjang belanja telah disimpan");
            }
            case "cart_list": {
                JSONObject t = cart(r.uid, true);
                return t == null ? notLogin().put("transaction", new JSONObject()).put("carts", new JSONArray()) : cartRes(t, null);
            }
            case "order_shipping_save": {
                JSONObject t = transaction(r.uid, r.p("transaction_uxid"));
                if (t == null) {
                    return res("NOT_EXISTS", "Transaksi tidak ditemukan");
                }
                for (String k : SHIP_KEYS.split(" ")) {
                    if (r.p.containsKey("transaction_shipping_" + k)) {
                        t.put("transaction_shipping_" + k, r.p("transaction_shipping_" + k));
                    }
                }
                return cartRes(t, "Alamat pengiriman telah disimpan");
            }
            case "order_save":
                return orderSave(transaction(r.uid, r.p("transaction_uxid")));
            case "transaction_info": {
                JSONObject t = transaction(r.uid, r.p("transaction_uxid"));
                return t == null ? res("NOT_EXISTS", "Transaksi tidak ditemukan")
                        : res("OK", null).put("transaction_info", tx(t)).put("carts", arr(lines(t)));
            }
            case "comment_delete": {
                JSONObject c = find(where(comments, "comment_user_uxid", r.uid), "comment_uxid", r.p("comment_uxid"));
                if (c == null) {
                    return res("NOT_EXISTS", "Pesan tidak ditemukan");
                }
                if (c.optString("comment_user_realname").isEmpty()) {
                    return res("DENIED", "Pesan ini tidak dapat dihapus");
                }
                comments.remove(c);
                return res("OK", "Pesan telah dihapus");
            }
            case "comment_inbox_list": {
                Map<String, JSONObject> latest = new LinkedHashMap<>();
                for (JSONObject c : sorted(where(comments, "comment_user_uxid", r.uid), 0)) {
                    latest.putIfAbsent(c.optString("comment_type") + "|" + c.optString("comment_reference_uxid"), c);
                }
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject c : latest.values()) {
                    rows.add(row(c));
                }
                return res("OK", null).put("comments", page(rows, num(r.p("last_count"))));
            }
            case "comment_info": {
                JSONObject c = find(where(comments, "comment_user_uxid", r.uid), "comment_uxid", r.p("comment_uxid"));
                return c == null ? res("NOT_EXISTS", "Pesan tidak ditemukan") : res("OK", null).put("comment_info", row(c));
            }
            case "comment_customer_info_list":
                return res("OK", null).put("comments", page(sorted(broadcasts, (long) num(r.p("last_id"))), 0));
            case "custservice_list": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject cs : custservices) {
                    list.add(cs(cs));
                }
                return res("OK", null).put("custservices", page(list, num(r.p("last_count"))));
            }
            case "custservice_info": {
                JSONObject cs = find(custservices, "custservice_uxid", r.p("custservice_uxid"));
                return cs == null ? res("NOT_EXISTS", "Layanan pelanggan tidak ditemukan") : res("OK", null).put("custservice_info", cs(cs));
            }
            case "custservice_rating_info": {
                JSONObject rt = find(where(ratings, "rating_user_uxid", r.uid), "rating_parent_uxid", r.p("rating_parent_uxid"));
                return res("OK", null).put("rating_info", rt != null ? rt
                        : o("rating_parent_uxid", r.p("rating_parent_uxid"), "rating_value", "0", "rating_review", ""));
            }
            case "custservice_rating_save": {
                if (user == null) {
                    return notLogin();
                }
                if (find(custservices, "custservice_uxid", r.p("rating_parent_uxid")) == null) {
                    return res("NOT_EXISTS", "Layanan pelanggan tidak ditemukan");
                }
                double value = num(r.p("rating_value"));
                if (value <= 0 || value > 5) {
                    return res("FAILED", "Pilih nilai 1 sampai 5");
                }
                JSONObject rt = find(where(ratings, "rating_user_uxid", r.uid), "rating_parent_uxid", r.p("rating_parent_uxid"));
                if (rt == null) {
                    rt = o("rating_uxid", "RTG_" + (++seq), "rating_type", "CUSTOMER_SERVICE", "rating_parent_uxid", r.p("rating_parent_uxid"),
                            "rating_user_uxid", r.uid);
                    ratings.add(rt);
                }
                rt.put("rating_user_realname", user.optString("login_user_realname")).put("rating_value", String.valueOf(value))
                        .put("rating_review", r.p("rating_review")).put("rating_timestamp", now());
                return res("OK", "Terima kasih atas penilaian Anda");
            }
            default:
                Matcher m = Pattern.compile("transaction_(order|tagihan|pengiriman|finish)_(list|search)").matcher(name);
                if (m.matches()) {
                    return transactions(m.group(1).toUpperCase(Locale.ROOT), r);
                }
                for (String[] th : THREADS) {
                    if (name.startsWith("comment_" + th[0] + "_")) {
                        String action = name.substring(9 + th[0].length());
                        if (action.equals("list") || action.equals("text_add") || action.equals("image_add")) {
                            return thread(action, th[1], r.p(th[2]), r, user);
                        }
                    }
                }
                return null;
        }
    }

    private JSONObject shipping(String name, Req r) throws Exception {
        switch (name) {
            case "province_list": case "province_search":
                return res("OK", null).put("provinces", page(match(provinces, "province_info_name", r.p("search")), num(r.p("last_count"))));
            case "city_list": case "city_search": {
                List<JSONObject> list = match(cities, "city_info_name", r.p("search"));
                if (!r.p("province_info_id").isEmpty()) {
                    list = where(list, "city_province_info_id", r.p("province_info_id"));
                }
                return res("OK", null).put("citys", page(list, num(r.p("last_count"))));
            }
            default:
                return null;
        }
    }

    /** A comment thread's list, text_add or image_add, for the signed-in customer. */
    private JSONObject thread(String action, String type, String ref, Req r, JSONObject user) throws Exception {
        boolean exists = type.equals("PRODUCT") ? find(products, "product_uxid", ref) != null
                : type.equals("CUSTOMER_SERVICE") ? find(custservices, "custservice_uxid", ref) != null
                : transaction(r.uid, ref) != null;
        if (user == null || !exists) {
            return (user == null ? notLogin() : res("NOT_EXISTS", "Data tidak ditemukan")).put("comments", new JSONArray());
        }
        List<JSONObject> list = where(where(where(comments, "comment_user_uxid", r.uid), "comment_type", type), "comment_reference_uxid", ref);
        if (action.equals("list")) {
            for (JSONObject c : list) {
                c.put("comment_user_read", "1");
            }
            return res("OK", null).put("comments", page(sorted(list, (long) num(r.p("last_id"))), 0));
        }
        String token = r.p("comment_token");
        JSONObject same = token.isEmpty() ? null : find(list, "comment_token", token);
        if (same != null) {
            return res("OK", "Pesan terkirim").put("comment", same);
        }
        long id = ++seq;
        String image = "";
        if (action.equals("image_add")) {
            if (r.file == null || r.file.length == 0) {
                return res("EMPTY", "Gambar belum dipilih");
            }
            image = "cmt_" + id + ".jpg";
            uploads.put(image, r.file);
        } else if (r.p("comment_text").isEmpty()) {
            return res("EMPTY", "Pesan masih kosong");
        }
        String realname = user.optString("login_user_realname");
        JSONObject c = o("comment_id", "" + id, "comment_uxid", "CMT_" + id, "comment_type", type, "comment_token", token,
                "comment_reference_uxid", ref, "comment_parent_uxid", "", "comment_account_uxid", account.optString("account_uxid"),
                "comment_user_uxid", r.uid, "comment_user_realname", realname.isEmpty() ? user.optString("login_user_email") : realname,
                "comment_user_photo", "", "comment_user_read", "1", "comment_worker_type", "", "comment_worker_uxid", "",
                "comment_worker_realname", "", "comment_worker_photo", "", "comment_worker_read", "0",
                "comment_text", r.p("comment_text"), "comment_image", image, "comment_timestamp", now());
        comments.add(c);
        return res("OK", "Pesan terkirim").put("comment", c);
    }

    /** The inbox row of a comment's thread: title, unread flag of the thread, and for CS threads the person's uxid. */
    private JSONObject row(JSONObject c) throws Exception {
        String type = c.optString("comment_type");
        String ref = c.optString("comment_reference_uxid");
        JSONObject row = new JSONObject(c.toString());
        String read = "1";
        for (JSONObject x : where(where(where(comments, "comment_user_uxid", c.optString("comment_user_uxid")), "comment_type", type), "comment_reference_uxid", ref)) {
            if (x.optString("comment_user_read").equals("0")) {
                read = "0";
            }
        }
        JSONObject p = find(products, "product_uxid", ref);
        JSONObject cs = find(custservices, "custservice_uxid", ref);
        JSONObject t = find(transactions, "transaction_uxid", ref);
        String title = type.equals("PRODUCT") && p != null ? p.optString("product_name")
                : type.equals("CUSTOMER_SERVICE") && cs != null ? cs.optString("custservice_realname")
                : t != null ? t.optString("transaction_order_number") : "";
        row.put("comment_title", title).put("comment_user_read", read);
        if (type.equals("CUSTOMER_SERVICE")) {
            row.put("comment_worker_uxid", ref);
        }
        return row;
    }

    private JSONObject orderSave(JSONObject t) throws Exception {
        if (t == null || !t.optString("transaction_status").equals("CART")) {
            return res("NOT_EXISTS", "Keranjang belanja tidak ditemukan");
        }
        List<JSONObject> lines = lines(t);
        if (lines.isEmpty()) {
            return res("EMPTY", "Keranjang belanja masih kosong");
        }
        if (t.optString("transaction_shipping_realname").isEmpty() || t.optString("transaction_shipping_address1").isEmpty()) {
            return res("NO_SHIPPING", "Alamat pengiriman belum diisi");
        }
        int now = now();
        String number = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date(now * 1000L)) + (++seq);
        t.put("transaction_status", "ORDER").put("transaction_code", "INV/" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now * 1000L)) + "/" + seq)
                .put("transaction_order_number", number).put("transaction_timestamp", now).put("transaction_order_timestamp", now)
                .put("transaction_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now * 1000L)))
                .put("transaction_payment_status", "UNPAID");
        for (JSONObject c : lines) {
            c.put("cart_status", "ORDER").put("cart_order_number", number);
        }
        return res("OK", "Pesanan nomor " + number + " telah dikirim").put("transaction", tx(t)).put("carts", arr(lines));
    }

    private JSONObject signin(Req r, JSONObject u, String message) throws Exception {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.optString("login_user_uxid"));
        r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
        return res("OK", message).put("login_detail", detail(u));
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject u : users) {
            if (!email.isEmpty() && u.optString("login_user_email").equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject detail(JSONObject u) throws Exception {
        JSONObject d = new JSONObject(u.toString());
        d.remove("password");
        return d;
    }

    /** Products for a product_* list or search: visible, in the category, matching the search. */
    private List<JSONObject> products(String name, Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : match(products, "product_name", name.endsWith("_search") ? r.p("search") : "")) {
            if (!p.optString("product_visible", "1").equals("1")
                    || !r.p("category_name").isEmpty() && !r.p("category_name").equalsIgnoreCase(p.optString("product_category_name"))
                    || name.contains("discount") && p.optDouble("product_discount_value", 0) <= 0
                    || name.contains("grosir") && !p.optString("product_type").equals("GROSIR")) {
                continue;
            }
            list.add(p);
        }
        return list;
    }

    /** The customer's open cart (status CART), opened when asked to. */
    private JSONObject cart(String uid, boolean create) throws Exception {
        for (JSONObject t : where(transactions, "transaction_user_uxid", uid)) {
            if (t.optString("transaction_status").equals("CART")) {
                return t;
            }
        }
        JSONObject u = find(users, "login_user_uxid", uid);
        if (!create || u == null) {
            return null;
        }
        long id = ++seq;
        JSONObject t = o("transaction_id", "" + id, "transaction_uxid", "TRS_" + id, "transaction_user_uxid", uid,
                "transaction_customer_uxid", uid, "transaction_customer_realname", u.optString("login_user_realname"),
                "transaction_customer_email", u.optString("login_user_email"), "transaction_status", "CART",
                "transaction_shipping_cost", 0, "transaction_timestamp", now());
        fill(t, "transaction_shipping_", SHIP_KEYS);
        fill(t, "transaction_", "code order_number shipping_code payment_status");
        transactions.add(t);
        total(t);
        return t;
    }

    private JSONObject transaction(String uid, String uxid) {
        return find(where(transactions, "transaction_user_uxid", uid), "transaction_uxid", uxid);
    }

    private List<JSONObject> lines(JSONObject t) {
        return where(carts, "cart_transaction_uxid", t.optString("transaction_uxid"));
    }

    /** Fills a cart line from its product and works out its discount and sale total. */
    private void price(JSONObject c) throws Exception {
        JSONObject p = find(products, "product_uxid", c.optString("cart_product_uxid"));
        if (p != null) {
            for (String k : "type name image code unit base_price sale_price".split(" ")) {
                c.put("cart_product_" + k, p.opt("product_" + k) == null ? "" : p.opt("product_" + k));
            }
            c.put("cart_discount_type", p.optString("product_discount_type", "PERCENT"))
                    .put("cart_discount_value", p.optDouble("product_discount_value", 0));
        }
        double sale = c.optDouble("cart_product_sale_price", 0);
        double value = c.optDouble("cart_discount_value", 0);
        double off = value <= 0 ? 0 : Math.min(sale, c.optString("cart_discount_type").equals("PERCENT") ? sale * value / 100 : value);
        double amount = c.optDouble("cart_amount", 0);
        c.put("cart_discount_price", off).put("cart_sale_value", sale - off).put("cart_sale_total", amount * (sale - off));
    }

    private void total(JSONObject t) throws Exception {
        double sum = 0;
        for (JSONObject c : lines(t)) {
            sum += c.optDouble("cart_sale_total", 0);
        }
        t.put("transaction_value", sum).put("transaction_total", sum + t.optDouble("transaction_shipping_cost", 0));
    }

    /** A transaction with the counts of its comment threads. */
    private JSONObject tx(JSONObject t) throws Exception {
        JSONObject out = new JSONObject(t.toString());
        List<JSONObject> own = where(where(comments, "comment_user_uxid", t.optString("transaction_user_uxid")),
                "comment_reference_uxid", t.optString("transaction_uxid"));
        out.put("transaction_comment_order_count", where(own, "comment_type", "ORDER").size())
                .put("transaction_comment_confirm_count", where(own, "comment_type", "ORDER_CONFIRM").size())
                .put("transaction_comment_finish_count", where(own, "comment_type", "ORDER_FINISH").size());
        return out;
    }

    private JSONObject cartRes(JSONObject t, String message) throws Exception {
        return res("OK", message).put("transaction", tx(t)).put("carts", arr(lines(t)));
    }

    /** The transactions of one list status for the customer, newest first, matching the search. */
    private JSONObject transactions(String status, Req r) throws Exception {
        String s = r.p("search").toLowerCase(Locale.ROOT);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : where(where(transactions, "transaction_user_uxid", r.uid), "transaction_status", status)) {
            String text = (t.optString("transaction_code") + "\n" + t.optString("transaction_order_number") + "\n"
                    + t.optString("transaction_shipping_realname")).toLowerCase(Locale.ROOT);
            if (text.contains(s)) {
                list.add(tx(t));
            }
        }
        list.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("transaction_timestamp")).reversed());
        return res("OK", null).put("transactions", page(list, num(r.p("last_count"))));
    }

    /** A customer-service person with the average of the ratings given. */
    private JSONObject cs(JSONObject cs) throws Exception {
        List<JSONObject> given = where(ratings, "rating_parent_uxid", cs.optString("custservice_uxid"));
        double sum = 0;
        for (JSONObject rt : given) {
            sum += rt.optDouble("rating_value", 0);
        }
        double avg = given.isEmpty() ? 0 : Math.round(sum * 10 / given.size()) / 10.0;
        return new JSONObject(cs.toString()).put("custservice_rating", avg == (long) avg ? "" + (long) avg : "" + avg);
    }

    private JSONObject notLogin() throws Exception {
        return res("NOT_LOGIN", "Silahkan login terlebih dahulu");
    }

    private static JSONObject res(String status, String message) throws Exception {
        JSONObject out = new JSONObject().put("status", status);
        return message == null ? out : out.put("message", message);
    }

    private static JSONObject o(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void fill(JSONObject o, String prefix, String keys) throws Exception {
        for (String k : keys.split(" ")) {
            if (!o.has(prefix + k)) {
                o.put(prefix + k, "");
            }
        }
    }

    private static List<JSONObject> list(JSONObject d, String key) throws Exception {
        JSONArray a = d.getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        List<JSONObject> found = where(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<JSONObject> where(List<JSONObject> list, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) {
            if (value != null && o.optString(key).equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Rows whose key holds the search text, ignoring case ("" matches all). */
    private static List<JSONObject> match(List<JSONObject> list, String key, String search) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) {
            if (o.optString(key).toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) {
                out.add(o);
            }
        }
        return out;
    }

    /** Comments newest first, only those older than lastId when it is set. */
    private static List<JSONObject> sorted(List<JSONObject> list, long lastId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list) {
            if (lastId <= 0 || c.optLong("comment_id") < lastId) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("comment_id")).reversed());
        return out;
    }

    private static JSONArray page(List<JSONObject> list, double offset) {
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, (int) offset); i < list.size() && a.length() < PAGE; i++) {
            a.put(list.get(i));
        }
        return a;
    }

    private static JSONArray arr(List<JSONObject> list) {
        return new JSONArray(list);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }
}
