/*
 * Shows nearby users on a Baidu map and lets the user greet one of them or all of them. On start,
 * and when the locate button is pressed, the map zooms to level 16 and asks for a location. When
 * the location arrives, the map centres there and the current page of nearby users is loaded; each
 * user with a head picture becomes a marker once the picture has loaded. Tapping a marker finds
 * the user in aroundData by the uid stored on the marker and slides up a profile panel; tapping
 * the map slides it away. aroundData, destpage and handler are shared by the UI callbacks and the
 * two AsyncTasks, whose results are applied in onPostExecute on the UI thread.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.brarilor.friend91.location.MyLocationBase;
import com.brarilor.friend91.location.NetworkLocation;
import com.brarilor.friend91.model.SnsUser;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.net.ResizeLoaderHandler;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.ui.view.MapMarkerWindow;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AroundActivity extends Activity {
	private BaiduMap map;
	private MainTitle mainTitle;
	private MapView mapView;
	private MapMarkerWindow mapMarkerView;
	private ImageView imgLocation, imgRefresh;
	private TextView txtHello;
	private LayoutInflater mInflater;

	/**
	 * Page number sent to the server: the locate button resets it to 1, and refresh increments it
	 * before loading, so the first refresh asks for page 2.
	 */
	private int destpage = 1;
	/**
	 * Holds the last successful load; marker taps and greet-all read it, and loadAroundTask
	 * replaces its contents.
	 */
	private ArrayList<SnsUser> aroundData = new ArrayList<>();
	/**
	 * Created on the UI thread, so the runnables posted to it (marker creation and the delayed
	 * hide) run there.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_around);
		initCtrls();
	}

	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		mapView = (MapView) findViewById(R.id.bmapView);
		imgLocation = (ImageView) findViewById(R.id.imgLocation);
		imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
		txtHello = (TextView) findViewById(R.id.txtHello);
		mapMarkerView = (MapMarkerWindow) findViewById(R.id.mapMarkerView);
		mInflater =  (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// Starts the first load indirectly, because the location callback launches loadAroundTask.
		getLocation();

		mainTitle.setTitleText("缘分地图");
		mainTitle.hideOther();

		imgLocation.setOnClickListener(onClickListener);
		imgRefresh.setOnClickListener(onClickListener);
		txtHello.setOnClickListener(onClickListener);
		mapMarkerView.setVisibility(View.GONE);
		mapMarkerView.setCallback(new MapMarkerWindow.IOperatorListener() {
			
			@Override
			public void onSupport(int userid) {
				// The panel's support action greets only the user it shows.
				new helloTask().execute(userid);
			}
		});
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgLocation:
				destpage = 1;
				getLocation();
				break;
			case R.id.imgRefresh:
				// Incremented before the task starts, so the background thread sends the new page.
				++destpage;
				new loadAroundTask().execute();
				break;
			case R.id.txtHello:// 全部打招呼
				// -1 is the helloTask signal for greeting everyone in aroundData.
				new helloTask().execute(-1);
				break;
			}
		}
	};

	// 点击自定义maker添加的点
	BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		@SuppressLint("ResourceAsColor")
		public boolean onMarkerClick(Marker marker) {
			boolean result = false;
			// The uid was stored with putSerializable as a boxed Integer, which getInt reads back.
			// A user missing from the current aroundData (for example after a reload) gets no
			// panel, and returning false leaves the tap to the map.
			SnsUser su = getUserById(marker.getExtraInfo().getInt("uid"));
			
			if (su != null && su.getUsersID() > 0){
				mapMarkerView.showUserProfile(su);
				switchInfoWindow(true);
				result = true;
			}

			return result;
		}
	};

	InfoWindow.OnInfoWindowClickListener onInfoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick() {
		}
	};

	private void getLocation() {
		// The map is first fetched here, so showLocation and the marker code depend on getLocation
		// having run.
		map = mapView.getMap();
		/* 比例调整 */
		MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(16.0f);
		mapView.showZoomControls(false);
		map.animateMapStatus(zoomUpdate);

		MyLocationBase loc = new MyLocationBase(this,
				new NetworkLocation.LocationCallback() {

					@Override
					public void locationDataArrived(double latitude,
							double longitude, String address, float radius,
							float derect, String[] locationModes) {
						// Each location callback starts a new load, in parallel with centring the
						// map.
						new loadAroundTask().execute();
						showLocation(latitude, longitude, address, radius);
					}

					@Override
					public void locationChanged(double latitude,
							double longitude, String address) {
					}
				});
		loc.getLocation(); 
	}

	private void showLocation(double latitude, double longitude,
			String address, float radius) {
		// 经纬度
		LatLng latLng = new LatLng(latitude, longitude);
		// Built from the current status, so the zoom of 16 is kept and only the centre moves.
		MapStatus ms = new MapStatus.Builder(map.getMapStatus()).target(latLng)
				.build();

		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(ms);
		map.animateMapStatus(statusUpdate);

		map.setMyLocationEnabled(true);

		int dsize = 20;
		Drawable locationDrawable = this.getResources().getDrawable(
				R.drawable.icon_lbs_enable);
		locationDrawable
				.setBounds(0, 0, DPIUtil.dip2px(dsize), DPIUtil.dip2px(dsize));

		// The accuracy circle uses the reported radius; direction is fixed at 100.
		MyLocationData locData = new MyLocationData.Builder().accuracy(radius)
				.direction(100).latitude(latitude).longitude(longitude).build();
		map.setMyLocationData(locData);

		// Marker and map click listeners are registered only here, after the first location has
		// arrived.
		map.setOnMarkerClickListener(markerClickListener);
		 map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
		
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		
			@Override
			public void onMapClick(LatLng point) {
				map.hideInfoWindow();
				switchInfoWindow(false);
			}
		});
	}
	
	/**加入自定义图片地图maker点**/
	private void showArroundData(ArrayList<SnsUser> datas){
		// Old markers are removed before the new page's markers are added.
		map.clear();
		for(SnsUser su: datas){
			// Users without a head picture get no marker and so cannot be tapped.
			if (!StringHelper.isNullOrEmpty(su.getHeadPic())){
				createImageViewMarker(su.getHeadPic(), su);
			}
		}
	}

	// 弹出或隐藏悬浮窗
	void switchInfoWindow(boolean isShow){
		if (isShow){
			mapMarkerView.setVisibility(View.VISIBLE);
			// Lays the panel out just below the screen; the animation then moves it from one full
			// own height down back to its place over 160 ms.
			mapMarkerView.layout(0, DPIUtil.getHeight(),
					DPIUtil.getWidth(), DPIUtil.getHeight()+ mapMarkerView.getHeight());
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 
					0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_SELF, 
					1f + 0.0f ,Animation.RELATIVE_TO_SELF, -0.0f);
			animation.setDuration(160);
			animation.setRepeatCount(0);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setRepeatMode(Animation.RESTART);
			animation.reset();
			mapMarkerView.startAnimation(animation);
		} else {
			// Hiding runs only when the panel is visible; fillAfter keeps it at the bottom until
			// the delayed GONE, which matches the 260 ms duration.
			if(mapMarkerView.getVisibility() == View.VISIBLE){
				TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 
						0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_SELF, 
						0 ,Animation.RELATIVE_TO_SELF, 1f);
				animation.setDuration(260);
				animation.setRepeatCount(0);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				animation.setRepeatMode(Animation.RESTART);
				animation.setFillAfter(true);
				mapMarkerView.startAnimation(animation);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mapMarkerView.setVisibility(View.GONE);
					}
				}, 260);
			}
		}
	}
	
	@SuppressLint({ "InflateParams", "NewApi" })
	ImageView createImageViewMarker(String headIconUrl, final SnsUser su) {
		// Inflated against the content view for layout params but not attached, because the view
		// only serves as a bitmap source.
		final ImageView img = (ImageView) mInflater.inflate(R.layout.find_around_map_marker,(ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content),false);

		ImageLoader.start(headIconUrl, new ResizeLoaderHandler(img,
				new ResizeLoaderHandler.ILoaderListener() {

					@Override
					public void onloaded() {
						// The marker is added only after the head image has loaded, through the
						// UI-thread handler.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								LatLng latLng = new LatLng(su.getLastLat(),su.getLastLng());
								OverlayOptions overlayOptions = new MarkerOptions()
								.position(latLng)
								.icon(BitmapDescriptorFactory.fromView(img))
								.zIndex(5);
								Marker marker = (Marker)map.addOverlay(overlayOptions);
								Bundle bundle = new Bundle();
								bundle.putSerializable("uid", su.getUsersID());
								marker.setExtraInfo(bundle);
							}
						});
					}
				}));

		return img;
	}
	
	/**
	 * Linear search that returns the first user with the id, or null.
	 */
	SnsUser getUserById(int uid){
		SnsUser result = null;
		for (SnsUser su: this.aroundData){
			if (su.getUsersID() == uid){
				result = su;
				break;
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		// The MapView needs these lifecycle calls forwarded to it.
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Greets one user id or, given -1, all users in aroundData when the task was made.
	 */
	class helloTask extends AsyncTask<Integer, Void, Boolean> {
		/**
		 * Set in the background and read in onPostExecute, so that reloading after greet-all
		 * happens only for that case.
		 */
		boolean isAll = false;
		// Taken on the UI thread when the task is made, so a reload cannot change it mid-loop.
		ArrayList<SnsUser> users = new ArrayList<SnsUser>(aroundData);
		@Override
		protected Boolean doInBackground(Integer... uids) {
			// Stays null unless the server answers "succ"; null makes onPostExecute show the
			// failure toast.
			Boolean success = null;
			if (uids != null && uids.length >= 1 && uids[0] != null) {
				int uid = uids[0];
				String receiverid = "";
				if (uid == -1) {
					isAll = true;
					int i = 0;
					for (SnsUser su : users) {
						// Ids are joined with commas: users 5, 9 and 12 give "5,9,12". An empty
						// list sends an empty string.
						receiverid += (i == 0 ? "" : ",") + su.getUsersID();
						i++;
					}
				} else {
					receiverid = "" + uid;
				}
				Map<String, String> para = ResUtil.getParams(AroundActivity.this);
				para.put("astype", "2");
				para.put("receiveid", receiverid);
				try {
					String ret = HttpHelper.post(
							AroundActivity.this,
							ResUtil.getReqUrl(258,
									"sightsupport"), para, null);
					JSONObject jo = new JSONObject(ret);
					String res = jo.getString("code");
					if (res.equals("succ")) {
						success = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean res) {
			if (res != null && res) {
				switchInfoWindow(false);
				Toast.makeText(AroundActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				if (this.isAll){
					new loadAroundTask().execute();
				}
			} else {
				Toast.makeText(AroundActivity.this, "操作失败，请稍后重试！",Toast.LENGTH_SHORT).show();
			}
		}
	}

	class loadAroundTask extends AsyncTask<Integer, Void, ArrayList<SnsUser>> {
		@Override
		protected ArrayList<SnsUser> doInBackground(Integer... params) {
			// Null on any failure, which leaves aroundData untouched.
			ArrayList<SnsUser> rList = null;
			Map<String, String> para = ResUtil.getParams(AroundActivity.this);
			// Read on the background thread, so it uses whatever value the UI thread set last.
			para.put("destpage", destpage + "");
			try {
				String ret = HttpHelper.post(AroundActivity.this, ResUtil
						.getReqUrl(258, "around"), para, null);
				JSONObject jo = new JSONObject(ret);
				String res = jo.getString("code");
				if (res.equals("succ")) {
					// A new list; onPostExecute puts it into aroundData on the UI thread.
					rList = new ArrayList<SnsUser>();
					JSONArray jarr = jo.getJSONArray("result");
					for (int i = 0; i < jarr.length(); i++) {
						rList.add(new SnsUser(jarr.getJSONObject(i)));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return rList;
		}

		@Override
		protected void onPostExecute(ArrayList<SnsUser> result) {
			// An empty but successful result clears aroundData without redrawing, so the old
			// markers stay on the map while taps on them find no user.
			if (result != null) {
				aroundData.clear();
				aroundData.addAll(result);
			}
			if (result != null && result.size() > 0) {
				showArroundData(result);
			}
		}
	}
}
