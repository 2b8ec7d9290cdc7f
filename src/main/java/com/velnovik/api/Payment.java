/*
 * Sends one charge to Globe's API for the subscriber, using the access token and number captured
 * when the object was built. The request goes through GlobeApi.post, so the handler gets the
 * answer text on the main thread.
 */
package com.velnovik.api;

import android.net.Uri;

/** Charges the subscriber who gave the access token. */
public class Payment {
	private final String accessToken;
	private final String subscriberNumber;

	Payment(String accessToken, String subscriberNumber) {
		this.accessToken = accessToken;
		this.subscriberNumber = subscriberNumber;
	}

	public void charge(int amount, String referenceCode, PostRequestHandler handler) {
		GlobeApi.post(GlobeApi.API + "/payment/v1/transactions/amount?access_token=" + Uri.encode(accessToken)
				+ "&endUserId=" + Uri.encode(subscriberNumber) + "&amount=" + amount
				+ "&referenceCode=" + Uri.encode(referenceCode) + "&transactionOperationStatus=Charged", handler);
	}
}
