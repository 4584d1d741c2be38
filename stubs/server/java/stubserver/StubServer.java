/*
 * Stand-in for the company server (not the real one), for tests and local runs.
 * The app's real REST server can't be had; this small server speaks the same protocol
 * (BaseRepository and its subclasses) from the data files under stubs/server/data/.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in company server. Start it with {@link #start(int, Path)} (tests) or
 * {@code java stubserver.StubServer <port> <dataDir> [workDir]} (README). It binds 127.0.0.1.
 *
 * <p>Endpoints (any path prefix before "api/" or "login/" is accepted, so a server address with a
 * suffix works): POST api/login; GET api/&lt;table&gt; (conditions, sort, limit, compactmode,
 * restFields, CRC, zip); GET api/config; GET login/getsettings; POST login/userlog; POST/PUT
 * api/orderinfo[/restedit], api/activity, api/customers, api/formdata, api/customfields/cfvalue,
 * api/tasviehheaders, PUT api/tasviehrecieveitems and any other table; GET api/customerbill/{id} or
 * api/customerbalance?idCustomer= (customer statement); GET/POST version (app version check); GET files/... (APK, avatars).
 * Everything but login, version and files needs the login's SessionString in the Cookie header.
 * A "licenceRefusal" of 901-904 in users.json (per user) or company.json refuses the login and those
 * calls with that code; the login answer names the edition of the config table's "edition" row.
 */
public final class StubServer {

    /** Answer envelope messages (Persian, as the client shows them). */
    public static final String MSG_BAD_LOGIN = "نام کاربری یا کلمه عبور اشتباه است";
    public static final String MSG_UPDATE = "نسخه برنامه قدیمی است؛ لطفا برنامه را به روز کنید";
    public static final String MSG_SESSION = "نشست معتبر نیست؛ دوباره وارد شوید";
    public static final String MSG_LICENCE = "مجوز استفاده از برنامه معتبر نیست";

    private final HttpServer http;
    private final ExecutorService executor;
    final DataStore store;
    private final Sends sends;
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final List<String> requestLog = new CopyOnWriteArrayList<>();
    private final AtomicLong requestCounter = new AtomicLong();
    /** Started from the command line: each request is printed with its answer's status. */
    private volatile boolean echo;

    private StubServer(int port, Path dataDir, Path workDir) throws IOException {
        this.store = new DataStore(dataDir, workDir);
        this.sends = new Sends(this);
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port); what the app sends goes to a new temp folder. */
    public static StubServer start(int port, Path dataDir) throws IOException {
        return start(port, dataDir, Files.createTempDirectory("stubserver-"));
    }

    /** Starts on 127.0.0.1 keeping what the app sends in workDir (created when missing). */
    public static StubServer start(int port, Path dataDir, Path workDir) throws IOException {
        return new StubServer(port, dataDir, workDir);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base address the app's "ServerAddress" setting should hold. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public DataStore getStore() {
        return store;
    }

    /** "METHOD path user" of every request so far, oldest first. */
    public List<String> getRequests() {
        return new ArrayList<>(requestLog);
    }

    /** Every row of a table, shipped and stored. */
    public List<JsonObject> rows(String table) {
        return store.rows(table);
    }

    /** Changes columns of a row and gives it a new TimeStamp (as an office edit would). */
    public JsonObject updateRow(String table, Object id, Map<String, ?> values) {
        return store.update(table, id, values);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        Path work = args.length > 2 ? Paths.get(args[2]) : Files.createTempDirectory("stubserver-");
        StubServer s = start(port, data, work);
        s.echo = true;
        System.out.println("Stand-in company server on " + s.getBaseUrl() + " (data " + data.toAbsolutePath()
                + ", received rows in " + work.toAbsolutePath() + ")");
    }

    // ---------------------------------------------------------------- request handling

    /** One parsed request. */
    static final class Req {
        HttpExchange ex;
        String method;
        String route;
        String base;
        Map<String, String> query;
        JsonObject user;
        byte[] body;

        boolean zipOut() {
            return "zip".equalsIgnoreCase(query.get("out"));
        }

