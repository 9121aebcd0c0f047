/*
 * A searchable city picker: it shows cities read from a bundled asset under a header and an
 * alphabet index, and reports each pick as a name and a code through ICityCallback. initView
 * inflates the layout, loads the data, then builds the UI. That order matters because the adapters
 * are built over manyCities and searchResults. Each edit to the search box reschedules a DelayRun
 * on mHandler. The run refills searchResults and sends SHOW_SEARCH_RESULT, which hides the
 * alphabet view and shows the result list. Taps on the header, the index list, a search result or
 * a hot city all end in callback.onSelected.
 */
package com.brarilor.friend91.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brarilor.friend91.R;
import com.brarilor.friend91.ui.adapter.NormalListViewAdapter;
import com.brarilor.friend91.ui.adapter.SelectCityAdapter;
import com.brarilor.friend91.ui.adapter.SelectCityHeader;
import com.brarilor.friend91.utils.data.City;
import com.brarilor.friend91.utils.data.Type;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectCityView extends LinearLayout {

	private Context context;
	/**
	 * Set only by the constructors that take a callback, and called without a check on every
	 * selection, so it must be provided before the user can pick anything.
	 */
	private ICityCallback callback;
	private SharedPreferences bbSetting;// 基本信息设置项
	
	/**
	 * Asset read as UTF-8 text, one city per line.
	 */
	static String CITY_FILE_NAME = "all_citys.txt";
	SelectCityAdapter cityAdapter;
	SelectCityHeader cityHeader;
	ArrayList<HashMap<String, Object>> manyCities;
	ArrayList<HashMap<String, Object>> searchResults;// 搜索结果
	HashMap<String, String> alphabetMaps;// 城市对应的简拼单词首字母
	
	String curPlace = ""; // 当前定位的城市
	/**
	 * -1 selects the header's default layouts; any other value switches to
	 * R.layout.select_city_header and hot_city_item, and the number itself is not used as a
	 * layout.
	 */
	int headerResId = -1;
	
	private AlphabetListView alphaview;
	
	/**
	 * Milliseconds of typing pause before a search runs; each new edit cancels the pending search
	 * and restarts the wait.
	 */
	long delayMillis = 1500;
	/**
	 * The only message code mHandler acts on; any other code is passed to the base handler.
	 */
	public static int SHOW_SEARCH_RESULT = 0x11;
	EditText etInput;
	ListView searchResultList;
	NormalListViewAdapter resultAdapter;
	DelayRun delayRun;
	private Handler mHandler;
	
	public interface ICityCallback {
		void onSelected(String cityName, String cityCode);
	}
	
	/**
	 * 自定义HeaderView
	 * @param context
	 * @param headerResId 不为-1时使用自定义Header布局
	 * @param callback
	 */
	public SelectCityView(Context context, int headerResId, ICityCallback callback) {
		super(context, null);
		this.context = context;
		this.callback = callback;
		this.headerResId = headerResId;
		initView();
	}

	public SelectCityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public SelectCityView(Context context) {
		this(context, null);
	}

	public SelectCityView(Context context, AttributeSet attrs, ICityCallback callback) {
		this(context, attrs);
		this.callback = callback;
	}
	
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.selectcityviews, this, true);
		bbSetting = context.getSharedPreferences("Friend_cache", Context.MODE_PRIVATE);
		initDatav2();
		initUi();
	}
	
	private void initDatav2() {
		manyCities = new ArrayList<HashMap<String, Object>>();
		alphabetMaps = new HashMap<String, String>();
		searchResults = new ArrayList<HashMap<String, Object>>();
		// The file is read synchronously on the calling thread between show and dismiss. Only an
		// IOException from closing the file reaches the catch below.
		ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.busy_reflash_load), true, false);
		progressDialog.show();
		try {
			getFromAssets(CITY_FILE_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}
		progressDialog.dismiss();
		delayRun = new DelayRun();
		// A Handler built without a Looper binds to the constructing thread's looper. DelayRun is
		// posted to this handler, so the search and the list update both run on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (SHOW_SEARCH_RESULT == msg.what) {
					resultAdapter.notifyDataSetChanged();
					searchResultList.setVisibility(View.VISIBLE);
					alphaview.setVisibility(View.GONE);
				}
				super.handleMessage(msg);
			}
		};
	} 
	
	/**
	 * Fills manyCities and alphabetMaps and always returns "". Parse errors are swallowed, so
	 * only a failed close reaches the caller. A duplicate name adds two list rows, but
	 * alphabetMaps keeps the last initial.
	 */
	public String getFromAssets(String fileName) throws IOException {  
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		try {  
			inputReader = new InputStreamReader(getResources().getAssets()  
					.open(fileName),"utf-8");  
			bufReader = new BufferedReader(inputReader);  
			String line = "";
			// 每行格式：城市名#城市代码#首字母
			while ((line = bufReader.readLine()) != null) {
				HashMap<String, Object> cityRow = new HashMap<String, Object>();
				// For a line such as "长沙#0731#C", fields 0, 1 and 2 become the name, the code and
				// the index initial. A line with fewer than three fields throws, and the catch
				// then stops reading the remaining lines.
				String[] fields = line.split("#");
				cityRow.put(City.Name, fields[0]);
				cityRow.put(City.CityCode, fields[1]);
				manyCities.add(cityRow);
				alphabetMaps.put(fields[0], fields[2]);
			}  
		} catch(Exception ex){  
			ex.printStackTrace();  
		} finally {
			// The InputStreamReader is closed before the BufferedReader; either reference stays
			// null if opening the asset failed.
			if (inputReader != null) {
				inputReader.close();
			}
			if (bufReader != null) {
				bufReader.close();
			}
		}
		return "";  
	} 
	
	/**
	 * Builds a fixed list of five cities with initials but no city codes, so picking one sends the
	 * string "null" as the code. It also sets up delayRun and mHandler in the same way as
	 * initDatav2.
	 */
	public void initData() {
		manyCities = new ArrayList<HashMap<String, Object>>();
		alphabetMaps = new HashMap<String, String>();
		searchResults = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> beijing = new HashMap<String, Object>();
		beijing.put(City.Name, "北京");
		manyCities.add(beijing);
		alphabetMaps.put("北京", "B");
		// 长沙
		HashMap<String, Object> changsha = new HashMap<String, Object>();
		changsha.put(City.Name, "长沙");
		manyCities.add(changsha);
		alphabetMaps.put("长沙", "C");
		// 南昌
		HashMap<String, Object> nanchang = new HashMap<String, Object>();
		nanchang.put(City.Name, "南昌");
		manyCities.add(nanchang);
		alphabetMaps.put("南昌", "N");
		// 上海
		HashMap<String, Object> shanghai = new HashMap<String, Object>();
		shanghai.put(City.Name, "上海");
		manyCities.add(shanghai);
		alphabetMaps.put("上海", "S");
		// 武汉
		HashMap<String, Object> wuhan = new HashMap<String, Object>();
		wuhan.put(City.Name, "武汉");
		manyCities.add(wuhan);
		alphabetMaps.put("武汉", "W");
		
		delayRun = new DelayRun();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (SHOW_SEARCH_RESULT == msg.what) {
					resultAdapter.notifyDataSetChanged();
					searchResultList.setVisibility(View.VISIBLE);
					alphaview.setVisibility(View.GONE);
				}
				super.handleMessage(msg);
			}
		};
	}
	
	public void initUi() {
		searchResultList = (ListView) this.findViewById(R.id.listresult);
		etInput = (EditText) this.findViewById(R.id.ETName);
		// Falls back to "" when no located city has been saved, which leaves position 0 with no
		// match.
		curPlace = bbSetting.getString("locationCity", "");
		cityHeader = headerResId != -1 ? new SelectCityHeader(context, curPlace, R.layout.select_city_header, R.layout.hot_city_item) :
			new SelectCityHeader(context, curPlace);
		// A hot city's type name and source type are passed on as the city name and the city code.
		cityHeader.setHotCityCallback(new SelectCityHeader.HotCityCallback() {
			@Override
			public void onSelected(Type type) {
				callback.onSelected(type.getTypeName(), type.getSourceType());
			}
		});

		cityHeader.bindOnClick(onClickListener);
		
		alphaview = (AlphabetListView) this.findViewById(R.id.alphabetlistview);
		// 长按事件
		alphaview.getListView().setOnItemLongClickListener(itemLongListener);
		// The header takes list position 0 and shifts every city row down by one;
		// onAlphaViewItemClick depends on this offset.
		alphaview.getListView().addHeaderView(cityHeader);
		alphaview.setAdapter(cityAdapter, positionListener);
		// The adapter shares manyCities and alphabetMaps with positionListener and the click
		// handlers, so all of them see the same row order.
		cityAdapter = new SelectCityAdapter(context, manyCities,
				alphabetMaps,R.layout.select_city_item, new String[] {
						City.Name, "Char" }, new int[] { R.id.city,
						R.id.text_first_char_hint });
		alphaview.setAdapter(cityAdapter, positionListener);
		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Input that is blank after trimming skips the search and brings the alphabet view
				// back.
				if (!s.toString().trim().equals("")) {
					delayRun.setSearchTxt(s.toString().trim());
					// Removing the pending run before posting means only the last edit counts.
					// Three keystrokes 500 ms apart give one search, 1500 ms after the third.
					mHandler.removeCallbacks(delayRun);
					mHandler.postDelayed(delayRun, delayMillis);
				} else {
					searchResultList.setVisibility(View.GONE);
					alphaview.setVisibility(View.VISIBLE);
				}
			}
		});
		// searchResults is this adapter's backing list, so searches must change it in place and
		// not replace it.
		resultAdapter = new NormalListViewAdapter(context,
				searchResults, R.layout.select_city_item_result,
				new String[] { City.Name }, new int[] { R.id.txt });
		searchResultList.setAdapter(resultAdapter);
		searchResultList.setOnItemClickListener(onitemClick);
		alphaview.getListView().setOnItemClickListener(onAlphaViewItemClick);
	}
	
	/**
	 * Holds the latest search text. A run makes a case-sensitive substring match over manyCities
	 * in file order and refills searchResults in place.
	 */
	class DelayRun implements Runnable {

		private String searchTxt;

		private void setSearchTxt(String text) {
			this.searchTxt = text;
		}

		@Override
		public void run() {
			searchResults.clear();
			for (HashMap<String, Object> cityRow : manyCities) {
				if (cityRow.get(City.Name).toString().contains(searchTxt)) {
					searchResults.add(cityRow);
				}
			}
			// The handler reads only what; obj duplicates the shared list it already updates.
			Message msg = new Message();
			msg.obj = searchResults;
			msg.what = SHOW_SEARCH_RESULT;
			mHandler.sendMessage(msg);
		}

	}
	OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
		}
	};
	AdapterView.OnItemClickListener onAlphaViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the header for the located city. The text from the first "市" onward is
			// cut, so "长沙市" becomes "长沙". Each row with exactly that name is then reported, so
			// duplicate names trigger more than one callback and no match triggers none.
			if (position == 0) {
				int suffixIndex = curPlace.indexOf("市");
				String locatedName = curPlace;
				if (suffixIndex != -1) {
					locatedName = curPlace.substring(0, suffixIndex);
				}
				for (HashMap<String, Object> cityRow : manyCities) {
					if (cityRow.get(City.Name).toString().equals(locatedName)) {
						String cityName = cityRow.get(City.Name) + "";
						String cityCode = cityRow.get(City.CityCode) + "";
						pushBack(cityName, cityCode);
					}
				}
			} else {
				// Subtracting one skips the header to reach the matching manyCities row.
				String cityName = manyCities.get(position - 1).get(City.Name) + "";
				String cityCode = manyCities.get(position - 1).get(City.CityCode) + "";
				pushBack(cityName, cityCode);
			}
		}
	};
	public void pushBack(String cityName, String cityCode) {
		callback.onSelected(cityName, cityCode);
	}

	AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The result list has no header, so the position indexes searchResults directly.
			String cityName = searchResults.get(position).get(City.Name) + "";
			String cityCode = searchResults.get(position).get(City.CityCode) + "";
			pushBack(cityName, cityCode);
		}
	};
	AdapterView.OnItemLongClickListener itemLongListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Shows the tapped list position and returns false, so the long press is reported as
			// not handled.
			Toast.makeText(context, "click +" + position, Toast.LENGTH_SHORT)
			.show();
			return false;
		}
	};
	/**
	 * Returns the manyCities index of the first city whose initial equals id, or -1 if none does.
	 * Initials that are digits count as '#'. Every name needs a non-empty entry in alphabetMaps,
	 * or this throws.
	 */
	private AlphabetListView.AlphabetPositionListener positionListener = new AlphabetListView.AlphabetPositionListener() {
		@Override
		public int getPosition(String id) {
			int count = manyCities.size();
			for (int i = 0; i < count; i++) {
				// A digit initial is grouped under '#', so an entry whose initial is "3" answers
				// the index letter "#".
				Character alphaChar = alphabetMaps.get(manyCities.get(i).get(City.Name).toString()).charAt(0);
				if (alphaChar >= '0' && alphaChar <= '9')
					alphaChar = '#';
				if (alphaChar.toString().equals(id)) {
					return i;
				}
			}
			return -1;
		}
	};

}
