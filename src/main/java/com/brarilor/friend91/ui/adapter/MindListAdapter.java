/*
 * Binds MindInfo posts to mind_list_item rows: head picture, post picture, name, gender icon,
 * address with an optional distance, love value, comment count and title. The constructor reads
 * the stored latitude and longitude once into curPos, which every bind then uses for distances.
 * Each row sends taps to other screens through the hosting Activity with startActivityForResult.
 * The love views open the fate result screen, tvMsgNums opens chat, the head picture and name open
 * the card detail, and the picture and count open the mind detail. A tap on tvCommentNums marks
 * the post as liked and reports the tapped view's screen rectangle to the IMindOperatorListener.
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

import com.baidu.mapapi.model.LatLng;
import com.brarilor.friend91.CardDetailActivity;
import com.brarilor.friend91.ChatActivity;
import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.FateResultActivity;
import com.brarilor.friend91.MindDetailActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.model.MindInfo;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class MindListAdapter extends BaseAdapter {
    /**
     * Side of the like icon's square bounds in dp; dip2px turns it into pixels each time the icon
     * is set.
     */
    int dsize=30;
    /**
     * May be null; in that case a tap on tvCommentNums does nothing.
     */
    IMindOperatorListener callback;
    Context context;
    List<MindInfo> data;
    /**
     * One field shared by all rows; it is overwritten on every bind and every like tap, and each
     * new value is applied at once to the current row's view.
     */
    Drawable supportDrawable;
    Handler handler;
    /**
     * Null when no position is stored; every bind reads it to decide whether to add a distance.
     */
    private LatLng curPos;

    public MindListAdapter(Context context, List<MindInfo> data,
                           IMindOperatorListener callback) {
        this.context = context;
        this.data = data;
        this.callback = callback;
        this.handler = new Handler();
        // With no stored position curPos stays null and the rows show no distance.
        String[] spResult = SPHelper.GetValueByKey(context,
                new String[]{"latitude",
                        "longitude"});

        // Both stored values must be non-empty, and they are parsed with Double.valueOf, so a
        // stored value that is not a number throws here.
        if (!spResult[0].equals("") && !spResult[1].equals(""))
            curPos = new LatLng(Double.valueOf(spResult[0]), Double
                .valueOf(spResult[1]));
    }

    /**
     * x and y are the tapped view's top-left corner on screen, and w and h are its width and
     * height in pixels.
     */
    public interface IMindOperatorListener {
        public void onSupport(int x, int y, int w, int h, String mindId, String userMindId);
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
        Holder viewHolder;

        // Only a freshly inflated row runs the lookups and the picture resize; a recycled row
        // reuses the Holder and the already-sized picture.
        if (convertView == null) {
            viewHolder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.mind_list_item, parent, false);
            viewHolder.ivHeadPic = (ImageView) convertView
                    .findViewById(R.id.ivHeadPic);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
            viewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tvName);
            viewHolder.tvConstellation = (ImageView) convertView.findViewById(R.id.tvConstellation);
            viewHolder.tvAddress = (TextView) convertView
                    .findViewById(R.id.tvAddress);
            viewHolder.tvLoveValue = (TextView) convertView
                    .findViewById(R.id.tvLoveValue);
            viewHolder.tvCommentNums = (TextView) convertView
                    .findViewById(R.id.tvCommentNums);

            viewHolder.tvMsgNums = (TextView) convertView
                    .findViewById(R.id.tvMsgNums);
            viewHolder.tvInterestNums = (TextView) convertView
                    .findViewById(R.id.tvInterestNums);
            viewHolder.tvLove = (TextView) convertView.findViewById(R.id.tvLove);

            viewHolder.txtTitle = (TextView) convertView
                    .findViewById(R.id.txtTitle);
            viewHolder.imgLove = (ImageView) convertView
                    .findViewById(R.id.imgLove);

            /* 调整容器大小 */
            RelativeLayout.LayoutParams vparams = (RelativeLayout.LayoutParams) viewHolder.ivPic
                    .getLayoutParams();
            // ivPic is forced to a square whose side equals DPIUtil.getWidth(); if the layout gave
            // it no params, new RelativeLayout params of that size are created.
            if (vparams == null) {
                vparams = new RelativeLayout.LayoutParams(DPIUtil.getWidth(),
                        DPIUtil.getWidth());
            } else {
                vparams.width = DPIUtil.getWidth();
                vparams.height = DPIUtil.getWidth();
            }
            viewHolder.ivPic.setLayoutParams(vparams);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        // Everything below runs on every bind, because a recycled row may have shown another post
        // before.
        final MindInfo mindInfo = data.get(position);
        // The head picture goes through CircleImageLoaderHandler, while the post picture below
        // loads straight into ivPic.
        ImageLoader.start(mindInfo.getHeadPic(), new CircleImageLoaderHandler(
                viewHolder.ivHeadPic));
        ImageLoader.start(mindInfo.getPic(), viewHolder.ivPic);

        Drawable tagGroup = context.getResources().getDrawable(
                getTagPaddingImage(mindInfo.getGender().equals("1")));

        viewHolder.tvName.setText(mindInfo.getNickName());
        viewHolder.tvConstellation.setImageDrawable(tagGroup);
        // An empty addr shows "地址未知"; otherwise the text is ResUtil.filterZone of the
        // addr value. In both cases the distance from curPos, if known, follows after one space.
        viewHolder.tvAddress.setText((mindInfo.getAddr().equals("") ? "地址未知"
                : ResUtil.filterZone(mindInfo.getAddr())) + (curPos == null ? "" : " "
                + ResUtil.getDistance(curPos, mindInfo.getLat(),
                mindInfo.getLng())));
        // Formatted as an integer with the default locale's grouping, so in an English locale a
        // value of 12345 reads "12,345".
        viewHolder.tvLoveValue.setText(NumberFormat.getIntegerInstance(
                Locale.getDefault()).format(mindInfo.getLoveVal()));
        // The post's userMindId is stored as a tag on tvInterestNums so the like tap can read it
        // back through the holder.
        viewHolder.tvInterestNums.setTag(mindInfo.getUserMindId());

        viewHolder.txtTitle.setText(mindInfo.getTitle());
        // The title is passed through StringHelper.handlerSpannableString, and that result is what
        // stays displayed.
        viewHolder.txtTitle.setText(StringHelper.handlerSpannableString(
                context, viewHolder.txtTitle, mindInfo.getTitle()));

        // The comment count appears in tvInterestNums, not in tvCommentNums; "0" clears it and any
        // other value is shown as given.
        if ("0".equals(mindInfo.getCommentNums()))
            // 为0时不显示数字
            viewHolder.tvInterestNums.setText("");
        else
            viewHolder.tvInterestNums.setText(mindInfo.getCommentNums());
        // A recorded like ("1") puts the red praise icon on tvCommentNums; any other value puts
        // the comment icon there.
        if (mindInfo.getIsInterestRecord().equals("1")) {

            supportDrawable = context.getResources().getDrawable(
                    R.drawable.icon_praise_red);
        } else {
            supportDrawable = context.getResources().getDrawable(
                    R.drawable.icon_comment_news);
        }

        // setCompoundDrawables draws at the drawable's own bounds, so they are set first; the side
        // is dsize dp, which is 30 dp by default.
        supportDrawable.setBounds(0, 0, DPIUtil.dip2px(dsize),DPIUtil.dip2px(dsize));
        viewHolder.tvCommentNums.setCompoundDrawables(null, null, supportDrawable,
                null);

        // One listener serves all three love views, so each of them opens FateResultActivity for
        // the poster's user id.
        View.OnClickListener loveClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, FateResultActivity.class);
                intent.putExtra("toUserId", mindInfo.getUserId());
                ((Activity) context).startActivityForResult(intent, ContActivity.TOOLS_OF_FATE_DETAIL_REQUEST_CODE);
            }
        };

        viewHolder.tvLove.setOnClickListener(loveClickListener);
        viewHolder.tvLoveValue.setOnClickListener(loveClickListener);
        viewHolder.imgLove.setOnClickListener(loveClickListener);
        viewHolder.tvMsgNums.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("receiverId", mindInfo.getUserId());
                ((Activity) context).startActivityForResult(intent, ContActivity.MSG_CHAT_REQUEST_CODE);
            }
        });

        // Integer.valueOf parses the user id, so the card screen receives "carduid" as an int
        // extra; an id that is not numeric throws when tapped.
        View.OnClickListener cardClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CardDetailActivity.class);
                intent.putExtra("carduid", Integer.valueOf(mindInfo.getUserId()));
                ((Activity) context).startActivityForResult(intent, ContActivity.CARD_HOLDER_DETAIL_REQUEST_CODE);
            }
        };

        viewHolder.ivHeadPic.setOnClickListener(cardClickListener);
        viewHolder.tvName.setOnClickListener(cardClickListener);

        // Opens the detail screen and passes the post's fields as extras, so that screen can show
        // them.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, MindDetailActivity.class);
                intent.putExtra("userMindId", mindInfo.getUserMindId());
                intent.putExtra("pic", mindInfo.getPic());
                intent.putExtra("userName", mindInfo.getUserName());
                intent.putExtra("usersID", mindInfo.getUserId());
                intent.putExtra("addr", mindInfo.getAddr());
                intent.putExtra("constellation", mindInfo.getConstellation());
                intent.putExtra("title", mindInfo.getTitle());
                intent.putExtra("nickName", mindInfo.getNickName());
                ((Activity) context).startActivityForResult(intent, ContActivity.MIND_DETAIL_REQUEST_CODE);
            }
        };

        viewHolder.ivPic.setOnClickListener(onClickListener);
        viewHolder.tvInterestNums.setOnClickListener(onClickListener);

        // A final copy of the holder, so the anonymous listener can reach this row's views.
        final Holder holder = viewHolder;

        // Only when a callback is set, the icon turns red at once, before the callback runs, and
        // the like is recorded for the next bind.
        viewHolder.tvCommentNums.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    // getLocationOnScreen fills location[0] and location[1] with the view's x and
                    // y on screen.
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    supportDrawable = context.getResources().getDrawable(
                            R.drawable.icon_praise_red);

                    supportDrawable.setBounds(0, 0, DPIUtil.dip2px(dsize),
                            DPIUtil.dip2px(dsize));
                    holder.tvCommentNums.setCompoundDrawables(null, null,
                            supportDrawable, null);
                    mindInfo.setIsInterestRecord("1");

                    // Both id arguments carry the same post's userMindId here: one read back from
                    // tvInterestNums' tag, the other taken from mindInfo.
                    callback.onSupport(location[0], location[1], v.getWidth(), v.getHeight(),
                            (String) holder.tvInterestNums.getTag(), mindInfo.getUserMindId());
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views; tvConstellation is typed as an ImageView and holds the gender icon.
     */
    static class Holder {
        public ImageView ivHeadPic, ivPic, imgLove;
        public ImageView tvConstellation;
        public TextView tvName, tvAddress, tvLoveValue, tvCommentNums,
                tvMsgNums, tvInterestNums, txtTitle;
        private TextView tvLove;
    }

    /**
     * Same gender mapping as the row icon: true gives icon_male, otherwise icon_female.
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
}
