/*
 * Shows the outcome for the FateInfo passed in the "fate" extra: both head pictures are loaded
 * into circular images, and a radio group switches the description between the short and long
 * intros. If no FateInfo arrives, the screen returns RESULT_CANCELED and finishes. At startup a
 * background task requests a list of explanations from the admin endpoint, using the stored uid
 * and location. When that list is non-empty, its joined text replaces the description.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarilor.friend91.model.FateInfo;
import com.brarilor.friend91.net.BbSite;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鉴爱的结果说明
 *
 */
public class FateEvalResultActivity extends Activity implements
        RadioGroup.OnCheckedChangeListener {
    private MainTitle mainTitle;
    private ImageView imgOtherPic;
    private ImageView imgSelfPic;
    private TextView txtIndexDesc;
    private RadioButton rbProfile;
    private RadioGroup segGroup;

    /**
     * Read from the intent in initCtrls; onCheckedChanged dereferences it without a null check.
     */
    private FateInfo fateInfo;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // When the screen opened under this code returns OK, this screen passes OK up to
                // its caller and closes too.
                case ContActivity.TOOLS_OF_FATE_DETAIL_REQUEST_CODE:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, where window features must still be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fate_eval_result);
        initCtrls();
    }

    @SuppressLint("NewApi")
    private void initCtrls() {
        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        imgSelfPic = (ImageView) findViewById(R.id.imgSelfPic);
        imgOtherPic = (ImageView) findViewById(R.id.imgOtherPic);
        txtIndexDesc = (TextView) findViewById(R.id.txtIndexDesc);
        rbProfile = (RadioButton) findViewById(R.id.rbProfile);
        segGroup = (RadioGroup) findViewById(R.id.segContainer);

        if (getIntent() != null) {
            fateInfo = getIntent().getParcelableExtra("fate");

            if (fateInfo != null) {
                // The change listener is attached only later, so this initial check does not fill
                // txtIndexDesc.
                rbProfile.setChecked(true);
                ImageLoader.start(fateInfo.getHeadPic(), new CircleImageLoaderHandler(imgSelfPic));
                ImageLoader.start(fateInfo.getToHeadPic(), new CircleImageLoaderHandler(imgOtherPic));
            }
        }

        // finish() only schedules closing, so the rest of initCtrls, including the background
        // task, still runs.
        if (fateInfo == null) {
            setResult(RESULT_CANCELED);
            finish();
        }

        mainTitle.setTitleText("鉴爱神器-结果");
        mainTitle.hideOther();

        segGroup.setOnCheckedChangeListener(this);

        // Passes indexType as params[0], so the server receives type=1.
        new loadIndexTask().execute(indexType);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rbProfile shows the short intro and rbSetting the long intro, and other ids leave the
        // text unchanged.
        switch (checkedId) {
            case R.id.rbProfile:
                txtIndexDesc.setText(fateInfo.getIntro());
                break;
            case R.id.rbSetting:
                txtIndexDesc.setText(fateInfo.getLongIntro());
                break;
        }
    }

    /**
     * Fixed at 1 and used only as the task's type parameter.
     */
    private int indexType = 1;
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    };

    /**
     * Built on the background thread and read only through the returned string.
     */
    private StringBuilder sb;

    class loadIndexTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            if (params != null && params.length >= 1 && params[0] != null) {
                try {
                    // Results follow key order: index 0 is uid, and 2 and 3 are latitude and
                    // longitude, while hashcode is not used.
                    String[] spVals = SPHelper.GetValueByKey(FateEvalResultActivity.this, new String[]{"uid", "hashcode",
                            "latitude", "longitude"});

                    // Three %s slots are filled in order with userid, NowGeographic and type.
                    String url = com.brarilor.friend91.utils.ResUtil.getReqUrl("admin/bunt.ashx") + "?userid=%s&NowGeographic=%s&type=%s";

                    BbSite bbsite = new BbSite();
                    HttpEntity httpEntity = bbsite.getHttpEntity(String.format(Locale.getDefault(), url, spVals[0], getLocString(spVals[2], spVals[3]), params[0]));
                    InputStream in = httpEntity.getContent();

                    final int bufferSize = 1024;
                    final byte[] buffer = new byte[bufferSize];

                    final ByteArrayOutputStream ostream = new ByteArrayOutputStream();

                    // Copies the response in chunks of up to 1024 bytes until read returns -1 at
                    // end of stream.
                    for (; ; ) {
                        final int rd = in.read(buffer, 0, bufferSize);

                        if (rd == -1) {
                            break;
                        }

                        ostream.write(buffer, 0, rd);
                    }

                    final byte[] result = ostream.toByteArray();
                    // The body is decoded as gb2312 and must be a JSON array, or a JSONException
                    // ends the task.
                    String res = new String(result, "gb2312");
                    final JSONArray jarr = new JSONArray(res);

                    sb = new StringBuilder();

                    // Each element's "Explain" is followed by two CRLFs, so items "A" and "B" give
                    // "A\r\n\r\nB\r\n\r\n".
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jo = jarr.getJSONObject(i);
                        sb.append(jo.getString("Explain")).append("\r\n\r\n");
                    }

                    return sb.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        // 经纬度保留两位小数，需要以"."分隔整数和小数部分
        private String getLocString(String lati, String longit) {
            // Builds "lon:frac:00E@lat:frac:00N" from values rounded to two decimals. For example,
            // latitude "31.2304" and longitude "121.4737" give "121:47:00E@31:23:00N". Locale.US
            // keeps the separator a "." so indexOf finds it. Empty values (no stored position) give "".
            if (lati.equals("") || longit.equals(""))
                return "";
            String lat = String.format(Locale.US, "%.2f", Double.valueOf(lati));
            String lon = String.format(Locale.US, "%.2f", Double.valueOf(longit));

            return String.format(Locale.getDefault(), "%s:%s:00E@%s:%s:00N", lon.substring(0, lon.indexOf(".")), lon.substring(lon.indexOf(".") + 1), lat.substring(0, lat.indexOf(".")), lat.substring(lat.indexOf(".") + 1));
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty result leaves the intro text set by the radio group as it was.
            if (!StringHelper.isNullOrEmpty(result)) {
                txtIndexDesc.setText(result);
            }
        }
    }
}
