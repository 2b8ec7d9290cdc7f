/*
 * Runs a voucher top-up through the Mimopay library, then polls the app's own server until the
 * payment reaches a final state. SmartfrenVoucher stores the caller's context, product and app
 * credentials and calls initMimoPay. initMimoPay builds the Mimopay client, starts the "smartfren"
 * top-up, shows a blocking progress dialog and posts runPing after one second. Each ping runs a
 * PingServerTask GET whose body goes to handleResult, which either reschedules on the shared
 * handler every five seconds or reports the decoded status to the context as an AseandcbResult
 * and, on success, records the transaction. The fields transID, bGetResult, pingCount and
 * progressDialog are shared by these steps, so initMimoPay must run before any ping.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class Smartfren extends Activity{
	/**
	 * transID is set from the transaction id handed to Mimopay and reused as trid when polling and
	 * as rcode when saving, so all three refer to the same payment.
	 */
	public String transID,REFERENCE;
	public String GAME_NAME,APP_ID,APP_SECRET;
	public Context CONTEXT;
	public String STATUS_CODE,MESSAGE,ITEM;
	public String transResult,statuses,AMOUNT;
	/**
	 * Counts how often handleResult has rescheduled a poll; at 14500 polls five seconds apart,
	 * about 72500 seconds or roughly 20 hours, polling stops with a timeout.
	 */
	public int pingCount = 0;
	public Mimopay mMimopay = null;
	public boolean mbGateway = false;
	/**
	 * True while results are wanted; the Cancel button clears it, so handleResult drops a poll
	 * response that arrives afterwards.
	 */
	public boolean bGetResult = false;
	public ProgressDialog progressDialog;
	/**
	 * Bound to the looper of the thread that creates this object, so runPing and every poll it
	 * starts are posted back to that thread.
	 */
	private final Handler handler = new Handler();
	 /**
	  * The context must implement AseandcbResult because handleResult casts it to report the
	  * outcome. The arguments are kept in fields and read later by initMimoPay and the save
	  * request.
	  */
	 public void SmartfrenVoucher(Context context, String Messages,String ProductId,String AppID,String appSecret)
	    {
		 	 CONTEXT = context;
			 MESSAGE = Messages;
			 APP_ID = AppID;
			 APP_SECRET = appSecret;
			 ITEM = ProductId;
		     initMimoPay();
	    }
	 
	 public void initMimoPay()
	 {
		  // Whole seconds double as the transaction id, e.g. 12345678 ms becomes "12345", so two
		  // payments started within the same second get the same id.
		  Long timeStamp 	= System.currentTimeMillis()/1000;
		  String email		= "YOUR_MIMOPAY_USER_ID";
		  String merchantCode	= "YOUR_MERCHANT_CODE";
		  String productName	= ITEM;
		  String transactionId = timeStamp.toString();
		  String stagingKey	= "1QvNRZ7WLFR/FHA4NVf96Q==";
		  String gatewayKey	= "BBSZFxHxpmoSXj6ucFohaw==";
		  String secretKeyStaging = null;
		  String secretKeyGateway = null;
		  
		  // If either lookup throws, the exception is only logged and the failing key stays null,
		  // which sends control to the "secretKey problem!" branch below.
		  try {
			 secretKeyStaging = Merchant.get(true, stagingKey);		// on staging server, stagingKey is the value to use as secret key
			 secretKeyGateway = Merchant.get(false, gatewayKey);	// on payment gateway server, gatewayKey is the value to use as secret key
				
			  } catch (Exception e) {
				  	Log.d("staging error", "e: "+e.toString());
				}
		  String currency   = "IDR";
		  // Both secret keys are needed; without them no client is built and no polling starts.
		  if(secretKeyStaging != null && secretKeyGateway != null){
		  mMimopay = new Mimopay(CONTEXT, email, merchantCode, productName, transactionId, secretKeyStaging, secretKeyGateway, currency, new MimopayInterface() {
				
				
				@Override
				public void onReturn(String action, ArrayList<String> result) {
					// The callback only logs: it appends the action and every returned line to a
					// local string and logs each line with its index, e.g. "[0] first line".
					String toastmsg = "";
					 Log.d("MimopayInterface", "onReturn: "+action);
					 if (result != null)
			            {
			                toastmsg += action+"\n\n";

			                int j = result.size();

			                for (int i=0; i<j; i++)
			                {
			                    String s = result.get(i);

			                    toastmsg += s+"\n";
	                           
			                    Log.d("Return String", String.format("[%d] %s", i, s));
			                }
			            }
				}
					
			});
		  transID = transactionId;
		  mMimopay.enableLog(true);
		  mMimopay.enableGateway(true);
		  
		  // Set before the top-up and the first ping, since handleResult ignores every response
		  // while this is false.
		  bGetResult = true;
		     mMimopay.executeTopup("smartfren");
		     // setCancelable(false) keeps the back key from dismissing the dialog, so the Cancel
		     // button is the only way to stop polling from the UI.
		     progressDialog = new ProgressDialog(CONTEXT);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Payment Processing\nWarning: Cancelling this will cancel your payment\nPlease do not cancel if you have made payment");
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removing the pending ping stops future polls, but a request already running
					// still completes; clearing bGetResult makes handleResult ignore its result.
					handler.removeCallbacks(runPing);
					bGetResult = false;
					progressDialog.dismiss();
					
				}
			});
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			
			// Removing first leaves at most one runPing queued; the first poll goes out one second
			// after the dialog appears.
			handler.removeCallbacks(runPing);
			progressDialog.show();
			handler.postDelayed(runPing, 1000);
		  }
		  else
		  {
		    Toast.makeText(getApplicationContext(), "secretKey problem!", Toast.LENGTH_LONG).show();
		  
		  }
		  
		  
		  
	 }
	 private Runnable runPing = new Runnable() {
			@Override
		public void run() {
			pingServer();
		}
		};
		/**
		 * A new task is made per poll because an AsyncTask instance can be executed only once;
		 * with transID "12345" the URL ends in "/API/GetMimopayResult.aspx?trid=12345".
		 */
		public void pingServer() {
			PingServerTask ping = new PingServerTask();
			ping.applicationContext = this;			
			String url11 = Aseandcb.SERVER + "/API/GetMimopayResult.aspx?trid=" + transID;
			ping.execute(url11);
			
		}
	 private class PingServerTask extends AsyncTask<String, Void, String> {
			private ProgressDialog dialog;
			protected Context applicationContext;
			
			/**
			 * Runs on the UI thread before each poll and shows the shared dialog created in
			 * initMimoPay.
			 */
			protected void onPreExecute() {		
				progressDialog.show();		
			}
				
			protected String doInBackground(final String... args) {
				
				return ping(args[0]);
			}
			
			/**
			 * Runs on the worker thread; the raw body, or the failure text from getRequest, is
			 * also stored in transResult.
			 */
			public String ping(String url) {
				String response = "";
				response = getRequest(url);
				transResult = response;
				return response;
				
			}
			@Override
			protected void onPostExecute(final String result) {
				handleResult(result);
			}

		}
		/**
		 * A response is final only when it lacks "Error", contains ';' and does not wholly match
		 * the Aseandcb.PENDING pattern. If it does not match that pattern, "x;50000: 10000\n"
		 * gives status "SUCCESS" and amount "10000". "Failed Connect to server!" has no ';', so it
		 * is polled again.
		 */
		public void handleResult(String result){
			if(!bGetResult) return; // cancelled while the request was on its way
			if(!result.contains("Error") && result.contains(";") && !result.matches(Aseandcb.PENDING)){
				progressDialog.dismiss();
				popup("Result", getResultStatus(result));
				// Throws ClassCastException if the context passed to SmartfrenVoucher does not
				// implement AseandcbResult.
				AseandcbResult a = (AseandcbResult) CONTEXT;
	    		a.AseandcbChargingResult(getResultStatus(result),getResultAmount(result),"Smartfren");
	    		// Only retcode 50000 decodes to "SUCCESS", so only that code records the
	    		// transaction on the server.
	    		if(getResultStatus(result).equals("SUCCESS")) SaveTransactionAseanDCB(getResultAmount(result));
			}
				
			else{
				// A non-final response reschedules a single ping five seconds later. The count is
				// checked before it is incremented, so at most 14500 retries follow the first
				// poll.
				if(pingCount<14500){
					pingCount++;
					handler.removeCallbacks(runPing);
					handler.postDelayed(runPing, 5000);
				}
				else{
					// No ping is posted on this branch, so after the dialog is dismissed nothing
					// further runs.
					Toast.makeText(CONTEXT, "Timeout", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
			}
		}
		/**
		 * Relies on popUpBuilder giving the title, message and button the ids 1, 2 and 3; changing
		 * an id there requires changing the lookup here.
		 */
		protected void popup(String Title, String Message) {
		    final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setContentView(popUpBuilder());

		    TextView title_tv = (TextView) dialog.findViewById(1);
		    title_tv.setText(Title);

		    TextView message_tv = (TextView) dialog.findViewById(2);
		    message_tv.setText(Message);

		    Button continue_btn = (Button) dialog.findViewById(3);
		    continue_btn.setOnClickListener(new View.OnClickListener(){
		    	@Override
		    	public void onClick(View v){
		    		dialog.dismiss();
		    		
		    	}
		    });

		    dialog.show();
		}
		
		/**
		 * Margins are given in dp and turned into pixels by density with +0.5 rounding, e.g. 30 dp
		 * at density 1.5 is (int)(45.5) = 45 px, and 10 dp at density 2.0 is 20 px.
		 */
		protected LinearLayout popUpBuilder(){
			float scale = CONTEXT.getResources().getDisplayMetrics().density;

			//title textview
		    TextView title_tv = new TextView(CONTEXT);
		    // This id is what popup uses to find and fill the view.
		    title_tv.setId(1);
		    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    lparams.gravity = Gravity.CENTER_HORIZONTAL;
		    title_tv.setLayoutParams(lparams);
		    title_tv.setGravity(Gravity.CENTER);
		    title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		    title_tv.setText("Title");
		    title_tv.setTextColor(Color.BLACK);

		    //message textview
		    TextView message_tv = new TextView(CONTEXT);
		    message_tv.setId(2);
		    LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    txtParam.setMargins((int)(30 * scale + 0.5f), (int)(20 * scale + 0.5f), (int)(30 * scale +  0.5f), (int)(30 * scale + 0.5f));
		    txtParam.gravity = Gravity.CENTER_HORIZONTAL;
		    message_tv.setLayoutParams(txtParam);
		    message_tv.setGravity(Gravity.CENTER);
		    message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		    message_tv.setText("This is the message that is going to be displayed");
		    message_tv.setTextColor(Color.GRAY);

		    //Continue Button
		    Button continue_btn = new Button(CONTEXT);
		    continue_btn.setId(3);
		    LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    btnParam.setMargins(0, (int)(10 * scale + 0.5f), 0, (int)(10 * scale + 0.5f));
		    btnParam.gravity = Gravity.CENTER_HORIZONTAL;
		    continue_btn.setLayoutParams(btnParam);
		    continue_btn.setBackgroundColor(Color.parseColor("#47ae33"));
		    continue_btn.setText("CONTINUE");
		    continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		    continue_btn.setTextColor(Color.WHITE);

		    //Layout Bottom
		    LinearLayout layoutBot = new LinearLayout(CONTEXT);
		    layoutBot.setOrientation(LinearLayout.VERTICAL);
		    LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    lparamz.setMargins(0, (int)(30 * scale + 0.5f), 0, (int)(30 * scale + 0.5f));
		    layoutBot.setLayoutParams(lparamz);
		    // The addView order sets the vertical order: title, message, then button.
		    layoutBot.addView(title_tv);
		    layoutBot.addView(message_tv);
		    layoutBot.addView(continue_btn);
		      
		    //Main Dialog layout
		    LinearLayout mainLayout = new LinearLayout(CONTEXT);
		    mainLayout.setOrientation(LinearLayout.VERTICAL);
		    LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    mainLayout.setLayoutParams(lparams7);
		    mainLayout.addView(layoutBot);

		    return mainLayout;
		}
		/**
		 * Blocks on network I/O, so callers run it from doInBackground. A new client per call is
		 * shut down in finally. Any exception yields "Failed Connect to server!", which has no ';'
		 * and so is never taken as final by handleResult.
		 */
		public String getRequest(String Url){
			 HttpClient httpclient = new DefaultHttpClient(); 
			 	String result = "";
				// Url contains the link that is being sent to the server
				HttpGet request = new HttpGet(Url); 
				
				try {
			        HttpResponse response = httpclient.execute(request);
			        
			        result = request(response); // Get result from doing request above
			        
			    } catch (Exception ex) {
			    	result = "Failed Connect to server!";
			    	// When network failed or server stop responding this part will be read
			    } finally {
			    	httpclient.getConnectionManager().shutdown();
			    }
				return result;
			 	
		}
		/**
		 * Reads the body line by line and appends "\n" after each, so a body "a;b" comes back as
		 * "a;b\n". A read failure yields "Error", which handleResult treats as not final.
		 */
		public static String request(HttpResponse response){
		    String result = "";
		    try{
		        InputStream in = response.getEntity().getContent();
		        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		        StringBuilder str = new StringBuilder();
		        String line = null;
		        while((line = reader.readLine()) != null){
		            str.append(line + "\n");
		        }
		        in.close();
		        result = str.toString();
		    }catch(Exception ex){
		        result = "Error";
		    }
		    return result;   // This return the string of data
		}
		/**
		 * Expects at least two ';'-separated fields with a ':' in the second; the text before that
		 * ':' is decoded, e.g. "x;51004:0" gives "Insufficient Fund".
		 */
		public String getResultStatus(String Result){
			String ResultStatus ="";
			String retcode ="";
			String[]parts = Result.split(";");
			String part2 = parts[1];
			String[]parts2 = part2.split(":");
			retcode = parts2[0]; //this get the retcode
			ResultStatus = decipherRetCode(retcode);
			return ResultStatus;
		}
		/**
		 * Takes the second ':'-separated piece of the second field and trims it, which removes the
		 * newline added by request, e.g. "x;50000: 10000\n" gives "10000".
		 */
		public String getResultAmount(String Result){
			String ResultAmt ="";
			String[]parts = Result.split(";");
			String part2 = parts[1];
			String[]parts2 = part2.split(":");
			ResultAmt = parts2[1].trim();
			return ResultAmt;
		}
		/**
		 * Maps a return code to text; any code not listed becomes "Error".
		 */
		public String decipherRetCode(String retcode){
			String retcodeMeaning = "";
			switch (retcode){
			case "50000":retcodeMeaning = "SUCCESS";break;
			case "50001":retcodeMeaning = "Pending Transaction";break;
			case "50002":retcodeMeaning = "Transaction ID invalid";break;
			case "50004":retcodeMeaning = "Retry (Only after pending has been resolved)";break;
			case "50005":retcodeMeaning = "Reversed (Not applicable to soft pins/ scratch cards )";break;
			case "50006":retcodeMeaning = "This topup code is invalid for this product";break;
			case "51001":retcodeMeaning = "Invalid Reload Card";break;
			case "51002":retcodeMeaning = "Topup code Expired/ QR code expired";break;
			case "51003":retcodeMeaning = "Used Reload Card";break;
			case "51004":retcodeMeaning = "Insufficient Fund";break;
			case "51005":retcodeMeaning = "Invalid Phone Number / Invalid Account Details / Invalid Qr Code";break;
			case "51006":retcodeMeaning = "Payment Was Rejected / Charging Failed";break;
			case "51007":retcodeMeaning = "Quota Limit Reached";break;
			case "51008":retcodeMeaning = "This transactions has been paid";break;
			case "51009":retcodeMeaning = "Waiting for confirmation";break;
			case "51999":retcodeMeaning = "Reload Failed.Unknown Error";break;
			case "81001":retcodeMeaning = "Database Connection Timeout";break;
			case "81002":retcodeMeaning = "Database Error";break;
			case "82001":retcodeMeaning = "Timeout";break;
			case "10000":retcodeMeaning = "USERID Blocked for 15 minutes (After 3 continuous failed over 15 minutes)";break;
			case "10001":retcodeMeaning = "HRN Blocked for 24 hours (After 3 continous failed over 15 minutes)";break;
			default: retcodeMeaning = "Error";break;
			}
			return retcodeMeaning;
		}
		
		/**
		 * Sends the app id, transaction id and amount with fixed currency "IDR", telco
		 * "MIMOPAY-Smartfren" and status "Success" as query parameters, appended as given; the
		 * reply is not read.
		 */
		public void SaveTransactionAseanDCB(String amt){
			SaveTask saveTask = new SaveTask();
			saveTask.applicationContext = CONTEXT;
			String url10 = Aseandcb.SERVER + "/Game/API/Addtransaction.aspx?" +
					"forestID="+APP_ID+
					"&rcode="+transID+
					"&amount="+amt+
					"&cur="+"IDR"+
					"&telco="+"MIMOPAY-Smartfren"+
					"&status="+"Success";
			saveTask.execute(url10);
		}
		
		/**
		 * Shows an indeterminate dialog on the caller's context while the save request runs and
		 * closes it when the request finishes, whatever the reply.
		 */
		private class SaveTask extends AsyncTask<String, Void, String> {
			private ProgressDialog dialog;
			protected Context applicationContext;
			
			protected void onPreExecute() {
				dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
			}
				
			protected String doInBackground(final String... args) {
				String response = "";
					response = getRequest(args[0]);
				return response;
			}
			protected void onPostExecute(final String result) {
				dialog.cancel();
			}
		}
		
		
		
		

		private class paymentTask extends AsyncTask<Void, Void, Void> {
		    	
		    	@Override
		    	protected Void doInBackground(Void... params) {

	    			mMimopay.executeTopup("smartfren");
					return null;
					
					
				}

				@Override
				protected void onPostExecute(Void result) {
				}   	
		    }

		public void paymentResult()
		{
			String s = "";
			String[] sarr = mMimopay.getLastResult();
			int ires = 0;
			if(sarr != null){
				ires = sarr.length;
			for (int i=0; i<ires; i++){
				s += sarr[i]+"\n";
			}
			}
		}
}
