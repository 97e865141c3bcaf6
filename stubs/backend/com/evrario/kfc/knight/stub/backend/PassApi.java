// Stand-in for the real backend: the pass (login) service, the captcha image, remote-config files, the upgrade
// check, the crash/log upload host and the files it serves.
package com.evrario.kfc.knight.stub.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

class PassApi {

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    PassApi(Store store) {
        this.store = store;
        store.configs.put("/ruleConfig/jsonFile/d3DataCollection.json",
                "{\"s\":{\"mainSwitch\":{\"value\":false},\"apiSwitch\":{\"value\":false}},\"f\":{\"blackList\":[]},\"api\":{\"whiteList\":[],\"blackList\":[]}}");
    }

    /** The pass envelope {errno, errmsg, data}. */
    static BackendServer.Reply pass(int errno, String errmsg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        o.addProperty("errmsg", errmsg);
        o.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : BackendServer.GSON.toJsonTree(data));
        return BackendServer.Reply.json(o);
    }

    String randomToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    BackendServer.Reply handle(BackendServer.Request req) {
        switch (req.path) {
            case "/sfpass/openservice/captchapair": {
                String token = randomToken();
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 4; i++) code.append(random.nextInt(10));
                store.captchas.put(token, code.toString());
                store.lastCaptchaToken = token;
                JsonObject d = new JsonObject();
                d.addProperty("token", token);
                d.addProperty("url", req.base() + "/sfpass/openservice/captchaimage");
                return pass(0, "", d);
            }
            case "/sfpass/openservice/captchaimage":
                return handleOther(req);
            case "/api/login":
                return login(req);
            case "/api/setpassword": {
                Store.Session s = store.sessionByToken(req.param("token"), null);
                if (s == null) s = store.sessionByToken(req.cookies.get("KFCST"), req.cookies.get("KFCUST"));
                if (s == null) return pass(30006, "token无效，请重新登录", null);
                if (Store.decodePassword(req.param("upass")) == null || Store.decodePassword(req.param("upass")).isEmpty()) {
                    return pass(30007, "密码格式错误", null);
                }
                s.account.encodedPassword = req.param("upass");
                s.account.weakPassword = false;
                return pass(0, "", loginData(s));
            }
            case "/rider/api/modifypassword": {
                Store.Session s = store.sessionByToken(req.cookies.get("KFCST"), req.cookies.get("KFCUST"));
                if (s == null) return pass(110003, "未登录", null);
                String oldPwd = Store.decodePassword(req.param("oldPwd")), newPwd = Store.decodePassword(req.param("newPwd"));
                if (oldPwd == null || !oldPwd.equals(Store.decodePassword(s.account.encodedPassword))) return pass(30004, "原密码错误", null);
                if (newPwd == null || newPwd.isEmpty()) return pass(30007, "密码格式错误", null);
                s.account.encodedPassword = req.param("newPwd");
                s.account.weakPassword = false;
                // Every session of the account ends with the old password.
                store.sessions.values().removeIf(x -> x.account == s.account);
                return pass(0, "", null);
            }
            case "/rider/api/logout": {
                Store.Session s = store.sessionByToken(req.cookies.get("KFCST"), req.cookies.get("KFCUST"));
                if (s != null) store.sessions.remove(s.kfcst);
                return pass(0, "", null);
            }
            default:
                return BackendServer.Reply.of(404, "application/json;charset=UTF-8",
                        pass(404, "no such path: " + req.path, null).body);
        }
    }

    private BackendServer.Reply login(BackendServer.Request req) {
        String captcha = req.param("captcha"), token = req.param("token");
        if (captcha == null || captcha.isEmpty() || token == null || token.isEmpty()) return pass(30001, "需要输入验证码", null);
        String code = store.captchas.remove(token);
        if (code == null || !code.equalsIgnoreCase(captcha.trim())) return pass(30005, "验证码错误", null);
        Store.Account acc = store.accountByName(req.param("uname"));
        if (acc == null) return pass(30003, "用户不存在", null);
        String given = Store.decodePassword(req.param("upass"));
        if (given == null || !given.equals(Store.decodePassword(acc.encodedPassword))) return pass(30004, "用户名或密码错误", null);
        Store.Session s = new Store.Session();
        s.account = acc;
        s.kfcst = randomToken();
        s.kfcust = randomToken();
        s.kfcpt = randomToken();
        store.sessions.put(s.kfcst, s);
        BackendServer.Reply reply;
        if (acc.weakPassword) {
            JsonObject d = new JsonObject();
            d.addProperty("token", s.kfcst);
            reply = pass(30002, "密码过于简单，请修改密码", d);
        } else {
            reply = pass(0, "", loginData(s));
        }
        reply.headers.add(new String[]{"Set-Cookie", "KFCUST=" + s.kfcust + "; Path=/"});
        reply.headers.add(new String[]{"Set-Cookie", "KFCPT=" + s.kfcpt + "; Path=/"});
        return reply;
    }

    private static JsonObject loginData(Store.Session s) {
        JsonObject d = new JsonObject();
        d.addProperty("KFCST", s.kfcst);
        d.addProperty("uid", s.account.uid);
        d.addProperty("phone", s.account.phone);
        return d;
    }

    /** Captcha image, remote config, upgrade check, upload host and served files. */
    BackendServer.Reply handleOther(BackendServer.Request req) {
        String p = req.path;
        if (p.equals("/sfpass/openservice/captchaimage")) {
            String code = store.captchas.get(req.param("token", ""));
            if (code == null) return BackendServer.Reply.of(404, "text/plain", "no such captcha".getBytes(StandardCharsets.UTF_8));
            return BackendServer.Reply.of(200, "image/png", png(code));
        }
        if (p.startsWith("/ruleConfig/jsonFile/")) {
            String json = store.configs.get(p);
            if (json == null) return BackendServer.Reply.of(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return BackendServer.Reply.of(200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }
        if (p.endsWith("/mobile/updateCheck")) {
            String version = (String) store.release.get("version");
            if (version == null || compareVersions(version, req.param("appVersion", "0")) <= 0) {
                JsonObject upToDate = new JsonObject();
                upToDate.addProperty("errno", 0);
                upToDate.addProperty("errmsg", "");
                return BackendServer.Reply.json(upToDate);
            }
            JsonObject d = new JsonObject();
            d.addProperty("operation", (Integer) store.release.get("operation"));
            d.addProperty("packageUrl", req.base() + "/files/" + store.release.get("file"));
            d.addProperty("version", version);
            d.addProperty("size", store.files.get((String) store.release.get("file")).bytes.length);
            d.addProperty("grayScale", 0);
            d.addProperty("description", (String) store.release.get("description"));
            return pass(0, "", d);
        }
        if (p.equals("/d3api/d3/upload")) {
            Store.StoredFile f = req.files.get("file");
            if (f == null) return pass(110002, "缺少文件", null);
            JsonObject d = new JsonObject();
            d.addProperty("url", req.base() + "/files/" + keep(f));
            return pass(0, "", d);
        }
        if (p.startsWith("/files/")) {
            Store.StoredFile f = store.files.get(p.substring(7));
            if (f == null) return BackendServer.Reply.of(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return BackendServer.Reply.of(200, f.contentType, f.bytes);
        }
        return BackendServer.Reply.of(404, "application/json;charset=UTF-8", pass(404, "no such path: " + p, null).body);
    }

    String keep(Store.StoredFile f) {
        String id = store.nextId();
        store.files.put(id, f);
        return id;
    }

    void publish(String version, int operation, String description, byte[] apk) {
        Store.StoredFile f = new Store.StoredFile();
        f.name = "app-" + version + ".apk";
        f.contentType = "application/vnd.android.package-archive";
        f.bytes = apk;
        store.release.put("version", version);
        store.release.put("operation", operation);
        store.release.put("description", description);
        store.release.put("file", keep(f));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? parse(x[i]) : 0, v = i < y.length ? parse(y[i]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- captcha PNG: the code drawn in a 5x7 digit font

    private static final String[] FONT = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110", "01110100010000100010001000100011111",
            "11111000100010000010000011000101110", "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000", "01110100011000101110100011000101110",
            "01110100011000101111000010001001100"};

    byte[] png(String code) {
        int scale = 3, w = code.length() * 7 * scale + 2 * scale, h = 9 * scale;
        byte[][] px = new byte[h][w];
        for (byte[] row : px) java.util.Arrays.fill(row, (byte) 0xF0);
        for (int i = 0; i < h * w / 12; i++) px[random.nextInt(h)][random.nextInt(w)] = (byte) (0xA0 + random.nextInt(0x40));
        for (int c = 0; c < code.length(); c++) {
            String glyph = FONT[code.charAt(c) - '0'];
            int ox = scale + c * 7 * scale, oy = scale + random.nextInt(scale);
            for (int gy = 0; gy < 7; gy++) {
                for (int gx = 0; gx < 5; gx++) {
                    if (glyph.charAt(gy * 5 + gx) != '1') continue;
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            int y = oy + gy * scale + dy, x = ox + gx * scale + dx;
                            if (y < h && x < w) px[y][x] = 0x20;
                        }
                    }
                }
            }
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = px[y][x] & 0xFF;
                image.setRGB(x, y, v << 16 | v << 8 | v);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
