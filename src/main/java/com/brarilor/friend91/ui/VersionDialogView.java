/*
 * The body of the upgrade dialog: it inflates version_update, shows the version name followed by
 * "新版发布" and the release notes, and sends taps on its two text buttons to the UpgradeCallback. It
 * does not dismiss any dialog itself; that is left to the callback.
 */
package com.brarilor.friend91.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarilor.friend91.R;

public class VersionDialogView extends LinearLayout {
	
	Context context;
	private String title, content;
	private VersionDialog.UpgradeCallback callback;
	private TextView txtTitle, txtContent, txtUpdateNow, txtCancelUpdate;
	
	/**
	 * This constructor does not inflate the layout. Only the four-argument constructor calls
	 * initUI.
	 */
	public VersionDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VersionDialogView(Context context, String title, String content, VersionDialog.UpgradeCallback callback) {
		this(context, null);
		this.context = context;
		this.title = title;
		this.content = content;
		this.callback = callback;
		initUI();
	}
	
	private void initUI() {
		LayoutInflater.from(context).inflate(R.layout.version_update, this, true);
		txtTitle = (TextView) findViewById(R.id.title_text_view);
		txtContent = (TextView) findViewById(R.id.content_text_view);
		txtUpdateNow = (TextView) findViewById(R.id.update_now_text_view);
		txtCancelUpdate = (TextView) findViewById(R.id.not_update_text_view);
		txtTitle.setText(title + "新版发布");
		// Turns each literal backslash-n pair in the notes into a real line break. content must
		// not be null.
		txtContent.setText(content.replace("\\n", "\n"));
		txtUpdateNow.setOnClickListener(onClickListener);
		txtCancelUpdate.setOnClickListener(onClickListener);
	}
	
	View.OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap on "update now" calls doUpgrade and a tap on "not now" calls cancel. With no
			// callback set, both taps do nothing.
			switch (v.getId()) {
			case R.id.update_now_text_view:
				if (callback != null)
					callback.doUpgrade();
				break;
			case R.id.not_update_text_view:
				if (callback != null)
					callback.cancel();
				break;
			}
		}
	};
}
