/*
 * Shows CardholderInfo rows as a round avatar and a title. Each row is inflated fresh, gets a
 * rounded built-in avatar straight away, then ImageLoader replaces it with the rounded picture
 * from getPic() through CircleImageLoaderHandler.
 */
package com.brarilor.friend91.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.model.CardholderInfo;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.ImageLoader;

import java.util.List;

public class CardHolderAdapter extends BaseAdapter {
	Context context ;
	/**
	 * Read by position only; the adapter keeps the caller's list itself, so changes to it show
	 * once the list view is told the data changed.
	 */
	List<CardholderInfo> data ;
	Intent intent;
	public CardHolderAdapter(Context context,List<CardholderInfo> data){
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
		CardholderInfo info=data.get(position);
		Holder viewHolder = new Holder(); 
		 // Inflating with a null root drops the layout's root layout params, and since convertView
		 // is overwritten the Holder is never stored for reuse.
		 convertView = LayoutInflater.from(context).inflate(R.layout.cardholder_list_item, null);
		 viewHolder.ivCardHolder = (ImageView) convertView.findViewById(R.id.ivCardHolder) ;
		 viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle) ;
		 viewHolder.txtbtnLook=(TextView) convertView.findViewById(R.id.txtbtnLook);
		// The default avatar is decoded and rounded on each call, so the row shows it before
		// ImageLoader delivers info.getPic().
		viewHolder.ivCardHolder.setImageBitmap(CircleImageLoaderHandler.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.default_comment_user_man_icon)));
		 ImageLoader.start(info.getPic(),new CircleImageLoaderHandler(viewHolder.ivCardHolder));
		 
		 viewHolder.txtTitle.setText(info.getTitle());
		return convertView;
	}
	class Holder{
		 public ImageView ivCardHolder;
		 public TextView txtTitle;
		 public TextView txtbtnLook;
	 }
 
}
