/*
 * Starts CaptureActivity under Robolectric and fakes the creation of its preview surface, after
 * which the activity's camera field is read. It then feeds one preview frame holding a QR code and
 * waits until the activity finishes. The test checks that the activity set RESULT_OK with the
 * code's text under the "result" extra. The frame is built at the preview size the camera reports,
 * so it matches what a real preview would deliver.
 */
package com.draberia.qrcode.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brarilor.friend91.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void returnsTheTextOfTheQrCodeInAPreviewFrame() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        // Robolectric never creates the surface itself, so each registered callback is called by
        // hand before the camera is read.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // camera is a private field, so it is read by reflection.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = "http://127.0.0.1:5000/api/259?type=fate&sid=42";

        shadowOf(camera).invokePreviewCallback(nv21Frame(text, size.width, size.height));
        // Polls up to 500 times at 10 ms, about five seconds, draining the main looper each time
        // so a result posted there can finish the activity.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    /** A camera frame (NV21) showing the QR code of text, black on white, in its middle. */
    private static byte[] nv21Frame(String text, int width, int height) throws Exception {
        // The code is 300 by 300 and centred, so the preview must be at least that large in both
        // directions; otherwise left or top goes negative and the indexes below leave the array.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 is a full-size luminance plane followed by interleaved V and U at half resolution,
        // so width*height*3/2 bytes; 640x480 gives 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // A chroma value of 128 means no colour, so the frame is pure grey levels.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only the luminance plane is written: dark modules become 0 on the white 255
                    // background.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
