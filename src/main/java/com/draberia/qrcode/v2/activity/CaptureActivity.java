/*
 * Opens the camera in onResume and releases it in onPause, while the surface callbacks track
 * whether the preview surface exists; whichever of the two comes last starts the preview. Each
 * preview start is followed by one one-shot frame callback, whose frame is decoded on an
 * AsyncTask, and a failed decode asks for the next frame, so at most one frame is decoded at a
 * time.
 */
package com.draberia.qrcode.v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.brarilor.friend91.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR scanner: shows the camera preview and decodes preview frames, one at a time, until one holds a
 * QR code; then it finishes with RESULT_OK and the code's text in the extra "result". Back cancels.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Lets onResume and surfaceCreated each start the preview only when the other part is already
     * there.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture);
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        // If the surface is not ready yet, surfaceCreated starts the preview instead.
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // The callback is cleared and the field nulled, so a decode finishing after pause does not
        // touch the released camera.
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void startPreview() {
        try {
            // The surface must be attached before startPreview; if attaching fails, no preview is
            // started.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The screen is portrait, the camera's picture landscape.
        camera.setDisplayOrientation(90);
        camera.startPreview();
        camera.setOneShotPreviewCallback(this);
    }

    /** One preview frame (NV21: its first width*height bytes are the brightness plane). */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size tells the decoder how to read the raw frame bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        new DecodeTask(size.width, size.height).execute(data);
    }

    class DecodeTask extends AsyncTask<byte[], Void, String> {
        private final int width, height;

        DecodeTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected String doInBackground(byte[]... frames) {
            // The whole frame is the crop, unrotated; the display rotation does not turn the frame
            // data.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frames[0], width, height, 0, 0, width, height, false);
            try {
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            } catch (ReaderException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String text) {
            if (text != null) {
                setResult(RESULT_OK, new Intent().putExtra("result", text));
                finish();
            } else if (camera != null) {
                // No code in this frame: ask for the next one.
                camera.setOneShotPreviewCallback(CaptureActivity.this);
            }
        }
    }
}
