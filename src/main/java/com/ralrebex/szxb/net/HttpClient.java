/*
 * Each request goes through openConnection, which applies the server rewrite and timeouts, and
 * then through read, which drains the reply as UTF-8 and disconnects. httpGet and httpPost send
 * plain requests. The two requestPost overloads build a multipart body through multipart. They
 * differ in how they handle failure: the WAV upload returns null, while the JPEG upload throws.
 */
package com.ralrebex.szxb.net;

import com.ralrebex.szxb.debug.Console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP over HttpURLConnection, UTF-8. When the system property szxb.server is set (e.g.
 * http://127.0.0.1:8080) every request goes to its scheme, host and port, keeping the path and
 * query of the given URL.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    private static final String ENCODING = "UTF-8";
    /**
     * 20 000 ms, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 20 * 1000;

    /** GET host?query, returns the body. */
    public String httpGet(String host, String query) throws Exception {
        // Nothing is encoded here; the caller passes a ready query, and an empty one still leaves
        // a trailing "?".
        return read(openConnection(host + "?" + query));
    }

    /** POSTs the form-encoded body to host, returns the reply body. */
    public String httpPost(String host, String body) throws Exception {
        HttpURLConnection conn = openConnection(host);
        conn.setDoOutput(true);
        // The body must already be form-encoded; it is only turned into UTF-8 bytes below.
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes(ENCODING));
        out.close();
        return read(conn);
    }

    /** Uploads the recorded WAV with the fields; null on any failure. */
    public String requestPost(String url, Map<String, String> fields, byte[] data) {
        try {
            // Any exception, including an HTTP error status, becomes null.
            return multipart(url, fields, data, "file", "record.wav", "audio/wav");
        } catch (Exception e) {
            Console.printStackTrace(e);
            return null;
        }
    }

    /** Uploads a JPEG in the field fileField with the fields (may be null). */
    public String requestPost(String url, Map<String, String> fields, byte[] data, String fileField)
            throws Exception {
        // The file name comes from the field, e.g. fileField "avatar" gives "avatar.jpg".
        return multipart(url, fields, data, fileField, fileField + ".jpg", "image/jpeg");
    }

    private String multipart(String url, Map<String, String> fields, byte[] data, String field, String fileName,
            String type) throws IOException {
        // The boundary uses the current time in milliseconds so that each request gets its own.
        String boundary = "----szxb" + System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        if (fields != null) {
            for (Map.Entry<String, String> f : fields.entrySet()) {
                // Each field becomes its own part; a null value is sent as an empty string.
                sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                        .append(f.getKey()).append("\"\r\n\r\n").append(f.getValue() == null ? "" : f.getValue())
                        .append("\r\n");
            }
        }
        // The file part's header goes last among the text, and the raw bytes follow it directly.
        sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field)
                .append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: ").append(type)
                .append("\r\n\r\n");
        HttpURLConnection conn = openConnection(url);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        out.write(sb.toString().getBytes(ENCODING));
        // A null data still sends the file part, just with no content.
        if (data != null) {
            out.write(data);
        }
        // The leading CRLF ends the file bytes before the closing boundary.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(ENCODING));
        out.close();
        return read(conn);
    }

    /** Opens url (rewritten to szxb.server when set) with the client's timeouts. */
    public static HttpURLConnection openConnection(String url) throws IOException {
        String target = rewrite(url);
        Console.d(TAG, target);
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String rewrite(String url) throws IOException {
        String server = System.getProperty("szxb.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        URL s = new URL(server);
        return s.getProtocol() + "://" + s.getAuthority() + new URL(url).getFile();
    }

    private String read(HttpURLConnection conn) throws IOException {
        // HttpURLConnection throws here on an error status (400 and above), so such replies reach
        // callers as exceptions.
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            // Decoded as UTF-8 whatever charset the reply declares.
            return out.toString(ENCODING);
        } finally {
            // Runs on success and failure alike, so the connection is always released.
            in.close();
            conn.disconnect();
        }
    }
}
