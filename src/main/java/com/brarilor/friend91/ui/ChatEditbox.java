/*
 * An EditText subclass with no behavior of its own; its one constructor is the one layout
 * inflation calls with the XML attributes.
 */
package com.brarilor.friend91.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text box of the chat input bar (R.id.txtContent in chat_input). ChatInputView fills it with
 * text and "#[face/png/...]#" face placeholders and reads it back as plain text.
 */
public class ChatEditbox extends EditText {

    public ChatEditbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
