/*
 * Receives a broadcast, pulls the "wx_login_code" string extra from it and hands that to the
 * listener given at construction.
 */
package com.brarilor.friend91.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WxLoginReceiver extends BroadcastReceiver {
	public interface IAuthResultListener {
		void onSucc(String code);
	}

	private IAuthResultListener callback;

	/**
	 * An instance built with this constructor has a null callback, so onReceive ignores every
	 * broadcast.
	 */
	public WxLoginReceiver() {
	}

	public WxLoginReceiver(Context context, IAuthResultListener callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && callback != null) {
			String code = intent.getStringExtra("wx_login_code");
			callback.onSucc(code);
		}
	}

}
