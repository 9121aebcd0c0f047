/*
 * Shows one compatibility score as a number, a text label chosen by score range, a title chosen by
 * type, and a bar and number that animate toward the score. The three-argument constructor stores
 * the score and type, inflates the layout, then calls showAnimation to fill and animate
 * everything. The attribute-set constructor only inflates, so the texts stay as the layout defines
 * them. The score is read as a percentage from 0 to 100, and both animations divide it by 100.
 */
package com.brarilor.friend91.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilor.friend91.R;

public class FateIndexItem extends RelativeLayout {

    private Context context;
    /**
     * Score from 0 to 100; it drives the label, the bar length and how far the number slides.
     */
    private int indexVal;
    /**
     * Selects the title: 0, 1 and 2 each have their own, and every other value shares a fourth.
     */
    private int indexType;

    private TextView txtLove;
    private TextView txtLoveDesc;
    private TextView txtLoveIndex;
    private TextView txtLoveTitle;

    public FateIndexItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context=context;
        initCtrls();
    }

    public FateIndexItem(Context context,int indexValue,int indexType) {
        super(context);
        this.context=context;
        indexVal=indexValue;
        this.indexType=indexType;
        initCtrls();
        showAnimation();
    }

    private void showAnimation() {
        // The int is concatenated into a String because setText(int) would treat the number as a
        // string resource id.
        txtLoveIndex.setText("" + indexVal);
        txtLoveDesc.setText(getIndexDesc(indexVal));
        txtLoveIndex.startAnimation(getTranslateAnimation(indexVal));
        txtLove.startAnimation(getScaleAnimation(indexVal));
        txtLoveTitle.setText(getIndexTitle());
    }

    private void initCtrls() {
        LayoutInflater.from(context).inflate(R.layout.fate_result_index_item, this, true);
        txtLove = (TextView) findViewById(R.id.txtLove);
        txtLoveDesc = (TextView) findViewById(R.id.txtLoveDesc);
        txtLoveIndex = (TextView) findViewById(R.id.txtLoveIndex);
        txtLoveTitle = (TextView) findViewById(R.id.txtLoveTitle);
    }

    /**
     * Ranges are 81–100, 70–80, 41–69 and 0–40, each with its own label. For example, 75 gets the
     * second label. Any score below 0 or above 100 gets an empty string.
     */
    private String getIndexDesc(int indexVal) {
        if (indexVal <= 100 && indexVal > 80) {
            return "缘分极佳";
        } else if (indexVal <= 80 && indexVal >= 70) {
            return "缘分较深";
        } else if (indexVal <= 69 && indexVal >= 41) {
            return "缘分尚可";
        } else if (indexVal <= 40 && indexVal >= 0) {
            return "缘分尚浅";
        }
        return "";
    }

    private String getIndexTitle() {
        if (this.indexType == 0) {
            return "天长地久";
        } else if (this.indexType == 1) {
            return "浓情蜜意";
        } else if (this.indexType == 2) {
            return "两肋插刀";
        } else {
            return "互惠互助";
        }
    }

    /**
     * Scales only X, from 0 to score/100, while Y stays at 1. The pivot is at the left edge and
     * half the parent's height, so the bar grows rightward; a score of 80 ends at 80% width after
     * 1.5 s. fillAfter keeps the final size once the animation ends.
     */
    private Animation getScaleAnimation(int indexVal){
        Animation animation = new ScaleAnimation(
                0, indexVal/100.0f, 1, 1,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0.5f);
        animation.setDuration(1500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }
    /**
     * Slides the number right by score/100 of its own width, since the end X is relative to self;
     * at 80 it moves 0.8 of its width. The start X is zero and Y never moves. fillAfter keeps it
     * at the end position.
     */
    private TranslateAnimation getTranslateAnimation(int indexVal){
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, indexVal/100.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(1500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }
}