        /** The CallBackData key of the rows: login, gpssent or result; rest13 names it by action. */
        String resultKey(String action) {
            if ("rest13".equalsIgnoreCase(query.get("v"))) {
                return action.toLowerCase(Locale.ROOT).replace("transfer.v2", "").replace("customfields/", "");
            }
            return "result";
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            java.net.URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            if (uri.getScheme() == null && uri.getRawAuthority() != null) {
                // "//api/..." (an address ending in two slashes) reads as an authority: keep it as path
                path = "//" + uri.getRawAuthority() + path;
            }
            r.query = Http.parseForm(ex.getRequestURI().getRawQuery());
            int at = findRoute(path);
            r.route = at < 0 ? path.replaceFirst("^/+", "") : path.substring(at);
            r.route = java.net.URLDecoder.decode(r.route, StandardCharsets.UTF_8).replaceAll("/+$", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + getPort();
            }
            r.base = "http://" + host + (at < 0 ? "/" : path.substring(0, at));
            r.body = Http.readAll(ex.getRequestBody());
            route(r);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(ex, 500, envelope(false, 500, "خطای سرور: " + e, new JsonObject()), false);
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            if (echo) {
                System.out.println(ex.getResponseCode() + " " + ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()
                        + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
            }
            ex.close();
        }
    }

    private static int findRoute(String path) {
        for (String marker : new String[]{"/api/", "/login/", "/files/", "/version"}) {
            int i = path.indexOf(marker);
            if (i >= 0) {
                return i + 1;
            }
        }
        return -1;
    }

