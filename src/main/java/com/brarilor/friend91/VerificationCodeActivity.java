/*
 * Asks the server to text a verification code to the phone number the user entered, then hands off
 * to registration. A click validates the number, shows a cancellable progress dialog and calls
 * VreificationCode, which sends the URL-encoded phone through AsyncNetRequest. On a succ response
 * the phone is stored in preferences for RegisterActivity, which is started for a result.
 * onActivityResult then passes that result straight back to this page's caller.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

public class VerificationCodeActivity extends Activity {
	private TextView tvTitle;
	private Button btVerificationCode;
	private EditText etPhone;
	private MainTitle mainTitle;
	private ProgressDialog progressDialog;
	

	View.OnClickListener onClickListener=new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btVerificationCode:
				//验证手机号码
				if (!checkTelNum(etPhone.getText().toString())) {
					Toast.makeText(VerificationCodeActivity.this,R.string.regist_input_telnum_err , Toast.LENGTH_SHORT).show();
				} 
				//请求网络数据
				else {
					//dialog
					progressDialog =ProgressDialog.show(VerificationCodeActivity.this, "",
							getString(R.string.login_sengd), true, true);
					progressDialog.show();
					VreificationCode();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			// Only the RegisterActivity result is forwarded, and its data intent goes unchanged to
			// whoever opened this page.
			case ContActivity.ACCOUNT_REGISTER_VERIFY_CODE:
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verification_code);
		initUI();
	}

	private void initUI()
	{
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		btVerificationCode=(Button)findViewById(R.id.btVerificationCode);
		etPhone=(EditText)findViewById(R.id.etPhone);
		mainTitle=(MainTitle)findViewById(R.id.mainTitle);
		btVerificationCode.setOnClickListener(onClickListener);
		tvTitle.setText(getString(R.string.main_registered));
		mainTitle.hideOther();
		mainTitle.Finish();
	}

	//请求验证码
	public void VreificationCode()
	{
		// The phone text is URL-encoded, so "138 0000" is sent as phone=138+0000; mode is always
		// 0.
		String url = ResUtil.getServiceUrl(257)
				+ "?type=getvcode" + "&mode=" + "0" + "&phone="
				+ contentEncode(etPhone.getText().toString());
		reqData request = new reqData(url);
		new AsyncNetRequest(request, new HttpHelper.NetResultCallback() {
			@Override
			public void resultArrived(String sender, String result) 
			{
				if(progressDialog!=null)
				{
					// Dismissed before parsing, so the dialog closes whether the reply is a
					// success, an error or unreadable.
					progressDialog.dismiss();
				}
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.get("code").toString().equals("succ")) {
						String ret = jo.getString("result");
						if (ret != null) {
							//将手机号保存到SharedPreferences中，验证码只发到手机
							SPHelper.GetEdit(VerificationCodeActivity.this)
							.putString("phone",
									etPhone.getText().toString()).commit();
							startActivityForResult(new Intent(VerificationCodeActivity.this, RegisterActivity.class),
									ContActivity.ACCOUNT_REGISTER_VERIFY_CODE);
						}
					} else {
						showError(jo.getString("result"));
					}
				} catch (Exception e) {
					// A non-JSON reply or a missing code or result key lands here and shows the
					// generic "error" text.
					showError("error");
				}
			}
		}).getResult();
	}
	
	//错误提示
	void showError(String err) {
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}


	private boolean checkTelNum(String telNum) {
		return (!StringHelper.isNullOrEmpty(telNum)) ;
	}
	
	//URL编码
	String contentEncode(String content) {
		// If encoding throws, the literal "error" is returned and sent as the phone value.
		String txt = "error";
		try {
			txt = URLEncoder.encode(content, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return txt;
	}
}
