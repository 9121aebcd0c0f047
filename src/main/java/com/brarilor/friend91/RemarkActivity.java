/*
 * Lets the user save a note on a card, bookmark the card with a note, or report its owner,
 * depending on the "pos" extra ("0", "1" or anything else). On start it reads "carduid" and "pos"
 * from the launching intent, sets the title, hint and button text for that mode, and fetches any
 * existing note in the background. In mode "1" only, the fetched note fills the edit box. Save
 * sends the text to one of three endpoints, each built from ResUtil.getParams plus the URL-encoded
 * text. On a "succ" code the activity finishes; the note and bookmark paths also store the raw
 * text under "note" in SPHelper and return RESULT_OK.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brarilor.friend91.model.RemarkInfo;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.HttpHelper.NetResultCallback;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//添加备注
public class RemarkActivity extends Activity {
	private MainTitle mainTitle;
	private Intent intent;// 跳转接受值
	/**
	 * pos holds the mode string: "0" bookmark, "1" note, anything else report; it must not be
	 * null, because it is compared with equals.
	 */
	private  String carduid,pos;// 传过来的carduid
	private EditText etEdit;
	private Button btSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this order
		// matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		this.setContentView(R.layout.remark);
		this.iniView();
	}

	private void iniView() {
		intent = getIntent();
		// getStringExtra yields null if the extra is absent; the Save check below compares only
		// against "".
		carduid = intent.getStringExtra("carduid");// 传过来的carduid
		pos = intent.getStringExtra("pos");
		etEdit = (EditText) findViewById(R.id.etEdit);
		btSave = (Button) findViewById(R.id.btSave);
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		btSave.setOnClickListener(onClickListener);
		mainTitle.hideOther();
		if (pos.equals("0")) {
			mainTitle.setTitleText("收藏名片");
			etEdit.setHint(getString(R.string.remark_add_remarks));
		} else if (pos.equals("1")) {
			mainTitle.setTitleText("写备注");
		} else {
			mainTitle.setTitleText("举报");
			etEdit.setHint(getString(R.string.remark_report));
			btSave.setText(getString(R.string.remark_sure));
		}
		// The intent passed here only has to be non-null to pass the guard in doInBackground; the
		// card id is read from the carduid field.
		new getCardHoldErnote().execute(getIntent());
	}
	View.OnClickListener onClickListener =new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btSave:
					// An empty card id makes Save do nothing, with no message shown.
					if (!"".equals(carduid)) {
						if (pos.equals("0")) {
							addCardHolder();
						} else if (pos.equals("1")) {
							initData();
						} else {
							addReport();
						}
					}
					break;
				default:
					break;

			}
		}
	};
	/**
	 * 异步获取对名片的标注
	 */
	class getCardHoldErnote extends AsyncTask<Intent, Void, RemarkInfo> {
		@Override
		protected RemarkInfo doInBackground(Intent... params) {
			// result stays null on an IO or JSON failure, or on any code other than "succ", so
			// onPostExecute does nothing.
			RemarkInfo result = null; // if invalid

			if (params == null || params.length < 1 || params[0] == null) {
				return null;
			}
			Map<String, String> paramsMap = ResUtil
					.getParams(RemarkActivity.this);
			// String concatenation turns a null carduid into the text "null" instead of failing.
			paramsMap.put("carduid", carduid + "");
			try {
				// 请求。
				String jstr = HttpHelper.post(RemarkActivity.this, ResUtil
						.getReqUrl(261, "getcardholdernote"), paramsMap, null);
				JSONObject jo = new JSONObject(jstr);
				String code = jo.getString("code");
				if (code.equals("succ")) {
					// 通过
					result = new RemarkInfo(jo.getJSONObject("result"));
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(RemarkInfo result) {
			// onPostExecute runs on the UI thread, so touching etEdit here is allowed.
			if (result == null)
				return;
			// The bookmark and report modes ignore the fetched note and keep their hint.
			if (pos.equals("1")) {
				etEdit.setText(result.getNote());
			}

		}
	}
	
	  /**
	   * Saves the note for the card through the "cardnote" endpoint of service 261.
	   */
	  private void initData(){
		  Map<String, String> paramsMap = ResUtil
					.getParams(RemarkActivity.this);
		 paramsMap.put("carduid", carduid);
		 // The note is sent URL-encoded; see contentEncode.
		 paramsMap.put("note",contentEncode(etEdit.getText().toString()));
			reqData req = new reqData(
					ResUtil.getReqUrl(261, "cardnote"),
					null, paramsMap);
			AsyncNetRequest request=new AsyncNetRequest(req, new NetResultCallback() {
				@Override
				public void resultArrived(String statusCode, String resultStr) {
					try {
						JSONObject jo = new JSONObject(resultStr);
						String code = jo.getString("code");
						if (code.equals("succ")) { // 通过
							// The raw, unencoded text is stored locally, so the caller can read
							// the new note from SPHelper.
							SPHelper.PutValue(RemarkActivity.this, "note", etEdit.getText().toString());
							intent = new Intent(RemarkActivity.this,
									CardDetailActivity.class);
							// The caller started this for a result and gets RESULT_OK; the intent
							// carries no extras.
							setResult(RESULT_OK, intent);
							finish();
							Toast.makeText(RemarkActivity.this, "保存成功", Toast.LENGTH_LONG).show();
						} else {// 不通过
							Toast.makeText(RemarkActivity.this, "保存失败，请稍后重试", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
					}
				}
			});
			request.getResult();
	}
	  /**
		 * 举报
		 */
		private void addReport() {
			Map<String, String> paramsMap = ResUtil
					.getParams(RemarkActivity.this);
			// A report sends the card id under "blackuserid", to service 257 rather than 261.
			paramsMap.put("blackuserid", carduid);
			paramsMap.put("reason", contentEncode(etEdit.getText().toString()));
			reqData req = new reqData(
					ResUtil.getReqUrl(257, "addreport"), null,
					paramsMap);
			AsyncNetRequest request=new AsyncNetRequest(req, new NetResultCallback() {
			
				@Override
				public void resultArrived(String statusCode, String resultStr) {
					try {
						JSONObject jo = new JSONObject(resultStr);
						String code = jo.getString("code");
						if (code.equals("succ")) { // 通过
							// A successful report finishes without calling setResult, so the
							// caller sees the default cancelled result.
							finish();
							Toast.makeText(RemarkActivity.this, "举报成功", Toast.LENGTH_LONG).show();
						} else {// 不通过
							Toast.makeText(RemarkActivity.this, "举报失败，请稍后重试", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
					}
				}
			});
			request.getResult();
		}
		/**
	   * 收藏名片
	   */
	  private void addCardHolder(){
		  Map<String, String> paramsMap = ResUtil
					.getParams(RemarkActivity.this);
		 // The card id is sent as "ownerid", with an empty title and the encoded note.
		 paramsMap.put("ownerid", carduid);
		 paramsMap.put("title","");
		 paramsMap.put("note",contentEncode(etEdit.getText().toString()));
		 reqData req = new reqData(ResUtil.getReqUrl(261, "addcardholder"),
				    null, paramsMap);
				AsyncNetRequest request=new AsyncNetRequest(req, new NetResultCallback() {
				
					@Override
					public void resultArrived(String statusCode, String resultStr) {
						try {
							JSONObject jo = new JSONObject(resultStr);
							String code = jo.getString("code");
							if (code.equals("succ")) { // 通过
								SPHelper.PutValue(RemarkActivity.this, "note", etEdit.getText().toString());
								intent = new Intent(RemarkActivity.this,
										CardDetailActivity.class);
								setResult(RESULT_OK, intent);
								finish();
								Toast.makeText(RemarkActivity.this, "收藏名片成功", Toast.LENGTH_LONG).show();
							} else {// 不通过
								Toast.makeText(RemarkActivity.this, "收藏名片失败，请稍后重试", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
						}
					}
				});
				request.getResult();
	  }
	
	 // 名片备注名转码
		String contentEncode(String content) {
			// If encoding throws, the literal "error" is returned and sent as the text.
			String retStr="error";
			try {
				retStr= URLEncoder.encode(content, "utf-8");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retStr;
		}
		
		
}
