/*
 * Shows one of several settings screens, picked by the "type" intent extra: chat reminders ("1"),
 * password change ("2"), phone binding ("3"), login protection ("4"), user name ("5"), and
 * nickname for anything else. initCtrls reads stored preferences into string fields, then inflates
 * only the matching ViewStub and binds its controls, so the controls of the other screens stay
 * null and each listener branch may only touch its own screen. Server calls go through
 * AsyncNetRequest callbacks or the two AsyncTask classes, and each treats a JSON "code" of "succ"
 * as success. Phone binding is a chain: confirm, request a code, verify it, confirm a dialog, then
 * setContact.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.model.GuardInfo;
import com.brarilor.friend91.model.PasswordReviseInfo;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * One activity class serves every settings screen; which fields are non-null depends on the screen
 * inflated in initCtrls.
 */
public class SettingDetailActivity extends Activity {

	private LinearLayout llProblem, llModify, llChina, llBinBing;
	private CheckBox cbLonginProtection, cbMessageReminder,cbSound,cbShock,cbDisplayDate;
	private Button btnModify,btnNickName,btnUserName,btnSave,btnConfirmModify,btnNextStep,btBtnextStep;
	private EditText etOidPass, etNewPass, etConfirmNewPass,etNickName,etUserName,etPhone,etVreificationCode;
	private TextView txtName,txtIntroduction,etAnswerOne,etAnswerTwo,etAnswerThree,txtPhone,tvAddressName,tvAreaCode,
	txtNickName,txtMobileHint;
	private ImageView ivPortrait, imgPortrait;

	private Intent intent;
	private MainTitle mainTitle;
	private RelativeLayout rlVerificationCode;
	
	/**
	 * Preference values are kept as strings; the four reminder switches use "1" for on and "0" for
	 * off, and hashcode is sent with most server requests.
	 */
	private String type,inoticesw,inoticeshowsw,ishakesw,ivocesw,hashcode,
		uid,qq,wxName,nickName,phone,loginMode,uname,photoUrl,code;

