/*
 * Presents share targets as a RadioGroup and reports each checked change to the supplied
 * IShareListener as an int code.
 */
package com.brarilor.friend91.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarilor.friend91.R;

/**
 * 内容：分享到功能面板
 */
public class ShareView extends LinearLayout {

	Context context;

	public ShareView(Context context, IShareListener callback) {
		super(context);
		this.context = context;
		this.callback = callback;
		initCtrls();
	}

	public interface IShareListener {
		public void onSelect(int type);
	}

	IShareListener callback;

	TextView txtMore;

	private RadioGroup funcContainer;

	private void initCtrls() {
		LayoutInflater.from(context).inflate(R.layout.share_to, this, true);

		funcContainer = (RadioGroup) findViewById(R.id.funcContainer);
		funcContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (callback != null) {
					// btnFriend maps to 1, btnMoment to 2, and any other id, including -1 after a
					// cleared check, to 3. Checking an already checked button fires nothing.
					callback.onSelect((checkedId == R.id.btnFriend) ? 1 : (checkedId == R.id.btnMoment ? 2 : 3));
				}
			}
		});
	}

}
