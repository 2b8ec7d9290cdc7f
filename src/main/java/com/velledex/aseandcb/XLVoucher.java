/*
 * Runs one voucher payment through the Mimopay library, then polls a server until the result
 * arrives. XLVoucherPayment stores the caller's context, item and app credentials, and initMimoPay
 * then starts the payment. A Handler posts runPing, which starts PingServerTask. That task fetches
 * GetMimopayResult for transID on a background thread and hands the reply to handleResult on the
 * UI thread. handleResult either schedules another poll or parses the reply, shows a popup,
 * reports to CONTEXT as an AseandcbResult and, on SUCCESS, saves the transaction. The Cancel
 * button, the poll loop and late replies coordinate through bGetResult, pingCount and the shared
 * progressDialog.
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
import android.view.WindowManager;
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

public class XLVoucher extends Activity {
	/**
	 * Caller's context, used for every dialog and toast and cast to AseandcbResult in
	 * handleResult, so it must implement that interface.
	 */
	public Context CONTEXT;
	public String APP_ID;
	public String APP_SECRET;
	public String GAME_NAME;
	public String STATUS_CODE;
	public String REFERENCE;
	public String statuses;
	public String AMOUNT;
	public String ITEM;
	public String MESSAGE;

	public Mimopay mMimopay = null;
	public boolean mbGateway = false;
	/**
	 * Cleared by Cancel so that handleResult drops any reply still in flight.
	 */
	public boolean bGetResult = false;
	public String transID;
	public String transResult;
	/**
	 * Number of re-polls handleResult has scheduled, compared against its limit.
	 */
	public int pingCount = 0;
	/**
	 * runPing is posted to this Handler, so each poll starts on the thread that created this
	 * object.
	 */
	private final Handler handler = new Handler();
	
	public ProgressDialog progressDialog;
	
	
	/**
	 * Entry point: the fields must be set here before initMimoPay reads ITEM and CONTEXT.
	 */
	public void XLVoucherPayment(Context context, String Messages, String Item, String appid, String appsecret){
		
		this.CONTEXT = context;
		this.MESSAGE = Messages;
		this.APP_ID = appid;
		this.APP_SECRET = appsecret;
		this.ITEM = Item;
		initMimoPay();
	}
	
	public void initMimoPay(){
		// Whole seconds since the epoch become the transaction id, e.g. 1234567890123 ms gives
		// "1234567890".
		Long timeStamp= System.currentTimeMillis()/1000;
		String emailOrUserId = "YOUR_USER_ID";
		String merchantCode = "YOUR_MERCHANT_CODE";
		String productName = this.ITEM;
		String transactionId = timeStamp.toString();
		String secretKeyStaging = null;
		String secretKeyGateway = null;
		// If either lookup throws, its key stays null and the check below stops before any payment
		// starts.
		try {
			secretKeyStaging=Merchant.get(true,"1QkJCZ7ONPP/SRZ9OPe49V==");
			secretKeyGateway=Merchant.get(false,"BBSZFxHxpmoSXj6ucFohaw==");
		}
		catch (Exception e)
		{
			Log.d("staging error","e: "+e.toString());
		}
		String currency = "IDR";
		
		
		if((secretKeyStaging == null) || (secretKeyGateway == null)) {
			Toast.makeText(getApplicationContext(), "secretKey problem!", Toast.LENGTH_LONG).show();
			return;
		}
		
		mMimopay = new Mimopay(
			CONTEXT, emailOrUserId, merchantCode, productName, 
			transactionId, secretKeyStaging, secretKeyGateway, currency, 
			new MimopayInterface() {
	
				@Override
				public void onReturn(String status, ArrayList<String> param) {
					String toastmsg = "";
					
					Log.d("MimopayInterface","onReturn: "+status);
					
					if(param != null) {
						toastmsg += status + "\n\n";
						
						int j = param.size();
						
						for(int i=0;i<j;i++) {
							String s = param.get(i);
							toastmsg += s + "\n";
							
	
							Log.d("Return String",String.format("[%d] %s", i, s));
						}
	
					}
			
				}
			
			}
		);
		// Kept so the poll URL and the saved transaction use the same id as the Mimopay payment.
		transID = transactionId;
		
		mMimopay.enableLog(true);
		// Set before polling starts so handleResult accepts replies.
		bGetResult = true;
		
		mMimopay.enableGateway(true);
		mMimopay.executeXLHrn();
		progressDialog = new ProgressDialog(CONTEXT);
		progressDialog.setCancelable(false);
        progressDialog.setMessage("Payment Processing\nWarning: Cancelling this will cancel your payment\nPlease do not cancel if you have made payment");
        
        // Removes the queued poll and clears bGetResult, so a request already running has no
        // effect when it returns.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id){
				handler.removeCallbacks(runPing);
				bGetResult = false;
                progressDialog.dismiss();
            }
		});
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        
        
        
        // Clearing first keeps a second call from running two poll loops on the same Handler.
        handler.removeCallbacks(runPing);
        progressDialog.show();
        // First poll one second after the payment starts; later polls are 5 seconds apart.
        handler.postDelayed(runPing, 1 * 1000);
		
	}
	
	private Runnable runPing = new Runnable() {
		@Override
		public void run() {
			pingServer();
		}
	};

	/**
	 * Queries the server's result page with the transaction id as trid.
	 */
	public void pingServer(){
		PingServerTask Ping = new PingServerTask();
		Ping.applicationContext = this;
		String PingURL = Aseandcb.SERVER + "/API/GetMimopayResult.aspx?trid=" + transID;
		Ping.execute(PingURL);
	}
	
	private class PingServerTask extends AsyncTask<String, Void, String>{
    	private ProgressDialog dialog;
        protected Context applicationContext;

        protected void onPreExecute() {
        	// Shows the shared spinner again before each request.
        	progressDialog.show();
        }

		@Override
		protected String doInBackground(String... urls){
			return ping(urls[0]);
		}

		/**
		 * Runs on the background thread; the raw reply is also kept in transResult.
		 */
		public String ping(String url){
			String response = "";
		    response = getRequest(url);
		    transResult = response;
		    return response;
		}
		
		@Override
      	protected void onPostExecute(String result){
			// Runs on the UI thread, so handleResult may touch dialogs directly.
			handleResult(result);
      	}
	}

    
    public void handleResult(String result){
    	if (!bGetResult) return; // cancelled while the request was on its way
		// A reply counts as final only if it lacks "Error", contains ";" and the whole string does
		// not match the PENDING pattern. "Failed Connect to server!" has no ";", so a network
		// failure just leads to another poll.
		if (!result.contains("Error") && result.contains(";") && !result.matches(Aseandcb.PENDING)){
			
			progressDialog.dismiss();
			
			popup("Result", getResultStatus(result));
			 
			
			
			// A context that does not implement AseandcbResult throws ClassCastException here,
			// after the popup is shown.
			AseandcbResult aseandcbResult = (AseandcbResult) CONTEXT;
			aseandcbResult.AseandcbChargingResult(getResultStatus(result), getResultAmount(result), "XLVoucher");
			if (getResultStatus(result).equals("SUCCESS")) SaveTransactionAseanDCB(getResultAmount(result));
		} else {
			// result not ready yet: poll again until the limit is reached
			if (pingCount < 14500){
				pingCount++;
				handler.removeCallbacks(runPing);
	        	handler.postDelayed(runPing, 5 * 1000);
			} else {
				Toast.makeText(
						CONTEXT,
						"Timeout",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
			
		}
    }
    
    /**
     * Finds the views by the ids 1, 2 and 3 that popUpBuilder assigns, so the two must stay in
     * step.
     */
    protected void popup(String title, String message){
    	final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	dialog.setContentView(this.popUpBuilder());
    	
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
    
    protected LinearLayout popUpBuilder() {
    	LinearLayout.LayoutParams layoutParam;
    	
    	// Margins are given in dp and converted with density, adding 0.5f to round: 30 dp at
    	// density 2.0 gives (int)60.5 = 60 px.
    	float scale = CONTEXT.getResources().getDisplayMetrics().density;

    	TextView title_tv = new TextView(CONTEXT);
		title_tv.setId(1);
		layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
		title_tv.setLayoutParams(layoutParam);
		title_tv.setGravity(Gravity.CENTER);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		title_tv.setText("Title");
		title_tv.setTextColor(Color.BLACK);
		
		
		TextView message_tv = new TextView(CONTEXT);
		message_tv.setId(2);
		layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParam.setMargins((int) (30 * scale + 0.5f),
				(int) (20 * scale + 0.5f), (int) (30 * scale + 0.5f),
				(int) (30 * scale + 0.5f));
		layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
		message_tv.setLayoutParams(layoutParam);
		message_tv.setGravity(Gravity.CENTER);
		message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message_tv.setText("This is the message that is going to be displayed");
		message_tv.setTextColor(Color.GRAY);
		
		Button continue_btn = new Button(CONTEXT);
		continue_btn.setId(3);
		layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParam.setMargins(0, (int) (10 * scale + 0.5f), 0, (int) (10 * scale + 0.5f));
		layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
		continue_btn.setLayoutParams(layoutParam);
		continue_btn.setBackgroundColor(Color.parseColor("#47ae33"));
		continue_btn.setText("CONTINUE");
		continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		continue_btn.setTextColor(Color.WHITE);
		
		LinearLayout layoutBot = new LinearLayout(CONTEXT);
        layoutBot.setOrientation(LinearLayout.VERTICAL);
        layoutParam = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(0, (int) (30 * scale + 0.5f), 0, (int) (30 * scale + 0.5f));
        layoutBot.setLayoutParams(layoutParam);
        
        layoutBot.addView(title_tv);
        layoutBot.addView(message_tv);
        layoutBot.addView(continue_btn);
		
		LinearLayout mainLayout = new LinearLayout(CONTEXT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		layoutParam = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(layoutParam);
		
		mainLayout.addView(layoutBot);
		
		return mainLayout;
    }
	
    //Simple HTTP Get Request
    public String getRequest(String Url){
    	// A new client is built for every call and shut down in finally, even when execute throws.
    	HttpClient client = new DefaultHttpClient();
    	HttpGet request = new HttpGet(Url);
    	String sret="";
    	try{
        	HttpResponse response = client.execute(request);
        	sret=request(response);
    	} catch(Exception ex){
    		// This text has no ";", so handleResult treats it as not ready and polls again.
    		sret="Failed Connect to server!";
    	} finally {
    		client.getConnectionManager().shutdown();
    	}
    	return sret;	
    }
    
    //String Builder for getRequest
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
            // handleResult rejects any reply containing "Error", so a read failure also triggers a
            // retry.
            result = "Error";
        }
        return result;
    }
    
    /**
     * The code is the text between the first ";" and the next ":". For example, "T1;50000:25000\n"
     * splits to "50000:25000\n", then to "50000", which gives "SUCCESS". handleResult ensures a
     * ";" exists; text after the first ";" that is empty throws.
     */
    public String getResultStatus(String result){
    	String status = "";
    	String retcode = "";
    	String[] split1 = result.split(";");
    	String secondPart = split1[1];
    	String[] split2 = secondPart.split(":");
    	retcode = split2[0];
    	status = decipherRetCode(retcode);
    	return status;
    }
    
    /**
     * Takes the text after the ":" and trims it to drop the trailing newline, so the example above
     * gives "25000". Without a ":" the index 1 access throws.
     */
    public String getResultAmount(String result){
    	String amount = "";
    	String[] split1 = result.split(";");
    	String secondPart = split1[1];
    	String[] split2 = secondPart.split(":");
    	amount = split2[1].trim();
    	return amount;
    }
    
    /**
     * Maps a return code to display text; any code not listed gives "Error".
     */
    public String decipherRetCode(String retCode){
    	String result = "";
    	switch (retCode){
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
    
    /**
     * Called only after a SUCCESS status, so status, currency and telco are fixed values; the
     * amount is the parsed string.
     */
    public void SaveTransactionAseanDCB(String amt){
    	SaveTask save = new SaveTask();
    	save.applicationContext = CONTEXT;
    	String savingURL = Aseandcb.SERVER + "/Game/API/Addtransaction.aspx?forestID=" + APP_ID + "&rcode=" + transID + "&amount=" + amt + "&cur=" + "IDR" 
    			+ "&telco=" + "MIMOPAY-XLVoucher" + "&status=" +"Success";

    	save.execute(savingURL);
    }
    
    private class SaveTask extends AsyncTask<String, Void, String> {
    	private ProgressDialog dialog;
        protected Context applicationContext;

        protected void onPreExecute() {
			// Blocks the UI with its own dialog on the caller's context until the save request
			// returns.
			this.dialog = ProgressDialog.show(applicationContext,"Initializing", "Please Wait...", true);
        }

		@Override
		protected String doInBackground(String... urls){
			String response = "";
	        response = getRequest(urls[0]);
	        return response;
		}
		
		@Override
      	protected void onPostExecute(String result){
			// The server's reply is not checked; the dialog closes either way.
			dialog.cancel();
      	}
	}
    
      
      /**
       * Runs executeXLHrn off the UI thread and does nothing on completion.
       */
      private class paymentTask extends AsyncTask<Void, Void, Void> {
      	@Override
      	protected Void doInBackground(Void... params) {
      		mMimopay.executeXLHrn();
      		return null;
      	}
      	
          @Override
          protected void onPostExecute(Void arg0) {
          }
      }
      
      /**
       * Joins Mimopay's last result entries into one string, one entry per line; a null result
       * leaves it empty.
       */
      public void paymentResult() {
      	String s="";
      	int ires=0;
      	String[] sarr = mMimopay.getLastResult();
      	if(sarr != null) {
      		ires=sarr.length;
      		for(int i=0;i<ires;i++)s+=sarr[i]+"\n";
      	}
      }
}
