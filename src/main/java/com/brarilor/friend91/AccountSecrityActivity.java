/*
 * Shows the account security screen. It reads uid, hashcode and the login-protection flag from
 * shared preferences and wires three rows that each open SettingDetailActivity. It also asks the
 * server for the account's security level and turns the answer into a label and an icon. When a
 * detail screen returns RESULT_OK, its "val" extra decides whether the login-protection label
 * switches to open.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilor.friend91.model.SecrityInfo;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.data.SPHelper;

import org.json.JSONObject;

public class AccountSecrityActivity extends Activity {
	/**
	 * Request code sent with every SettingDetailActivity launch from this screen; onActivityResult
	 * does not compare against it.
	 */
	public static final int ACCOUNT_OF_SETTING_CODE = 0x00000601;
	
	private MainTitle mainTitle;
	private RelativeLayout rlPassModify,rlPhoneBinding,rlLogin;
	private TextView tvSecrity,tvOpen;
	private ImageView ivPortrait;
	
	/**
	 * Filled from preferences in initCtrls before any request is built; isLoginProtection equal to
	 * "1" marks protection as on.
	 */
	private String uid,hashcode,isLoginProtection;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return is read. A val of "2" or "3", the type codes the password and
		// phone rows send, leaves the label as it is; any other value shows it as open.
		if(resultCode==Activity.RESULT_OK){
			String val = data.getStringExtra("val");
			if(!val.equals("2")&&!val.equals("3"))tvOpen.setText(getString(R.string.set_open));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_secrity);
		initCtrls();
	}
	private void initCtrls(){
		// The request URL built in loadSecurityLevel uses uid and hashcode, so these must be read from
		// preferences before it is called.
		String []spVals=SPHelper.GetValueByKey(AccountSecrityActivity.this, new String[]{"uid","hashcode","isLoginProtection"});
		uid=spVals[0];
		hashcode=spVals[1];
		isLoginProtection=spVals[2];
		
		mainTitle=(MainTitle)this.findViewById(R.id.mainTitle);
		rlPassModify=(RelativeLayout)this.findViewById(R.id.rlPassModify);
		rlPhoneBinding=(RelativeLayout)this.findViewById(R.id.rlPhoneBinding);
		rlLogin=(RelativeLayout)this.findViewById(R.id.rlLogin);
		tvSecrity=(TextView)this.findViewById(R.id.tvSecrity);
		tvOpen=(TextView)this.findViewById(R.id.tvOpen);
		ivPortrait=(ImageView)this.findViewById(R.id.ivPortrait);
		
		mainTitle.setTitleText(getString(R.string.set_account));
		mainTitle.hideOther();
		
		rlPassModify.setOnClickListener(onClickListener);
		rlPhoneBinding.setOnClickListener(onClickListener);
		rlLogin.setOnClickListener(onClickListener);
		
		loadSecurityLevel();
		
		// Only the open text is ever set here; any other flag value keeps the layout's default
		// text.
		if(isLoginProtection.equals("1"))tvOpen.setText(getString(R.string.set_open));
	}
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			// Every row opens the same detail screen, and the "type" extra selects which one: "2"
			// for the password row, "3" for phone binding, "4" for the login row.
			Intent intent=new Intent(AccountSecrityActivity.this,SettingDetailActivity.class);
			switch(v.getId()){
				case R.id.rlPassModify:
					intent.putExtra("type", "2");
					break;
				case R.id.rlPhoneBinding:
					intent.putExtra("type", "3");
					break;
				case R.id.rlLogin:
					intent.putExtra("type", "4");
					break;
			}
			startActivityForResult(intent, ACCOUNT_OF_SETTING_CODE);
		}
	};
	
	private void loadSecurityLevel(){
		// Query is the service URL for 263 plus type=secrity and the stored uid and hashcode.
		reqData req=new reqData(ResUtil.getServiceUrl(263)
												+ "?type=secrity"
												+ "&uid=" + uid
												+ "&hashcode=" + hashcode);
		new AsyncNetRequest(req,new HttpHelper.NetResultCallback() {
			@Override
			public void resultArrived(String tag, String result) {
				try{
					JSONObject jsonObject=new JSONObject(result);
					// Views change only when code is "succ". A result of "1" shows low with
					// icon_secrity_m, "2" shows medium, and any other value shows high; medium and
					// high share icon_secrity_h. A parse error is swallowed and the views stay
					// unchanged.
					if(jsonObject.getString("code").equals("succ")){
						SecrityInfo secrityInfo=new SecrityInfo(jsonObject);
						if(secrityInfo.getResult().equals("1")){
							tvSecrity.setText("安全级别:低");
							ivPortrait.setImageResource(R.drawable.icon_secrity_m);
						}else if(secrityInfo.getResult().equals("2")){
							tvSecrity.setText("安全级别:中");
							ivPortrait.setImageResource(R.drawable.icon_secrity_h);
						}else{
							tvSecrity.setText("安全级别:高");
							ivPortrait.setImageResource(R.drawable.icon_secrity_h);
						}
					}
				}catch(Exception e){
				}
			}
		}).getResult();
	}	
}
