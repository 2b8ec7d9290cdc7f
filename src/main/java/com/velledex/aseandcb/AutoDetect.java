/*
 * Works out a carrier label from a phone number written as digits with the country code first, and
 * shows that label in a small dialog. DetectMyNumber stores the caller's context, picks a label
 * and calls popUp. popUp shows the view tree that ChooseTelco builds and finds its title and
 * button by fixed ids. The stored context is shared state, so popUp and ChooseTelco work only
 * after DetectMyNumber has set it.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AutoDetect extends Activity{

	TelephonyManager tManager;
	/**
	 * Set by DetectMyNumber and used by popUp and ChooseTelco to create the dialog and its views;
	 * null until then.
	 */
	public Context CONTEXT;

	/**
	 * Num needs at least five characters, or substring throws. For "60123456789" the country part
	 * is "60" and the operator part is "60123". Any country code other than the three handled
	 * below shows nothing.
	 */
	public void DetectMyNumber(Context context,String Num){
		CONTEXT = context;

		//split number into country code and operator prefix
		String NumCountry = Num.substring(0, 2);
		// The operator part keeps the two country digits, so the prefix lists below compare
		// five-digit strings such as "62811".
		String NumOperator = Num.substring(0, 5);
		String carrierNameString = "";

		tManager = (TelephonyManager) CONTEXT.getSystemService(Context.TELEPHONY_SERVICE); 

		
		if(NumCountry.equals("60")){ //Malaysia
			// For this country the number's own prefix is not used. The label comes from the SIM's
			// operator name, matched by case-sensitive substring. The checks run in order, so the
			// single-letter "U" test only sees names that no earlier branch matched, and it
			// accepts any of those that contains a capital U.
			carrierNameString = tManager.getSimOperatorName(); //detect sim card and carrier name

			if(carrierNameString.contains("CELCOM")){
				popUp("CELCOM");
			}else if(carrierNameString.contains("TuneTalk")){
				popUp("TuneTalk");
			}else if(carrierNameString.contains("DiGi")){
				popUp("DIGI");
			}else if(carrierNameString.contains("MAXIS")){
				popUp("MAXIS");
			}else if(carrierNameString.contains("U")){
				popUp("U Mobile");
			}else{
				popUp("Error! Please Check your SimCard");
			}

		}else if(NumCountry.equals("62")){ //Indonesia
			// In this country and the next, a prefix found in no list shows no dialog. A prefix
			// listed more than once gets the label of the first branch that tests it, since the
			// branches run in order.
			if(NumOperator.equals("62811") ||NumOperator.equals("62812") ||NumOperator.equals("62813") ||NumOperator.equals("62821") ||NumOperator.equals("62822") ||NumOperator.equals("62823") || NumOperator.equals("62851") ||NumOperator.equals("62852") ||NumOperator.equals("62853")){
				//TELKOMSEL
				popUp("TELKOMSEL");
			}else if(NumOperator.equals("62855") ||NumOperator.equals("62856") ||NumOperator.equals("62857") ||NumOperator.equals("62858") ||NumOperator.equals("62814") ||NumOperator.equals("62815") || NumOperator.equals("62816")  ){
				//INDOSAT
				popUp("INDOSAT");
			}else if(NumOperator.equals("62859") ||NumOperator.equals("62877") ||NumOperator.equals("62878") ||NumOperator.equals("62817") ||NumOperator.equals("62818") ||NumOperator.equals("62819")    ){
				//XL
				popUp("XL");
			}
			else if(NumOperator.equals("62896") || NumOperator.equals("62897") || NumOperator.equals("62898") || NumOperator.equals("62899") ){
				//THREE
				popUp("THREE");
			}
		}else if (NumCountry.equals("63")){ //Philippine
			if(NumOperator.equals("63905") ||NumOperator.equals("63906")  ||NumOperator.equals("63915")  ||NumOperator.equals("63916")  ||NumOperator.equals("63917")  ||NumOperator.equals("63925")  ||NumOperator.equals("63926")  ||NumOperator.equals("63927")  ||NumOperator.equals("63935")  ||NumOperator.equals("63936")  ||NumOperator.equals("63937")  ||NumOperator.equals("63977")  ||NumOperator.equals("63994")  ||NumOperator.equals("63996") ||NumOperator.equals("63997") ){
				//GLOBE
				popUp("GLOBE");
			}else if(NumOperator.equals("63907") ||NumOperator.equals("63908")  ||NumOperator.equals("63909")  ||NumOperator.equals("63910")  ||NumOperator.equals("63912")  ||NumOperator.equals("63918")  ||NumOperator.equals("63919") ||NumOperator.equals("63920") ||NumOperator.equals("63921") || NumOperator.equals("63928") || NumOperator.equals("63929") || NumOperator.equals("63930") || NumOperator.equals("63938") || NumOperator.equals("63939") || NumOperator.equals("63946") || NumOperator.equals("63947") || NumOperator.equals("63948") || NumOperator.equals("63949")|| NumOperator.equals("63989") || NumOperator.equals("63998") || NumOperator.equals("63999")) {
				//SMART
				popUp("SMART");
			}else if(NumOperator.equals("63922") ||NumOperator.equals("63923") || NumOperator.equals("63925") || NumOperator.equals("63932") || NumOperator.equals("63933") || NumOperator.equals("63934") || NumOperator.equals("63942") || NumOperator.equals("63943")){
				//SUN
				popUp("SUN");
			} 
		}

	}

	public void popUp(String TelcoName){    

		// Builds a new dialog on every call, using the framework's light dialog style.
		final Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ChooseTelco());
		// The ids 2 and 5 must match those set in ChooseTelco. Otherwise findViewById returns null
		// and the following call throws.
		TextView Title = (TextView) dialog.findViewById(2);
		Title.setGravity(Gravity.CENTER);
		//popup option for carrier
		Button btOk = (Button) dialog.findViewById(5);
		// The button carries the carrier label, while the title keeps the fixed text set in
		// ChooseTelco.
		btOk.setText(TelcoName);
		btOk.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only closes the dialog; nothing is passed back to DetectMyNumber or its caller.
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}



	/**
	 * Builds the dialog content in code: a vertical black box holding the title and a horizontal
	 * row with one red button. The button width, margins and box height are raw pixels, not scaled
	 * for screen density.
	 */
	public LinearLayout ChooseTelco(){ 
		int backCol = Color.rgb(0, 0, 0);
		int col = Color.rgb(255, 255, 255);
		int btCol = Color.rgb(204, 0, 0);
		TextView title = new TextView(CONTEXT);
		title.setId(2);
		LayoutParams lparams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(lparams2);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setText("Pay With");
		title.setTextColor(col);


		LinearLayout layoutBox = new LinearLayout(CONTEXT);
		layoutBox.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		lparams3.setMargins(25, 25, 25, 25);
		layoutBox.setLayoutParams(lparams3);

		Button btOk = new Button(CONTEXT);
		btOk.setId(5);
		LayoutParams lparams5 = new LayoutParams(450, LayoutParams.WRAP_CONTENT);
		btOk.setLayoutParams(lparams5);
		btOk.setBackgroundColor(btCol);
		btOk.setText("");
		btOk.setGravity(Gravity.CENTER);
		btOk.setTextColor(col);
		layoutBox.addView(btOk);



		LinearLayout layout = new LinearLayout(CONTEXT);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The whole content stays 145 pixels high, whatever the text size.
		layout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,145));
		layout.setBackgroundColor(backCol);
		layout.setGravity(Gravity.CENTER);

		layout.addView(title);
		layout.addView(layoutBox);
		return layout;
	}
}
