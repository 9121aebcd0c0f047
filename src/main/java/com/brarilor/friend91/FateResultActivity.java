/*
 * Shows the result of a fate evaluation between two users: both head pictures, four index widgets
 * and an intro text that the segmented buttons switch between short and long form. initCtrls picks
 * the data path from the launching Intent. A toUserId extra starts evalFate, which requests the
 * result and passes it to showFateResult. A parcelled FateInfo is shown at once and also refreshed
 * by fateTask in the background. With neither, the activity finishes with RESULT_CANCELED;
 * otherwise info holds the latest result and isMaster decides which picture goes where and which
 * id is sent.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilor.friend91.model.FateInfo;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.view.FateIndexItem;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.interactive.BitmapTransTask;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FateResultActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
	private RadioButton rbProfile;
	private RadioGroup segGroup;
	private ImageView imgSelfPic, imgOtherPic;
	private ProgressDialog progressDialog;
	private MainTitle mainTitle;				// 界面标题
	private LinearLayout llResultTitle;			// 鉴定结果标题栏（主要用于放置指数组件）
	private TextView txtIndexDesc;				// 指数说明
	
	private FateInfo info;
	/**
	 * When true, the result's head picture goes into imgSelfPic and its to-user picture into
	 * imgOtherPic, and fateTask sends the result's toUserId; when false, both are swapped.
	 */
	private Boolean isMaster = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.fate_eval_result);
		initCtrls();
	}
	
	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		llResultTitle = (LinearLayout) findViewById(R.id.llResultTitle);
		imgSelfPic = (ImageView) findViewById(R.id.imgSelfPic);
		imgOtherPic = (ImageView) findViewById(R.id.imgOtherPic);
		rbProfile = (RadioButton)findViewById(R.id.rbProfile);
		segGroup = (RadioGroup) findViewById(R.id.segContainer);
		txtIndexDesc = (TextView) findViewById(R.id.txtIndexDesc);
		
		Intent intent = this.getIntent();
		if (intent != null) {
			FateInfo fateInfo = intent.getParcelableExtra("fate");
			String toUserId = intent.getStringExtra("toUserId");
			isMaster = intent.getBooleanExtra("isMaster", false);
			// A toUserId extra forces isMaster to true, overriding the boolean extra read just
			// above.
			if (!StringHelper.isNullOrEmpty(toUserId)) {
				isMaster = true;
				this.evalFate(toUserId);
				// Dismissed again by showFateResult on success or by showError on failure.
				progressDialog = ProgressDialog.show(FateResultActivity.this, "", getString(R.string.busy_reflash_load), true, true);
				progressDialog.show();
			} else {
				if (fateInfo != null) {
					// fateTask asks for the same pair again while the parcelled copy is drawn at
					// once; when it returns, only info and the intro text are replaced.
					new fateTask().execute(fateInfo);
					this.showFateResult(fateInfo);
				} else {
					this.backToParent();
				}
			}
		} else {
			this.backToParent();
		}

		// Checked before the listener is attached, so this first check does not reach
		// onCheckedChanged.
		rbProfile.setChecked(true);
		segGroup.setOnCheckedChangeListener(this);
				
		mainTitle.setTitleText("鉴爱神器-结果");
		mainTitle.hideOther();
		mainTitle.bringToFront();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The profile button shows the short intro and any other button shows the long one. Both
		// read info, which showFateResult or fateTask fills; until then (or after a failed
		// request) the text stays as it is.
		if (info != null)
			txtIndexDesc.setText(checkedId == R.id.rbProfile ? info.getIntro() : info.getLongIntro());
	}

	/**
	 * Sends touserid plus the common parameters to the fate endpoint; a reply whose code is "succ"
	 * is shown, and any other code or unparsable JSON shows the error toast.
	 */
	private void evalFate(String userId) {
		Map<String, String> map = ResUtil.getParams(this);
		map.put("touserid", userId);
		reqData req = new reqData(ResUtil.getReqUrl(259, "fate"), null, map);
		AsyncNetRequest aReq = new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {
			@Override
			public void resultArrived(String status, String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getString("code").equals("succ"))
						showFateResult(new FateInfo(jo.getJSONObject("result")));
					else
						showError();
				} catch (JSONException e) {
					showError();
				}
			}
		});
		aReq.getResult();
	}

	private void backToParent() {
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

	/**
	 * Stores the result in info, dismisses the loading dialog, loads both head pictures and adds
	 * four index widgets in the order marriage, love, friend, elegant (types 0 to 3). A failed
	 * picture load leaves that image view unchanged.
	 */
	@SuppressLint("NewApi")
	private void showFateResult(FateInfo fateInfo) {
		if (fateInfo != null)
			info = fateInfo;
		if (progressDialog != null)
			progressDialog.dismiss();

		(new BitmapTransTask(FateResultActivity.this, 2, isMaster ? fateInfo.getHeadPic() : fateInfo.getToHeadPic(), new BitmapTransTask.IOperateListener() {
			@Override
			public void onSucc(Bitmap bitmap) {
				imgSelfPic.setImageBitmap(bitmap);
			}

			@Override
			public void onFail(String err) {
			}
		})).execute();
		(new BitmapTransTask(FateResultActivity.this, 2, isMaster ? fateInfo.getToHeadPic() : fateInfo.getHeadPic(), new BitmapTransTask.IOperateListener() {
			@Override
			public void onSucc(Bitmap bitmap) {
				 imgOtherPic.setImageBitmap(bitmap);
			}

			@Override
			public void onFail(String err) {
			}
		})).execute();
		
		llResultTitle.addView(new FateIndexItem(FateResultActivity.this, fateInfo.getMarriageIndex(), 0));
		llResultTitle.addView(new FateIndexItem(FateResultActivity.this, fateInfo.getLoveIndex(), 1));
		llResultTitle.addView(new FateIndexItem(FateResultActivity.this, fateInfo.getFriendIndex(), 2));
		llResultTitle.addView(new FateIndexItem(FateResultActivity.this, fateInfo.getElegantIndex(), 3));
		
		// The short intro is shown first, matching the profile button checked in initCtrls.
		txtIndexDesc.setText(fateInfo.getIntro());
	}

	private void showError() {
		if (progressDialog != null)
			progressDialog.dismiss();
		Toast.makeText(this, "调用失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Background re-request of a parcelled result; returns null on a network error, a JSON error
	 * or a code other than "succ".
	 */
	class fateTask extends AsyncTask<FateInfo, Void, FateInfo> {
		@Override
		protected FateInfo doInBackground(FateInfo... params) {
			Map<String, String> map = ResUtil.getParams(FateResultActivity.this);
			// The other party of the pair: the result's toUserId when isMaster is true, otherwise
			// its userId.
			map.put("touserid", isMaster ? params[0].getToUserId() : params[0].getUserId());
			
			String ret;
			try {
				ret = HttpHelper.post(FateResultActivity.this, ResUtil.getReqUrl(259, "fate"), map, null);
				JSONObject jo = new JSONObject(ret);
				if (jo.getString("code").equals("succ"))
					return new FateInfo(jo.getJSONObject("result"));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(FateInfo ret) {
			if (ret != null) {
				info = ret;
				txtIndexDesc.setText(ret.getIntro());
			} else {
				showError();
			}
		}
	};
}
