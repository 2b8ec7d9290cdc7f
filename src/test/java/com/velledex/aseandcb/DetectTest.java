/*
 * Tests AseandcbPayDetect and the helpers around it. Each test sets the SIM country or operator on
 * the shadowed TelephonyManager, then reads the dialogs' spinners and text views by id. The last
 * two tests follow a Sevelin voucher into the background: the payment schedules an alarm, firing
 * it starts AlarmService, and the service's request brings the result to the game.
 */
package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/** The SIM's country, the operator of a number, the result screens and Sevelin's result in the background. */
public class DetectTest extends PaymentTest {
	/**
	 * Holds one price per position. Malaysia is expected to read the first (RM 1 for 100) and
	 * Indonesia's ATM the second (IDR 20000), while a single entry is refused as too few.
	 */
	private static final String[] PRICES = {"100", "20000", "10", "5", "100"};

	private void sim(String country) {
		shadowOf(game.getSystemService(TelephonyManager.class)).setSimCountryIso(country);
	}

	/**
	 * Joins every spinner entry with commas and no trailing comma, so a prompt plus DCB reads
	 * Select Service Type,DCB.
	 */
	private String offered() {
		Spinner spin = (Spinner) dialog().findViewById(10);
		StringBuilder entries = new StringBuilder();
		for (int i = 0; i < spin.getCount(); i++) {
			entries.append(spin.getItemAtPosition(i)).append(i + 1 < spin.getCount() ? "," : "");
		}
		return entries.toString();
	}

	@Test
	public void aMalaysianSimPaysByDcbThroughTheMalaysianTelcos() {
		sim("my");
		new Aseandcb().AseandcbPayDetect(game, "msg", PRICES, "100 Gems", "1001", "k3y-1001");
		settle();
		assertEquals("Select Service Type,DCB", offered());
		choose("DCB");
		assertEquals("Select Telco,TuneTalk,Maxis", offered());
		assertEquals("RM 1", text(3));
	}

	@Test
	public void anIndonesianSimOffersTheAtmServices() {
		sim("id");
		new Aseandcb().AseandcbPayDetect(game, "msg", PRICES, "100 Gems", "1001", "k3y-1001");
		settle();
		choose("ATM");
		assertEquals("Select Service,ATM BCA,ATM Bersama", offered());
		assertEquals("IDR 20000", text(3));
	}

	@Test
	public void noSimOrTooFewPricesAreRefused() {
		// An empty SIM country is refused before any request, so the error is read without
		// settling.
		sim("");
		new Aseandcb().AseandcbPayDetect(game, "msg", PRICES, "100 Gems", "1001", "k3y-1001");
		assertTrue(text(2).startsWith("Error detecting SIM"));
		sim("id");
		new Aseandcb().AseandcbPayDetect(game, "msg", new String[] {"100"}, "100 Gems", "1001", "k3y-1001");
		assertEquals("Please specify prices", text(2));
	}

	@Test
	public void onlyTheFiveCountriesAreAvailable() {
		sim("my");
		assertTrue(new Aseandcb().isCountryAvailable(game));
		sim("vn");
		assertFalse(new Aseandcb().isCountryAvailable(game));
	}

	@Test
	public void theOperatorIsToldFromTheNumberOrTheSim() {
		// Without a SIM operator set, the first two numbers are expected to be told by their
		// prefix. The third is answered from the operator name set just before it.
		new AutoDetect().DetectMyNumber(game, "628171234567");
		assertEquals("XL", text(5));
		new AutoDetect().DetectMyNumber(game, "639171234567");
		assertEquals("GLOBE", text(5));
		shadowOf(game.getSystemService(TelephonyManager.class)).setSimOperatorName("CELCOM");
		new AutoDetect().DetectMyNumber(game, "60191234567");
		assertEquals("CELCOM", text(5));
	}

	@Test
	public void theResultScreensShowTheirDialogs() {
		// The result extra holds a status and two amounts separated by ; and :. The dialog is
		// expected to show the status and the last amount on two lines.
		Intent result = new Intent(game, ReceiverActivity.class).putExtra("trans_id", "1").putExtra("result", "Success;50000:10000")
				.putExtra("service_name", "Sevelin").putExtra("alarm_id", 1);
		Robolectric.buildActivity(ReceiverActivity.class, result).setup();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sevelin", shadowOf(shown).getTitle().toString());
		assertEquals("Success\n10000", shadowOf(shown).getMessage().toString());
		Robolectric.buildActivity(ResultReceiver.class).setup();
		assertEquals("Result", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aSettledSevelinVoucherReachesTheGameThroughTheAlarm() throws Exception {
		new Aseandcb().AseandcbPay(game, "IndoVoucher", "msg", "100 Gems", "1001", "k3y-1001");
		settle();
		choose("Sevelin");
		String trid = server.awaitMimopay("sevelin");
		server.settleMimopay(trid, "50000", "25000");
		// Fires the alarm's pending intent by hand. Robolectric only records started services, so
		// the recorded intent is later used to create and run AlarmService directly.
		shadowOf(game.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
		settle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
		// Ten seconds of main-looper time, then a settle, let the service's request and its answer
		// run.
		wait(10);
		assertTrue(game.RESULTS.toString(), game.RESULTS.contains("SevelinResult: Success 25000"));
	}

	@Test
	public void theBackgroundAsksAgainWhenTheServerIsUnreachable() throws Exception {
		new Aseandcb().AseandcbPay(game, "IndoVoucher", "msg", "100 Gems", "1001", "k3y-1001");
		settle();
		choose("Sevelin");
		server.settleMimopay(server.awaitMimopay("sevelin"), "50000", "25000");
		AlarmManager alarms = game.getSystemService(AlarmManager.class);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		settle();
		// Starting and stopping a server on a free port leaves an address where nothing listens,
		// which makes the service's request fail.
		StubServer gone = StubServer.start(0);
		gone.stop();
		Aseandcb.SERVER = gone.url();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
		wait(10);
		// With no server reachable no result arrives, but another alarm is expected to be
		// scheduled; it is fired once the address is restored.
		assertFalse(game.RESULTS.toString(), game.RESULTS.contains("SevelinResult: Success 25000"));
		Aseandcb.SERVER = server.url();
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
		wait(10);
		assertTrue(game.RESULTS.toString(), game.RESULTS.contains("SevelinResult: Success 25000"));
	}
}
