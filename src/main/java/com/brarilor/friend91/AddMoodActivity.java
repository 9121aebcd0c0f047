/*
 * Lets the user post a short text over a square background image. On start it fetches a list of
 * system image URLs, then downloads one chosen at random into imgBg. The camera icon swaps in
 * another random image. The word icon offers album or camera through PhotoFactoryActivity, and the
 * picked file replaces the background. The title action uploads the text together with the cropped
 * visible image and closes with RESULT_OK on success. imgLibArr is shared: imgLibLoader writes it
 * on a background thread, and later loads read it on the main thread.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draberia.Alter.ui.CusAlertDialog;
import com.draberia.ScaleView.ui.DPIUtil;
import com.draberia.ScaleView.ui.TouchImageViewWithoutWord;
import com.brarilor.friend91.net.BbSite;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.ui.ImgDialog;
import com.brarilor.friend91.ui.view.ExpressionInputView;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.interactive.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoodActivity extends Activity {
	/**
	 * Compared against the position of the tapped item in the dialog built by refreshImg.
	 */
	public static final int CODE_OF_PHOTO=0x000;
	public static final int CODE_OF_CAMERA=0x001;
	public static final int CODE_OF_RANDOM=0x002;
	
	private TouchImageViewWithoutWord imgBg;
	private ImageView imgCamera,imgWord;
	private MainTitle mainTitle;
	private ImgDialog loadingDialog;
	private ExpressionInputView commentInputView;
	private AlertDialog menuDialog;
	/**
	 * Image URLs from the server; null until imgLibLoader succeeds, which is why showRandomImg
	 * checks it first.
	 */
	private String []imgLibArr;
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread.
	 */
	private Handler handler=new Handler();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// CODE_OF_PIC_SELECTOR is used by refreshImg for both album and camera picks. Only a
			// non-empty "ori_uri" replaces the background.
			case ContActivity.CODE_OF_PIC_SELECTOR:
				if (data != null) {
					String pickedPath = data.getStringExtra("ori_uri");
					if (!StringHelper.isNullOrEmpty(pickedPath)) {
						BitmapUtil.loadBitmapx(this, pickedPath, imgBg);
					}
				}
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mood_text_add_new);
		initCtrls();
	}
	
	@Override 
	protected void onResume() { 
		super.onResume(); 
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			// Back is consumed for both down and up events. Only the first down (repeat count 0)
			// finishes the screen, so holding the key does not call finish repeatedly, and the
			// result is always RESULT_OK.
			if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getRepeatCount()==0){
				this.setResult(Activity.RESULT_OK);
		    	finish();
			}
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(Activity.RESULT_OK);
	    	finish();
	    	return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void initCtrls(){
		imgBg=(TouchImageViewWithoutWord)this.findViewById(R.id.imgBg);
		imgCamera=(ImageView)this.findViewById(R.id.imgCamera);
		imgWord=(ImageView)this.findViewById(R.id.imgWord);
		
		mainTitle=(MainTitle)this.findViewById(R.id.mainTitle);
		
		commentInputView=(ExpressionInputView)this.findViewById(R.id.commentInputView);
		mainTitle.setTitleText("发布星语");
		mainTitle.setNoMap("发布");
		mainTitle.hideBackWord();
		
		new imgLibLoader().execute();
		
		// Makes the background square and slightly narrower than the screen. If dip2px(10) gives
		// 30, a 1080-pixel-wide screen yields 1050 by 1050.
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)imgBg.getLayoutParams();
		lp.width=DPIUtil.getWidth()-DPIUtil.dip2px(10);
		lp.height=DPIUtil.getWidth()-DPIUtil.dip2px(10);
		
		mainTitle.setCallback(new MainTitle.IActionListener() {
			@Override
			public void onClick(int code) {
				// Runs on the UI thread. Empty input only shows a toast. The loading dialog is
				// created once and reused, and it is shown before the upload task starts.
				handler.post(new Runnable() {
					@Override
					public void run() {
						final String mindContent = commentInputView.getInputContent();
						if(StringHelper.isNullOrEmpty(mindContent)){
							Toast.makeText(AddMoodActivity.this, "暂无内容,请输入内容", Toast.LENGTH_LONG).show();
							return;
						}else{
							if (loadingDialog == null) {
								loadingDialog = new ImgDialog(AddMoodActivity.this);
							}
							loadingDialog.show();
							new moodCreateTask().execute(mindContent);
						}
					}
				});
			}
		});
		
		commentInputView.setCallback(new ExpressionInputView.IChatOperatorListener() {
			@Override
			public void onClick(int opCode, String[] args) {
				// Neither action posts anything; posting only happens from the title action. The
				// emotion toggle hides the keyboard, and send also closes the emotion panel.
				if(opCode==ExpressionInputView.TOGGLE_EMOTION_ACTION_CODE){
					//隐藏软键盘
					ResUtil.hideSoftInputView(AddMoodActivity.this);
				}else if(opCode==ExpressionInputView.SEND_ACTION_CODE){
					commentInputView.hideEmotionStatus();
					//隐藏软键盘
					ResUtil.hideSoftInputView(AddMoodActivity.this);
				}
			}
		});
		
		imgBg.setOnTouchImageViewListener(new TouchImageViewWithoutWord.OnTouchImageViewListener() {
			@Override
			public void onMove() {}
		});
		
		imgCamera.setOnClickListener(onClickListener);
		imgWord.setOnClickListener(onClickListener);
	}
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.imgCamera:
				showRandomImg();
				break;
			case R.id.imgWord:
				refreshImg();
				break;
			}
		}
	};
	
	/**
	 * Maps 1 to 18 to the m-series drawables (10 and 11 map to mx and mb); any other index keeps
	 * m1.
	 */
	private void switchImage(int imgIndex){
		int imgResId=R.drawable.m1;
		switch(imgIndex){
			case 1:imgResId=R.drawable.m1;break;
			case 2:imgResId=R.drawable.m2;break;
			case 3:imgResId=R.drawable.m3;break;
			case 4:imgResId=R.drawable.m4;break;
			case 5:imgResId=R.drawable.m5;break;
			case 6:imgResId=R.drawable.m6;break;
			case 7:imgResId=R.drawable.m7;break;
			case 8:imgResId=R.drawable.m8;break;
			case 9:imgResId=R.drawable.m9;break;
			case 10:imgResId=R.drawable.mx;break;
			case 11:imgResId=R.drawable.mb;break;
			case 12:imgResId=R.drawable.m12;break;
			case 13:imgResId=R.drawable.m13;break;
			case 14:imgResId=R.drawable.m14;break;
			case 15:imgResId=R.drawable.m15;break;
			case 16:imgResId=R.drawable.m16;break;
			case 17:imgResId=R.drawable.m17;break;
			case 18:imgResId=R.drawable.m18;break;
		}
		BitmapUtil.loadBitmapx(this,imgResId, imgBg);
	}
	
	private void refreshImg(){
		CharSequence[] items = { getString(R.string.photo), getString(R.string.camera)};
		// Both choices open PhotoFactoryActivity with noCrop, mode 0 for the album and 1 for the
		// camera. They share CODE_OF_PIC_SELECTOR, so one branch of onActivityResult handles both.
		menuDialog = new CusAlertDialog.Builder(AddMoodActivity.this)
		.setTitle(getString(R.string.change_img_source))
		.setItems(items, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == CODE_OF_PHOTO) { //选择相册
				startActivityForResult(
						new Intent(AddMoodActivity.this, PhotoFactoryActivity.class).putExtra("mode",0).putExtra("noCrop", true),
						ContActivity.CODE_OF_PIC_SELECTOR);
			} else if (which == CODE_OF_CAMERA) { //选择照相
				startActivityForResult(
						new Intent(AddMoodActivity.this, PhotoFactoryActivity.class).putExtra("mode",1).putExtra("noCrop", true),
						ContActivity.CODE_OF_PIC_SELECTOR);
			} else if (which == CODE_OF_RANDOM) {
				showRandomImg();
			}
		}
		}).create();
		menuDialog.show();
	}
	
	private void showRandomImg(){
		// Does nothing while the list is not loaded or is empty.
		if(imgLibArr!=null&&imgLibArr.length>0){
			new imgLoadTask().execute(imgLibArr[getRandomIndex()]);
		}
	}
	
	class imgLibLoader extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			// Posts the common params to the 262 "getsysphotolist" request. On "succ" each string
			// in the result array is copied in order. Any other code or any exception returns
			// false and leaves imgLibArr as it was.
			Map<String, String> map=ResUtil.getParams(AddMoodActivity.this);
			try {
				String reqResult = HttpHelper.post(AddMoodActivity.this,ResUtil.getReqUrl(262, "getsysphotolist"), map, null);
				JSONObject json = new JSONObject(reqResult);
				String code = json.getString("code");
				if(code.equals("succ")){
					JSONArray jarr=json.getJSONArray("result");
					imgLibArr=new String[jarr.length()];
					for(int i=0;i<jarr.length();i++){
						imgLibArr[i]=jarr.getString(i);
					}
					return true;
				}else{
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		
		protected void onPostExecute(Boolean result) {
			// After a successful load the first background is chosen at random right away.
			if(result!=null){
				if(result){
					new imgLoadTask().execute(imgLibArr[getRandomIndex()]);
				}
			}
		}
	}
	
	class imgLoadTask extends AsyncTask<String, Integer, byte[]>{
		@Override
		protected byte[] doInBackground(String... params) {
			byte []ret = null;
			// Reads the whole response body into memory in 1024-byte chunks. A protocol or IO
			// error leaves ret null, and onPostExecute skips null or empty data, so the current
			// background stays.
			if(params!=null&&params.length>0&&!StringHelper.isNullOrEmpty(params[0])){
				try {
					BbSite bb = new BbSite();
					HttpEntity hEntity = bb.getHttpEntity(params[0]);
					InputStream in = hEntity.getContent();
					ByteArrayOutputStream ostream=new ByteArrayOutputStream();
					int bufferSize=1024;
					byte[] data = new byte[bufferSize];
					int count = -1;
					while((count = in.read(data,0,bufferSize)) != -1){
						ostream.write(data, 0, count);
					}
					ret=ostream.toByteArray();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return ret;
		}
		
		protected void onPostExecute(byte []ret) {
			if(ret!=null&&ret.length>0){
				BitmapUtil.loadBitmapx(AddMoodActivity.this, ret, imgBg);
			}
		}
	}
	
	private int getRandomIndex(){
		// nextInt(max) already lies in 0 to max-1, which is below max+1, so the modulo keeps it
		// unchanged; with 5 URLs the index is 0 to 4. showRandomImg guarantees max is at least 1.
		int max = imgLibArr.length,min=0;
		Random random = new Random();
		int res = random.nextInt(max) %(max-min+1) + min;
		return res;
	}
	
	class moodCreateTask extends AsyncTask<String, Bitmap, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// The bitmap is built from the drawable, the current matrix and the two mask corners.
			// It is published so the dialog can preview it, then uploaded to 260 "pourx" with the
			// URL-encoded text. The task returns true only for "succ" and false on any exception;
			// empty input returns null.
			if (params != null && params.length >= 1&&!StringHelper.isNullOrEmpty(params[0])) {
				Bitmap bitmap = BitmapUtil.getCropBitmap(AddMoodActivity.this,"", imgBg.getDrawable(),  imgBg.getCurrentMatrix(), 
						imgBg.getLeftTopMask(), imgBg.getRightBottomMask());
				publishProgress(new Bitmap[]{bitmap});
				try {
					Map<String, String> map = ResUtil.getParams(AddMoodActivity.this);
					map.put("content", ResUtil.UrlEncode(params[0]));
					String reqResult = HttpHelper.RequestResult(AddMoodActivity.this, ResUtil.getReqUrl(260, "pourx"), bitmap, map);
					JSONObject json = new JSONObject(reqResult);
					String code = json.getString("code");
					if (code.equals("succ")) {
						return true;
					} else {
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return false;
			} else{
				return null;
			}
		}

		/**
		 * Status 2 shows the success or failure text. Only on success is the dialog dismissed
		 * after 800 ms and the screen closed with RESULT_OK; on failure the dialog stays up with
		 * its message.
		 */
		protected void onPostExecute(Boolean ret) {
			if (loadingDialog != null) {
				loadingDialog.setDisplayStatus(2, null,(ret ? "发表成功！" : "发表失败，请稍后重试！"));
				if (ret) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							setResult(Activity.RESULT_OK);
							finish();
						}
					}, 800);
				}
			}
		}
		
		/**
		 * Status 1 shows the cropped bitmap with the uploading text while the request runs.
		 */
		protected void onProgressUpdate(Bitmap... values) {
			if (values != null && values.length > 0) {
				loadingDialog.setDisplayStatus(1, values[0], "数据上传中...");
			}
		};
	}
	
}
