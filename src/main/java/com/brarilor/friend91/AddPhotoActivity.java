/*
 * Lets the user attach a picture and some text to a "pour" post and send it to a server. Tapping
 * the image opens a chooser between a gallery pick and the camera activity. A gallery pick first
 * goes through a square crop; both paths end in PreviewImgActivity, whose returned path becomes
 * photoUrl and is shown in the image view. Tapping save builds the request from stored uid,
 * hashcode and coordinates plus the encoded text, attaches the photo when one was chosen, and
 * closes the screen when the server answers code "succ". Request codes 0, 1, 3 and 100 route each
 * started activity back to its branch in onActivityResult.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.TakePicUtil;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddPhotoActivity extends Activity {
	private MainTitle mainTitle;

	private String uid; // 用户id
	private String hashcode;
	private String lat;
	private String lng;
	private String photoUrl;

	private ImageView ivPressed;

	private EditText etPour; // 内容
	private String cropUrl;// 文件路径
	private Button btSave;

	/**
	 * Request codes that match the cases of onActivityResult; 100, used by the crop, has no
	 * constant.
	 */
	public static final int CODE_OF_PHOTO = 0;
	public static final int CODE_OF_CAMERA = 1;
	public static final int CODE_OF_PREVIEW = 3;
	private AlertDialog menuDialog;

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {

		switch (requestCode) {

		// Gallery pick: the returned content Uri is turned into a file path by TakePicUtil, and
		// that file is cropped in place.
		case CODE_OF_PHOTO:
			if (resultCode == RESULT_OK) {

				String fileUrl = TakePicUtil.getFileUrl(this, data.getData());
				this.cropPhoto(fileUrl);// cropPhoto
			}
			break;
		case CODE_OF_CAMERA:
			// The camera branch tests only for returned data, not resultCode, and forwards the
			// photo path to the preview screen.
			if (data != null) {
				String url = data.getStringExtra("photoUrl");
				startActivityForResult(
						new Intent(getApplicationContext(),
								PreviewImgActivity.class)
								.putExtra("photoUrl", url).putExtra(
										"updateheadview", "true"),
						CODE_OF_PREVIEW);
			}
			break;
		case CODE_OF_PREVIEW:// 预览返回
			if (data != null) {
				// The path the preview hands back is what Pour uploads; a non-null photoUrl is
				// what switches the request to a file upload.
				this.photoUrl = data.getStringExtra("photoUrl");
				ivPressed.setImageBitmap(BitmapFactory.decodeFile(this.photoUrl));
			}
			break;
		// The crop writes over its source file, so cropUrl already points at the cropped image.
		case 100:// 剪裁完成的图像

			startActivityForResult(new Intent(getApplicationContext(),
					PreviewImgActivity.class).putExtra("photoUrl", cropUrl)
					.putExtra("updateheadview", "true"), CODE_OF_PREVIEW);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mood);
		initCtrls();
	}

	private void initCtrls() {
		// Values come back in the order of the keys, so indices 0 to 3 map to uid, hashcode,
		// latitude and longitude.
		String[] values = SPHelper.GetValueByKey(this, new String[] { "uid",
				"hashcode", "latitude", "longitude" });
		this.uid = values[0];
		this.hashcode = values[1];
		this.lat = values[2];
		this.lng = values[3];

		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		etPour = (EditText) findViewById(R.id.etPour);
		ivPressed = (ImageView) findViewById(R.id.ivPressed);
		btSave = (Button) findViewById(R.id.btSave);
		ivPressed.setOnClickListener(this.onClickListener);
		btSave.setOnClickListener(this.onClickListener);
		mainTitle.setTitleText(getString(R.string.mood_pour));
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btSave:
				Pour();
				break;
			case R.id.ivPressed:
				reflashImg();
				break;
			}
		}

	};

	/* 对相片裁切 */
	private void cropPhoto(String fileUrl) {
		File file = new File(fileUrl);
		// Stored before the crop starts so that case 100 knows which file to preview.
		this.cropUrl = file.getAbsolutePath();

		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");

		intent.putExtra("crop", "true");
		// Aspect 1:1 with a 230 by 230 output gives a square picture.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 230);
		intent.putExtra("outputY", 230);
		intent.putExtra("scale", true);
		intent.putExtra("output", Uri.fromFile(file));
		intent.putExtra("outputFormat", "JPEG");

		startActivityForResult(intent, 100);
	}

	/* 选择图片来源 */
	public void reflashImg() {
		// 创建自定义对话框
		String[] chooseResult = new String[] { getString(R.string.photo),
				getString(R.string.camera) };

		menuDialog = new AlertDialog.Builder(this).setTitle(
				getString(R.string.change_img_source)).setItems(chooseResult,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(Intent.createChooser(intent,
									getString(R.string.select_img)),
									CODE_OF_PHOTO);
						} else {
							startActivityForResult(
									new Intent(getApplicationContext(),
											TakePhotoActivity.class),
									CODE_OF_CAMERA);
						}
					}
				}).create();
		menuDialog.show();
	}

	// 发心情
	private void Pour() {
		// Only uid is read again at send time; hashcode and the coordinates keep the values loaded
		// in initCtrls.
		this.uid = SPHelper.GetValueByKey(this, "uid");
		// Only the text goes through contentEncode; uid, lat, lng and hashcode are appended as
		// they are stored.
		reqData req = new reqData(
				ResUtil.getServiceUrl(260) + "?"
						+ "type=pour" + "&uid=" + this.uid
						+ "&lat=" + this.lat + "&lng="
						+ this.lng + "&content="
						+ contentEncode(this.etPour.getText().toString())
						+ "&hashcode=" + this.hashcode);

		// A null photoUrl sends no file map and a plain GET; otherwise the common params make it a
		// multipart POST that carries the picture (an empty string sends an empty map).
		if (this.photoUrl != null) {
			Map<String, File> files = new HashMap<String, File>();
			if (!"".equals(photoUrl)) {
				// The map key is the file's own path.
				files.put(this.photoUrl, new File(this.photoUrl));
			}
			req.setFiles(files);
			req.setParams(ResUtil.getParams(this));
		}
		new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {

			@Override
			public void resultArrived(String stateCode, String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.get("code").toString().equals("succ")) {
						finish();
					} else {
						Toast.makeText(AddPhotoActivity.this, "发送失败，请稍后重试",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}
			}
		}).getResult();
	}

	/**
	 * URL-encodes the text as UTF-8, so "hi there" becomes "hi+there"; if encoding throws, the
	 * literal "error" is returned and sent as the content.
	 */
	String contentEncode(String content) {
		String txt = "error";
		try {
			txt = URLEncoder.encode(content, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return txt;
	}
}
