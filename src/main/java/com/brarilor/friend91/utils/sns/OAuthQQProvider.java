/*
 * Logs in with the Tencent SDK in two steps. sendRequest starts login on the Activity. When it
 * completes, BaseUiListener stores openid, access_token and expires_in, then requests the user
 * profile and builds an OAuthData from the stored ids plus the profile fields. Every cancel or
 * error path ends in showError.
 */
package com.brarilor.friend91.utils.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthQQProvider extends OAuthProvider {
	private String appId = "YOUR_QQ_APP_ID";
	private Tencent mTencent;

	@Override
	public void init(Context context,
			OAuthFactory.IOAuthStatusChangeListener oauthStatusChangeListener) {
		super.init(context, oauthStatusChangeListener);
		// sendRequest dereferences mTencent, so init must run first.
		mTencent = Tencent.createInstance(appId, context);
	}

	@Override
	public Object sendRequest() {
		BaseUiListener ret = new BaseUiListener();
		// context is cast to Activity here, so init must have been given an Activity. The listener
		// itself is returned as the result.
		mTencent.login((Activity) context, "all", ret);

		return ret;
	}

	class BaseUiListener implements IUiListener {

		@Override
		@SuppressLint("ShowToast")
		public void onComplete(Object response) {
			try {
				openId = ((JSONObject) response).getString("openid");
				token = ((JSONObject) response).getString("access_token");
				expires = ((JSONObject) response).getString("expires_in");
				mTencent.setOpenId(openId);
				mTencent.setAccessToken(token, expires);
			} catch (Exception e) {
				// Execution continues after this, so the profile request below still runs with
				// whatever fields were set before the failure.
				showError(e.getMessage());
			}

			UserInfo info = new UserInfo(context, mTencent.getQQToken());
			info.getUserInfo(new IUiListener() {

				@Override
				public void onError(UiError e) {
					showError(e.errorMessage);
				}

				@Override
				public void onComplete(Object response) {
					try {
						JSONObject jobj = (JSONObject) response;
						if (jobj != null && oauthStatusChangeListener != null) {
							// gender is true only when the "gender" field equals the literal
							// written here; any other value gives false. A missing key throws
							// JSONException, which is reported below.
							OAuthData result = new OAuthData(
									openId,
									token,
									expires,
									jobj.getString("nickname"),
									jobj.getString("figureurl_qq_2"),
									"男".equals(jobj
											.getString("gender")));
							result.authType = OAuthFactory.OAuthType.QQ;

							oauthStatusChangeListener.onSucc(result);
						} else {
							showError("data parse err.");
						}
					} catch (JSONException e) {
						showError(e.getMessage());
					}
				}

				@Override
				public void onCancel() {
					showError("getUserInfo.onCancel");
				}
			});
		}

		@Override
		public void onCancel() {
			showError("IUiListener.onCancel");
		}

		@Override
		public void onError(UiError e) {
			showError(e.errorMessage);
		}
	}

}
