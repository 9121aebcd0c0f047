/*
 * Serves a 7 by 5 PNG from a local HTTP server and checks that ImageLoader shows it in an
 * ImageView, after first checking that an empty URL throws nothing on any thread. setNetwork and
 * initialize are called before start. Because the image arrives asynchronously, the test waits by
 * sleeping and draining the main looper. A temporary default uncaught-exception handler collects
 * anything thrown on background threads.
 */
package com.brarilor.friend91.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Test
    public void startShowsTheServedImageInTheViewAndAnEmptyUrlFailsQuietly() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The picture is all black; only its size matters, and 7 by 5 is checked again on the
        // shown bitmap.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        try {
            ImageLoader.setNetwork(new BbSite());
            ImageLoader.initialize(RuntimeEnvironment.getApplication());
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            List<Throwable> crashes = new CopyOnWriteArrayList<>(); // what would end the app on a device
            Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
            // Swapping the default handler records a background failure instead of losing it; the
            // finally block puts the previous handler back for later tests.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
            try {
                ImageLoader.start("", view); // a mood without a picture
                // A fixed wait gives any background work time to fail before the crash count is
                // checked.
                Thread.sleep(300);
            } finally {
                Thread.setDefaultUncaughtExceptionHandler(before);
            }
            assertEquals(0, crashes.size());

            ImageLoader.start("http://127.0.0.1:" + server.getAddress().getPort() + "/Files/head/a.png", view);
            // Polls up to 250 times at 20 ms, about five seconds, draining the main looper each
            // time so work posted to the main thread can set the drawable.
            for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // If nothing arrived before the timeout, the drawable is null and getBitmap throws a
            // NullPointerException, failing the test.
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertEquals(7, shown.getWidth());
            assertEquals(5, shown.getHeight());
        } finally {
            server.stop(0);
        }
    }
}
