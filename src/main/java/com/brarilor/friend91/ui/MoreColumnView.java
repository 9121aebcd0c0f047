/*
 * A vertical menu panel: a ListView whose rows show the keys of an ordered map from title to
 * drawable, each row with its image. A Mode supplies the text color, background, selector and
 * divider. The inner adapter copies the keys into an array once, so row positions follow the map's
 * insertion order. A row click reports only its position to the ITieColumnAction. WhiteMode and
 * BlackMode return two ready Mode instances.
 */
package com.brarilor.friend91.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarilor.friend91.R;

import java.util.LinkedHashMap;

public class MoreColumnView extends LinearLayout {

	ITieColumnAction action;
	ListView lvColums;
	LinkedHashMap<String, Integer> simpleTitle;
	Mode showMode;

	/**
	 * Each call returns a new Mode with black text on the item background drawable.
	 */
	public static Mode WhiteMode() {
		return new Mode() {

			@Override
			public int getColor() {
				return Color.BLACK;
			}

			@Override
			public int getBackgroundResource() {
				return R.drawable.myaccount_more_item_bg;
			}

			@Override
			public int getSelector() {
				return R.drawable.list_selector;
			}

			@Override
			public int getDivider() {
				return R.drawable.base_action_bar_dropdown_list_divider;
			}
		};
	}

	/**
	 * Each call returns a new Mode with white text on a color resource background.
	 */
	public static Mode BlackMode() {
		return new Mode() {

			@Override
			public int getColor() {
				return Color.WHITE;
			}

			@Override
			public int getBackgroundResource() {
				return R.color.pic_menu_item_bg;
			}

			@Override
			public int getSelector() {
				return R.drawable.biz_pic_menu_list_selector;
			}

			@Override
			public int getDivider() {
				return R.drawable.night_biz_topic_micro_child_divider;
			}
		};
	}

	public MoreColumnView(Context context,
			LinkedHashMap<String, Integer> simpleTitle, ITieColumnAction action,
			Mode showMode) {
		super(context);
		this.action = action;
		this.simpleTitle = simpleTitle;
		this.showMode = showMode;
		initView(context);

	}

	/**
	 * showMode and simpleTitle must be set first, as the constructor does, because the background,
	 * the list styling and the adapter read them.
	 */
	public void initView(Context context) {
		View v = View.inflate(context, R.layout.more_column, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setBackgroundResource(showMode.getBackgroundResource());
		addView(v, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		lvColums = (ListView) v.findViewById(R.id.LV_columns);
		// A transparent cache hint, so scrolling does not fill the list with a solid color
		// over the mode's background.
		lvColums.setCacheColorHint(Color.TRANSPARENT);
		lvColums.setSelector(showMode.getSelector());
		lvColums.setDivider(this.getResources().getDrawable(
				showMode.getDivider()));
		SimpleTxtImageAdapter adapter = new SimpleTxtImageAdapter(
				context);
		lvColums.setAdapter(adapter);
		lvColums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the keys in insertion order; with keys A, B and C, a click
				// on the second row passes 1, meaning B.
				action.clickItem(position);
			}
		});// 设置每列的点击事件
	}

	public interface ITieColumnAction {
		public void clickItem(int position);
	}

	public interface Mode {
		public int getColor();
		public int getBackgroundResource();
		public int getSelector();
		public int getDivider();
	}

	public class SimpleTxtImageAdapter extends BaseAdapter {
		String[] keys;

		/**
		 * Takes a snapshot of the key order; the map itself is still read for the count and the
		 * drawable ids.
		 */
		public SimpleTxtImageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			keys = new String[simpleTitle.keySet().size()];
			int index = 0;
			for (String k : simpleTitle.keySet()) {
				keys[index] = k;
				index++;
			}
		}

		@Override
		public int getCount() {
			return simpleTitle.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's drawable resource id, not its title.
			return simpleTitle.get(keys[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater mInflater;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through the ViewHolder tag, so every field is set again below on
			// each call.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.two_column_img_txt,
						null);
				holder.infoText = (TextView) convertView
						.findViewById(R.id.TV_two_txt);
				holder.infoImg = (ImageView) convertView
						.findViewById(R.id.tv_two_img);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.infoText.setText(keys[position]);
			// The map value is used as a drawable resource id and can't be null here, since it is
			// unboxed to an int.
			holder.infoImg.setImageResource(simpleTitle.get(keys[position]));
			// The text color comes from the mode on every bind, matching the list styling set in
			// initView.
			holder.infoText.setTextColor(showMode.getColor());
			return convertView;
		}

		public final class ViewHolder {
			public TextView infoText;
			public ImageView infoImg;
		}
	}
}
