/*
 * Fills the inherited indicator view with one web-loaded image page per URL, each built as a
 * WebImageView and handed to the superclass through addViewItem.
 */
package com.draberia.CusImageIndicator.common.view.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.http.WebImageView;
import com.draberia.CusImageIndicator.common.view.ImageIndicatorView;
import com.draberia.CusImageIndicator.common.view.R;

public class NetworkImageIndicatorView extends ImageIndicatorView {
    public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageIndicatorView(Context context) {
        super(context);
    }

    /**
     * A null array throws NullPointerException and an empty one adds nothing; pages are added in
     * array order, so urlList[0] becomes the first item.
     */
    public void setupLayoutByImageUrl(String[] urlList) {
        if (urlList == null) {
            throw new NullPointerException();
        }
        int len = urlList.length;
        if (len > 0) {
            for (int index = 0; index < len; index++) {
                WebImageView pageItem = new WebImageView(getContext());
                // CENTER_CROP fills the page with each image and crops the overflow instead of
                // leaving blank bands.
                pageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
                pageItem.setDefaultImageResId(R.drawable.icon_default);
                pageItem.setImageUrl(urlList[index], NetworkApp.getImageLoader());
                addViewItem(pageItem);
            }
        }
    }
}
