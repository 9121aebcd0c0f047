/*
 * Stand-in for the app's backend server, which cannot be had. A small working replacement on the
 * JDK's com.sun.net.httpserver that keeps its state in memory (see Store) and answers what the
 * client code sends:
 *   /api/257 .. /api/263        one handler per service group, operation from "type" (query or form);
 *                               every reply HTTP 200, UTF-8 JSON
 *                               {"code":"succ"|"fail","result":...,"date":"","count":n,"hashCode":token}
 *   /Files/...                  stored and seeded files (uploads, images, /Files/font/*, the QR codes);
 *                               the query string is ignored, "thumbnail_x" is served from "x"
 *   /Files/captcha.png?token=   the captcha image of findpwd
 *   /agreement.html             the user agreement page
 *   /admin/bunt.ashx            the luck service (GB2312 JSON array)
 * Start: MockServer.start(port) (0 = a free port), baseUrl(), stop(); main(args) runs it on
 * 127.0.0.1:<args[0] or 8091>.
 * The app puts some values into URLs unencoded (pourx's common params, hand-built GETs), and the
 * JDK server rejects raw UTF-8 bytes in a request line. So the port the app talks to is a small
 * front that percent-encodes such bytes in the request line, asks for "Connection: close", and
 * relays the connection to the HttpServer on an internal port.
 */