    private void route(Req r) throws IOException {
        String route = r.route;
        String lower = route.toLowerCase(Locale.ROOT);
        requestLog.add(r.method + " " + route);
        if (lower.equals("api/login")) {
            login(r);
            return;
        }
        if (lower.equals("version") || lower.equals("api/version")) {
            version(r);
            return;
        }
        if (lower.startsWith("files/")) {
            file(r, route.substring(6));
            return;
        }
        if (!lower.startsWith("api/") && !lower.startsWith("login/")) {
            byte[] page = ("<html><body><h3>Stand-in company server</h3><p>" + store.document("company").get("CompanyName")
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            r.ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            r.ex.sendResponseHeaders(200, page.length);
            r.ex.getResponseBody().write(page);
            return;
        }
        r.user = sessionUser(r.ex.getRequestHeaders().getFirst("Cookie"));
        if (r.user == null) {
            sendJson(r.ex, 401, envelope(false, 401, MSG_SESSION, new JsonObject()), false);
            return;
        }
        requestLog.set(requestLog.size() - 1, r.method + " " + route + " " + r.user.get("Username").getAsString());
        int refusal = licenceRefusal(findUser(r.user.get("Username").getAsString()));
        if (refusal != 0) {
            sendJson(r.ex, refusal, envelope(false, refusal, MSG_LICENCE, emptyResult("result")), false);
            return;
        }
        if (lower.equals("login/userlog")) {
            sends.gps(r);
        } else if (lower.equals("login/getsettings")) {
            settings(r);
        } else if (lower.equals("api/orderinfo/canceldelivery") || (lower.equals("api/orderinfo") && r.method.equals("DELETE"))) {
            sends.orderState(r, lower.endsWith("canceldelivery"));
        } else if (r.method.equals("GET")) {
            String action = route.substring(4);
            if (action.toLowerCase(Locale.ROOT).startsWith("customerbill/")) {
                // InvoiceLoadTask: GET api/customerbill/{idCustomer}
                r.query.put("idCustomer", action.substring("customerbill/".length()));
                statement(r, "customerbill");
            } else if (action.equalsIgnoreCase("customerbalance") || action.equalsIgnoreCase("customerstatement")) {
                statement(r, "customerbalance");
            } else {
                download(r, action);
            }
        } else {
            sends.send(r, route.substring(4));
        }
    }

    // ---------------------------------------------------------------- sessions and login

    private JsonObject sessionUser(String cookie) {
        if (cookie == null || cookie.trim().isEmpty()) {
            return null;
        }
        Set<String> candidates = new LinkedHashSet<>();
        candidates.add(cookie.trim());
        for (String part : cookie.split(";")) {
            String p = part.trim();
            candidates.add(p);
            int eq = p.indexOf('=');
            if (eq >= 0) {
                candidates.add(p.substring(eq + 1).trim());
            }
        }
        for (String c : candidates) {
            JsonObject u = sessions.get(c);
            if (u != null) {
                return u;
            }
        }
        return null;
    }

    private JsonObject findUser(String username) {
        JsonArray users = store.document("users").getAsJsonArray("users");
        if (users == null || username == null) {
            return null;
        }
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("Username").getAsString().equalsIgnoreCase(username.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The licence refusal (901-904) that users.json gives the user or company.json the company, else 0. */
    private int licenceRefusal(JsonObject user) {
        for (JsonObject o : new JsonObject[]{user, store.document("company")}) {
            long code = o == null ? 0 : parseLong(DataStore.stringOf(o.get("licenceRefusal")), 0);
            if (code >= 901 && code <= 904) {
                return (int) code;
            }
        }
        return 0;
    }

    private void login(Req r) throws IOException {
        String payload = Http.dataPayload(r.ex.getRequestHeaders().getFirst("Content-Type"), r.body);
        JsonObject in;
        try {
            in = JsonParser.parseString(payload).getAsJsonObject();
        } catch (Exception e) {
            sendJson(r.ex, 200, envelope(false, 470, "داده ورود قابل خواندن نیست", emptyResult("login")), false);
            return;
        }
        String username = in.has("Username") ? in.get("Username").getAsString() : null;
        String password = in.has("Password") ? in.get("Password").getAsString() : "";
        JsonObject user = findUser(username);
        if (user == null || !user.get("Password").getAsString().equals(password)) {
            requestLog.add("LOGIN-FAILED " + username);
            // an empty login list keeps MessageContent as the text the client shows
            sendJson(r.ex, 200, envelope(false, 401, MSG_BAD_LOGIN, emptyResult("login")), false);
            return;
        }
        int refusal = licenceRefusal(user);
        if (refusal != 0) {
            requestLog.add("LOGIN-" + refusal + " " + username);
            sendJson(r.ex, refusal, envelope(false, refusal, MSG_LICENCE, emptyResult("login")), false);
            return;
        }
        JsonObject company = store.document("company");
        String token = "SFASESSION=" + UUID.randomUUID().toString().replace("-", "");
        JsonObject session = user.deepCopy();
        if (in.has("hardwareSerial")) {
            session.add("hardwareSerial", in.get("hardwareSerial"));
        }
        sessions.put(token, session);

        JsonObject rec = new JsonObject();
        if (company.has("systemConfig")) {
            for (Map.Entry<String, JsonElement> e : company.getAsJsonObject("systemConfig").entrySet()) {
                rec.add(e.getKey(), e.getValue());
            }
        }
        rec.addProperty("SessionString", token);
        rec.add("Name", user.get("Name"));
        rec.add("CompanyName", company.get("CompanyName"));
        rec.addProperty("VisitorID", user.get("VisitorID").getAsString());
        rec.addProperty("companyId", company.get("companyId").getAsString());
        rec.addProperty("serverUrl", r.base);
        rec.add("userType", user.has("userType") ? user.get("userType") : JsonNull.INSTANCE);
        rec.addProperty("VisitorERP", user.has("VisitorERP") ? user.get("VisitorERP").getAsString() : "0");
        rec.addProperty("isTest", user.has("isTest") ? user.get("isTest").getAsString() : "0");
        for (JsonObject c : store.rows("config")) {
            if ("edition".equals(DataStore.stringOf(c.get("key")))) {
                rec.add("edition", c.get("value"));    // the app keeps the login answer's values (ConfigTable)
            }
        }
        rec.addProperty("ImageUrl", r.base + "files/avatars/vis-" + user.get("VisitorID").getAsString() + ".jpg");
        if (company.has("apkVersion")) {
            rec.add("apkVersion", company.get("apkVersion"));
        }
        if (company.has("apkFile")) {
            rec.addProperty("apkUrl", r.base + "files/" + company.get("apkFile").getAsString());
        }
        JsonObject cb = new JsonObject();
        JsonArray arr = new JsonArray();
        arr.add(rec);
        cb.add("login", arr);

        long clientVersion = parseLong(r.query.get("clientVersion"), 0);
        long minVersion = company.has("minClientVersion") ? company.get("minClientVersion").getAsLong() : 0;
        if (clientVersion > 0 && clientVersion < minVersion) {
            // the session stays valid so that ForceUpdateActivity can still send what is pending
            requestLog.add("LOGIN-905 " + user.get("Username").getAsString());
            sendJson(r.ex, 905, envelope(true, 905, MSG_UPDATE, cb), false);
            return;
        }
        requestLog.add("LOGIN " + user.get("Username").getAsString());
        sendJson(r.ex, 200, envelope(true, 200, "", cb), false);
    }

    static long parseLong(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- downloads

    private void download(Req r, String action) throws IOException {
        DataStore.Table t = store.tableForAction(action);
        if (t == null && action.contains("/")) {
            t = store.tableForAction(action.substring(0, action.indexOf('/')));
        }
        if (t == null) {
            sendJson(r.ex, 404, envelope(false, 404, "جدول " + action + " در سرور نیست", emptyResult(r.resultKey(action))), r.zipOut());
            return;
        }
        JsonElement cond;
        try {
            cond = Conditions.parse(r.query.get("conditions"));
        } catch (Exception e) {
            sendJson(r.ex, 200, envelope(false, 705, "شرط نامعتبر: " + e.getMessage(), emptyResult(r.resultKey(action))), r.zipOut());
            return;
        }
        List<JsonObject> all = ownRows(r, t, store.rows(t));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : all) {
            if (Conditions.matches(cond, row, t.serverColumns)) {
                rows.add(row);
            }
        }
        String sort = r.query.get("sort");
        if (sort != null && !sort.trim().isEmpty()) {
            rows.sort(comparator(sort, t));
        }
        int limit = (int) parseLong(r.query.get("limit"), Integer.MAX_VALUE);
        if (rows.size() > limit) {
            rows = new ArrayList<>(rows.subList(0, limit));
        }

        List<String> columns = new ArrayList<>();
        String rest = r.query.get("restFields");
        boolean compact = "true".equalsIgnoreCase(r.query.get("compactmode")) || rest != null;
        if (rest != null && !rest.trim().isEmpty()) {
            for (String c : rest.split(",")) {
                if (!c.trim().isEmpty()) {
                    columns.add(c.trim());
                }
            }
        } else {
            Set<String> seen = new LinkedHashSet<>();
            for (JsonObject row : all) {
                for (String k : row.keySet()) {
                    if (!isServerColumn(t, k) && seen.stream().noneMatch(k::equalsIgnoreCase)) {
                        seen.add(k);
                    }
                }
            }
            columns.addAll(seen);
        }
        JsonArray result = new JsonArray();
        if (compact) {
            JsonArray header = new JsonArray();
            columns.forEach(header::add);
            result.add(header);
            for (JsonObject row : rows) {
                JsonArray values = new JsonArray();
                for (String c : columns) {
                    JsonElement v = withBase(Conditions.get(row, c), r);
                    values.add(v == null ? JsonNull.INSTANCE : v);
                }
                result.add(values);
            }
        } else {
            for (JsonObject row : rows) {
                JsonObject o = new JsonObject();
                for (String c : columns) {
                    JsonElement v = withBase(Conditions.get(row, c), r);
                    o.add(c, v == null ? JsonNull.INSTANCE : v);
                }
                result.add(o);
            }
        }
        JsonObject cb = new JsonObject();
        for (Map.Entry<String, JsonElement> e : t.extras.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive()) {
                v = new com.google.gson.JsonPrimitive(v.getAsString().replace("{base}", r.base));
            }
            cb.add(e.getKey(), v);
        }
        cb.add(r.resultKey(action), result);
        JsonObject env = envelope(true, 200, "", cb);
        if (!t.crcFields.isEmpty()) {
            env.addProperty("CRCFields", t.crcFields);
            env.addProperty("CRCValue", String.valueOf(store.checksum(t, all)));
        }
        sendJson(r.ex, 200, env, r.zipOut());
    }

    /**
     * A salesman gets the rows of his own (agentColumn equal to his VisitorID, or empty); a
     * delivery user (admin, or the app's "deliveryForce" role) gets all.
     */
    private List<JsonObject> ownRows(Req r, DataStore.Table t, List<JsonObject> all) {
        String userType = DataStore.stringOf(r.user.get("userType"));
        if (t.agentColumn == null || "admin".equalsIgnoreCase(userType) || "deliveryForce".equalsIgnoreCase(userType)) {
            return all;
        }
        String agent = r.user.get("VisitorID").getAsString();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) {
            Object a = Conditions.columnValue(o, t.agentColumn, null);
            if (a == null || a.toString().isEmpty() || Conditions.compare(a, agent) == 0) {
                out.add(o);
            }
        }
        return out;
    }

    /** Columns the server keeps for itself and never serves unless restFields names them. */
    private static final Set<String> SERVER_ONLY = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    static {
        SERVER_ONLY.addAll(java.util.Arrays.asList("localid", "sentBy", "WithError", "metaInfo", "hardwareSerial"));
    }

    private static boolean isServerColumn(DataStore.Table t, String column) {
        if (SERVER_ONLY.contains(column)) {
            return true;
        }
        for (String k : t.serverColumns.keySet()) {
            if (k.equalsIgnoreCase(column)) {
                return true;
            }
        }
        return false;
    }

    private static Comparator<JsonObject> comparator(String sort, DataStore.Table t) {
        Comparator<JsonObject> c = (a, b) -> 0;
        for (String part : sort.split(",")) {
            String p = part.trim();
            if (p.isEmpty()) {
                continue;
            }
            boolean desc = p.startsWith("-") || p.toLowerCase(Locale.ROOT).endsWith(" desc");
            String col = p.replaceFirst("^[-+]", "").replaceFirst("(?i)\\s+(asc|desc)$", "").trim();
            Comparator<JsonObject> one = (a, b) -> Conditions.compare(
                    Conditions.columnValue(a, col, t.serverColumns), Conditions.columnValue(b, col, t.serverColumns));
            c = c.thenComparing(desc ? one.reversed() : one);
        }
        return c;
    }

    private void settings(Req r) throws IOException {
        JsonObject company = store.document("company");
        JsonArray rows = new JsonArray();
        if (company.has("settings")) {
            for (Map.Entry<String, JsonElement> e : company.getAsJsonObject("settings").entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("key", e.getKey());
                o.add("value", e.getValue());
                rows.add(o);
            }
        }
        JsonObject cb = new JsonObject();
        cb.add(r.resultKey("setting"), rows);
        sendJson(r.ex, 200, envelope(true, 200, "", cb), r.zipOut());
    }

    // ---------------------------------------------------------------- statement, version, files

    /**
     * The customer statement (InvoiceLoadTask): the customer's invoices ("invoice", debtor) and
     * the settlement receipts sent for them (tasviehrecieveitems, creditor), by date, with the
     * running balance, as ItemBalance rows (Counter_Id, T_Item_Other_Date, T_Item_Memo,
     * T_Item_Debtor, T_Item_Creditor, T_Item_Extant).
     */
    private void statement(Req r, String action) throws IOException {
        String customer = r.query.getOrDefault("idCustomer", r.query.get("customerId"));
        if (customer == null) {
            sendJson(r.ex, 200, envelope(false, 466, "کد مشتری فرستاده نشده است", emptyResult("result")), r.zipOut());
            return;
        }
        List<Object[]> items = new ArrayList<>();
        List<JsonObject> invoices = store.rows("invoice");
        for (JsonObject o : invoices.isEmpty() ? store.rows("tblOrders") : invoices) {
            if (Conditions.compare(Conditions.columnValue(o, "idCustomer", null), customer) != 0
                    || Conditions.truthy(Conditions.columnValue(o, "isDeleted", null))) {
                continue;
            }
            Object total = Conditions.columnValue(o, "OrderTotalFinalPrice", null);
            if (total == null) {
                total = Conditions.columnValue(o, "OrderTotalPrice", null);
            }
            BigDecimal amount = Conditions.toNumber(String.valueOf(total));
            String date = String.valueOf(Conditions.columnValue(o, "StartTime", null));
            items.add(new Object[]{date, "فاکتور " + Conditions.columnValue(o, "idOrder", null),
                    amount == null ? BigDecimal.ZERO : amount, BigDecimal.ZERO});
        }
        Set<String> headers = new LinkedHashSet<>();
        for (JsonObject h : store.rows("tasviehheaders")) {
            if (Conditions.compare(Conditions.columnValue(h, "idCustomer", null), customer) == 0
                    && !Conditions.truthy(Conditions.columnValue(h, "isDeleted", null))) {
                headers.add(String.valueOf(Conditions.columnValue(h, "idTasviehHeader", null)));
            }
        }
        for (JsonObject i : store.rows("tasviehrecieveitems")) {
            if (!headers.contains(String.valueOf(Conditions.columnValue(i, "idTasviehHeader", null)))
                    || Conditions.truthy(Conditions.columnValue(i, "isDeleted", null))) {
                continue;
            }
            BigDecimal price = Conditions.toNumber(String.valueOf(Conditions.columnValue(i, "Price", null)));
            Object date = Conditions.columnValue(i, "TasviehrecieveitemsDate", null);
            if (date == null) {
                date = Conditions.columnValue(i, "createDate", null);
            }
            items.add(new Object[]{String.valueOf(date), "دریافت " + Conditions.columnValue(i, "idTasviehRecieveItem", null),
                    BigDecimal.ZERO, price == null ? BigDecimal.ZERO : price});
        }
        items.sort(Comparator.comparing(a -> (String) a[0]));
        JsonArray rows = new JsonArray();
        BigDecimal balance = BigDecimal.ZERO;
        int counter = 1;
        for (Object[] it : items) {
            balance = balance.add((BigDecimal) it[2]).subtract((BigDecimal) it[3]);
            JsonObject o = new JsonObject();
            o.addProperty("Counter_Id", counter++);
            // the statement's dates as the client reads them: digits yyyyMMdd (TasviehByBillActivity.formatDate)
            String digits = ((String) it[0]).replaceAll("[^0-9]", "");
            o.addProperty("T_Item_Other_Date", digits.length() > 8 ? digits.substring(0, 8) : digits);
            o.addProperty("T_Item_Memo", (String) it[1]);
            o.addProperty("T_Item_Debtor", (BigDecimal) it[2]);
            o.addProperty("T_Item_Creditor", (BigDecimal) it[3]);
            o.addProperty("T_Item_Extant", balance);
            rows.add(o);
        }
        JsonObject cb = new JsonObject();
        cb.add(r.resultKey(action), rows);
        sendJson(r.ex, 200, envelope(true, 200, "", cb), r.zipOut());
    }

    /** A text cell with "{base}" in it names the server's own address (a config row's URL). */
    private static JsonElement withBase(JsonElement v, Req r) {
        if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().contains("{base}")) {
            return new com.google.gson.JsonPrimitive(v.getAsString().replace("{base}", r.base));
        }
        return v;
    }

