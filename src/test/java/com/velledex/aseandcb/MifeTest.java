/*
 * Walks the MIFE flow for TuneTalk, Dialog in Sri Lanka, and Celcom and Mife called directly. The
 * player types a number, then the SMS code the test server recorded for that number, and the
 * charge follows. The tests check which result interface each flow reports to, the number prefix
 * each one demands, a wrong or empty code, and a balance too small for the price.
 */
package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** TuneTalk, Dialog and Celcom: number, SMS code, charge through the MIFE API. */
public class MifeTest extends PaymentTest {

	@Test
	public void tuneTalkChargesTheNumberThatGotTheCode() {
		server.credit("60123456789", 100);
		game.buy("Malaysia", "100");
		settle();
		choose("TuneTalk");
		type("60123456789");
		type(server.smsCode("60123456789"));
		assertEquals("[TuneTalk: success 100]", game.RESULTS.toString());
		assertEquals(1, server.transactions().size());
		// The recorded transaction's rcode is expected to hold the charge's answer text.
		assertEquals("User has been successfully charged", server.transactions().get(0).get("rcode"));
	}

	@Test
	public void dialogInSriLankaReportsToTheGame() {
		// Dialog is credited 10000 against a price of 100, and its transaction is recorded in LKR.
		server.credit("94771234567", 10000);
		game.buy("Sri Lanka", "100");
		settle();
		choose("Dialog");
		type("94771234567");
		type(server.smsCode("94771234567"));
		assertEquals("[Dialog: success 100]", game.RESULTS.toString());
		assertEquals("LKR", server.transactions().get(0).get("cur"));
	}

	@Test
	public void celcomAndMifeCalledDirectlyReportToTheirInterfaces() {
		server.credit("60191234567", 300);
		new Celcom().CelcomPay(game, "msg", "100", "100 Gems", "1001", "k3y-1001");
		settle();
		type("60191234567");
		type(server.smsCode("60191234567"));
		// TuneTalk's wrapper puts the amount in place of the reference, but Celcom and Mife pass
		// the reference text through, as the expected list shows.
		new Mife().MifePay(game, "msg", "200", "100 Gems", "1001", "k3y-1001");
		settle();
		type("60191234567");
		type(server.smsCode("60191234567"));
		assertEquals("[Celcom: success User has been successfully charged, Mife: success User has been successfully charged]",
				game.RESULTS.toString());
		assertEquals(2, server.transactions().size());
	}

	@Test
	public void aNumberOfAnotherCountryIsRefused() {
		new Mife().MifePay(game, "msg", "100", "100 Gems", "1001", "k3y-1001");
		settle();
		// A Malaysian flow refuses a 62 number and Dialog refuses a 60 number, each with a toast.
		// No code is sent for the refused number.
		type("6212345678");
		assertEquals("Please Start with 60xxx", ShadowToast.getTextOfLatestToast());
		new AxiataDialog().DialogPay(game, "msg", "100", "100 Gems", "1001", "k3y-1001");
		settle();
		type("60123456789");
		assertEquals("Please Start with 94xxx", ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.smsCode("60123456789"));
	}

	@Test
	public void aWrongCodeIsNotValidAndNothingIsCharged() {
		server.credit("60123456789", 100);
		new Mife().MifePay(game, "msg", "100", "100 Gems", "1001", "k3y-1001");
		settle();
		type("60123456789");
		String code = server.smsCode("60123456789");
		// Picks a code sure to differ from the one sent.
		type(code.equals("0000") ? "1111" : "0000");
		assertEquals("Verification Code Invalid", shownMessage());
		server.credit("94771234567", 10000);
		game.buy("Sri Lanka", "100");
		settle();
		choose("Dialog");
		type("94771234567");
		// An empty code is refused with the text in the dialog's view 2, and no result reaches the
		// game.
		type("");
		assertEquals("All parameters are mandatory and can\u2019t be empty", text(2));
		assertTrue(game.RESULTS.isEmpty());
	}

	@Test
	public void aChargeTheNumberCannotPayFailsAndIsNotRecorded() {
		// A credit of 50 cannot cover a price of 100, so TuneTalk reports fail and nothing is
		// recorded.
		server.credit("60123456789", 50);
		game.buy("Malaysia", "100");
		settle();
		choose("TuneTalk");
		type("60123456789");
		type(server.smsCode("60123456789"));
		assertEquals("[TuneTalk: fail 100]", game.RESULTS.toString());
		assertTrue(server.transactions().isEmpty());
	}

	private String shownMessage() {
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
