/*
 * A FrameLayout holding a full-size ListView, with a vertical bar of 27 letter labels laid over
 * its right edge. The bar's touch listener turns the finger's height into a letter, asks the
 * AlphabetPositionListener passed to setAdapter for that letter's row, and jumps the list there.
 * curLetter remembers the last letter handled in a gesture, so a drag asks again only when it
 * crosses into a new letter.
 */
package com.brarilor.friend91.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a letter index bar along its right edge ("#" and A-Z). Touching or dragging over a
 * letter scrolls the list to the row the AlphabetPositionListener gives for it; letters it has no
 * row for (-1) leave the list where it is.
 */
public class AlphabetListView extends FrameLayout {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface AlphabetPositionListener {
        /**
         * Index of the first data row under the letter, not counting list headers, or -1.
         */
        int getPosition(String letter);
    }

    private ListView listView;
    private LinearLayout letterBar;
    private AlphabetPositionListener positionListener;
    private int curLetter = -1;

    public AlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        letterBar = new LinearLayout(context);
        letterBar.setOrientation(LinearLayout.VERTICAL);
        for (String letter : LETTERS) {
            TextView tv = new TextView(context);
            tv.setText(letter);
            tv.setTextColor(Color.DKGRAY);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tv.setGravity(Gravity.CENTER);
            // Height 0 with weight 1 gives each letter an equal share of the bar's height, which
            // the touch calculation relies on.
            letterBar.addView(tv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        letterBar.setPadding(pad, 0, pad, 0);
        letterBar.setOnTouchListener(onLetterTouch);
        addView(letterBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.RIGHT));
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter, AlphabetPositionListener listener) {
        listView.setAdapter(adapter);
        positionListener = listener;
    }

    private OnTouchListener onLetterTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Clearing it on release lets the next touch on the same letter jump again.
                curLetter = -1;
                return true;
            }
            // The bar is split into equal bands, one per letter, from top to bottom.
            int index = (int) (event.getY() / v.getHeight() * LETTERS.length);
            // For example, a 540 px bar has bands of 20 px, so y 250 gives 12.5, truncated to 12,
            // the letter L. Dragging above or below the bar gives an index outside 0 to 26, which
            // this clamps to # or Z.
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            if (index != curLetter && positionListener != null) {
                curLetter = index;
                int pos = positionListener.getPosition(LETTERS[index]);
                if (pos != -1) {
                    // ListView positions count header views, so the header count is added to the
                    // data index from the listener.
                    listView.setSelection(pos + listView.getHeaderViewsCount());
                }
            }
            // Returning true for every event, ACTION_DOWN included, makes the bar receive the rest
            // of the gesture.
            return true;
        }
    };
}
