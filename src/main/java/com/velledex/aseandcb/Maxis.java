/*
 * Charges a telco through the AseanDCB server in two requests. MaxisPay stores the order in public
 * fields and sends the charge on a background task, and passToResult reads the answer. On success
 * passToResult sends a second request that records the transaction from the same fields. In both
 * outcomes it hands the status, amount and telco name to the calling context, which must implement
 * AseandcbResult. Subclasses such as M1 set TELCO and CURRENCY before calling MaxisPay, because
 * both requests read them.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/** Charges through the AseanDCB server, which bills the telco; M1 pays the same way. */
public class Maxis extends Activity {
	public Context CONTEXT;
	public String ITEM, ORDER_REF, APPS_NAME, APP_ID, AMOUNT, STATUS_CODE;
	public String TELCO = "Maxis";
	public String CURRENCY = "MYR";

	public void MaxisPay(Context ctx, String Item, String OrderRef, String AppsName, int Amount, String AppID){
		CONTEXT = ctx;
		ITEM = Item;
		ORDER_REF = OrderRef;
		APPS_NAME = AppsName;
		AMOUNT = Integer.toString(Amount);
		APP_ID = AppID;

		CallWebPageTask task = new CallWebPageTask();
		task.charging = true;
		task.execute(Aseandcb.SERVER + "/Game/API/Charge.aspx?telco=" + Uri.encode(TELCO) + "&forestID=" + APP_ID
				+ "&rcode=" + Uri.encode(ORDER_REF) + "&amount=" + AMOUNT + "&item=" + Uri.encode(ITEM));
	}

	/**
	 * One task class serves both requests. With charging set, it shows a progress dialog and
	 * routes the answer to passToResult. The record request leaves charging false and only shows a
	 * popup when the trimmed answer is not OK.
	 */
	private class CallWebPageTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		protected boolean charging;

		protected void onPreExecute() {
			if(charging){dialog = ProgressDialog.show(CONTEXT, "Initializing", "Please Wait...", true);}
		}

		protected String doInBackground(String... urls) {
			try {
				return Aseandcb.request(new DefaultHttpClient().execute(new HttpGet(urls[0])));
			} catch (Exception ex) {
				// A failed connection becomes this fixed text, so passToResult reports it as a
				// failed payment whose status is that text.
				return "Failed Connect to server!";
			}
		}

		protected void onPostExecute(String result) {
			if(charging){
				// The dialog exists here because onPreExecute created it under the same flag.
				dialog.cancel();
				passToResult(result);
			}
			else if(!result.trim().equals("OK")){popup(TELCO, "The payment was not recorded: " + result.trim());}
		}
	}

	/**
	 * Only a status equal to success, ignoring case, counts as paid and triggers the record
	 * request. The callback runs after the popup in both branches, with AMOUNT as the text that
	 * MaxisPay made from the integer.
	 */
	public void passToResult(String result){
		STATUS_CODE = result.trim();
		if(STATUS_CODE.equalsIgnoreCase("success")){
			popup(TELCO, ITEM + " (" + APPS_NAME + ") has been paid");
			SaveTransactionAseanDCB();
		}
		else{
			popup(TELCO, "Payment failed: " + STATUS_CODE);
		}
		((AseandcbResult) CONTEXT).AseandcbChargingResult(STATUS_CODE, AMOUNT, TELCO);
	}

	/**
	 * Sent without charging set, so no progress dialog appears and its answer is only checked
	 * against OK.
	 */
	public void SaveTransactionAseanDCB(){
		new CallWebPageTask().execute(Aseandcb.SERVER + "/Game/API/Addtransaction.aspx?forestID=" + APP_ID + "&rcode=" + Uri.encode(ORDER_REF)
				+ "&amount=" + AMOUNT + "&cur=" + CURRENCY + "&telco=" + Uri.encode(TELCO) + "&status=Success");
	}

	public void popup(String title, String message){
		new AlertDialog.Builder(CONTEXT).setTitle(title).setMessage(message).setNegativeButton("Ok", null).show();
	}
}
