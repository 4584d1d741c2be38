/*
 * Stand-in for the company server (not the real one), for tests and local runs.
 * This file keeps the stand-in's tables: shipped rows from the data folder, plus what the app
 * sends, kept in memory and appended to files in a writable folder.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * The tables of the stand-in. Each table file in the data folder is a JSON object:
 * {@code {"table": local table name, "id": id column, "actions": [api names, as the client calls them:
 * welriDex.SyncLauncher.downloadSteps() and the send paths], "crc": "c1,c2",
 * "agentColumn": column naming the salesman a row belongs to, "serverColumns": {column not
 * served: default}, "extras": {CallBackData key: value, "{base}" = server address}, "rows": [...]}}.
 * The data folder is never written; rows the server stores go to memory and are appended to
 * {@code <workDir>/<table>.jsonl}, which is read back on the next start with the same folder.
 * A table file edited while the server runs is read again, and rows whose content changed get a
 * new TimeStamp so that the client's keyset download picks them up.
 */
public final class DataStore {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One table with its rows keyed by id. */
    public static final class Table {
        public final String name;
        final String idColumn;
        final List<String> actions = new ArrayList<>();
        String crcFields = "";
        String agentColumn;
        final Map<String, JsonElement> serverColumns = new LinkedHashMap<>();
        final JsonObject extras = new JsonObject();
        final Path file;
        long fileStamp;
        Map<String, JsonObject> fileRows = new LinkedHashMap<>();
        final Map<String, JsonObject> stored = new LinkedHashMap<>();

        Table(String name, String idColumn, Path file) {
            this.name = name;
            this.idColumn = idColumn;
            this.file = file;
        }

        public String getName() {
            return name;
        }

        public String getIdColumn() {
            return idColumn;
        }
    }

    private final Path dataDir;
    private final Path workDir;
    private final Map<String, Table> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, JsonObject> documents = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Long> documentStamps = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private long lastTimeStamp;

