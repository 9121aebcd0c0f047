/*
 * Shows the font list: each row loads the value under fontName as a preview image and styles a
 * hint label by the row's isDown flag. Rows are recycled through a Holder kept as the view's tag,
 * so both branches below must set text, background and colour, or a reused row would keep the
 * previous row's look.
 */
package com.brarilor.friend91.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.net.ImageLoader;

import java.util.List;
import java.util.Map;

public class FontAdapter extends BaseAdapter {
	Context context;
	List<Map<String, String>> data;
	public FontAdapter(Context context, List<Map<String , String>> data) {
		this.context = context;
		this.data = data;
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String>  info = data.get(position);
		Holder viewHolder;
		if (convertView == null) {
			viewHolder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.font_item,
					parent, false);
			viewHolder.txtHint= (TextView) convertView.findViewById(R.id.txtHint);
			viewHolder.imgTitle = (ImageView) convertView.findViewById(R.id.imgTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
			
		}
		// The fontName value is handed to ImageLoader as the image source for the preview, so each
		// map needs it set to something ImageLoader can fetch.
		ImageLoader.start(info.get("fontName"), viewHolder.imgTitle);
		// Only the exact string "0" takes the highlighted background with white text; any other
		// value gets a transparent background and the plain item colour.
		if (info.get("isDown").equals("0")) {//未下载
			viewHolder.txtHint.setText("立即使用");
			viewHolder.txtHint.setBackgroundResource(R.drawable.profile_tag_dialog_item_bg_sel);
			viewHolder.txtHint.setTextColor(context.getResources().getColor(R.color.main_white));
		} else {
			viewHolder.txtHint.setText("已使用");
			viewHolder.txtHint.setBackgroundResource(R.color.transparent);
			viewHolder.txtHint.setTextColor(context.getResources().getColor(R.color.chat_portal_item_value));
		}		
		return convertView;
	}
	class Holder {
		public ImageView imgTitle;
		public TextView txtHint;
	}
}
