/*
 * Charges a Telkomsel user through the DuniaGamesPurchase library, using credentials fetched from
 * the app's server. TelkomselPay stores the user id, amount and context and starts a GET to
 * GetInfo.aspx. passToTelkomsel splits the reply into status, user id, program id and password,
 * and when the status is "OK", payTelkomSel starts the purchase with a new reference code. The
 * library calls onPurchase on this object, which reports the code to the context as an
 * AseandcbResult and, for code "1", records the transaction with a second GET. Each step reads the
 * fields set by the one before, so they must run in this order.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telkomsel.duniagamespurchaselib.DuniaGamesPurchase;
import com.telkomsel.duniagamespurchaselib.DuniaGamesPurchaseListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Telkomsel extends Activity implements DuniaGamesPurchaseListener {
	public String statusCode,statusCodeDescription;
	public String ID;
	public String statuses;
	public String referenceCode;
	public String amount,userID,password,programID,contentPrice;
	public Context con;
	AseandcbResult aseandcbResult;
	
	/**
	 * The context must implement AseandcbResult, since onPurchase casts it; the amount stored here
	 * is both charged and reported.
	 */
	public void TelkomselPay(Context context,String UserID,String PW,String Amount){
			ID = UserID;
			amount=Amount;
			con = context;
			CallWebPageTasks task = new CallWebPageTasks();
			task.applicationContext = context;
			String url = Aseandcb.SERVER + "/Game/API/GetInfo.aspx?" +
					"telco="+"telkomsel"+
					"&forestID="+UserID;
			task.execute(url);
	}
	
	private class CallWebPageTasks extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		protected Context applicationContext;
		
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
		}
			
		protected String doInBackground(final String... args) {
			String response = "";
				response = getRequest(args[0]); // Get result from doing request above
			return response;
		}
		protected void onPostExecute(final String result) {
			dialog.cancel();
			
			passToTelkomsel(result);
		}
	}
	/**
	 * Fields are taken by position, e.g. "OK;u1;p7;pw\n" gives status "OK", user "u1", program
	 * "p7" and password "pw". Only the fourth field is trimmed, so in a reply with fewer fields
	 * the last field keeps the newline that request adds.
	 */
	public void passToTelkomsel(String res){
		String[]splited = res.split(";");
		for(int i=0;i<splited.length;i++){
			if(i==0){
				statuses = splited[i];
			}
			else if (i==1){
				userID = splited[i];
			}
			else if(i==2){
				programID = splited[i];
			}
			else if(i==3){
				password = splited[i].trim();
			}
		}
		// A one-field reply such as "OK\n" or "Failed Connect to server!" therefore fails this
		// check, and the trimmed reply is shown as a toast instead of paying.
		if(!getStatuses().equals("OK")){
			Toast.makeText(con, res.trim(), Toast.LENGTH_SHORT).show();
			return;
		}
		payTelkomSel(getContext(),getUserID(),getPassword(),getProgramID(),getAmount());
	}
	public void payTelkomSel(Context context,String username,String psw,String PrgId,String Amount){
		// The reference code is "T" followed by the current time to the second in the default
		// locale, so two purchases in the same second share a code.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyHHmmss");
		Calendar cal = Calendar.getInstance();
		String time = sdf.format(cal.getTime());
		referenceCode = "T"+time;
		// Passing this as the listener makes the library deliver the outcome to onPurchase.
		DuniaGamesPurchase bayar = new DuniaGamesPurchase(context, this);
		bayar.doPurchase(username, psw, PrgId, getReferenceCode(), Amount);
	}
	/**
	 * Every outcome is reported with the raw code and the amount from TelkomselPay; only code "1"
	 * also saves the transaction.
	 */
	@Override
	public void onPurchase(String code, String desc) {
		statusCode = code;
		statusCodeDescription = desc;
		if(code.equals("1")){
			SaveTransactions();
		}
		aseandcbResult = (AseandcbResult)con;
		aseandcbResult.AseandcbChargingResult(getStatusCode(),amount,"Telkomsel");
	}
	/**
	 * Records the payment under the id given to TelkomselPay and the reference code from
	 * payTelkomSel, not the user id from the server reply.
	 */
	public void SaveTransactions(){
		CallWebPageTask10 task10 = new CallWebPageTask10();
		task10.applicationContext = con;
		String url10 = Aseandcb.SERVER + "/Game/API/Addtransaction.aspx?" +
				"forestID="+ID+
				"&rcode="+getReferenceCode()+
				"&amount="+getAmount()+
				"&cur="+"IDR"+
				"&telco="+"TelkomSel"+
				"&status="+"Success";
		task10.execute(url10);
	}
	/**
	 * Runs the save request without any dialog and ignores the reply.
	 */
	private class CallWebPageTask10 extends AsyncTask<String, Void, String> {
		
		protected Context applicationContext;
		
		protected void onPreExecute() {
		}
			
		protected String doInBackground(final String... args) {
			String response = "";
				response = getRequest(args[0]); // Get result from doing request above
			return response;
		}
		protected void onPostExecute(final String result) {
			
		}
	}
	/**
	 * Runs on a worker thread. On any error it returns "Failed Connect to server!", which
	 * passToTelkomsel stores as the status and shows as a toast.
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
	 * Appends "\n" after each line, which is why passToTelkomsel trims the password and why a bare
	 * "OK" fails the status check; any read failure gives "Error".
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
	 * The getters return the fields as last set, or null before the step that sets them, e.g.
	 * getStatusCode stays null until onPurchase runs.
	 */
	public String getStatusCode(){
	return statusCode;	
	}
	public String getStatusCodeDescription(){
		return statusCodeDescription;	
		}
	public String getUserID(){
		return userID;
	}
	public String getStatuses(){
		return statuses;
	}
	public String getPassword(){
		return password;
	}
	public String getProgramID(){
		return programID;
	}
	public String getContentPrice(){
		return contentPrice;
	}
	public String getReferenceCode(){
		return referenceCode;
	}
	public String getID(){
		return ID;
	}
	public String getAmount(){
		return amount;
	}
	public Context getContext(){
		return con;
	}
}
