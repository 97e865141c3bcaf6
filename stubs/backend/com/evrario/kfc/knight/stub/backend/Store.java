// Stand-in for the real backend (rider API, pass service, upgrade, config and upload hosts): its in-memory state.
package com.evrario.kfc.knight.stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** Everything the stand-in knows; all access happens under the lock of this object. */
public class Store {

    public static class Account {
        public String uid, uname, phone;
        /** The password as the app sends it (EncryptUtil.getEncrypt form). */
        public String encodedPassword;
        public boolean weakPassword;
        public Rider rider;
    }

    public static class Session {
        public String kfcst, kfcust, kfcpt;
        public Account account;
    }

    public static class Shop {
        public String shop_id, shop_name, shop_address, shop_phone, brand_id = "1", brand_name = "brand", brand_abbr = "B", brand_icon = "";
        public double lat, lng;
    }

    public static class Rider {
        public String rider_id, rider_name, rider_phone, rest_time = "", healthcard_notice = "", healthcard_notice_date = "",
                schedule_notice = "", aoi_name = "", is_upload_log = "0", query_params = "", rider_rank = "1", rider_rank_name = "rank 1",
                check_result = "", check_feature_url = "", idcredit = "", chinesename = "";
        public long main_id;
        public int work_type = 2, work_status = 2, in_shop = 0, rider_work_type = 100, check_status = 4, is_new = 0,
                authentication_status = 1, is_force_status = 0, age = 0, sex = 0;
        public List<Map<String, String>> phone_list = new ArrayList<>();
        public Map<String, Object> rider_exam = new LinkedHashMap<>();
        // Server-side only (transient: never serialised).
        public transient boolean whiteListed = true, needFaceCheck, healthCheck;
        public transient int errnoOfInfo;
        public transient Map<String, String> orgInfo = new LinkedHashMap<>();
        public transient String pendingForcedShop, pushRegistrationId, divideKey = "group", divideValue = "a";
        public transient Map<String, Object> healthToday;
        public transient List<double[]> trail = new ArrayList<>();
        public transient double lat, lng;
        public transient List<Map<String, Object>> confirms = new ArrayList<>();
        public transient List<Message> messages = new ArrayList<>();
        public transient List<Map<String, Object>> pushes = new ArrayList<>();
    }

    public static class Message {
        public long id;
        public String message_id, message_title, message_publishers, message_content, push_time, read_status = "0";
    }

    public static class Order {
        public String order_id, order_num, out_order_id, order_status, order_type = "0", delivery_type = "1", pay_type = "1",
                total_price = "0", expect_time, remark = "", invoice_title = "", shop_id, shop_name, shop_address, shop_phone,
                shop_lng, shop_lat, user_name, user_address, user_phone, user_lng = "0", user_lat = "0", suborder_num = "0",
                is_childorder = "0", brand_icon, brand_abbr, brand_id, brand_name, enterprise_group = "", enterprise_sub_group = "",
                user_conceal_phone = "", user_conceal_phone_extend = "", user_conceal_phone_main = "",
                button_text = "", recommend_text = "";
        public Integer recommend_entrance;
        public int is_big_order, donation, cash_order_price, need_pickup_photo, exterior_conceal_phone_flag;
        public long estimate_dishes_time, rider_urge_time, estimate_dishes_time_conf = 600;
        public List<Map<String, Object>> dish_info = new ArrayList<>();
        public Map<String, Object> cabinet_info;
        public transient Rider rider;
        public transient long pickupTime, finishTime;
        public transient List<String> reports = new ArrayList<>();
        public transient List<String> photos = new ArrayList<>();

        int status() { return Integer.parseInt(order_status); }
    }

    public static class StoredFile {
        public String name, contentType;
        public byte[] bytes;
    }

    final AtomicLong ids = new AtomicLong(1000);
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    String lastCaptchaToken;
    final Map<String, Shop> shops = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    final Map<String, String> configs = new HashMap<>();
    final List<Map<String, Object>> zones = new ArrayList<>();
    /** Newest published app version: version, operation (1 optional, 2 force), description, file id. */
    final Map<String, Object> release = new HashMap<>();
    final String dutySecret = Long.toHexString(new java.util.Random().nextLong());

    String nextId() { return String.valueOf(ids.incrementAndGet()); }

    Account accountByName(String name) {
        for (Account a : accounts.values()) {
            if (name != null && (name.equals(a.uname) || name.equals(a.phone))) return a;
        }
        return null;
    }

    Rider rider(String riderId) {
        for (Account a : accounts.values()) {
            if (a.rider != null && a.rider.rider_id.equals(riderId)) return a.rider;
        }
        throw new IllegalArgumentException("no rider " + riderId);
    }

    Session sessionByToken(String kfcst, String kfcust) {
        for (Session s : sessions.values()) {
            if (kfcst != null && kfcst.equals(s.kfcst)) return s;
            if ((kfcst == null || kfcst.isEmpty()) && kfcust != null && kfcust.equals(s.kfcust)) return s;
        }
        return null;
    }

    List<Order> ordersOf(Rider rider) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) if (o.rider == rider) list.add(o);
        return list;
    }

    /** Queues one push for hasnewmsg; mid is unique, the cursor is the push's sequence. */
    void push(Rider rider, int type, String title, Map<String, Object> ext, String extra) {
        long seq = ids.incrementAndGet();
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("mid", String.valueOf(seq));
        e.put("type", String.valueOf(type));
        e.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        if (ext != null) e.putAll(ext);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put("content", title);
        m.put("sound", "");
        m.put("badge", 0);
        m.put("content_available", 1);
        m.put("extra", extra == null ? "{}" : extra);
        m.put("ext", e);
        m.put("seq", seq);
        rider.pushes.add(m);
    }

    /** EncryptUtil.getEncrypt: Android Base64.DEFAULT (76-char lines, trailing newline), '=' dropped, reversed. */
    public static String encodePassword(String plain) {
        String b64 = Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(plain.getBytes(StandardCharsets.UTF_8)) + "\n";
        return new StringBuilder(b64.replace("=", "")).reverse().toString();
    }

    /** Reverse of encodePassword; null when the text is no such encoding. */
    public static String decodePassword(String encoded) {
        if (encoded == null) return null;
        String s = new StringBuilder(encoded).reverse().toString().replaceAll("\\s", "");
        while (s.length() % 4 != 0) s += "=";
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
