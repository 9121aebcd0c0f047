/*
 * A full-width dialog at the bottom of the screen for editing a short text. It shows the previous
 * words when started. When the setting view is clicked, it hands the edited text to a
 * MoodSettingListener and dismisses itself. The content is set in the constructor, so the views
 * and window settings exist before show. Cancelling posts a delayed keyboard hide through the
 * stored Handler.
 */
package com.brarilor.friend91.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.utils.interactive.DPIUtil;

public class MoodWordDialog extends Dialog implements DialogInterface.OnCancelListener {

	EditText txtWords;
	TextView txtSetting;
	String prevWrods;
	Context context;
	Handler handler;
	MoodSettingListener moodSettingListener;

	public String getPrevWrods() {
		return prevWrods;
	}

	public void setPrevWrods(String prevWrods) {
		this.prevWrods = prevWrods;
	}

	/**
	 * This constructor sets no listener, so clicking the setting view only dismisses the dialog.
	 * The Handler is created on the calling thread, which must have a Looper.
	 */
	public MoodWordDialog(Context context, int resId) {
		super(context, resId);
		setContentView(R.layout.moodword);
		this.context = context;
		this.handler = new Handler();
		initCtrls();

	}

	public MoodWordDialog(Context context, int resId, Handler handler,
			MoodSettingListener moodSettingListener) {
		super(context, resId);
		setContentView(R.layout.moodword);
		this.context = context;
		this.handler = handler;
		this.moodSettingListener = moodSettingListener;
		initCtrls();

	}

	private void initCtrls() {
		txtWords = (EditText) findViewById(R.id.txtWords);
		txtSetting = (TextView) findViewById(R.id.txtSetting);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.width = DPIUtil.getWidth();
		dialogWindow.setAttributes(lp);

		setOnCancelListener(this);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		txtSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != moodSettingListener)
					moodSettingListener.onSet(txtWords.getText().toString());
				dismiss();
			}
		});

	}

	/**
	 * Sets the window's soft input mode to visible and asks the input method to show the keyboard
	 * for txtWords.
	 */
	public void showInputMethod() {
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(txtWords, 0);
	}

	@Override
	protected void onStart() {
		// Runs on every show, so text typed but not saved is replaced by prevWrods again.
		txtWords.setText(prevWrods);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The hide request runs 50 ms later on the handler, outside this cancel callback, using
		// txtWords' window token.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtWords.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 50);
	}

	public interface MoodSettingListener {
		public void onSet(String words);
	}
}
