/*
 * Runs the Philippine payment through Globe's login. Choosing Globe loads the login page into the
 * dialog's WebView, and the test server answers the subscriber's login with a redirect. That
 * redirect address is handed to the WebView's client, which goes on to the token and the charge.
 * The outcome is read from the game's results and the server's recorded transactions.
 */
package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The Philippines: the subscriber logs in to Globe, the token buys the charge. */
public class GlobeTest extends PaymentTest {

	@Test
	public void aCreditedSubscriberIsChargedAndTheSaleRecorded() throws Exception {
		server.credit("9171234567", 10);
		payAs("9171234567");
		assertEquals("[Globe: success 10]", game.RESULTS.toString());
		assertEquals(1, server.transactions().size());
		assertEquals("20161201001", server.transactions().get(0).get("rcode"));
	}

	@Test
	public void aChargeGlobeRefusesReportsAnError() throws Exception {
		// Without a credit Globe refuses the charge, reported as error with the amount and with
		// nothing recorded.
		payAs("9171234567");
		assertEquals("[Globe: error 10]", game.RESULTS.toString());
		assertTrue(server.transactions().isEmpty());
	}

	@Test
	public void aRefusedLoginReportsAnError() {
		game.buy("Philippines", "10");
		settle();
		choose("Globe");
		WebView web = (WebView) dialog().findViewById(2);
		// The client is handed a redirect that carries an error instead of a code, and the game
		// gets the error result with no charge made.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://203.0.113.11/velnovik/charging.aspx?error=access_denied");
		settle();
		assertEquals("[Globe: error 10]", game.RESULTS.toString());
	}

	private void payAs(String subscriber) throws Exception {
		game.buy("Philippines", "10");
		settle();
		choose("Globe");
		WebView web = (WebView) dialog().findViewById(2);
		String login = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.url() + "/globe/dialog/oauth?app_id=gq-globe-app", login);
		// the subscriber logs in; the redirect is read, not followed
		HttpURLConnection page = (HttpURLConnection) new URL(login).openConnection();
		page.setInstanceFollowRedirects(false);
		page.setRequestMethod("POST");
		page.setDoOutput(true);
		page.getOutputStream().write(("subscriber_number=" + subscriber).getBytes(StandardCharsets.UTF_8));
		// The login must answer 302, and its Location is given to the client as if the WebView
		// were about to load it.
		assertEquals(302, page.getResponseCode());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
		settle();
	}
}
