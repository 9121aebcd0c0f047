/*
 * Header for a mood detail screen, built from a string array of at least ten entries. initCtrls
 * inflates the layout, sizes the picture as a square of screen width minus 16 dp, and puts a
 * location icon beside the address. showContent then loads the picture and fills in the address
 * and title. The share and message icons report codes 0 and 2 to IMindOperatorListener, and
 * switchDisplayStatus toggles the hint. The one-argument constructor passes null data and a null
 * listener, so nothing is filled in and taps do nothing.
 */
package com.brarilor.friend91.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberia.ScaleView.ui.DPIUtil;
import com.brarilor.friend91.R;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.net.ResizeLoaderHandler;
import com.brarilor.friend91.utils.StringHelper;

public class MindDetailHeader extends RelativeLayout {
    private Context context;
    private ImageView imgMindPic;
    private ImageView imgShare;
    private TextView txtAddr;
    private ImageView imgMsg;
    private TextView txtTitle;
    private LinearLayout llHint;

    public MindDetailHeader(Context context) {
        this(context,null,null);
    }

    public MindDetailHeader(Context context,String[] data,IMindOperatorListener callback) {
        super(context);
        this.context = context;
        this.callback=callback;
        initCtrls();
        showContent(data);
    }

    public interface IMindOperatorListener{
        void onClick(int action);
    }

    /**
     * Set only by the three-argument constructor; there is no setter.
     */
    private IMindOperatorListener callback;

    /**
     * Share reports 0 and message reports 2. Without a listener, taps on either do nothing.
     */
    View.OnClickListener onClickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(callback!=null){
                switch (v.getId()) {
                    case R.id.imgMsg:
                        callback.onClick(2);
                        break;
                    case R.id.imgShare:
                        callback.onClick(0);
                        break;
                }
            }
        }
    };

    private void initCtrls() {
        LayoutInflater.from(context).inflate(R.layout.mind_detail_header, this, true);
        imgMindPic = (ImageView) findViewById(R.id.imgMindPic);
        imgShare= (ImageView) findViewById(R.id.imgShare);
        txtAddr= (TextView) findViewById(R.id.txtAddr);
        imgMsg= (ImageView) findViewById(R.id.imgMsg);
        txtTitle= (TextView) findViewById(R.id.txtTitle);
        llHint= (LinearLayout) findViewById(R.id.llHint);
        imgShare.setOnClickListener(onClickListener);
        imgMsg.setOnClickListener(onClickListener);
        // Falls back to new params when the picture has none from the layout, then sets both sides
        // to the same size.
        RelativeLayout.LayoutParams lp = (LayoutParams)imgMindPic.getLayoutParams();
        if(lp==null){
            lp=new RelativeLayout.LayoutParams(DPIUtil.getWidth(), LayoutParams.WRAP_CONTENT);
        }
        // Width and height are equal, so the box is square. On a 1080 px screen at density 3, 16
        // dp is 48 px, giving 1032 × 1032.
        lp.width=DPIUtil.getWidth()-DPIUtil.dip2px(16);
        lp.height=DPIUtil.getWidth()-DPIUtil.dip2px(16);
        // A 16 dp icon drawn left of the address. Its bounds are set first because
        // setCompoundDrawables uses them as given.
        Drawable locDrawable=getResources().getDrawable(R.drawable.icon_location_white);
        locDrawable.setBounds(0, 0, DPIUtil.dip2px(16), DPIUtil.dip2px(16));
        txtAddr.setCompoundDrawables(locDrawable, null, null, null);
    }

    private void showContent(String[] data) {
        // Nothing is filled in unless all ten entries are there and entry 1, the picture URL, is
        // present.
        if (data != null && data.length >= 10 && !StringHelper.isNullOrEmpty(data[1])) {
            // Matches the square picture box, so the loaded image is resized to the same w × w.
            int w=DPIUtil.getWidth() - DPIUtil.dip2px(16);
            // Every "thumbnail_" occurrence is removed from the URL before it is loaded.
            ImageLoader.start(data[1].replace("thumbnail_", ""), new ResizeLoaderHandler(imgMindPic,null,w,w,5));

            // Entry 4 is the address; a null or empty value shows a fixed "unknown address" label.
            txtAddr.setText(StringHelper.isNullOrEmpty(data[4]) ? "地址未知" : data[4]);
            // Entry 8 is the title text, run through the helper that builds a spannable string for
            // txtTitle.
            txtTitle.setText(StringHelper.handlerSpannableString(context, txtTitle,data[8]));
            // Hidden on the viewer's own mood: entry 2 (its user) equals entry 9 (the viewer).
            if(data[2].equals(data[9])){
                imgMsg.setVisibility(GONE);
            }
        }
    }

    public TextView getTxtTitle() {
        return txtTitle;
    }

    /**
     * The hint is shown only when there is no result.
     */
    public void switchDisplayStatus(boolean hasResult){
        llHint.setVisibility(hasResult ? GONE : VISIBLE);
    }

    private String formatContent(String picUrl, String cont) {
        if (StringHelper.isNullOrEmpty(cont))
            if (!StringHelper.isNullOrEmpty(picUrl))
                cont = "[图片]";
            else
                cont = "";
        return cont;
    }
}
