/*
 * Stand-in for the company server (not the real one), for tests and local runs.
 * This file holds the HTTP helpers: query and form parsing, the zipped multipart body, zip answers.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Request and response body helpers used by {@link StubServer}. */
final class Http {

    private Http() {
    }

    /** Parses a query string or a form body; the last value of a repeated name wins. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /**
     * The Data payload of a send: the form field "Data", or, for a multipart body, the data.txt
     * inside the zip of its first file part (BaseRepository.buildMultipartEntity).
     */
    static String dataPayload(String contentType, byte[] body) throws IOException {
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (ct.startsWith("multipart/")) {
            String boundary = null;
            for (String p : contentType.split(";")) {
                String t = p.trim();
                if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = t.substring(9).replace("\"", "");
                }
            }
            byte[] part = boundary == null ? body : firstPart(body, boundary);
            return unzipEntry(part, "data.txt");
        }
        if (body.length >= 2 && body[0] == 'P' && body[1] == 'K') {
            return unzipEntry(body, "data.txt");
        }
        String text = new String(body, StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(text);
        if (form.containsKey("Data")) {
            return form.get("Data");
        }
        return text.trim().startsWith("[") || text.trim().startsWith("{") ? text : "";
    }

    /** Bytes of the first part of a multipart body (headers removed). */
    private static byte[] firstPart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        if (start < 0) {
            return body;
        }
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headersEnd = indexOf(body, sep, start);
        if (headersEnd < 0) {
            return body;
        }
        int dataStart = headersEnd + sep.length;
        int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
        if (end < 0) {
            end = body.length;
        }
        byte[] out = new byte[end - dataStart];
        System.arraycopy(body, dataStart, out, 0, out.length);
        return out;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Text of the named entry of a zip (or of its first file entry when that name is absent). */
    static String unzipEntry(byte[] zip, String name) throws IOException {
        String first = null;
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry e;
            while ((e = zis.getNextEntry()) != null) {
                if (e.isDirectory()) {
                    continue;
                }
                String text = new String(readAll(zis), StandardCharsets.UTF_8);
                String entry = e.getName();
                if (entry.equals(name) || entry.endsWith("/" + name)) {
                    return text;
                }
                if (first == null) {
                    first = text;
                }
            }
        }
        if (first == null) {
            throw new IOException("no " + name + " in the zipped body");
        }
        return first;
    }

    /** A zip holding one entry data.txt with the text (what the client unpacks when out=zip). */
    static byte[] zipText(String text) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry("data.txt"));
            zos.write(text.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        return bos.toByteArray();
    }
}
