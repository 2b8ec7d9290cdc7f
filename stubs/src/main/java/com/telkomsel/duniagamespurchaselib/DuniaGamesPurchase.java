/*
 * Stand-in for Telkomsel's DuniaGames purchase SDK (the real SDK and Telkomsel's billing can't be had here).
 * A billing stand-in: a purchase is paid ("1") only out of airtime that a test's own call has credited,
 * and only with the password of the account it credited.
 */
package com.telkomsel.duniagamespurchaselib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class DuniaGamesPurchase {
	private static final Map<String, Integer> AIRTIME = new HashMap<String, Integer>();
	private static final Map<String, String> PASSWORDS = new HashMap<String, String>();

	private final DuniaGamesPurchaseListener listener;

	public DuniaGamesPurchase(Context context, DuniaGamesPurchaseListener listener) {
		this.listener = listener;
	}

	/** A test's own call: the user's account, with this password, gets this much airtime. */
	public static synchronized void credit(String user, String password, int amount) {
		PASSWORDS.put(user, password);
		AIRTIME.merge(user, amount, Integer::sum);
	}

	public void doPurchase(String user, String password, String programId, String referenceCode, String amount) {
		final boolean paid = password != null && password.equals(PASSWORDS.get(user)) && pay(user, Integer.parseInt(amount.trim()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPurchase(paid ? "1" : "0", paid ? "Purchase successful" : "Insufficient balance");
			}
		});
	}

	private static synchronized boolean pay(String user, int price) {
		int balance = AIRTIME.getOrDefault(user, 0);
		if (balance < price) {
			return false;
		}
		AIRTIME.put(user, balance - price);
		return true;
	}
}
