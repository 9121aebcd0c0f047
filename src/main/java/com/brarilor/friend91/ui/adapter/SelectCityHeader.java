/*
 * Builds a header for a city picker that shows the current place and, when a custom layout
 * resource is given, a list of hot cities. Each constructor stores the layout ids first and then
 * calls initUi. initUi inflates either that layout or select_city_header. With a custom layout,
 * taps on the place text or on a hot-city row go through disCityInfo and reach the HotCityCallback
 * as a Type. With the default layout, place taps go to whatever listener bindOnClick supplies.
 */
package com.brarilor.friend91.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.utils.data.Type;

public class SelectCityHeader extends LinearLayout implements OnItemClickListener {

    private Context context;
    /**
     * Listener for place taps in the default layout. The constructors never set it, so when initUi
     * runs from a constructor tvPlace gets a null listener until bindOnClick is called.
     */
    private View.OnClickListener onclick;

    public void bindOnClick(View.OnClickListener listener) {
        onclick = listener;
        // A custom layout keeps its own place listener (see initUi).
        if (mResource <= 0)
            tvPlace.setOnClickListener(listener);
    }

    private TextView tvPlace;

    public int getmResource() {
        return mResource;
    }

    public void setmResource(int mResource) {
        this.mResource = mResource;
    }

    /**
     * 热门城市及对应的城市代码
     */
    private String[] hotCity = {"北京", "上海", "广州", "深圳", "武汉", "南京", "西安", "成都", "杭州", "重庆", "沈阳", "长沙", "郑州",
            "哈尔滨", "苏州", "厦门", "天津", "兰州", "东莞", "青岛"};
    /**
     * Codes line up with hotCity by index. Both arrays hold 20 entries in the same order, and
     * onItemClick reads the same position from each, so adding or moving a city means changing
     * both arrays together.
     */
    private String[] hotCityCode = {"101010100", "101020100", "101280101", "101280601", "101200101", "101190101", "101110101", "101270101", "101210101", "101040100", "101070101", "101250101", "101180101", "101050101", "101190401", "101230201", "101030100", "101160101", "101281601", "101120201"};
    private ListView lvHotCity;
    private LinearLayout lyHotCity;
    /**
     * Row layout for the hot-city list. Zero or less selects my_city_header_item and the plainer
     * list styling.
     */
    private int mSubResource = -1;
    /**
     * Header layout resource. Zero or less means select_city_header with no hot-city list, and it
     * also decides whether bindOnClick touches tvPlace.
     */
    private int mResource = -1;

    public SelectCityHeader(Context context, String place) {
        super(context);
        this.context = context;
        initUi(place);
    }

    public SelectCityHeader(Context context, String place, int resId) {
        super(context);
        mResource = resId;
        this.context = context;
        initUi(place);
    }

    public SelectCityHeader(Context context, String place, int resId, int subResId) {
        super(context);
        mResource = resId;
        mSubResource = subResId;
        this.context = context;
        initUi(place);
    }

    /**
     * Uses the listener held in onclick at this moment; with the default layout a later
     * bindOnClick call binds its listener to tvPlace. With mResource <= 0 the default layout is
     * used and lvHotCity and lyHotCity stay null.
     */
    public void initUi(String place) {
        // Inflated with no parent, so the root's own layout params are dropped and addView
        // supplies full width and content height instead.
        View v = LayoutInflater.from(context).inflate(mResource > 0 ? mResource : R.layout.select_city_header, null);
        this.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvPlace = (TextView) v.findViewById(R.id.city);
        tvPlace.setText(place);
        tvPlace.setOnClickListener(onclick);
        if (mResource > 0) {
            lvHotCity = (ListView) v.findViewById(R.id.lvHotCity);
            lyHotCity = (LinearLayout) v.findViewById(R.id.lyHotCity);
            lyHotCity.setVisibility(VISIBLE);
            lvHotCity.setOnItemClickListener(this);
            lvHotCity.setItemsCanFocus(true);
            // A custom row layout gets a white background, a white cache hint, a one-pixel
            // timeline divider and a list selector; otherwise only the tab divider below is set.
            if (mSubResource > 0) {
                lvHotCity.setItemsCanFocus(true);
                lvHotCity.setBackgroundColor(Color.WHITE);
                lvHotCity.setCacheColorHint(Color.WHITE);
                lvHotCity.setDivider(context.getResources().getDrawable(R.drawable.divider_horizontal_timeline));
                lvHotCity.setDividerHeight(1);
                lvHotCity.setSelector(R.drawable.list_selector);
            }
            if (mSubResource <= 0)
                lvHotCity.setDivider(context.getResources().getDrawable(R.drawable.tab_list_divider));
            // Both row layouts must contain a TextView with id cityname, which ArrayAdapter fills
            // with each hotCity name, so a list position equals an array index.
            lvHotCity.setAdapter(new ArrayAdapter<String>(context, mSubResource > 0 ? mSubResource : R.layout.my_city_header_item, R.id.cityname, hotCity));
            // Replaces the listener set above: in a custom layout, tapping the place reports its
            // shown text with a null city code.
            tvPlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disCityInfo((String) tvPlace.getText(), null);

                }
            });
        }
    }

    public interface HotCityCallback {
        public void onSelected(Type type);
    }

    private HotCityCallback hotCityCallback;

    public void setHotCityCallback(HotCityCallback hotCityCallback) {
        this.hotCityCallback = hotCityCallback;
    }

    /**
     * Packs a selection into a Type with typeId "0", the name as typeName and the code as
     * sourceType. With no HotCityCallback set, the selection is dropped.
     */
    private void disCityInfo(String cityName, String cityCode) {
        if (hotCityCallback != null) {
            Type type = new Type();
            type.setTypeId("0");
            type.setTypeName(cityName);
            type.setSourceType(cityCode);
            hotCityCallback.onSelected(type);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        disCityInfo(hotCity[position], hotCityCode[position]);

    }
}
