/*
 * Binds a list of nearby users to rows showing name, distance, a score label and a gender-styled
 * tag, and opens a chat with the row's user when its chat text is tapped. getView reuses inflated
 * rows through Holder and then refills every field from the SnsUser at that position. The tag
 * styling comes from three helpers keyed on whether gender equals "1". The score label comes from
 * getValueDesc, using the targetType fixed at construction. The list is kept by reference, so the
 * caller's changes appear after notifyDataSetChanged.
 */
package com.brarilor.friend91.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilor.friend91.ChatActivity;
import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.model.SnsUser;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.utils.StringHelper;

import java.util.List;

public class RadarResultAdapter extends BaseAdapter {

	Context context;
	List<SnsUser> dataSource;

	/**
	 * targetType picks the score label for every row; values other than 1 to 4 get the same label
	 * as 1.
	 */
	public RadarResultAdapter(Context context,
			List<SnsUser> dataSource, int targetType) {
		this.context = context;
		this.dataSource = dataSource;
		this.targetType = targetType;
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the user, if the list is
		// reordered.
		return position;
	}

	int targetType;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder viewHolder = null;
		final SnsUser radarInfo = dataSource.get(position);
		// A row is inflated from find_radar_list_item only when no recycled view is offered;
		// otherwise the Holder kept in the view's tag supplies the child views without another
		// lookup.
		if (convertView == null) {
			viewHolder = new Holder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.find_radar_list_item, parent, false);
			viewHolder.imgHeadPic = (ImageView) convertView
					.findViewById(R.id.imgHeadPic);
			viewHolder.txtName = (TextView) convertView
					.findViewById(R.id.txtName);
			viewHolder.txtDistance = (TextView) convertView
					.findViewById(R.id.txtDistance);
			viewHolder.txtContent = (TextView) convertView
					.findViewById(R.id.txtContent);
			viewHolder.txtChat = (TextView) convertView
					.findViewById(R.id.txtChat);
			viewHolder.txtTag = (TextView) convertView
					.findViewById(R.id.txtTag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}

		viewHolder.txtName.setText(radarInfo.getNickName());
		viewHolder.txtDistance.setText(StringHelper.getDistanceString(radarInfo
				.getDistance()));
		viewHolder.txtContent.setText(getValueDesc(targetType,
				radarInfo.getCalcVal()));

		// 标识
		viewHolder.txtTag.setText(radarInfo.getDefaultTag());
		// getGender() must not be null; "1" selects the male icon, text color and background, any
		// other value the female ones.
		Drawable drawable = context.getResources().getDrawable(
				getTagPaddingImage(radarInfo.getGender().equals("1")));
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());// 这一步必须要做,否则不会显示.
		viewHolder.txtTag.setCompoundDrawables(drawable, null, null, null);
		viewHolder.txtTag.setTextColor(context.getResources().getColor(
				getTagColor(radarInfo.getGender().equals("1"))));
		viewHolder.txtTag.setBackgroundResource(getTagBg(radarInfo.getGender()
				.equals("1")));

		// 图片加载
		if (!StringHelper.isNullOrEmpty(radarInfo.getHeadPic())) {
			ImageLoader.start(radarInfo.getHeadPic(),
					new CircleImageLoaderHandler(viewHolder.imgHeadPic));
		}
		// The listener is replaced on every bind, so a recycled row always opens a chat with the
		// user it currently shows.
		viewHolder.txtChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,
						ChatActivity.class);
				// The id is sent as a string under "receiverId". MSG_CHAT_REQUEST_CODE is the request
				// code returned to onActivityResult, and context must be an Activity for the cast.
				i.putExtra("receiverId", radarInfo.getUsersID() + "");
				((Activity) context).startActivityForResult(i,
						ContActivity.MSG_CHAT_REQUEST_CODE);
			}
		});

		return convertView;
	}

	class Holder {
		public ImageView imgHeadPic;
		public TextView txtName;
		public TextView txtDistance;
		public TextView txtContent;
		public TextView txtChat;
		public TextView txtTag;
	}

	/**
	 * These three helpers return resource ids only; getView resolves them against the context's
	 * resources.
	 */
	int getTagColor(boolean isMale) {
		return isMale ? R.color.chat_item_tag_male_bg
				: R.color.chat_item_tag_female_bg;
	}

	int getTagBg(boolean isMale) {
		return isMale ? R.drawable.chat_list_item_tag_male_bg
				: R.drawable.chat_list_item_tag_female_bg;
	}

	int getTagPaddingImage(boolean isMale) {
		return isMale ? R.drawable.icon_male : R.drawable.icon_female;
	}

	/**
	 * Prefixes the score with a label chosen by targetType; for example, targetType 3 with calcVal
	 * 85 gives "朋友缘份85".
	 */
	private String getValueDesc(int targetType, int calcVal) {
		String desc = "";
		switch (targetType) {
		case 1:
			desc = "婚姻缘份" + calcVal;
			break;
		case 2:
			desc = "情侣缘份" + calcVal;
			break;
		case 3:
			desc = "朋友缘份" + calcVal;
			break;
		case 4:
			desc = "贵人缘份" + calcVal;
			break;
		default:
			desc = "婚姻缘份" + calcVal;
			break;
		}
		return desc;
	}

	UserInfo userInfo;
	String uid;
	Intent intent;
}
