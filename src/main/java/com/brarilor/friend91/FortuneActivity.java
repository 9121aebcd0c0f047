/*
 * Shows fortune text for a period chosen on a segmented control. Each change of the checked button
 * starts loadIndexTask with a type number. The task builds a request from the stored user id and
 * position, reads the whole reply, and joins the Explain field of every array entry into one text.
 * initCtrls checks the week button after the listener is attached, so the first load happens on
 * open with type 2.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draberia.segmented.ui.SegmentedGroup;
import com.brarilor.friend91.net.BbSite;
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

public class FortuneActivity extends Activity {
	private MainTitle mainTitle;				// 界面标题
	private RadioButton rbWeek;
	private SegmentedGroup segGroup;
	
	private TextView txtIndexDesc;				// 指数说明
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.tools_fortune_v2);
		initCtrls();
	}

	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		
		rbWeek = (RadioButton) findViewById(R.id.rbWeek);
		segGroup = (SegmentedGroup) findViewById(R.id.segContainer);
		txtIndexDesc = (TextView) findViewById(R.id.txtIndexDesc);

		mainTitle.setTitleText(getString(R.string.fortune));
		mainTitle.hideOther();
		segGroup.setTintColor(getResources().getColor(R.color.main_background));
		segGroup.setOnCheckedChangeListener(checkedChangeListener);
		
		rbWeek.setChecked(true);
	}
	
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int indexType = 1;
			// Profile maps to 1, week to 2, month to 3; any other id keeps the default 1.
			switch (checkedId) {
			case R.id.rbProfile:
				indexType = 1;
				break;
			case R.id.rbWeek:
				indexType = 2;
				break;
			case R.id.rbMonth:
				indexType = 3;
				break;
			}
			new loadIndexTask().execute(indexType);
		}
	};

	class loadIndexTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			if (params == null || params.length < 1 || params[0] == null) {
				return null;
			}

			try {
				// Values come back in the order of the keys, so spVals[0] is the user id and
				// spVals[2], spVals[3] are latitude and longitude.
				String[] spVals = SPHelper.GetValueByKey(
						FortuneActivity.this, new String[] { "uid", "hashcode",
								"latitude", "longitude" });

				// Three %s slots, filled below in order: user id, position string, type number.
				String url = com.brarilor.friend91.utils.ResUtil.getReqUrl("admin/bunt.ashx") + "?userid=%s&NowGeographic=%s&type=%s";

				BbSite bs = new BbSite();
				HttpEntity httpEntity = bs.getHttpEntity(String.format(
						Locale.getDefault(), url, spVals[0],
						getLocString(spVals[2], spVals[3]), params[0]));

				InputStream in = httpEntity.getContent();
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				int bufferSize = 1024;
				byte[] data = new byte[bufferSize];

				int count = -1;
				while ((count = in.read(data, 0, bufferSize)) != -1) {
					ostream.write(data, 0, count);
				}
				byte[] body = ostream.toByteArray();
				// The reply bytes are decoded as GB2312 before JSON parsing.
				String ret = new String(body, "gb2312");
				JSONArray jarr = new JSONArray(ret);

				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject jo = jarr.getJSONObject(i);
					// Each explanation is followed by a blank line: two entries A and B give
					// "A\r\n\r\nB\r\n\r\n".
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
			// Any network or parse error gives null.
			return null;
		}

		/**
		 * Empty values (no stored position) give "". For example, lat "31.234" and lng "121.5" become
		 * "121:50:00E@31:23:00N": two decimals, with the part after the point used as the second
		 * field.
		 */
		private String getLocString(String lat, String lng) {
			if (lat.equals("") || lng.equals(""))
				return "";
			// a fixed locale keeps '.' as the decimal separator split on below
			String latText = String.format(Locale.US, "%.2f",
					Double.valueOf(lat));
			String lngText = String.format(Locale.US, "%.2f",
					Double.valueOf(lng));

			// Longitude comes first, marked E, then latitude, marked N.
			return String.format(Locale.getDefault(),
					"%s:%s:00E@%s:%s:00N",
					lngText.substring(0, lngText.indexOf(".")),
					lngText.substring(lngText.indexOf(".") + 1),
					latText.substring(0, latText.indexOf(".")),
					latText.substring(latText.indexOf(".") + 1));
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty result keeps the previous text, so a failed switch leaves the
			// earlier period's text on screen.
			if (!StringHelper.isNullOrEmpty(result)) {
				txtIndexDesc.setText(result);
			}
		}
	}
}
