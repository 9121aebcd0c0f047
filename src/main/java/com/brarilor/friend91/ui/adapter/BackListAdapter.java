/*
 * Fills blacklist-style rows from maps keyed headPic, nickName and birthday, loading the head
 * picture into a circular image through CircleImageLoaderHandler while the name and birthday go
 * straight into text views.
 */
package com.brarilor.friend91.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.ImageLoader;

import java.util.List;
import java.util.Map;

public class BackListAdapter extends BaseAdapter {
	Context context ;
	List<Map<String, Object>> data ;
	public BackListAdapter(Context context,List<Map<String, Object>> data){
		this.context=context ;
		this.data=data ;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> info=data.get(position);
		Holder viewHolder = new Holder(); 
		 // A new row is inflated on every call and the incoming convertView is replaced, so the
		 // Holder lives only for this call and no tag is set.
		 convertView = LayoutInflater.from(context).inflate(R.layout.backlist_item, null);
		 viewHolder.ivCardHolder = (ImageView) convertView.findViewById(R.id.ivCardHolder) ;
		 viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle) ;
		 viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime) ;
		 // Each value goes through toString(), so every row's map needs all three keys present
		 // with non-null values.
		 ImageLoader.start(info.get("headPic").toString(),new CircleImageLoaderHandler(viewHolder.ivCardHolder));//headPic
		viewHolder.tvTitle.setText(info.get("nickName").toString());//nickName
		viewHolder.tvTime.setText(info.get("birthday").toString());//birthday
		return convertView;
	}
	class Holder{
		 public ImageView ivCardHolder;
		 public TextView tvTitle;
		 public TextView tvTime;
	 }
 
}
