/*
 * Drives each Indonesian channel from purchase to result. Telkomsel goes through
 * DuniaGamesPurchase with credentials from the server. The ATM, airtime and voucher channels go
 * through Mimopay, whose requests wait at the test server's gateway until the test settles them.
 * Results are read from the game's list and the server's recorded transactions. The later tests
 * vary the gateway's status and the server address to check what the game waits through and what
 * it finally reports.
 */
package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.telkomsel.duniagamespurchaselib.DuniaGamesPurchase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Indonesia: Telkomsel's DuniaGames purchase, and Mimopay's airtime, vouchers and ATM transfers. */
public class IndonesiaTest extends PaymentTest {

	@Test
	public void telkomselPaysWithTheCredentialsFromTheServer() {
		// Credits the purchase account the game's credentials are expected to match. The result
		// then reports 1 and the amount, and the transaction is recorded under TelkomSel.
		DuniaGamesPurchase.credit("gq-tsel-user", "gq-tsel-pass", 1000);
		game.buy("Indonesia", "1000");
		settle();
		choose("Telkomsel");
		assertEquals("[Telkomsel: 1 1000]", game.RESULTS.toString());
		assertEquals("TelkomSel", server.transactions().get(0).get("telco"));
	}

	@Test
	public void anUnpaidTelkomselPurchaseRecordsNothing() {
		game.buy("Indonesia", "1000");
		settle();
		choose("Telkomsel");
		assertEquals("[Telkomsel: 0 1000]", game.RESULTS.toString());
		assertTrue(server.transactions().isEmpty());
	}

	@Test
	public void aGameWithoutTelkomselCredentialsBuysNothing() {
		// Game 1002 gets no Telkomsel credentials from the server, so a toast is shown and the
		// game's callback never runs.
		new Aseandcb().AseandcbPay(game, "Indonesia", "msg", "1000", "100 Gems", "1002", "k3y-1002");
		settle();
		choose("Telkomsel");
		assertEquals("Game not Exist", ShadowToast.getTextOfLatestToast());
		assertTrue(game.RESULTS.isEmpty());
	}

	@Test
	public void pulsaXLReportsTheSettledAirtimeCharge() throws Exception {
		game.buy("Indonesia", "20000");
		settle();
		choose("PulsaXL");
		settleAndPoll("xl_airtime", "20000");
		assertEquals("[PulsaXL: SUCCESS 20000]", game.RESULTS.toString());
		assertEquals("MIMOPAY-PulsaXL", server.transactions().get(0).get("telco"));
	}

	@Test
	public void eachVoucherReportsTheAmountItCarried() throws Exception {
		new Aseandcb().AseandcbPay(game, "IndoVoucher", "msg", "100 Gems", "1001", "k3y-1001");
		settle();
		choose("Smartfren");
		settleAndPoll("smartfren", "10000");
		// The voucher purchases pass different prices, yet each result reports the amount settled
		// at the gateway, and the second recorded transaction carries 25000.
		new Aseandcb().AseandcbPay(game, "IndoVoucher", "msg", "0", "100 Gems", "1001", "k3y-1001");
		settle();
		choose("Sevelin");
		settleAndPoll("sevelin", "25000");
		game.buy("IndoVoucher", "0");
		settle();
		choose("XLVoucher");
		settleAndPoll("xl_hrn", "50000");
		assertEquals("[Smartfren: SUCCESS 10000, Sevelin: SUCCESS 25000, XLVoucher: SUCCESS 50000]", game.RESULTS.toString());
		assertEquals("25000", server.transactions().get(1).get("amount"));
		assertEquals(3, server.transactions().size());
	}

	@Test
	public void atmTransfersReportTheirResult() throws Exception {
		game.buy("IndoATM", "150000");
		settle();
		choose("ATM BCA");
		settleAndPoll("atm_bca", "150000");
		game.buy("IndoATM", "150000");
		settle();
		choose("ATM Bersama");
		settleAndPoll("atm_bersama", "150000");
		assertEquals("[ATMBCA: SUCCESS 150000, ATMBersama: SUCCESS 150000]", game.RESULTS.toString());
		assertEquals("MIMOPAY-ATMBersama", server.transactions().get(1).get("telco"));
	}

