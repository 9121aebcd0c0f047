/*
 * Collects a profile for an account that arrives from a third-party sign-in and registers it with
 * the server. getOpenData reads the platform id, token, nickname, gender and avatar URL from the
 * launching intent and fills the form through the processAuthData method. That method also starts
 * a first request at once, using the AsyncTask of the same name, with empty birthday and hometown.
 * If the server answers "fail" at step 0 with a positive uid, the task keeps the returned data as
 * uname and sets openLoginData, so the next request carries them; that request is sent by the
 * register button once a birthday and a place are chosen. Fields such as nickName, gender,
 * birthday, hometown, photoUrl and photoOriUrl are written on the main thread before the task
 * executes and are read in doInBackground.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.net.BbSite;
import com.brarilor.friend91.net.DateTimePickDialogUtil;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.ImageCache;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.interactive.BitmapTransTask;
import com.brarilor.friend91.utils.interactive.BitmapUtil;
import com.brarilor.friend91.utils.interactive.DPIUtil;
import com.brarilor.friend91.utils.sns.AuthResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 第三方登陆补充信息
 */
public class OpenLoginActivity extends Activity {

    /**
     * Which sex icon is ticked is changed only by switchSexStatus; the platform gender also sets
     * the radio check.
     */
    private MainTitle mainTitle;
    private ImageView ivPortrait;
    private TextView txtAddress;
    private TextView txtTime;
    private EditText etName;
    private RadioGroup rgSex;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private Button btnRegistered;
    private Drawable noTick;  //定义性别checkbox未选中状态Drawable
    private Drawable tick;    //定义性别checkbox选中状态Drawable

    /**
     * 1 is male and 0 is female; only the radio group listener changes it, also when the platform
     * gender is checked at start.
     */
    private int sex = 1;    // 默认是男性
    /**
     * Third-party identity and profile values: getOpenData fills them from the intent, the
     * register button overwrites nickName, gender, birthday and hometown, and the task sends all
     * of them.
     */
    String openId;
    String openPlatform;
    String nickName;
    String token;
    boolean gender;
    String headImgUrl;
    String birthday;
    String hometown;

    /**
     * Stays null until a city comes back from SelectCityActivity, and the register button refuses
     * to send while it is null.
     */
    private String address; // 所在地
    /**
     * Birthday in yyyy-MM-dd HH:mm form, converted from the shown text when a date is picked; it
     * becomes birthday on register.
     */
    private String time;
    /**
     * Set from the picker result; when non-empty it is uploaded as the normal image instead of the
     * downloaded platform avatar.
     */
    private String photoUrl;
    private ProgressDialog progressDialog;
    /**
     * When set, a scaled copy of this image is uploaded as the big image.
     */
    private String photoOriUrl;
    private AlertDialog menuDialog;

    public static final int CODE_OF_PHOTO = 0;
    public static final int CODE_SET_PLACE = 20;

