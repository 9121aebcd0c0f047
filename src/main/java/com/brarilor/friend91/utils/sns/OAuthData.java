/*
 * Holds one login result: the provider's user id, token, expiry and a basic profile. authType is
 * not set by the constructor; each provider assigns it afterwards.
 */
package com.brarilor.friend91.utils.sns;

public class OAuthData {
	public OAuthFactory.OAuthType authType;
	public String openId;
	public String token;
	public String expires;
	public String nickName;
	public String picUrl;
	public boolean gender;

	public OAuthData(String openId, String token, String expires,
			String nickName, String picUrl, boolean gender) {
		this.openId = openId;
		this.token = token;
		this.expires = expires;
		this.nickName = nickName;
		this.picUrl = picUrl;
		this.gender = gender;
	}
}
