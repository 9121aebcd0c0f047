/*
 * Logs in through the com.tencent.mm SDK as a chain of steps. init registers the app and a
 * WxLoginReceiver, and sendRequest asks the SDK for an auth code. The receiver passes the
 * broadcast code to getWXTokenTask, which exchanges it off the main thread for token and openid.
 * getWXUserData then fetches the profile and builds the OAuthData. The token and openId fields are
 * shared state that the second task reads.
 */
package com.brarilor.friend91.utils.sns;

import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.service.WxLoginReceiver;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthWXProvider extends OAuthProvider {
	private String appId = "YOUR_WX_APP_ID";
	private String appSecret = "YOUR_WX_APP_SECRET";
	private IWXAPI api;
	private WxLoginReceiver wxLoginReceiver;

	@Override
	public void init(Context context,
			OAuthFactory.IOAuthStatusChangeListener oauthStatusChangeListener) {
		super.init(context, oauthStatusChangeListener);
		api = WXAPIFactory.createWXAPI(context, appId, false);
		api.registerApp(appId);
		// Registering during init means the receiver is already listening before any request is
		// sent.
		initReceiver();
	}

	@Override
	public Object sendRequest() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);
		// The registered receiver is returned as the result.
		return wxLoginReceiver;
	}

	private void initReceiver() {
		wxLoginReceiver = new WxLoginReceiver(context,
				new WxLoginReceiver.IAuthResultListener() {

					@Override
					public void onSucc(String code) {
						// Each broadcast starts a new token task, so two broadcasts cause two
						// exchanges.
						new getWXTokenTask().execute(code);
					}
				});
		// Only broadcasts with exactly this action reach the receiver, and they must carry the
		// "wx_login_code" extra.
		context.registerReceiver(wxLoginReceiver, new IntentFilter(
				"com.nsy.ecar.android.login.wx"));
	}

	class getWXTokenTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			String[] ret = null;
			// A missing or empty code skips the request and leaves ret null, which onPostExecute
			// reports as "auth.failed".
			if (params != null && params.length >= 1
					&& !StringHelper.isNullOrEmpty(params[0])) {
				Map<String, String> pmap = ResUtil.getParams(context);
				pmap.put("secret", appSecret);
				pmap.put("code", params[0]);
				pmap.put("grant_type", "authorization_code");
				try {
					// The body is ResUtil's base params plus secret, code and grant_type; the URL
					// comes from ResUtil.getWxToken.
					String result = HttpHelper.post(context,
							ResUtil.getWxToken(1537, appId),
							pmap, null);

					JSONObject jo = new JSONObject(result);
					// A missing key throws JSONException. It and IOException are only printed,
					// leaving ret null. token and openId are written here on the background
					// thread, and getWXUserData reads them later.
					token = jo.getString("access_token");
					openId = jo.getString("openid");

					if (!StringHelper.isNullOrEmpty(token) && !StringHelper.isNullOrEmpty(openId)) {
						ret = new String[] { token, openId };
					} else {
						// onPostExecute checks for length 2, so this empty array and null both
						// lead to the same failure.
						ret = new String[] {};
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (result != null && result.length == 2) {
				// The array only has to pass the next task's check; that task reads token and
				// openId from the fields.
				new getWXUserData().execute(result);
			} else {
				showError("auth.failed");
			}
		}

	}

	class getWXUserData extends AsyncTask<String[], Void, String[]> {
		@Override
		protected String[] doInBackground(String[]... params) {
			String[] ret = null;
			// params[0] is an array, whose toString is the default object string and never empty,
			// so this check effectively only requires params[0] to be non-null.
			if (params != null && !StringHelper.isNullOrEmpty(params[0].toString())) {
				Map<String, String> pmap = ResUtil.getParams(context);
				pmap.put("openid", openId);

				try {
					String result = HttpHelper.post(context,
							ResUtil.getWxUserData(1538,
									token), pmap, null);
					JSONObject jo = new JSONObject(result);
					String nickname = jo.getString("nickname");
					String sex = jo.getString("sex");
					String headimgurl = jo.getString("headimgurl");

					// The order is nickname, sex, headimgurl; onPostExecute reads index 0 for the
					// name, 2 for the picture and 1 for gender.
					ret = new String[] { nickname, sex, headimgurl };
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String[] ret) {
			try {
				if (ret != null && oauthStatusChangeListener != null) {
					// Gender is true only when sex parses to 1: "1" gives true, "2" gives false. A
					// non-numeric sex throws NumberFormatException, which is caught below and
					// reported. expires is not assigned in this class or its base, so it is null
					// here.
					OAuthData authData = new OAuthData(openId, token, expires,
							ret[0], ret[2], Integer.parseInt(ret[1]) == 1);
					authData.authType = OAuthFactory.OAuthType.WX;
					oauthStatusChangeListener.onSucc(authData);
				} else {
					showError("data parse err.");
				}
			} catch (Exception e) {
				showError(e.getMessage());
			}
		}
	}

}
