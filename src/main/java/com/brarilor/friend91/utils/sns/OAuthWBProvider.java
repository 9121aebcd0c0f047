/*
 * Logs in through the Weibo SDK's SSO flow. init builds AuthInfo and SsoHandler, and sendRequest
 * starts authorization. AuthListener stores the token, expiry and uid from the returned Bundle and
 * asks WeiBoUsersAPI.show for that uid. mListener then turns the JSON reply into an OAuthData, and
 * every failure goes through showError.
 */
package com.brarilor.friend91.utils.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.brarilor.friend91.utils.WeiBoUsersAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthWBProvider extends OAuthProvider {
	private String appId = "YOUR_WEIBO_APP_KEY";
	private String redirectUri = "http://www.sina.com";
	/**
	 * The pieces join into one comma-separated list with no spaces, which is passed whole to
	 * AuthInfo.
	 */
	private String scope = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// A null or empty response is dropped silently: neither the listener nor showError is
			// called.
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject jobj = new JSONObject(response);

					// jobj cannot be null once the constructor has succeeded, so the else branch
					// is reached only when no listener is set; showError then shows a Toast.
					if (jobj != null && oauthStatusChangeListener != null) {
						// gender is true only for the value "m". Any missing key throws
						// JSONException, which is reported through showError.
						OAuthData authData = new OAuthData(openId, token,
								expires, jobj.getString("name"),
								jobj.getString("profile_image_url"),
								jobj.getString("gender").equals("m"));
						authData.authType = OAuthFactory.OAuthType.WB;
						oauthStatusChangeListener.onSucc(authData);
					} else {
						showError("data parse err.");
					}
				} catch (JSONException e) {
					showError(e.getMessage());
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showError(e.getMessage());
		}
	};

	@Override
	public void init(Context context,
			OAuthFactory.IOAuthStatusChangeListener oauthStatusChangeListener) {
		super.init(context, oauthStatusChangeListener);
		mAuthInfo = new AuthInfo(context, appId, redirectUri, scope);
		// The cast means init must receive an Activity context.
		mSsoHandler = new SsoHandler((Activity) context, mAuthInfo);
	}

	@Override
	public Object sendRequest() {
		mSsoHandler.authorize(new AuthListener());
		// Always returns null; results arrive only through the listeners.
		return null;
	}

	/**
	 * 微博认证授权回调类。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			Oauth2AccessToken mAccessToken = Oauth2AccessToken
					.parseAccessToken(values);
			// The fields are written only when the SDK's parsed token is valid; otherwise the
			// failure is reported as "AuthListener.failed".
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				token = values.getString("access_token");
				expires = values.getString("expires_in");
				openId = values.getString("uid");

				WeiBoUsersAPI mUsersAPI = new WeiBoUsersAPI(context, appId,
						mAccessToken);
				// The reply goes to mListener, which reads openId, token and expires from the
				// fields set just above.
				mUsersAPI.show(openId, mListener);
			} else {
				showError("AuthListener.failed");
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showError(e.getMessage());
		}

		@Override
		public void onCancel() {
			showError("AuthListener.onCancel");
		}

	}

}
