/*
 * A centred, cancelable dialog whose only content is a hint text. The hint is reset to a
 * processing message each time the dialog starts.
 */
package com.brarilor.friend91.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brarilor.friend91.R;

/**
 * 数据处理中的加载对话框。
 */
public class LoadingDialog extends Dialog {

	private TextView txtHint;

	public LoadingDialog(Context context) {
		super(context, R.style.storeDialog);
	}

	@Override
	protected void onStart() {
		// This runs after onCreate, so txtHint is set, and each start replaces any earlier hint
		// with this message.
		setDisplayStatus(0, null, "数据处理中...");
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadingdialog);
		initCtrls();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private void initCtrls() {
		txtHint = (TextView) findViewById(R.id.txtHint);
	}

	/**
	 * 设置提示文字，type和bitmap不起作用。
	 * 
	 * @param hint
	 *            提示文字
	 */
	public void setDisplayStatus(int type, Bitmap bitmap, String hint) {
		// The txtHint check makes calls before onCreate do nothing instead of failing. type and
		// bitmap are ignored; they only match ImgDialog's parameter list.
		if (hint != null && txtHint != null)
			txtHint.setText(hint);
	}
}
