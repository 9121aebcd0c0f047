/*
 * Lists the comments under a post as numbered floors, each row showing sender, text, address with
 * time, constellation, avatar and gender icon. getView reads the current user's id from SPHelper
 * on every call and fills a recycled row through Holder. For a reply, it searches the rows above
 * for the quoted comment. Tapping the chat text starts ChatActivity for the comment's sender, and
 * the user's own comments hide that entry.
 */
package com.brarilor.friend91.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarilor.friend91.ChatActivity;
import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.model.MindComment;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;

import java.util.List;

public class RecommendDetailAdapter extends BaseAdapter {

	Context context;
	List<MindComment> data;

	public RecommendDetailAdapter(Context context,
			List<MindComment> data) {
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

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		Holder viewHolder = null;
		final MindComment mindComment = data.get(position);
		// Read on every bind and compared below with the sender id to decide whether the chat
		// controls show.
		final String uid=SPHelper.GetValueByKey(context, "uid");
		if (convertView == null) {
			viewHolder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mind_comment_list_item, parent, false);
			viewHolder.txtSenderName = (TextView) convertView.findViewById(R.id.txtSenderName);
			viewHolder.txtIntro = (TextView) convertView.findViewById(R.id.txtIntro);
			viewHolder.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
			viewHolder.imgHeadPic = (ImageView) convertView.findViewById(R.id.imgHeadPic);
			viewHolder.imgChat = (ImageView) convertView.findViewById(R.id.imgChat);
			viewHolder.txtConstellation = (TextView) convertView.findViewById(R.id.txtConstellation);
			viewHolder.txtPos = (TextView) convertView.findViewById(R.id.txtPos);
			viewHolder.imgConstellation = (ImageView) convertView.findViewById(R.id.imgConstellation);
			viewHolder.llAddReply = (LinearLayout)convertView.findViewById(R.id.llAddReply);
			viewHolder.txtName = (TextView)convertView.findViewById(R.id.txtName);
			viewHolder.txtContent = (TextView)convertView.findViewById(R.id.txtContent);
			viewHolder.txtPosition = (TextView)convertView.findViewById(R.id.txtPosition);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}
		viewHolder.txtSenderName.setText(mindComment.getSenderName());
		viewHolder.txtIntro.setText(StringHelper.handlerSpannableString(context, viewHolder.txtIntro, mindComment.getIntro()));
		viewHolder.txtAddress.setText(mindComment.getAddr() + "   " + mindComment.getAddedTime());
		viewHolder.txtConstellation.setText(mindComment.getConstellation());
		// Floors count from 1, so the row at position 0 shows "1楼".
		viewHolder.txtPosition.setText((position+1)+"楼");
		// The default avatar is drawn first, replacing any picture a recycled row still holds;
		// ImageLoader then targets the same view with the sender's head picture.
		viewHolder.imgHeadPic.setImageBitmap(CircleImageLoaderHandler.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_comment_user_man_icon)));

		ImageLoader.start(mindComment.getHeadpic(), new CircleImageLoaderHandler(viewHolder.imgHeadPic));
		
		// getGender() must not be null; "1" picks the male icon, anything else the female one.
		Drawable drawable = context.getResources().getDrawable(getTagPaddingImage(mindComment.getGender().equals("1")));
		viewHolder.imgConstellation.setImageDrawable(drawable);
		// A refVal other than null or "-1" marks a reply. The label names the floor of the earlier
		// row whose mindCommentId is refVal and quotes that row's intro.
		if(mindComment.getRefVal()!=null&&!mindComment.getRefVal().equals("-1")){
			// The search covers only rows above this one, and each earlier getMindCommentId() must
			// not be null. For example, a comment at position 5 replying to the comment at
			// position 2 stops with ref 2 and shows "回复3楼:". If no earlier row matches, ref ends
			// at position, and the row names and quotes itself.
			int ref = 0;
			while (ref < position && !data.get(ref).getMindCommentId().equals(mindComment.getRefVal()))
				ref++;
			viewHolder.llAddReply.setVisibility(View.VISIBLE);
			viewHolder.txtName.setText("回复" + (ref + 1) + "楼" + ":");
			viewHolder.txtContent.setText(StringHelper.handlerSpannableString(context, viewHolder.txtContent, data.get(ref).getIntro()));
		}else{
			viewHolder.llAddReply.setVisibility(View.GONE);
		}
		// On the user's own comments the chat icon and chat button are hidden, on others' shown.
		// getSenderId() must not be null.
		if(mindComment.getSenderId().equals(uid)){
			viewHolder.imgChat.setVisibility(View.GONE);
			viewHolder.txtPos.setVisibility(View.GONE);
			
		}else{
			viewHolder.imgChat.setVisibility(View.VISIBLE);
			viewHolder.txtPos.setVisibility(View.VISIBLE);
		}
		
		// Only txtPos opens a chat. The receiver is the comment's sender and the request code is
		// MSG_CHAT_REQUEST_CODE.
		viewHolder.txtPos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The sender id goes out as-is under receiverId, and context must be an Activity
				// for the cast below.
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("receiverId", mindComment.getSenderId());

				((Activity) context).startActivityForResult(intent, ContActivity.MSG_CHAT_REQUEST_CODE);
			}
		});
		return convertView;
	};

	/**
	 * Caches one row's child views; it is created once per inflated view and kept in that view's
	 * tag.
	 */
	static class Holder {
		ImageView imgHeadPic;
		TextView txtSenderName;
		TextView txtIntro;
		TextView txtAddress;
		ImageView imgChat;
		TextView txtConstellation;
		TextView txtPos;
		ImageView imgConstellation;
		LinearLayout llAddReply;
		TextView txtName;
		TextView txtContent;
		TextView txtPosition;
	}

	int getTagPaddingImage(boolean isMale) {
		return isMale ? R.drawable.icon_male : R.drawable.icon_female;
	}
	
}
