/*
 * Binds MsgPortal conversation summaries to msg_portal_list_item rows that show a head picture, a
 * name, the read time, a content preview and an unread-count badge. getView chooses the displayed
 * name by message type. Before span processing, it turns an empty message that has a picture URL
 * into a "[图片]" placeholder. The head picture is a fixed icon for comment-type messages, a default
 * icon when the sender has no picture, and a loaded circular picture otherwise.
 */
package com.brarilor.friend91.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.model.MsgPortal;
import com.brarilor.friend91.model.PushMessageData;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;

import java.util.List;

/**
 * 消息列表
 */
public class MsgPortalAdapter extends BaseAdapter {
    Context context;
    List<MsgPortal> data;
    UserInfo userInfo;
    Intent intent;
    /**
     * Read from SPHelper once, in the constructor.
     */
    String uid;

    public MsgPortalAdapter(Context context, List<MsgPortal> data) {
        this.context = context;
        this.data = data;
        uid = SPHelper.GetValueByKey(context, "uid");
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
        final MsgPortal msgPortal = data.get(position);
        Holder viewHolder = null;

        if (convertView == null) {
            viewHolder = new Holder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.msg_portal_list_item, parent, false);

            viewHolder.imgHeadPic = (ImageView) convertView
                    .findViewById(R.id.imgHeadPic);
            viewHolder.txtSenderName = (TextView) convertView
                    .findViewById(R.id.txtSenderName);
            viewHolder.txtSendTime = (TextView) convertView
                    .findViewById(R.id.txtSendTime);
            viewHolder.txtContent = (TextView) convertView
                    .findViewById(R.id.txtContent);
            viewHolder.txtNoReadNums = (TextView) convertView
                    .findViewById(R.id.txtNoReadNums);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        viewHolder.txtSenderName.setText(getSenderName(msgPortal));
        viewHolder.txtSendTime.setText(msgPortal.getReadTime());
        viewHolder.txtContent.setText(StringHelper.handlerSpannableString(
                context, viewHolder.txtContent,
                formatContent(msgPortal.getPicUrl(), msgPortal.getMsgContent())));

        // An unread count of exactly "0" hides the badge and any other string is shown; visibility
        // is set in both branches because rows are recycled.
        if (msgPortal.getNoReadNums().equals("0")) {
            viewHolder.txtNoReadNums.setVisibility(View.GONE);
        } else {
            viewHolder.txtNoReadNums.setVisibility(View.VISIBLE);
            viewHolder.txtNoReadNums.setText(msgPortal.getNoReadNums());
        }

        // The Comments constant's ordinal, as a decimal string, is compared with the stored
        // message type.
        if (msgPortal.getMsgType().equals(
                PushMessageData.PushMessageType.Comments.ordinal() + "")) {
            viewHolder.imgHeadPic.setImageResource(R.drawable.icon_msg_of_comment);
        } else if (StringHelper.isNullOrEmpty(msgPortal.getSendHeadPic())) {
            viewHolder.imgHeadPic.setImageResource(R.drawable.default_comment_user_man_icon);
        } else {
            ImageLoader.start(msgPortal.getSendHeadPic(), new CircleImageLoaderHandler(viewHolder.imgHeadPic));
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Type "0" shows the sender's name; every other type shows the message title.
     */
    public String getSenderName(MsgPortal msgPortal) {
        if (msgPortal.getMsgType().equals("0"))
            return msgPortal.getSenderName();

        return msgPortal.getTitle();
    }

    /**
     * Null or empty content becomes "[图片]" when a picture URL exists, or "" when neither exists;
     * non-empty content comes back unchanged even when a picture is attached.
     */
    private String formatContent(String picUrl, String cont) {
        if (StringHelper.isNullOrEmpty(cont)) {
            if (!StringHelper.isNullOrEmpty(picUrl))
                return "[图片]";
            else
                return "";
        }
        return cont;
    }


    /**
     * A non-static inner class that caches one row's views.
     */
    class Holder {
        public ImageView imgHeadPic;
        public TextView txtSenderName, txtContent, txtSendTime, txtNoReadNums;
    }
}
