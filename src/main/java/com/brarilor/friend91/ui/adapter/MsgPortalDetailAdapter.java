/*
 * Binds MsgInfo entries to msg_portal_detail_item rows. Each row shows the sender's name, the
 * first message's time and content, and a tag styled by gender. The tag's left icon, text color
 * and background each come from one of three helpers, which map sender sex "1" to the male
 * resource and anything else to the female one. The icons are sized to sexWidth, which is 12 dp
 * converted once in the constructor. The head picture loads only when the sender has one.
 */
package com.brarilor.friend91.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.model.Message;
import com.brarilor.friend91.model.MsgInfo;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.util.List;

/**
 * 留言详情列表
 */
public class MsgPortalDetailAdapter extends BaseAdapter {
    Context context;
    List<MsgInfo> dataSource;
    UserInfo userInfo;
    Intent intent;
    int targetType;
    String uid;
    /**
     * Side length in pixels of the tag's gender icon, converted from 12 dp.
     */
    int sexWidth;

    public MsgPortalDetailAdapter(Context context, List<MsgInfo> dataSource, int targetType) {
        this.context = context;
        this.dataSource = dataSource;
        this.targetType = targetType;
        this.sexWidth = DPIUtil.dip2px(12);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MsgInfo msgInfo = dataSource.get(position);
        Holder viewHolder = null;

        if (convertView == null) {
            viewHolder = new Holder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.msg_portal_detail_item, parent, false);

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
            viewHolder.txtTag = (TextView) convertView.findViewById(R.id.txtTag);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        // Only the first Message of each entry is shown; a null entry or an empty message array
        // leaves the row's views as they were when inflated or last bound.
        if (msgInfo != null && msgInfo.getMsg().length > 0) {
            Message msg = msgInfo.getMsg()[0];

            viewHolder.txtName.setText(msgInfo.getSenderName());
            // txtDistance shows the message's added time.
            viewHolder.txtDistance.setText(msg.getAddedTime());
            viewHolder.txtContent.setText(msg.getMsgContent());

            viewHolder.txtTag.setText(msgInfo.getSenderTag());

            Drawable tagGroup = context.getResources().getDrawable(getTagPaddingImage(msgInfo.getSenderSex().equals("1")));
            // setCompoundDrawables uses the drawable's bounds, so the icon is first made a
            // sexWidth square; it then sits to the left of the tag text.
            tagGroup.setBounds(0, 0, sexWidth, sexWidth);
            viewHolder.txtTag.setCompoundDrawables(tagGroup, null, null, null);
            // getColor turns the color resource id from getTagColor into a color value.
            viewHolder.txtTag.setTextColor(context.getResources().getColor(getTagColor(msgInfo.getSenderSex().equals("1"))));
            viewHolder.txtTag.setBackgroundResource(getTagBg(msgInfo.getSenderSex().equals("1")));

            // With no head picture URL nothing is loaded, and the ImageView keeps whatever it
            // already shows.
            if (!StringHelper.isNullOrEmpty(msgInfo.getSenderHeadPic())) {
                ImageLoader.start(msgInfo.getSenderHeadPic(), new CircleImageLoaderHandler(viewHolder.imgHeadPic));
            }
        }

        return convertView;
    }

    /**
     * Returns a color resource id, not a color: male maps to chat_item_tag_male_bg, anything else
     * to chat_item_tag_female_bg.
     */
    int getTagColor(boolean isMale) {

        int resId = 0;
        if (isMale)
            resId = R.color.chat_item_tag_male_bg;
        else {
            resId = R.color.chat_item_tag_female_bg;
        }
        return resId;
    }


    /**
     * Chooses the tag's background drawable id with the same male/female mapping.
     */
    int getTagBg(boolean isMale) {

        int resId = 0;
        if (isMale)
            resId = R.drawable.chat_list_item_tag_male_bg;
        else {
            resId = R.drawable.chat_list_item_tag_female_bg;
        }
        return resId;
    }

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
     * Caches one row's views so the lookups run only on inflation.
     */
    class Holder {
        public ImageView imgHeadPic;
        public TextView txtName, txtDistance, txtContent, txtChat, txtTag;
    }
}
