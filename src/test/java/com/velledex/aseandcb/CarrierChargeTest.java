/*
 * Runs the Maxis and M1 charges end to end. The test server is credited for a telco and amount,
 * the game buys, the telco is chosen from the spinner, and then the game's results and the
 * server's recorded transactions are compared.
 */
package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;

/** Maxis and M1: the AseanDCB server charges the telco. */
public class CarrierChargeTest extends PaymentTest {

	@Test
	public void maxisAloneSellsFromSixRinggitAndItsChargeIsRecorded() {
		server.credit("Maxis", 600);
		game.buy("Malaysia", "600");
		settle();
		// Two entries are expected, the prompt and a single telco, for a Malaysian price of 600.
		assertEquals(2, ((Spinner) dialog().findViewById(10)).getCount());
		choose("Maxis");
		assertEquals("[Maxis: success 600]", game.RESULTS.toString());
		assertEquals("MYR", server.transactions().get(0).get("cur"));
		assertEquals("12345", server.transactions().get(0).get("rcode"));
	}

	@Test
	public void m1PostPaidPaysInSingapore() {
		server.credit("M1", 5);
		game.buy("Singapore", "5");
		settle();
		choose("M1 Post-Paid");
		assertEquals("[M1: success 5]", game.RESULTS.toString());
		assertEquals("SGD", server.transactions().get(0).get("cur"));
	}

	@Test
	public void aRefusedChargeFailsAndRecordsNothing() {
		// Without a credit the charge is refused, so the result is fail and, as passToResult skips
		// the record request, nothing is stored.
		game.buy("Malaysia", "600");
		settle();
		choose("Maxis");
		assertEquals("[Maxis: fail 600]", game.RESULTS.toString());
		assertTrue(server.transactions().isEmpty());
	}
}