    /**
     * Holds 0 until a fail reply at step 0 with a positive uid sets it to 1; a later succ reply
     * passes it on as the OpenLoginData extra, false for 0 and true otherwise.
     */
    private int openLoginData = 0;
    /**
     * Created during field initialisation on the main thread, so its delayed runnables run there
     * and may touch views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are used, so a cancelled pick leaves the address and the photo as
        // they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_SET_PLACE:
                    if (data != null) {
                        address = data.getStringExtra("selectCity");
                        txtAddress.setText(address);
                    }
                    break;
                // The request code reflashImg uses for PhotoFactoryActivity.
                case ContActivity.CODE_OF_PIC_SELECTOR:
                    if (data != null) {
                        photoUrl = data.getStringExtra("uri");
                        photoOriUrl = data.getStringExtra("ori_uri");
                        // The task with mode 1 turns photoUrl into the portrait bitmap for display
                        // only; the upload reads photoUrl itself, and a failure leaves the old
                        // portrait.
                        BitmapTransTask task = new BitmapTransTask(OpenLoginActivity.this, 1,
                            photoUrl, new BitmapTransTask.IOperateListener() {
                                @Override
                                public void onSucc(Bitmap bm) {
                                    ivPortrait.setImageBitmap(bm);
                                }

                                @Override
                                public void onFail(String result) {

                                }
                            });
                        task.execute();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.open_login);

        // initCtrls must run first, because getOpenData writes into etName and the radio group,
        // and switchSexStatus needs the tick drawables.
        initCtrls();
        getOpenData();
    }

    private void initCtrls() {
        mainTitle = (MainTitle)findViewById(R.id.mainTitle);
        ivPortrait = (ImageView)findViewById(R.id.ivPortrait);
        txtAddress = (TextView)findViewById(R.id.txtAddress);
        txtTime = (TextView)findViewById(R.id.txtTime);
        etName = (EditText)findViewById(R.id.etName);
        rgSex = (RadioGroup)findViewById(R.id.rgSex);
        rbMale = (RadioButton)findViewById(R.id.rbMale);
        rbFemale = (RadioButton)findViewById(R.id.rbFemale);
        btnRegistered = (Button)findViewById(R.id.btnRegistered);

        mainTitle.setTitleText(getString(R.string.main_registered));  //注册
        mainTitle.hideOther();
        mainTitle.Finish();

        ivPortrait.setOnClickListener(onClickListener);
        txtAddress.setOnClickListener(onClickListener);
        txtTime.setOnClickListener(onClickListener);
        btnRegistered.setOnClickListener(onClickListener);

        // Registered before getOpenData checks the platform gender, so that check also updates
        // sex.
        rgSex.setOnCheckedChangeListener(listener);

        Resources res = getResources();
        noTick = res.getDrawable(R.drawable.icon_sex_no);
        tick = res.getDrawable(R.drawable.icon_sex_yes);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivPortrait:  // 头像
                    reflashImg();
                    break;
                case R.id.txtAddress:  // 所在地
                    Intent intent = new Intent(OpenLoginActivity.this, SelectCityActivity.class);
                    startActivityForResult(intent,CODE_SET_PLACE);
                    break;
                case R.id.txtTime:  // 生日
                    // Starts from ResUtil.getCurTime with -18 when no date is shown yet, otherwise
                    // from the shown date converted back to yyyy-MM-dd HH:mm.
                    DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(
                        OpenLoginActivity.this,
                        StringHelper.isNullOrEmpty(txtTime.getText().toString()) ?
                            ResUtil.getCurTime("yyyy-MM-dd HH:mm", -18) :
                            ResUtil.getCurTime(txtTime.getText().toString(), "yyyy年MM月dd日 HH:mm",
                                "yyyy-MM-dd HH:mm"), true);

                    AlertDialog dialog = dateTimePickDialogUtil.dateTimePicKDialog(new DateTimePickDialogUtil.IDateDialogResult() {

                        @Override
                        public void onPicked(final String time) {
                            // Applied 30 ms later on the main thread: the label keeps the picked
                            // text, and the time field gets it converted with the two patterns,
                            // e.g. 1990年05月01日 08:00 becomes 1990-05-01 08:00.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    OpenLoginActivity.this.time = ResUtil.getCurTime(time, "yyyy年MM月dd日 HH:mm", "yyyy-MM-dd HH:mm");
                                    txtTime.setText(time);
                                }
                            }, 30);
                        }

                        @Override
                        public void onCancel() {

                        }

                    });
                    Window window = dialog.getWindow();
                    // Sizes the dialog to 90% of the DPIUtil width and 70% of its height, e.g.
                    // 1080 by 1920 gives 972 by 1344.
                    window.setLayout((int) (DPIUtil.getWidth() * 0.9), (int) (DPIUtil.getHeight() * 0.7));
                    break;
                case R.id.btnRegistered:  // 注册
                    // The birthday is checked through the shown text, which is set together with
                    // the time field, and the place is checked through the address field.
                    if ("".equals(txtTime.getText().toString())){
                        Toast.makeText(OpenLoginActivity.this, "请选择出生日期", Toast.LENGTH_SHORT).show();
                    }else if (null == address){
                        Toast.makeText(OpenLoginActivity.this, "请选择地址", Toast.LENGTH_SHORT).show();
                    }else {
                        // A cancelable dialog that stays until the task's onPostExecute dismisses
                        // it.
                        progressDialog = ProgressDialog.show(OpenLoginActivity.this, "", "请稍候...", true, true);
                        progressDialog.show();
                        // The form values are copied into the shared fields on the main thread
                        // before the task starts, so doInBackground sends the user's choices
                        // instead of the platform ones.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nickName = etName.getText().toString();
                                if (1 == sex) {
                                    gender = true;
                                } else
                                    gender = false;
                                birthday = time;
                                hometown = address;

                                new processAuthData().execute();
                            }
                        }, 10);
                    }
                    break;
            }
        }
    };

    RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            boolean sexBoolean = checkedId == R.id.rbMale;
            // The male button maps to 1; any other checked id, the female one included, maps to 0.
            sex = sexBoolean ? 1 : 0;
            switchSexStatus(sexBoolean);
        }
    };

    //设置性别图标
    private void switchSexStatus(boolean sexBoolean) {
        // Only the right-side drawable changes, and exactly one of the two buttons shows the tick.
        if (sexBoolean) {
            rbMale.setCompoundDrawablesWithIntrinsicBounds(null, null, tick, null);
            rbFemale.setCompoundDrawablesWithIntrinsicBounds(null, null, noTick, null);
        } else {
            rbMale.setCompoundDrawablesWithIntrinsicBounds(null, null, noTick, null);
            rbFemale.setCompoundDrawablesWithIntrinsicBounds(null, null, tick, null);
        }
    }

    private void getOpenData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras come back null, except gender, which defaults to true and so to male.
            openId = intent.getStringExtra("openid");
            openPlatform = intent.getStringExtra("openplatform");
            nickName = intent.getStringExtra("nickname");
            token = intent.getStringExtra("token");
            gender = intent.getBooleanExtra("gender", true);
            headImgUrl = intent.getStringExtra("headImagUrl");
            // 第三方登陆没有的信息，设成空
            birthday = "";
            hometown = "";

            // Calls the method of this name, which fills the form and sends the first request with
            // an empty birthday and hometown.
            processAuthData();
        }
        // Assigned after the task starts but before onCreate returns; onPostExecute runs later on
        // the main thread, so it finds and dismisses this dialog.
        progressDialog = ProgressDialog.show(OpenLoginActivity.this, "", "数据处理中，请稍候...", true, true);
        progressDialog.show();
    }

    private void processAuthData() {
        etName.setText(nickName);
        // The icons are set directly because check() below does not fire the listener when that
        // button is already checked.
        switchSexStatus(gender);
        rgSex.check(gender ? R.id.rbMale : R.id.rbFemale);

        // The task with mode 2 shows the platform avatar from headImgUrl; the upload downloads the
        // avatar again in getNetworkFile.
        BitmapTransTask task = new BitmapTransTask(OpenLoginActivity.this, 2,
            headImgUrl, new BitmapTransTask.IOperateListener() {
                @Override
                public void onSucc(Bitmap bm) {
                    ivPortrait.setImageBitmap(bm);
                }

                @Override
                public void onFail(String result) {

                }
            });
        task.execute();

        // Here new names the AsyncTask, not this method.
        new processAuthData().execute();
    }

    /**
     * 拍照和相册
     */
    public void reflashImg() {
        CharSequence[] items = {getString(R.string.photo), getString(R.string.camera)};
        menuDialog = new CusAlertDialog.Builder(OpenLoginActivity.this).setTitle(getString(R.string.change_img_source))
            .setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The first item opens PhotoFactoryActivity with mode 0 and the second with
                    // mode 1; both return under CODE_OF_PIC_SELECTOR to onActivityResult.
                    if (which == 0) {
                        startActivityForResult(new Intent(OpenLoginActivity.this, PhotoFactoryActivity.class).putExtra("mode",
                            0), ContActivity.CODE_OF_PIC_SELECTOR);
                    } else {
                        startActivityForResult(new Intent(OpenLoginActivity.this, PhotoFactoryActivity.class).putExtra("mode",
                            1), ContActivity.CODE_OF_PIC_SELECTOR);
                    }
                }
            }).create();
        menuDialog.show();
    }

    // 可能在后台线程调用，切换到主线程显示
    void showError(final String err) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OpenLoginActivity.this, err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    File getNetworkFile(String path) {
        // The remote image is cached at the path that ImageCache.getImageUri gives for the URL,
        // re-encoded as PNG at quality 100.
        File f = new File(ImageCache.getImageUri(path));
        try {
            HttpEntity entity = new BbSite().getHttpEntity(path);
            // No body, or one that is no picture, writes nothing.
            Bitmap bm = entity == null ? null : BitmapFactory.decodeStream(entity.getContent());
            // The file is returned whether or not anything was written, so callers check its
            // length before uploading it.
            if (bm == null)
                return f;
            FileOutputStream fos = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * This always returns true, so onPostExecute only dismisses the dialog. Results reach the user
     * through the main screen (and setResult) or showError, also when the request or its reply fails.
     */
    class processAuthData extends AsyncTask<String[], Void, Boolean> {
        @Override
        protected Boolean doInBackground(String[]... params) {
            // Text values are URL-encoded; gender is sent as the literal true or false.
            Map<String, String> map = ResUtil.getParams(OpenLoginActivity.this);
            map.put("openid", ResUtil.UrlEncode(openId));
            map.put("openplatform", ResUtil.UrlEncode(openPlatform));
            map.put("token", ResUtil.UrlEncode(token));
            map.put("pushtoken", ResUtil.UrlEncode(SPHelper.GetValueByKey(OpenLoginActivity.this, "pushToken")));
            map.put("nickname", ResUtil.UrlEncode(nickName));
            map.put("gender", (gender) + "");
            map.put("birthday", ResUtil.UrlEncode(birthday));
            map.put("hometown", ResUtil.UrlEncode(hometown));
            // uname is empty on the first request and carries the data of a step 0 fail reply
            // afterwards.
            map.put("uname", ResUtil.UrlEncode(uname));

            Map<String, File> files = new HashMap<String, File>();
            // Becomes non-null only when the platform avatar is downloaded, which happens only
            // without a picked photo; the big branch below reuses it.
            File normalFile = null;
            if (!StringHelper.isNullOrEmpty(photoUrl)) {
                // The part name is normal followed by the extension that getFileExtends returns
                // for the path.
                files.put("normal" + ResUtil.getFileExtends(photoUrl), new File(photoUrl));
            } else {
                if (!StringHelper.isNullOrEmpty(headImgUrl)) {
                    normalFile = getNetworkFile(headImgUrl);
                    if (normalFile != null && normalFile.length() > 0) {
                        files.put("normal" + ResUtil.getFileExtends(normalFile.getPath()), normalFile);
                    }
                }
            }

            if (!StringHelper.isNullOrEmpty(photoOriUrl)) {
                Bitmap dst = null;
                try {
                    // Scales the original to bounds 480 and 800 and saves it as JPEG quality 70
                    // beside it, with x2 put before the extension text; every occurrence of that
                    // text in the path is replaced, and a failed write leaves the big part out.
                    dst = BitmapUtil.getScaleBitmap(photoOriUrl, 480, 800);
                    String ext = ResUtil.getFileExtends(photoOriUrl);
                    File f = new File(photoOriUrl.replace(ext, "x2" + ext));
                    f.createNewFile();
                    FileOutputStream fos = new FileOutputStream(f);
                    dst.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    fos.close();
                    files.put("big" + ext, f);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Without an original, the downloaded avatar is also sent as big; if a photo was
                // picked without an original, normalFile is null and no big part is sent.
                if (!StringHelper.isNullOrEmpty(headImgUrl)) {
                    if (normalFile != null && normalFile.length() > 0) {
                        files.put("big" + ResUtil.getFileExtends(normalFile.getPath()), normalFile);
                    }
                }
            }

            try {
                // A blocking multipart post to request 257 openlogin; any failure here or in
                // parsing falls to the catch below.
                String json = HttpHelper.post(OpenLoginActivity.this, ResUtil.getReqUrl(257, "openlogin"), map, files);
                JSONObject jsonObject = new JSONObject(json);
                // On success, the whole response goes back as "regResult", the profile is stored as
                // LoginActivity stores it, the main screen opens and this one closes, but only if
                // "result" is non-empty.
                if (jsonObject.get("code").toString().equals("succ")) {
                    String result = jsonObject.getString("result");
                    if (!StringHelper.isNullOrEmpty(result)) {
                        Intent intent = new Intent();
                        intent.putExtra("regResult", json);
                        if (openLoginData == 0) {
                            intent.putExtra("OpenLoginData", false);
                        } else {
                            intent.putExtra("OpenLoginData", true);
                        }
                        setResult(RESULT_OK, intent);
                        // The result must hold a JSON object here; a plain string throws and ends
                        // in the catch with the retry message.
                        UserInfo userInfo = new UserInfo(jsonObject.getJSONObject("result"));
                        LoginActivity.storeProfile(OpenLoginActivity.this, userInfo);
                        startActivity(new Intent(OpenLoginActivity.this, ContActivity.class));
                        OpenLoginActivity.this.finish();
                    } else {
                        showError(jsonObject.getString("result"));
                    }
                } else if (jsonObject.get("code").toString().equals("fail")) {
                    // On fail, result is parsed into AuthResult and its step picks the message.
                    JSONObject jobj = jsonObject.getJSONObject("result");
                    AuthResult res = new AuthResult(jobj);
                    if (res.getStep() == 0) {
                        if (res.getUid() > 0) {
                            // Step 0 with a positive uid keeps the flag and uname for the register
                            // request, and the toast asks the user to complete the data.
                            openLoginData = 1;
                            uname = res.getData();
                            showError("授权成功，请完善数据");
                        } else if (res.getUid() <= 0) {
                            showError(res.getData());
                        }
                    } else if (res.getStep() == 1) {
                        // Step 1 shows a fixed save-failed message; other steps, and codes other
                        // than succ or fail, show nothing.
                        showError("数据保存失败");
                    } else if (res.getStep() == -1) {
                        showError(res.getData());
                    }
                }
            } catch (Exception e) {
                // No network, or a reply that is not the JSON expected
                showError("请稍候重试");
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // Dismisses the dialog shown before the task started, whatever the outcome.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Sent as the uname parameter; doInBackground writes it on a step 0 fail reply, and the next
     * request reads it.
     */
    String uname = "";
}
