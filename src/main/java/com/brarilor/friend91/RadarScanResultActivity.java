/*
 * Lists the users handed over by RadarActivity. A task reads the "scanResult" list and
 * "targetType" from the launching intent and copies a non-empty list into radarData. It then binds
 * a RadarResultAdapter built from both to the list view; a missing or empty list leaves the view
 * without an adapter.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.brarilor.friend91.model.SnsUser;
import com.brarilor.friend91.ui.adapter.RadarResultAdapter;
import com.brarilor.friend91.ui.view.MainTitle;

import java.util.ArrayList;

/**
 * 雷达扫描结果页面，展示扫描结果
 */

public class RadarScanResultActivity extends Activity {

	private ListView lvRadarResult;
	private RadarResultAdapter adapter;
	private ArrayList<SnsUser> radarData = new ArrayList<SnsUser>();
	private MainTitle mainTitle;
	private int targetType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_radar_result);
		initCtrls();
	}

	private void initCtrls() {
		lvRadarResult = (ListView) findViewById(R.id.lvRadarResult);
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		// The intent is passed as the task's parameter, so doInBackground reads the extras from
		// it.
		new loadScanResultTask().execute(getIntent());

		mainTitle.setTitleText("雷达扫描结果");
		mainTitle.hideOther();
	}

	class loadScanResultTask extends AsyncTask<Intent, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Intent... params) {
			Boolean ret = null;
			if (params != null && params.length >= 1 && params[0] != null) {
				ArrayList<SnsUser> list = params[0]
						.getParcelableArrayListExtra("scanResult");
				// Defaults to 1 when the extra is absent.
				targetType = params[0].getIntExtra("targetType", 1);

				// A null or empty list gives false, so onPostExecute sets no adapter.
				if (list != null && list.size() > 0) {
					radarData.addAll(list);
					ret = true;
				} else {
					ret = false;
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				adapter = new RadarResultAdapter(RadarScanResultActivity.this,
						radarData, targetType);
				lvRadarResult.setAdapter(adapter);
			}
		}
	}
}
