/*
 * Builds an AlertDialog whose look comes from the library's own layout instead of the framework's.
 * The Builder overrides the content setters to keep the title, message, items, view, button texts
 * and listeners in its own fields. create() hands the Builder to the dialog constructor, which
 * copies those values, and onCreate later fills the skin's views from the copies. Buttons and list
 * items run their listener and then dismiss the dialog. The button and list views exist only after
 * onCreate has run.
 */
package com.draberia.Alter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Alert dialog in the library's own skin (layout huz_alert_dialog): a title bar, then the message,
 * the item list (huz_select_dialog) or the custom view, then the buttons. Made by {@link Builder}.
 */
public class CusAlertDialog extends AlertDialog {
    /**
     * Copies of the Builder's values, taken once in the constructor; later changes to the Builder
     * do not reach this dialog.
     */
    private CharSequence title;
    private CharSequence message;
    private CharSequence[] items;
    private DialogInterface.OnClickListener itemsListener;
    private View view;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Set only in onCreate; null before the dialog is shown, when there are no items, or for a
     * button without text.
     */
    private ListView listView;
    private Button positiveButton;
    private Button negativeButton;

    protected CusAlertDialog(Builder b) {
        super(b.context);
        title = b.title;
        message = b.message;
        items = b.items;
        itemsListener = b.itemsListener;
        view = b.view;
        positiveText = b.positiveText;
        positiveListener = b.positiveListener;
        negativeText = b.negativeText;
        negativeListener = b.negativeListener;
        // Also handed to AlertDialog, so its title, message and view are the ones shown here.
        super.setTitle(title);
        super.setMessage(message);
        super.setView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The skin's layout replaces the framework's alert layout (AlertDialog.onCreate is not called).
        setContentView(R.layout.huz_alert_dialog);
        ((TextView) findViewById(R.id.alertTitle)).setText(title);

        // With no message the whole content panel is hidden, so no empty text area takes space.
        if (message != null) {
            ((TextView) findViewById(R.id.message)).setText(message);
        } else {
            findViewById(R.id.contentPanel).setVisibility(View.GONE);
        }

        ViewGroup customPanel = (ViewGroup) findViewById(R.id.customPanel);
        // Items win over a custom view: when both are set, only the list goes into the custom
        // panel and the view is not shown.
        if (items != null) {
            // A tapped item reports its index and closes the dialog, as a stock item list does.
            listView = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.huz_select_dialog, customPanel, false);
            listView.setAdapter(new ArrayAdapter<CharSequence>(getContext(), R.layout.huz_select_dialog_item, items));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (itemsListener != null) {
                        itemsListener.onClick(CusAlertDialog.this, position);
                    }
                    // Dismissed after the listener, so the listener still sees the dialog open.
                    dismiss();
                }
            });
            customPanel.addView(listView);
        } else if (view != null) {
            customPanel.addView(view);
        } else {
            customPanel.setVisibility(View.GONE);
        }

        positiveButton = setupButton(R.id.button1, positiveText, positiveListener, BUTTON_POSITIVE);
        negativeButton = setupButton(R.id.button2, negativeText, negativeListener, BUTTON_NEGATIVE);
        // The button bar is hidden only when neither button has text; one button alone keeps the
        // bar.
        if (positiveText == null && negativeText == null) {
            findViewById(R.id.buttonPanel).setVisibility(View.GONE);
        }
    }

    /** A button with no text is hidden; a tap calls the listener (if any) and closes the dialog. */
    private Button setupButton(int id, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        Button button = (Button) findViewById(id);
        if (text == null) {
            button.setVisibility(View.GONE);
            // This null is what getButton later returns for a hidden button.
            return null;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CusAlertDialog.this, which);
                }
                dismiss();
            }
        });
        return button;
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public Button getButton(int whichButton) {
        // Only the positive and negative buttons exist in this skin; any other constant, such as
        // BUTTON_NEUTRAL, gives null, and both give null before onCreate.
        return whichButton == BUTTON_POSITIVE ? positiveButton
                : whichButton == BUTTON_NEGATIVE ? negativeButton : null;
    }

    /**
     * Collects what the dialog shows; {@link #create()} (and {@link #show()}) makes a CusAlertDialog of it.
     */
    public static class Builder extends AlertDialog.Builder {
        /**
         * Kept here because the dialog constructor reads it from the Builder to create the dialog.
         */
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Each setter stores into this Builder's fields and returns this Builder, so chained calls
         * stay on the subtype; the base builder does not receive these values.
         */
        @Override
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        @Override
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            return this;
        }

        @Override
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        @Override
        public AlertDialog create() {
            return new CusAlertDialog(this);
        }
    }
}
