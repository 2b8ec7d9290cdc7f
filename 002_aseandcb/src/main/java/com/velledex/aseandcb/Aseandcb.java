package com.velledex.aseandcb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Aseandcb extends Activity {

	TelephonyManager tManager;
	TelephonyManager tManagers;

	public Context CONTEXT;
	public String  MESSAGE,
				   AMOUNT,
				   APP_ID,
				   APP_SECRET,
				   APPS_NAME,
				   COUNTRY,
				   TELCO,
				   ITEM;

	public void AseandcbPay(Context ctx,
							String Country,
							String Messages,
							String Price,
							String Item,



							String ForestID,
							String ForestKey)
	{
		CONTEXT = ctx;

		MESSAGE = Messages;
		AMOUNT = Price;

		APP_ID = ForestID;
		APP_SECRET =ForestKey;

		COUNTRY = Country;
		ITEM = Item;

		if(COUNTRY.contains("Malaysia")){

			if(Price.equals("100")||
			Price.equals("200")||
			Price.equals("300")||
			Price.equals("400")||
			Price.equals("500")||
			Price.equals("50")){
						reqAppsName();
			}
			else{popup("Sorry!","Unavailable price for : "+Price);}
		}

		else if(COUNTRY.contains("Indonesia")){

			if(Price.equals("1000")||
			Price.equals("2000")||
			Price.equals("3000")||
			Price.equals("5000")||
			Price.equals("10000")||
			Price.equals("15000")){
						reqAppsName();
			}
			else{popup("Sorry!","Unavailable price for : "+Price);}
		}

		else if(COUNTRY.contains("Philippines")||COUNTRY.contains("Phillippines")){

			if(Price.equals("10")||
			Price.equals("20")){
						reqAppsName();
			}
			else{popup("Sorry!","Unavailable price for : "+Price);}
		}

		else{
			popup("Sorry","No Available Telco");
		}
	}

	public void reqAppsName(){

		AppsNameTask AppsName = new AppsNameTask();
        AppsName.applicationContext = CONTEXT;

    	String url1 = "http://203.0.113.10/Game/API/GetTitle.aspx?forestID="+APP_ID+"&forestKey="+APP_SECRET;

         AppsName.execute(url1);

	}

	private class AppsNameTask extends AsyncTask<String, Void, String> {

        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
          dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(final String... args) {
          String Url = "";

          Url = getRequest(args[0]);

          return Url;
        }

        @Override
        protected void onPostExecute(final String result) {
          dialog.cancel();

          AppsName(result);

        }
    }

	public void AppsName(String app){

		String[] splited = app.split(";");

		if(app.contains("Failed Connect")){
			Toast.makeText(CONTEXT,app,Toast.LENGTH_SHORT).show();
		}
		else if(app.contains("Error")){
			Toast.makeText(CONTEXT,"Error!",Toast.LENGTH_SHORT).show();
		}
		else if(app.contains("Game not Exist")){
			Toast.makeText(CONTEXT,"Game Not Exist",Toast.LENGTH_SHORT).show();
		}
		else{
			// the application name is the second ";"-separated field of the response
			for(int i=0; i<splited.length; i++) {
	            if(i==0){}
				else if(i==1){APPS_NAME = splited[i].trim();}
	        }
			AseandcbProceed();
		}
	}

	public void AseandcbProceed(){

		if(COUNTRY.contains("Malaysia")){Malaysia();}
		else if(COUNTRY.contains("Indonesia")){Indonesia();}
		else if(COUNTRY.contains("Philippines")||COUNTRY.contains("Phillippines")){Philippines();}
		else{popup("Sorry","No Available Telco");}
	}

	public void Indonesia(){

		final Dialog dialog = new Dialog(CONTEXT,16973939);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(DialogLayout());


		WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);

		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());

		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		}
		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270){

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());

		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		}

		TextView appTitle = (TextView)dialog.findViewById(1);
		TextView appPrice = (TextView)dialog.findViewById(3);

		appTitle.setText(ITEM+" ("+APPS_NAME+")    ");
		if(AMOUNT.equals("1000")){appPrice.setText("RP 1.000");}
		else if(AMOUNT.equals("2000")){appPrice.setText("RP 2.000");}
		else if(AMOUNT.equals("3000")){appPrice.setText("RP 3.000");}
		else if(AMOUNT.equals("5000")){appPrice.setText("RP 5.000");}
		else if(AMOUNT.equals("10000")){appPrice.setText("RP 10.000");}
		else if(AMOUNT.equals("15000")){appPrice.setText("RP 15.000");}

		final Telkomsel tel = new Telkomsel();

		final LinearLayout btnContinue = (LinearLayout)dialog.findViewById(21);

		btnContinue.setOnClickListener(new OnClickListener(){
						@Override
				public void onClick(View v) {

					if(TELCO.contains("TelkomSel")){tel.TelkomselPay(CONTEXT,APP_ID,APP_SECRET,AMOUNT);dialog.dismiss();}
				}
		});

		String[] telco = {"Select Telco","TelkomSel"};
		final Spinner spin = (Spinner)dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
		(CONTEXT,android.R.layout.simple_spinner_item, telco);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);
		spin.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{

				if(spin.getSelectedItem().toString().equals("Select Telco")){

					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);

				}
				else if(spin.getSelectedItem().toString().equals("TelkomSel")){

					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
                	TELCO = "TelkomSel";

				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		dialog.setCancelable(true);
		dialog.show();

	}

	public void Malaysia(){

		final Dialog dialog = new Dialog(CONTEXT,16973939);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(DialogLayout());


		WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);

		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());

		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		}
		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270){

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());

		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		}

		TextView appTitle = (TextView)dialog.findViewById(1);
		TextView appPrice = (TextView)dialog.findViewById(3);

		appTitle.setText(ITEM+" ("+APPS_NAME+")    ");
		if(AMOUNT.equals("50")){appPrice.setText("RM 0.50");}
		else if(AMOUNT.equals("100")){appPrice.setText("RM 1");}
		else if(AMOUNT.equals("200")){appPrice.setText("RM 2");}
		else if(AMOUNT.equals("300")){appPrice.setText("RM 3");}
		else if(AMOUNT.equals("400")){appPrice.setText("RM 4");}
		else if(AMOUNT.equals("500")){appPrice.setText("RM 5");}

		final TuneTalk tu = new TuneTalk();

		final LinearLayout btnContinue = (LinearLayout)dialog.findViewById(21);

		btnContinue.setOnClickListener(new OnClickListener(){
						@Override
				public void onClick(View v) {

					dialog.dismiss();
					tu.TuneTalkPay(CONTEXT,MESSAGE,AMOUNT,ITEM,APP_ID,APP_SECRET);
				}
		});

		String[] telco = {"Select Telco","TuneTalk"};
		final Spinner spin = (Spinner)dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
		(CONTEXT,android.R.layout.simple_spinner_item, telco);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);
		spin.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{

				if(spin.getSelectedItem().toString().equals("Select Telco")){

					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);

				}
				else if(spin.getSelectedItem().toString().equals("TuneTalk")){

					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		dialog.setCancelable(true);
		dialog.show();

	}

	public void Philippines(){

		final Dialog dialog = new Dialog(CONTEXT,16973939);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(DialogLayout());


		WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);

		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());

		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		}
		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270){

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());

		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		}

		TextView appTitle = (TextView)dialog.findViewById(1);
		TextView appPrice = (TextView)dialog.findViewById(3);

		appTitle.setText(ITEM+" ("+APPS_NAME+")    ");
		if(AMOUNT.equals("5")){appPrice.setText("PHP 5");}
		else if(AMOUNT.equals("10")){appPrice.setText("PHP 10");}
		else if(AMOUNT.equals("15")){appPrice.setText("PHP 15");}
		else if(AMOUNT.equals("20")){appPrice.setText("PHP 20");}

		final Globe globe = new Globe();

		final LinearLayout btnContinue = (LinearLayout)dialog.findViewById(21);

		btnContinue.setOnClickListener(new OnClickListener(){
						@Override
				public void onClick(View v) {

					if(TELCO.contains("Globe")){globe.GlobePay(CONTEXT,APP_ID,APP_SECRET,AMOUNT);dialog.dismiss();}
				}
		});

		String[] telco = {"Select Telco","Globe"};
		final Spinner spin = (Spinner)dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
		(CONTEXT,android.R.layout.simple_spinner_item, telco);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);
		spin.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{

				if(spin.getSelectedItem().toString().equals("Select Telco")){

					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);

				}
				else if(spin.getSelectedItem().toString().equals("Globe")){

					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
                	TELCO = "Globe";

				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		dialog.setCancelable(true);
		dialog.show();

	}

	public String getRequest(String Url){

		String sret;

		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(Url);

		try {
			   HttpResponse response = client.execute(request);
			   sret = request(response);
		}
		catch (Exception ex) {

			sret = "Failed Connect to server!";
		}

		return sret;
	}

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
		       }
		       catch(Exception ex){
		          result = "Error";
		       }
		       return result;
		}

	public LinearLayout DialogLayout(){

		TextView appTitle = new TextView(CONTEXT);
		appTitle.setId(1);
		LinearLayout.LayoutParams lparams =
		new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		appTitle.setLayoutParams(lparams);
		appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		appTitle.setText("Apps Name");
		appTitle.setTextColor(Color.BLACK);

		LinearLayout layout1 = new LinearLayout(CONTEXT);
		layout1.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
		lparams1.setMargins(30, 20, 0, 0);
		layout1.setLayoutParams(lparams1);
		layout1.addView(appTitle);

		TextView itemPrice = new TextView(CONTEXT);
		itemPrice.setId(3);
		LinearLayout.LayoutParams lparams2 =
		new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		lparams2.setMargins(5, 20, 30, 0);
		itemPrice.setLayoutParams(lparams2);
		itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		itemPrice.setText("RM 2");
		itemPrice.setTextColor(Color.parseColor("#47ae33"));

		LinearLayout layout2 = new LinearLayout(CONTEXT);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparams3 =
		new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lparams3.setMargins(0, 0, 0, 10);
		layout2.setLayoutParams(lparams3);
		layout2.addView(layout1);
		layout2.addView(itemPrice);

		TextView txtinfo = new TextView(CONTEXT);
		LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		txtParam.setMargins(30, 10, 30, 0);
		txtinfo.setLayoutParams(txtParam);
		txtinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtinfo.setText("Please Select Telco to Continue");
		txtinfo.setTextColor(Color.GRAY);



		TextView txtTelco = new TextView(CONTEXT);
		LinearLayout.LayoutParams lparams4 =
		new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		txtTelco.setLayoutParams(lparams4);
		txtTelco.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txtTelco.setText("Telco - ");
		txtTelco.setGravity(Gravity.CENTER);
		txtTelco.setTextColor(Color.BLACK);

		Spinner spin = new Spinner(CONTEXT);
		spin.setId(10);
		LinearLayout.LayoutParams lparams5 =
		new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1f);
		spin.setLayoutParams(lparams5);
		spin.setPrompt("Choose Telco");

		LinearLayout layout3 = new LinearLayout(CONTEXT);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparams6 =
		new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lparams6.setMargins(30, 0, 30, 100);
		layout3.setLayoutParams(lparams6);
		layout3.addView(txtTelco);
		layout3.addView(spin);

		TextView txtAsean = new TextView(CONTEXT);
		LinearLayout.LayoutParams txtAseanParam =
		new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT,1f);
		txtAsean.setLayoutParams(txtAseanParam);
		txtAsean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtAsean.setText("AseanDCB");
		txtAsean.setGravity(Gravity.CENTER);
		txtAsean.setTextColor(Color.GRAY);

		TextView btContinue = new TextView(CONTEXT);
		LinearLayout.LayoutParams btConParam =
		new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		btConParam.setMargins(5, 10, 5, 10);
		btContinue.setLayoutParams(btConParam);
		btContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btContinue.setText("CONTINUE");
		btContinue.setTextColor(
		Color.WHITE);

		LinearLayout btn_continue = new LinearLayout(CONTEXT);
		btn_continue.setId(21);
		btn_continue.setOrientation(LinearLayout.VERTICAL);
		btn_continue.setBackgroundColor(Color.parseColor("#47ae33"));
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1f);
		btnParams.setMargins(5, 0, 30, 0);
		btn_continue.setLayoutParams(btnParams);
		btn_continue.setGravity(Gravity.CENTER);
		btn_continue.addView(btContinue);

		LinearLayout layoutBot = new LinearLayout(CONTEXT);
		layoutBot.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparamz =
		new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lparamz.setMargins(0, 0, 0, 30);
		layoutBot.setLayoutParams(lparamz);
		layoutBot.addView(txtAsean);
		layoutBot.addView(btn_continue);

		LinearLayout layout4 = new LinearLayout(CONTEXT);
		layout4.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams7 =
		new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layout4.setLayoutParams(lparams7);
		layout4.addView(layout2);
		layout4.addView(txtinfo);
		layout4.addView(layout3);
		layout4.addView(layoutBot);

		return layout4;
	}

	public void popup(String title,String message){

		AlertDialog.Builder alert = new AlertDialog.Builder(CONTEXT)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alert.show();
	}
}
