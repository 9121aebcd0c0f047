/*
 * Shows the user's own QR code, fetched from the server, with the stored nickname and photo, and
 * offers two actions: invite others or scan someone's code. A scanned string is fetched only if
 * its host equals the service host. A "succ" reply opens FateResultActivity with a FateInfo and
 * isMaster true. A broadcast receiver registered at creation also opens that screen, with isMaster
 * false, when a fate push arrives. WeChat setup and its share-result receiver are deferred 30 ms
 * after creation, and both receivers are unregistered in onDestroy.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.draberia.Alter.ui.CusAlertDialog;
import com.draberia.ScaleView.ui.DPIUtil;
import com.draberia.qrcode.v2.activity.CaptureActivity;
import com.brarilor.friend91.model.FateInfo;
import com.brarilor.friend91.model.PushMessageData;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.XCRoundImageView;
import com.brarilor.friend91.ui.view.InviteView;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.service.MsgProcessSignalReceiver;
import com.brarilor.friend91.utils.service.WXShareReceiver;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缘分评测
 *
 */
public class FateEvalActivity extends Activity {
    final static String TAG = "xxxxxx";
    private MainTitle mainTitle;
    private TextView txtSelfName;
    private ImageView imgQRCode;
    private ImageView imgQRCodeFlag;
    private XCRoundImageView imgSelfPic;
    private TextView txtInvite;
    private TextView txtScanner;
    /**
     * Null until the delayed initShare runs; shareContent uses it for type 1 shares.
     */
    private IWXAPI api;

    /**
     * Replaced by a new dialog on every invite tap; the InviteView select callback dismisses it
     * before sharing.
     */
    private AlertDialog dialog;
    /**
     * Created during construction on the main thread, so the runnables posted through it run on
     * the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by evalFate and dismissed at the start of its network callback, whatever the outcome.
     */
    private ProgressDialog progressDialog;
    private WXShareReceiver wxShareReceiver;
    private MsgProcessSignalReceiver signalReceiver;

