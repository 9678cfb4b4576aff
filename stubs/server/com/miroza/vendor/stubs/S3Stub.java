// Stand-in for Amazon S3 (bucket "miroza-products"), as used by the app's AmazonS3Client:
// path-style /<bucket>/<key>; PUT (plain or aws-chunked body), GET, HEAD, DELETE. Signatures are not checked.
package com.miroza.vendor.stubs;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import javax.servlet.http.*;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class S3Stub extends AbstractHandler {
    private final TreeMap<String, byte[]> objects = new TreeMap<>(); // "bucket/key" -> bytes
    String baseUrl = "http://127.0.0.1:18081";

    /** http://127.0.0.1:port, without a trailing slash. */
    public String baseUrl() { return baseUrl; }

    public String url(String bucket, String key) { return baseUrl + "/" + bucket + "/" + key; }

    public synchronized void put(String bucket, String key, byte[] data) { objects.put(bucket + "/" + key, data.clone()); }

    public synchronized byte[] get(String bucket, String key) {
        byte[] b = objects.get(bucket + "/" + key);
        return b == null ? null : b.clone();
    }

    public synchronized boolean delete(String bucket, String key) { return objects.remove(bucket + "/" + key) != null; }

    /** Keys of the bucket starting with prefix, sorted. */
    public synchronized List<String> list(String bucket, String prefix) {
        List<String> keys = new ArrayList<>();
        for (String k : objects.tailMap(bucket + "/" + prefix).keySet()) {
            if (!k.startsWith(bucket + "/" + prefix)) break;
            keys.add(k.substring(bucket.length() + 1));
        }
        return keys;
    }

    @Override
    public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse res) throws IOException {
        base.setHandled(true);
        int slash = target.indexOf('/', 1);
        // A request with no key, such as GET /bucket, gets 400 here, whereas S3 answers
        // bucket-level requests such as listing the bucket's objects.
        if (slash < 0 || slash == target.length() - 1) { error(res, 400, "InvalidRequest", "Only object requests are served"); return; }
        String bucket = target.substring(1, slash), key = target.substring(slash + 1);
        String method = req.getMethod();
        if (method.equals("PUT")) {
            byte[] body = StubServers.readAll(req.getInputStream());
            String sha = req.getHeader("x-amz-content-sha256"), enc = req.getHeader("Content-Encoding");
            try {
                if ((sha != null && sha.startsWith("STREAMING")) || (enc != null && enc.contains("aws-chunked"))) body = unchunk(body);
            } catch (RuntimeException e) { error(res, 400, "IncompleteBody", "Bad aws-chunked body"); return; }
            String decoded = req.getHeader("x-amz-decoded-content-length");
            if (decoded != null && Long.parseLong(decoded.trim()) != body.length) { error(res, 400, "IncompleteBody", "Length mismatch"); return; }
            put(bucket, key, body);
            res.setHeader("ETag", etag(body));
            res.setStatus(200);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            byte[] b = get(bucket, key);
            if (b == null) { error(res, 404, "NoSuchKey", "The specified key does not exist."); return; }
            res.setHeader("ETag", etag(b));
            res.setStatus(200);
            // The content type is guessed from the key's extension; S3 instead returns the
            // Content-Type stored with the object when it was uploaded.
            res.setContentType(key.endsWith(".webp") ? "image/webp" : key.endsWith(".png") ? "image/png"
                    : key.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
            res.setContentLength(b.length);
            if (method.equals("GET")) res.getOutputStream().write(b);
        } else if (method.equals("DELETE")) {
            delete(bucket, key);
            res.setStatus(204);
        } else error(res, 405, "MethodNotAllowed", method + " is not supported");
    }

    /** Strips aws-chunked framing: "hexlen;chunk-signature=...\r\n<data>\r\n" ... "0;...\r\n\r\n". */
    static byte[] unchunk(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (true) {
            int eol = i;
            while (!(b[eol] == '\r' && b[eol + 1] == '\n')) eol++;
            String head = new String(b, i, eol - i, StandardCharsets.US_ASCII);
            int n = Integer.parseInt(head.split(";", 2)[0].trim(), 16);
            i = eol + 2;
            if (n == 0) return out.toByteArray();
            if (i + n + 2 > b.length) throw new IllegalArgumentException("truncated chunk");
            out.write(b, i, n);
            i += n + 2;
        }
    }

    /** "hex MD5", as S3 sends it. */
    static String etag(byte[] b) {
        StringBuilder sb = new StringBuilder("\"");
        byte[] md5;
        try { md5 = MessageDigest.getInstance("MD5").digest(b); } catch (Exception e) { throw new IllegalStateException(e); }
        for (byte x : md5) sb.append(String.format("%02x", x));
        return sb.append('"').toString();
    }

    private static void error(HttpServletResponse res, int code, String s3Code, String msg) throws IOException {
        StubServers.send(res, code, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>"
                + s3Code + "</Code><Message>" + msg + "</Message></Error>");
    }
}
