package com.velnovik.api;

import android.net.Uri;

/** The subscriber's consent: Globe's login page gives a code, which buys the access token. */
public class Auth {
	private final String appId;
	private final String appSecret;

	Auth(String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public String getLoginUrl() {
		return GlobeApi.API + "/dialog/oauth?app_id=" + Uri.encode(appId);
	}

	/**
	 * Trades the code from Globe's login redirect for the access token. The handler gets the
	 * answer text, or an error object.
	 */
	public void getAccessToken(String code, PostRequestHandler handler) {
		GlobeApi.post(GlobeApi.API + "/oauth/access_token?app_id=" + Uri.encode(appId)
				+ "&app_secret=" + Uri.encode(appSecret) + "&code=" + Uri.encode(code), handler);
	}
}
