/*
 * Shows a list of posts as rows with picture, time, title, comment count and an interest count
 * whose icon shows whether the user already marked the post. The first row gets a highlighted
 * background and a recommend badge. Tapping most parts of a row opens RecommendDetailActivity with
 * the post's fields as extras, under MIND_DETAIL_REQUEST_CODE. Tapping the interest count swaps in
 * the red praise icon and hands the view's screen position and size to IMindOperatorListener. The
 * supportDrawable field is shared by all rows and rewritten on every bind and every such tap.
 */
package com.brarilor.friend91.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.RecommendDetailActivity;
import com.brarilor.friend91.model.MindInfo;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.util.List;

public class RecommendMindAdapter extends BaseAdapter {

	Context context;
	List<MindInfo> data;
	/**
	 * May be null, and then the interest tap does nothing.
	 */
	IMindOperatorListener callback;
	Handler handler;

	public RecommendMindAdapter(Context context, List<MindInfo> data, IMindOperatorListener callback) {
		this.context = context;
		this.data = data;
		this.callback = callback;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder viewHolder = null;
		final MindInfo mindInfo = data.get(position);
		if (convertView == null) {
			viewHolder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mind_header_detail_adapter_no, parent, false);
			viewHolder.imgVideo = (ImageView) convertView.findViewById(R.id.imgVideo);
			viewHolder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			viewHolder.txtRecommend = (TextView) convertView.findViewById(R.id.txtRecommend);
			viewHolder.tvCommentNums = (TextView) convertView.findViewById(R.id.tvCommentNums);
			viewHolder.tvInterestNums = (TextView) convertView.findViewById(R.id.tvInterestNums);
			viewHolder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rlContainer);
			viewHolder.txtRecommend.bringToFront();

