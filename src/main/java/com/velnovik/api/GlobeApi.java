package com.velnovik.api;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/** The project's own client of Globe's API: the subscriber's login, the access token and the charge. */
public class GlobeApi {
	/** Globe's API address: every request to it starts here. */
	public static String API = "https://developer.globelabs.com.ph";

	public Auth auth(String appId, String appSecret) {
		return new Auth(appId, appSecret);
	}

	public Payment payment(String accessToken, String subscriberNumber) {
		return new Payment(accessToken, subscriberNumber);
	}

	/** Posts off the main thread and hands the answer's text to the handler on the main thread. */
	static void post(String url, final PostRequestHandler handler) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... urls) {
				try {
					// Runs off the main thread. The URL is the task's only parameter, and any
					// answer body is returned as text, whatever its status.
					return EntityUtils.toString(new DefaultHttpClient().execute(new HttpPost(urls[0])).getEntity());
				} catch (Exception ex) {
					// A failed request still reaches the handler, as a JSON object with an error
					// field. A null message becomes the text "null".
					return "{\"error\":" + JSONObject.quote(String.valueOf(ex.getMessage())) + "}";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread, so the handler may touch views.
				handler.postProcess(result);
			}
		}.execute(url);
	}
}
