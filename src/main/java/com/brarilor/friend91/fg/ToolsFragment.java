/*
 * Shows the user's name, avatar and QR code, and handles the scanner and invite buttons.
 * loadDataTask reads the stored profile values, refreshes the cached QR code URL from the server,
 * then fills the views 200 ms later. The button listeners and the WeChat API registration are
 * attached 350 ms after the view is created, so the share API exists before any invite can be
 * chosen. evalFate accepts a URL only if its host matches the service host, fetches the fate data
 * from it and opens the result screen. Invites go either to WeChat as a webpage message or to the
 * server as an SMS request.
 */
package com.brarilor.friend91.fg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.draberia.Alter.ui.CusAlertDialog;
import com.draberia.ScaleView.ui.DPIUtil;
import com.draberia.qrcode.v2.activity.CaptureActivity;
import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.FateResultActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.model.FateInfo;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.net.ResizeLoaderHandler;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.XCRoundImageView;
import com.brarilor.friend91.ui.view.InviteView;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolsFragment extends Fragment {

	/**
	 * Null until initShare runs from the delayed runnable in onCreateView.
	 */
	private IWXAPI api;

	private TextView txtSelfName;
	private ImageView txtScanner;
	private ImageView txtInvite;
	private AlertDialog dialog;

	private ProgressDialog progressDialog;

	private ImageView imgQRCode;
	private XCRoundImageView imgSelfPic;
	private ImageView imgQRCodeFlag;

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fate_eval_v3, container, false);
		imgSelfPic = (XCRoundImageView) v.findViewById(R.id.imgSelfPic);
		imgQRCode = (ImageView) v.findViewById(R.id.imgQRCode);
		txtSelfName = (TextView) v.findViewById(R.id.txtSelfName);
		txtInvite = (ImageView) v.findViewById(R.id.txtInvite);
		txtScanner = (ImageView) v.findViewById(R.id.txtScanner);
		imgQRCodeFlag = (ImageView) v.findViewById(R.id.imgQRCodeFlag);

		new loadDataTask().execute();
		// Clicks land only after this delay; the same runnable creates api, so shareContent never
		// runs before it is registered.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				txtScanner.setOnClickListener(onClickListener);
				txtInvite.setOnClickListener(onClickListener);
				initShare();
			}
		}, 350);
		return v;
	}

	private void showFateResult(FateInfo fateInfo) {
		Intent intent = new Intent(getActivity(), FateResultActivity.class);
		intent.putExtra("fate", fateInfo);
		intent.putExtra("isMaster", true);
		// Started through the activity, so TOOLS_QRCODE_REQUEST_CODE and
		// TOOLS_OF_FATE_RESULT_REQUEST_CODE come back to the activity's onActivityResult and not to
		// this fragment.
		getActivity().startActivityForResult(intent, ContActivity.TOOLS_OF_FATE_RESULT_REQUEST_CODE);
	}

	private void showError() {
		Toast.makeText(getActivity(), "调用失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns a color resource id, not a resolved color value.
	 */
	int getTagColor(boolean ismale) {
		return ismale ? R.color.my_constellation_male
		        : R.color.my_constellation_famale;
	}

	private void initShare() {
		api = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		@SuppressLint("ResourceAsColor")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtInvite:
				// A new dialog is built on every click and replaces the previous one in the field.
				initShareDialog();
				dialog.show();
				// Sized after show(), once the dialog's window exists, to 85% of screen width and
				// 30% of screen height.
				dialog.getWindow().setLayout(
				        (int) (DPIUtil.getWidth() * 0.85),
				        (int) (DPIUtil.getHeight() * 0.3));
				break;
			case R.id.txtScanner:
				Intent intent = new Intent(getActivity(),
				        CaptureActivity.class);
				getActivity().startActivityForResult(intent,
				        ContActivity.TOOLS_QRCODE_REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only http or https URLs whose host equals, ignoring case, the host of the getqrcode service
	 * URL pass. Path and query are not checked, and a blank string fails.
	 */
	private boolean isServiceUrl(String url) {
		if (StringHelper.isNullOrEmpty(url)) {
			return false;
		}
		Uri target = Uri.parse(url.trim());
		Uri service = Uri.parse(ResUtil.getReqUrl(259, "getqrcode"));
		String scheme = target.getScheme();
		String host = target.getHost();
		return scheme != null
		        && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
		        && host != null && host.equalsIgnoreCase(service.getHost());
	}

	public void evalFate(String sid) {
		if (!isServiceUrl(sid)) {
			showError();
			return;
		}
		// A non-cancelable progress dialog; the callback dismisses it before it parses anything.
		progressDialog = ProgressDialog.show(getActivity(), "", "数据请求中,请稍候...",
		        true, false);
		progressDialog.show();
		Map<String, String> map = ResUtil.getParams(getActivity());
		// The checked URL itself is the request target, sent with the common parameters.
		reqData req = new reqData(sid, null, map);
		new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {

			@Override
			public void resultArrived(String status, String result) {
				progressDialog.dismiss();
				JSONObject jo;
				try {
					// A non-JSON reply, a non-"succ" code or a missing result object all end in
					// the same error toast.
					jo = new JSONObject(result);
					if (jo.getString("code").equals("succ")) {
						showFateResult(new FateInfo(jo.getJSONObject("result")));
					} else {
						showError();
					}
				} catch (JSONException e) {
					showError();
				}
			}
		}).getResult();
	}

	private void initShareDialog() {
		InviteView inviteView = new InviteView(getActivity(),
		        new InviteView.IShareListener() {

			        @Override
			        public void onSelect(final int type, final String params) {
				        // The choice is deferred 30 ms, and the dialog is closed before sharing
				        // starts.
				        handler.postDelayed(new Runnable() {

					        @Override
					        public void run() {
						        if (dialog != null) {
							        dialog.dismiss();
						        }
						        shareContent(type, params);
					        }
				        }, 30);
			        }
		        });
		dialog = new CusAlertDialog.Builder(getActivity()).setTitle("选择邀请方式")
		        .setView(inviteView).create();
	}

	private void shareContent(final int type, final String params) {

		final String title = "【星蜜】，最准的缘分社交软件";
		final String desc = "是时候确定咱两的关系了，你敢吗?";
		final String url = "http://www.app-site.example";

		// Type 1 shares through WeChat and type 2 sends an SMS invite through the server; any
		// other type does nothing.
		if (type == 1) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = desc;
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
			        R.drawable.ic_launcher);
			msg.thumbData = ResUtil.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "webpage" + System.currentTimeMillis();
			req.message = msg;
			// Within this branch type is 1, so the scene resolves to the chat session.
			req.scene = type != 3 ? SendMessageToWX.Req.WXSceneSession
			        : SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} else if (type == 2) {
			Map<String, String> map = ResUtil.getParams(getActivity());
			// For SMS, params carries the phone number; the message text is URL-encoded before it
			// is sent.
			map.put("phone", params);
			map.put("smscontent", ResUtil.UrlEncode(desc + "：" + url));
			reqData req = new reqData(ResUtil.getReqUrl(259, "fateinvite"),
			        null, map);
			new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {

				@Override
				public void resultArrived(String status, String result) {
					try {
						JSONObject jobj = new JSONObject(result);
						if (jobj.getString("code").equals("succ")) {
							Toast.makeText(getActivity(), "邀请发送成功",
							        Toast.LENGTH_SHORT).show();
						} else {
							showError();
						}
					} catch (JSONException e) {
						showError();
					}

				}
			}).getResult();
		}
	}

	class loadDataTask extends AsyncTask<Void, Integer, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Order matters: index 1 is the nickname, 3 the avatar URL and 4 the cached QR code
			// URL, as onPostExecute reads them.
			String[] spVals = new String[] { "uid", "nickName", "gender",
			        "headPic", "qrcodeCache" };
			spVals = SPHelper.GetValueByKey(getActivity(), spVals);

			// update qrcode
			Map<String, String> map = ResUtil.getParams(getActivity());
			try {
				String result = HttpHelper.post(
				        getActivity(),
				        ResUtil.getReqUrl(
				                259,
				                "getqrcode"), map, null);
				JSONObject jo = new JSONObject(result);
				if (jo.getString("code").equals("succ")) {
					JSONObject jobj = jo.getJSONObject("result");
					// The cache is rewritten only when the server returns a non-empty URL that
					// differs from the stored one.
					if (!StringHelper.isNullOrEmpty(jobj.getString("qrCodeUrl"))
					        && !spVals[4].equals(jobj.getString("qrCodeUrl"))) {
						SPHelper.GetEdit(getActivity())
						        .putString("qrcodeCache",
						                jobj.getString("qrCodeUrl")).commit();
						spVals[4] = jobj.getString("qrCodeUrl");
					}
				}
				// Stored values are returned even when the code is not "succ"; only IO or JSON
				// failures return null.
				return spVals;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String[] spVals) {
			// Null or wrongly sized values leave the views unfilled.
			if (spVals == null || spVals.length != 5) {
				return;
			}
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					FrameLayout.LayoutParams lpQr = (FrameLayout.LayoutParams) imgQRCode
					        .getLayoutParams();
					// Square QR image of screen width minus 85 dip: a 1080 px screen at density 3
					// gives 1080 − 255 = 825 px on each side.
					lpQr.width = DPIUtil.getWidth() - DPIUtil.dip2px(85);
					lpQr.height = lpQr.width;
					txtSelfName.setText(spVals[1]);
					ImageLoader.start(spVals[3], imgSelfPic);
					int w = DPIUtil.dip2px(40);
					// The avatar is loaded twice: once into the round image and once, resized to
					// 40 dip, into the flag over the QR code.
					ImageLoader.start(spVals[3], new ResizeLoaderHandler(
					        imgQRCodeFlag, null, w, w, 5.0f));
					ImageLoader.start(spVals[4], imgQRCode);
				}
			}, 200);

		}
	}

}
