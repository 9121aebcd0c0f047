/*
 * Lets the user set a new password once a verification code has been obtained. The phone and code
 * extras of the launching Intent are combined with the two password fields and posted to the
 * "updatepwd" request. Tapping the confirm text is the only trigger. A JSON reply whose code is
 * "succ" shows a success toast and closes the screen. Any other code shows a toast asking the user
 * to send the code again.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;

import java.util.Map;

import org.json.JSONObject;

public class ChangePassActivity extends Activity {
	
	private MainTitle mainTitle;
	private EditText etPass;
	private EditText etConfirmPass;
	private TextView txtConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_pass);
		initCtrls();
	}

	private void initCtrls() {
		etPass=(EditText)findViewById(R.id.etPass);
		etConfirmPass=(EditText)findViewById(R.id.etConfirmPass);
		txtConfirm=(TextView)findViewById(R.id.txtConfirm);
		mainTitle=(MainTitle)findViewById(R.id.mainTitle);
		txtConfirm.setOnClickListener(onClickListener);
		mainTitle.setTitleText("修改密码");
		// The title bar keeps only its text, so the back and other buttons are hidden.
		mainTitle.hideBack();
		mainTitle.hideOther();
	}

	View.OnClickListener onClickListener=new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtConfirm:
				// getIntent() is passed so that phone and code come from whatever started this
				// screen, not from any input here.
				Confirm(getIntent());
				break;
			default:
				break;
			}
		}
	};
	public void Confirm(Intent intent){
		Map<String,String>map=ResUtil.getParams(ChangePassActivity.this);
		map.put("phone",ResUtil.UrlEncode(intent.getStringExtra("phone")));
		map.put("code",ResUtil.UrlEncode(intent.getStringExtra("code")));
		// The two fields are sent as "pwd" and "password" exactly as typed, each URL-encoded like
		// the other values.
		map.put("pwd",ResUtil.UrlEncode(etPass.getText().toString()));
		map.put("password",ResUtil.UrlEncode(etConfirmPass.getText().toString()));
		reqData req=new reqData(ResUtil.getReqUrl(257,"updatepwd"), null, map);
		
		AsyncNetRequest request=new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {
			@Override
			public void resultArrived(final String uri, final String result) {
				try{
					JSONObject jo=new JSONObject(result);
					if(jo.getString("code").equals("succ")){
						Toast.makeText(ChangePassActivity.this,"修改成功",Toast.LENGTH_LONG).show();
						finish();
					}else{					
						Toast.makeText(ChangePassActivity.this,"验证失败,请重新发送",Toast.LENGTH_LONG).show();
					}
				}catch (Exception e){}
			}
		});
		// The callback above receives the reply text passed to resultArrived.
		request.getResult();
	}
}
