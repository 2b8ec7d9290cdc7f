/*
 * Checks the first step of AseandcbPay through the example game. It covers the dialog for a known
 * country and price, and the refusals for a price not sold, a country without a telco and a game
 * the server rejects.
 */
package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AseandcbTest extends PaymentTest {

	@Test
	public void malaysiaShowsTheTelcoDialogWithTheTitleFromTheServer() {
		game.buy("Malaysia", "100");
		settle();
		assertEquals("100 Gems (Gem Quest)    ", text(1));
		assertEquals("RM 1", text(3));
	}

	@Test
	public void aPriceTheCountryDoesNotSellIsRefused() {
		game.buy("Malaysia", "150");
		assertEquals("Unavailable price for : 150", text(2));
	}

	@Test
	public void aCountryWithNoTelcoIsRefused() {
		game.buy("Vietnam", "100");
		assertEquals("No Available Telco", text(2));
	}

	@Test
	public void aGameTheServerDoesNotKnowIsRefused() {
		new Aseandcb().AseandcbPay(game, "Malaysia", "msg", "100", "100 Gems", "1001", "wrong-key");
		settle();
		assertEquals("Game Not Exist", ShadowToast.getTextOfLatestToast());
	}
}
