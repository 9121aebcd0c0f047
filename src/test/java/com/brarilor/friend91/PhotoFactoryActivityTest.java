/*
 * Checks the gallery path of the photo activity end to end. It fakes a picked JPEG through the
 * content resolver and answers the activity's pick request with it. It then checks the result
 * intent: one path holds a byte-for-byte copy of the file and the other holds a square crop of its
 * middle. Native graphics mode lets the bitmap drawing, JPEG encoding and decoding work on real
 * pixels.
 */
package com.brarilor.friend91;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFactoryActivityTest {

    @Test
    public void galleryPickReturnsTheOriginalFileAndItsCentreSquare() throws Exception {
        // 400x200: blue 100 px bands left and right, red in the middle square.
        Bitmap bm = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // Blue first over the whole bitmap, then red over x 100..300. The bitmap is 400 wide and
        // 200 high, so a centre square of side 200 starts at (400 - 200) / 2 = 100 and covers
        // exactly the red part.
        bm.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bm).drawRect(100, 0, 300, 200, red);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The resolver hands these JPEG bytes back when the activity opens the picked URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));

        // Mode 0 is the case that starts a gallery pick, as the next assertion shows.
        PhotoFactoryActivity activity = Robolectric.buildActivity(PhotoFactoryActivity.class,
                new Intent().putExtra("mode", 0)).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Delivers the picked URI as if the gallery had returned it, which drives the crop and
        // save.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The original is stored unchanged, not re-encoded, so its bytes equal the encoded input.
        assertArrayEquals(jpeg.toByteArray(),
                Files.readAllBytes(new File(result.getStringExtra("ori_uri")).toPath()));
        Bitmap square = BitmapFactory.decodeFile(result.getStringExtra("uri"));
        assertEquals(230, square.getWidth());
        assertEquals(230, square.getHeight());
        // A pixel near the corner of the crop must still be red, so no blue band got into the
        // square. The loose bounds allow for lossy JPEG blurring of the colours.
        int corner = square.getPixel(3, 3);
        assertTrue(Color.red(corner) > 200 && Color.blue(corner) < 60);
    }
}
