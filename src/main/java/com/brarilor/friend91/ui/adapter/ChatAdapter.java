/*
 * Renders a chat conversation from Message objects, picking a row type by otherStatus: "100" is a
 * server time line, "99" is one shared StartIndexView, "1" is a message by the local user, and
 * anything else is from the other side. Names, tags and head pictures come from msgInfo, using
 * receiver fields for own messages and sender fields otherwise. A body is spanned text, a picture
 * fetched by URL, or a bitmap the message already holds, and pictures are shown as an image span
 * inside txtContent.
 */
package com.brarilor.friend91.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.ImageActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.model.Message;
import com.brarilor.friend91.model.MsgInfo;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.ImageCache;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.net.NormalLoaderHandler;
import com.brarilor.friend91.net.ResizeLoaderHandler;
import com.brarilor.friend91.ui.view.StartIndexView;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	Context context ;
	List<Message> data ;
	MsgInfo msgInfo ;
	/**
	 * Corner radius in pixels, from 5dp, applied to every chat picture.
	 */
	int roundSize ;
	/**
	 * Side in pixels, from 12dp, of the sex icon drawn left of the tag text.
	 */
	int sexWidth;
	StartIndexView indexView;
	/**
	 * Set when the first "99" message is bound; later "99" rows reuse the same indexView, so its
	 * content and callback come from that first message.
	 */
	boolean isIndexed=false;
	// the font chosen in FontActivity, once its file is in the cache; null keeps the default
	Typeface font;
	public ChatAdapter(Context context,MsgInfo msgInfo,List<Message> data){
		this.context=context ;
		this.data=data ;
		this.msgInfo=msgInfo;
		roundSize=DPIUtil.dip2px(5);
		sexWidth=DPIUtil.dip2px(12);
		pics=new ArrayList<String>();
		String fontName = SPHelper.GetValueByKey(context, "fontCache");
		// The font is loaded only when the saved name is non-empty and its cached file exists, so
		// a name whose file is gone leaves the default typeface.
		if (!fontName.equals("") && new File(ImageCache.getCacheUri(fontName)).exists())
			font = Typeface.createFromFile(ImageCache.getCacheUri(fontName));
	}
	public MsgInfo getMsgInfo() {
		return msgInfo;
	}
	public void setMsgInfo(MsgInfo msgInfo) {
		this.msgInfo = msgInfo;
	}
	/**
	 * Gets the URL of each picture as its onloaded callback fires, in callback order rather than
	 * list order.
	 */
	List<String> pics;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message msg=data.get(position);
		boolean isSelf=msg.getOtherStatus().equals("1");
		// A new Holder and row view are made on each call and convertView is not reused, so the
		// show methods look up the row's views again every time.
		Holder viewHolder = new Holder();
		if(msg.getOtherStatus().equals("100")){//服务器的时间话 
			convertView =LayoutInflater.from(context).inflate(R.layout.chat_time, parent,false); 	 
		}else if(msg.getOtherStatus().equals("99")){//index 
			if(!isIndexed){
				isIndexed=true;
				indexView=new StartIndexView(context,msg.getMsgContent());
				if(msgInfo!=null) {
					indexView.setCallback(msgInfo.getSenderId());
				} 
			}
			convertView =indexView;	
		}else{
			if(isSelf){//自己
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_receiver, parent,false);	
			}else{//对方是发送者
				convertView =LayoutInflater.from(context).inflate(R.layout.chat_sender, parent,false);	 
			}
		}
		// A message holding a bitmap takes the picture path whatever its status; otherwise a "99"
		// row needs no binding because StartIndexView already holds its content.
		if(msg.isSpannable()){
			showNormalContent(convertView,msg,isSelf,viewHolder,true);
		}else{  
			if(msg.getOtherStatus().equals("100")){//服务器的时间话 
				showTimeContent(convertView,msg,viewHolder);
			}else if(msg.getOtherStatus().equals("99")){//index
			 
			}else{ 
				showNormalContent(convertView,msg,isSelf,viewHolder,false);
			}
		}
		 
		
		return convertView;
	}
	private void showTimeContent(View convertView, Message msg, Holder viewHolder) { 
		viewHolder.txtSendTime= (TextView) convertView.findViewById(R.id.txtSendTime) ;  
		viewHolder.txtSendTime.setText(msg.getAddedTime()); 
	}
	private void showNormalContent(View convertView, final Message msg, boolean isSelf,final Holder viewHolder, boolean isSpannable) {
		viewHolder.imgHeadPic= (ImageView) convertView.findViewById(R.id.imgHeadPic) ;
		viewHolder.txtContent= (TextView) convertView.findViewById(R.id.txtContent) ;
		viewHolder.txtName= (TextView) convertView.findViewById(R.id.txtName) ;
		viewHolder.txtTag= (TextView) convertView.findViewById(R.id.txtTag) ;
		
		// Names and tags are applied only when the receiver's sex is known; for the other side's
		// rows the sender's sex is read as well, so it must be non-null there too.
		if(msgInfo!=null&&msgInfo.getReceiverSex()!=null){//个人信息，
			viewHolder.txtName.setText(isSelf?msgInfo.getReceiverName():msgInfo.getSenderName());
			viewHolder.txtTag.setText(isSelf?msgInfo.getReceiverTag():msgInfo.getSenderTag());
			// A sex value of "1" picks the male icon, colour and background; any other value picks
			// the female ones.
			Drawable leftDrawable = context.getResources().getDrawable(isSelf?getTagPaddingImage(msgInfo.getReceiverSex().equals("1")):getTagPaddingImage(msgInfo.getSenderSex().equals("1")));  
			leftDrawable.setBounds(0, 0, sexWidth, sexWidth); 
			viewHolder.txtTag.setCompoundDrawables(leftDrawable, null, null, null); 
			viewHolder.txtTag.setTextColor(context.getResources().getColor(isSelf?getTagColor(msgInfo.getReceiverSex().equals("1")):getTagColor(msgInfo.getSenderSex().equals("1"))));
			viewHolder.txtTag.setBackgroundResource(isSelf?getTagBg(msgInfo.getReceiverSex().equals("1")):getTagBg(msgInfo.getSenderSex().equals("1")));
			ImageLoader.start(isSelf?msgInfo.getReceiverHeadPic():msgInfo.getSenderHeadPic(),new CircleImageLoaderHandler(viewHolder.imgHeadPic));
		} 
		 
		if(isSpannable){ 
			// The bitmap the message already holds is rounded and shown at once, without going
			// through ImageLoader.
			BitmapDrawable bd = new BitmapDrawable(context.getResources(), ResizeLoaderHandler.toRoundCorner(msg.getSpannableBitmap(),roundSize)); 
			 showPicContent(viewHolder, bd);
		}else{
			if(msg!=null && !StringHelper.isNullOrEmpty(msg.getPicUrl())){
				// The picture arrives asynchronously, and only once onloaded runs does this row
				// get its image span, its URL entry in pics and its click listener.
				ImageLoader.start(msg.getPicUrl(), new  NormalLoaderHandler(new NormalLoaderHandler.ILoaderListener() {
					@Override
					public void onloaded(Bitmap bitmap) {
						BitmapDrawable bd = new BitmapDrawable(context.getResources(),ResizeLoaderHandler.toRoundCorner(bitmap,roundSize));
						showPicContent(viewHolder, bd);	 
						pics.add(msg.getPicUrl());
						// Tapping opens ImageActivity with "thumbnail_" removed from the URL, so
						// .../thumbnail_a.jpg becomes .../a.jpg. The request code is
						// ACCOUNT_ALBUM_DETAIL_REQUEST_CODE.
						viewHolder.txtContent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) { 
								((Activity)context).startActivityForResult(new Intent(context, ImageActivity.class).putExtra("pics", new String []{msg.getPicUrl().replace("thumbnail_", "")}), ContActivity.ACCOUNT_ALBUM_DETAIL_REQUEST_CODE);
							}
						});
					}
				}));	
			}else{
				// Plain text goes through StringHelper.handlerSpannableString, which also receives
				// the TextView, and the cached font is applied only on this text path, not to
				// picture rows.
				SpannableStringBuilder sb=StringHelper.handlerSpannableString(context,viewHolder.txtContent,msg.getMsgContent());
				viewHolder.txtContent.setText(sb);
				if (font != null)
					viewHolder.txtContent.setTypeface(font);
			}
		}
		
	}
	private void showPicContent(final Holder viewHolder, final BitmapDrawable bd) {
		// Bounds equal the intrinsic size, so the picture draws at its own size; the span covers
		// all five characters of "[img]", so the image replaces that text on screen.
		bd.setBounds(0, 0, bd.getIntrinsicWidth(),bd.getIntrinsicHeight()); 
		 ImageSpan span = new ImageSpan(bd); 
		 SpannableString sps=new SpannableString("[img]");
		 sps.setSpan(span, 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
		 viewHolder.txtContent.setText(sps);
	}
	/**
	 * These three helpers map isMale to a text colour, a background drawable and an icon resource
	 * id, which showNormalContent uses together for the tag.
	 */
	int getTagColor(boolean isMale){
		return isMale?R.color.chat_item_tag_male_bg:R.color.chat_item_tag_female_bg;
	}
	int getTagBg(boolean isMale){
		return isMale?R.drawable.chat_list_item_tag_male_bg:R.drawable.chat_list_item_tag_female_bg;
	}
	int getTagPaddingImage(boolean isMale){
		return isMale?R.drawable.icon_male:R.drawable.icon_female;
	}
	class Holder{
		 public ImageView imgHeadPic;
		 public TextView txtName;
		 public TextView txtTag;
		 public TextView txtContent;
		 public TextView txtSendTime;
		 public View fromContainer;
		 public View toContainer;
	 }
 
}
