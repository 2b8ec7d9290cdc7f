/*
 * Runs a carrier-billing payment. GlobePay fetches app credentials for a game ID from
 * Aseandcb.SERVER on a background task, and passToGlobe splits the semicolon reply into fields.
 * payGlobe then shows a dialog whose WebView loads the login URL from the Auth object. When a
 * redirect reaches the callback host, the code is traded for an access token and subscriber
 * number, payment charges the amount, and a success is recorded on the server. Outcomes go back
 * through the Context given to GlobePay, cast to AseandcbResult, and the public fields must be
 * filled by passToGlobe before payGlobe and payment run.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnovik.api.Auth;
import com.velnovik.api.GlobeApi;
import com.velnovik.api.Payment;
import com.velnovik.api.PostRequestHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Globe extends Activity{

	public Context CONTEXT;
	/**
	 * APP_ID, APP_SECRET, SHORT_CODE, STATUS and REFERENCE_CODE come from the server reply in
	 * passToGlobe, while amounts is the caller's amount string.
	 */
	public String amounts, SHORT_CODE, APP_ID, APP_SECRET, STATUS, CHARGING_STATUS, REFERENCE_CODE;
	public String forestID;
    /**
     * Copied from amounts only once the fifth reply field is parsed, so it stays null if the reply
     * has fewer than five fields.
     */
    public String AMOUNT; 
    public String referenceCode;
	public WebView web;
    public String globeResult; 
	AseandcbResult aseandcbResult;
	public String serverReferenceCode;
	public String endUserId;
	public String currency, description;
    
	/**
	 * Stores the ID, context and amount first, because passToGlobe and the later steps read them
	 * from fields rather than parameters.
	 */
	public void GlobePay(Context context, String ID, String KEY, String AMOUNT){
		forestID = ID;
		CONTEXT = context;
		amounts = AMOUNT;
		  	  
		CallWebPageTask task = new CallWebPageTask();
       
        task.applicationContext = context;
        
        // For ID "42" this requests SERVER + "/Game/API/GetInfo.aspx?telco=globe&forestID=42".
        String http = Aseandcb.SERVER + "/Game/API/GetInfo.aspx?telco=globe&forestID=" + ID;
        task.execute(new String[] {http});
	}

    /**
     * Fetches one URL off the UI thread while a progress dialog is shown, then hands the body to
     * passToGlobe on the UI thread.
     */
    private class CallWebPageTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext;  
        private ProgressDialog dialog;

        protected void onPreExecute() { 
             dialog = ProgressDialog.show(applicationContext, "Initializing", 
       	                 "Please Wait...", true); 
        } 

        protected String doInBackground(String... urls) {
            String response = "";
            response = getRequest(urls[0]);
            return response;
        }
        
        protected void onPostExecute(String result) {
        	// The dialog is cancelled before parsing, so it closes even when passToGlobe only
        	// shows a toast.
        	dialog.cancel();
        	passToGlobe(result);
        }
    }
    
    public void passToGlobe(String res){
    	// Expected layout is STATUS;APP_ID;APP_SECRET;SHORT_CODE;reference, and any fields after
    	// the fifth are ignored.
    	final String[] splited = res.split(";"); 
   	 
    	// These match the fallback texts of getRequest and request, checked by substring, so any
    	// reply containing "Error" anywhere is treated as a failure.
    	if (res.contains("Failed Connect")){
       	   Toast t = Toast.makeText(CONTEXT, res, Toast.LENGTH_SHORT);
       	   t.show();
        } else if (res.contains("Error")) {
        	Toast t = Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT);
       	   	t.show();
        } else if (res.contains("Game not Exist")){
        	Toast t = Toast.makeText(CONTEXT, "Game Not Exist", Toast.LENGTH_SHORT);
       	   	t.show();
        } else {
            for (int i = 0; i < splited.length; i++) {
	         	   if (i == 0){
	            		   STATUS = splited[i];
	         	   } else if (i == 1){
	            		   APP_ID = splited[i];
	            	   } else if (i == 2){
	            		   APP_SECRET = splited[i];
	            	   } else if (i == 3){
	            		   SHORT_CODE = splited[i];
	            	   } else if (i == 4){
	            		   // Takes the first 11 characters as a number and adds one, so
	            		   // "12345678901" gives "12345678902". The trailing newline added by
	            		   // request is cut off here. Fewer than 11 characters, or non-digits,
	            		   // throw an exception.
	            		   long rfCode = Long.parseLong(splited[i].substring(0, 11)) + 1;
	            		   
	            		   REFERENCE_CODE = Long.toString(rfCode);
	            		   AMOUNT = getAmount();
	            	  }
            }
            // payGlobe is reached whatever value STATUS holds.
            payGlobe(getContext());
        }
    }
    
    public void payGlobe(Context CTX){
    
    	 final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);

         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);   
         dialog.setContentView(globeDialog());

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        
        // Ids 1 and 2 are the ones set in globeDialog, so the two methods must keep them in sync.
        Button bt = (Button) dialog.findViewById(1);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  dialog.dismiss();
            }

        });
        
        GlobeApi globe = new GlobeApi();
        
        // Needs APP_ID and APP_SECRET from passToGlobe, or the credentials passed are null.
        final Auth oauth =  globe.auth(getAppID(), getAppSecret());
        
        WebView wb = (WebView) dialog.findViewById(2);
        
        wb.loadUrl(oauth.getLoginUrl().toString());
        wb.setWebViewClient(new WebViewClient(){
           	 public boolean shouldOverrideUrlLoading(WebView view, String url) {
           		 
           		 String alamat = "203.0.113.11";
           		 Log.d("TEST 1", url);
           		 
           	     // A URL on the callback host carries the login code. Its query prefix is stripped
           	     // to leave just the code value.
           	     if (url.contains(alamat)){
           	    	 String code = url.replace("http://203.0.113.11/velnovik/charging.aspx?code=", "");
           	    	
           	    	 oauth.getAccessToken(code, new PostRequestHandler(){
           	    		 public void postProcess(String accesstokennumber) {
           	        			Log.d("TEST ACCESS TOKEN", accesstokennumber);
           	        			
           	        			String acs = "access_token";
           	        			String nbr = "subscriber_number";
           	        			String end  = "}";
           	        			int acs1 = accesstokennumber.indexOf(acs);
           	        			int nbr1 = accesstokennumber.indexOf(nbr);
           	        			int end1 = accesstokennumber.indexOf(end);
           	        			// A reply without either key is reported as "error" to the
           	        			// AseandcbResult, and the dialog closes.
           	        			if (acs1 < 0 || nbr1 < 0) {
           	        				// no token: the login was refused
           	        				CHARGING_STATUS = "error";
           	        				aseandcbResult = (AseandcbResult) CONTEXT;
           	        				aseandcbResult.AseandcbChargingResult(getChargingStatus(), AMOUNT, "Globe");
           	        				dialog.dismiss();
           	        				return;
           	        			}
           	        			
           	        			// pull the values out of the JSON response by their offsets
           	        			String accesstoken = accesstokennumber.substring(acs1 + 15, nbr1-3);
           	        			String subscribernumber = accesstokennumber.substring(nbr1+20, end1-1);
           	        			        	        			
           	        			payment(accesstoken, subscribernumber);
           	         		    dialog.dismiss();
           	        		  
           	        			}
           	    	 });
           	    	 Log.d("TEST 2", url);
           	    	 // Returning false lets the WebView load the callback URL itself.
           	    	 return false;
           	     } 
           	     
           	     Log.d("TEST 3", url);
           	     // Returning true keeps the WebView from loading any other URL it is sent to.
           	     return true;

           	 }
        });

        dialog.setCancelable(true);
        dialog.setTitle("WebView");
        dialog.show();
    }
    
    public void payment(String accs, String subs){
       	  
       	  GlobeApi globe = new GlobeApi();
       	  Log.d("PAY-MENT","Masuk Payment");
          Log.d("REF-CODE", REFERENCE_CODE);
          Payment payment = globe.payment(accs, subs);
        
          // The amount must be a whole-number string, so "10" works but "10.50" throws
          // NumberFormatException.
          int AM = Integer.parseInt(getAmount());
          
       	  payment.charge( AM ,getRefCode(),new PostRequestHandler() {
	
	      @Override
	      public void postProcess(String charging_result) {
	      
	      Log.d("CHARGE RESPONSE", charging_result);
	      
	      globeResult = charging_result;
	      
	      // Any reply containing "error" marks both the status and the reference code as "error".
	      if (charging_result.contains("error")){
	    	  CHARGING_STATUS = "error";
	    	  REFERENCE_CODE = "error";
	      } else {
	    	  // Starts an asynchronous save, so CHARGING_STATUS is set before that request
	    	  // finishes.
	    	  SaveTransactions();
	    	  
	    	  CHARGING_STATUS = "success";
	      }
	      
	      // The Context given to GlobePay must be an AseandcbResult, or this cast throws
	      // ClassCastException.
	      aseandcbResult = (AseandcbResult) CONTEXT;    
	  	  aseandcbResult.AseandcbChargingResult(getChargingStatus(), AMOUNT, "Globe");
	  	           
	      }
	  });
          
    }

    
    public void SaveTransactions(){
  	   CallWebPageTask10 task10 = new CallWebPageTask10();
  	       
         task10.applicationContext = CONTEXT;
         
         // Currency and telco are fixed, and the status is always Success, since this runs only
         // after a successful charge.
         String http10 = Aseandcb.SERVER + "/Game/API/Addtransaction.aspx?forestID=" + getID() + "&rcode=" + getReferenceCode() + "&amount=" + getAmount() + "&cur=PHP"+"&telco=Globe"+"&status=Success";
         task10.execute(new String[] {http10});
    }
   
    /**
     * Fire-and-forget request: the server reply is read but not used.
     */
    private class CallWebPageTask10 extends AsyncTask<String, Void, String> {
        protected Context applicationContext;  

        protected void onPreExecute() { 

        } 

        protected String doInBackground(String... urls) {
            String response = "";
            response = getRequest(urls[0]);
            return response;
        }
        
        protected void onPostExecute(String result) {

        }
    }
    
	 /**
	  * Builds a vertical layout with a red cancel button (id 1) above a full-size WebView (id 2),
	  * the ids that payGlobe looks up.
	  */
	 public LinearLayout globeDialog(){
		 	Button btnOk = new Button(CONTEXT);
	    	btnOk.setId(1);
	    	LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	    	btnOk.setLayoutParams(lparams);
	    	btnOk.setText("Cancel Payment");
	    	btnOk.setBackgroundColor(Color.RED);
	    	btnOk.setTextColor(Color.WHITE);
	    	
	    	WebView webView = new WebView(CONTEXT);
	    	webView.setId(2);
	    	LinearLayout.LayoutParams lparams0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.MATCH_PARENT);
	    	webView.setLayoutParams(lparams0);
	    	
	    	LinearLayout layout1 = new LinearLayout(CONTEXT);
	    	layout1.setOrientation(LinearLayout.VERTICAL);
	    	LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.MATCH_PARENT);
	    	layout1.setLayoutParams(lparams1);
	    	
	    	layout1.addView(btnOk);
	    	layout1.addView(webView);
	    	
	    	return layout1;
	 }

    /**
     * Never throws: any failure returns "Failed Connect to server!", which passToGlobe checks for,
     * and the client made for each call is shut down in finally.
     */
    public String getRequest(String Url){  
		  	  
		  	  HttpResponse response;
			  HttpClient client = new DefaultHttpClient();
			  HttpGet request = new HttpGet(Url);
			  String sret;
			  
			  try
			  {
				   response = client.execute(request);
					  sret=request(response);
			  }
			  
			  catch (Exception ex) {
				   sret = "Failed Connect to server!";
			  }
			  finally {
				   client.getConnectionManager().shutdown();
			  }
			  
			  return sret;   	  
	}
    
    /**
     * Reads the whole body line by line, adding "\n" after each line, so the result always ends
     * with a newline unless it is empty.
     */
    public static String request(HttpResponse response) {
	      String result = "";
	      try {
	         InputStream in = response.getEntity().getContent();
	         BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	         StringBuilder str = new StringBuilder();
	         String line = null;
	         while ((line = reader.readLine()) != null) {
	            str.append(line + "\n");
	         }
	         in.close();
	         result = str.toString();
	      } catch (Exception ex) {
	         // Returns "Error" on a read failure, which passToGlobe treats as a failure reply.
	         result = "Error";
	      }
	      return result;
   }
    
    public String getGlobeResult(){
    	return globeResult;
    }
    
    /**
     * Same field as getRefCode, which payment uses, and set to "error" after a failed charge.
     */
    public String getReferenceCode(){
        return REFERENCE_CODE;
    }
    
    public String getServerReferenceCode(){
    	return serverReferenceCode ;
    }
    
   	
	/**
	 * Returns the caller's string from GlobePay, not the AMOUNT field.
	 */
	public String getAmount(){
	   	  return amounts;
	}
	 
	public String getID(){
	   	return forestID;
	}
	
    public String getStatus(){
   	  return STATUS;
    }
    
    public Context getContext(){
   	 return CONTEXT;
    }
    
    public String getRefCode(){
   	return REFERENCE_CODE;
    }
    
    public String getAppID(){
   	 return APP_ID;
    }
    
     public String getAppSecret(){
   	 return APP_SECRET;
    }
     
     public String getShortCode(){
   	 return SHORT_CODE;
    }
     
    public String getChargingStatus() {
    	return CHARGING_STATUS;
    }
}
