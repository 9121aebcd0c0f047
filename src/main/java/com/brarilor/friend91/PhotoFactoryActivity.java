/*
 * Launches the camera app or a document picker as soon as it is created and shows no screen of its
 * own. onCreate chooses the source from the mode extra; for the camera it also names the output
 * file in advance in cameraFile. onActivityResult turns the result into a local file path, using
 * toFile for a picker Uri, and passes that path to cropSquare unless noCrop is set. It then ends
 * the activity with the outcome. newFile supplies every file name, so originals and crops share
 * one folder.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture source of the avatar, album, mood, chat and share screens. Extra "mode": 0 picks an
 * image in the gallery, 1 takes one with the camera app. The picture is then cut to its centre
 * square unless the extra "noCrop" is true. Ends with RESULT_OK and the file paths "ori_uri" (the
 * picture as picked or taken) and "uri" (the square, or the same path with noCrop); a cancelled
 * or unreadable pick ends with RESULT_CANCELED.
 */
public class PhotoFactoryActivity extends Activity {
	/**
	 * Request codes for startActivityForResult; onActivityResult checks only for CODE_OF_CAMERA
	 * and treats any other code as a picker result.
	 */
	public static final int CODE_OF_PHOTO = 0;
	public static final int CODE_OF_CAMERA = 1;
	/**
	 * Side of the square in pixels, the size of AddPhotoActivity's crop.
	 */
	private static final int CROP_SIZE = 230;

	private boolean noCrop;
	/**
	 * Set in onCreate before the camera starts because the camera writes its picture to this file;
	 * the path is read from here, not from the result intent.
	 */
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		noCrop = getIntent().getBooleanExtra("noCrop", false);
		if (getIntent().getIntExtra("mode", 0) == 1) {
			cameraFile = newFile("ori_");
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
					MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), CODE_OF_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, CODE_OF_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String oriPath = null;
		if (resultCode == RESULT_OK) {
			if (requestCode == CODE_OF_CAMERA) {
				oriPath = cameraFile.getAbsolutePath();
			} else if (data != null && data.getData() != null) {
				oriPath = toFile(data.getData());
			}
		}
		// Cropping runs only when there is a picture and noCrop is false. A crop that fails to
		// decode or write gives null, which ends as a cancel just like an empty pick.
		String path = oriPath == null || noCrop ? oriPath : cropSquare(oriPath);
		if (path == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("uri", path).putExtra("ori_uri", oriPath));
		}
		finish();
	}

	/**
	 * New JPEG file name in the folder TakePhotoActivity uses: mshd on the external storage, or
	 * in the cache folder when none is mounted.
	 */
	private File newFile(String prefix) {
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), "mshd/wi")
				: new File(getCacheDir(), "mshd/wi");
		dir.mkdirs();
		// Prefix, then the current milliseconds, then .jpg, so a crop (crop_) never reuses the
		// name of its original (ori_).
		return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * A file Uri gives its path; any other (a gallery content Uri) is copied into a new file.
	 * Returns null when it cannot be read.
	 */
	private String toFile(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		File file = newFile("ori_");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the centre square of the picture, scaled to CROP_SIZE, as a new JPEG file and returns
	 * its path, or null when the picture cannot be decoded or written.
	 */
	private String cropSquare(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled, so the size is known
		// without allocating the full picture.
		BitmapFactory.decodeFile(path, opts);
		// Decoded at the largest power-of-two reduction whose short side stays >= CROP_SIZE.
		int side = Math.min(opts.outWidth, opts.outHeight);
		opts.inSampleSize = 1;
		// For example, with a 3000 x 2000 picture the side is 2000. Dividing it by 2, 4 and 8
		// (250) stays at or above 230, but 16 (125) does not, so inSampleSize is 8 and the decode
		// is about 375 x 250. A picture whose short side is under 230 keeps 1 and is scaled up
		// later.
		while (side / (opts.inSampleSize * 2) >= CROP_SIZE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null) {
			return null;
		}
		int s = Math.min(bm.getWidth(), bm.getHeight());
		// Takes the centre square of the decoded bitmap; for 375 x 250, s is 250 and the square
		// starts at x 62, y 0.
		Bitmap square = Bitmap.createBitmap(bm, (bm.getWidth() - s) / 2, (bm.getHeight() - s) / 2, s, s);
		Bitmap scaled = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
		File file = newFile("crop_");
		try {
			OutputStream out = new FileOutputStream(file);
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
