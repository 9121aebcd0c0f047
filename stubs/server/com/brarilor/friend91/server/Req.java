/*
 * Part of the stand-in for the app's backend server, which cannot be had (see MockServer).
 * One request as the app sends it: parameters from the query string and from a multipart body
 * (file parts are all named "pic", the filename is the client's map key), or a bare body (pourx
 * posts a raw JPEG under a multipart Content-Type). A "data" field (ResUtil.encryParams) is
 * Base64 of a URL-encoded query whose pairs are merged in.
 */
package com.brarilor.friend91.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    static final class Upload {
        final String name;
        final byte[] data;

        Upload(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    final Map<String, String> query = new HashMap<String, String>();
    final Map<String, String> form = new HashMap<String, String>();
    final List<Upload> files = new ArrayList<Upload>();
    byte[] raw = new byte[0];
    /** "http://host:port/" as the client addressed this server. */
    final String base;
    final String ip;
    /** The session's user, or null. */
    Store.User me;

    Req(String rawQuery, String contentType, byte[] body, String base, String ip) {
        this.base = base;
        this.ip = ip;
        parseQuery(rawQuery, query);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/form-data")) {
            int b = ct.indexOf("boundary=");
            String boundary = b < 0 ? null : contentType.substring(b + 9).trim();
            byte[] delim = boundary == null ? null : ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            if (delim != null && indexOf(body, delim, 0) == 0)
                parseMultipart(body, delim);
            else
                raw = body;
        } else if (ct.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.ISO_8859_1), query);
        } else {
            raw = body;
        }
        String data = p("data");
        if (!data.isEmpty()) {
            try {
                parseQuery(new String(Base64.getDecoder().decode(data.trim()), StandardCharsets.ISO_8859_1), query);
            } catch (IllegalArgumentException e) {
                // not Base64: kept as a plain field
            }
        }
    }

    /** A parameter as it arrived (form first, then the query, which is decoded once); "" if absent. */
    String p(String k) {
        String v = form.get(k);
        if (v == null)
            v = query.get(k);
        return v == null ? "" : v;
    }

    /** A parameter the client URL-encodes: decoded when it came in the form (the query is decoded already). */
    String dec(String k) {
        String v = form.get(k);
        if (v == null)
            return p(k);
        return pct(v.getBytes(StandardCharsets.UTF_8));
    }

    boolean has(String k) {
        return form.containsKey(k) || query.containsKey(k);
    }

    int i(String k, int def) {
        try {
            return Integer.parseInt(p(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    Upload file(String prefix) {
        for (Upload u : files)
            if (prefix == null || u.name.startsWith(prefix))
                return u;
        return null;
    }

    /** Percent-decoding at byte level, '+' as space, the result read as UTF-8. */
    static String pct(byte[] s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length; i++) {
            byte c = s[i];
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length && hex(s[i + 1]) >= 0 && hex(s[i + 2]) >= 0) {
                out.write(hex(s[i + 1]) * 16 + hex(s[i + 2]));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    /** raw holds one char per byte (ISO-8859-1), as the JDK server reads the request line. */
    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(pct(k.getBytes(StandardCharsets.ISO_8859_1)), pct(v.getBytes(StandardCharsets.ISO_8859_1)));
        }
    }

    private void parseMultipart(byte[] body, byte[] delim) {
        byte[] crlf2 = {'\r', '\n', '\r', '\n'};
        int pos = 0;
        while (true) {
            int start = indexOf(body, delim, pos);
            if (start < 0)
                break;
            int hStart = start + delim.length;
            if (hStart + 1 < body.length && body[hStart] == '-' && body[hStart + 1] == '-')
                break;
            hStart += 2; // CRLF after the delimiter
            int hEnd = indexOf(body, crlf2, hStart);
            if (hEnd < 0)
                break;
            int next = indexOf(body, delim, hEnd + 4);
            int dEnd = next < 0 ? body.length : next - 2; // CRLF before the next delimiter
            if (dEnd < hEnd + 4)
                dEnd = hEnd + 4;
            String headers = new String(body, hStart, hEnd - hStart, StandardCharsets.UTF_8);
            byte[] data = new byte[dEnd - hEnd - 4];
            System.arraycopy(body, hEnd + 4, data, 0, data.length);
            Matcher fm = FILENAME.matcher(headers), nm = NAME.matcher(headers);
            if (fm.find())
                files.add(new Upload(fm.group(1), data));
            else if (nm.find())
                form.put(nm.group(1), new String(data, StandardCharsets.UTF_8));
            if (next < 0)
                break;
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++)
                if (a[i + j] != b[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
