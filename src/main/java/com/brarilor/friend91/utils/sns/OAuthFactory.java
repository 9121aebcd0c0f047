/*
 * Maps an OAuthType to a new provider instance and declares the listener that providers report to,
 * with an OAuthData on success or a message on failure.
 */
package com.brarilor.friend91.utils.sns;

public class OAuthFactory {
	
	public enum OAuthType {
		QQ, WX, WB
	};

	public static OAuthProvider create(OAuthType oauthType) {
		OAuthProvider result = null;
		if (oauthType == OAuthType.QQ) {
			result = new OAuthQQProvider();
		} else if (oauthType == OAuthType.WX) {
			result = new OAuthWXProvider();
		} else if (oauthType == OAuthType.WB) {
			result = new OAuthWBProvider();
		}

		// Stays null when oauthType is null, because no branch matches.
		return result;
	}

	public interface IOAuthStatusChangeListener {
		void onSucc(OAuthData oAuthData);

		void onFail(String msg);
	}
}
