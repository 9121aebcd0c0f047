/*
 * Sign-in screen: it sends the typed user name and password to the "login" endpoint and handles
 * the reply in processRegisterResult. The registration screen's reply, returned in the "regResult"
 * extra, goes through that same handler. On a "succ" code the returned profile is written to
 * preferences by storeProfile, and the user moves on to the welcome screen after registering or
 * the main screen after signing in. The progress dialog field is set when the login click starts a
 * request and dismissed when any reply is handled. Any other reply, or one that cannot be parsed,
 * only shows a toast and leaves this screen open.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.data.SPHelper;

import java.util.Map;

import org.json.JSONObject;

public class LoginActivity  extends Activity{
	
	private TextView txtRetrievePassword,tvTitle;
	private EditText etName,etPass;
	private Button btLogin;
	private Button btRegist;
	private MainTitle mainTitle;
	private ProgressDialog progressDialog;
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btRegist:
				// This is the only request code onActivityResult handles. The registration screen
				// returns its server reply in the "regResult" extra.
				startActivityForResult(new Intent(LoginActivity.this,VerificationCodeActivity.class), ContActivity.ACCOUNT_REGISTER_REQUEST_CODE);
				break;
			case R.id.btLogin:
				// The last argument makes the dialog cancelable. It is kept in a field so
				// processRegisterResult can dismiss it when the reply arrives.
				progressDialog =ProgressDialog.show(LoginActivity.this, "", getString(R.string.login_login), true, true);
				progressDialog.show();
				
				login();
				break;
			// There is no break here, so control falls into default, which only breaks.
			case R.id.txtRetrievePassword:
				// This code has no case in onActivityResult, so whatever this screen returns is
				// ignored.
				startActivityForResult(new Intent(LoginActivity.this, RetrievePasswordActivity.class), ContActivity.ACCOUNT_FORGOT_PASSWORD_CODE);
			default:
				break;
			}
			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as backing out of registration, is ignored and the login form
		// stays open.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case ContActivity.ACCOUNT_REGISTER_REQUEST_CODE:
				// With no data intent nothing is parsed, and the user stays on this screen.
				if(data!=null)
				{
					String msg=data.getStringExtra("regResult");
					processRegisterResult(msg, true);
				}
				
				return;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		initCtrls();
	}

	private void initCtrls() {
		
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		txtRetrievePassword=(TextView)findViewById(R.id.txtRetrievePassword);
		etName=(EditText)findViewById(R.id.etName);
		etPass=(EditText)findViewById(R.id.etPass);
		btLogin=(Button)findViewById(R.id.btLogin);
		btRegist=(Button)findViewById(R.id.btRegist);
		mainTitle=(MainTitle)findViewById(R.id.mainTitle);
		
		btLogin.setOnClickListener(onClickListener);
		btRegist.setOnClickListener(onClickListener);
		txtRetrievePassword.setOnClickListener(onClickListener);
		
		tvTitle.setText(getString(R.string.main_my_account));
		mainTitle.hideBack();
		mainTitle.hideOther();
	}
	public void login(){
		// Starts from the common request parameters and adds the encoded credentials and the push
		// token stored under "pushToken".
		Map<String, String> map=ResUtil.getParams(this);
		map.put("uname", ResUtil.UrlEncode(etName.getText().toString()));
		map.put("pwd", ResUtil.UrlEncode(etPass.getText().toString()));
		map.put("token", SPHelper.GetValueByKey(this, "pushToken"));
		reqData req = new reqData(ResUtil.getReqUrl(257, "login"), null, map);
		AsyncNetRequest anr = new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {
			
			@Override
			public void resultArrived(String status, String result) {
				
				// The status is not checked; the body alone decides the outcome. Passing false
				// sends a successful login to ContActivity rather than WelcomeActivity.
				processRegisterResult(result, false);
			}
		});
		anr.getResult();
	}

	/**
	 * Stores the signed-in user's profile under the keys the app reads; OpenLoginActivity stores
	 * its sign-in the same way.
	 */
	static void storeProfile(Context context, UserInfo userInfo) {
		// The user id becomes a string by concatenating with "". Gender is saved as "1" for true
		// and "0" for false. The server token goes under "hashcode", the key MainActivity checks
		// to decide whether a user is signed in.
		SPHelper.GetEdit(context).putString("uid", userInfo.getUserId()+"")
		.putString("userName", userInfo.getUserName())
		.putString("lastAddr", userInfo.getLastAddr())
		.putString("lastLng", userInfo.getLastLng())
		.putString("lastLat", userInfo.getLastLat())
		.putString("gender", userInfo.getGender()?"1":"0")
		.putString("nickName", userInfo.getNickName())
		.putString("email", userInfo.getEmail())
		.putString("pushToken", userInfo.getPushToken())
		.putString("hashcode", userInfo.getToken())
		.putString("isLoginProtection", userInfo.getIsLoginProtection())
		.putString("qq", userInfo.getQq())
		.putString("wxname", userInfo.getWxName())
		.putString("phone", userInfo.getMobile())
		.putString("loginMode", userInfo.getLoginMode())
		.putString("constellation", userInfo.getConstellation())
		.putString("headPic", userInfo.getUserIconUrl())
		.putString("constellation", userInfo.getConstellation())
		.putString("moonConstellation", userInfo.getMoonConstellation())
		.putString("upConstellation", userInfo.getUpConstellation())
		.commit();
	}

	/**
	 * isRegister only chooses the next screen after success; parsing and storage are the same for
	 * login and registration replies.
	 */
	private void processRegisterResult(String result,boolean isRegister) {
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
		}
		try
		{			
			// A reply that is not JSON, or lacks "code" or "result", throws here and is caught
			// below, showing the try-again message.
			JSONObject jo=new JSONObject(result);
			if (jo.getString("code").equals("succ")) 
			{
				JSONObject attachObj=jo.getJSONObject("result");
				
				UserInfo userInfo=new UserInfo(attachObj);
				if (userInfo!=null) {
					storeProfile(this, userInfo);
					startActivity(new Intent(LoginActivity.this,isRegister?WelcomeActivity.class:ContActivity.class));
					// Finishing removes the login screen from the back stack, so Back from the
					// next screen does not return here.
					finish();
				}

			}else{
				// Any code other than "succ" gets the wrong-account-or-password message, whatever
				// the server's actual reason.
				showError("帐号或密码错误");
			}
		}catch(Exception e){
			showError("请稍候重试");
		}
	}
	void showError(String err) {
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
}