    public DataStore(Path dataDir, Path workDir) throws IOException {
        this.dataDir = dataDir;
        this.workDir = workDir;
        Files.createDirectories(workDir);
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dataDir, "*.json")) {
            for (Path p : ds) {
                loadFile(p);
            }
        }
        for (Table t : tables.values()) {
            replayStored(t);
        }
    }

    public Path getDataDir() {
        return dataDir;
    }

    public Path getWorkDir() {
        return workDir;
    }

    private void loadFile(Path p) throws IOException {
        JsonObject o = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
        String base = p.getFileName().toString().replaceFirst("\\.json$", "");
        if (!o.has("table")) {
            documents.put(base, o);
            documentStamps.put(base, Files.getLastModifiedTime(p).toMillis());
            return;
        }
        Table t = new Table(o.get("table").getAsString(), o.get("id").getAsString(), p);
        if (o.has("actions")) {
            for (JsonElement a : o.getAsJsonArray("actions")) {
                t.actions.add(a.getAsString().toLowerCase(Locale.ROOT));
            }
        }
        if (o.has("agentColumn")) {
            t.agentColumn = o.get("agentColumn").getAsString();
        }
        if (o.has("crc")) {
            t.crcFields = o.get("crc").getAsString();
        }
        if (o.has("serverColumns")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("serverColumns").entrySet()) {
                t.serverColumns.put(e.getKey(), e.getValue());
            }
        }
        if (o.has("extras")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("extras").entrySet()) {
                t.extras.add(e.getKey(), e.getValue());
            }
        }
        t.fileStamp = Files.getLastModifiedTime(p).toMillis();
        t.fileRows = readRows(t, o.getAsJsonArray("rows"), null);
        tables.put(t.name, t);
    }

    private Map<String, JsonObject> readRows(Table t, JsonArray rows, Map<String, JsonObject> previous) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        if (rows == null) {
            return out;
        }
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            String id = idOf(t, r);
            String ts = stringOf(Conditions.get(r, "TimeStamp"));
            if (ts != null) {
                noteTimeStamp(ts);
            }
            if (previous != null) {
                JsonObject old = previous.get(id);
                if (old == null || !old.equals(r)) {
                    String oldTs = old == null ? null : stringOf(Conditions.get(old, "TimeStamp"));
                    if (ts == null || (oldTs != null && Conditions.compare(ts, oldTs) <= 0) || old == null) {
                        setTimeStamp(r, nextTimeStamp());
                    }
                }
            } else if (ts == null) {
                setTimeStamp(r, nextTimeStamp());
            }
            out.put(id, r);
        }
        return out;
    }

    private void replayStored(Table t) throws IOException {
        Path f = storedFile(t.name);
        if (!Files.exists(f)) {
            return;
        }
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            JsonObject r = JsonParser.parseString(line).getAsJsonObject();
            String ts = stringOf(Conditions.get(r, "TimeStamp"));
            if (ts != null) {
                noteTimeStamp(ts);
            }
            t.stored.put(idOf(t, r), r);
        }
    }

    private Path storedFile(String table) {
        return workDir.resolve(table + ".jsonl");
    }

    static String stringOf(JsonElement e) {
        return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    static String idOf(Table t, JsonObject r) {
        String id = stringOf(Conditions.get(r, t.idColumn));
        return id == null ? "" : id;
    }

    private static void setTimeStamp(JsonObject r, String ts) {
        for (Map.Entry<String, JsonElement> e : new ArrayList<>(r.entrySet())) {
            if (e.getKey().equalsIgnoreCase("TimeStamp")) {
                r.addProperty(e.getKey(), ts);
                return;
            }
        }
        r.addProperty("TimeStamp", ts);
    }

    private synchronized void noteTimeStamp(String ts) {
        BigDecimal n = Conditions.toNumber(ts);
        if (n != null && n.scale() <= 0 && n.compareTo(BigDecimal.valueOf(lastTimeStamp)) > 0
                && ts.length() <= 18) {
            lastTimeStamp = n.longValue();
        }
    }

    /**
     * A new TimeStamp: the time as yyyyMMddHHmmssSSS (17 digits, so text order is time order),
     * always above every TimeStamp seen so far.
     */
    public synchronized String nextTimeStamp() {
        long now = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()));
        lastTimeStamp = Math.max(now, lastTimeStamp + 1);
        return String.valueOf(lastTimeStamp);
    }

    /** Rereads a table file that changed on disk since it was loaded. */
    private void refresh(Table t) {
        if (t.file == null) {
            return;
        }
        try {
            long stamp = Files.getLastModifiedTime(t.file).toMillis();
            if (stamp == t.fileStamp) {
                return;
            }
            JsonObject o = JsonParser.parseString(Files.readString(t.file, StandardCharsets.UTF_8)).getAsJsonObject();
            t.fileRows = readRows(t, o.getAsJsonArray("rows"), t.fileRows);
            t.fileStamp = stamp;
        } catch (Exception ex) {
            System.err.println("stubserver: cannot reread " + t.file + ": " + ex);
        }
    }

    /** The table named by a local table name, or null. */
    public synchronized Table table(String name) {
        Table t = tables.get(name);
        if (t != null) {
            refresh(t);
        }
        return t;
    }

    /** The table an api action names: its listed actions, its table name, or the name without "tbl". */
    public synchronized Table tableForAction(String action) {
        String a = action.toLowerCase(Locale.ROOT);
        for (Table t : tables.values()) {
            if (t.actions.contains(a)) {
                refresh(t);
                return t;
            }
        }
        for (Table t : tables.values()) {
            String n = t.name.toLowerCase(Locale.ROOT);
            if (n.equals(a) || n.equals("tbl" + a)) {
                refresh(t);
                return t;
            }
        }
        return null;
    }

    /** A server-only document (users, company), reread when its file changed; or an empty object. */
    public synchronized JsonObject document(String name) {
        Path p = dataDir.resolve(name + ".json");
        try {
            Long stamp = documentStamps.get(name);
            if (stamp != null && Files.getLastModifiedTime(p).toMillis() != stamp) {
                loadFile(p);
            }
        } catch (IOException | RuntimeException ex) {
            System.err.println("stubserver: cannot reread " + p + ": " + ex);
        }
        JsonObject o = documents.get(name);
        return o == null ? new JsonObject() : o;
    }

    /** Every row of the table: shipped rows overlaid by stored ones, in id order of arrival. */
    public synchronized List<JsonObject> rows(Table t) {
        refresh(t);
        Map<String, JsonObject> all = new LinkedHashMap<>(t.fileRows);
        all.putAll(t.stored);
        return new ArrayList<>(all.values());
    }

    public synchronized List<JsonObject> rows(String table) {
        Table t = table(table);
        return t == null ? new ArrayList<>() : rows(t);
    }

    public synchronized JsonObject find(String table, Object id) {
        Table t = table(table);
        if (t == null) {
            return null;
        }
        String key = String.valueOf(id);
        JsonObject r = t.stored.get(key);
        return r != null ? r : t.fileRows.get(key);
    }

    /** The table, created empty (no file) when the data has none. */
    public synchronized Table ensureTable(String name, String idColumn) {
        Table t = table(name);
        if (t == null) {
            t = new Table(name, idColumn, null);
            tables.put(name, t);
            try {
                replayStored(t);
            } catch (IOException ex) {
                System.err.println("stubserver: " + ex);
            }
        }
        return t;
    }

    /** The next free server id: one above the highest numeric id of the table (at least 1000). */
    public synchronized long nextId(Table t) {
        long max = 999;
        for (JsonObject r : rows(t)) {
            BigDecimal n = Conditions.toNumber(stringOf(Conditions.get(r, t.idColumn)));
            if (n != null && n.longValue() > max) {
                max = n.longValue();
            }
        }
        return max + 1;
    }

    /**
     * Stores a row (new or changed): gives it a new TimeStamp, keeps it in memory and appends it
     * to the table's file in the work folder.
     */
    public synchronized JsonObject save(Table t, JsonObject row) {
        setTimeStamp(row, nextTimeStamp());
        t.stored.put(idOf(t, row), row);
        try (BufferedWriter w = Files.newBufferedWriter(storedFile(t.name), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            w.write(GSON.toJson(row));
            w.newLine();
        } catch (IOException ex) {
            System.err.println("stubserver: cannot append to " + storedFile(t.name) + ": " + ex);
        }
        return row;
    }

    /** Changes some columns of a row (test hook and server logic); null when the row is missing. */
    public synchronized JsonObject update(String table, Object id, Map<String, ?> values) {
        Table t = table(table);
        JsonObject old = t == null ? null : find(table, id);
        if (old == null) {
            return null;
        }
        JsonObject row = old.deepCopy();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            row.add(keyFor(row, e.getKey()), toJson(e.getValue()));
        }
        return save(t, row);
    }

    static String keyFor(JsonObject row, String column) {
        for (String k : row.keySet()) {
            if (k.equalsIgnoreCase(column)) {
                return k;
            }
        }
        return column;
    }

    static JsonElement toJson(Object v) {
        if (v == null) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(v.toString());
    }

    /** Appends a record to a log file of the work folder (GPS positions, requests). */
    public synchronized void appendLog(String name, JsonElement record) {
        try (BufferedWriter w = Files.newBufferedWriter(workDir.resolve(name), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            w.write(GSON.toJson(record));
            w.newLine();
        } catch (IOException ex) {
            System.err.println("stubserver: cannot append to " + name + ": " + ex);
        }
    }

    // ---------------------------------------------------------------- checksum

    /**
     * The checksum the client computes after a download (BaseRepository.computeChecksum): over
     * the rows with isdeleted=0 (tblCustomers: also duplicate=0), the sum of CRC32 of each CRC
     * field's text as SQLite gives it back after the client's import. A row with a NULL field
     * makes the client skip the check, so such fields add nothing here.
     */
    public synchronized long checksum(Table t, List<JsonObject> clientRows) {
        if (t.crcFields.isEmpty()) {
            return 0;
        }
        String[] fields = t.crcFields.split(",");
        long sum = 0;
        for (JsonObject r : clientRows) {
            Object del = Conditions.columnValue(r, "isDeleted", t.serverColumns);
            if (del != null && Conditions.compare(del, BigDecimal.ZERO) != 0) {
                continue;
            }
            if (t.name.equalsIgnoreCase("tblCustomers")) {
                Object dup = Conditions.columnValue(r, "duplicate", null);
                if (dup != null && Conditions.compare(dup, BigDecimal.ZERO) != 0) {
                    continue;
                }
            }
            for (String f : fields) {
                String text = storedText(Conditions.get(r, f.trim()));
                if (text == null) {
                    continue;
                }
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                CRC32 crc = new CRC32();
                crc.update(bytes, 0, bytes.length);
                sum += crc.getValue();
            }
        }
        return sum;
    }

    /** The text SQLite returns for a value the client imported (see BaseRepository.bindImportValue). */
    static String storedText(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive()) {
            return clientString(e.toString());
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean() ? "1" : "0";
        }
        if (p.isNumber()) {
            String s = p.getAsString();
            if (s.matches("-?\\d+")) {
                return s;
            }
            double d = p.getAsDouble();
            String g = String.format(Locale.US, "%.15g", d);
            if (g.contains("e") || g.contains("E")) {
                return g;
            }
            g = g.replaceFirst("0+$", "");
            return g.endsWith(".") ? g + "0" : g;
        }
        return clientString(p.getAsString());
    }

    /** Android JSONObject.quote followed by the client's replacements, as bindImportValue does. */
    static String clientString(String s) {
        StringBuilder q = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': case '\\': case '/': q.append('\\').append(c); break;
                case '\t': q.append("\\t"); break;
                case '\b': q.append("\\b"); break;
                case '\n': q.append("\\n"); break;
                case '\r': q.append("\\r"); break;
                case '\f': q.append("\\f"); break;
                default:
                    if (c <= 0x1F) {
                        q.append(String.format(Locale.US, "\\u%04x", (int) c));
                    } else {
                        q.append(c);
                    }
            }
        }
        return q.toString().replace("'", "").replace("\\\"", "").replace("[", "(").replace("]", ")").replace("\\/", "/");
    }
}
