/*
 * As soon as it is created, opens an alert titled "Result" with fixed text; its OK button shows a
 * short toast as the dialog closes.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

public class ResultReceiver extends Activity{
	
	public String transID;
	public String transDesc;
	public Context CONTEXT;
	
	@Override
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		// Stored so the builder and the toast inside the click listener can use this Activity as
		// their context.
		CONTEXT = this;
		
		popup("Result", "Stuff");
		
	}
	
	public void popup(String title,String message){
		
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(CONTEXT)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int whichButton) {
		    	  Toast.makeText(CONTEXT, "YO", Toast.LENGTH_SHORT).show();
		      }
		    });
		    alert.show();
	}
	
}
