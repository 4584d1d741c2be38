/*
 * Tests of the stand-in for the company server (stubs/server), which stands in for the real one
 * in tests and local runs.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the stand-in the way BaseRepository does: login, keyset download, sends, error codes. */
public class StubServerTest {
    /**
     * The path is relative, so these tests expect to run with the project root as the working
     * directory, where stubs/server/data resolves.
     */
    private static final Path DATA = Paths.get("stubs/server/data");
    private StubServer server;
    /**
     * Holds the HTTP status of the latest call(). post() returns only the parsed body, so tests
     * read the status from here afterwards.
     */
    private int code;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server with port 0. call() builds every URL from getBaseUrl, so
        // no fixed port is assumed.
        server = StubServer.start(0, DATA);
    }

    @After
    public void tearDown() {
        // The changes a test makes (updateRow, posted orders, stored rows) live in this server
        // object. Stopping it here, with setUp starting a fresh one from DATA, keeps them from
        // reaching the next test.
        server.stop();
    }

    /**
     * Sends one request under the "sfa/" prefix, stores the status in code and returns the body as
     * text. A null cookie sends no Cookie header, and a null body sends no body, as the GET pages
     * do. A zip reply is unpacked to its data.txt entry, so callers always get the JSON text.
     */
    private String call(String method, String path, String cookie, String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "sfa/" + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
        }
        code = c.getResponseCode();
        // For statuses of 400 and above, HttpURLConnection.getInputStream throws, so the body is
        // read from getErrorStream instead. This is how the 401 and 475 replies still come back as
        // parsed JSON.
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        byte[] bytes = in.readAllBytes();
        // String.valueOf turns a missing Content-Type (null) into the text "null", so the contains
        // check cannot throw.
        if (String.valueOf(c.getContentType()).contains("application/zip")) {
            return Http.unzipEntry(bytes, "data.txt");
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private JsonObject post(String path, String cookie, String data) throws Exception {
        // The JSON travels as a single URL-encoded form field named Data. This is the form that
        // the login, order and GPS sends use here.
        byte[] form = ("Data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8);
        return JsonParser.parseString(call("POST", path, cookie, "application/x-www-form-urlencoded", form)).getAsJsonObject();
    }

    /**
     * Returns the first login entry's SessionString, which later calls send unchanged as the
     * Cookie header, or null when Status is false. The user and password are pasted into the JSON
     * without escaping, so they must not contain quotes.
     */
    private String login(String user, String password) throws Exception {
        JsonObject r = post("api/login?v=rest11&clientVersion=51907", null,
                "{\"Username\":\"" + user + "\",\"Password\":\"" + password + "\",\"hardwareSerial\":\"t1\"}");
        return r.get("Status").getAsBoolean() ? r.getAsJsonObject("CallBackData").getAsJsonArray("login")
                .get(0).getAsJsonObject().get("SessionString").getAsString() : null;
    }

    /** One client download page: the keyset condition from the last TimeStamp/id seen. */
    private JsonObject page(String cookie, String action, String id, String x, String y, int limit, boolean zip) throws Exception {
        // Asks for rows after the last one seen: either a later TimeStamp, or the same TimeStamp x
        // with an id above y. The sort is by TimeStamp then id to match. Example: after a page
        // ending at TimeStamp T and id 4, the next page starts with the remaining rows of T whose
        // id is above 4. Rows sharing one TimeStamp are therefore neither skipped nor sent twice.
        String cond = "[\"or\",\"ifnull(TimeStamp,0)>'" + x + "'\",[\"and\",\"" + id + ">" + y + "\",\"ifnull(TimeStamp,0)='" + x + "'\"]]";
        // Only a start from "0" adds the Isdeleted =0 clause, wrapping the keyset condition in an
        // "and". Once x has moved on, the condition no longer mentions Isdeleted.
        if (x.equals("0")) {
            cond = "[\"and\" ,\"Isdeleted =0\"  , " + cond + "]";
        }
        // With zip the query adds req=zip&out=zip. call() unzips whenever the reply's content type
        // is a zip, so both kinds of page parse the same way.
        String q = "api/" + action + "?v=rest11&client=android&sender=false&clientVersion=51907&compactmode=true&conditions="
                + URLEncoder.encode(cond, "UTF-8") + "&limit=" + limit + (zip ? "&req=zip&out=zip" : "") + "&sort=TimeStamp," + id;
        return JsonParser.parseString(call("GET", q, cookie, null, null)).getAsJsonObject();
    }

    @Test
    public void loginChecksPasswordAndSession() throws Exception {
        // A wrong password must give Status false and the server's MSG_BAD_LOGIN text.
        JsonObject bad = post("api/login?clientVersion=51907", null, "{\"Username\":\"ali\",\"Password\":\"x\"}");
        assertFalse(bad.get("Status").getAsBoolean());
        assertEquals(StubServer.MSG_BAD_LOGIN, bad.get("MessageContent").getAsString());
        // With no cookie, a data request must answer 401. The same kind of request only reaches
        // 200 after a good login.
        call("GET", "api/products?compactmode=true", null, null, null);
        assertEquals(401, code);
        String cookie = login("ali", "ali123");
        assertTrue(cookie != null);
        call("GET", "api/config?compactmode=true&limit=999&sort=TimeStamp,idConfig", cookie, null, null);
        assertEquals(200, code);
        // The request log entry "GET api/config ali" shows that the server tied the cookie to user
        // ali.
        assertTrue(server.getRequests().contains("GET api/config ali"));
    }

    @Test
    public void keysetPagingChecksumAndChangedRow() throws Exception {
        String cookie = login("sara", "sara123");
        String x = "0";
        String y = "0";
        Set<Integer> ids = new HashSet<>();
        long crc = 0;
        JsonObject last;
        do {
            last = page(cookie, "products", "idProduct", x, y, 2, true);
            JsonArray rows = last.getAsJsonObject("CallBackData").getAsJsonArray("result");
            // The loop starts at index 1, so the first element of result is never counted as a
            // product row. Each row counted holds its id first and its TimeStamp last.
            for (int i = 1; i < rows.size(); i++) {
                JsonArray r = rows.get(i).getAsJsonArray();
                // HashSet.add returns false for an id already seen, so a row delivered on two
                // pages fails here.
                assertTrue(ids.add(r.get(0).getAsInt()));
                // The CRC32 of columns 0 and 2 of each row is added to a long as separate unsigned
                // 32-bit values. The total, over every page, must equal the CRCValue the server
                // reports.
                for (int c : new int[]{0, 2}) {
                    CRC32 sum = new CRC32();
                    sum.update(r.get(c).getAsString().getBytes(StandardCharsets.UTF_8));
                    crc += sum.getValue();
                }
                // The last row of each page becomes the next keyset start: its last column gives
                // TimeStamp x, its first column gives id y.
                x = r.get(r.size() - 1).getAsString();
                y = r.get(0).getAsString();
            }
        } while (last.getAsJsonObject("CallBackData").getAsJsonArray("result").size() >= 3);
        assertEquals(6, ids.size());
        assertEquals("idProduct,Name", last.get("CRCFields").getAsString());
        assertEquals(String.valueOf(crc), last.get("CRCValue").getAsString());
        // Fetching again from the saved keyset position with limit 999 must return only row 3, as
        // one entry after index 0. This can only happen if the edit moves that row's TimeStamp
        // past x.
        server.updateRow("tblProducts", 3, Collections.singletonMap("Name", "آب معدنی ۱.۵ لیتری جدید"));
        JsonArray again = page(cookie, "products", "idProduct", x, y, 999, false).getAsJsonObject("CallBackData").getAsJsonArray("result");
        assertEquals(2, again.size());
        assertEquals(3, again.get(1).getAsJsonArray().get(0).getAsInt());
    }

    @Test
    public void orderGetsIdsAndStockShortageGets475() throws Exception {
        String cookie = login("ali", "ali123");
        // The first order buys 3 of product 6 from idAnbar 1. Its reply maps the server ids back
        // to the client's localid values: -4 for the order, -7 for its detail line.
        JsonObject ok = post("api/orderinfo?v=rest11", cookie, "[{\"localid\":-4,\"idCustomer\":1,\"Uniqenumber\":\"t-1\",\"idAnbar\":1,"
                + "\"Orderdetail\":[{\"localid\":-7,\"idProduct\":6,\"idBarcode\":6,\"ProductCount\":3,\"idUnit\":1,\"CountInUnit\":1}],"
                + "\"Orderpayment\":[{\"localid\":-2,\"idOrderPaymentType\":1,\"Amount\":\"360000\"}]}]");
        JsonObject ids = ok.getAsJsonObject("CallBackData").getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals(-4, ids.get("localid").getAsInt());
        assertTrue(ids.get("idOrder").getAsInt() > 3001);
        assertEquals(-7, ids.getAsJsonArray("Orderdetail").get(0).getAsJsonObject().get("localid").getAsInt());
        // The second order asks for 3 more of the same product from the same store and must be
        // refused.
        JsonObject short475 = post("api/orderinfo?v=rest11", cookie, "[{\"localid\":-5,\"idCustomer\":1,\"Uniqenumber\":\"t-2\",\"idAnbar\":1,"
                + "\"Orderdetail\":[{\"localid\":-8,\"idProduct\":6,\"idBarcode\":6,\"ProductCount\":3,\"idUnit\":1,\"CountInUnit\":1}]}]");
        // 475 appears both as the HTTP status, whose body call() read from the error stream, and
        // as MessageNumber inside the body.
        assertEquals(475, code);
        assertEquals(475, short475.get("MessageNumber").getAsInt());
        JsonObject meta = short475.getAsJsonArray("Failure").get(0).getAsJsonObject().getAsJsonArray("meta").get(0).getAsJsonObject();
        assertEquals(2, meta.get("count").getAsInt());
    }

    @Test
    public void zippedActivityAndGpsAreStored() throws Exception {
        String cookie = login("ali", "ali123");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The try-with-resources closes the ZipOutputStream, which finishes the archive before
        // zip.toByteArray copies it into the body. Reading it earlier would give an incomplete
        // archive.
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("data.txt"));
            z.write("[{\"localid\":\"-3\",\"idCustomer\":2,\"Type\":\"5\",\"StartTime\":\"2026-12-01 10:00:00\"}]".getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The boundary written here must match the one named in the Content-Type that is passed to
        // call() below.
        body.write(("--RQdsAAihJq7Xp1kjraqf\r\nContent-Disposition: form-data; name=\"data\";filename=\"data.zip\"\r\n"
                + "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        body.write(zip.toByteArray());
        // The closing boundary is the boundary followed by "--", as the multipart format requires.
        body.write("\r\n--RQdsAAihJq7Xp1kjraqf--\r\n".getBytes(StandardCharsets.US_ASCII));
        JsonObject r = JsonParser.parseString(call("POST", "api/activity?v=rest11&limit=999&req=zip&out=zip", cookie,
                "multipart/form-data; boundary=RQdsAAihJq7Xp1kjraqf", body.toByteArray())).getAsJsonObject();
        assertEquals(-3, r.getAsJsonObject("CallBackData").getAsJsonArray("result").get(0).getAsJsonObject().get("localid").getAsInt());
        JsonObject gps = post("login/userlog?v=rest11", cookie, "{\"idAgent\":\"101\",\"positions\":[{\"id\":9,\"latitude\":35.7}]}");
        assertEquals(1, gps.getAsJsonObject("CallBackData").getAsJsonArray("gpssent").size());
        // rows reads the server's stored tables. One activity row and one GPS row show that both
        // sends were kept, not just answered.
        assertEquals(1, server.rows("tblActivity").size());
        assertEquals(1, server.rows("gpspositions").size());
    }

    @Test
    public void oldClientVersionGets905WithSession() throws Exception {
        // Copies only the .json files of DATA into a temporary folder and edits company.json
        // there, leaving the shared data folder untouched.
        Path copy = Files.createTempDirectory("stubdata");
        try (java.util.stream.Stream<Path> files = Files.list(DATA)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (p.toString().endsWith(".json")) {
                    Files.copy(p, copy.resolve(p.getFileName()));
                }
            }
        }
        Path company = copy.resolve("company.json");
        // The replace needs the exact text "minClientVersion": 51900. If the file spells it any
        // other way, nothing changes and the 905 check fails.
        Files.writeString(company, Files.readString(company).replace("\"minClientVersion\": 51900", "\"minClientVersion\": 60000"));
        // The server from setUp is stopped before a new one starts on the copy. tearDown then
        // stops the new one, since server now refers to it.
        server.stop();
        server = StubServer.start(0, copy);
        JsonObject r = post("api/login?clientVersion=51907", null, "{\"Username\":\"sara\",\"Password\":\"sara123\"}");
        // Client version 51907 is below the raised minimum of 60000, so the login must get 905,
        // yet its reply still carries a login entry with apkUrl.
        assertEquals(905, code);
        assertTrue(r.getAsJsonObject("CallBackData").getAsJsonArray("login").get(0).getAsJsonObject().has("apkUrl"));
    }
}
