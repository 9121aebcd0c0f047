/*
 * Keeps an ordered list of page views, feeds it to a ViewPager through an adapter made in show(),
 * and builds one dot per page in the indicator row. When the user turns the page, the pager's
 * change listener marks the matching dot and tells the item change listener the new position and
 * the page count. Each page's tap listener is set when the page is added and reports the index the
 * page had in the list.
 */
package com.draberia.CusImageIndicator.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of pages with a row of indicator dots over its bottom edge (layout image_indicator_layout).
 * Pages are added with {@link #addViewItem(View)} in order and shown by {@link #show()}.
 */
public class ImageIndicatorView extends RelativeLayout {
    private ViewPager viewPager;
    private LinearLayout indicateLayout;
    /**
     * Page order is list order; an index here is both the pager position and the dot index.
     */
    private final List<View> viewList = new ArrayList<View>();
    private OnItemChangeListener onItemChangeListener;
    private OnItemClickListener onItemClickListener;

    public ImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageIndicatorView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.image_indicator_layout, this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicateLayout = (LinearLayout) findViewById(R.id.indicater_layout);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshIndicator(position);
                if (onItemChangeListener != null) {
                    onItemChangeListener.onPosition(position, viewList.size());
                }
            }
        });
    }

    public interface OnItemChangeListener {
        /** The page at position (0-based) of count pages is now shown. */
        void onPosition(int position, int count);
    }

    public interface OnItemClickListener {
        /** The page view at index was tapped. */
        void OnItemClick(View view, int index);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        onItemChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Appends a page; a tap on it reports its index to the item click listener. */
    public void addViewItem(View view) {
        // Taken before the add, so it equals the page's position in the list.
        final int index = viewList.size();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(v, index);
                }
            }
        });
        viewList.add(view);
    }

    /** Shows the pages added so far, from the first, with one dot per page. */
    public void show() {
        // Clearing first lets show() run again without doubling the dots; pages added after a
        // show() get no dot until show() is called again.
        indicateLayout.removeAllViews();
        for (int i = 0; i < viewList.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            indicateLayout.addView(dot);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page view is its own key object, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The stored view itself is added here and removed again in destroyItem, so the
                // same view object can be shown again when the pager returns to it.
                View page = viewList.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The new adapter starts on the first page, so the first dot is marked here.
        refreshIndicator(0);
    }

    /** The dot of the shown page is the focused one. */
    private void refreshIndicator(int position) {
        // Marks exactly one dot when position is within the page count; a position outside leaves
        // every dot unfocused.
        for (int i = 0; i < indicateLayout.getChildCount(); i++) {
            ((ImageView) indicateLayout.getChildAt(i)).setImageResource(
                    i == position ? R.drawable.image_indicator_focus : R.drawable.image_indicator);
        }
    }
}