package com.brarilor.friend91.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class MockServer {
    /** One reply: code "succ" or "fail" and the result. */
    static final class Reply {
        final boolean ok;
        final Object result;

        Reply(boolean ok, Object result) {
            this.ok = ok;
            this.result = result;
        }
    }

    static Reply ok(Object result) {
        return new Reply(true, result);
    }

    static Reply fail(String msg) {
        return new Reply(false, msg);
    }

    /** Operations that need no session. */
    private static final Set<String> OPEN = new HashSet<String>(Arrays.asList("startup", "refresh", "login",
            "register", "getappver", "updatepwd", "checkvcode", "openlogin", "getvcode", "verifycode",
            "getfindvode", "findpwd"));

    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool;
    final Store store = new Store();

    private MockServer(HttpServer http, ServerSocket front, ExecutorService pool) {
        this.http = http;
        this.front = front;
        this.pool = pool;
    }

    public static MockServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null)
            System.setProperty("java.awt.headless", "true");
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 0), 64);
        ServerSocket front = new ServerSocket(port, 64, lo);
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "mock-server");
                t.setDaemon(true);
                return t;
            }
        });
        final MockServer s = new MockServer(http, front, pool);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                s.serve(ex);
            }
        });
        http.setExecutor(pool);
        http.start();
        pool.execute(new Runnable() {
            public void run() {
                s.accept();
            }
        });
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort() + "/";
    }

    /** Publishes a new app version record for getappver (a test's way to make an update available). */
    public void setVersion(String version, String minversion) {
        synchronized (store) {
            store.version.put("version", version);
            store.version.put("minversion", minversion);
        }
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        pool.shutdownNow();
    }

    private void accept() {
        while (!front.isClosed()) {
            Socket accepted = null;
            try {
                final Socket client = accepted = front.accept();
                pool.execute(new Runnable() {
                    public void run() {
                        relay(client);
                    }
                });
            } catch (IOException | RuntimeException e) {
                // closed by stop(); a connection accepted meanwhile is closed, not left hanging
                close(accepted);
            }
        }
    }

    /** One connection: the request head made acceptable to the JDK server, then bytes both ways. */
    private void relay(final Socket client) {
        Socket back = null;
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c, n = 0;
            while (n < 4 && (c = in.read()) >= 0 && head.size() < 65536) {
                head.write(c);
                n = (c == '\r' || c == '\n') ? n + 1 : 0;
            }
            if (n < 4)
                return;
            back = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort());
            final OutputStream toBack = back.getOutputStream();
            toBack.write(fixHead(head.toByteArray()));
            toBack.flush();
            final InputStream rest = in;
            pool.execute(new Runnable() {
                public void run() {
                    pump(rest, toBack);
                }
            });
            pump(back.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            // the client or the server went away
        } finally {
            close(client);
            close(back);
        }
    }

    private static void pump(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    private static void close(Socket s) {
        try {
            if (s != null)
                s.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /** Percent-encodes bytes the URI parser refuses in the request target; one request per connection. */
    static byte[] fixHead(byte[] head) {
        String[] lines = new String(head, StandardCharsets.ISO_8859_1).split("\r\n");
        StringBuilder sb = new StringBuilder();
        String line = lines[0];
        int a = line.indexOf(' '), b = line.lastIndexOf(' ');
        if (a > 0 && b > a) {
            sb.append(line, 0, a + 1);
            String target = line.substring(a + 1, b);
            for (int i = 0; i < target.length(); i++) {
                char ch = target.charAt(i);
                boolean escape = ch == '%' && i + 2 < target.length() && Character.digit(target.charAt(i + 1), 16) >= 0
                        && Character.digit(target.charAt(i + 2), 16) >= 0;
                if (ch > 0x7e || ch <= 0x20 || "\"<>\\^`{|}".indexOf(ch) >= 0 || (ch == '%' && !escape))
                    sb.append(String.format("%%%02X", (int) ch));
                else
                    sb.append(ch);
            }
            sb.append(line.substring(b));
        } else {
            sb.append(line);
        }
        sb.append("\r\n");
        for (int i = 1; i < lines.length; i++)
            if (!lines[i].isEmpty() && !lines[i].toLowerCase(Locale.US).startsWith("connection:"))
                sb.append(lines[i]).append("\r\n");
        sb.append("Connection: close\r\n\r\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    public static void main(String[] args) throws Exception {
        MockServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("server replacement listening at " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = Req.pct(ex.getRequestURI().getRawPath().getBytes(StandardCharsets.ISO_8859_1));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host + "/";
            Req r = new Req(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body,
                    base, ex.getRemoteAddress().getAddress().getHostAddress());
            if (path.startsWith("/api/")) {
                send(ex, 200, "application/json;charset=UTF-8", api(path.substring(5), r).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/admin/bunt.ashx")) {
                byte[] out;
                synchronized (store) {
                    out = SocialApi.luck(store, r).getBytes("GB2312");
                }
                send(ex, 200, "application/json;charset=gb2312", out);
            } else if (path.equals("/agreement.html")) {
                send(ex, 200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>用户协议</title></head>"
                        + "<body><h3>用户协议</h3><p>使用本服务即表示你同意遵守社区规范：尊重他人，不发布违法或骚扰内容，"
                        + "妥善保管自己的帐号与密码。</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/Files/captcha.png")) {
                String text;
                synchronized (store) {
                    text = store.captcha.get(r.p("token"));
                }
                send(ex, 200, "image/png", captcha(text == null ? "" : text, r.i("ImgWidth", 160), r.i("ImgHeight", 80)));
            } else {
                String p = path.substring(1);
                byte[] b = store.files.get(p);
                if (b == null && p.contains("thumbnail_"))
                    b = store.files.get(p.replace("thumbnail_", ""));
                if (b == null)
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
                else
                    send(ex, 200, mime(p), b);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String api(String group, Req r) {
        Reply rep;
        synchronized (store) {
            r.me = store.session(r);
            String type = r.p("type");
            try {
                if (r.me == null && !OPEN.contains(type))
                    rep = fail("请先登录");
                else if (group.equals("257") || group.equals("263"))
                    rep = AccountApi.handle(store, r, type);
                else if (group.equals("258") || group.equals("259"))
                    rep = SocialApi.handle(store, r, type);
                else if (group.equals("260"))
                    rep = MoodApi.handle(store, r, type);
                else if (group.equals("261"))
                    rep = MessageApi.handle(store, r, type);
                else if (group.equals("262"))
                    rep = MineApi.handle(store, r, type);
                else
                    rep = null;
                if (rep == null)
                    rep = fail("unknown operation: " + group + "/" + type);
            } catch (RuntimeException e) {
                e.printStackTrace();
                rep = fail("服务器错误");
            }
            return Json.str(Json.o("code", rep.ok ? "succ" : "fail", "result", rep.result, "date", "",
                    "count", rep.result instanceof Collection ? ((Collection<?>) rep.result).size() : 0,
                    "hashCode", r.me == null ? "" : r.me.token));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static String mime(String p) {
        String s = p.toLowerCase(Locale.US);
        if (s.endsWith(".png"))
            return "image/png";
        if (s.endsWith(".jpg") || s.endsWith(".jpeg"))
            return "image/jpeg";
        if (s.endsWith(".gif"))
            return "image/gif";
        if (s.endsWith(".ttf"))
            return "font/ttf";
        if (s.endsWith(".apk"))
            return "application/vnd.android.package-archive";
        if (s.endsWith(".html"))
            return "text/html;charset=UTF-8";
        return "application/octet-stream";
    }

    /** The captcha text drawn on a light background. */
    static byte[] captcha(String text, int w, int h) {
        w = Math.max(20, Math.min(w, 640));
        h = Math.max(20, Math.min(h, 320));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF0F0E0));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xB0B0B0));
        for (int i = 0; i < 6; i++)
            g.drawLine(i * w / 6, 0, w - i * w / 8, h);
        g.setColor(new Color(0x203060));
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 2));
            g.drawString(text, w / 10, h * 2 / 3);
        } catch (RuntimeException | Error e) {
            // no font available: the digits as bars, one bar per unit
            for (int i = 0; i < text.length(); i++)
                g.fillRect(w / 10 + i * w / 5, h / 4, w / 12, h / 2 * Character.getNumericValue(text.charAt(i)) / 10 + 2);
        }
        g.dispose();
        return Store.png(img);
    }
}
