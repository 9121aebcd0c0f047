/*
 * A SimpleAdapter whose image binding is redirected. The bound value is not read as a resource id
 * or image URI; it is handed, with the view, to ImageLoader.start.
 */
package com.brarilor.friend91.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.brarilor.friend91.net.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Map-to-views list adapter for server lists (MyStar, MyMoodActivity, RadarMsgActivity): keys bind
 * by position to the "to" views; a text view shows the value as text, and an image view loads the
 * value as a picture URL.
 */
public class CommonListAdapter extends SimpleAdapter {

	public CommonListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		ImageLoader.start(value, v);
	}
}
