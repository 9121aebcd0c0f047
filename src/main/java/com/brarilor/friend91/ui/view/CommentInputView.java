/*
 * Runs ChatInputView's constructor, then replaces the inherited toggleSendButton action with one
 * that always hides the more button, shows the send button and keeps the text box left of the send
 * button. It runs that action once, so the bar starts in that state. ItemClick only moves the
 * focus and the keyboard to the text box.
 */
package com.brarilor.friend91.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.brarilor.friend91.R;

/**
 * Comment bar of MindDetailActivity and RecommendDetailActivity: ChatInputView's text box, face
 * panel and send button without the chat attachments, so the more button stays hidden and the
 * send button stays shown. The callback (ChatInputView.IChatOperatorListener, inherited as
 * CommentInputView.IChatOperatorListener) gets 1 = send with args[0] the text, 2 = face panel
 * toggled, 3 = text box tapped.
 */
public class CommentInputView extends ChatInputView {

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The views are captured once as finals, because the Runnable below runs again after every
        // edit.
        final View btnSend = findViewById(R.id.btnSend);
        final View imgMore = findViewById(R.id.imgMore);
        final View txtContent = findViewById(R.id.txtContent);
        // Replaces ChatInputView's switch between the more and send buttons, which runs after
        // every edit.
        toggleSendButton = new Runnable() {
            @Override
            public void run() {
                imgMore.setVisibility(View.GONE);
                // Anchoring the text box to the send button keeps the box from extending under the
                // now visible button.
                btnSend.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) txtContent.getLayoutParams())
                        .addRule(RelativeLayout.LEFT_OF, R.id.btnSend);
            }
        };
        // Without this first run, the bar would keep whatever state ChatInputView set up until the
        // first edit triggers the action.
        toggleSendButton.run();
    }

    /**
     * A comment (row listPosition of the caller's list) was chosen as the reply target: the text
     * box takes the focus and the keyboard opens for the reply.
     */
    public void ItemClick(int listPosition) {
        // listPosition is not read; every call does the same thing, focusing the text box.
        View txtContent = findViewById(R.id.txtContent);
        txtContent.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 is a plain explicit request; focus is requested first so the keyboard attaches to
        // the text box.
        imm.showSoftInput(txtContent, 0);
    }
}
