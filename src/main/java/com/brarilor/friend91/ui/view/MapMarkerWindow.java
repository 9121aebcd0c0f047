/*
 * Info window for a user on a map. showUserProfile fills in the head picture, loaded
 * asynchronously through a circular image handler, plus the address, nickname, constellation and
 * intro. It also stores the user's ID as the tag of the greeting text. Tapping that text sends the
 * stored ID to the IOperatorListener, if one is set. showUserProfile must run before any tap,
 * because a null tag unboxed into the int parameter throws.
 */
package com.brarilor.friend91.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.model.SnsUser;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.utils.StringHelper;

public class MapMarkerWindow extends RelativeLayout {

    private Context context;
    private TextView txtSenderName;
    private TextView txtConstellation;
    private TextView txtIntro;
    private TextView txtSayHello;
    private TextView txtAddress;
    private ImageView imgHeadPic;

    public void setCallback(IOperatorListener callback) {
        this.callback = callback;
    }

    private IOperatorListener callback;

    public interface IOperatorListener {
        void onSupport(int userId);
    }

    public MapMarkerWindow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initCtrls();
    }

    private void initCtrls() {
        LayoutInflater.from(context).inflate(R.layout.find_around_marker_window, this, true);
        imgHeadPic = (ImageView) findViewById(R.id.imgHeadPic);
        txtSenderName = (TextView) findViewById(R.id.txtSenderName);
        txtConstellation = (TextView) findViewById(R.id.txtConstellation);
        txtIntro = (TextView) findViewById(R.id.txtIntro);
        txtSayHello = (TextView) findViewById(R.id.txtSayHello);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtSayHello.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The tag holds the ID from the most recent showUserProfile, unboxed from
                    // Integer to int.
                    callback.onSupport((Integer) txtSayHello.getTag());
                }
            }
        });
    }

    public void showUserProfile(SnsUser user) {
        ImageLoader.start(user.getHeadPic(), new CircleImageLoaderHandler(imgHeadPic));
        txtAddress.setText(user.getLastAddr());
        txtSenderName.setText(user.getNickName());
        txtConstellation.setText(user.getConstellation());
        // A null or empty signature status falls back to a fixed placeholder sentence.
        txtIntro.setText(StringHelper.isNullOrEmpty(user.getSigstatus()) ? "这家伙很懒，什么都没留下..." : user.getSigstatus());
        // The click handler casts this tag to Integer, so the stored ID must be one.
        txtSayHello.setTag(user.getUsersID());
    }
}
