/*
 * Stand-in for the Mimopay SDK (the real SDK and its gateway can't be had here).
 * Each execute call hands the transaction (its id, channel and amount) to the gateway of the
 * stand-in server, where it waits unpaid until a test's own call settles it.
 */
package com.mimopay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

public class Mimopay {
	/** The gateway's address; the stand-in server's when it runs alone. */
	public static String GATEWAY = "http://127.0.0.1:8080/mimopay/gateway";

	private final String transactionId;
	private final MimopayInterface callback;
	private String[] lastResult;

	public Mimopay(Context context, String emailOrUserId, String merchantCode, String productName, String transactionId,
			String secretKeyStaging, String secretKeyGateway, String currency, MimopayInterface callback) {
		this.transactionId = transactionId;
		this.callback = callback;
	}

	public void enableLog(boolean enable) {
	}

	public void enableGateway(boolean enable) {
	}

	public void executeATMs(String channel, String amount) {
		execute(channel, amount);
	}

	public void executeXLAirtime(String amount) {
		execute("xl_airtime", amount);
	}

	public void executeTopup(String channel) {
		execute(channel, "");
	}

	public void executeXLHrn() {
		execute("xl_hrn", "");
	}

	public String[] getLastResult() {
		return lastResult;
	}

	private void execute(final String channel, final String amount) {
		new Thread() {
			public void run() {
				String answer;
				try {
					URL url = new URL(GATEWAY + "?trid=" + URLEncoder.encode(transactionId, "UTF-8") + "&channel=" + channel
							+ "&amount=" + amount);
					BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
					answer = in.readLine();
					in.close();
				} catch (Exception e) {
					answer = "Error;" + e.getMessage();
				}
				lastResult = answer.split(";");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						callback.onReturn(channel, new ArrayList<String>(Arrays.asList(lastResult)));
					}
				});
			}
		}.start();
	}
}
