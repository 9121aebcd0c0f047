/*
 * Binds a list of MindComment rows to inflated mind_comment_list_item views, and keeps each row's
 * child views in a Holder stored as the view's tag. getView fills in the sender name, intro text,
 * address with time, constellation, a floor label and a gender icon. It sets a default head
 * picture before the real one loads. For a reply it searches the earlier rows for the comment
 * being quoted. The current user id comes from SPHelper on every bind and decides whether the chat
 * entry points show; a tap on txtPos opens ChatActivity for that comment's sender through the
 * hosting Activity.
 */
package com.brarilor.friend91.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

/**
 * 心情留言列表
 */
public class MindCommentListAdapter extends BaseAdapter {
	/**
	 * Used for inflation, resources and SPHelper; the txtPos click casts it to Activity, so it has
	 * to be an Activity for that tap to work.
	 */
	Context context;
	/**
	 * The caller's list is held by reference; the row count, the items and the floor numbers all
	 * follow its current order.
	 */
	List<MindComment> data;

	public MindCommentListAdapter(Context context, List<MindComment> data) {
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
		// Ids are just positions, so they shift whenever the list's order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MindComment mindComment = data.get(position);
		Holder viewHolder = null;
		// Read on every bind, so a changed uid takes effect on the next bind.
		String uid = SPHelper.GetValueByKey(context, "uid");
		// A new row inflates the layout and caches its child views in a Holder; a recycled row
		// reuses the Holder from its tag, so every view below must be set again on each bind.
		if (convertView == null) {
			viewHolder = new Holder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.mind_comment_list_item, parent, false);

			viewHolder.txtSenderName = (TextView) convertView
					.findViewById(R.id.txtSenderName);
			viewHolder.txtIntro = (TextView) convertView
					.findViewById(R.id.txtIntro);
			viewHolder.txtAddress = (TextView) convertView
					.findViewById(R.id.txtAddress);
			viewHolder.imgHeadPic = (ImageView) convertView
					.findViewById(R.id.imgHeadPic);
			viewHolder.imgChat = (ImageView) convertView
					.findViewById(R.id.imgChat);
			viewHolder.txtConstellation = (TextView) convertView
					.findViewById(R.id.txtConstellation);
			viewHolder.txtPos = (TextView) convertView.findViewById(R.id.txtPos);
			viewHolder.imgConstellation = (ImageView) convertView
					.findViewById(R.id.imgConstellation);

			viewHolder.llAddReply = (LinearLayout) convertView
					.findViewById(R.id.llAddReply);
			viewHolder.txtName = (TextView) convertView
					.findViewById(R.id.txtName);
			viewHolder.txtContent = (TextView) convertView
					.findViewById(R.id.txtContent);
			
			viewHolder.txtPosition = (TextView) convertView.findViewById(R.id.txtPosition);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}

		viewHolder.txtSenderName.setText(mindComment.getSenderName());
		viewHolder.txtIntro.setText(StringHelper.handlerSpannableString(
				context, viewHolder.txtIntro, mindComment.getIntro()));
		viewHolder.txtAddress.setText(mindComment.getAddr() + "   "
				+ mindComment.getAddedTime());
		viewHolder.txtConstellation.setText(mindComment.getConstellation());
		// Floors count from 1: position 0 shows "1楼" and position 4 shows "5楼".
		viewHolder.txtPosition.setText(position + 1 + "楼");

		// The rounded default icon is set before the load starts, so a recycled row drops the
		// previous row's picture at once.
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_comment_user_man_icon);
		viewHolder.imgHeadPic
				.setImageBitmap(CircleImageLoaderHandler.getRoundedCornerBitmap(b));

		ImageLoader.start(mindComment.getHeadpic(), new CircleImageLoaderHandler(viewHolder.imgHeadPic));

		// Gender "1" picks icon_male; any other value picks icon_female.
		Drawable tagGroup = context.getResources().getDrawable(
				getTagPaddingImage(mindComment.getGender().equals("1")));

		viewHolder.imgConstellation.setImageDrawable(tagGroup);

		// A refVal that is neither null nor "-1" marks a reply. The label names the floor of the
		// earlier row whose mindCommentId is refVal and quotes that row's intro.
		if (mindComment.getRefVal() != null
				&& !mindComment.getRefVal().equals("-1")) {
			// The scan stops at the first earlier row whose mindCommentId equals refVal. If there
			// is no match it stops at ref == position and quotes this row itself. For example, a
			// refVal matching the row at index 2, seen from position 5, gives "回复3楼:".
			int ref = 0;
			while (ref < position && !data.get(ref).getMindCommentId().equals(mindComment.getRefVal()))
				ref++;
			viewHolder.llAddReply.setVisibility(View.VISIBLE);
			viewHolder.txtName.setText("回复" + (ref + 1) + "楼:");
			viewHolder.txtContent.setText(StringHelper.handlerSpannableString(
					context, viewHolder.txtContent,
					data.get(ref).getIntro()));
		} else {
			viewHolder.llAddReply.setVisibility(View.GONE);
		}
		
		// Comments sent by the current user hide both chat entry points; others show them.
		if (mindComment.getSenderId().equals(uid)) {
			viewHolder.imgChat.setVisibility(View.GONE);
			viewHolder.txtPos.setVisibility(View.GONE);
		} else {
			viewHolder.imgChat.setVisibility(View.VISIBLE);
			viewHolder.txtPos.setVisibility(View.VISIBLE);
		}
		
		// The listener is attached again on every bind, so a recycled row opens chat with the
		// sender it now shows; the result returns to the Activity under MSG_CHAT_REQUEST_CODE.
		viewHolder.txtPos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("receiverId", mindComment.getSenderId());
				((Activity)context).startActivityForResult(intent, ContActivity.MSG_CHAT_REQUEST_CODE);
			}
		});

		return convertView;
	}

	/**
	 * Maps the gender flag to a drawable id: true gives icon_male and false gives icon_female.
	 */
	int getTagPaddingImage(boolean isMale) {
		int resId = 0;
		if (isMale)
			resId = R.drawable.icon_male;
		else {
			resId = R.drawable.icon_female;
		}
		return resId;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated.
	 */
	static class Holder {
		ImageView imgHeadPic, imgChat, imgConstellation;
		TextView txtSenderName, txtIntro, txtAddress, txtConstellation, txtPos, txtName, txtContent, txtPosition;
		LinearLayout llAddReply;
	}

}
