/*
 * Shows a city picker by placing a SelectCityView inside lySelectCity. When a city is chosen, the
 * view's callback calls pushBack. pushBack returns the name under "selectCity" and the code under
 * City.CityCode with RESULT_OK, then finishes. The back button finishes without setting a result.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarilor.friend91.ui.SelectCityView;
import com.brarilor.friend91.ui.SelectCityView.ICityCallback;
import com.brarilor.friend91.utils.data.City;

/**
 * 选择城市
 * */
public class SelectCityActivity extends Activity{
	
	public static final int CODE_SET_PLACE = 4;
	private SelectCityView selectCityView;
	private String curPlace;
	private TextView tvTitle;
	private Button btnBack;
	private LinearLayout lySelectCity;
	

	private SharedPreferences bbSetting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		this.setContentView(R.layout.selectcity);
		initUi();
	}

	private void initUi() {
		// "location" reads as an empty string when nothing is stored.
		bbSetting = getSharedPreferences("Friend_cache", MODE_PRIVATE);
		
		// curPlace is loaded here, but nothing else in this class reads it.
		curPlace = bbSetting.getString("location", "");
		lySelectCity = (LinearLayout) findViewById(R.id.lySelectCity);
		btnBack = (Button) findViewById(R.id.btBack);
		btnBack.setOnClickListener(onClickListener);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("选择城市");
		// The view is created in code with a null second argument and receives the selection
		// through ICityCallback.
		selectCityView = new SelectCityView(this, null, new ICityCallback() {
			
			@Override
			public void onSelected(String cityName, String cityCode) {
				pushBack(cityName, cityCode);
			}
		});
		lySelectCity.addView(selectCityView);
	}

	View.OnClickListener onClickListener =new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
			finish();
		}
		
	};

	/**
	 * Both extras must be read by the caller under these exact keys.
	 */
	public void pushBack(String cityName, String cityCode) {
		Intent intent = new Intent();
		intent.putExtra("selectCity", cityName);
		intent.putExtra(City.CityCode, cityCode);
		setResult(RESULT_OK, intent);
		finish();
	}
}
