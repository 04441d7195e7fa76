// Stand-in for the app's server, which is not in this repository: a small HTTP server answering
// every ServiceAPI call with state kept in memory while it runs, plus the settings file beside it.
// Start alone: java -cp <gson jar>:<classes> net.belvano.stub.ServerStub [stubs/server/server.json]
package net.belvano.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServerStub {
    private static final String MARK = "\u203B";
    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One device, keyed by the credential (device UUID) it sends. */
    private static class Device {
        int srno;
        String uuid, token = "", deviceInfo = "", tokenType = "";
        String nick;        // nickname as registered, mark included
        String loginId;     // web login id
        String picPath = "";
        String notiSum = "0";
        int visits;
        final Map<String, String> extra = new LinkedHashMap<>();

        /** The id this device talks under: its nickname without the mark, else its login id. */
        String id() {
            return nick != null ? strip(nick) : loginId;
        }
    }

    private static class Notice {
        int seq, type;
        String title, content, link, sendDttm, sendType, gid;
        final Map<String, String> readDttm = new HashMap<>();   // device uuid -> read time
        final List<String> to = new ArrayList<>();                // device uuids
    }

    private static class Message {
        int seq, userSrno;
        String from, to, title, content, sendDttm, senderType;
    }

    private final JsonObject settings;
    private final File filesDir;
    private final HttpServer server;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Map<String, String>> goods = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();   // served path -> PNG bytes
    private int pictureCount;

    private ServerStub(File settingsFile) throws IOException {
        File file = settingsFile.getAbsoluteFile();
        this.settings = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        this.filesDir = new File(file.getParentFile(), setting("files_dir"));
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", settings.get("port").getAsInt()), 0);
        this.server.createContext("/", this::handle);
    }

    public static ServerStub start(File settingsFile) throws IOException {
        ServerStub stub = new ServerStub(settingsFile);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File file = new File(args.length > 0 ? args[0] : "stubs/server/server.json");
        ServerStub stub = start(file);
        System.out.println("ServerStub listening on http://127.0.0.1:" + stub.settings.get("port").getAsInt());
    }

    private String setting(String key) {
        JsonElement e = settings.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String strip(String id) {
        return id == null ? null : id.replace(MARK, "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private Device device(String uuid) {
        return devices.computeIfAbsent(uuid == null ? "" : uuid, k -> {
            Device d = new Device();
            d.uuid = k;
            d.srno = devices.size() + 1;
            return d;
        });
    }

    private List<Device> devicesWithId(String id) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.id() != null && d.id().equals(strip(id))) list.add(d);
        }
        return list;
    }

    /** The picture of the device talking under id, or "". */
    private String picOf(String id) {
        for (Device d : devicesWithId(id)) {
            if (!"".equals(d.picPath)) return d.picPath;
        }
        return "";
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String session = cookie != null && cookie.contains("STUBSESSION=")
                    ? cookie.replaceAll(".*STUBSESSION=([^;]*).*", "$1") : UUID.randomUUID().toString();
            ex.getResponseHeaders().add("Set-Cookie", "STUBSESSION=" + session + "; Path=/");
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                serveFile(ex, path);
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = params(ex);
            Object answer = api(path.substring(5), p, "http://" + ex.getRequestHeaders().getFirst("Host"));
            if (answer == null) {
                send(ex, 404, "text/plain", "unknown call".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // One request a connection: a kept-alive one sometimes left the app's client waiting
        // seconds for the rest of a body.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] body = pictures.get(path);
        if (body == null) {
            File f = new File(filesDir, path.substring("/files/".length())).getCanonicalFile();
            if (!f.getPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !f.isFile()) {
                send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            body = Files.readAllBytes(f.toPath());
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + URLEncoder.encode(name, StandardCharsets.UTF_8));
        send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", body);
    }

    /** Query parameters, then the body's form fields or multipart parts (decoded as UTF-8). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) return p;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        } else if (type.startsWith("multipart/")) {
            String boundary = type.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1");
            parseMultipart(body, boundary, p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body on its boundary; byte-exact through ISO-8859-1. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    byte[] value = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                    p.put(new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                            new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    // ---- answers, in the shapes of net.belvano.s0.data ----

    private static Map<String, Object> data(String api, String result, String... info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("api", api);
        m.put("result", result);
        m.put("info", info);
        return m;
    }

    private static Map<String, Object> message(String result, String yn, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("message", message);
        m.put("yn", yn);
        return m;
    }

    private static Map<String, Object> list(List<?> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "Y");
        m.put("data", rows);
        return m;
    }

    /** Rows of one page (1-based) of a list already in display order. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Math.max(1, toInt(p.getOrDefault("page_size", ""), 20));
        int from = (Math.max(1, toInt(p.getOrDefault("page", ""), 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private String absolute(String host, String path) {
        return path.startsWith("/") ? host + path : path;
    }

    private Object api(String call, Map<String, String> p, String host) {
        String appNo = p.getOrDefault("app_no", "");
        Device me = p.containsKey("credential") ? device(p.get("credential")) : null;
        switch (call) {
            case "saveToken":
                me.token = p.getOrDefault("token", "");
                me.deviceInfo = p.getOrDefault("device_info", "");
                me.tokenType = p.getOrDefault("token_type", "");
                return data(call, "Y");
            case "checkAdminDevice": {
                String admin = setting("admin_id");
                return message(admin.equals(me.id()) ? "Y" : "N", admin.equals(me.id()) ? "Y" : "N", admin);
            }
            case "saveId": {
                String id = p.getOrDefault("id", "");
                if (!p.getOrDefault("token", "").isEmpty()) me.token = p.get("token");
                if (id.startsWith(MARK)) {
                    if (me.nick != null && !strip(me.nick).equals(strip(id))) {
                        return data(call, "Y", String.valueOf(devicesWithId(me.id()).size()), "N2");
                    }
                    for (Device d : devices.values()) {
                        if (d != me && d.nick != null && strip(d.nick).equals(strip(id))) {
                            return data(call, "Y", String.valueOf(devicesWithId(id).size()), "N1");
                        }
                    }
                    me.nick = id;
                } else {
                    me.loginId = id;
                }
                me.extra.put("check_duplicate", p.getOrDefault("check_duplicate", ""));
                return data(call, "Y", String.valueOf(devicesWithId(id).size()), "Y");
            }
            case "saveProfileImage": {
                String image = p.getOrDefault("image", "");
                byte[] png;
                try {
                    png = Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1));
                } catch (IllegalArgumentException e) {
                    return data(call, "N");
                }
                String path = "/files/profile/" + me.srno + "_" + (++pictureCount) + ".png";
                pictures.remove(me.picPath);
                pictures.put(path, png);
                me.picPath = path;
                return data(call, "Y", path);
            }
            case "selectProfileInfo":
                if (me.nick == null && "".equals(me.picPath)) return data(call, "N");
                return data(call, "Y", me.picPath, me.nick == null ? "" : me.nick);
            case "selectTargetProfileInfo": {
                List<Device> found = devicesWithId(p.getOrDefault("target_id", ""));
                if (found.isEmpty()) return data(call, "N");
                Device d = found.get(0);
                return data(call, "Y", picOf(d.id()), d.nick != null ? d.nick : d.loginId);
            }
            case "selectNotiTypeInfo": {
                List<String> types = new ArrayList<>();
                settings.getAsJsonArray("notice_types").forEach(e -> types.add(e.getAsString()));
                return data(me.notiSum, "Y", types.toArray(new String[0]));
            }
            case "saveNotiType":
                me.notiSum = String.valueOf(toInt(p.getOrDefault("noti_type", ""), 0));
                return message("Y", "Y", "");
            case "sendPush4ClientFromJS": {
                Notice n = new Notice();
                n.seq = notices.size() + 1;
                n.sendType = p.getOrDefault("send_type", "");
                n.type = Math.max(1, toInt(n.sendType, 1));
                n.gid = p.getOrDefault("gid", "");
                n.title = p.getOrDefault("title", "");
                n.content = p.getOrDefault("content", "");
                n.link = p.getOrDefault("url", "");
                n.sendDttm = now();
                boolean all = "".equals(n.gid) || "0".equals(n.gid);
                for (Device d : all ? devices.values() : devicesWithId(n.gid)) {
                    if (!all || !"".equals(d.token)) n.to.add(d.uuid);
                }
                notices.add(n);
                return message(n.to.isEmpty() ? "N" : "Y", n.to.isEmpty() ? "N" : "Y",
                        n.to.isEmpty() ? "받을 기기가 없습니다." : n.to.size() + "대의 기기로 보냈습니다.");
            }
            case "receivePushMessage":
                for (Notice n : notices) {
                    if (String.valueOf(n.seq).equals(p.get("push_seqno")) && n.to.contains(me.uuid)) {
                        n.readDttm.putIfAbsent(me.uuid, now());
                        return data(call, "Y");
                    }
                }
                return data(call, "N");
            case "selectNoticeList":
            case "selectNotiTypeList": {
                boolean typed = call.equals("selectNotiTypeList");
                int type = toInt(p.getOrDefault("noti_type", ""), 1);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = notices.size() - 1; i >= 0; i--) {
                    Notice n = notices.get(i);
                    if (!n.to.contains(me.uuid) || (typed && n.type != type)) continue;
                    Map<String, Object> r = new LinkedHashMap<>();
                    String read = n.readDttm.getOrDefault(me.uuid, "");
                    r.put(typed ? "MSG_SRNO" : "MSG_SQ", n.seq);
                    r.put("USER_SRNO", me.srno);
                    r.put("APP_SRNO", toInt(appNo, 0));
                    r.put("TITLE", n.title);
                    if (typed) {
                        r.put("SEND_CONTENTS", n.content);
                        r.put("SEND_USER_ID", "");
                        r.put("SEND_DTTM", n.sendDttm);
                        r.put("READ_DTTM", read);
                        r.put("LINK_URL", n.link);
                        r.put("IMAGE_PATH", "");
                    } else {
                        r.put("CONTENTS", n.content);
                        r.put("RCV_DATE", read);
                        r.put("NEW_DATE", n.sendDttm);
                        r.put("MSG_IMAGE", "");
                        r.put("MSG_PATH", n.link);
                    }
                    rows.add(r);
                }
                return list(page(rows, p));
            }
            case "sendPush4Message": {
                String content = p.getOrDefault("content", "");
                if (me.id() == null) return message("N", "N", "프로필을 먼저 등록해 주세요.");
                if (content.trim().isEmpty()) return message("N", "N", "보낼 내용을 입력해 주세요.");
                Message m = new Message();
                m.seq = messages.size() + 1;
                m.userSrno = me.srno;
                m.from = me.id();
                m.to = strip(p.getOrDefault("receiver_id", ""));
                m.title = p.getOrDefault("title", "");
                m.content = content;
                m.senderType = p.getOrDefault("sender_type", "");
                m.sendDttm = now();
                messages.add(m);
                return message("Y", "Y", "");
            }
            case "getOne2OneList": {
                String target = strip(p.getOrDefault("target_id", ""));
                List<Message> between = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message m = messages.get(i);
                    if (me.id() != null && ((m.from.equals(me.id()) && m.to.equals(target))
                            || (m.from.equals(target) && m.to.equals(me.id())))) between.add(m);
                }
                List<Message> rows = page(between, p);
                Collections.reverse(rows);
                return list(chatRows(rows, me, appNo));
            }
            case "getOneList": {
                List<Message> latest = new ArrayList<>();
                List<String> partners = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message m = messages.get(i);
                    if (me.id() == null || !(m.from.equals(me.id()) || m.to.equals(me.id()))) continue;
                    String partner = m.from.equals(me.id()) ? m.to : m.from;
                    if (partners.contains(partner)) continue;
                    partners.add(partner);
                    latest.add(m);
                }
                return list(chatRows(page(latest, p), me, appNo));
            }
            case "selectLatestImage":
                return data(call, "Y", absolute(host, "/files/" + setting("splash_picture")),
                        absolute(host, "/files/" + setting("banner_picture")), absolute(host, setting("banner_link")));
            case "checkApp": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("success", "complete");
                m.put("stop", "Y");
                m.put("remain", 0);
                m.put("message", "이 앱의 사용 승인을 확인할 수 없어 앱을 종료합니다.");
                return m;
            }
            case "sendGoodsInfo": {
                Map<String, String> g = new LinkedHashMap<>(p);
                goods.add(g);
                return data(call, "Y", String.valueOf(goods.size()));
            }
            case "updateDynamicLink":
                me.extra.put("dynamic_link_id", p.getOrDefault("id", ""));
                me.extra.put("dynamic_link_url", p.getOrDefault("url", ""));
                me.extra.put("deeplink_id", p.getOrDefault("deeplink_id", ""));
                return data(call, "Y");
            case "updateFirstLogin":
                me.extra.put("first_login_id", p.getOrDefault("login_id", ""));
                me.extra.put("update_db_url", p.getOrDefault("update_db_url", ""));
                me.extra.put("password", p.getOrDefault("password", ""));
                return data(call, "Y");
            case "visitCount":
                me.visits++;
                return data(call, "Y", String.valueOf(me.visits));
            default:
                return null;
        }
    }

    /** Chat messages as One2OneData rows seen by device me. */
    private List<Map<String, Object>> chatRows(List<Message> list, Device me, String appNo) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Message m : list) {
            boolean mine = m.from.equals(me.id());
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("MSG_SRNO", m.seq);
            r.put("USER_SRNO", m.userSrno);
            r.put("APP_SRNO", toInt(appNo, 0));
            r.put("TITLE", m.title);
            r.put("SEND_CONTENTS", m.content);
            r.put("SEND_USER_ID", m.from);
            r.put("RECEIVE_USER_ID", m.to);
            r.put("SEND_DTTM", m.sendDttm);
            r.put("READ_DTTM", "");
            r.put("IS_SENDER", mine ? "Y" : "N");
            r.put("DELETE_DTTM", "");
            r.put("PIC_PATH", picOf(mine ? m.to : m.from));
            rows.add(r);
        }
        return rows;
    }
}
