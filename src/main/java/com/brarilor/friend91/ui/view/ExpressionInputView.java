/*
 * Reuses the comment bar but takes over its send button. The constructor replaces the click
 * listener the parent classes set with one that reports the current text through the stored
 * callback. setCallback keeps its own copy of the callback for that listener while still passing
 * it up.
 */
package com.brarilor.friend91.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brarilor.friend91.R;

/**
 * Text and face input of AddMoodActivity: the comment bar, but the screen posts the text itself
 * (getInputContent), so its send button only reports 1 with args[0] the text and, unlike a chat
 * or comment send, keeps the text in the box.
 */
public class ExpressionInputView extends CommentInputView {
    /**
     * This is null until setCallback runs, so a send tap before then is ignored.
     */
    private IChatOperatorListener listener;

    public ExpressionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(SEND_ACTION_CODE, new String[]{getInputContent()});
                }
            }
        });
    }

    @Override
    public void setCallback(IChatOperatorListener callback) {
        // Passing the callback up too lets the parent's face-panel and text-box reports reach the
        // same callback.
        super.setCallback(callback);
        listener = callback;
    }

    /**
     * The text as typed, faces as their "#[face/png/...]#" placeholders.
     */
    public String getInputContent() {
        return ((TextView) findViewById(R.id.txtContent)).getText().toString();
    }
}
