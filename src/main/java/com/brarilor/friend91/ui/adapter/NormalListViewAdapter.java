/*
 * A SimpleAdapter subclass with no overrides. Row inflation, counting and binding all come from
 * SimpleAdapter, working over the list, layout resource and key-to-view arrays passed in.
 */
package com.brarilor.friend91.ui.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Plain map-to-views list adapter (the city search results of SelectCityView): each "from" key's
 * value is shown in the view of the same position in "to". It shows its data list as it is at
 * notifyDataSetChanged time, so callers change that list in place.
 */
public class NormalListViewAdapter extends SimpleAdapter {

	public NormalListViewAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
