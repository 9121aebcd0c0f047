/*
 * Edits one profile field of the UserInfo passed in as "curValue", choosing the editor by the
 * "type" extra. onCreate reads the extras, then inflates the one ViewStub that matches the type
 * and fills it from userInfo. City fields open SelectCityActivity, and onActivityResult writes the
 * picked city into userInfo and the view. Save copies the inflated widgets into userInfo, and for
 * the three contact types also into preferences. It then returns the object as "val" with the same
 * "type" and finishes.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 个人资料
 * 
 */
public class PersonalSettingActivity extends Activity {
	/**
	 * Request code for the current-address picker. It is started only from the card view's
	 * tvEditAddress or imgArea.
	 */
	public static final int CODE_SET_PLACE = 1;
	/**
	 * Request code for the city picker started from tvAddress in the iSex view.
	 */
	public static final int CODE_SET_ICITY = 2;
	/**
	 * type selects the editor and the save branch. desc feeds the title and the profile hint.
	 */
	private String type, desc;
	/**
	 * Filled from the launching intent, changed in place by the editors and dialogs, and sent back
	 * whole on save.
	 */
	private UserInfo userInfo;
	private MainTitle mainTitle;
	private Intent intent;
	private EditText etEdit, etName, etCustomIword;
	private Button btSave;
	private ImageView imgArea;
	private TextView tvEditAddress, tvAddress, tvStartAge, tvStopAge, tvHint;
	private RadioButton rbMale, rbFemale;
	/**
	 * Year strings from getAgeList, shared by both age dialogs so that "which" indexes the same
	 * list.
	 */
	private String[] agearr;
	private CheckBox cbCustomSwitch;
	private RelativeLayout rlCustomIword;

	 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or missing data leaves the field as it was.
		if(resultCode==Activity.RESULT_OK && data != null) {
			String city;
			switch(requestCode) {
			// This code is requested only from views of the card view, so tvEditAddress has been
			// inflated here.
			case CODE_SET_PLACE: //地址
				city = data.getStringExtra("selectCity");
				userInfo.setNowAddress(city);
				tvEditAddress.setText(userInfo.getNowAddress());
				break;
			// Likewise only tvAddress starts this code, so tvAddress exists here.
			case CODE_SET_ICITY: //地址
				city = data.getStringExtra("selectCity");
				userInfo.setiCity(city);
				tvAddress.setText(userInfo.getiCity());
				break;
			}
		}
		 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setfriend_view);
		// initCtrls reads type, desc and userInfo, so initData must run first.
		initData();
		initCtrls();

	}

	private void initData() {
		intent = getIntent();
		type = intent.getStringExtra("type");
		desc = intent.getStringExtra("desc");
		userInfo = intent.getParcelableExtra("curValue");
	}

	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		btSave = (Button) findViewById(R.id.btSave);

		mainTitle.setTitleText(desc + "设置");

		// 去除左右两边的按钮
		mainTitle.hideOther();

		// type must be present or equals throws. A type matching no branch inflates nothing, and
		// Save then returns userInfo unchanged.
		if (type.equals("wXName") || type.equals("Qq") || type.equals("iMobile")) {
			// The nested conditional picks the stored value of whichever contact field is being
			// edited.
			showProfileView(type.equals("wXName") ? userInfo.getWxName() : 
				(type.equals("Qq") ? userInfo.getQq() : userInfo.getiMobile()));
		} else if (type.equals("iSex")) {
			showSnsSettingView();
		} else if (type.equals("sigstatus")) {
			showCardView();
		} else if (type.equals("iWord")) {
			showIWordView();
		}
		// Save shares the one listener, which dispatches on the clicked view's id.
		btSave.setOnClickListener(onClickListener);

	}

	/**
	 * Stores etName under the preference key given: "wxname" and "qq" are the keys login and the
	 * profile load write too. It is only called for the three types that inflate etName.
	 */
	private void SaveDate(String key) {

		// commit writes synchronously and its result is ignored.
		SPHelper
				.GetEdit(this)
				.putString(key, etName.getText().toString()).commit();
	}

	private void showProfileView(String val) {

		ViewStub stub = (ViewStub) findViewById(R.id.vsVsProfile);
		// Views inside the stub can only be found after inflate, and each stub is inflated once
		// because initCtrls runs once.
		stub.inflate();
		etName = (EditText) findViewById(R.id.etName);
		tvHint = (TextView) findViewById(R.id.tvHint);
		etName.setText(val);
		tvHint.setText(desc + "：");
	}

	private void showSnsSettingView() {
		ViewStub stub = (ViewStub) findViewById(R.id.vsSetfriend);
		stub.inflate();
		rbMale = (RadioButton) findViewById(R.id.rbMale);
		rbFemale = (RadioButton) findViewById(R.id.rbFemale);

		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvStartAge = (TextView) findViewById(R.id.tvStartAge);
		tvStopAge = (TextView) findViewById(R.id.tvStopAge);
		// Defaults apply only when both bounds are empty. If just one is empty, both stored values
		// are shown, so one field can be blank.
		if (userInfo.getiAgeStart().equals("") && userInfo.getiAgeEnd().equals("")) {
			tvStartAge.setText("1990");
			tvStopAge.setText("2010");
		} else {
			tvStartAge.setText(userInfo.getiAgeStart());
			tvStopAge.setText(userInfo.getiAgeEnd());
		}
		// The prompt is a hint, so save reads "" and not the prompt when no city is set.
		tvAddress.setHint("选择城市");
		tvAddress.setText(userInfo.getiCity());
		// true maps to rbMale, matching the save that stores rbMale.isChecked().
		if (userInfo.getiSex() == true) {
			rbMale.setChecked(true);
		} else {
			rbFemale.setChecked(true); 
		}
		tvAddress.setOnClickListener(onClickListener);
		tvStartAge.setOnClickListener(onClickListener);
		tvStopAge.setOnClickListener(onClickListener);
		// agearr is built only here, and the age dialogs are reachable only from views of this
		// stub.
		agearr = getAgeList();

	}
	private void showCardView() {
		ViewStub stub = (ViewStub) findViewById(R.id.vsCard);
		stub.inflate();
		etEdit  = (EditText) findViewById(R.id.etEdit);
		tvEditAddress = (TextView) findViewById(R.id.tvEditAddress);
		imgArea = (ImageView) findViewById(R.id.imgArea);
		etEdit.setText(userInfo.getSigstatus());
		tvEditAddress.setHint("选择城市");
		tvEditAddress.setText(userInfo.getNowAddress());
		tvEditAddress.setOnClickListener(onClickListener);
		imgArea.setOnClickListener(onClickListener);
	}
	private void showIWordView() {
		ViewStub stub = (ViewStub) findViewById(R.id.vsIword);
		stub.inflate();
		etCustomIword  = (EditText) findViewById(R.id.etCustomIword);
		cbCustomSwitch = (CheckBox) findViewById(R.id.cbCustomSwitch);
		rlCustomIword = (RelativeLayout) findViewById(R.id.rlCustomIword);
		// The listener is set before setChecked below, so the initial state toggles rlCustomIword
		// only if it differs from the layout's checked state. Otherwise the layout's visibility
		// stays.
		cbCustomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rlCustomIword.setVisibility(View.VISIBLE);
				} else {
					rlCustomIword.setVisibility(View.GONE);
					// The edit box is hidden, so the keyboard attached to it is closed too.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etCustomIword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			
		});
		// A non-empty stored word turns the switch on and fills the box. An empty one leaves both
		// off and blank.
		cbCustomSwitch.setChecked(!userInfo.getiWord().equals(""));
		if(cbCustomSwitch.isChecked()==true) etCustomIword.setText(userInfo.getiWord());
	}

	/**
	 * Returns 15 consecutive years starting 30 before the current year. With current year Y the
	 * list runs from Y-30 to Y-16.
	 */
	private String[] getAgeList() {
		final Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		int year = c.get(Calendar.YEAR);
		String[] agearr = new String[15];
		for (int i = 0; i < agearr.length; i++) {
			agearr[i] = (year - 30 + i ) + "";
		}
		return agearr;
	}

	/**
	 * As an instance field it exists before onCreate, so initCtrls and the stub builders can
	 * attach it.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			Intent cityIntent;
			switch (v.getId()) {
			// Each branch reads only the views its type inflated, so type must match the stub
			// shown.
			case R.id.btSave:
				if (type.equals("wXName")) {
					userInfo.setWxName(etName.getText().toString());
					SaveDate("wxname");
				} else if (type.equals("Qq")) {
					userInfo.setQq(etName.getText().toString());
					SaveDate("qq");
				} else if (type.equals("iMobile")) {
					userInfo.setiMobile(etName.getText().toString());
					SaveDate("iMobile");
				} else if (type.equals("iSex")) {
					userInfo.setiCity(tvAddress.getText().toString());
					userInfo.setiAgeStart(tvStartAge.getText().toString());
					userInfo.setiAgeEnd(tvStopAge.getText().toString());
					userInfo.setiSex(rbMale.isChecked());
				} else if (type.equals("sigstatus")) {
					userInfo.setSigstatus(etEdit.getText().toString());
					userInfo.setNowAddress(tvEditAddress.getText().toString());
				} else if (type.equals("iWord")) {
					// Turning the switch off clears the word to "" whatever is typed in the box.
					userInfo.setiWord(cbCustomSwitch.isChecked() ? etCustomIword.getText().toString() : "");
				}

				 
				// Replaces the launching intent with the result intent.
				intent = new Intent();
				intent.putExtra("val", userInfo);
				intent.putExtra("type", type);
				// setResult must come before finish for the caller to receive "val".
				setResult(RESULT_OK, intent);
				finish();
				
				// finish does not destroy the activity at once, so the keyboard can still be
				// hidden here.
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
				if(imm.isActive()){
					//会隐藏掉输入法
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				break;

			// Both the address text and its icon open the same picker for the current address.
			case R.id.tvEditAddress:
			case R.id.imgArea:
				cityIntent = new Intent(PersonalSettingActivity.this,
						SelectCityActivity.class);
				
				startActivityForResult(cityIntent,CODE_SET_PLACE);
				
				break;
			case R.id.tvAddress:
				cityIntent = new Intent(PersonalSettingActivity.this,
						SelectCityActivity.class);
				startActivityForResult(cityIntent, CODE_SET_ICITY);
				break;

			// A pick updates userInfo and the label at once. Save later reads the label, so both
			// stay equal.
			case R.id.tvStartAge:
				AlertDialog dialogStartAge = new CusAlertDialog.Builder(
						PersonalSettingActivity.this)
						.setTitle("请选择起始年龄")
						.setItems(agearr,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// which is the tapped index into agearr, the same array
										// shown in the list.
										userInfo
												.setiAgeStart(agearr[which]);
										tvStartAge.setText(userInfo
												.getiAgeStart());

									}
								}).create();
				dialogStartAge.show();
				// The size is set after show(), as a fraction of DPIUtil's width and height: 85%
				// wide and 60% tall.
				dialogStartAge.getWindow().setLayout(
						(int) (DPIUtil.getWidth() * 0.85),
						(int) (DPIUtil.getHeight() * 0.6));
				break;

			case R.id.tvStopAge:
				AlertDialog dialogStopAge = new CusAlertDialog.Builder(
						PersonalSettingActivity.this)
						.setTitle("请选择结束年龄")
						.setItems(agearr,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The end year is chosen from the same list, independently
										// of the start year.
										userInfo
												.setiAgeEnd(agearr[which]);
										tvStopAge.setText(userInfo
												.getiAgeEnd());

									}
								}).create();
				dialogStopAge.show();
				dialogStopAge.getWindow().setLayout(
						(int) (DPIUtil.getWidth() * 0.85),
						(int) (DPIUtil.getHeight() * 0.6));
				break;
			}
		}
	};

}
