/*
 * Lets the user write a WeChat webpage share, optionally with a picture they pick, and sends it to
 * a chat or to the timeline. Picking goes through PhotoFactoryActivity; the returned path is shown
 * in imgPic and kept as its tag, which shareContent reads back to build the thumbnail. Controls,
 * the share dialog, the WeChat API and the result receiver are all created 30 ms after onCreate,
 * so every field below stays null until then. When the receiver reports success, the activity
 * returns RESULT_OK and closes.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.ui.view.ShareView;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.interactive.BitmapUtil;
import com.brarilor.friend91.utils.interactive.DPIUtil;
import com.brarilor.friend91.utils.service.WXShareReceiver;

public class ShareActivity extends Activity {
	
	private ImageView imgPic, imgAddPic;
	private TextView txtShare;
	private EditText txtShareContent;
	private Handler handler = new Handler();
	private MainTitle mainTitle;
	private AlertDialog dialog;
	private String picUrl;
	private IWXAPI api;
	private WXShareReceiver wxShareReceiver;
	int orientations;
	public static final int CODE_OF_PHOTO = 0;
	public static final int CODE_OF_PIC_SELECTOR = 4;
	
	/**
	 * Shared by the add-picture icon and the share button; any other view id is ignored.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.imgAddPic:
					reflashImg();
					break;
				case R.id.txtShare:
					showShareDialog();
					break;
			}
		}
	};
	
	/**
	 * Only a successful CODE_OF_PIC_SELECTOR result is handled, and it is applied 30 ms later
	 * through the handler; cancelled or other results leave the current picture in place.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if (resultCode == RESULT_OK){
			switch (requestCode){
			case CODE_OF_PIC_SELECTOR:
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						picUrl = data.getStringExtra("uri");
						showSelPic(picUrl);
					}
				}, 30);
				break;
			}
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_share);
		// Setup is deferred, so until this runnable runs, dialog, api and the receiver are null
		// and no click listeners are attached.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initCtrls();
				api = WXAPIFactory.createWXAPI(ShareActivity.this, "YOUR_WECHAT_APP_ID");
				api.registerApp("YOUR_WECHAT_APP_ID");
			}
		}, 30);
	}

	private void initCtrls() {
		imgPic = (ImageView)findViewById(R.id.imgPic);
		imgAddPic = (ImageView)findViewById(R.id.imgAddPic);
		txtShare = (TextView)findViewById(R.id.txtShare);
		txtShareContent = (EditText)findViewById(R.id.txtShareContent);
		
		mainTitle = (MainTitle)findViewById(R.id.mainTitle);
		mainTitle.setTitleText("分享");
		mainTitle.hideOther();
		
		ShareView shareView = new ShareView(this, new ShareView.IShareListener() {
			
			@Override
			public void onSelect(final int type) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						shareContent(type);
						if (dialog != null){dialog.dismiss();}
					}
				}, 30);
				
			}
		});
		// Built once here and reused by every showShareDialog call.
		dialog = new CusAlertDialog.Builder(this).setTitle("分享到").setView(shareView).create();
		
		txtShare.setOnClickListener(onClickListener);
		imgAddPic.setOnClickListener(onClickListener);
		
		wxShareReceiver = new WXShareReceiver(this, new WXShareReceiver.IResultListener() {
			
			@Override
			public void onSucc(String code, String desc) {
				setResult(RESULT_OK);
				ShareActivity.this.finish();
			}
			
			@Override
			public void onFail(String code, String desc) {
			}
		});
		// Registered only once deferred setup has run; onDestroy undoes it.
		registerReceiver(wxShareReceiver, new IntentFilter("com.nsy.ecar.android.share.wx"));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ResUtil.unregisterReceiverSafe(wxShareReceiver, ShareActivity.this);
	}

	/**
	 * The description falls back to the built-in text when the edit box is empty. The thumbnail
	 * comes from the picked file path stored in imgPic's tag, or the launcher icon when no picture
	 * was chosen.
	 */
	private void shareContent(int type) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://share-app.example/download";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "e车保，汽车服务新选择";
		msg.description =  StringHelper.isNullOrEmpty(txtShareContent.getText().toString()) ? "我刚在e车保做了一次汽车保养服务。价格透明服务好，先行赔付有保靠！快来下载e车保APP去体验吧~" : txtShareContent.getText().toString();
		
		Bitmap thumb;
		if (StringHelper.isNullOrEmpty((String) imgPic.getTag())){
			thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		}else{
			thumb = BitmapUtil.getThumbBmp((String) imgPic.getTag());
		}
		msg.thumbData = ResUtil.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Type 2 posts to the timeline; any other value, e.g. 1, goes to a single chat.
		req.scene = type == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private void showShareDialog() {
		dialog.show();
		// Sized after show() so the size applies to the live window: 85% of screen width and 30%
		// of height, e.g. 1080 x 1920 gives 918 x 576.
		dialog.getWindow().setLayout((int)(DPIUtil.getWidth() * 0.85), (int)(DPIUtil.getHeight() * 0.3));
	}
	/**
	 * Item 0 opens PhotoFactoryActivity in mode 0 and item 1 in mode 1; both use
	 * CODE_OF_PIC_SELECTOR, so onActivityResult handles either source the same way.
	 */
	public void reflashImg(){
		final CharSequence[] items = {getString(R.string.photo), getString(R.string.camera)};
		AlertDialog menuDialog = new CusAlertDialog.Builder(this)
				.setTitle(getString(R.string.change_img_source))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0){
							startActivityForResult(new Intent(ShareActivity.this, PhotoFactoryActivity.class).putExtra("mode", 0), CODE_OF_PIC_SELECTOR);
						}else{
							startActivityForResult(new Intent(ShareActivity.this, PhotoFactoryActivity.class).putExtra("mode", 1), CODE_OF_PIC_SELECTOR);
						}
					}
				}).create();
		menuDialog.show();
	}
	private void showSelPic(String url) {
		// An empty or null path leaves the previous picture and tag unchanged.
		if (!StringHelper.isNullOrEmpty(url)){
			Bitmap bm = BitmapFactory.decodeFile(url);
			imgPic.setImageBitmap(bm);
			// The tag is what shareContent reads to build the thumbnail.
			imgPic.setTag(url);
		}
		
	}
	private String buildTransaction(final String type) {
		// Appends the current millisecond time to the type, e.g. "webpage" with time 1234 gives
		// "webpage1234"; a null type gives only the time.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
