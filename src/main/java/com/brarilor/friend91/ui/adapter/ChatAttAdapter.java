/*
 * Lists six fixed attachment options for the chat panel, each a label with an icon drawn above it.
 * The two arrays are matched by index, so an icon and its label must stay at the same position in
 * both.
 */
package com.brarilor.friend91.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.utils.interactive.DPIUtil;

public class ChatAttAdapter extends BaseAdapter {
	Context context ; 
	public ChatAttAdapter(Context context ){
		this.context=context ; 
	}
	
	@Override
	public int getCount() {
		// The count comes from descarr alone, so drawables must hold at least as many entries or
		// getView fails on the extra positions.
		return descarr.length;
	}

	@Override
	public Object getItem(int position) {
		return descarr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private int[] drawables=new int[]{R.drawable.icon_chat_att_pic,R.drawable.icon_chat_att_camera,R.drawable.icon_chat_att_wx,R.drawable.icon_chat_att_qq,R.drawable.icon_chat_att_ds,R.drawable.icon_chat_att_phone};
	private String[] descarr=new String[]{"照片","拍摄","微信号","QQ号","搭讪神语","手机号" };
	int dsize=48;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder viewHolder;
		if (convertView == null) {
			viewHolder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chat_att_item, parent, false);

			viewHolder.txtAtt = (TextView) convertView
					.findViewById(R.id.txtTitle);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}
		Drawable topDrawable  = context.getResources().getDrawable(drawables[position]);  
		// dsize is in dp and converted on each bind, giving a square icon of 48dp;
		// setCompoundDrawables only draws a drawable whose bounds are already set.
		topDrawable.setBounds(0, 0, DPIUtil.dip2px(dsize), DPIUtil.dip2px(dsize));  
		viewHolder.txtAtt.setCompoundDrawables(null,topDrawable ,null ,null); 
		viewHolder.txtAtt.setText(descarr[position]); 
		return convertView;
	}

	class Holder {

		public TextView txtAtt;
	}
}
