/*
 * Shows a list of users fetched from the server for the "startype" extra. A background task reads
 * uid and hashcode from stored preferences, requests the list, and turns each user into a row of
 * head picture, nickname and hometown. onPostExecute then binds the rows to lvMessage. Tapping a
 * row does nothing.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brarilor.friend91.model.SnsUser;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.ui.adapter.CommonListAdapter;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.data.SPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 雷达消息列表页面
 */
public class RadarMsgActivity extends Activity {
	private ListView lvMessage;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private CommonListAdapter adapter;
	private MainTitle mainTitle;
	private Intent intent;
	/**
	 * startype comes from the launching intent; the task fills uid and hashcode from stored
	 * values.
	 */
	private String startype, uid, hashcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);
		initCtrls();
	}

	private void initCtrls() {
		intent = getIntent();
		startype = intent.getStringExtra("startype");
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		lvMessage = (ListView) findViewById(R.id.lvMessage);
		mainTitle.setTitleText("消息列表");
		mainTitle.hideOther();
		new Myblacklist().execute();

		lvMessage.setOnItemClickListener(onItemClickListener);

	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	class Myblacklist extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Values come back in the order of the keys, so index 0 is uid and index 1 is
			// hashcode.
			String spVals[] = SPHelper.GetValueByKey(RadarMsgActivity.this,
					new String[] { "uid", "hashcode",
							"latitude", "longitude" });
			uid = spVals[0];
			hashcode = spVals[1];
			// Parameters go into the URL as they are, with firstId and lastId fixed at -1 and
			// ptype at 1.
			String url = ResUtil.getServiceUrl(258)
					+ "?type=raderluck" + "&uid=" + uid + "&firstId=" + "-1"
					+ "&lastId=" + "-1" + "&startype=" + startype + "&ptype="
					+ "1" + "&hashcode=" + hashcode;
			try {

				String reqResult = HttpHelper.RequestResult(url);
				JSONObject json = new JSONObject(reqResult);
				if (json.getString("code").equals("succ")) {
					JSONArray jarr = json.getJSONArray("result");
					for (int i = 0; i < jarr.length(); i++) {
						SnsUser user = new SnsUser(jarr.getJSONObject(i));
						if (user != null) {
							Map<String, Object> row = new HashMap<String, Object>();
							row.put("headPic", user.getHeadPic());
							row.put("nickName", user.getNickName());
							row.put("hometown", user.getHometown());
							// data is filled on the background thread and handed to the adapter
							// only after the task ends.
							data.add(row);
						}
					}
				}

			} catch (Exception e) {
			}
			// Always true because every exception above is swallowed, so the list is bound even
			// when it is empty or partly filled.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				// Row keys map in order to views: headPic to ivCardHolder, nickName to tvTitle and
				// hometown to tvTime.
				adapter = new CommonListAdapter(RadarMsgActivity.this, data,
						R.layout.backlist_item, new String[] { "headPic",
								"nickName", "hometown" }, new int[] {
								R.id.ivCardHolder, R.id.tvTitle, R.id.tvTime });
				lvMessage.setAdapter(adapter);
			}

		}

	}

}
