package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telkomsel.duniagamespurchaselib.DuniaGamesPurchase;

import org.junit.Test;

/** Indonesia: Telkomsel's DuniaGames purchase, and Mimopay's airtime, vouchers and ATM transfers. */
public class IndonesiaTest extends PaymentTest {

	@Test
	public void telkomselPaysWithTheCredentialsFromTheServer() {
		DuniaGamesPurchase.credit("gq-tsel-user", 1000);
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
		wait(1);
		wait(5);
		wait(5);
		assertTrue(game.RESULTS.isEmpty());
		server.settleMimopay(trid, "51006", "150000");
		wait(5);
		assertEquals("[ATMBCA: Payment Was Rejected / Charging Failed 150000]", game.RESULTS.toString());
	}

	private void settleAndPoll(String channel, String amount) throws Exception {
		server.settleMimopay(server.awaitMimopay(channel), "50000", amount);
		wait(1);
		Thread.sleep(1000); // a transaction's id is the second it starts in: the next one starts in another
	}
}
