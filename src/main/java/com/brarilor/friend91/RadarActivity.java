/*
 * Lets the user pick one of four kinds of match, then runs a scan: the scanner image spins while a
 * background task posts the choice to the server and parses the returned users. On success the
 * users replace radarData, and RadarScanResultActivity opens with the choice and the list. On
 * failure the spin stops and a toast shows. The click handler, the task and showScanResult share
 * target, radarData and animation.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilor.friend91.model.SnsUser;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雷达扫描页面，提供交友方式选择，包括恋人、结婚、普通、异性 交友雷达扫描功能入口
 */
public class RadarActivity extends Activity {

	private TextView txtMarry, txtLover, txtFriend, txtHelpful;
	private ImageView imgScanner;
	private RotateAnimation animation;
	private MainTitle mainTitle;
	/**
	 * Choice sent as targetType: 1 for tvMarry, 2 for tvLovers, 3 for tvFriend and 4 for
	 * tvElegant.
	 */
	private int target;
	private ArrayList<SnsUser> radarData = new ArrayList<SnsUser>();
	/**
	 * Created with the activity on the UI thread, so the runnables it posts run there.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_radar);
		initCtrls();
	}

	/** 初始化控件 */
	private void initCtrls() {
		txtMarry = (TextView) findViewById(R.id.tvMarry);
		txtLover = (TextView) findViewById(R.id.tvLovers);
		txtFriend = (TextView) findViewById(R.id.tvFriend);
		txtHelpful = (TextView) findViewById(R.id.tvElegant);
		imgScanner = (ImageView) findViewById(R.id.imgScanner);
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);

		txtMarry.setOnClickListener(onClickListener);
		txtLover.setOnClickListener(onClickListener);
		txtFriend.setOnClickListener(onClickListener);
		txtHelpful.setOnClickListener(onClickListener);
		mainTitle.setTitleText("探爱雷达");
		mainTitle.hideOther();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			// Preset to 1, so a view outside the four cases still scans with type 1.
			target = 1;
			switch (v.getId()) {
			case R.id.tvMarry:
				target = 1;
				break;
			case R.id.tvLovers:
				target = 2;
				break;
			case R.id.tvFriend:
				target = 3;
				break;
			case R.id.tvElegant:
				target = 4;
				break;
			}
			startScan(target);
		}
	};

	private void startScan(int target) {
		// The pivot uses imgScanner's pixel size at click time, so the sweep turns about its
		// centre. One turn lasts 2000 ms and repeats until showScanResult or a failed scan
		// cancels it.
		animation = new RotateAnimation(0f, 360f, Animation.ABSOLUTE,
				imgScanner.getWidth() / 2, Animation.ABSOLUTE,
				imgScanner.getHeight() / 2);
		animation.setDuration(2000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setRepeatMode(Animation.RESTART);
		animation.reset();
		imgScanner.startAnimation(animation);
		// The task's rows replace radarData on the UI thread; showScanResult reads it.
		new scanTask().execute(target);
	}

	private void showScanResult() {
		// The result screen opens 15 ms later, while the sweep is cancelled right away below.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent radarResultIntent = new Intent(RadarActivity.this,
						RadarScanResultActivity.class);
				radarResultIntent.putExtra("targetType", target);
				radarResultIntent.putParcelableArrayListExtra("scanResult",
						radarData);
				startActivityForResult(radarResultIntent, ContActivity.FIND_OF_RADAR_RESULT_REQUEST_CODE);
			}
		}, 15);
		animation.cancel();

	}

	/**
	 * Each click starts a new task with its own rows list, which reaches radarData only in
	 * onPostExecute.
	 */
	class scanTask extends AsyncTask<Integer, Void, Boolean> {
		// Filled in the background; onPostExecute puts it into radarData.
		private ArrayList<SnsUser> rows = new ArrayList<SnsUser>();

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Stays null on missing input, a code other than "succ", or an IO or JSON error;
			// onPostExecute treats null as failure.
			Boolean ret = null;
			if (params != null && params.length >= 1 && params[0] != null) {
				String url = ResUtil.getReqUrl(258, "radar");
				Map<String, String> map = ResUtil
						.getParams(RadarActivity.this);
				// The type travels as a string, so 3 becomes "3".
				map.put("targetType", "" + params[0]);
				try {
					String result = HttpHelper.post(RadarActivity.this, url,
							map, null);
					JSONObject jo = new JSONObject(result);
					if (jo.getString("code").equals("succ")) {
						JSONArray jarr = jo.getJSONArray("result");
						for (int i = 0; i < jarr.length(); i++) {
							// If parsing fails part way, the rows already added are dropped,
							// because ret stays null.
							rows.add(new SnsUser(jarr.getJSONObject(i)));
						}
						ret = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the sweep stops and the error toast shows.
			if (result != null && result) {
				// Drop results of a previous scan
				radarData.clear();
				radarData.addAll(rows);
				showScanResult();
			} else {
				animation.cancel();
				Toast.makeText(RadarActivity.this, "操作失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