    /** The version check reply {last_version, force_status, url} (VersionChecker). */
    private void version(Req r) throws IOException {
        JsonObject company = store.document("company");
        JsonObject o = new JsonObject();
        o.addProperty("last_version", company.has("lastVersionCode") ? company.get("lastVersionCode").getAsLong() : 0);
        o.addProperty("force_status", company.has("forceStatus") ? company.get("forceStatus").getAsInt() : 0);
        o.addProperty("url", company.has("apkFile") ? r.base + "files/" + company.get("apkFile").getAsString() : "");
        byte[] b = DataStore.GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        r.ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        r.ex.sendResponseHeaders(200, b.length);
        r.ex.getResponseBody().write(b);
    }

    /** Files under data/files (APK); a salesman's avatar is drawn when it has no file. */
    private void file(Req r, String name) throws IOException {
        Path root = store.getDataDir().resolve("files").normalize();
        Path p = root.resolve(name).normalize();
        byte[] b;
        String type;
        if (p.startsWith(root) && Files.isRegularFile(p)) {
            b = Files.readAllBytes(p);
            type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        } else if (name.matches("avatars/vis-\\d+\\.jpg")) {
            b = avatar(Integer.parseInt(name.replaceAll("\\D", "")));
            type = "image/jpeg";
        } else {
            r.ex.sendResponseHeaders(404, -1);
            return;
        }
        r.ex.getResponseHeaders().set("Content-Type", type);
        r.ex.sendResponseHeaders(200, b.length);
        r.ex.getResponseBody().write(b);
    }

