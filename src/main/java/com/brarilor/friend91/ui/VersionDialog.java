/*
 * A centred dialog, 90% of screen width and cancelable by Back or an outside tap, that shows a
 * VersionDialogView for the given version text and upgrade callback.
 */
package com.brarilor.friend91.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brarilor.friend91.R;
import com.brarilor.friend91.utils.interactive.DPIUtil;

public class VersionDialog extends Dialog{
	
	public interface UpgradeCallback {
		void doUpgrade();
		void cancel();
	}
	
	/**
	 * Applies only the theme; this constructor alone sets no content and no window sizing.
	 */
	public VersionDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public VersionDialog(Context context, String versionName, String versionIntro, UpgradeCallback callback) {
		this(context, R.style.dialog);
		setContentView(new VersionDialogView(context, versionName, versionIntro, callback));
		initUI();
	}
	
	private void initUI() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = (int) (DPIUtil.getWidth() * 0.9);
		dialogWindow.setAttributes(lp);
		setCancelable(true);// 按下BACK可取消
		setCanceledOnTouchOutside(true);// 点击外围可取消
	}
}
