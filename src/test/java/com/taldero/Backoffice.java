package com.taldero;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import unnamed.AppConfig;

/**
 * The stand-in server's back-office hook, for setting up and reading back test data.
 */
public final class Backoffice {

    private Backoffice() {
    }

    /** Adds seed lines ("order | id=... | ..."). */
    public static void add(String... lines) {
        call("add", String.join("\n", lines));
    }

    /** Sets fields of the records whose first key matches ("style | id=3 | status=..."). */
    public static void set(String... lines) {
        call("set", String.join("\n", lines));
    }

    /** The stored records of a kind, one seed line each. */
    public static String dump(String kind) {
        return call("dump?kind=" + kind, null);
    }

    /** The stored line of the order with this id, or "". */
    public static String order(String id) {
        for (String line : dump("order").split("\n")) {
            if (line.contains(" id=" + id + " |")) {
                return line;
            }
        }
        return "";
    }

    private static String call(String action, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.soapBaseUrl + "admin/" + action).openConnection();
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