    private static byte[] avatar(int visitorId) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((visitorId * 37 % 360) / 360f, 0.6f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(20, 10, 24, 24);
        g.fillOval(10, 38, 44, 40);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpg", bos);
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------- envelope

    /** CallBackData with an empty row list under the key, so a failure still parses on the client. */
    static JsonObject emptyResult(String key) {
        JsonObject cb = new JsonObject();
        cb.add(key, new JsonArray());
        return cb;
    }

    /** The answer envelope every api call returns. */
    JsonObject envelope(boolean status, int number, String content, JsonObject callBack) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        o.addProperty("MessageNumber", number);
        o.addProperty("MessageContent", content);
        o.add("CallBackData", callBack);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JsonObject company = store.document("company");
        if (company.has("timeZone")) {
            // the device compares ServerTime with its own clock in its own zone (10 minutes at most)
            f.setTimeZone(java.util.TimeZone.getTimeZone(company.get("timeZone").getAsString()));
        }
        o.addProperty("ServerTime", f.format(new Date()));
        o.addProperty("RequestID", "req_" + requestCounter.incrementAndGet());
        return o;
    }

    static void sendJson(HttpExchange ex, int code, JsonObject body, boolean zip) throws IOException {
        String text = DataStore.GSON.toJson(body);
        byte[] b;
        if (zip) {
            b = Http.zipText(text);
            ex.getResponseHeaders().set("Content-Type", "application/zip");
        } else {
            b = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