	private Vibrator vibrator = null;
	private AudioManager mAudioManager;
	/**
	 * The first checked event on cbShock only sets this flag and does not vibrate. When the stored
	 * switch is "1", that first event comes from inChecked restoring the box, so opening the
	 * screen stays silent.
	 */
	private Boolean vibration = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_detaile);
		initCtrls();

	}

	private void initCtrls() {
		
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE); 
		// 取得默认或已设置的提醒状态
		String [] spVals=SPHelper.GetValueByKey(SettingDetailActivity.this, new String[] { "inoticesw",
						"inoticeshowsw", "ishakesw", "ivocesw", "uid","hashcode",
						"isLoginProtection","qq","wxname","nickName","phone","loginMode","userName","photoUrl" });
		inoticesw = spVals[0];
		inoticeshowsw = spVals[1];
		ishakesw = spVals[2];
		ivocesw = spVals[3];
		uid = spVals[4];
		hashcode = spVals[5];
		qq =spVals[7];
		wxName=spVals[8];
		nickName=spVals[9];
		phone=spVals[10];
		loginMode=spVals[11];
		uname=spVals[12];
		photoUrl=spVals[13];
		intent = getIntent();
		// The extra must be present: if it is missing, type is null and the type.equals call below
		// throws.
		type = intent.getStringExtra("type");
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		mainTitle.hideOther();

		if (type.equals("1")) {
			mainTitle.setTitleText(getString(R.string.set_chat));
			// SettingDetail must run before inChecked, because inChecked uses the checkboxes that
			// SettingDetail assigns.
			SettingDetail();
			inChecked();
		} else if (type.equals("2")) {
			mainTitle.setTitleText(getString(R.string.set_pass_Modify));
			PassModify();
		} else if (type.equals("3")) {
			mainTitle.setTitleText(getString(R.string.set_phone_binding));
			PhoneBinding();
		} else if (type.equals("4")) {
			mainTitle.setTitleText(getString(R.string.set_login));
			LoginProtection();
		} else if (type.equals("5")) {
			mainTitle.setTitleText(getString(R.string.set_user_name));
			SetUserName();
		} else {
			mainTitle.setTitleText(getString(R.string.set_nick_name));
			SetNickName();
		}
	}

	/**
	 * 设置checkbox的默认状态
	 */
	private void inChecked() {

		if (inoticesw.equals("1")) {
			cbMessageReminder.setChecked(true);
		} else {
			
			inoticesw="0";
		}

		if (inoticeshowsw.equals("1")) {
			cbSound.setChecked(true);
			
		} else {
			inoticeshowsw="0";
			
		}

		if (ishakesw.equals("1")) {
			cbShock.setChecked(true);
		} else {
			 ishakesw="0";

		}

		if (ivocesw.equals("1")) {
			cbDisplayDate.setChecked(true);
		} else {
			ivocesw="0";
		}
	}

	/**
	 * 选择地区(区号)的AlertDialog
	 */
	private void showAreaCodeDialog() {
		// The order of this array sets the pos values handled in onClick below: 0 to 3.
		String[] areas = { getString(R.string.china),
				getString(R.string.china_taiwan),
				getString(R.string.china_hongkong),
				getString(R.string.china_macao) };
		AlertDialog.Builder builder = new CusAlertDialog.Builder(this);
		AlertDialog dialog = builder
				.setTitle(getString(R.string.change_img_source))
				.setItems(areas, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int pos) {
						// Each choice sets both the region label and its dialling prefix; any
						// position past 2 falls through to the last entry.
						if (pos == 0) {
							tvAddressName.setText(getString(R.string.china));
							tvAreaCode.setText("+86");
						} else if(pos == 1){
							tvAddressName.setText(getString(R.string.china_taiwan));
							tvAreaCode.setText("+886");
						}else if(pos == 2){
							tvAddressName.setText(getString(R.string.china_hongkong));
							tvAreaCode.setText("+852");
						}else{
							tvAddressName.setText(getString(R.string.china_macao));
							tvAreaCode.setText("+853");
						}
					}
				}).create();
		dialog.show();
		// The window size can only be changed after show(). Example: on a 1080 by 1920 screen the
		// dialog becomes 918 by 1248 pixels.
		dialog.getWindow().setLayout((int) (DPIUtil.getWidth() * 0.85),
				(int) (DPIUtil.getHeight() * 0.65));
	}

	/**
	 * 设置的提醒设置
	 */
	private void SettingDetail() {
		ViewStub stub = (ViewStub) findViewById(R.id.vsVsProfile);

		// A ViewStub can be inflated only once; each screen method is called a single time from
		// initCtrls, which keeps that rule.
		stub.inflate();
		
		cbMessageReminder = (CheckBox) findViewById(R.id.cbMessageReminder);
        cbSound = (CheckBox) findViewById(R.id.cbSound);
        cbShock = (CheckBox) findViewById(R.id.cbShock);
        cbDisplayDate = (CheckBox) findViewById(R.id.cbDisplayDate);        
      //复选框事件
        cbMessageReminder.setOnCheckedChangeListener(checkListener);
        cbSound.setOnCheckedChangeListener(checkListener);
        cbShock.setOnCheckedChangeListener(checkListener);
        cbDisplayDate.setOnCheckedChangeListener(checkListener);
        
	}

	/**
	 * Binds the password form; the fields are checked in onClickListener before ModifyPass is
	 * called.
	 */
	private void PassModify() {
		ViewStub stub = (ViewStub) findViewById(R.id.vsPassModify);
		stub.inflate();
		
		etOidPass = (EditText) findViewById(R.id.etOidPass);
		etNewPass = (EditText) findViewById(R.id.etNewPass);
		etConfirmNewPass = (EditText) findViewById(R.id.etConfirmNewPass);
		btnSave=(Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(onClickListener);
	}

	/**
	 * The phone screen has three panels switched by visibility: llModify shows the current number,
	 * llBinBing takes the new number, and rlVerificationCode takes the code.
	 */
	private void PhoneBinding() {
		ViewStub stub = (ViewStub) findViewById(R.id.vsPhoneBinding);
		stub.inflate();
		
		llChina = (LinearLayout) findViewById(R.id.llChina);
		etPhone=(EditText)findViewById(R.id.etPhone);
		etVreificationCode=(EditText)findViewById(R.id.etVreificationCode);
		tvAddressName=(TextView)findViewById(R.id.tvAddressName);
		tvAreaCode=(TextView)findViewById(R.id.tvAreaCode);
		txtPhone=(TextView)findViewById(R.id.txtPhone);
		btnConfirmModify=(Button)findViewById(R.id.btnConfirmModify);
		btnNextStep=(Button)findViewById(R.id.btnNextStep);	
		btBtnextStep=(Button)findViewById(R.id.btBtnextStep);
		
		llBinBing=(LinearLayout)findViewById(R.id.llBinBing);
		llModify=(LinearLayout)findViewById(R.id.llModify);
		rlVerificationCode=(RelativeLayout)findViewById(R.id.rlVerificationCode);
		txtMobileHint=(TextView)findViewById(R.id.txtMobileHint);
		// Shows the number read from preferences in initCtrls, not a value fetched from the
		// server.
		txtPhone.setText("您的手机号:"+phone);
		
		llChina.setOnClickListener(onClickListener);
		btnConfirmModify.setOnClickListener(onClickListener);
		btnNextStep.setOnClickListener(onClickListener);
		btBtnextStep.setOnClickListener(onClickListener);
		
	}

	private void LoginProtection() {
		ViewStub stub = (ViewStub) findViewById(R.id.vsLogin);

		stub.inflate();
		
		cbLonginProtection = (CheckBox) findViewById(R.id.cbLonginProtection);
		llProblem = (LinearLayout) findViewById(R.id.llProblem);
		btnModify = (Button) findViewById(R.id.btnModify);
		etAnswerOne = (TextView) findViewById(R.id.etAnswerOne);
		etAnswerTwo = (TextView) findViewById(R.id.etAnswerTwo);
		etAnswerThree = (TextView) findViewById(R.id.etAnswerThree);
        //添加事件
		cbLonginProtection.setOnCheckedChangeListener(checkListener);
        btnModify.setOnClickListener(onClickListener);
        
        // Opertype "1" only fetches the saved answers; if any come back, onProgressUpdate fills
        // them in and ticks the checkbox.
        new loginProtectTask().execute("1");//添加用户对应的安全问题答案内容显示
	}
	
	
	/**
	 * 用户名编辑
	 */
	private void SetUserName(){
		ViewStub stub = (ViewStub) findViewById(R.id.vsUserName);
		
		stub.inflate();
		ivPortrait=(ImageView)findViewById(R.id.ivPortrait);
		txtName=(TextView)findViewById(R.id.txtName);
		txtIntroduction=(TextView)findViewById(R.id.txtIntroduction);
		etUserName=(EditText)findViewById(R.id.etUserName);
		btnUserName=(Button)findViewById(R.id.btnUserName);
		
		btnUserName.setOnClickListener(onClickListener);
		txtName.setText(uname);
		// photoUrl was already read in initCtrls; here it is read again under the same key before
		// the portrait is loaded.
		if(photoUrl != null){
			photoUrl=SPHelper.GetValueByKey(SettingDetailActivity.this, "photoUrl");
			ImageLoader.start(photoUrl,new CircleImageLoaderHandler(ivPortrait));
		}
		String userName=SPHelper.GetValueByKey(SettingDetailActivity.this, "userName");
		
		// Once a user name is stored it is shown read-only and the save button is hidden, so this
		// screen only lets a name be set while none is stored.
		if(!"".equals(userName)){
			etUserName.setText(userName);
			etUserName.setTextColor(getResources().getColor(R.color.verification_text));
			etUserName.setFocusable(false);
			txtIntroduction.setText("您已设置用户名");
			btnUserName.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 昵称编辑
	 */
	private void SetNickName(){
		ViewStub stub=(ViewStub) findViewById(R.id.vsNickName);
		
		stub.inflate();
		imgPortrait=(ImageView)findViewById(R.id.imgPortrait);
		txtNickName=(TextView)findViewById(R.id.txtNickName);
		etNickName=(EditText)findViewById(R.id.etNickName);
		btnNickName=(Button)findViewById(R.id.btnNickName);
		
		btnNickName.setOnClickListener(onClickListener);
		// This local nickName hides the field of the same name; the field is what setContact sends
		// later.
		String nickName=SPHelper.GetValueByKey(SettingDetailActivity.this, "nickName");
		txtNickName.setText(nickName);
		if(photoUrl != null){
			photoUrl=SPHelper.GetValueByKey(SettingDetailActivity.this, "photoUrl");
			ImageLoader.start(photoUrl,new CircleImageLoaderHandler(imgPortrait));
		}
		if(!"".equals(nickName)){
			etNickName.setText(nickName);
		}
	}

	/**
	 * 修改密码方法的数据参数
	 */
	private void ModifyPass() {
		Map<String, String> map = ResUtil.getParams(SettingDetailActivity.this);
		map.put("oldpwd", contentEncode(etOidPass.getText().toString()));
		map.put("pwd", contentEncode(etNewPass.getText().toString()));
		map.put("password", contentEncode(etConfirmNewPass.getText().toString()));
		reqData req = new reqData(ResUtil.getReqUrl(263, "pwd"), null, map);

		new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {

			@Override
			public void resultArrived(String status, String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("code").equals("succ")) {

						PasswordReviseInfo info = new PasswordReviseInfo(
								jsonObject.getJSONObject("result"));
						SPHelper.GetEdit(SettingDetailActivity.this).putString("hashcode", info.getHashCode())
								.commit();
						Toast.makeText(SettingDetailActivity.this, "修改成功",
								Toast.LENGTH_LONG).show();
						
						intent = new Intent();
						intent.putExtra("val", "2");
						setResult(Activity.RESULT_OK, intent);
						SettingDetailActivity.this.finish();
					} else {
						Toast.makeText(SettingDetailActivity.this, "修改失败",
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
				}
			}
		}).getResult();
	}

	/**
	 * 设置提醒
	 */
	private void Remind() {
		reqData req = new reqData(
				(ResUtil.getServiceUrl(263) + "?type=remind" + "&uid="
						+ uid + "&inoticesw=" + inoticesw + "&inoticeshowsw="
						+ inoticeshowsw + "&ishakesw=" + ishakesw + "&ivocesw="
						+ ivocesw + "&hashcode=" + hashcode));

		new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {

			@Override
			public void resultArrived(String status, String result) {
				try {

					JSONObject jsonObject = new JSONObject(result);
					String codeStr = jsonObject.getString("code");
					if (codeStr.equals("succ")) {

					}
				} catch (Exception e) {
				}
			}
		}).getResult();
		
	}
	/**
	 * 重新发送
	 */
	public void AgainSend(){
		reqData req = new reqData((ResUtil.getServiceUrl(257) + "?type=getvcode"
						+ "&phone=" + contentEncode(etPhone.getText().toString())+"&mode="+1));
		AsyncNetRequest request = new AsyncNetRequest(req,
				new HttpHelper.NetResultCallback() {								

					@Override
					public void resultArrived(String status, String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.get("code").toString().equals("succ")) {
								String re=jsonObject.getString("result");	
								if(re!=null){
									rlVerificationCode.setVisibility(View.VISIBLE);
									llBinBing.setVisibility(View.GONE);
								    Toast.makeText(SettingDetailActivity.this, "发送成功",
										Toast.LENGTH_LONG).show();
								}							
							} else {
								Toast.makeText(SettingDetailActivity.this, "发送失败，请重新发送",
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
						}
					}
				});
		request.getResult();
	}
	
	/**
	 * 验证码信息
	 */
	public void VreificationCode(){	
		reqData req = new reqData((ResUtil.getServiceUrl(257) + "?type=verifycode"
						+ "&uname=" + ResUtil.UrlEncode(etPhone.getText().toString())+"&code="+
						       ResUtil.UrlEncode(etVreificationCode.getText().toString())));
		AsyncNetRequest request = new AsyncNetRequest(req,
				new HttpHelper.NetResultCallback() {								

					@Override
					public void resultArrived(String status, String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.get("code").toString().equals("succ")) {
								String re=jsonObject.getString("result");	
								if(re!=null){
									code=etVreificationCode.getText().toString();
									showDialog();																		
								}							
							} else {
								Toast.makeText(SettingDetailActivity.this,jsonObject.getString("result")
										,Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
						}
					}
				});
		request.getResult();
	}
	
	/**
	 * opertype 为 0 时保存答案, 其他只获取答案
	 */
	class loginProtectTask extends AsyncTask<String, GuardInfo, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			
			Boolean b=null;
			if (params == null || params.length < 1 || StringHelper.isNullOrEmpty(params[0])) {
				return b;
			}

			String opCode = params[0];
			
			Map<String, String> map=ResUtil.getParams(SettingDetailActivity.this);
			map.put("opertype", opCode);
			if("0".equals(opCode)){
				map.put("answer", String.format("%s\u0398%s\u0398%s", ResUtil.UrlEncode(etAnswerOne.getText().toString()), 
						ResUtil.UrlEncode(etAnswerTwo.getText().toString()), 
						ResUtil.UrlEncode(etAnswerThree.getText().toString())));
				
			}
			
			try {
				String ret=HttpHelper.post(SettingDetailActivity.this, ResUtil.getReqUrl(263, "guard"), map, null);
				JSONObject json = new JSONObject(ret);
				if (json.getString("code").equals("succ")) {
					if("0".equals(opCode)){
						b=true;
						// The local flag marks login protection as set, both after a save and
						// after a fetch that returned answers.
						SPHelper.GetEdit(SettingDetailActivity.this).putString("isLoginProtection","1").commit();
					}else{
						GuardInfo info = new GuardInfo(json.getJSONObject("result"));
						// A successful fetch with an empty answer leaves b null, so the screen
						// stays unchanged and nothing is shown.
						if(info ==null || StringHelper.isNullOrEmpty(info.getAnswer())){
							return b;
						}
						publishProgress(info);
						SPHelper.GetEdit(SettingDetailActivity.this).putString("isLoginProtection","1").commit();
					}
				}else{
					b=false;
				}
			} catch (Exception e) {
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Null means there is nothing to report, so a fetch ends here without a toast and
			// without finishing.
			if(result!=null){
				if(result){
					// A save ends the screen and returns "val" = "4" to the caller.
					setResult(Activity.RESULT_OK, new Intent().putExtra("val", "4"));
					SettingDetailActivity.this.finish();
				}else{
					Toast.makeText(SettingDetailActivity.this, "操作失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		protected void onProgressUpdate(GuardInfo... values) {
			if(values == null ||values.length !=1 || values[0] == null){
				return;
			}
			
			// Ticking the box also runs checkListener, which shows llProblem so the filled answers
			// can be seen.
			cbLonginProtection.setChecked(true);
			btnModify.setText(getString(R.string.phone_confirm_modify));
			
			// The limit of 3 keeps any further separators inside the third answer instead of
			// adding more entries.
			String[] answers = values[0].getAnswer().split("\u0398", 3);
			etAnswerOne.setText(answers[0]);
			etAnswerTwo.setText(answers[1]);
			etAnswerThree.setText(answers[2]);
		}
	}	
	/**
	 * Sends the new mobile together with the stored wxname, qq, nickname and verified code. On
	 * success it blanks the stored identity keys, including uid and hashcode, which signs the user
	 * out locally.
	 */
	class setContact extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String urlStr = ResUtil.getServiceUrl(262) + "?type=setcontact"
					+ "&uid=" + uid + "&wxname=" + contentEncode(wxName) + "&qq=" + contentEncode(qq)+"&code="+contentEncode(code)+"&imobile=&mobile="
							+contentEncode(etPhone.getText().toString())+"&nickname="+contentEncode(nickName)
					+"&hashcode=" + hashcode;	

			try {

				String reqResult = HttpHelper.RequestResult(urlStr);
				JSONObject jsonObject = new JSONObject(reqResult);
				if (jsonObject.getString("code").equals("succ")) {
					SPHelper.GetEdit(SettingDetailActivity.this)
							.putString("uid", "").putString("userName", "").putString("nickName", "")
							.putString("hashcode", "").putString("qq", "").putString("wxname", "")
							.putString("phone", "").putString("headPic", "").commit();
					return true;
				}

			} catch (Exception e) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean succ) {
			if (!succ) {
				return;
			}
			// When loginMode is "0" the login screen is opened. In every success case a user-auth
			// broadcast is sent with usersID -1 and an empty UserInfo, and the activity finishes
			// with RESULT_CANCELED.
			if(loginMode.equals("0")){
				 startActivity(new Intent(SettingDetailActivity.this,LoginActivity.class));

			 }
			Intent authIntent = new Intent("com.brarilor.f91.android.user.auth");
			authIntent.putExtra("usersID", -1);
			authIntent.putExtra("_id", new UserInfo());
			sendBroadcast(authIntent);

			setResult(Activity.RESULT_CANCELED);
			SettingDetailActivity.this.finish();

			Toast.makeText(SettingDetailActivity.this, getString(R.string.set_finish),
				Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Confirming the dialog is the step that actually sends the new number, through setContact.
	 */
	private void showDialog() {  
		 AlertDialog.Builder builder = new AlertDialog.Builder(SettingDetailActivity.this);  
		 builder.setTitle("手机号修改成功");  
           
				builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {					

							new setContact().execute();

						}

					});
		builder.show();   
	}
	
	/**
	 * URL-encodes as UTF-8; for example "a b" becomes "a+b". If encoding throws, including on null
	 * input, the literal "error" is returned in its place.
	 */
	String contentEncode(String content) {
		String txt = "error";
		try {
			txt = URLEncoder.encode(content, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return txt;
	}

	/**
	 * 各按钮的点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Saves only when all three fields are filled and the new password matches its
			// confirmation; otherwise a toast explains what is missing.
			case R.id.btnSave:
				if (etOidPass.getText().toString().equals("")
						|| etNewPass.getText().toString().equals("")
						|| etConfirmNewPass.getText().toString().equals("")) {

					Toast.makeText(SettingDetailActivity.this, "请输入所有的信息",
							Toast.LENGTH_LONG).show();
				} else
				{
					if (etNewPass.getText().toString()
							.equals(etConfirmNewPass.getText().toString())) {
						ModifyPass();

					} else {
						Toast.makeText(SettingDetailActivity.this, "请输入相同的密码",
								Toast.LENGTH_LONG).show();
					}
				} 
				break;
			// All three answers must be non-empty before they are saved with opertype "0".
			case R.id.btnModify:
				if (!StringHelper.isNullOrEmpty(etAnswerOne.getText().toString())
						&& !StringHelper.isNullOrEmpty(etAnswerTwo.getText().toString()) 
						&& !StringHelper.isNullOrEmpty(etAnswerThree.getText().toString())) {
					new loginProtectTask().execute("0");
				} else {
					Toast.makeText(SettingDetailActivity.this, "请输入问题答案",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.llChina:
				showAreaCodeDialog();
				break;
			case R.id.btnNextStep:	
				AgainSend();
				break;
			// The first step of phone binding: hides the current-number panel and shows the
			// new-number panel with the stored number in the hint.
			case R.id.btnConfirmModify:
				llModify.setVisibility(View.GONE);
				llBinBing.setVisibility(View.VISIBLE);
				txtMobileHint.setText(String.format(Locale.getDefault(), "更换手机号后，下次登录可使用新手机号登录.当前手机号:%s", phone));
				break;
			case R.id.btBtnextStep:
				VreificationCode();
				break;
			case R.id.btnNickName:
				// The value is encoded here because upDateUserName adds it to the URL as it is.
				upDateUserName("nickname",contentEncode(etNickName.getText().toString()));
				break;
			case R.id.btnUserName:
				upDateUserName("username",contentEncode(etUserName.getText().toString()));
				break;
			default:
				break;
			}
		}

	};

	/**
	 * checkbox选项改变时的监听事件
	 */
	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Every case updates its field and preference first. Remind runs after the switch for
			// every checkbox, cbLonginProtection included, so it always sends the latest four
			// values.
			switch (buttonView.getId()) {
			case R.id.cbLonginProtection:
				if (isChecked) {
					llProblem.setVisibility(View.VISIBLE);					
				} else {
					llProblem.setVisibility(View.GONE);					
				}
				break;
			case R.id.cbMessageReminder:
				if (isChecked) {
					inoticesw = "1";

				} else {
					inoticesw = "0";

				}
				SPHelper.PutValue(SettingDetailActivity.this, "inoticesw", inoticesw);
						
				break;
			case R.id.cbSound:
				if (isChecked) {
					inoticeshowsw = "1";
					// The sound switch also mutes or unmutes the system notification stream, not
					// only the stored flag.
					mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);

				} else {
					inoticeshowsw = "0";
					mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, !isChecked);
				}
				SPHelper.PutValue(SettingDetailActivity.this,
						"inoticeshowsw", inoticeshowsw);
						break;
			case R.id.cbShock:
				if (isChecked) {
					ishakesw = "1";
					if (vibration == false) {
						vibration = true;
					} else {					
						// Later checks after the first vibrate for 500 ms, and unchecking stops
						// any vibration still running.
						vibrator.vibrate(500);
					}
				} else {				
					ishakesw = "0";
					vibrator.cancel();
				}
				SPHelper.PutValue(SettingDetailActivity.this, "ishakesw", ishakesw); 	
				
				break;
			case R.id.cbDisplayDate:
				if (isChecked) {
					ivocesw = "1";

				} else {
					ivocesw = "0";

				}
				SPHelper.PutValue(SettingDetailActivity.this, "ivocesw", ivocesw);			
				break;
			default:
				break;
			}
			Remind();
		}
	};
	public static final int CODE_OF_PHOTO=0;
	/**
	 * type becomes the query key, "nickname" or "username". Only a nickname change returns a
	 * result extra (upNickNameData = "1"); both cases finish the activity on success, and on
	 * failure the server's result text is shown.
	 */
	public void upDateUserName(final String type, String data) {
		reqData req=new reqData(ResUtil.getServiceUrl(262) + "?type=updateusername"
				+ "&uid="+ uid+"&hashcode="+hashcode+"&"+type
				+"="+data);
		AsyncNetRequest request=new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {			
			@Override
			public void resultArrived(String status, String result) {
				try {								
					JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.get("code").toString().equals("succ")) {
							Toast.makeText(SettingDetailActivity.this,"修改成功",Toast.LENGTH_LONG).show();
							if(type.equals("nickname")){
								setResult(Activity.RESULT_OK,new Intent().putExtra("upNickNameData", "1"));
							}
							SettingDetailActivity.this.finish();
						} else {
							Toast.makeText(SettingDetailActivity.this,jsonObject.getString("result"),Toast.LENGTH_LONG).show();
						}	
				} catch (Exception e) {

				}
			}
		});
		request.getResult();
	}
}