			// Sizing runs once per inflated row. Without existing layout params the picture
			// becomes a full-width square; with them it becomes half-width, so if getWidth()
			// returns 720 the result is 360 by 360. One params object goes to both the picture and
			// imgVideo, so they keep the same size.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.imgPic.getLayoutParams();
			if (lp == null) {
				lp = new RelativeLayout.LayoutParams(DPIUtil.getWidth(), DPIUtil.getWidth());
			} else {
				lp.width = DPIUtil.getWidth() / 2;
				lp.height = DPIUtil.getWidth() / 2;
			}
			viewHolder.imgPic.setLayoutParams(lp);
			viewHolder.imgVideo.setLayoutParams(lp);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}
		// Background and badge are set on every bind because rows are recycled; only position 0 is
		// highlighted and badged.
		viewHolder.rlContainer.setBackgroundResource(position == 0 ? R.drawable.mind_list_item_sel_bg : R.drawable.mind_list_item_bg);

		// 图片
		ImageLoader.start(mindInfo.getPic(), viewHolder.imgPic);

		// 推荐标识
		if (position == 0) {
			viewHolder.txtRecommend.setVisibility(View.VISIBLE);
		} else {
			viewHolder.txtRecommend.setVisibility(View.GONE);
		}
		// 视频类型
		if (1 == mindInfo.getMindType()) {
			// mindType 1 shows imgVideo; every other type hides it.
			viewHolder.imgVideo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgVideo.setVisibility(View.GONE);
		}
		viewHolder.txtName.setText(mindInfo.getAddedTime());
		viewHolder.txtTitle.setText(StringHelper.handlerSpannableString(context, viewHolder.txtTitle, mindInfo.getTitle()));

		// The tag carries the post id into the interest listener, which passes it to onSupport as
		// the tag argument.
		viewHolder.tvInterestNums.setTag(mindInfo.getUserMindId());
		// tvInterestNums shows the comment count, and a count of "0" is shown as empty text.
		if ("0".equals(mindInfo.getCommentNums())) {
			viewHolder.tvInterestNums.setText("");
		} else {
			viewHolder.tvInterestNums.setText(mindInfo.getCommentNums());
		}

		// getIsInterestRecord() must not be null; "0" shows icon_comment_news and any other value
		// shows icon_praise_red. The bounds are a dsize-dp square, which DPIUtil converts to
		// pixels.
		if (mindInfo.getIsInterestRecord().equals("0")) {
			supportDrawable = context.getResources().getDrawable(R.drawable.icon_comment_news);
		} else {
			supportDrawable = context.getResources().getDrawable(R.drawable.icon_praise_red);
		}
		supportDrawable.setBounds(0, 0, DPIUtil.dip2px(dsize), DPIUtil.dip2px(dsize));

		viewHolder.tvCommentNums.setCompoundDrawables(supportDrawable, null, null, null);
		// 关注
		if (mindInfo.getInterestNums().equals("0")) {
			// getInterestNums() must not be null; "0" is shown as empty text.
			viewHolder.tvCommentNums.setText("");
		} else {
			viewHolder.tvCommentNums.setText(mindInfo.getInterestNums());
		}

		// 事件绑定
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen receives the post's fields as extras; mindType and linkUrl are
				// converted with String.valueOf before they are put.
				Intent intent = new Intent(context, RecommendDetailActivity.class);
				intent.putExtra("userMindId", mindInfo.getUserMindId());
				intent.putExtra("pic", mindInfo.getPic());
				intent.putExtra("userName", mindInfo.getUserName());
				intent.putExtra("usersID", mindInfo.getUserId());
				intent.putExtra("interestNums", mindInfo.getInterestNums());
				intent.putExtra("constellation", mindInfo.getConstellation());
				intent.putExtra("title", mindInfo.getTitle());
				intent.putExtra("nickName", mindInfo.getNickName());
				intent.putExtra("isInterestRecord", mindInfo.getIsInterestRecord());
				intent.putExtra("mindType", String.valueOf(mindInfo.getMindType()));
				intent.putExtra("linkUrl", String.valueOf(mindInfo.getLinkUrl()));
				intent.putExtra("commentNums", mindInfo.getCommentNums());
				((Activity) context).startActivityForResult(intent, ContActivity.MIND_DETAIL_REQUEST_CODE);

			}
		};

		// A final copy of the holder lets the interest listener below reach this row's views.
		final Holder holder = viewHolder;
		
		viewHolder.txtTitle.setOnClickListener(onClickListener);
		viewHolder.txtName.setOnClickListener(onClickListener);
		viewHolder.imgPic.setOnClickListener(onClickListener);
		viewHolder.tvInterestNums.setOnClickListener(onClickListener);
		viewHolder.rlContainer.setOnClickListener(onClickListener);
		// 点赞
		viewHolder.tvCommentNums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no listener the tap has no effect at all, not even the icon change.
				if (callback != null) {
					int[] loc = new int[2];
					v.getLocationOnScreen(loc);
					
					// The tap puts the red icon at the right end, while a bind puts the icon at
					// the left; the next bind of this row restores the left placement.
					supportDrawable = context.getResources().getDrawable(R.drawable.icon_praise_red);
					supportDrawable.setBounds(0, 0, DPIUtil.dip2px(dsize), DPIUtil.dip2px(dsize));
					holder.tvCommentNums.setCompoundDrawables(null, null, supportDrawable, null);

					// x and y come from getLocationOnScreen, so they are the screen coordinates of
					// the tapped view's top-left corner.
					callback.onSupport(loc[0], loc[1], v.getWidth(), v.getHeight(), (String) holder.tvInterestNums.getTag(), mindInfo.getUserMindId());
				}

			}
		});

		return convertView;
	}

	static class Holder {
		public ImageView imgPic;
		public ImageView imgVideo;
		public TextView txtName;
		public TextView txtTitle;
		public TextView txtRecommend;
		public TextView tvCommentNums;
		public TextView tvInterestNums;
		public RelativeLayout rlContainer;
	}

	/**
	 * Receives interest taps; the adapter itself only changes the icon and does not touch the
	 * shown count.
	 */
	public interface IMindOperatorListener {
		public abstract void onSupport(int x, int y, int width, int height, String tag, String userMindId);
	}

	Drawable supportDrawable;
	/**
	 * Icon edge length in dp, used both when binding and on the interest tap.
	 */
	int dsize = 30;
}
