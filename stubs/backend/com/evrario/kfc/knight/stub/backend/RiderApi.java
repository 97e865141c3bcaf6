// Stand-in for the real backend: the rider API (/rider/*, /user/account/*) with the envelope
// {errno, errmsg, errdata, data, lid, st}, answering from the state in Store.
package com.evrario.kfc.knight.stub.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

class RiderApi {

    static final int ACCEPTED = 7020, ARRIVED = 7030, FETCHED = 8010, DONE = 9100, CANCELLED = 10000, UNASSIGNED = 6000;
    /** Farther than this from the shop or the customer, arrive/complete ask for a re-confirmation. */
    static final double NEAR_METERS = 500;

    private final Store store;

    RiderApi(Store store) {
        this.store = store;
    }

    private BackendServer.Reply reply(int errno, String errmsg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        o.addProperty("errmsg", errmsg);
        o.addProperty("errdata", "");
        o.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : BackendServer.GSON.toJsonTree(data));
        o.addProperty("lid", Long.toHexString(store.ids.incrementAndGet()));
        o.addProperty("st", System.currentTimeMillis() / 1000);
        return BackendServer.Reply.json(o);
    }

    private BackendServer.Reply ok(Object data) { return reply(0, "", data); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    BackendServer.Reply handle(BackendServer.Request req) {
        String p = req.path;
        if (p.equals("/user/account/registerrider")) return register(req);
        String st = req.token("KFCST"), ust = req.token("KFCUST");
        if ((st == null || st.isEmpty()) && (ust == null || ust.isEmpty())) return reply(110003, "未登录", null);
        Store.Session session = store.sessionByToken(st, ust);
        if (session == null) return reply(110004, "登录已过期，请重新登录", null);
        Store.Rider r = session.account.rider;
        String dk = req.headers.get("router_diversion_key");
        r.calls.add(p + (dk == null || dk.isEmpty() ? "" : " " + dk + "=" + req.headers.get("router_diversion_value")));
        double lat = num(req.param("lat")), lng = num(req.param("lng"));
        if (lat != 0 || lng != 0) {
            r.lat = lat;
            r.lng = lng;
        }
        switch (p) {
            case "/rider/kfcgetriderinfo":
                if (r.errnoOfInfo == 200001) return reply(200001, "操作失败，请到您所属供应商服务的餐厅操作", null);
                return reply(r.errnoOfInfo, r.errnoOfInfo == 0 ? "" : "健康证即将过期", r);
            case "/rider/getRiderOrgInfo":
                return ok(r.orgInfo);
            case "/rider/getRiderRank":
                return ok(map("rank", r.rider_rank, "name", r.rider_rank_name));
            case "/rider/kpiinfo":
                return ok(map("kpi_info", kpi(r, req.param("begin_date", "19700101"), req.param("end_date", "29991231"))));
            case "/rider/getdividevalue":
                return ok(map("divide_key", r.divideKey, "divide_value", r.divideValue, "frequency", 60));
            case "/rider/getcitysupplierstation":
                return ok(map("zone", store.zones, "rider_type", map("100", "全职", "200", "兼职", "300", "众包")));
            case "/user/account/commitcheck": {
                for (String k : new String[]{"station_id", "city_id", "supplier_id", "native_place", "degree", "working_experience",
                        "e_plate", "phone", "city_name", "supplier_name", "station_name"}) {
                    if (req.param(k) != null) r.orgInfo.put(k.equals("city_id") ? "cityid" : camel(k), req.param(k));
                }
                if (req.param("work_type") != null) r.rider_work_type = (int) num(req.param("work_type"));
                if (req.param("work_type") != null) r.orgInfo.put("workType", req.param("work_type"));
                r.check_status = 2;
                return ok("");
            }
            case "/rider/needfacecheck":
                if (r.needFaceCheck && r.authentication_status == 2) return reply(210001, "请先完成实名认证后再上岗", null);
                return ok(map("need_check", r.needFaceCheck ? 1 : 0));
            case "/rider/checkfeatureservice": {
                byte[] img = base64(req.param("img_base64"));
                if (img == null || img.length == 0) return reply(210001, "人脸比对失败，请重试", null);
                String id = req.param("idcredit", r.idcredit);
                if (!r.idcredit.isEmpty() && !r.idcredit.equalsIgnoreCase(id)) return reply(210001, "身份信息与登记信息不一致", null);
                r.needFaceCheck = false;
                r.idcredit = id;
                if (req.param("chinesename") != null) r.chinesename = req.param("chinesename");
                return ok("");
            }
            case "/rider/idCardRecognition": {
                Store.StoredFile f = req.files.get("image");
                if (f == null || f.bytes.length == 0) return reply(110002, "缺少图片", null);
                keep(f);
                boolean front = !"back".equals(req.param("idCardSide"));
                String id = r.idcredit;
                return ok(map("name", front ? r.chinesename : "", "idNumber", front ? id : "", "gender", front ? (r.sex == 2 ? "女" : "男") : "",
                        "imageStatus", id.isEmpty() ? "unknown" : "normal", "logId", store.ids.incrementAndGet(), "address", front ? r.idAddress : "",
                        "birthday", front && id.length() == 18 ? id.substring(6, 14) : "", "ethnic", "", "signDate", front ? "" : r.idSignDate,
                        "issueAuthority", front ? "" : r.idAuthority, "expiryDate", front ? "" : r.idExpiryDate));
            }
            case "/rider/checkIdcredit": {
                String id = req.param("idcredit", "");
                if (!id.matches("\\d{17}[\\dXx]")) return reply(110002, "身份证号格式错误", null);
                if (!r.idcredit.isEmpty() && !r.idcredit.equalsIgnoreCase(id)) return reply(210001, "身份证号与登记信息不一致", null);
                r.idcredit = id;
                r.authentication_status = 1;
                return ok("");
            }
            case "/rider/checkonduty":
                if (!r.whiteListed) return reply(200005, "请先上传电子通行证", null);
                return ok(map("result", r.work_status == 1 ? 1 : 0, "msg", r.work_status == 1 ? "您已在岗" : "请扫描门店二维码上岗"));
            case "/rider/kfcchangeworkstatus":
                return changeWorkStatus(r, req);
            case "/rider/confirmonduty": {
                String shop = req.param("shop_id");
                if (r.pendingForcedShop == null || !r.pendingForcedShop.equals(shop)) return reply(110002, "没有待确认的上岗要求", null);
                if ("1".equals(req.param("type"))) {
                    if (!r.whiteListed) return reply(200005, "请先上传电子通行证", null);
                    r.work_status = 1;
                }
                r.pendingForcedShop = null;
                return ok(true);
            }
            case "/rider/importepassport": {
                Store.StoredFile f = req.files.get("file");
                if (f == null || f.bytes.length == 0) return reply(110002, "缺少文件", null);
                keep(f);
                r.whiteListed = true;
                return ok(true);
            }
            case "/rider/gethealthinfo": {
                boolean today = r.healthToday != null && sameDay((Long) r.healthToday.get("date"));
                return ok(map("is_show", r.healthCheck ? 1 : 0, "is_today_exist", today ? 1 : 0,
                        "is_today_legal", today ? r.healthToday.get("is_legal") : 0, "info", today ? r.healthToday : null));
            }
            case "/rider/savehealthinfo": {
                float t = (float) num(req.param("temperature"));
                int legal = t > 0 && t < 37.3f ? 1 : 0;
                r.healthToday = map("vaccination", (int) num(req.param("vaccination")), "latest_check", (int) num(req.param("latest_check")),
                        "latest_check_date", (long) num(req.param("latest_check_date")), "health_code", (int) num(req.param("health_code")),
                        "temperature", t, "date", System.currentTimeMillis() / 1000, "is_legal", legal);
                return ok(map("is_legal", legal));
            }
            case "/rider/stunfinishlist":
                return ok(orderList(r));
            case "/rider/getorderdetail": {
                Store.Order o = own(r, req.param("order_id"));
                return o == null ? reply(110002, "订单不存在", null) : ok(o);
            }
            case "/rider/orderdetailofenterprisegroup":
                return ok(map("list", group(r, req.param("enterprise_group"), req.param("enterprise_sub_group"))));
            case "/rider/beginacceptorder":
            case "/rider/arriveshoporder":
                return arrive(r, req);
            case "/rider/pickuporder":
                return pickup(r, req);
            case "/rider/getpickupstatus": {
                Store.Order o = own(r, req.param("order_id"));
                return o == null ? reply(110002, "订单不存在", null) : ok(map("is_pick", o.status() >= FETCHED ? "1" : "0"));
            }
            case "/rider/uploadpickupphoto": {
                Store.StoredFile f = req.files.get("file");
                if (f == null || f.bytes.length == 0) return reply(110002, "缺少图片", null);
                String id = keep(f);
                List<Store.Order> list = "1".equals(req.param("is_batch"))
                        ? group(r, req.param("enterprise_group"), req.param("enterprise_subgroup")) : one(own(r, req.param("order_id")));
                if (list.isEmpty()) return reply(110002, "订单不存在", null);
                for (Store.Order o : list) o.photos.add(id);
                return ok(true);
            }
            case "/rider/batchpickuporder": {
                List<Store.Order> list = group(r, req.param("enterprise_group"), req.param("enterprise_sub_group"));
                if (list.isEmpty()) return reply(110002, "订单不存在", null);
                // Orders put in a cabinet are fetched from it one by one, not in the batch.
                for (Store.Order o : list) if (o.status() < FETCHED && o.cabinet_info == null) fetched(o);
                return ok(true);
            }
            case "/rider/endacceptorder": {
                boolean waiting = false;
                for (Store.Order o : store.ordersOf(r)) waiting |= o.status() == ARRIVED;
                if (waiting && !"2".equals(req.param("confirm"))) return reply(120002, "还有订单未取餐，确认离店吗？", null);
                r.in_shop = 0;
                return ok(true);
            }
            case "/rider/completeorder":
                return complete(r, one(own(r, req.param("order_id"))), req);
            case "/rider/batchcompleteorder":
                return complete(r, group(r, req.param("enterprise_group"), req.param("enterprise_sub_group")), req);
            case "/rider/deliveryfailed":
            case "/rider/compensatemoney":
            case "/rider/supplementorder": {
                Store.Order o = own(r, req.param("order_id"));
                if (o == null) return reply(110002, "订单不存在", null);
                if (!o.order_status.equals(req.param("order_status", o.order_status))) return reply(110002, "订单状态已变化", null);
                if (req.param("reason", "").trim().isEmpty()) return reply(110002, "请填写原因", null);
                o.reports.add(p.substring(7) + ": " + req.param("reason", "") + (req.param("money") == null ? "" : " money=" + req.param("money")));
                if (p.equals("/rider/deliveryfailed")) {
                    o.rider = null;
                    o.order_status = String.valueOf(UNASSIGNED);
                }
                return ok(true);
            }
            case "/rider/feedbackdishtime": {
                Store.Order o = own(r, req.param("order_id"));
                if (o == null) return reply(110002, "订单不存在", null);
                o.rider_urge_time = System.currentTimeMillis() / 1000;
                return ok(true);
            }
            case "/rider/conceal/getconcealphone": {
                Store.Order o = own(r, req.param("order_id"));
                if (o == null) return reply(110002, "订单不存在", null);
                if (o.user_conceal_phone.isEmpty()) o.user_conceal_phone = "170" + String.format("%08d", Long.parseLong(o.order_id) % 100000000L);
                return ok(map("user_conceal_phone", o.user_conceal_phone));
            }
            case "/rider/cardinfo": {
                Store.Order o = own(r, req.param("order_id"));
                if (o == null) return reply(110002, "订单不存在", null);
                return ok(map("url", req.base() + "/card?order_id=" + o.order_id, "info", o.order_num + " " + o.shop_name + " → " + o.user_address));
            }
            case "/rider/order/historyOrder":
                return ok(history(r));
            case "/rider/hasnewmsg": {
                long after = (long) num(req.param("post_back"));
                List<Map<String, Object>> list = new ArrayList<>();
                long last = after;
                for (Map<String, Object> m : r.pushes) {
                    long seq = (Long) m.get("seq");
                    if (seq > after) {
                        Map<String, Object> copy = new LinkedHashMap<>(m);
                        copy.remove("seq");
                        list.add(copy);
                        last = Math.max(last, seq);
                    }
                }
                return ok(map("message", map("list", list, "post_back", last == 0 ? "" : String.valueOf(last))));
            }
            case "/rider/msgread": {
                List<String> ids = new ArrayList<>();
                for (String k : new String[]{"cancel_order_msgids", "recall_order_msgids", "modify_order_msgids"}) {
                    ids.addAll(Arrays.asList(req.param(k, "").split(",")));
                }
                r.confirms.removeIf(c -> ids.contains(String.valueOf(c.get("msg_id"))));
                return ok(true);
            }
            case "/rider/message/getmsglist": {
                long start = (long) num(req.param("start_id"));
                int per = (int) Math.max(1, num(req.param("perpage", "20")));
                List<Map<String, Object>> list = new ArrayList<>();
                long lastId = 0;
                for (int i = r.messages.size() - 1; i >= 0 && list.size() < per; i--) {
                    Store.Message m = r.messages.get(i);
                    if (start != 0 && m.id >= start) continue;
                    list.add(map("id", m.id, "message_id", m.message_id, "message_title", m.message_title,
                            "message_publishers", m.message_publishers, "read_status", m.read_status, "push_time", m.push_time));
                    lastId = m.id;
                }
                return ok(map("list", list, "perpage", per, "last_id", lastId, "total", r.messages.size()));
            }
            case "/rider/message/readmsgdetail": {
                Store.Message m = message(r, req.param("id"));
                if (m == null) return reply(110002, "消息不存在", null);
                m.read_status = "1";
                return ok(m);
            }
            case "/rider/message/removemsg": {
                Store.Message m = message(r, req.param("id"));
                if (m == null) return reply(110002, "消息不存在", null);
                r.messages.remove(m);
                return ok(true);
            }
            case "/rider/kfcbindpushinfo":
                r.pushRegistrationId = req.param("registration_id");
                return ok(true);
            case "/rider/uploadPosition":
                r.trail.add(new double[]{lat, lng, num(req.param("speed")), num(req.param("positionTime"))});
                return ok("");
            default:
                return BackendServer.Reply.of(404, "application/json;charset=UTF-8", reply(404, "no such path: " + p, null).body);
        }
    }

    // ---------------------------------------------------------------- accounts and duty

    Store.Account createAccount(String uname, String phone, String encodedPassword) {
        Store.Account a = new Store.Account();
        a.uid = store.nextId();
        a.uname = uname;
        a.phone = phone;
        a.encodedPassword = encodedPassword;
        Store.Rider r = new Store.Rider();
        r.rider_id = store.nextId();
        r.rider_name = uname;
        r.rider_phone = phone;
        r.rider_exam.put("exam_link", "");
        r.rider_exam.put("force_exam", false);
        r.rider_exam.put("exam_signed", 1);
        r.orgInfo.put("phone", phone);
        a.rider = r;
        store.accounts.put(a.uid, a);
        return a;
    }

    private BackendServer.Reply register(BackendServer.Request req) {
        String phone = req.param("phone", ""), password = req.param("password", "");
        if (!phone.matches("1\\d{10}")) return reply(110002, "手机号格式错误", null);
        if (password.length() < 6) return reply(110002, "密码至少6位", null);
        if (store.accountByName(phone) != null) return reply(110005, "该手机号已注册", null);
        Store.Rider r = createAccount(phone, phone, Store.encodePassword(password)).rider;
        r.check_status = 1;
        r.is_new = 1;
        return ok("");
    }

    String sign(String shopId, String time) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((store.dutySecret + shopId + ":" + time).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 8; i++) s.append(String.format("%02x", d[i]));
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private BackendServer.Reply changeWorkStatus(Store.Rider r, BackendServer.Request req) {
        String shop = req.param("shop_id", ""), time = req.param("time", "");
        long age = System.currentTimeMillis() / 1000 - (long) num(time);
        if (!sign(shop, time).equals(req.param("sign")) || age > 600 || age < -60) return reply(110002, "二维码无效或已过期", null);
        boolean served = false;
        for (Map<String, String> s : r.phone_list) served |= shop.equals(s.get("shop_id"));
        if (!served) return reply(114003, "您不属于该门店，不能上岗", null);
        int status = (int) num(req.param("work_status"));
        if (status < 1 || status > 3) return reply(110002, "参数错误", null);
        if (status == 1 && !r.whiteListed) return reply(200005, "请先上传电子通行证", null);
        r.work_status = status;
        if (status == 1) r.main_id = Long.parseLong(shop);
        return ok("");
    }

    void forceDuty(Store.Rider r, int type, String shopId) {
        if (type == 2013) r.pendingForcedShop = shopId;
        if (type == 2014) r.work_status = 3;
        if (type == 2015) r.work_status = 2;
        store.push(r, type, type == 2013 ? "请确认上岗" : type == 2014 ? "您已被设为小休" : "您已被设为离岗",
                map("shop_id", shopId == null ? "" : shopId), shopId == null ? "{}" : "{\"shop_id\":\"" + shopId + "\"}");
    }

    Store.Message createMessage(Store.Rider r, String title, String publisher, String html) {
        Store.Message m = new Store.Message();
        m.id = store.ids.incrementAndGet();
        m.message_id = store.ids.incrementAndGet();
        m.message_title = title;
        m.message_publishers = publisher;
        m.message_content = html;
        m.push_time = String.valueOf(System.currentTimeMillis() / 1000);
        r.messages.add(m);
        store.push(r, 4001, title, map("id", String.valueOf(m.id), "message_id", String.valueOf(m.message_id)), null);
        return m;
    }

    private static Store.Message message(Store.Rider r, String id) {
        for (Store.Message m : r.messages) if (String.valueOf(m.id).equals(id)) return m;
        return null;
    }

    // ---------------------------------------------------------------- orders

    Store.Order createOrder(Store.Rider r, Store.Shop shop, String userName, String userAddress, String userPhone, double lat, double lng) {
        Store.Order o = new Store.Order();
        o.order_id = store.nextId();
        o.order_num = String.valueOf(Integer.parseInt(o.order_id) % 1000);
        o.out_order_id = "OUT" + o.order_id;
        o.order_status = String.valueOf(r == null ? UNASSIGNED : ACCEPTED);
        long now = System.currentTimeMillis() / 1000;
        o.expect_time = String.valueOf(now + 1800);
        o.estimate_dishes_time = now + 600;
        o.shop_id = shop.shop_id;
        o.shop_name = shop.shop_name;
        o.shop_address = shop.shop_address;
        o.shop_phone = shop.shop_phone;
        o.shop_lat = String.valueOf(shop.lat);
        o.shop_lng = String.valueOf(shop.lng);
        o.brand_id = shop.brand_id;
        o.brand_name = shop.brand_name;
        o.brand_abbr = shop.brand_abbr;
        o.brand_icon = shop.brand_icon;
        o.user_name = userName;
        o.user_address = userAddress;
        o.user_phone = userPhone;
        o.user_lat = String.valueOf(lat);
        o.user_lng = String.valueOf(lng);
        o.rider = r;
        store.orders.put(o.order_id, o);
        if (r != null) store.push(r, 2001, "您有新订单", map("id", o.order_id), null);
        return o;
    }

    void serverChange(String orderId, String kind, String[] change) {
        Store.Order o = store.orders.get(orderId);
        Store.Rider r = o.rider;
        if (r == null) throw new IllegalStateException("order " + orderId + " has no rider");
        Map<String, Object> c = map("msg_id", store.nextId(), "kind", kind, "order_id", o.order_id, "order_num", o.order_num,
                "user_name", o.user_name, "user_address", o.user_address, "user_phone", o.user_phone, "remark", o.remark);
        if (kind.equals("cancel")) {
            o.order_status = String.valueOf(CANCELLED);
        } else if (kind.equals("recall")) {
            o.rider = null;
            o.order_status = String.valueOf(UNASSIGNED);
        } else {
            c.put("old_user_name", o.user_name);
            c.put("old_user_address", o.user_address);
            c.put("old_user_phone", o.user_phone);
            c.put("old_remark", o.remark);
            if (change[0] != null) o.user_name = change[0];
            if (change[1] != null) o.user_address = change[1];
            if (change[2] != null) o.user_phone = change[2];
            if (change[3] != null) o.remark = change[3];
            c.put("user_name", o.user_name);
            c.put("user_address", o.user_address);
            c.put("user_phone", o.user_phone);
            c.put("remark", o.remark);
        }
        r.confirms.add(c);
        if (!kind.equals("modify")) store.push(r, kind.equals("cancel") ? 2002 : 2003, kind.equals("cancel") ? "订单已取消" : "订单已被改派", map("id", o.order_id), null);
    }

    private Store.Order own(Store.Rider r, String orderId) {
        Store.Order o = orderId == null ? null : store.orders.get(orderId);
        return o != null && o.rider == r ? o : null;
    }

    private static List<Store.Order> one(Store.Order o) {
        List<Store.Order> l = new ArrayList<>();
        if (o != null) l.add(o);
        return l;
    }

    private List<Store.Order> group(Store.Rider r, String group, String sub) {
        List<Store.Order> l = new ArrayList<>();
        if (group == null || group.isEmpty()) return l;
        for (Store.Order o : store.ordersOf(r)) {
            if (group.equals(o.enterprise_group) && (sub == null || sub.equals(o.enterprise_sub_group)) && o.status() < DONE) l.add(o);
        }
        return l;
    }

    private BackendServer.Reply arrive(Store.Rider r, BackendServer.Request req) {
        boolean byShop = req.path.equals("/rider/beginacceptorder");
        String shopId = req.param("shop_id", byShop && r.main_id != 0 ? String.valueOf(r.main_id) : "");
        List<String> ids = Arrays.asList(req.param("order_ids", "").split(","));
        List<Store.Order> list = new ArrayList<>();
        for (Store.Order o : store.ordersOf(r)) {
            if (o.status() == ACCEPTED && (byShop || !shopId.isEmpty() ? shopId.equals(o.shop_id) || ids.contains(o.order_id) : ids.contains(o.order_id))) list.add(o);
        }
        Store.Shop shop = store.shops.get(!shopId.isEmpty() ? shopId : list.isEmpty() ? "" : list.get(0).shop_id);
        if (shop == null) return reply(110002, "门店不存在", null);
        if (!"2".equals(req.param("confirm")) && far(r, shop.lat, shop.lng)) return reply(120001, "您距离门店较远，确认已到店吗？", null);
        for (Store.Order o : list) o.order_status = String.valueOf(ARRIVED);
        if (byShop) r.in_shop = 1;
        return ok(true);
    }

    private BackendServer.Reply pickup(Store.Rider r, BackendServer.Request req) {
        Store.Order o = own(r, req.param("order_id"));
        if (o == null) return reply(110002, "订单不存在", null);
        if (!o.order_status.equals(req.param("order_status", o.order_status))) return reply(110002, "订单状态已变化", null);
        // A district (SHANGQUAN, work_type 3) rider's card confirms arrival by picking up (photo, then pickuporder).
        if (o.status() != ARRIVED && !(o.status() == ACCEPTED && ("1".equals(o.order_type) || r.work_type == 3))) return reply(110002, "请先确认到店", null);
        if ("10".equals(o.delivery_type) && !"1".equals(req.param("is_force_pick"))) {
            if (o.cabinet_info == null) cabinet(o, true, true);
            return reply(400001, "请到取餐柜取餐", map("cabinet_info", o.cabinet_info));
        }
        fetched(o);
        return ok(map("cabinet_info", o.cabinet_info));
    }

    /** The shop puts the order in a cabinet door (complete: its info is whole; confirm: the rider confirms the pickup by hand). */
    void cabinet(Store.Order o, boolean complete, boolean confirm) {
        o.delivery_type = "10";
        o.cabinet_info = map("cabinet_num", "C" + o.shop_id, "cabinet_door", String.valueOf(Long.parseLong(o.order_id) % 20 + 1),
                "cabinet_qr_code", "cabinet://" + o.order_id, "complete_flag", complete ? "1" : "0", "need_confirm_pick", confirm ? "1" : "0",
                "user_phone_suffix", o.user_phone.length() > 4 ? o.user_phone.substring(o.user_phone.length() - 4) : o.user_phone);
    }

    /** A cabinet read the code: its door opens and the order in it is fetched. */
    boolean cabinetOpened(String code) {
        for (Store.Order o : store.orders.values()) {
            if (o.cabinet_info != null && code.equals(o.cabinet_info.get("cabinet_qr_code")) && o.status() == ARRIVED) {
                fetched(o);
                return true;
            }
        }
        return false;
    }

    private static void fetched(Store.Order o) {
        o.order_status = String.valueOf(FETCHED);
        o.pickupTime = System.currentTimeMillis() / 1000;
    }

    private BackendServer.Reply complete(Store.Rider r, List<Store.Order> list, BackendServer.Request req) {
        if (list.isEmpty()) return reply(110002, "订单不存在", null);
        boolean confirmed = "2".equals(req.param("confirm"));
        for (Store.Order o : list) {
            if (req.param("order_status") != null && !o.order_status.equals(req.param("order_status"))) return reply(110002, "订单状态已变化", null);
            if (o.status() < FETCHED) return "1".equals(o.order_type) ? reply(300001, "该订单尚未取餐", null) : reply(110002, "请先取餐", null);
            if (!confirmed && far(r, num(o.user_lat), num(o.user_lng))) return reply(120003, "您距离顾客较远，确认已送达吗？", null);
        }
        long owed = 0;
        for (Store.Order o : list) {
            o.order_status = String.valueOf(DONE);
            o.finishTime = System.currentTimeMillis() / 1000;
            if (o.is_big_order == 1) owed += o.cash_order_price;
        }
        // The cash collected on a big order is handed in at the shop: the order is done, the rider is sent back with it.
        if (owed > 0) return reply(120040, String.format("大额订单现金 %.2f 元，请返回门店交款", owed / 100.0), true);
        return ok(true);
    }

    /** Far only when both points are known (a rider without a fix is not checked). */
    private static boolean far(Store.Rider r, double lat, double lng) {
        if ((r.lat == 0 && r.lng == 0) || (lat == 0 && lng == 0)) return false;
        return Store.distanceMeters(r.lat, r.lng, lat, lng) > NEAR_METERS;
    }

    /** stunfinishlist: open orders in trips (a shop's orders, the fetched ones first); an inner list is a shop's plain orders before pickup, one enterprise group or one fetched order. */
    private Map<String, Object> orderList(Store.Rider r) {
        Map<String, List<List<Store.Order>>> trips = new LinkedHashMap<>();
        Map<String, List<Store.Order>> groups = new LinkedHashMap<>();
        List<Store.Order> open = new ArrayList<>();
        for (Store.Order o : store.ordersOf(r)) if (o.status() >= ACCEPTED && o.status() < DONE) open.add(o);
        open.sort((a, b) -> Integer.compare(b.status() >= FETCHED ? 1 : 0, a.status() >= FETCHED ? 1 : 0));
        for (Store.Order o : open) {
            String trip = o.status() >= FETCHED ? "fetched" : o.shop_id;
            List<List<Store.Order>> t = trips.computeIfAbsent(trip, k -> new ArrayList<>());
            // A shop's plain orders before pickup are one stop (one inner list); fetched ones go one by one.
            if (!o.enterprise_group.isEmpty() || o.status() < FETCHED) {
                String key = trip + "/" + o.enterprise_group + "/" + o.enterprise_sub_group;
                List<Store.Order> g = groups.get(key);
                if (g == null) {
                    groups.put(key, g = new ArrayList<>());
                    t.add(g);
                }
                g.add(o);
            } else {
                t.add(one(o));
            }
        }
        List<Map<String, Object>> groupList = new ArrayList<>();
        for (List<List<Store.Order>> t : trips.values()) groupList.add(map("list", t, "tips", ""));
        int toAccept = 0;
        for (Store.Order o : store.orders.values()) {
            for (Map<String, String> s : r.phone_list) if (o.rider == null && o.status() == UNASSIGNED && o.shop_id.equals(s.get("shop_id"))) toAccept++;
        }
        Map<String, Object> confirm = new LinkedHashMap<>();
        for (String kind : new String[]{"recall", "cancel", "modify"}) {
            List<Map<String, Object>> l = new ArrayList<>();
            StringBuilder ids = new StringBuilder();
            for (Map<String, Object> c : r.confirms) {
                if (!kind.equals(c.get("kind"))) continue;
                Map<String, Object> item = new LinkedHashMap<>(c);
                item.remove("kind");
                l.add(item);
                ids.append(ids.length() == 0 ? "" : ",").append(c.get("msg_id"));
            }
            confirm.put(kind + "_order_message_list", l);
            confirm.put(kind + "_order_message_ids", ids.toString());
        }
        Store.Shop main = store.shops.get(String.valueOf(r.main_id));
        Map<String, Object> advise = main == null ? null : map("shop_name", main.shop_name, "shop_address", main.shop_address, "flag", 0,
                "lng", String.valueOf(main.lng), "lat", String.valueOf(main.lat), "history_order_num", history(r).size(), "reason", "");
        return map("rider_advise", advise, "shop_to_accept_order", toAccept, "group_list", groupList, "confirm_list", confirm);
    }

    private List<Map<String, Object>> history(Store.Rider r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Order o : store.ordersOf(r)) {
            if (o.status() != DONE || !sameDay(o.finishTime)) continue;
            list.add(map("userPhone", o.user_phone, "pickupTime", o.pickupTime, "finishTime", o.finishTime, "expectTime", Long.parseLong(o.expect_time),
                    "remark", o.remark, "showText", 1, "cashOrderPrice", o.cash_order_price, "isPayTc", 0,
                    "isBigOrder", o.is_big_order, "subOrderNum", o.suborder_num, "isChildOrder", o.is_childorder,
                    "recommendEntrance", o.recommend_entrance, "buttonText", o.button_text, "recommendText", o.recommend_text,
                    "orderId", Long.parseLong(o.order_id)));
        }
        return list;
    }

    private Map<String, Object> kpi(Store.Rider r, String begin, String end) {
        int done = 0, onTime = 0, late = 0, settled = 0;
        long totalSeconds = 0;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        for (Store.Order o : store.ordersOf(r)) {
            if (o.status() != DONE) continue;
            String day = f.format(new Date(o.finishTime * 1000));
            if (day.compareTo(begin) < 0 || day.compareTo(end) > 0) continue;
            done++;
            if (o.finishTime <= Long.parseLong(o.expect_time)) onTime++; else late++;
            totalSeconds += Math.max(0, o.finishTime - o.pickupTime);
            if (o.cash_order_price > 0) settled++; // the rider settled its cash on completion
        }
        return map("ontime", String.valueOf(onTime), "finish_orders", String.valueOf(done),
                "per_order_time", String.valueOf(done == 0 ? 0 : totalSeconds / done / 60), "complain_order", "0",
                "late_order", String.valueOf(late), "violation_order", "0", "sum_is_rider_settlement_tc", String.valueOf(settled),
                "rate_is_complaint", "0", "rate_is_arriveshop_illegal", "0", "rate_is_finish_illegal", "0", "rate_is_leaveshop_illegal", "0",
                "commission_num", String.valueOf(done), "commission", String.valueOf(done * 500));
    }

    // ---------------------------------------------------------------- helpers

    private String keep(Store.StoredFile f) {
        String id = store.nextId();
        store.files.put(id, f);
        return id;
    }

    private static boolean sameDay(long seconds) {
        Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
        a.setTimeInMillis(seconds * 1000);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private static double num(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] base64(String s) {
        try {
            return s == null ? null : java.util.Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** station_id -> stationId, the names getRiderOrgInfo answers with. */
    private static String camel(String snake) {
        StringBuilder s = new StringBuilder();
        boolean up = false;
        for (char c : snake.toCharArray()) {
            if (c == '_') up = true;
            else {
                s.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return s.toString().equals("cityId") ? "cityid" : s.toString();
    }
}
