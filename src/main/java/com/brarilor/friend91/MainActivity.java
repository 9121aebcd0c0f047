/*
 * Launch screen. With no network it shows a toast and finishes. Otherwise, shortly after creation,
 * it starts the location service, sets up image loading and display metrics, and saves device
 * details to preferences. If a "hashcode" token is stored, it shows the cached welcome image,
 * fetches a new one, and asks the server to refresh the session with the stored push token. The
 * result of that refresh decides between the main screen and the login screen. Without a token it
 * goes straight to login.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.brarilor.friend91.model.StartupmInfo;
import com.brarilor.friend91.net.BbSite;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.net.NetworkHelper;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.interactive.BitmapUtil;
import com.brarilor.friend91.utils.interactive.DPIUtil;
import com.brarilor.friend91.utils.service.NetworkStateReceiver;
import com.brarilor.friend91.utils.service.locService;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private ImageView imgLauncher;
	private Handler handler=new Handler();
	private String oldWelcomeCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		//monitor network
		if(!NetworkHelper.DetectNetWork(this).isConect()){
			Toast.makeText(this, "请检查网络状态后重试", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			// Posting with a 30 ms delay lets onCreate return and the layout appear before the
			// heavier setup in initCtrls runs.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					initCtrls();
					
				}
			},30);
		}
	}
	private void initCtrls() {
		NetworkStateReceiver.isConnected=NetworkHelper.DetectNetWork(this).isConect();
		startService(new Intent(this, locService.class));
		initMetrics();
		initEnv();
		// rets is read by position, so index 0 is the session token, 1 the push token and 2 the
		// cached welcome image URL.
		final String[] usrData = new String[] {"hashcode","pushToken","welcomeCache"};
		String[] rets = SPHelper.GetValueByKey(this, usrData);
		if (!StringHelper.isNullOrEmpty(rets[0])) {
			imgLauncher = (ImageView) findViewById(R.id.imgLauncher);
			if (!StringHelper.isNullOrEmpty(rets[2])) {
				ImageLoader.start(rets[2], imgLauncher);
				oldWelcomeCache = rets[2];
			}
			// Both tasks run at the same time. Only refreshTask navigates away, so the welcome
			// image shows until the refresh finishes.
			new welcomeImgTask().execute();
			new refreshTask().execute(rets[1]);
		} else {
			launchPortal(false);
		}
	}
	/**
	 * Two DPIUtil classes, this app's and com.draberia.ScaleView.ui's, each get the density and display
	 * set separately.
	 */
	private void initMetrics() {
		ImageLoader.setNetwork(new BbSite());
    	ImageLoader.initialize(this);
    	BitmapUtil.setDefaultDisplay(getWindowManager().getDefaultDisplay());
    	DPIUtil.setDensity(getResources().getDisplayMetrics().density);
		DPIUtil.setDefaultDisplay(getWindowManager().getDefaultDisplay());
		com.draberia.ScaleView.ui.DPIUtil.setDensity(getResources().getDisplayMetrics().density);
		com.draberia.ScaleView.ui.DPIUtil.setDefaultDisplay(getWindowManager().getDefaultDisplay());
	}
	private void initEnv() {
		ConnectivityManager cm=(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE); 
		 NetworkInfo info=cm.getActiveNetworkInfo();
		// The network type is saved as its integer constant in string form.
		SPHelper.GetEdit(this)
		.putString("manufacturer", Build.MANUFACTURER)
		.putString("model", Build.MODEL)
		.putString("release", Build.VERSION.RELEASE)
		.putString("network", info.getType()+"")
		.commit();
	}
	/**
	 * The argument is a nullable Boolean; null is treated like false and opens the login screen.
	 */
	private void launchPortal(Boolean hasUserInfo) {
		if(hasUserInfo!=null && hasUserInfo){
			startActivity(new Intent(MainActivity.this, ContActivity.class));
			finish();
		}else{
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			finish();
		}
	}
	/**
	 * Fetches the startup data. A reply whose code is not "succ", or any I/O or JSON error, yields
	 * null, which leaves the cached image in place.
	 */
	class welcomeImgTask extends AsyncTask<String, Void, StartupmInfo> {
		@Override
		protected StartupmInfo doInBackground(String... params) {
			Map<String, String> map = ResUtil.getParams(MainActivity.this);
			try {
				String ret = HttpHelper.post(MainActivity.this,ResUtil.getReqUrl(257, "startup"),map, null);
				JSONObject jo = new JSONObject(ret);
				if (jo.getString("code").equals("succ"))
					return new StartupmInfo(jo);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(StartupmInfo info) {
			// Only the first result entry is used, and only when it is non-empty.
			if(info!=null && info.getResult().length>0 && !StringHelper.isNullOrEmpty(info.getResult()[0]))
			{
				ImageLoader.start(info.getResult()[0], imgLauncher);
				// The preference is rewritten only when the URL differs from the one already
				// cached. A new image is shown now and becomes the cached one on the next launch.
				if(!info.getResult()[0].equals(oldWelcomeCache))
					SPHelper.GetEdit(MainActivity.this).putString("welcomeCache", info.getResult()[0]).commit();
			}
		}
	}
	class refreshTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Three outcomes: null when there is no push token or the request failed, false when
			// the code is missing or not "succ", and true on "succ".
			Boolean refreshed=null;
			if(params!= null && params.length>=1 && !StringHelper.isNullOrEmpty(params[0]))
			{
				Map<String, String> map = ResUtil.getParams(MainActivity.this);
				map.put("token", params[0]);
				try {
					String ret = HttpHelper.post(MainActivity.this,ResUtil.getReqUrl(257, "refresh"),map, null);
					JSONObject jo = new JSONObject(ret);
					refreshed= jo.has("code") && jo.getString("code").equals("succ");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return refreshed;
		}

		@Override
		protected void onPostExecute(Boolean result) {   
			// Both failure and a missing answer show the signed-in-elsewhere message and lead to
			// the login screen.
			if(result==null || !result)
				Toast.makeText(MainActivity.this, "您的帐号已在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
			
			launchPortal(result!=null && result);
		}
	}
}
