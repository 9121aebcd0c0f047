/*
 * Handles the first step of password recovery: a picture captcha, an SMS code, then a hand-off to
 * ChangePassActivity. On creation, and on each tap of the image, Findpwd fetches a captcha URL and
 * loads it into imgPictureCode. Tapping the SMS label calls AgainSend, which sends the phone
 * number and captcha text. On success it starts a 60-second MyCount that rewrites that label every
 * second. While the label shows the countdown, taps are ignored; when the countdown finishes it is
 * set back to "重新发送". Next needs a non-empty phone field and sends the phone and SMS code to
 * "checkvcode"; on success it opens ChangePassActivity with both values and finishes.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper.NetResultCallback;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.data.SPHelper;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 找回密码
 * */
public class RetrievePasswordActivity extends Activity{
	private MainTitle mainTitle;
	private EditText etName,etPictureCode,etPhoneCode;
	private ImageView imgPictureCode;
	private TextView txtPhoneCode,txtNext;
	/**
	 * Appends a random "p" value to the captcha URL, so each reload asks for a fresh image instead
	 * of a cached one.
	 */
	private Random ran = new Random();
	/**
	 * Set to a new timer on each successful SMS send.
	 */
	private MyCount mc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		this.setContentView(R.layout.retrieve_password);
		this.initCtrls();
	}
	
	/**
	 * 初始化控件
	 */
	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		etName = (EditText) findViewById(R.id.etName);
		etPictureCode = (EditText) findViewById(R.id.etPictureCode);
		etPhoneCode = (EditText) findViewById(R.id.etPhoneCode);
		imgPictureCode = (ImageView) findViewById(R.id.imgPictureCode);
		txtPhoneCode = (TextView) findViewById(R.id.txtPhoneCode);
		txtNext = (TextView) findViewById(R.id.txtNext);
		
		imgPictureCode.setOnClickListener(onClickListener);
		txtPhoneCode.setOnClickListener(onClickListener);
		txtNext.setOnClickListener(onClickListener);
		
		mainTitle.setTitleText("获取验证码");
		mainTitle.hideBack();// 去掉"返回"按钮
		mainTitle.hideOther();
		// Loads the first captcha as soon as the screen is built.
		Findpwd();
	}
	
	public void AgainSend(){
		// The parameters go in the query string: the stored "pushToken", the URL-encoded phone and
		// the URL-encoded captcha text.
		reqData reqSendPhone = new reqData(
				ResUtil.getServiceUrl(257) + "?type=getfindvode" + "&token="
						+ SPHelper.GetValueByKey(this, "pushToken")
						+ "&phone=" + ResUtil.UrlEncode(etName.getText().toString())
						+"&vcode="+ ResUtil.UrlEncode(etPictureCode.getText().toString()));
		AsyncNetRequest request=new AsyncNetRequest(reqSendPhone, new NetResultCallback() {
			@Override
			public void resultArrived(String statusCode, String resultStr) {
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.get("code").toString();
					if (code.equals("succ")) {
						String re = jsonObject.getString("result");
						if (re != null) {
							// Runs for 60000 ms and ticks every 1000 ms; it starts only when the
							// server answers "succ".
							mc = new MyCount(60 * 1000, 1 * 1000);
							mc.start();
							Toast.makeText((RetrievePasswordActivity.this), "发送成功", Toast.LENGTH_LONG)
									.show();
						}
					}else{
						// On failure the server's "result" text is shown directly as the message.
						Toast.makeText((RetrievePasswordActivity.this), jsonObject.getString("result"), Toast.LENGTH_LONG)
						.show();
					}
				} catch (Exception e) {
				}
			}
		});
		request.getResult();
	}
	
	// 短信验证计时器
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restoring the label to "重新发送" is what allows the next send, because onClick checks
			// the label text.
			mc.cancel();
			txtPhoneCode.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds; for example, 45300 ms left shows "45秒后重发".
			txtPhoneCode.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgPictureCode:
				Findpwd();
				break;
			case R.id.txtPhoneCode:
				// The label text doubles as the send lock: only these two exact strings allow a
				// send, so the countdown text blocks repeat taps.
				if (txtPhoneCode.getText().toString()
						.equals("重新发送")||txtPhoneCode.getText().toString().equals("发送短信")) {
					AgainSend();
				}
				break;
			case R.id.txtNext:
				// Only the phone field is checked here; the SMS code may be empty when sent.
				if (etName.getText().toString().length() > 0) {
					CheckvCode();
				}else{
					Toast.makeText((RetrievePasswordActivity.this), getString(R.string.verification_write_phone), Toast.LENGTH_LONG)
					.show();
			   }
			default:
				break;
			}
		}
	};
		
	/**
	 * 验证验证码
	 */
	public void CheckvCode() {
		Map<String, String> paramsMap = ResUtil.getParams(RetrievePasswordActivity.this);
		// Both values are URL-encoded into the POST parameters, while the extras below carry the
		// raw text.
		paramsMap.put("phone",ResUtil.UrlEncode(etName.getText().toString()));
		paramsMap.put("code", ResUtil.UrlEncode(etPhoneCode.getText().toString()));
		reqData reqInfo = new reqData(ResUtil.getReqUrl(257, "checkvcode"), null, paramsMap);
		
		AsyncNetRequest request=new AsyncNetRequest(reqInfo, new NetResultCallback() {
			@Override
			public void resultArrived(String statusCode, String resultStr) {
				try {
					JSONObject jo = new JSONObject(resultStr);
					String code = jo.getString("code");
					if (code.equals("succ")) { // 验证通过
						Intent intent = new Intent(RetrievePasswordActivity.this,ChangePassActivity.class);
						intent.putExtra("phone", etName.getText().toString());
						intent.putExtra("code", etPhoneCode.getText().toString());
						// The next screen gets the unencoded phone and code.
						startActivityForResult(intent, 1);
						finish();
					} else {
						Toast.makeText((RetrievePasswordActivity.this),"验证失败,请重新发送", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}
			}
		});
		request.getResult();
	}
	
	/**	加载验证码
	 */
	public void Findpwd() {
		// Asks the server for a captcha image URL, passing an 80 by 80 size in the query.
		reqData reqFindpwd = new reqData(ResUtil.getServiceUrl(257) + "?type=findpwd"
							+ "&token="
							+ SPHelper.GetValueByKey(this, "pushToken")
							+ "&ImaWidth=" + 80
							+ "&ImaHeight="+80);// 验证码大小
		
		AsyncNetRequest request=new AsyncNetRequest(reqFindpwd, new NetResultCallback() {
			@Override
			public void resultArrived(String statusCode, String resultStr) {
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.get("code").toString();
					if (code.equals("succ")) {
						ImageLoader
								.start(jsonObject.getString("result") + "&p=" + ran.nextInt()
										+ "&ImgWidth=160&ImgHeight=80&FontSize=40&posX=10&posY=10", imgPictureCode);
					}
				} catch (Exception e) {
				}
			}
		});
		request.getResult();
	}
}
