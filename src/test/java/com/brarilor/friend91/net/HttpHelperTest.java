/*
 * Runs HttpHelper.post against a local JDK HTTP server that records the request's Content-Type
 * header and body, and answers with a fixed JSON body under a status the test can change. One test
 * checks the exact multipart body built from text fields and a file. The other checks the failure
 * answers for a non-200 status and for the offline state, in which no request reaches the server.
 * NetworkStateReceiver.isConnected is a static flag shared across tests, so startServer sets it
 * back to true before each one.
 */
package com.brarilor.friend91.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarilor.friend91.utils.service.NetworkStateReceiver;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private HttpServer server;
    private String received;
    private int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; url() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Header and body are joined by one newline so the test can split them at the first
            // '\n'.
            received = ex.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"code\":\"succ\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        NetworkStateReceiver.isConnected = true;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/s";
    }

    @Test
    public void postSendsFieldsAndFileAsMultipartAndReturnsTheBody() throws Exception {
        File pic = File.createTempFile("pic", ".jpg");
        Files.write(pic.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", "login");
        params.put("uname", "张三");
        Map<String, File> files = new LinkedHashMap<>();
        files.put("normal.jpg", pic);

        String reply = HttpHelper.post(url(), params, files);

        // The server sends no newline, so the trailing one shows that post adds a newline after
        // the body's single line.
        assertEquals("{\"code\":\"succ\"}\n", reply);
        // The boundary runs from just after "boundary=" (9 characters) to the first newline; for
        // example, "multipart/form-data; boundary=XYZ" gives "XYZ".
        String boundary = received.substring(received.indexOf("boundary=") + 9, received.indexOf('\n'));
        String body = received.substring(received.indexOf('\n') + 1);
        // Fields follow the LinkedHashMap's insertion order. The file part is always named pic,
        // and its map key becomes the filename.
        assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\nlogin\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"uname\"\r\n\r\n张三\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\";filename=\"normal.jpg\"\r\n\r\nJPEGDATA\r\n"
                + "--" + boundary + "--\r\n", body);
    }

    @Test
    public void postAnswersFailOnANon200StatusOrWhenOffline() throws Exception {
        status = 500;
        // A null file map is accepted, and the 500 answer becomes a fail JSON instead of the
        // server's succ body.
        assertTrue(HttpHelper.post(url(), new LinkedHashMap<>(), null).contains("\"code\":\"fail\""));
        NetworkStateReceiver.isConnected = false;
        received = null;
        // With isConnected false, post answers without connecting; received staying null proves
        // the server was never reached.
        assertTrue(HttpHelper.post(url(), new LinkedHashMap<>(), null).contains("网络异常"));
        assertEquals(null, received);
    }
}
