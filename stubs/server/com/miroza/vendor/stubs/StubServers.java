// Starts the stand-ins for the vendor web service (WebServiceStub) and Amazon S3 (S3Stub),
// both on 127.0.0.1, with fresh in-memory state loaded from stubs/data.json.
package com.miroza.vendor.stubs;

import com.google.gson.*;
import java.io.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import javax.servlet.http.*;
import org.eclipse.jetty.server.*;

public class StubServers {
    private final Server wsServer, s3Server;
    private final WebServiceStub webService;
    private final S3Stub s3;

    private StubServers(Server wsServer, WebServiceStub webService, Server s3Server, S3Stub s3) {
        this.wsServer = wsServer; this.webService = webService; this.s3Server = s3Server; this.s3 = s3;
    }

    /** Starts both stand-ins (port 0 = any free port) with the data of stubs/data.json. */
    public static StubServers start(int wsPort, int s3Port) throws Exception {
        return start(wsPort, s3Port, Paths.get("stubs/data.json"));
    }

    public static StubServers start(int wsPort, int s3Port, Path dataFile) throws Exception {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        S3Stub s3 = new S3Stub();
        Server s3Server = listen(s3Port, s3);
        s3.baseUrl = "http://127.0.0.1:" + port(s3Server);
        try {
            WebServiceStub ws = new WebServiceStub(data, s3);
            return new StubServers(listen(wsPort, ws), ws, s3Server, s3);
        } catch (Exception e) {
            s3Server.stop();
            throw e;
        }
    }

    public WebServiceStub webService() { return webService; }
    public S3Stub s3() { return s3; }
    /** Base URL of the web service, with a trailing slash (the S3 one is s3().baseUrl()). */
    public String webServiceUrl() { return "http://127.0.0.1:" + port(wsServer) + "/"; }

    public void stop() {
        for (Server s : new Server[] {wsServer, s3Server}) {
            try { s.stop(); } catch (Exception ignored) { }
        }
    }

    public static void main(String[] args) throws Exception {
        StubServers s = start(18080, 18081);
        System.out.println("Web service stand-in on " + s.webServiceUrl() + ", S3 stand-in on " + s.s3().baseUrl());
        s.wsServer.join();
    }

    private static Server listen(int port, Handler handler) throws Exception {
        Server server = new Server();
        ServerConnector c = new ServerConnector(server);
        c.setHost("127.0.0.1");
        c.setPort(port);
        server.addConnector(c);
        server.setHandler(handler);
        server.start();
        return server;
    }

    private static int port(Server s) { return ((ServerConnector) s.getConnectors()[0]).getLocalPort(); }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Query string plus, for a form-urlencoded (or untyped) body, the body's fields; UTF-8. */
    static Map<String, String> params(HttpServletRequest req) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(req.getQueryString(), p);
        String type = req.getContentType();
        if (type == null || type.contains("x-www-form-urlencoded")) {
            parseForm(new String(readAll(req.getInputStream()), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            // A repeated name keeps its last value here, while a servlet's getParameter returns
            // the first.
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static void send(HttpServletResponse res, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        res.setStatus(code);
        res.setContentType(type + "; charset=utf-8");
        res.setContentLength(b.length);
        res.getOutputStream().write(b);
    }
}
