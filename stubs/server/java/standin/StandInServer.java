/* The stand-in server (stubs/server): the association's backend, for tests and local runs of the app.
 * It keeps all its state in memory, loaded at start from the seed file standin-seed.json (class
 * path root, i.e. stubs/server/data/), and answers the app's API (/api/...), web pages (/web/...)
 * and OSS uploads (/llonline/...) on http://127.0.0.1:18930/. Nothing is written to disk.
 *
 * Start it from a test with StandInServer.start() (once per JVM), or on its own with:
 *   javac -encoding UTF-8 -d /tmp/standin -cp gson-2.8.5.jar stubs/server/java/standin/*.java
 *   java -cp /tmp/standin:stubs/server/data:gson-2.8.5.jar standin.StandInServer
 *
 * It is a small HTTP/1.1 server of its own (one request per connection, "Connection: close")
 * rather than com.sun.net.httpserver, because that one rejects request lines holding a raw '{',
 * which OkHttp leaves unencoded in the ENROLL_FROM_ID2 filter query.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StandInServer {

    /** The port: 18930, or the system property standin.port, which the app's AppConstants reads too. */
    public static final int PORT = Integer.parseInt(System.getProperty("standin.port", "18930"));
    public static final String HOST = "http://127.0.0.1:" + PORT + "/";

    /** One area of the backend: it registers its routes and answers them. */
    public interface Area {
        void handle(String route, Exchange ex) throws Exception;
    }

    /** One request and the reply being built for it. */
    public static class Exchange {
        public String method;
        /** Decoded path without the leading '/', e.g. "api/account/login". */
        public String path;
        /** What a "/*" route matched, e.g. the id of "api/enroll/status/*". */
        public String rest;
        public Map<String, String> query = new LinkedHashMap<String, String>();
        /** Header names in lower case. */
        public Map<String, String> headers = new HashMap<String, String>();
        public byte[] body = new byte[0];

        public int status = 404;
        public String contentType = "text/plain; charset=utf-8";
        public byte[] out = new byte[0];

        public String q(String name) {
            return query.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Gson READER = new Gson();
    private static final Map<String, Area> ROUTES = new HashMap<String, Area>();
    private static Map<String, Object> seed;
    private static ServerSocket serverSocket;
    private static ExecutorService pool;

    public static synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        load();
        try {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress("127.0.0.1", PORT), 50);
            serverSocket = ss;
        } catch (IOException e) {
            log("port " + PORT + " is taken: using the server already running there");
            return;
        }
        pool = Executors.newFixedThreadPool(6, new ThreadFactory() {
            int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = serverSocket.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        });
                    } catch (IOException e) {
                        log("accept failed: " + e);
                        return;
                    }
                }
            }
        }, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on " + HOST);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Object forever = new Object();
        synchronized (forever) {
            while (true) {
                forever.wait();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void load() {
        String text = readSeed().replace("http://127.0.0.1:18930/", HOST);
        seed = (Map<String, Object>) normalize(READER.fromJson(text, Object.class));
        ROUTES.clear();
        AccountApi.init(section("account"));
        AdvertApi.init(section("advert"));
        ContentApi.init(section("content"));
        FitnessApi.init(section("fitness"));
        MatchApi.init(section("match"));
        BidApi.init(section("bid"));
        OssApi.init(section("oss"));
    }

    private static String readSeed() {
        try {
            InputStream in = StandInServer.class.getResourceAsStream("/standin-seed.json");
            if (in == null) {
                File f = new File(System.getProperty("standin.seed", "stubs/server/data/standin-seed.json"));
                in = new FileInputStream(f);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("[standin] seed standin-seed.json not found", e);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> section(String name) {
        Object o = seed.get(name);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    /** Registers routes like "POST api/account/login" or "PUT api/enroll/status/*" for an area. */
    static void route(Area area, String... keys) {
        for (String k : keys) {
            ROUTES.put(k, area);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static void serve(Socket s) {
        Exchange ex = new Exchange();
        String target = "";
        try {
            s.setSoTimeout(30000);
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.trim().isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            ex.method = parts[0].toUpperCase();
            target = parts.length > 1 ? parts[1] : "/";
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int c = line.indexOf(':');
                if (c > 0) {
                    ex.headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
                }
            }
            ex.body = readBody(in, ex);
            int qm = target.indexOf('?');
            String rawPath = qm >= 0 ? target.substring(0, qm) : target;
            if (qm >= 0) {
                for (String pair : target.substring(qm + 1).split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String k = eq >= 0 ? pair.substring(0, eq) : pair;
                    String v = eq >= 0 ? pair.substring(eq + 1) : "";
                    ex.query.put(decode(k, true), decode(v, true));
                }
            }
            String path = decode(rawPath, false);
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            ex.path = path;
            dispatch(ex);
            writeResponse(s.getOutputStream(), ex);
            log(ex.method + " " + decode(target, false) + " -> " + ex.status);
        } catch (Exception e) {
            log("request " + target + " failed: " + e);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void dispatch(Exchange ex) {
        synchronized (StandInServer.class) {
            String key = ex.method + " " + ex.path;
            String route = key;
            Area area = ROUTES.get(key);
            String p = ex.path;
            int i;
            while (area == null && (i = p.lastIndexOf('/')) > 0) {
                p = p.substring(0, i);
                route = ex.method + " " + p + "/*";
                area = ROUTES.get(route);
                ex.rest = ex.path.substring(p.length() + 1);
            }
            if (area == null) {
                message(ex, 404, "没有这个接口: " + key);
                return;
            }
            try {
                area.handle(route, ex);
            } catch (Exception e) {
                e.printStackTrace(System.out);
                message(ex, 500, "服务器内部错误");
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                buf.write(b);
            }
        }
        if (b == -1 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Exchange ex) throws IOException {
        String len = ex.header("content-length");
        if (len != null) {
            return readFully(in, Integer.parseInt(len.trim()));
        }
        return new byte[0];
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new IOException("body ended after " + off + " of " + n + " bytes");
            }
            off += r;
        }
        return b;
    }

    private static void writeResponse(OutputStream os, Exchange ex) throws IOException {
        StringBuilder h = new StringBuilder();
        h.append("HTTP/1.1 ").append(ex.status).append(' ').append(reason(ex.status)).append("\r\n");
        h.append("Content-Type: ").append(ex.contentType).append("\r\n");
        h.append("Content-Length: ").append(ex.out.length).append("\r\n");
        h.append("Connection: close\r\n");
        h.append("\r\n");
        os.write(h.toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(ex.method)) {
            os.write(ex.out);
        }
        os.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            default:
                return status >= 500 ? "Server Error" : "Status";
        }
    }

    /** Percent-decoding as UTF-8; '+' means a space only in queries. */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                buf.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                buf.write(' ');
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                    b = s.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
                    i++;
                }
                buf.write(b, 0, b.length);
            }
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ helpers for the areas

    static void log(String text) {
        System.out.println("[standin] " + text);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** The request body as a JSON object (leniently parsed, numbers normalised), or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> body(Exchange ex) {
        try {
            Object o = normalize(READER.fromJson(ex.bodyText(), Object.class));
            return o instanceof Map ? (Map<String, Object>) o : null;
        } catch (Exception e) {
            log("unreadable body: " + ex.bodyText());
            return null;
        }
    }

    /** Parses JSON text (e.g. a query value) into plain maps/lists, or null. */
    static Object parse(String json) {
        try {
            return normalize(READER.fromJson(json, Object.class));
        } catch (Exception e) {
            return null;
        }
    }

    static void json(Exchange ex, int status, Object value) {
        ex.status = status;
        ex.contentType = "application/json; charset=utf-8";
        ex.out = GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    static void ok(Exchange ex) {
        json(ex, 200, obj("result", "success"));
    }

    static void message(Exchange ex, int status, String text) {
        json(ex, status, obj("message", text));
    }

    static void text(Exchange ex, int status, String contentType, String text) {
        ex.status = status;
        ex.contentType = contentType;
        ex.out = text.getBytes(StandardCharsets.UTF_8);
    }

    /** A map from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i].toString(), kv[i + 1]);
        }
        return m;
    }

    /** {"items":[...], "_meta":{perPage,pageCount,totalCount,currentPage}} of one page (1-based). */
    static Map<String, Object> page(List<?> all, int page, int perPage) {
        int total = all.size();
        int pageCount = Math.max(1, (total + perPage - 1) / perPage);
        int current = Math.min(Math.max(page, 1), pageCount);
        int from = (current - 1) * perPage;
        List<Object> items = new ArrayList<Object>();
        if (page >= 1 && page <= pageCount) {
            items.addAll(all.subList(Math.min(from, total), Math.min(from + perPage, total)));
        }
        Map<String, Object> meta = obj("perPage", perPage, "pageCount", pageCount, "totalCount", total, "currentPage", page);
        return obj("items", items, "_meta", meta);
    }

    /** The user of the x-access-token header, or null. */
    static Map<String, Object> user(Exchange ex) {
        return AccountApi.userByToken(ex.header("x-access-token"));
    }

    /** The user of the token, or null after answering 401 {"message":..}. */
    static Map<String, Object> needUser(Exchange ex) {
        Map<String, Object> u = user(ex);
        if (u == null) {
            message(ex, 401, "请先登录");
        }
        return u;
    }

    static int intOf(Object o, int dflt) {
        if (o == null) {
            return dflt;
        }
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return (int) Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String str(Object o) {
        return o == null ? null : o.toString();
    }

    static boolean blank(Object o) {
        return o == null || o.toString().trim().isEmpty() || "null".equals(o.toString());
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        if (o instanceof List) {
            for (Object x : (List<Object>) o) {
                if (x instanceof Map) {
                    l.add((Map<String, Object>) x);
                }
            }
        }
        return l;
    }

    static Map<String, Object> byId(List<Map<String, Object>> list, int id) {
        for (Map<String, Object> m : list) {
            if (intOf(m.get("id"), -1) == id) {
                return m;
            }
        }
        return null;
    }

    static int nextId(List<Map<String, Object>> list) {
        int max = 0;
        for (Map<String, Object> m : list) {
            max = Math.max(max, intOf(m.get("id"), 0));
        }
        return max + 1;
    }

    /** A deep copy with Gson's LinkedTreeMaps made plain and whole Doubles made Longs. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                m.put(e.getKey(), normalize(e.getValue()));
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<Object>();
            for (Object x : (List<Object>) o) {
                l.add(normalize(x));
            }
            return l;
        }
        if (o instanceof Double) {
            double d = (Double) o;
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0e15) {
                return (long) d;
            }
        }
        return o;
    }

    /** A copy of a seed/state value, safe to hand out or to change. */
    @SuppressWarnings("unchecked")
    static <T> T copy(T o) {
        return (T) normalize(o);
    }

    // ------------------------------------------------------------------ for tests

    /** The last SMS code made for the phone by SMS_SEND (it is also logged), or null. */
    public static synchronized String lastSmsCode(String phone) {
        return AccountApi.smsCodes.get(phone);
    }

    /** A copy of the user with that phone (keys as in the seed, incl. password, role, adv_account, exam_result), or null. */
    public static synchronized Map<String, Object> userByPhone(String phone) {
        Map<String, Object> u = AccountApi.userByPhone(phone);
        return u == null ? null : copy(u);
    }

    /** A new session token for the user with that phone (as LOGIN would give), or null. */
    public static synchronized String tokenFor(String phone) {
        Map<String, Object> u = AccountApi.userByPhone(phone);
        return u == null ? null : AccountApi.newToken(u);
    }

    /** Copies of all enrolments (keys: id, user_id, content_category, content_id, tbl_enroll_form_id, invite_code, status, create_time, enroll_form). */
    public static synchronized List<Map<String, Object>> enrolments() {
        return copy(MatchApi.enrolments);
    }

    /** Copies of the enrolments of the user with that phone. */
    public static synchronized List<Map<String, Object>> enrolmentsOf(String phone) {
        Map<String, Object> u = AccountApi.userByPhone(phone);
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> e : MatchApi.enrolments) {
            if (u != null && intOf(e.get("user_id"), -1) == intOf(u.get("id"), -2)) {
                l.add(copy(e));
            }
        }
        return l;
    }

    /** Copies of all tenders (keys: id, user_id, tbl_bids_id, tender_org, tender_people, tender_phone, tender_attachment, create_time). */
    public static synchronized List<Map<String, Object>> tenders() {
        return copy(BidApi.tenders);
    }

    /**
     * Copies of the applications received: kind "account" (ADVERT_ACCOUNT), "associator"
     * (ADVERT_ASSOCIATOR_REQISTER) or "cooperation" (ADVERT_COOPERATION); null kind gives all.
     */
    public static synchronized List<Map<String, Object>> applications(String kind) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : AdvertApi.applications) {
            if (kind == null || kind.equals(a.get("kind"))) {
                l.add(copy(a));
            }
        }
        return l;
    }

    /** Keys of the objects uploaded through OSS (seeded objects excluded), in upload order. */
    public static synchronized List<String> uploadedKeys() {
        return new ArrayList<String>(OssApi.uploaded);
    }

    /** The bytes kept under an OSS object key, or null. */
    public static synchronized byte[] ossObject(String key) {
        byte[] b = OssApi.objects.get(key);
        return b == null ? null : b.clone();
    }
}
