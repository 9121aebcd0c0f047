/*
 * Splash page that fetches startup image URLs, shows them as a swipeable gallery, and enters the
 * main screen when the last image is tapped. initCtrls starts refreshTask in the background,
 * starts the location service, and sets up the image loader and display-density helpers.
 * refreshTask posts the device parameters to the startup service; onPostExecute either shows the
 * images or closes the page. enterApp records that the welcome page was shown and replaces it with
 * ContActivity.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.draberia.CusImageIndicator.common.view.ImageIndicatorView;
import com.draberia.CusImageIndicator.common.view.network.NetworkImageIndicatorView;
import com.brarilor.friend91.model.StartupInfo;
import com.brarilor.friend91.net.BbSite;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.interactive.BitmapUtil;
import com.brarilor.friend91.utils.interactive.DPIUtil;
import com.brarilor.friend91.utils.service.locService;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	private NetworkImageIndicatorView imgWelcome;
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		initCtrls();
	}
	
	
	private void initCtrls() {
		imgWelcome = (NetworkImageIndicatorView) findViewById(R.id.mainAd);
		// onPostExecute runs on the main thread only after onCreate returns, so initMetrics below
		// has already set up ImageLoader and the DPI values before the images are shown.
		new refreshTask().execute();
		startService(new Intent(this, locService.class));
		initMetrics();
	}
	
	private void initMetrics() {
		ImageLoader.setNetwork(new BbSite());
		ImageLoader.initialize(this);
		BitmapUtil.setDefaultDisplay(getWindowManager().getDefaultDisplay());
		DPIUtil.setDensity(getResources().getDisplayMetrics().density);
		DPIUtil.setDefaultDisplay(getWindowManager().getDefaultDisplay());
		// ScaleView
		com.draberia.ScaleView.ui.DPIUtil.setDensity(getResources().getDisplayMetrics().density);
		com.draberia.ScaleView.ui.DPIUtil.setDefaultDisplay(getWindowManager().getDefaultDisplay());
	}
	
	private void enterApp() {
		//标记欢迎页已显示
		SPHelper.GetEdit(this).putString("welcomeDisplay", "1").commit();
		startActivity(new Intent(this, ContActivity.class));
		// Finishing removes the welcome page, so Back from ContActivity does not return here.
		finish();
	}
	
	class refreshTask extends AsyncTask<String, Void, StartupInfo> {
		@Override
		protected StartupInfo doInBackground(String... params) {
			Map<String, String> map = ResUtil.getParams(WelcomeActivity.this);
			
			try {
				// Any IOException or JSONException, or a code other than succ, makes the task
				// return null.
				String ret = HttpHelper.post(
						WelcomeActivity.this, 
						ResUtil.getReqUrl(257, "startup"),
						map,
						null);
				
				JSONObject jo = new JSONObject(ret);
				return (jo.getString("code").equals("succ")) ? new StartupInfo(jo) : null;
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(final StartupInfo info) {
			// A failed or empty startup reply shows a retry toast and closes the page;
			// ContActivity is never started on this path.
			if (info == null || info.getResult() == null)
			{
				Toast.makeText(WelcomeActivity.this, "请稍候重试", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				final String[] urls = info.getResult();
				imgWelcome.setupLayoutByImageUrl(urls);
				imgWelcome.show();
				
				imgWelcome.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() 
				{
					@Override
					public void onPosition(int position, int count) 
					{
						if(position == count - 1) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
								}
							}, 100);
						}
					}
				});
				
				imgWelcome.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() 
				{
					@Override
					public void OnItemClick(View view, int index) 
					{
						// Only a tap on the last image enters the app: with three images, index 2
						// does and indexes 0 and 1 do nothing.
						if (index == (urls.length - 1)) {
							enterApp();
						}
					}
				});
			}
		}
	}
}
