/*
 * Starts an XL airtime charge through the Mimopay library, then polls the app server until that
 * charge reaches a final status. A caller passes its context, price, item and app credentials to
 * PulsaXLPayment, which stores them in fields and calls initMimoPay. initMimoPay fixes a
 * transaction ID, starts the charge, shows a blocking progress dialog and schedules the first poll
 * on the shared handler. Each poll runs an HTTP GET in a background task and passes the body to
 * handleResult. handleResult either schedules the next poll, or decodes the status code, shows it,
 * reports it to the caller's AseandcbResult and, on success, records the transaction on the
 * server.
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

public class PulsaXL extends Activity {

	/**
	 * Caller's context, used to build every dialog and task here and cast to AseandcbResult in
	 * handleResult, so it must implement that interface.
	 */
	public Context CONTEXT;
	public String APP_ID;			// Developer's AppID
	public String APP_SECRET;				// Developer's AppSecret Code		
	public String GAME_NAME;					// Game Name
	public String STATUS_CODE;				// Transaction Status Code
	public String REFERENCE;
	public String statuses;
	public String AMOUNT;
	
	public String MESSAGE;
	
	public Mimopay mMimopay = null;
	public boolean mbGateway = false;
	/**
	 * True from the moment the charge is started until the user presses Cancel; handleResult drops
	 * any response that arrives while it is false.
	 */
	public boolean bGetResult = false;
	public boolean isDone = true;
	/**
	 * Transaction ID given to Mimopay, sent as trid in every poll and as rcode when saving; set
	 * before the first poll is scheduled.
	 */
	public String transID;
	public String ITEM;
	
