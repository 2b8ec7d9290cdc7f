/*
 * Starts an ATM BCA payment through the Mimopay library, then polls a status endpoint until an
 * answer arrives. AtmBcaPayment stores the caller's context and payment details in fields.
 * initMimoPay then builds the Mimopay object, calls executeATMs, shows a spinner that blocks the
 * back button and schedules runPing one second later. Each ping runs a PingServerTask whose
 * response reaches handleResult on the UI thread. That either shows the result, reports it to the
 * context and records a success, or schedules the next ping five seconds later. The shared handler
 * and the bGetResult flag tie the Cancel button to this polling loop.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;
import com.mimopay.merchant.Merchant;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The methods cast CONTEXT to AseandcbResult (handleResult) or ATMBCAResult (paymentResult), so
 * the context passed in must implement whichever interface is reached, or the cast throws
 * ClassCastException.
 */
public class ATMBCA extends Activity{

	/**
	 * Every dialog, toast and result callback uses this context; AtmBcaPayment must set it before
	 * initMimoPay runs.
	 */
	public Context CONTEXT;
	public String STATUS_CODE, REFERENCE, statuses, GAME_NAME, APP_ID,
			APP_SECRET, AMOUNT, ITEM, MESSAGE;
	public Mimopay mMimopay = null;

	public boolean mbGateway = false;
	/**
	 * True while responses should be acted on; the Cancel button clears it so a reply already in
	 * flight is ignored by handleResult.
	 */
	public boolean bGetResult = false;
	/**
	 * Holds the seconds timestamp that serves as the Mimopay transaction id, the trid of each
	 * status query and the rcode of the saved record.
	 */
	public String transID;
	public String transResult;
	/**
	 * Counts rescheduled pings; nothing here resets it, so retries on the same instance add up
	 * across payments.
	 */
	public int pingCount = 0;
	/**
	 * Bound to the thread that creates this object; runPing and the retry delays run there.
	 */
	private final Handler handler = new Handler();
	
	public ProgressDialog progressDialog;

	/**
	 * Price is kept as text and passed unchanged both to executeATMs and to the save URL.
	 */
	public void AtmBcaPayment(Context ctx, String Price, String Messages,
			String Item, String AppID, String AppSecret) {

		CONTEXT = ctx;
		MESSAGE = Messages;
		AMOUNT = Price;
		APP_ID = AppID;
		APP_SECRET = AppSecret;
		ITEM = Item;
		
		initMimoPay();
	}
	
