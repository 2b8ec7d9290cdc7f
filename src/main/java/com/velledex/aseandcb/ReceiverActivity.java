/*
 * Shows the outcome of a transaction passed in through the launching Intent, then closes. onCreate
 * reads the trans_id, result, service_name and alarm_id extras. It opens a dialog titled with the
 * service name, with text built from the result string; pressing Ok dismisses it and finishes the
 * Activity.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class ReceiverActivity extends Activity{

	String transId="";
	String transResult="";
	String serviceName="";
	int alarmId = 0;
	
	SevelinResult sevelinResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent prevIntent = getIntent();
		
		transId = prevIntent.getStringExtra("trans_id");
		transResult = prevIntent.getStringExtra("result");
		serviceName = prevIntent.getStringExtra("service_name");
		alarmId = prevIntent.getIntExtra("alarm_id", 0);
		
		
		// e.g. result "Done;50000:15000" gives "Done" from the first part and "15000" from after
		// the ':' in the second, so the extra needs both separators.
		popup(serviceName,getTransactionResult(transResult)+"\n"+getTransactionAmount(transResult));
		
	}
	
	public void popup(String title,String message){
		
	
		final AlertDialog.Builder alert = new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int whichButton) {
		    	  dialog.dismiss();
		          finish();
		      }
		    });
		    alert.show();
	}
	
	public String getTransactionResult(String result){
		String transactionResult = "";
		String[] split = result.split(";");
		transactionResult = split[0];
		
		return transactionResult;
	}
	
	public String getTransactionAmount(String result){
		String transactionAmount = "";
		String[] split = result.split(";");
		String[] splitAgain = split[1].split(":");
		
		transactionAmount = splitAgain[1];
		
		return transactionAmount;
	}
}
