/*
 * Shows a full-screen landscape camera preview, saves a shot as a JPEG and returns its path to the
 * caller, optionally after a crop. The CameraView surface callbacks own the camera: it is opened
 * when the surface is created, configured and previewed when the surface changes, and released
 * when the surface is destroyed. A tap on the overlaid text or the hardware camera key calls
 * takePicture, and pictureCallback writes the file. That callback either returns the path at once
 * or starts a crop whose result onActivityResult turns into the returned photoUrl extra.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TakePhotoActivity extends Activity {

	private CameraView cv;
	/**
	 * Opened in surfaceCreated and released in surfaceDestroyed; it is null whenever no camera is
	 * held, and both shutter paths check that before calling takePicture.
	 */
	private Camera mCamera = null;

	private Bitmap mBitmap = null;
	private TextView tv;

	/**
	 * Defaults to true when the starting intent has no extras, but a bundle without the isNeedCrop
	 * key makes getBoolean return false.
	 */
	private Boolean isNeedCrop = true;

	/**
	 * Absolute path of the last saved JPEG; it is read back in onActivityResult once the crop
	 * finishes.
	 */
	private String imgUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		FrameLayout fl = new FrameLayout(this);
		// FrameLayout stacks later children on top, so the preview fills the frame and the text
		// view drawn over it receives the taps that trigger the shot.
		cv = new CameraView(this);
		fl.addView(cv);
		tv = new TextView(this);

		tv.setText(getString(R.string.click_phone));

		tv.setOnClickListener(new View.OnClickListener(){
			//拍照
			@Override
			public void onClick(View v) {
				// Tapping before a camera has been opened, or after it was released, does nothing.
				if(mCamera != null)
					mCamera.takePicture(null, null, pictureCallback);
			}});
		
		fl.addView(tv);

		// 横屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(fl);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			isNeedCrop = bundle.getBoolean("isNeedCrop");
		}
	}

	ProgressDialog reqProgress;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == RESULT_OK) {

			// Request code 1 is the crop started from pictureCallback; the crop writes to the same
			// file, so imgUrl still names the result.
			if(requestCode == 1) {
				// 裁剪成功
				if (imgUrl != null && !"".equals(imgUrl)) {
					setResult(RESULT_OK,
							new Intent().putExtra("photoUrl",imgUrl));
				}

			}

		}

		// Every result closes the page; when setResult was not called the caller gets
		// RESULT_CANCELED, so cancelling the crop returns no path.
		finish();
	}

	//点击按钮后保存图片
	public Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
	{
		public void onPictureTaken(byte[] data, Camera camera) 
		{
			// The JPEG bytes are decoded to a bitmap and re-encoded at quality 100 below, so the
			// saved file is the re-compressed image, not the raw camera data.
			mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			String path = "";
			if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
				path = Environment.getExternalStorageDirectory().getPath()+"/mshd";
			else
				path = getCacheDir()+"/mshd";
			// Files follow the pattern <storage>/mshd/wi/YY<yyyyMMdd_hhmmss>.jpg; two shots in the
			// same second get the same name and the later one overwrites the earlier, because
			// FileOutputStream truncates an existing file.
			path += 
					"/wi/YY"+
							DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
							+".jpg";
			File photoFile = new File(path);

			try 
			{
				// Creates the mshd/wi folders on first use; the boolean result is ignored, so a
				// missing folder shows up as an IOException when the stream opens.
				photoFile.getParentFile().mkdirs();

				photoFile.createNewFile();
				BufferedOutputStream ostream;
				ostream = new BufferedOutputStream(new FileOutputStream(photoFile));
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
				ostream.flush();
				ostream.close();
				// Set only after the stream has closed, so a failed write leaves imgUrl at its
				// previous value.
				imgUrl = photoFile.getAbsolutePath();

				if(isNeedCrop) {
					// The output extra points at the photo file itself, so the crop edits it in
					// place and the path returned later is unchanged.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(Uri.fromFile(photoFile), "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("noFaceDetection", true);
					intent.putExtra("scale", true);
					intent.putExtra("output", Uri.fromFile(photoFile));
					intent.putExtra("outputFormat", "JPEG");
					startActivityForResult(intent, 1);
				} else {
					setResult(RESULT_OK,
							new Intent().putExtra("photoUrl",imgUrl));
					finish();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				//保存失败：提示错误，并重新开始预览以便重拍
				new AlertDialog.Builder(TakePhotoActivity.this).setTitle("错误").setMessage(e.getMessage())
						.setPositiveButton(getString(R.string.sure), null).show();
				// takePicture leaves the preview stopped, so it has to be started again before
				// another shot can be taken.
				camera.startPreview();
			}
		}
	};

	//构造继承SurfaceView的CameraView类
	class CameraView extends SurfaceView 
	{

		private SurfaceHolder holder = null;

		//构造方法，指定capture的参数。
		public CameraView(Context context) 
		{
			super(context);

			holder = getHolder();

			holder.addCallback(new SurfaceHolder.Callback() 
			{
				//surface被销毁时自动调用的方法
				public void surfaceDestroyed(SurfaceHolder holder) 
				{
					//surface被销毁时关闭摄像机（打开失败时没有摄像机）
					if (mCamera == null)
						return;
					// Clearing the field after release makes the tap handler and the camera key
					// skip takePicture from here on.
					mCamera.stopPreview();

					mCamera.release();

					mCamera = null;
				}

				//surface被创建时自动调用的方法
				public void surfaceCreated(SurfaceHolder holder)
				{
					try 
					{
						//surface被创建时打开摄像机；摄像机被占用或没有后置摄像头时open抛出异常或返回null
						mCamera = Camera.open();
						//把摄像机图像显示在一个surface上，这个方法必须在startPreview前调用
						mCamera.setPreviewDisplay(holder);
					} 
					catch (Exception e)
					{
						//释放camera；随后surfaceChanged显示错误并关闭页面
						if (mCamera != null)
							mCamera.release();

						mCamera = null;
					}
				}

				//当surface状态变化时自动调用的方法
				public void surfaceChanged(SurfaceHolder holder, int format,	int w, int h)
				{
					try
					{
						//获取相机参数
						Camera.Parameters parameters = mCamera.getParameters();
						//设置相片格式
						parameters.setPictureFormat(ImageFormat.JPEG);
						WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						// Picks the first preview size that matches the display in either
						// orientation; with a 1280x720 display, a 1280x720 entry appends "not
						// portrait" and a 720x1280 entry appends "portrait", and if none matches
						// the driver's default stays.
						List<Camera.Size> sizes = parameters.getSupportedPreviewSizes(); //获取尺寸,格式:w X h
						if (sizes != null) {
							//取第一个与屏幕尺寸一致的预览尺寸
							for (Camera.Size size : sizes) {
								if (size.width == display.getWidth()
										&& size.height == display.getHeight()){
									tv.append("not portrait");
									//设置预览尺寸
									parameters.setPreviewSize(size.width, size.height);
									break;
								} 
								else if (size.height == display.getWidth()
										&& size.width == display.getHeight()){
									tv.append("portrait");
									//设置预览尺寸
									parameters.setPreviewSize(size.width, size.height);
									break;
								}
							}
						}
						// Both bounds are exclusive; with sizes 1024x768 then 640x480 the loop
						// skips 1024 and picks 640x480, and a width of exactly 800 is never
						// chosen.
						sizes = parameters.getSupportedPictureSizes(); //获取尺寸,格式:w X h
						if (sizes != null) {
							//取第一个宽度在500到800之间的尺寸
							for (Camera.Size size : sizes) {

								if (size.width > 500
										&& size.width < 800
										){
									//设置图片尺寸
									parameters.setPictureSize(size.width, size.height);
									break;
								} 
							}
						}

						// Changes on the Parameters copy only take effect once they are written
						// back here, which has to happen before startPreview.
						mCamera.setParameters(parameters);
						//开始预览
						mCamera.startPreview();

					}
					catch (Exception exception)
					{
						//没有摄像机时这里是空指针异常，有的平台不给它信息，对话框就只显示标题
						new AlertDialog.Builder(TakePhotoActivity.this) 
						.setTitle("错误") 
						.setMessage(exception.getMessage()) 
						.setNegativeButton(getString(R.string.cancel), 
								new DialogInterface.OnClickListener() { 

									public void onClick(DialogInterface dialog, int which) 
									{ 
									} 
								}).setPositiveButton(getString(R.string.sure), 
										new DialogInterface.OnClickListener() { 

											public void onClick(DialogInterface dialog, int whichButton) 
											{ 
											} 
										}) 
										.show(); 
						finish();
					}
				}
			});

			// Older Android versions need the PUSH_BUFFERS type on a surface that shows a camera
			// preview; newer versions set it automatically.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware camera key shoots exactly like a tap on the text, including the null check.
		if(keyCode ==KeyEvent.KEYCODE_CAMERA && mCamera != null) {
			mCamera.takePicture(null, null, pictureCallback);
		}
		// 预览视图不处理的键（如返回键）交给Activity，返回键才会关闭页面
		return cv.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

}
