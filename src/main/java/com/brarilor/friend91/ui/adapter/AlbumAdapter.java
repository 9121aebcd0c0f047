/*
 * Binds a list of maps to album grid cells, each a square image plus a marker shown for the
 * default entry. Cells are recycled through a Holder stored as the view's tag, so the size is set
 * only when a cell is first inflated and each later call just rebinds the image and marker.
 */
package com.brarilor.friend91.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.util.List;
import java.util.Map;

public class AlbumAdapter extends BaseAdapter {
	Context context ;
	List<Map<String, Object>> data ;
	public AlbumAdapter(Context context,List<Map<String, Object>> data){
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
		Holder viewHolder;
		 if(convertView==null){
			 viewHolder = new Holder() ;
			 convertView = LayoutInflater.from(context).inflate(R.layout.album_list_item, parent,false);
				viewHolder.imgAlbum = (ImageView) convertView.findViewById(R.id.ivAlbum) ;
				viewHolder.imgDefault=(ImageView) convertView.findViewById(R.id.imgDefault);
				FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) viewHolder.imgAlbum.getLayoutParams();
				// The side is DPIUtil.getWidth() less 36dp, split three ways; if getWidth() gives
				// 1080 and 36dp converts to 108, each cell is (1080-108)/3 = 324 pixels square.
				lp.height=(int) ((DPIUtil.getWidth()-DPIUtil.dip2px(36))/3.0);
				lp.width=lp.height;
				convertView.setTag(viewHolder) ;
		 }
		 else{
			 viewHolder=(Holder) convertView.getTag() ;
		 }
		 ImageLoader.start(info.get("url").toString(),viewHolder.imgAlbum);
		 // The marker shows only when isDefault equals the string "1"; any other value hides it.
		 viewHolder.imgDefault.setVisibility(info.get("isDefault").equals("1")?View.VISIBLE:View.GONE);
		return convertView;
	}
	class Holder{
		 public ImageView imgAlbum ;
		 public ImageView imgDefault;
	 }
 
}