    /**
     * Shared by both action texts and dispatched by view id; other ids do nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txtInvite:
                    initShareDialog();
                    dialog.show();
                    // The window is sized after show() to 85% of screen width and 30% of height;
                    // on a 1080x1920 screen that is 918x576 px.
                    dialog.getWindow().setLayout((int) (DPIUtil.getWidth() * 0.85), (int) (DPIUtil.getHeight() * 0.3));
                    break;
                case R.id.txtScanner:
                    Intent intent = new Intent(FateEvalActivity.this, CaptureActivity.class);
                    // The code must match the case in onActivityResult, which reads the scanned
                    // text from the "result" extra.
                    startActivityForResult(intent, ContActivity.TOOLS_QRCODE_REQUEST_CODE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed scans return another code and are ignored here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ContActivity.TOOLS_QRCODE_REQUEST_CODE:
                    if (data != null) {
                        // The scanned text is treated as a URL; evalFate decides whether it may be
                        // requested.
                        evalFate(data.getExtras().getString("result"));
                    }
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fate_eval_v2);
        initCtrls();
    }

    @SuppressLint("NewApi")
    private void initCtrls() {
        imgSelfPic = (XCRoundImageView) findViewById(R.id.imgSelfPic);
        imgQRCode = (ImageView) findViewById(R.id.imgQRCode);
        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        txtSelfName = (TextView) findViewById(R.id.txtSelfName);
        txtInvite = (TextView) findViewById(R.id.txtInvite);
        txtScanner = (TextView) findViewById(R.id.txtScanner);
        imgQRCodeFlag = (ImageView) findViewById(R.id.imgQRCodeFlag);

        // Starts the QR code request and fills the name and photo before the layout sizes below
        // are adjusted.
        initData();

        //调整二维码区域宽度
        FrameLayout.LayoutParams lpQr = (FrameLayout.LayoutParams) imgQRCode.getLayoutParams();
        // The QR image is a square 73% of screen width, for example 788 px on a 1080 px wide
        // screen.
        lpQr.width = (int) (DPIUtil.getWidth() * 0.73f);
        lpQr.height = lpQr.width;

        FrameLayout.LayoutParams lpQrFlag = (FrameLayout.LayoutParams) imgQRCodeFlag.getLayoutParams();
        // The flag overlay is a fixed 45 dp square, independent of the QR size.
        lpQrFlag.width = DPIUtil.dip2px(45);
        lpQrFlag.height = lpQrFlag.width;

        imgQRCode.setCropToPadding(true);

        mainTitle.setTitleText("鉴爱神器");
        mainTitle.hideOther();


        // Only fate pushes are handled: their attrs become a FateInfo shown with isMaster false,
        // while plain messages are ignored.
        signalReceiver = new MsgProcessSignalReceiver(this, new MsgProcessSignalReceiver.IXGPushListener() {
            @Override
            public void onMsg(PushMessageData msgData) {
            }

            @Override
            public void onFate(String title, String content, PushMessageData msgData) {
                showFateResult(new FateInfo((JSONObject)msgData.getAttrs()), false);
            }
        });

        // Registered for the lifetime of the activity and released in onDestroy.
        registerReceiver(signalReceiver, new IntentFilter("com.brarilor.f91.android.service.push.signal"));


        // setCompoundDrawables draws with the drawable's own bounds, so each icon is given an
        // explicit 53 dp square first.
        int fsize = 53;
        Drawable shareDrawable = getResources().getDrawable(R.drawable.icon_qr_invite);
        shareDrawable.setBounds(0, 0, DPIUtil.dip2px(fsize), DPIUtil.dip2px(fsize));
        txtInvite.setCompoundDrawables(null, shareDrawable, null, null);

        Drawable qrDrawable = getResources().getDrawable(R.drawable.icon_qr_scan);
        qrDrawable.setBounds(0, 0, DPIUtil.dip2px(fsize), DPIUtil.dip2px(fsize));
        txtScanner.setCompoundDrawables(null, qrDrawable, null, null);

        txtScanner.setOnClickListener(onClickListener);
        txtInvite.setOnClickListener(onClickListener);

        // 异步调用初始化
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initShare();
            }
        }, 30);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // wxShareReceiver is still null if the activity ends before the delayed initShare has run.
        ResUtil.unregisterReceiverSafe(signalReceiver, this);
        ResUtil.unregisterReceiverSafe(wxShareReceiver, this);
    }

    private void initData() {
        Map<String, String> map = ResUtil.getParams(this);

        // Expects JSON with code "succ" and result.qrCodeUrl. Any other reply or a parse error is
        // swallowed, leaving the QR image empty.
        reqData req = new reqData(ResUtil.getReqUrl(259, "getqrcode"), null, map);
        AsyncNetRequest asyncNetRequest = new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {
            @Override
            public void resultArrived(String status, String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getString("code").equals("succ"))
                        ImageLoader.start(jo.getJSONObject("result").getString("qrCodeUrl"), imgQRCode);
                } catch (Exception e) {
                }
            }
        });
        asyncNetRequest.getResult();

        // Values come back in key order: index 1 is nickName, 2 is gender and 3 is headPic, and
        // uid is not used here.
        String[] spVals = SPHelper.GetValueByKey(this, new String[]{"uid", "nickName", "gender", "headPic"});
        txtSelfName.setText(spVals[1]);
        // Gender "1" selects the male colour, and any other value selects the female one.
        txtSelfName.setTextColor(getResources().getColor(getTagColor(spVals[2].equals("1"))));
        ImageLoader.start(spVals[3], imgSelfPic);
    }

    /**
     * 拉取缘分数据
     */
    private void evalFate(String url) {
        // Only URLs on the service host are requested, so codes from other sources produce the
        // error toast without a network call.
        if (!isServiceUrl(url)) {
            showError();
            return;
        }

        // The progress dialog is indeterminate and not cancelable, so the user waits for the
        // callback to dismiss it.
        progressDialog = ProgressDialog.show(this, "", "数据请求中,请稍候...", true, false);
        progressDialog.show();

        Map<String, String> map = ResUtil.getParams(this);

        reqData req = new reqData(url, null, map);
        AsyncNetRequest asyncNetRequest = new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {
            @Override
            public void resultArrived(String status, String result) {
                progressDialog.dismiss();
                try {
                    JSONObject jo = new JSONObject(result);
                    // On "succ" the result object becomes a FateInfo shown with isMaster true.
                    // Other codes and malformed JSON show the error toast.
                    if (jo.getString("code").equals("succ")) {
                        showFateResult(new FateInfo(jo.getJSONObject("result")), true);
                    } else {
                        showError();
                    }
                } catch (JSONException e) {
                    showError();
                }
            }
        });
        asyncNetRequest.getResult();
    }

    private boolean isServiceUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url.trim()).getHost();
        String serviceHost = Uri.parse(ResUtil.getReqUrl(259, "getqrcode")).getHost();
        return host != null && serviceHost != null && host.equalsIgnoreCase(serviceHost);
    }

    private void showFateResult(FateInfo fateInfo, boolean isMaster) {
        // The FateInfo is passed as the "fate" extra, and the next screen reads it by that key.
        // isMaster is true for my own scan (I am its userId) and false for a push from the scanner.
        Intent intent = new Intent(this, FateResultActivity.class);
        intent.putExtra("fate", fateInfo);
        intent.putExtra("isMaster", isMaster);
        // onActivityResult here handles only the scan request code, so the result of this screen
        // is not acted on.
        startActivityForResult(intent, ContActivity.TOOLS_OF_FATE_RESULT_REQUEST_CODE);
    }

    private void showError() {
        Toast.makeText(this, "调用失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns a colour resource id rather than a colour, and the caller resolves it with getColor.
     */
    int getTagColor(boolean isMale) {
        return isMale ? R.color.my_constellation_male : R.color.my_constellation_famale;
    }


    /**
     * 微信的初始化
     */
    private void initShare() {
        // The same id is used to create the API and to register the app with WeChat.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");

        // A successful share shows a toast, and failures are silently ignored.
        wxShareReceiver = new WXShareReceiver(this, new WXShareReceiver.IResultListener() {
            @Override
            public void onSucc(String code, String desc) {
                Toast.makeText(FateEvalActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String code, String desc) {
            }
        });
        registerReceiver(wxShareReceiver, new IntentFilter("com.nsy.ecar.android.share.wx"));
    }

    // 初始化邀请的对话框
    private void initShareDialog() {
        // The listener reports the chosen invite type and its parameter, for example a phone
        // number for SMS.
        InviteView inviteView = new InviteView(FateEvalActivity.this, new InviteView.IShareListener() {
            @Override
            public void onSelect(final int type, final String params) {
                // 关闭对话框，在主线程运行分享功能
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null)
                            dialog.dismiss();
                        shareContent(type, params);
                    }
                }, 30);
            }
        });

        dialog = new CusAlertDialog.Builder(this).setTitle("选择邀请方式").setView(inviteView).create();
    }

    /**
     * Type 1 sends a WeChat web page message, type 2 asks the server to send an SMS invite to
     * params, and other types do nothing.
     */
    private void shareContent(int type, String params) {
        String title = "星蜜，专属缘分鉴爱专家";
        String desc = "欢迎使用【星蜜】精准的匹配交友APP，快来一起测测你身边的人跟你的缘分吧";
        String url = "http://www.invite-site.example";
        if (type == 1) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;

            // The launcher icon is used as the message thumbnail, converted to bytes by ResUtil.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            msg.thumbData = ResUtil.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds makes each transaction id distinct.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            // Inside this branch type is 1, so the scene resolves to WXSceneSession.
            req.scene = type != 3 ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else if (type == 2) {
            Map<String, String> map = ResUtil.getParams(this);
            // The SMS text is desc, a full-width colon and the invite URL, URL-encoded as one
            // parameter.
            map.put("phone", params);
            map.put("smscontent", ResUtil.UrlEncode(desc + "：" + url));

            reqData req = new reqData(ResUtil.getReqUrl(259, "fateinvite"), null, map);
            AsyncNetRequest asyncNetRequest = new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {
                @Override
                public void resultArrived(String status, String result) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (jo.getString("code").equals("succ")) {
                            Toast.makeText(FateEvalActivity.this, "邀请发送成功", Toast.LENGTH_SHORT).show();
                        } else {
                            showError();
                        }
                    } catch (JSONException e) {
                        showError();
                    }
                }
            });
            asyncNetRequest.getResult();
        }
    }
}