//  Ping server var
	public String transResult;
	/**
	 * Counts the re-polls scheduled so far; handleResult stops after 14500 of them, which at one
	 * every 5 seconds is 72,500 seconds, about 20 hours.
	 */
	public int pingCount=0;
	/**
	 * Created on the thread that builds this object and bound to that thread's Looper, so runPing
	 * and the retry delays run there; that thread needs a Looper.
	 */
	private final Handler handler = new Handler();
	
	
	/**
	 * Spinner dialog shared by the whole payment: created in initMimoPay, shown again before each
	 * poll and dismissed on a final status, Cancel or timeout.
	 */
	public ProgressDialog progressDialog;
	
	/**
	 * The stored values are read later by initMimoPay, the polls and the save request, so they
	 * must be set before initMimoPay runs.
	 */
	public void PulsaXLPayment(Context ctx, String Messages, String Price, String Item, String AppID, String AppSecret) {
		CONTEXT = ctx;
		MESSAGE = Messages;
		AMOUNT = Price;
		APP_ID = AppID;
		APP_SECRET = AppSecret;
		ITEM = Item;
		initMimoPay();
	}
	
	public void initMimoPay() {
		// Epoch seconds, which also become the transaction ID, e.g. 1234567890123 ms / 1000 gives
		// "1234567890".
		Long timeStamp = System.currentTimeMillis() / 1000L;
		String emailOrUserId = "1385479814";	//Hard-coded user id
		String merchantCode = "YOUR_MERCHANT_CODE";		//Merchant code
		String productName = ITEM;

		String transactionId = timeStamp.toString();
		String secretKeyStaging = null;
		
		String secretKeyGateway = null;
		// A failure in either Merchant.get call is only logged; the key left null then sends
		// control to the error toast below instead of creating Mimopay.
		try{
			secretKeyStaging = Merchant.get(true, "1QkJCZ7ONPP/SRZ9OPe49V==");//Hard-coded staging merchant key
			secretKeyGateway = Merchant.get(false, "BBSZFxHxpmoSXj6ucFohaw==");//Hard-coded production merchant key
			}catch(Exception e){
				Log.d("staging error","e: "+e.toString());
			}
		String currency = "IDR";

		if (secretKeyStaging != null && secretKeyGateway != null) {
			mMimopay = new Mimopay(CONTEXT,
							      emailOrUserId,
							      merchantCode,
							      productName,
							      transactionId,
							      secretKeyStaging,
							      secretKeyGateway,
							      currency, 
				new MimopayInterface() {
    			// Logs info, then each returned string with its index as "[i] text"; when retArray
    			// is null only info is logged.
    			public void onReturn(String info, ArrayList<String> retArray) {
    				String toastmsg = "";
    				Log.d("MimopayInterface", "onReturn: " + info);
    				if (retArray != null) {
	    				toastmsg += info+"\n\n";
	    				for (int i = 0, j = retArray.size(); i < j; i++) {
	    					String s = retArray.get(i);
	    					toastmsg += s+"\n";
		    				Log.d("Return String", String.format("[%d] %s", i, s));
	    				}
    				}
				}
			});
			// Copied only after Mimopay has been built with it, so every poll URL carries the ID
			// that was handed to the charge.
			transID = transactionId;
			mMimopay.enableLog(true);	
			// Set before the first poll is posted so that handleResult accepts its response.
			bGetResult = true;
			mMimopay.enableGateway(true);
			mMimopay.executeXLAirtime(AMOUNT);			

			progressDialog = new ProgressDialog(CONTEXT);
			// Not cancelable, so the dialog ends only through the Cancel button, a final status or
			// the timeout branch in handleResult.
			progressDialog.setCancelable(false);//disable back button
			progressDialog.setMessage("Payment Processing\n" +
						"Warning: Cancelling this will cancel your payment\n" +
						"Please do not cancel if you have made payment");
				progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,"Cancel",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// removeCallbacks drops only a poll still waiting in the handler; a
							// request already running is ignored through the bGetResult flag
							// cleared next.
							handler.removeCallbacks(runPing);
							bGetResult = false;
							progressDialog.dismiss();
						}
				});
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			
			// Drops any poll left over from an earlier payment so only one chain of polls runs;
			// the first check then comes one second later.
			handler.removeCallbacks(runPing);
			progressDialog.show();
			
			handler.postDelayed(runPing, 1000);
		} else {
			Toast.makeText(getApplicationContext(), "secretKey problem!", Toast.LENGTH_LONG).show();
		}
	}
	
	/** Checks server and handles delay */
	private Runnable runPing = new Runnable(){
		   // Only starts the background request; the next run is posted from handleResult once a
		   // response is in.
		   public void run(){
		      pingServer();
		   }
	};
	
	/**
	 * A new task is built for every poll because an AsyncTask instance can execute only once.
	 */
	public void pingServer(){
		PingServerTask pingServerTask = new PingServerTask();
	    pingServerTask.applicationContext = this;

	    
	    // e.g. transID "1234567890" gives SERVER + "/API/GetMimopayResult.aspx?trid=1234567890".
	    String url = Aseandcb.SERVER + "/API/GetMimopayResult.aspx?trid="+transID;
	    pingServerTask.execute(url);
	}
	
	private class PingServerTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		private ProgressDialog dialog;
	    
	    /**
	     * Runs on the UI thread before every poll and calls show() on progressDialog, so
	     * initMimoPay must have created it first.
	     */
	    protected void onPreExecute(){
	    	progressDialog.show();
	    }
	    
	    @Override
		protected String doInBackground(String... urls) {
	        // Runs on a worker thread; the body, or the fallback text from getRequest, is handed
	        // to onPostExecute.
	        return ping(urls[0]);
	    }
	    
	    
	    public String ping(String url) {
	    	String response="";
	    	response = getRequest(url);
	    	
	    	// Writes the shared transResult field from the worker thread.
	    	transResult = response;
	    	return response;
	    }
	    
	    @Override
		protected void onPostExecute(String result) {
	    	// Runs on the UI thread, so handleResult may touch dialogs and post to the handler
	    	// directly.
	    	handleResult(result);
	    }
	}
	
	public void handleResult(String result){
		if(!bGetResult) return; // cancelled while the request was on its way
		// A failed connection is retried like a pending result
		if(!result.contains("Error") && !result.equals("Failed Connect to server!") && result.contains(";") && !result.matches(Aseandcb.PENDING)){
			// Reached only for a body with a ';', no "Error" text and no match for
			// Aseandcb.PENDING. Any such code counts as final, not only success: e.g. "OK;51004:0"
			// ends polling here with "Insufficient Fund".
			progressDialog.dismiss();
			popup("Result", getResultStatus(result));
			// The cast requires CONTEXT to implement AseandcbResult; otherwise a
			// ClassCastException is thrown after the popup has already been shown.
			AseandcbResult aseandcbResult = (AseandcbResult) CONTEXT;
			aseandcbResult.AseandcbChargingResult(getResultStatus(result),AMOUNT,"PulsaXL");
			
			// Only the decoded "SUCCESS" (code 50000) is recorded on the server; getResultStatus
			// parses the body again on each call.
			if(getResultStatus(result).equals("SUCCESS")) SaveTransactionAseanDCB();
		}else{
			// Bodies containing "Error", lacking a ';' or matching the pending pattern are polled
			// again every 5 seconds while pingCount is under 14500.
			if(pingCount<14500){
				pingCount+=1;
				// Removed first so an earlier post cannot leave two polls queued.
				handler.removeCallbacks(runPing);
				
				handler.postDelayed(runPing, 5000);
			}else{
				// After the last retry, polling stops with only this toast; no AseandcbResult
				// callback is made.
				Toast.makeText(CONTEXT, "Timeout", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Takes the text between the first ';' and the next ':' as the code, e.g. "OK;50000:1000\n"
	 * gives "50000" and so "SUCCESS". If the second part has no ':', the whole part, trailing
	 * newline included, becomes the code and decodes to "Error".
	 */
	public String getResultStatus(String result){
		String status="";
		
		String retcode="";
		
		String[] split1 = result.split(";");
		String secondPart = split1[1]; 
		String[] split2 = secondPart.split(":");
		retcode= split2[0];
		
		status = decipherRetCode(retcode);
		return status;
	}
	
	/**
	 * Maps a return code to display text; any code not listed, including one with surrounding
	 * spaces or a newline, yields "Error".
	 */
	public String decipherRetCode(String retCode){
		String result="";
		switch (retCode){
		case "50000": result="SUCCESS"; break;
		case "50001": result="Pending Transaction"; break;
		case "50002": result="Transaction ID invalid"; break;
		case "50004": result="Retry (Only after pending has been resolved)"; break;
		case "50005": result="Reversed (Not applicable to soft pins/ scratch cards )"; break;
		case "50006": result="This topup code is invalid for this product"; break;
		case "51001": result="Invalid Reload Card"; break;
		case "51002": result="Topup code Expired/ QR code expired"; break;
		case "51003": result="Used Reload Card"; break;
		case "51004": result="Insufficient Fund"; break;
		case "51005": result="Invalid Phone Number / Invalid Account Details / Invalid Qr Code"; break;
		case "51006": result="Payment Was Rejected / Charging Failed"; break;
		case "51007": result="Quota Limit Reached"; break;
		case "51008": result="This transactions has been paid"; break;
		case "51009": result="Waiting for confirmation"; break;
		case "51999": result="Reload Failed.Unknown Error"; break;
		case "81001": result="Database Connection Timeout"; break;
		case "81002": result="Database Error"; break;
		case "82001": result="Timeout"; break;
		case "10000": result="USERID Blocked for 15 minutes (After 3 continuous failed over 15 minutes)"; break;
		case "10001": result="HRN Blocked for 24 hours (After 3 continous failed over 15 minutes)"; break;
		default: result= "Error"; break;
		}

		return result;
	}
	
	/**
	 * Sends the app ID, transID as rcode and the amount, plus fixed currency IDR, a fixed telco
	 * label and status Success, e.g. ...?forestID=A&rcode=1234567890&amount=5000&cur=IDR&...
	 */
	public void SaveTransactionAseanDCB(){
	    SaveTask task = new SaveTask();
	    task.applicationContext = CONTEXT;
		String url = Aseandcb.SERVER + "/Game/API/Addtransaction.aspx?forestID="+APP_ID+
				"&rcode="+transID+
				"&amount="+AMOUNT+
				"&cur="+"IDR"+
				"&telco="+"MIMOPAY-PulsaXL"+
				"&status="+"Success";
	    task.execute(url);
	}
	
	/**
	 * The server's reply is not inspected; onPostExecute only closes the dialog shown while the
	 * request runs.
	 */
	private class SaveTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		private ProgressDialog dialog;
	    
	    protected void onPreExecute(){
	    	// applicationContext must be set before execute, since the dialog is built from it
	    	// here.
	    	dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
	    	
	    }
	    @Override
		protected String doInBackground(String... urls) {
	    	
	        String response="";
	        response = getRequest(urls[0]);
	        
	        return response;
	    }
	    
	    @Override
		protected void onPostExecute(String result) {
	    	
	    	dialog.cancel();
	    	
	    }
	}
	
	/**
	 * Runs the airtime charge off the UI thread and, once it returns, queries the result endpoint
	 * a single time instead of polling.
	 */
	private class paymentTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
	        mMimopay.executeXLAirtime(AMOUNT);
	        return null;
	    }
		
		@Override
	    protected void onPostExecute(Void result) {
			pingServerForResult();
	    }
		
	}
	
	public void pingServerForResult(){
		CallWebpageTask task = new CallWebpageTask();
	    task.applicationContext = CONTEXT;

	    
	    // Uses the fixed trid testMimo1 rather than transID, and the raw reply is shown in a toast
	    // without being parsed.
	    String url = Aseandcb.SERVER + "/API/GetMimopayResult.aspx?trid=testMimo1";
	    task.execute(url);
	}
	
	private class CallWebpageTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		private ProgressDialog dialog;
	    
	    protected void onPreExecute(){
	    	
	    }
	    @Override
		protected String doInBackground(String... urls) {
	    	
	        String response="";
	        response = getRequest(urls[0]);
	        
	        transResult = response;
	        return response;
	    }
	    
	    @Override
		protected void onPostExecute(final String result) {
	    	// The cast requires CONTEXT to be an Activity; onPostExecute already runs on the UI
	    	// thread, so runOnUiThread just runs the toast there.
	    	final Activity act = (Activity) CONTEXT;
	    	act.runOnUiThread(new Runnable() {

	    	    @Override
	    	    public void run() {
	    	    	Toast.makeText(act.getBaseContext(), "ID:"+transID+"\n" +
	    	    			"Result "+result, 
	    		    		Toast.LENGTH_SHORT).show();
	    	    }
	    	});

	    }
	}
	
	/**
	 * An exception from client.execute becomes "Failed Connect to server!", which handleResult
	 * does not treat as final, so an outage keeps the polling going.
	 */
	public String getRequest(String Url){
		//HTTP client
	    HttpClient client = new DefaultHttpClient();
	    //Define a HTTP GET request
	    HttpGet request = new HttpGet(Url);
	    
	    String sret;
	    //Define response object
	    try{
	    HttpResponse response = client.execute(request);
	    //Get result from response
	    sret = request(response);	    
	    }catch(Exception ex)
	    {
	        sret = "Failed Connect to server!";
	    }finally{
	        // Done in finally so each call's fresh client releases its connections whether or not
	        // the request succeeded.
	        client.getConnectionManager().shutdown();
	    }
	    
		return sret;
	}
	 
	/**
	 * Reads the body line by line and appends "\n" after each line, so "a;b" comes back as
	 * "a;b\n". A failure while reading, or a response without an entity, yields "Error".
	 */
	public static String request(HttpResponse response){
	    String result = "";
	    try{
	        //Retrieve data from response as InputStream
	        InputStream in = response.getEntity().getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	 
	        //Retrieve the input and store in StringBuilder
	        StringBuilder builder = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null){
	            builder.append(line + "\n");
	        }
	        //Close the input stream
	        in.close();
	        result = builder.toString();
	    }catch(Exception ex){
	    	result="Error";
	    }
	    return result;
	}
	
	public void paymentResult(){
		
	}
	
	/**
	 * Looks the views up by the ids 1, 2 and 3 that popUpBuilder assigns, so those ids must stay
	 * in step; CONTINUE only dismisses the dialog.
	 */
	protected void popup(String title, String message){
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(popUpBuilder());
				
		TextView title_tv = (TextView) dialog.findViewById(1);
		title_tv.setText(title);
		TextView message_tv = (TextView) dialog.findViewById(2);
		message_tv.setText(message);
		Button continue_btn = (Button) dialog.findViewById(3);
		continue_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
		    }
		});
		
		      
		dialog.show();
	}
	
	protected LinearLayout popUpBuilder(){
		// Margins in pixels are dp * density + 0.5, cut to int; e.g. at density 1.5 a 30 dp margin
		// is (int) 45.5 = 45 px and 20 dp is (int) 30.5 = 30 px.
		float scale = CONTEXT.getResources().getDisplayMetrics().density;
		
		
		TextView title_tv = new TextView(CONTEXT);
		title_tv.setId(1);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.gravity=Gravity.CENTER_HORIZONTAL;
		title_tv.setLayoutParams(lparams);
		title_tv.setGravity(Gravity.CENTER);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		// Default text, replaced by popup once it finds the view by id.
		title_tv.setText("Title");
		title_tv.setTextColor(Color.BLACK);
		
		TextView message_tv = new TextView(CONTEXT);
		message_tv.setId(2);
		LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtParam.setMargins((int) (30 * scale + 0.5f),(int) (20 * scale + 0.5f),(int) (30 * scale + 0.5f),(int) (30 * scale + 0.5f) );
		txtParam.gravity=Gravity.CENTER_HORIZONTAL;
		message_tv.setLayoutParams(txtParam);
		message_tv.setGravity(Gravity.CENTER);
		message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message_tv.setText("This is the message that is going to be displayed");
		message_tv.setTextColor(Color.GRAY);
		
		Button continue_btn = new Button(CONTEXT);
		continue_btn.setId(3);
		LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnParam.setMargins(0,(int) (10 * scale + 0.5f),0, (int) (10 * scale + 0.5f) );
		btnParam.gravity=Gravity.CENTER_HORIZONTAL;
		continue_btn.setLayoutParams(btnParam);
		continue_btn.setBackgroundColor(Color.parseColor("#47ae33"));
		continue_btn.setText("CONTINUE");
		continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		continue_btn.setTextColor(Color.WHITE);
		
		LinearLayout layoutBot = new LinearLayout(CONTEXT);
		layoutBot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparamz.setMargins(0,(int) (30 * scale + 0.5f),0,(int) (30 * scale + 0.5f));
		layoutBot.setLayoutParams(lparamz);
		layoutBot.addView(title_tv);
		layoutBot.addView(message_tv);
		layoutBot.addView(continue_btn);
		
		LinearLayout mainLayout = new LinearLayout(CONTEXT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(lparams7);
		mainLayout.addView(layoutBot);
		
		return mainLayout;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// bGetResult stays true while a charge is still awaited, so returning to this Activity
		// then calls paymentResult.
		if(bGetResult){
			paymentResult();
		}
	}

}