	public void initMimoPay() {

		// Whole seconds since the epoch, so two payments started within the same second get the
		// same id; for example 12345678 ms becomes "12345".
		Long timeStamp = System.currentTimeMillis() / 1000;
		String email = "YOUR_USER_ID";
		String merchantz_code = "YOUR_MERCHANT_CODE";
		String product_name = ITEM;
		String tnx_id = timeStamp.toString();
		String secretKeyStaging = null;
		String secretKeyGateway = null;

		// If either key lookup throws, at least one key stays null and the else branch shows a
		// toast instead of starting the payment.
		try {
			secretKeyStaging = Merchant.get(true, "1QkJCZ7ONPP/SRZ9OPe49V==");
			secretKeyGateway = Merchant.get(false, "BBSZFxHxpmoSXj6ucFohaw==");
		} catch (Exception e) {
			Log.d("staging error", "e: " + e.toString());
		}
		String currency = "IDR";
		if (secretKeyStaging != null && secretKeyGateway != null) {

			mMimopay = new Mimopay(CONTEXT, email, merchantz_code,
					product_name, tnx_id, secretKeyStaging, secretKeyGateway,
					currency, new MimopayInterface() {

				// Logs the status and each result entry with its index, for example "[0] text";
				// polling, not this callback, decides when the payment ends.
				@Override
				public void onReturn(String status, ArrayList<String> result) {
					String toastMsg = "";
					Log.d("MimopayInterface", "onReturn: " + status);
					if (result != null) {
						toastMsg += status + "\n\n";
						int size = result.size();
						for (int i = 0; i < size; i++) {
							String str = result.get(i);
							toastMsg += str + "\n";

							Log.d("Return String",
									String.format("[%d] %s", i, str));
						}
					}

				}
			});

			transID = tnx_id;
			
			mMimopay.enableLog(true);

			// Enable Gateway
			bGetResult = true;
			mMimopay.enableGateway(true);

			mMimopay.executeATMs("atm_bca", AMOUNT);
			
			//This progressDialog is displayed while the ATMBCA payment is processing
			progressDialog = new ProgressDialog(CONTEXT);
			// With cancelling disabled, the back button cannot hide the spinner; only the Cancel
			// button stops polling.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Payment Processing\nWarning: Cancelling this will cancel your payment\nPlease do not cancel if you have made payment");
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			  			// This removes only a ping that is still queued; a request already running
			  			// still completes, which is why bGetResult is cleared as well.
			  			handler.removeCallbacks(runPing);			
			  			bGetResult = false;
			        progressDialog.dismiss();
			        
			         }
			    });

			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			
			// Drops any ping still queued from an earlier payment on this instance, so only one
			// schedule is pending.
			handler.removeCallbacks(runPing);
			progressDialog.show();
			
			//This calls the pingServer process after 1 sec
			handler.postDelayed(runPing, 1000);
			
			
		} else {
			Toast.makeText(getApplicationContext(), "secretKey problem!", Toast.LENGTH_LONG).show();
		}
	}
	
	//This function is used to get the Status transaction by sending request to AseanDCB server
	private Runnable runPing = new Runnable()
	{

	    // Builds a new task on every run, because an AsyncTask instance can execute only once.
	    public void run()
	    {
	    	pingServer();
	    	
	    }

		};
	
		public void pingServer(){
			PingServerTask t = new PingServerTask();
			t.applicationContext = this;
			// The status query is keyed by transID alone.
			String requestURL1 = Aseandcb.SERVER + "/API/GetMimopayResult.aspx?trid="+ transID;
			t.execute(requestURL1);
			
		}	
	
		private class PingServerTask extends AsyncTask<String, Void, String> {
			private ProgressDialog dialog;
			protected Context applicationContext;

			/**
			 * Shows the shared spinner again on the UI thread before each request.
			 */
			protected void onPreExecute() {

				progressDialog.show();
			
				return;
			}

			@Override
			protected String doInBackground(String... urls) {

				// Runs on a background thread; ping also stores the raw reply in transResult from
				// that thread.
				return ping(urls[0]);

			}

			public String ping(String url) {
				String response = "";
				response = getRequest(url);
				transResult= response;
				return response;

			}

			@Override
			protected void onPostExecute(String result) {

				// Runs on the UI thread, so handleResult can touch dialogs and post to the
				// handler.
				handleResult(result);

			}
		}
		

		//This handles the return result. If the result is success, the popup (showing successful IAP) will be displayed
		//If the result is not a success, it will recall itself until status of transaction is successful
		//Timeout will occur after 14500 retries
		public void handleResult( String result) {
			if (!bGetResult) return; // cancelled while the request was on its way

			//This will check if the error message has been sent or not
			if (!result.contains("Error") && !result.equals("Failed Connect to server!") && result.contains(";") && !result.matches(Aseandcb.PENDING)){
				//CHARGING WAS SUCCESSFUL
								Toast.makeText(CONTEXT, "Result :" + result, Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
								popup("Result", getResultStatus(result));
								// The hosting context receives the decoded status, the original
								// amount and the channel name.
								AseandcbResult a = (AseandcbResult)CONTEXT;
								a.AseandcbChargingResult(getResultStatus(result), AMOUNT, "ATMBCA");
								if (getResultStatus(result).equals("SUCCESS")) SaveTransactionAseanDCB();
				
							}
						else 
						{
							//This statement will check how many times the Transaction result has been pinged for status
								if (pingCount < 14500) {
									pingCount = pingCount + 1;
									// Removing before posting keeps at most one ping pending on
									// the handler.
									handler.removeCallbacks(runPing);			
									handler.postDelayed(runPing, 5000);
								}
								else {
									//This will terminate the checking of the status if the transaction takes too long
									Toast.makeText(CONTEXT, "Timeout", Toast.LENGTH_SHORT).show();
									// On timeout the context gets no AseandcbResult call; only the
									// toast reports it.
									progressDialog.dismiss();
								}
			
						}
		}
	
		//These 2 methods are used to create the popup window to notify the transaction result
		protected void popup(String strTitle, String strMsg){
			// Finds views by the ids 1, 2 and 3 that popUpBuilder assigns, so the ids in both
			// methods must stay in step.
			final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(popUpBuilder());
	                
			TextView title_tv = (TextView) dialog.findViewById(1);
	        title_tv.setText(strTitle);
	        
			TextView message_tv = (TextView) dialog.findViewById(2);
	        message_tv.setText(strMsg);
	
			
	        
			Button continue_btn = (Button) dialog.findViewById(3);
			
			
			continue_btn.setOnClickListener(new OnClickListener() { 
	    	    @Override 
	    	    public void onClick(View v) {
	    	       dialog.dismiss();
	    	    } 
	    	});
		    
					dialog.show();
			
		}
	
		protected LinearLayout popUpBuilder(){
			
			
	        // Converts dp to pixels with +0.5f rounding; for example 30 dp at density 1.5 gives
	        // 45.5, truncated to 45 px.
	        float scale = CONTEXT.getResources().getDisplayMetrics().density;
	        
	        TextView title_tv = new TextView(CONTEXT);
	        
	        title_tv.setId(1);

			LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lparams.gravity = Gravity.CENTER_HORIZONTAL;

	        title_tv.setLayoutParams(lparams);
	        title_tv.setGravity(Gravity.CENTER);
	        title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
	        title_tv.setText("Title");
	        title_tv.setTextColor(Color.BLACK);
	        
	        
	        
	        TextView message_tv = new TextView(CONTEXT);
	        
	        message_tv.setId(2);

			LayoutParams txtParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			txtParam.setMargins(((int) (30*scale + 0.5f)), ((int) (20*scale + 0.5f)), ((int) (30*scale + 0.5f)), ((int) (30*scale + 0.5f)));
			txtParam.gravity = Gravity.CENTER_HORIZONTAL;

	        message_tv.setLayoutParams(txtParam);
	        message_tv.setGravity(Gravity.CENTER);
	        message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	        message_tv.setText("This is the message that is going to be displayed");
	        message_tv.setTextColor(Color.GRAY);
	        
	        
	        
	        Button continue_btn = new Button(CONTEXT);
	        
	        continue_btn.setId(3);
	        LayoutParams btnParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        btnParam.setMargins(0, (int) (10*scale + 0.5f), 0, (int) (10*scale + 0.5f));
	        btnParam.gravity = Gravity.CENTER_HORIZONTAL;
	        
	        continue_btn.setLayoutParams(btnParam);
	        continue_btn.setBackgroundColor(Color.parseColor("#47ae33"));
	        continue_btn.setText("CONTINUE");
	        continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	        continue_btn.setTextColor(Color.WHITE);
	       
	       // addView keeps each child's own LinearLayout params, so layoutBot's 30 dp top and
	       // bottom margins take effect inside mainLayout.
	       LinearLayout layoutBot = new LinearLayout(CONTEXT);
	       layoutBot.setOrientation(LinearLayout.VERTICAL);
	       LayoutParams lparamz = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        
	       lparamz.setMargins(0, (int) (30*scale + 0.5f), 0,(int) (30*scale + 0.5f));
	       layoutBot.setLayoutParams(lparamz);
	       layoutBot.addView(title_tv);
	       layoutBot.addView(message_tv);
	       layoutBot.addView(continue_btn);
	        
	        
		    LinearLayout mainLayout = new LinearLayout(CONTEXT);
		    mainLayout.setOrientation(LinearLayout.VERTICAL);

			LayoutParams lparams7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


			mainLayout.setLayoutParams(lparams7);
			
			mainLayout.addView(layoutBot);
			
			return mainLayout;
	 	}


		//Sends a GET request to the given URL and returns the response body
		public String getRequest(String Url) {
			// Opens a new client for each call and shuts it down in finally. Any exception yields
			// "Failed Connect to server!", which handleResult treats as not finished yet.
			String sret;

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;

			// Prepare a request object
			HttpGet httpget = new HttpGet(Url);

			try {
				response = httpclient.execute(httpget);

				sret = request(response);

			} catch (Exception ex) {
				sret = "Failed Connect to server!";
			} finally {
				httpclient.getConnectionManager().shutdown();
			}

			return sret;

		}
	
		//This function is used with the function above to get the results from the connection that was sent
		public static String request(HttpResponse response) {
			String result = "";

			try {
				// Retrieve data from the response object as a inputstream
				InputStream in = response.getEntity().getContent();

				// Convert the input stream to a readable string using a builtin
				// Java library
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						in));
				String line = null;
				StringBuilder str = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					str.append(line + "\n");
				}

				in.close();
				result = str.toString();

			} catch (Exception ex) {
				result = "Error";
			}
			return result;
		}
		

		//This function separates the result into parts by ';' and retcode is the return code before ':' in the second part.
		public String getResultStatus(String result) {
			String status = "", retcode = "";
	
			String[] split1 = result.split(";");
			String secondPart = split1[1];  // Second Part = rc:amount
	
			String[] split2 = secondPart.split(":");
			retcode = split2[0];
	
			status = decipherRetCode(retcode);
	
			return status;
		}
	
		/**
		 * Takes the text after the first ':' of the second part, newline included; for example
		 * "x;50000:100\n" gives "100\n". It throws if the second part has no ':'.
		 */
		public String getResultAmount(String result) {
			String amount = "";
	
			String[] split1 = result.split(";");
			String secondPart = split1[1];  // Second Part = rc:amount
	
			String[] split2 = secondPart.split(":");
			amount = (split2[1]);
	
			return amount;
		}
	
		
		//Depending on the retcode, the function returns a status
		public String decipherRetCode(String retCode) {
			String result = "";
			switch (retCode) {
				case "50000":
					result = "SUCCESS";
					break;
				case "50001":
					result = "Pending Transaction";
					break;
				case "50002":
					result = "Transaction ID invalid";
					break;
				case "50004":
					result = "Retry (Only after pending has been resolved)";
					break;
				case "50005":
					result = "Reversed (Not applicable to soft pins/ scratch cards )";
					break;
				case "50006":
					result = "This topup code is invalid for this product";
					break;
	
	
				case "51001":
					result = "Invalid Reload Card";
					break;
				case "51002":
					result = "Topup code Expired/ QR code expired";
					break;
				case "51003":
					result = "Used Reload Card";
					break;
				case "51004":
					result = "Insufficient Fund";
					break;
				case "51005":
					result = "Invalid Phone Number / Invalid Account Details / Invalid Qr Code";
					break;
				case "51006":
					result = "Payment Was Rejected / Charging Failed";
					break;
				case "51007":
					result = "Quota Limit Reached";
					break;
				case "51008":
					result = "This transactions has been paid";
					break;
				case "51009":
					result = "Waiting for confirmation";
					break;
				case "51999":
					result = "Reload Failed.Unknown Error";
					break;
	
	
				case "81001":
					result = "Database Connection Timeout";
					break;
				case "81002":
					result = "Database Error";
					break;
	
	
				case "82001":
					result = "Timeout";
					break;
	
				case "10000":
					result = "USERID Blocked for 15 minutes (After 3 continuous failed over 15 minutes)";
					break;
				case "10001":
					result = "HRN Blocked for 24 hours (After 3 continous failed over 15 minutes)";
					break;
				default:
					result = "Error";
					break;
			}
			return result;
		}
	
		//This saves the transaction ID and amount to AseanDCB (to keep track)
		public void SaveTransactionAseanDCB() {
				SaveTask t = new SaveTask();
				t.applicationContext = CONTEXT;
				String requestURL10 = Aseandcb.SERVER + "/Game/API/Addtransaction.aspx?forestID="
					+ APP_ID + "&rcode=" + transID + "&amount=" + AMOUNT + "&cur=" + "IDR" + "&telco=" + "MIMOPAY-ATMBCA" + "&status=" + "Success";
			t.execute(requestURL10);
		}
	
		private class SaveTask extends AsyncTask<String, Void, String> {
			private ProgressDialog dialog;
			protected Context applicationContext;
	
			protected void onPreExecute() {
				// Shows an indeterminate dialog on the caller's context until the save request
				// returns.
				dialog = ProgressDialog.show(applicationContext, "Initializing",
						"Please Wait...", true);
			}
	
			@Override
			protected String doInBackground(String... urls) {
				String response = "";
				response = getRequest(urls[0]);
				return response;
	
			}
	
			@Override
			protected void onPostExecute(String result) {
				// The save response is discarded; only the dialog is closed.
				dialog.cancel();
			}
		}

	/**
	 * Runs executeATMs off the UI thread with the stored AMOUNT, so mMimopay must already have
	 * been built by initMimoPay.
	 */
	private class paymentTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			//execute a payment gateway plugin
			mMimopay.executeATMs("atm_bca", AMOUNT);
			return null;
		}
		
        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Joins Mimopay's last result lines, each followed by "\n"; for example {"a","b"} gives
     * "a\nb\n". A null array gives an empty string. The text is then passed to the context as
     * ATMBCAResult.
     */
    public void paymentResult() {
        String s = "";
        String[] sarr = mMimopay.getLastResult();
        int ires = 0 ;
        if (sarr != null) {
            ires = sarr.length;
            for (int i = 0; i < ires; i++) {
                s += sarr[i] + "\n";
            }
        }
        
        ATMBCAResult a = (ATMBCAResult)CONTEXT;
        a.ATMBCAChargingResult(s);
    }
}
