/*
 * Opens the image file named by the "photoUrl" extra, lets the user shrink, enlarge and turn it in
 * 45-degree steps, and writes the edited picture back over the same file. bmp keeps the decoded
 * original. Every zoom or rotate builds lastBmp afresh from bmp using the running scale factors
 * and angle, swaps the shown ImageView for a new one, and re-sets rootLayout as the content.
 * Loading ends with one zoom-out, so the picture first appears at 0.8 scale. Send saves lastBmp as
 * PNG and, when the "updateheadview" extra is "true", returns the path with RESULT_OK.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片编辑页面，提供预览、缩放、旋转功能
 */
public class PreviewImgActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "DisplayImage";
	private FrameLayout rootLayout;
	private Button btnZoomOut, btnZoomIn;
	private Button btnHistory, btnSend;
	private ImageView mImageView;
	private String imgUrl;
	/**
	 * Decoded original that edits never change, so each transform resamples from full quality
	 * instead of from the previous result.
	 */
	private Bitmap bmp;
	/**
	 * Latest transformed copy; it is what the current ImageView shows and what send writes to
	 * disk.
	 */
	private Bitmap lastBmp;
	private LinearLayout layoutImage;
	/**
	 * Screen size in pixels, read once in initCtrls and used only by big() as a zoom-in ceiling.
	 */
	private int displayWidth;
	private int displayHeight;
	
	boolean[] share_notify;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cropimg);
		/* 初始化分享平台的 */
		share_notify = new boolean[5];
		/* 初始化控件 */
		initCtrls();
	}

	/** 当前横向缩放比例 **/
	private float scaleWidth = 1;
	/** 当前纵向缩放比例 **/
	private float scaleHeight = 1;
	/** 设置显示该图片需要旋转的角度 **/
	private float angleValue;
	/**
	 * Id of the ImageView now in layoutImage. 0 means the inflated mImageView is still there; each
	 * transform increments it and gives the new view that id, so the next step can find and remove
	 * it.
	 */
	private int id = 0;
	private Button btnRotateLeft, btnRotateRight;

	/**
	 * 渲染系统图片
	 */
	private void initCtrls() {
		rootLayout = (FrameLayout) findViewById(R.id.cropimage_fl);
		btnZoomOut = (Button) findViewById(R.id.cropimage_zoomout);
		btnZoomIn = (Button) findViewById(R.id.cropimage_zoomin);
		btnHistory = (Button) findViewById(R.id.btnHistory);
		btnSend = (Button) findViewById(R.id.btnSend);
		mImageView = (ImageView) findViewById(R.id.cropimage_origin_iv);
		layoutImage = (LinearLayout)findViewById(R.id.layoutImage);
		mImageView.setDrawingCacheEnabled(true); 
		mImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED)); 
		mImageView.layout(0, 0, layoutImage.getMeasuredWidth(), mImageView.getMeasuredHeight()); 
		mImageView.buildDrawingCache(); 
		btnRotateLeft = (Button) findViewById(R.id.left_rotate);
		btnRotateRight = (Button) findViewById(R.id.right_rotate);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		// Default rotation is 0
		angleValue = 0.0f;
		btnHistory.setVisibility(View.VISIBLE);
		btnSend.setVisibility(View.VISIBLE);

		btnHistory.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnZoomOut.setOnClickListener(this);
		btnZoomIn.setOnClickListener(this);
		btnRotateLeft.setOnClickListener(this);
		btnRotateRight.setOnClickListener(this);

		// Without extras or with an empty photoUrl nothing is decoded, and the inflated ImageView
		// stays as it is.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			imgUrl = bundle.getString("photoUrl");
			if (imgUrl != null && !"".equals(imgUrl)) {
				mImageView.setVisibility(View.VISIBLE);
				if (bmp != null) {
					bmp.recycle();
				}
				// small() reads bmp's size right after. A missing or undecodable file leaves
				// nothing to edit, so the page closes without a result.
				bmp = BitmapFactory.decodeFile(imgUrl);
				if (bmp == null) {
					finish();
					return;
				}
				// Holds the original only until small() below replaces it with the 0.8-scaled
				// copy.
				lastBmp = bmp;
				mImageView.setImageBitmap(bmp);
				small();
			}

		}

	}

	/**
	 * 缩小图片
	 */
	private void small() {
		// Example: a 1000x800 original has scale 0.8 after the opening call and becomes 800x640. A
		// second zoom-out multiplies the scale to 0.64, giving 640x512, still computed from the
		// original.
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		Log.i(TAG, "bmpWidth = " + bmpWidth + ", bmpHeight = " + bmpHeight);
		// 0.8 is the inverse of big()'s 1.25, so one zoom-out followed by one zoom-in returns to
		// the same scale.
		double sValue = 0.8;
		scaleWidth *= sValue;
		scaleHeight *= sValue;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Rotation is applied after scaling. createBitmap sizes the output to the bounds of the
		// turned image, so a 45-degree turn makes it larger than the scaled size.
		matrix.postRotate(angleValue);
		lastBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,true);
		// Removes whichever view the previous step showed before adding the new one, so
		// layoutImage holds one image at a time.
		if (id == 0) {
			layoutImage.removeView(mImageView);
		} else {
			ImageView imgShow = (ImageView)findViewById(id);
			layoutImage.removeView(imgShow);
		}
		id++;
		ImageView imageView = new ImageView(this);
		imageView.setId(id);
		imageView.setImageBitmap(lastBmp);
		layoutImage.addView(imageView);
		Log.i(TAG, "imageView.getWidth() = " + imageView.getWidth()+ ", imageView.getHeight() = " + imageView.getHeight());
		setContentView(rootLayout);
		// Zooming out always re-enables zoom-in. Zoom-out is disabled once the next step would
		// shrink the image below one pixel, which createBitmap cannot make.
		btnZoomIn.setEnabled(true);
		btnZoomIn.setTextColor(Color.MAGENTA);
		btnZoomOut.setEnabled(scaleWidth * sValue * bmpWidth >= 1 && scaleHeight * sValue * bmpHeight >= 1);

	}

	/**
	 * 放大图片
	 */
	private void big() {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		Log.i(TAG, "bmpWidth = " + bmpWidth + ", bmpHeight = " + bmpHeight);
		double sValue = 1.25;
		scaleWidth *= sValue;
		scaleHeight *= sValue;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		matrix.postRotate(angleValue);
		lastBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
				true);

		if (id == 0) {
			layoutImage.removeView(mImageView);
		} else {
			ImageView imgShow = (ImageView)findViewById(id);
			layoutImage.removeView(imgShow);
		}
		id++;
		ImageView imageView = new ImageView(this);
		imageView.setId(id);
		imageView.setImageBitmap(lastBmp);
		layoutImage.addView(imageView);
		setContentView(rootLayout);
		// Zooming in always re-enables zoom-out.
		btnZoomOut.setEnabled(true);

		// Disable zooming in once the next step would exceed triple the original image or five times the screen
		if ((scaleWidth * sValue * bmpWidth > bmpWidth * 3)
				|| (scaleHeight * sValue * bmpHeight > bmpHeight * 3)
				|| (scaleWidth * sValue * bmpWidth > displayWidth * 5)
				|| (scaleHeight * sValue * bmpHeight > displayHeight * 5)) {
			btnZoomIn.setEnabled(false);
			btnZoomIn.setTextColor(Color.GRAY);
			return;
		} else {
			btnZoomIn.setEnabled(true);
			btnZoomIn.setTextColor(Color.MAGENTA);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; initCtrls gave all six buttons this listener.
		switch (v.getId()) {
		case R.id.btnSend:
			/* 保存图片并返回 */
			showRemark();
			break;
		case R.id.btnHistory:
			/* 回退 */
			finish();
			break;
		case R.id.left_rotate:
			/* 左旋转 */
			leftRotate();
			break;
		case R.id.right_rotate:
			/* 右旋转 */
			rightRotate();
			break;
		case R.id.cropimage_zoomout:
			/* 缩小 */
			small();
			break;
		case R.id.cropimage_zoomin:
			/* 放大 */
			big();
			break;
		default:
			break;
		}
	}

	/**
	 * 向右旋转45度
	 */
	public void rightRotate() {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		Log.i(TAG, "bmpWidth = " + bmpWidth + ", bmpHeight = " + bmpHeight);
		// The angle accumulates without wrapping, so eight right turns give 360. The current zoom
		// is kept because the matrix reapplies scaleWidth and scaleHeight. A 45-degree turn of a
		// 100x100 square yields about 141x141.
		angleValue += 45;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		matrix.postRotate(angleValue);
		lastBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
				true);
		if (id == 0) {
			layoutImage.removeView(mImageView);
		} else {
			ImageView imgShow = (ImageView)findViewById(id);
			layoutImage.removeView(imgShow);
		}
		id++;
		ImageView imageView = new ImageView(this);
		imageView.setId(id);
		imageView.setImageBitmap(lastBmp);
		layoutImage.addView(imageView);
		
		Log.i(TAG, "imageView.getWidth() = " + imageView.getWidth() + ", imageView.getHeight() = "+ imageView.getHeight());
		setContentView(rootLayout);
	}

	/**
	 * 向左旋转45度
	 */
	public void leftRotate() {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		Log.i(TAG, "bmpWidth = " + bmpWidth + ", bmpHeight = " + bmpHeight);
		// Mirror of rightRotate with the angle decreased by 45, so left then right returns to the
		// prior angle.
		angleValue -= 45;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		matrix.postRotate(angleValue);
		lastBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
				true);

		if (id == 0) {
			layoutImage.removeView(mImageView);
		} else {
			ImageView imgShow = (ImageView)findViewById(id);
			layoutImage.removeView(imgShow);
		}
		id++;
		ImageView imageView = new ImageView(this);
		imageView.setId(id);
		imageView.setImageBitmap(lastBmp);
		layoutImage.addView(imageView);
		
		Log.i(TAG, "imageView.getWidth() = " + imageView.getWidth()
				+ ", imageView.getHeight() = " + imageView.getHeight());

		setContentView(rootLayout);
	}

	/**
	 * 图片编辑
	 */
	public void showRemark() {
		// Overwrites the source file with the current edit before deciding whether to leave. If
		// the extra is absent or not "true", the page stays open after saving.
		writeBitmap(imgUrl, lastBmp);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String	isUpdateHeadview = extras.getString("updateheadview");
			if(isUpdateHeadview != null && isUpdateHeadview.equals("true")){
				// The path is unchanged because the file was rewritten in place.
				setResult(RESULT_OK, new Intent().putExtra("photoUrl", imgUrl));
				finish();
				
			}
		}

	}
 
	/**
	 * Encodes bitmap as PNG, which is lossless and ignores the quality argument. Errors are
	 * printed and not rethrown, so showRemark carries on whether or not the file was written.
	 */
	void writeBitmap(String dstPath, Bitmap bitmap) {
		File path = new File(dstPath);
		try {
			FileOutputStream out = new FileOutputStream(path);
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
