/*
 * Lists cities from a list of maps and puts a letter header above the first city of each group.
 * Each row's group letter comes from the alpha map, keyed by the city name. A header shows only
 * when that letter differs from the previous row's letter, so the data must already be sorted by
 * letter for each letter to head a single block.
 */
package com.brarilor.friend91.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.utils.data.City;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityAdapter extends BaseAdapter {

	private int mResource;
	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;
	private String[] mFrom;
	private int[] mTo;
	private Context mContext;
	private HashMap<String, String> mHashAlphabet;
	private String currentAlp = "";
	private View mbaseView;

	public SelectCityAdapter(Context context, List<? extends Map<String, ?>> data, HashMap<String, String> alpha,
			int resource, String[] from, int[] to) {
		mResource = resource;
		mFrom = from;
		mTo = to;

		mData = data;
		mContext = context;
		mHashAlphabet = alpha;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static public class ViewHolder {
		public TextView city;
		public TextView text_first_char_hint;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the row root's layout parameters from the resource are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(mResource, null);
			holder.city = (TextView) convertView.findViewById(R.id.city);
			holder.text_first_char_hint = (TextView) convertView.findViewById(R.id.text_first_char_hint);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every map must hold a City.Name entry, or toString fails on the missing value.
		holder.city.setText(mData.get(position).get(City.Name).toString());
		// For any row after the first, the name must be a key of the alpha map, or catalog is
		// null. For example, three names mapped to A, A and B show headers only on rows 0 and 2.
		String catalog = mHashAlphabet.get(mData.get(position).get(City.Name));
		if (position == 0) {
			holder.text_first_char_hint.setVisibility(View.VISIBLE);
			holder.text_first_char_hint.setText(catalog);
		} else {
			String lastCatalog = mHashAlphabet.get(mData.get(position - 1).get(City.Name));
			if (catalog.equals(lastCatalog)) {
				holder.text_first_char_hint.setVisibility(View.GONE);
			} else {
				currentAlp = catalog;
				holder.text_first_char_hint.setVisibility(View.VISIBLE);
				holder.text_first_char_hint.setText(catalog);
			}
		}

		return convertView;
	}
}
