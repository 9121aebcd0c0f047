/*
 * Base for the login providers. Callers must call init before sendRequest, because subclass
 * callbacks read the stored context and listener. Subclasses fill the openId, token and expires
 * fields during login and later copy them into OAuthData.
 */
package com.brarilor.friend91.utils.sns;

import android.content.Context;
import android.widget.Toast;

public abstract class OAuthProvider {
	protected Context context;
	protected OAuthFactory.IOAuthStatusChangeListener oauthStatusChangeListener;
	protected String openId;
	protected String token;
	protected String expires;

	public void init(Context context,
			OAuthFactory.IOAuthStatusChangeListener oauthStatusChangeListener) {
		this.context = context;
		this.oauthStatusChangeListener = oauthStatusChangeListener;
	}

	public abstract Object sendRequest();

	protected void showError(String msg) {
		if (oauthStatusChangeListener != null) {
			// An empty message becomes "auth err." for the listener. Without a listener, the raw
			// message is shown as a short Toast instead.
			oauthStatusChangeListener.onFail("".equals(msg) ? "auth err."
					: msg);
		} else {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