	@Test
	public void anAtmPriceOutOfRangeIsRefused() {
		// Both 0 and 20000000 fall outside what IndoATM accepts, and the refusal comes without
		// settling, so no request is involved.
		game.buy("IndoATM", "0");
		assertEquals("Invalid Price", text(2));
		game.buy("IndoATM", "20000000");
		assertEquals("Invalid Price", text(2));
	}

	@Test
	public void anUnpaidTransactionKeepsPollingAndReportsNothing() throws Exception {
		game.buy("IndoATM", "150000");
		settle();
		choose("ATM BCA");
		String trid = server.awaitMimopay("atm_bca");
		// Waits of 1, 5 and 5 seconds give the game several rounds against the unpaid transaction,
		// and nothing is reported in them.
		wait(1);
		wait(5);
		wait(5);
		assertTrue(game.RESULTS.isEmpty());
		// After this settle, one more round reports the text the test expects for this status,
		// together with the amount.
		server.settleMimopay(trid, "51006", "150000");
		wait(5);
		assertEquals("[ATMBCA: Payment Was Rejected / Charging Failed 150000]", game.RESULTS.toString());
	}

	@Test
	public void pendingUnreachableAndStrangeAnswersKeepEveryChannelWaiting() throws Exception {
		StubServer gone = StubServer.start(0);
		gone.stop();
		// Each row gives the product, the spinner entry and the gateway channel the test waits on.
		String[][] channels = {{"IndoATM", "ATM BCA", "atm_bca"}, {"IndoATM", "ATM Bersama", "atm_bersama"},
				{"Indonesia", "PulsaXL", "xl_airtime"}, {"IndoVoucher", "Smartfren", "smartfren"},
				{"IndoVoucher", "Sevelin", "sevelin"}, {"IndoVoucher", "XLVoucher", "xl_hrn"}};
		for (String[] channel : channels) {
			game.buy(channel[0], "20000");
			settle();
			choose(channel[1]);
			String trid = server.awaitMimopay(channel[2]);
			// The first settle leaves the transaction pending. The server then answers with a page
			// that is not a result, then not at all. Only the second settle, back on the right
			// address, gives the reported result.
			server.settleMimopay(trid, "50001", "20000");
			wait(1);
			Aseandcb.SERVER = server.url() + "/globe"; // answers that are not a result
			wait(5);
			Aseandcb.SERVER = gone.url();
			wait(5);
			Aseandcb.SERVER = server.url();
			server.settleMimopay(trid, "51004", "20000");
			wait(5);
			// Same spacing as in settleAndPoll, so the next channel's transaction gets a different
			// id.
			Thread.sleep(1000);
		}
		assertEquals("[ATMBCA: Insufficient Fund 20000, ATMBersama: Insufficient Fund 20000, PulsaXL: Insufficient Fund 20000, "
				+ "Smartfren: Insufficient Fund 20000, Sevelin: Insufficient Fund 20000, XLVoucher: Insufficient Fund 20000]",
				game.RESULTS.toString());
		// The test expects none of these results to be recorded as a transaction.
		assertTrue(server.transactions().isEmpty());
	}

	@Test
	public void aCancelledVoucherStopsWaitingForItsResult() throws Exception {
		game.buy("IndoVoucher", "0");
		settle();
		choose("Smartfren");
		String trid = server.awaitMimopay("smartfren");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first request is on its way
		((ProgressDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		server.settleMimopay(trid, "50000", "10000");
		wait(10);
		assertTrue(game.RESULTS.isEmpty());
	}

	/**
	 * Settles the channel's waiting transaction with the status the other tests see reported as
	 * SUCCESS and the given amount, then lets one round report it.
	 */
	private void settleAndPoll(String channel, String amount) throws Exception {
		server.settleMimopay(server.awaitMimopay(channel), "50000", amount);
		wait(1);
		Thread.sleep(1000); // a transaction's id is the second it starts in: the next one starts in another
	}
}
