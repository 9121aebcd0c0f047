/*
 * Runs a two-stage sign-up screen. On creation it reads the saved phone, code and push token from
 * shared preferences, starts a 60-second resend countdown and shows the verification-code panel.
 * When the server accepts the typed code, that panel is swapped for the profile panel and the
 * password is stored. The profile panel collects a portrait, nickname, gender, birthday and
 * hometown. The portrait and hometown arrive through onActivityResult from other activities and
 * the birthday from a picker dialog. register() sends all of these fields as a multipart request,
 * and the activity then finishes with RESULT_OK and the server reply, or with RESULT_CANCELED on
 * back.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.DateTimePickDialogUtil;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.interactive.BitmapTransTask;
import com.brarilor.friend91.utils.interactive.BitmapUtil;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private TextView txtAgreement;
	private Button btBtnextStep;
	private TextView tvTitle, tvImport, tvCountdown;
	private Button btRegistered;
	private RadioGroup rgSex;
	private RadioButton rbMale, rbFemale;
	private EditText etVreificationCode, etPassword, etName;
	private RelativeLayout rlVerificationCode, rlRegistered;
	private String phone;
	private String code;
	private String uname;
	private String token;
	/**
	 * Timer that currently drives tvCountdown; a successful resend replaces it with a new instance
	 * rather than restarting this one.
	 */
	private MyCount mc;
	/**
	 * Created when the activity is constructed, so its runnables run on the main thread and may
	 * touch views directly.
	 */
	private Handler handler = new Handler();
	private ProgressDialog progressDialog;
	/**
	 * 1 for male, 0 for female, sent as "gender"; if the radio group is never changed, the default
	 * 1 is sent.
	 */
	private int sex = 1;
	/**
	 * Birthday in "yyyy-MM-dd HH:mm" form for the request; stays null until the picker returns a
	 * value.
	 */
	private String time;
	/**
	 * Hometown returned by SelectCityActivity; the register button refuses to proceed while this
	 * is null.
	 */
	private String address;
	private TextView tvAddress;
	private TextView tvTime;
	public static final int CODE_OF_PHOTO = 0x00;
	public static final int CODE_OF_CAMERA = 0x01;
	public static final int CODE_SET_PLACE = 0x14;
	public static final int CODE_OF_SEND = 0x02;
	public static final int CODE_OF_PREVIEW = 0x03;
	public static final int CODE_OF_PIC_SELECTOR = 0x14;// 照片选择
	public static final int CODE_OF_UPDATAVIEW = 0x134;

	private String photoUrl;// 返回的裁剪后地址

	private String photoOriUrl;// 返回的原地址

	private ImageView ivPortrait;
	private AlertDialog menuDialog;// 选择对话框
	private MainTitle mainTitle;
	/**
	 * Maps the checked id to sex and moves the tick icon into the right-hand compound drawable of
	 * the chosen button, clearing it on the other.
	 */
	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			boolean isMale = (checkedId == R.id.rbMale);
			sex = isMale ? 1 : 0;
			Resources res = getResources();
			Drawable noTick = res.getDrawable(R.drawable.icon_sex_no);
			Drawable tick = res.getDrawable(R.drawable.icon_sex_yes);
			if (isMale) {
				rbMale.setCompoundDrawablesWithIntrinsicBounds(null, null, tick,
						null);
				rbFemale.setCompoundDrawablesWithIntrinsicBounds(null, null,
						noTick, null);
			} else {
				rbMale.setCompoundDrawablesWithIntrinsicBounds(null, null,
						noTick, null);
				rbFemale.setCompoundDrawablesWithIntrinsicBounds(null, null,
						tick, null);
			}
		}
	};
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivPortrait:
				RegisterActivity.this.reflashImg();
				break;
			case R.id.tvTime:
				// Seeds the picker from the shown birthday, converted from the "yyyy年MM月dd日 HH:mm"
				// display form to "yyyy-MM-dd HH:mm". While the text is empty it uses
				// ResUtil.getCurTime with the argument -18 instead.
				DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(
						RegisterActivity.this, StringHelper.isNullOrEmpty(
								RegisterActivity.this.tvTime.getText()
										.toString()) ? ResUtil
								.getCurTime("yyyy-MM-dd HH:mm", -18) : ResUtil
								.getCurTime(RegisterActivity.this.tvTime
										.getText().toString(),
										"yyyy年MM月dd日 HH:mm",
										"yyyy-MM-dd HH:mm"), true);
				AlertDialog dateDialog = dateTimePickDialogUtil
						.dateTimePicKDialog(
								new DateTimePickDialogUtil.IDateDialogResult() {
									public void onPicked(String s) {
										// Sets time and tvTime together in one runnable, so they
										// always agree; the register check tests the text but
										// sends time.
										RegisterActivity.this.handler
												.postDelayed(
														new Runnable() {
															public void run() {
																RegisterActivity.this.time = ResUtil
																		.getCurTime(
																				s, 
																				"yyyy年MM月dd日 HH:mm",
																				"yyyy-MM-dd HH:mm");
																RegisterActivity.this.tvTime
																		.setText(s);
															}
														}, 30L);
									}

									public void onCancel() {
									}
								});
				// The dialog window is sized after creation to 90% of DPIUtil's width and 70% of
				// its height, e.g. 1080x1920 gives 972x1344.
				dateDialog

						.getWindow().setLayout(
								(int) (DPIUtil.getWidth() * 0.9D),
								(int) (DPIUtil.getHeight() * 0.7D));
				break;
			case R.id.tvAddress:
				Intent intent = new Intent(RegisterActivity.this,
						SelectCityActivity.class);
				RegisterActivity.this.startActivityForResult(intent, CODE_SET_PLACE);
				break;
			// Taps count only after MyCount.onFinish has set the resend label; while ticking, the
			// text reads "N秒后重发", so the tap is ignored.
			case R.id.tvCountdown:
				if (RegisterActivity.this.tvCountdown.getText().toString()
						.equals("重新发送"))
					RegisterActivity.this.AgainSend();
				break;
			case R.id.btBtnextStep:
				// An empty password blocks the server check; the code field itself is not checked
				// locally, and the server judges it. The keyboard is hidden in both branches.
				if (RegisterActivity.this.etPassword.getText().toString()
						.equals("")) {
					Toast.makeText(RegisterActivity.this,
							R.string.import_password, Toast.LENGTH_SHORT).show();
				} else {
					RegisterActivity.this.VreificationCode();
				}
				InputMethodManager imm = (InputMethodManager) RegisterActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(RegisterActivity.this
						.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btRegistered:
				// Checks run in order: portrait, then birthday text, then hometown, and only the
				// first missing one gets a toast. Nickname is not checked. The progress dialog is
				// shown first, and register() runs 10 ms later via the handler; its callback
				// dismisses the dialog.
				if (RegisterActivity.this.photoUrl != null)
					if (!"".equals(RegisterActivity.this.tvTime.getText().toString())) {
						if (RegisterActivity.this.address != null) {
							RegisterActivity.this.progressDialog = ProgressDialog
									.show(RegisterActivity.this, "", "请稍候...",
											true, true);
							RegisterActivity.this.progressDialog.show();
							RegisterActivity.this.handler.postDelayed(
									new Runnable() {
										public void run() {
											RegisterActivity.this.register();
										}
									}, 10L);
						} else {
							Toast.makeText(RegisterActivity.this, "请选择地址",
									Toast.LENGTH_SHORT).show();
						}
					} else
						Toast.makeText(RegisterActivity.this, "请选择出生日期",
								Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(RegisterActivity.this, "头像不能为空",
							Toast.LENGTH_SHORT).show();
				break;
			// 注册协议
			case R.id.txtAgreement:
				Intent agreementIntent = new Intent(RegisterActivity.this,
						WebActivity.class);

				// The agreement page URL travels under "wv_content_url"; onActivityResult has no
				// case for this request code, so its result is ignored.
				agreementIntent.putExtra("wv_content_url",
						ResUtil.getReqUrl("agreement.html"));
				RegisterActivity.this.startActivityForResult(agreementIntent, ContActivity.ACCOUNT_AGREEMENT_REQUEST_CODE);
				break;
			}
		}
	};

	/**
	 * Only RESULT_OK results are handled, so a cancelled pick leaves address, photoUrl and
	 * photoOriUrl unchanged. A photo result stores both the cropped and the original path, then
	 * decodes the cropped file in mode 1 for display; on failure the previous image stays.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK)
			switch (requestCode) {

			case CODE_SET_PLACE:
				if (data != null) {
					this.address = data.getStringExtra("selectCity");
					this.tvAddress.setText(this.address);
				}
				break;
			case ContActivity.CODE_OF_PIC_SELECTOR:
				if (data != null) {
					photoUrl = data.getStringExtra("uri");
					photoOriUrl = data.getStringExtra("ori_uri");
					BitmapTransTask bitmapTransTask = new BitmapTransTask(this,
							1, photoUrl, new BitmapTransTask.IOperateListener() {
								@Override
								public void onSucc(Bitmap data) {
									// 设置到页面显示
									ivPortrait.setImageBitmap(data);
								}

								@Override
								public void onFail(String err) {

								}
							});
					bitmapTransTask.execute();
				}
				break;
			}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		initCtrls();
	}

	/**
	 * Back is consumed here and always reports RESULT_CANCELED to the caller; other keys fall
	 * through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToHome();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void backToHome() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void initCtrls() {
		// Values come back in key order; "phone" is requested twice, so phone and uname hold the
		// same stored value.
		String[] vs = SPHelper.GetValueByKey(this, new String[] { "phone",
				"code", "pushToken", "phone" });
		this.phone = vs[0];
		this.code = vs[1];
		this.token = vs[2];
		this.uname = vs[3];
		txtAgreement = (TextView) findViewById(R.id.txtAgreement);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvImport = (TextView) findViewById(R.id.tvImport);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvCountdown = (TextView) findViewById(R.id.tvCountdown);
		etName = (EditText) findViewById(R.id.etName);
		btRegistered = (Button) findViewById(R.id.btRegistered);
		btBtnextStep = (Button) findViewById(R.id.btBtnextStep);
		etVreificationCode = (EditText) findViewById(R.id.etVreificationCode);
		etPassword = (EditText) findViewById(R.id.etPassword);
		rlVerificationCode = (RelativeLayout) findViewById(R.id.rlVerificationCode);
		rlRegistered = (RelativeLayout) findViewById(R.id.rlRegistered);
		ivPortrait = (ImageView) findViewById(R.id.ivPortrait);
		rgSex = (RadioGroup) findViewById(R.id.rgSex);
		rbMale = (RadioButton) findViewById(R.id.rbMale);
		rbFemale = (RadioButton) findViewById(R.id.rbFemale);
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		// 默认头像
		BitmapTransTask bitmapTransTask = new BitmapTransTask(this, 0,
				R.drawable.default_comment_user_man_icon, new BitmapTransTask.IOperateListener() {
					@Override
					public void onSucc(Bitmap data) {
						// 设置到页面显示
						ivPortrait.setImageBitmap(data);
					}

					@Override
					public void onFail(String err) {

					}
				});
		bitmapTransTask.execute();

		btRegistered.setOnClickListener(onClickListener);
		btBtnextStep.setOnClickListener(onClickListener);
		ivPortrait.setOnClickListener(onClickListener);
		tvTime.setOnClickListener(onClickListener);
		tvAddress.setOnClickListener(onClickListener);
		tvCountdown.setOnClickListener(onClickListener);
		txtAgreement.setOnClickListener(onClickListener);
		rgSex.setOnCheckedChangeListener(listener);
		tvTitle.setText(getString(R.string.main_registered));
		tvImport.setText("请查看手机" + this.phone + "收到的验证码");
		this.mainTitle.hideOther();
		this.mainTitle.Finish();
		// The countdown starts as soon as the screen opens, so resend stays unavailable for the
		// first 60 seconds, ticking once per second.
		this.mc = new MyCount(60000L, 1000L);
		this.mc.start();
	}

	/**
	 * 更换图片
	 * 
	 */
	public void reflashImg() {
		// Index 0 (album) launches PhotoFactoryActivity with mode 0 and index 1 (camera) with mode
		// 1. Both use ContActivity.CODE_OF_PIC_SELECTOR, which onActivityResult handles.
		CharSequence[] items = new CharSequence[2];
		items[0] = getString(R.string.photo);
		items[1] = getString(R.string.camera);
		menuDialog = new CusAlertDialog.Builder(this)
				.setTitle(getString(R.string.change_img_source))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							RegisterActivity.this
									.startActivityForResult(
											new Intent(RegisterActivity.this,
													PhotoFactoryActivity.class)
													.putExtra("mode", 0), ContActivity.CODE_OF_PIC_SELECTOR);
						else
							RegisterActivity.this
									.startActivityForResult(
											new Intent(RegisterActivity.this,
													PhotoFactoryActivity.class)
													.putExtra("mode", 1), ContActivity.CODE_OF_PIC_SELECTOR);
					}
				}).create();
		menuDialog.show();
	}

	/**
	 * 校验验证码
	 */
	public void VreificationCode() {
		// Sends type=verifycode with the URL-encoded phone and typed code. On "succ", the typed
		// code is copied into code for register(), the panels are swapped and the password is
		// persisted. Any other code toasts the server's result text. Parse errors are swallowed
		// and leave the code panel showing.
		reqData req = new reqData(ResUtil.getServiceUrl(257) + "?type="
				+ "verifycode" + "&uname=" + ResUtil.UrlEncode(this.phone)
				+ "&code="
				+ ResUtil.UrlEncode(this.etVreificationCode.getText()
						.toString()));
		AsyncNetRequest request = new AsyncNetRequest(req,
				new HttpHelper.NetResultCallback() {
					public void resultArrived(String status, String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.get("code").toString().equals("succ")) {
								String re = jsonObject.getString("result");
								if (re != null) {
									code = etVreificationCode.getText().toString();
									rlVerificationCode.setVisibility(View.GONE);
									rlRegistered.setVisibility(View.VISIBLE);
									SPHelper.PutValue(RegisterActivity.this,
											"password", etPassword.getText()
													.toString());
								}
							} else {
								Toast.makeText(RegisterActivity.this,
										jsonObject.getString("result"), Toast.LENGTH_LONG)
										.show();
							}
						} catch (Exception e) {
						}
					}
				});
		request.getResult();
	}

	/**
	 * 注册
	 */
	public void register() {
		// Starts from ResUtil.getParams and adds the form fields, each URL-encoded except gender
		// and uploadMode.
		Map<String, String> params = ResUtil.getParams(this);
		params.put("uname", ResUtil.UrlEncode(this.phone));
		params.put("code", ResUtil.UrlEncode(this.code));
		params.put("pwd",
				ResUtil.UrlEncode(this.etPassword.getText().toString()));
		params.put("nickname",
				ResUtil.UrlEncode(this.etName.getText().toString()));
		params.put("token", ResUtil.UrlEncode(this.token));
		params.put("gender", this.sex + "");
		params.put("birthday", ResUtil.UrlEncode(this.time));
		params.put("hometown", ResUtil.UrlEncode(this.address));
		params.put("uploadMode", "1");

		reqData req = new reqData(ResUtil.getReqUrl(257, "register"), null,
				params);
		// The file key is a prefix plus the path's extension, e.g. "/s/crop.png" becomes
		// "normal.png".
		Map<String, File> files = new HashMap<String, File>();// post上传文件
		if (!StringHelper.isNullOrEmpty(photoUrl))
			files.put("normal" + photoUrl.substring(photoUrl.lastIndexOf(".")),
					new File(photoUrl));
		// The original is scaled with 480 and 800 as limits and written as JPEG quality 70 beside
		// it, with "x2" before the extension: "/s/a.jpg" becomes "/s/ax2.jpg" under key "big.jpg".
		// If writing fails, the error is logged and the request goes out with only the cropped
		// file.
		if (!StringHelper.isNullOrEmpty(photoOriUrl)) {
			try {
				Bitmap bm = BitmapUtil.getScaleBitmap(photoOriUrl, 480, 800);
				String lext = photoOriUrl.substring(photoOriUrl.lastIndexOf("."));
				File imgFile = new File(photoOriUrl
						.replace(lext, "x2" + lext));
				imgFile.createNewFile();

				FileOutputStream ostream;
				ostream = new FileOutputStream(imgFile);
				bm.compress(Bitmap.CompressFormat.JPEG, 70, ostream);
				ostream.close();
				files.put("big" + lext, imgFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		req.setFiles(files);
		AsyncNetRequest request = new AsyncNetRequest(req,new HttpHelper.NetResultCallback() {
					@Override
					public void resultArrived(String messageCode,
							String message) {
						// The dialog is dismissed before parsing, so it closes on every outcome.
						// Success needs code "succ" and a non-empty result; the whole reply is
						// then handed back to the caller as "regResult". Any other outcome,
						// including unparsable JSON, shows a toast and keeps the screen open.
						if (RegisterActivity.this.progressDialog != null)
							RegisterActivity.this.progressDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(message);
							if (jsonObject.get("code").toString().equals("succ")) {
								String ret = jsonObject.getString("result");
								if (!StringHelper.isNullOrEmpty(ret)) {
									Intent intent = new Intent();
									intent.putExtra("regResult", message);
									RegisterActivity.this.setResult(RESULT_OK, intent);
									RegisterActivity.this.finish();
								} else {
									RegisterActivity.this.showError("请稍候重试");
								}
							} else {
								RegisterActivity.this.showError(jsonObject
										.getString("result"));
							}
						} catch (Exception e) {
							RegisterActivity.this.showError("请稍候重试");
						}
					}
				});
		request.getResult();
	}

	/**
	 * toast错误提示
	 */
	void showError(String err) {
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 重发验证码
	 */
	public void AgainSend() {
		// Resend uses type=getvcode with uname, not URL-encoded, and mode=0. On success a fresh
		// 60-second MyCount starts. Failures are silent and the label keeps its resend text, so
		// the user can tap again.
		reqData req = new reqData(ResUtil.getServiceUrl(257) + "?" + "type="
				+ "getvcode" + "&phone=" + this.uname + "&mode=0");
		AsyncNetRequest request = new AsyncNetRequest(req,new HttpHelper.NetResultCallback() {
					@Override
					public void resultArrived(String messageCode,
							String message) {
						try {
							JSONObject jsonObject = new JSONObject(message);
							if (jsonObject.get("code").toString().equals("succ")) {
								String re = jsonObject.getString("result");
								if (re != null) {
									RegisterActivity.this.mc = new MyCount(
											60000L, 1000L);
									RegisterActivity.this.mc.start();
									Toast.makeText(RegisterActivity.this,
											"发送成功", Toast.LENGTH_LONG).show();
								}
							}
						} catch (Exception e) {
						}
					}
				});
		request.getResult();
	}

	/**
	 * onTick shows whole seconds through integer division, e.g. 59400 ms gives "59秒后重发". onFinish
	 * sets the resend label, which the tvCountdown click branch matches exactly.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			RegisterActivity.this.mc.cancel();
			RegisterActivity.this.tvCountdown.setText("重新发送");
		}

		public void onTick(long millisUntilFinished) {
			RegisterActivity.this.tvCountdown.setText(millisUntilFinished
					/ 1000L + "秒后重发");
		}
	}
}
