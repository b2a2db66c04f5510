package com.ralmedor.wenwan.server;

/*
 * Part of the stand-in for the app's server (see WenWanServer, which it serves): one parsed request —
 * the query string, an application/x-www-form-urlencoded body or a multipart/form-data body (text
 * fields and file parts), and the session token from the WenWan header.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Req {

    /** One uploaded file part. */
    static class Part {
        String name, filename;
        byte[] bytes;
    }

    final Map<String, String> params = new HashMap<>();
    final List<Part> files = new ArrayList<>();
    String token = "";

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String t = ex.getRequestHeaders().getFirst("WenWan");
        r.token = t == null ? "" : t;
        r.form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            r.multipart(body, type);
        } else if (body.length > 0) {
            r.form(new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    String get(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    int num(String key) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int k = pair.indexOf('=');
            String key = k < 0 ? pair : pair.substring(0, k);
            String value = k < 0 ? "" : pair.substring(k + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private void multipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // "--" after the delimiter closes the body
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, blank, start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int from = headEnd + 4;
            int to = Math.max(from, next - 2); // the CRLF before the next delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, from, to);
            Matcher n = NAME.matcher(head);
            String name = n.find() ? n.group(1) : "";
            Matcher f = FILENAME.matcher(head);
            if (f.find()) {
                Part p = new Part();
                p.name = name;
                p.filename = f.group(1);
                p.bytes = content;
                files.add(p);
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
