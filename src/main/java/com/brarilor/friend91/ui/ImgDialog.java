/*
 * A dialog that switches between three displays: a spinner, an uploaded image with a fixed title,
 * or a hint text. onCreate looks up the child views. Each time the dialog appears, onStart resets
 * it to the spinner and sizes the window. So setDisplayStatus takes effect when called after the
 * dialog is shown.
 */
package com.brarilor.friend91.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.utils.interactive.DPIUtil;

/**
 * 自定义对话框，把type改动一下就可以更换对话框显示状态。
 */
public class ImgDialog extends Dialog {

	private ProgressBar pbUpload;
	private ImageView imgUpload;
	private TextView txtHint,txtTitle;

	public ImgDialog(Context context) {
		super(context, R.style.storeDialog);
	}

	@Override
	protected void onStart() {
		// Every time the dialog shows it goes back to the progress state. The hint text is kept,
		// because hint is null here.
		setDisplayStatus(0, null, null);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The window is sized from DPIUtil's width and height; on a 1080 by 1920 screen it becomes
		// 918 by 1152 pixels.
		params.width = (int) (DPIUtil.getWidth() * 0.85);
		params.height = (int) (DPIUtil.getHeight() * 0.6);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgdialog);
		initCtrls();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * setDisplayStatus uses the views found here, so onCreate must have run before it is called.
	 */
	private void initCtrls() {

		pbUpload = (ProgressBar) findViewById(R.id.pbUpload);
		imgUpload = (ImageView) findViewById(R.id.imgUpload);
		txtHint = (TextView) findViewById(R.id.txtHint);
		txtTitle = (TextView) findViewById(R.id.tvTitle);

	}

	/**
	 * 用于更换对话框的状态。
	 * 
	 * @param type
	 *            控制状态的一个参数
	 * @param bitmap
	 *            向图片控件填充内容的参数
	 * @param hint
	 *            提示文字
	 */
	public void setDisplayStatus(int type, Bitmap bitmap, String hint) {
		// A type other than 0, 1 or 2 leaves every visibility as it was and only applies the hint.
		if (type == 0) {

			pbUpload.setVisibility(View.VISIBLE);
			imgUpload.setVisibility(View.GONE);
			txtHint.setVisibility(View.GONE);
		} else if (type == 1) {
			// Only this state sets the title; states 0 and 2 leave whatever title was there
			// before.
			imgUpload.setImageBitmap(bitmap);
			pbUpload.setVisibility(View.GONE);
			imgUpload.setVisibility(View.VISIBLE);
			txtHint.setVisibility(View.GONE);
			txtTitle.setText("数据上传中");
		} else if (type == 2) {
			pbUpload.setVisibility(View.GONE);
			imgUpload.setVisibility(View.GONE);
			txtHint.setVisibility(View.VISIBLE);
		}
		// A null hint keeps the current hint text.
		if (hint != null)
			txtHint.setText(hint);
	}
}
