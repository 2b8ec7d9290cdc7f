/*
 * Runs a carrier-billing payment flow inside an Android activity. A caller passes a context, item,
 * price and the ForestID/ForestKey pair, and the code checks the price against fixed per-country
 * lists. It then fetches the app's title from the server on a background task. When the answer
 * arrives, AppsName stores the title in APPS_NAME and AseandcbProceed picks a dialog from COUNTRY
 * and DETECT. Every dialog is built in code by DialogLayout and found again through fixed numeric
 * view ids, and its spinner's choice leads the Continue handler to a per-option payment object.
 * All state lives in public fields that the entry methods set, so CONTEXT must be set before any
 * dialog or popup is built.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds the state of one payment attempt in instance fields. Each entry method overwrites those
 * fields, and the dialogs' click handlers read them when clicked, not when the dialog is built. A
 * second entry call while a dialog is open therefore changes what that dialog sends.
 */
public class Aseandcb extends Activity {
	/** The AseanDCB server's address: every request to it starts here. */
	public static String SERVER = "https://203.0.113.10";
	/** A GetMimopayResult.aspx answer that is not final yet: pending, or waiting for confirmation. */
	public static final String PENDING = "(?s)[^;]*;(50001|51009):.*";
	
	TelephonyManager tManager;
	TelephonyManager tManagers;
	/**
	 * Every dialog, toast and popup is built from this context, and system services are reached
	 * through it. It must be able to host windows, since Dialog needs such a context to show.
	 */
	public Context CONTEXT;
	public String MESSAGE;
	/**
	 * The price as a digit string, in the form the country lists use, such as "500" for Malaysia
	 * or "10000" for Indonesia. The dialogs compare it as text, so "0500" matches no label.
	 */
	public String AMOUNT;
	public String APP_ID;
	public String APP_SECRET;
	/**
	 * Filled from the title answer in AppsName and shown in every dialog's title row. It keeps its
	 * old value, possibly null, when the answer has fewer than two parts.
	 */
	public String APPS_NAME;
	public String COUNTRY;
	/**
	 * Set by the spinner callbacks to the chosen label and read by most Continue handlers. It is
	 * never cleared, so a label chosen in one dialog is still present when the next dialog opens.
	 */
	public String TELCO;
	public String ITEM;
	/**
	 * True when the price came through the SIM-detect path. AseandcbProceed then shows a
	 * service-choice dialog before the carrier dialog for Malaysia, Indonesia and Singapore.
	 */
	protected boolean DETECT = false;

	/**
	 * Stores the context first because popup builds its dialog from CONTEXT, then shows a fixed
	 * message.
	 */
	protected void popUpTest(Context ctx)
	{
		this.CONTEXT = ctx;
		popup("Error","Content here");
	}
	
	/**
	 * Reads the country from the SIM and takes the price from a fixed slot of Price: 0 Malaysia, 1
	 * Indonesia, 2 Philippines, 3 Singapore, 4 Sri Lanka. For a Singapore SIM and Price
	 * {"100","1000","10","5"}, slot 3 holds "5". That value passes isSingaporePricePoint, so
	 * AMOUNT becomes "5", DETECT is set and the title request starts.
	 */
	public void AseandcbPayDetect(Context ctx, String Messages , String[] Price , String Item , String ForestID , String ForestKey)
	{
		this.CONTEXT = ctx; 
		this.MESSAGE = Messages;
		this.ITEM = Item;
		this.APP_ID = ForestID;
		this.APP_SECRET = ForestKey;
		// getCountry maps the SIM's ISO code to one of five names or returns null. If the SIM
		// lookup throws, getCountryID has already shown its own popup before the one in the null
		// branch below.
		COUNTRY = getCountry();
		// Only a Price array too short for the detected country's slot lands in the catch, which
		// shows the prompt to specify prices. For example, a Sri Lanka SIM with a four-element
		// array ends up there.
		try
		{
		if(COUNTRY == null || COUNTRY.isEmpty()){ popup("Error","Error detecting SIM: \nPlease ensure you have a SIM card inserted or contact your service provider");}
		else 
		{
		if(COUNTRY.equalsIgnoreCase("Malaysia"))
		{
			if(isMalayPricePoint(Price[0]))
			{
				this.AMOUNT = Price[0];
				DETECT = true;
				// DETECT is set before the request starts because AseandcbProceed reads it only
				// after the title answer comes back.
				reqAppsName();
			}
			else{popup("Sorry!","Unavailable price for : "+Price[0]);}
		}
		else if(COUNTRY.equalsIgnoreCase("Indonesia"))
		{
			// The Indonesian list is written inline instead of through a helper. It accepts the
			// ten amounts from 1000 to 500000 that the Indonesian dialogs label.
			if(Price[1].equals("1000") || Price[1].equals("2000") || Price[1].equals("3000") || Price[1].equals("5000") ||
					Price[1].equals("10000") || Price[1].equals("15000") || Price[1].equals("20000") || Price[1].equals("20000") || Price[1].equals("50000") ||
					Price[1].equals("100000") || Price[1].equals("500000")
					)
			{
				this.AMOUNT = Price[1];
				DETECT = true;
				reqAppsName();
			}
			else{popup("Sorry!","Unavailable price for : "+Price[1]);}
		}
		else if(COUNTRY.equalsIgnoreCase("Philippines") || COUNTRY.equalsIgnoreCase("Phillipines"))
		{
			// Only 10 and 20 pass here, and DETECT is left untouched. AseandcbProceed opens the
			// Philippine dialog whatever DETECT holds.
			if(Price[2].equals("10") || Price[2].equals("20"))
			{
				this.AMOUNT = Price[2];
				reqAppsName();
			}
			
			else{popup("Sorry!","Unavailable price for : "+Price[2]);}
		}
		else if(COUNTRY.equalsIgnoreCase("Singapore"))
		{
			if(isSingaporePricePoint(Price[3]))
			{
				this.AMOUNT = Price[3];
				DETECT = true;
				reqAppsName();
			}
			else{popup("Sorry!","Unavailable price for : "+Price[3]);}
		}
		else if(COUNTRY.equalsIgnoreCase("Sri Lanka"))
		{
			if(isLankaPricePoint(Price[4]))
			{
				this.AMOUNT = Price[4];
				DETECT = true;
				reqAppsName();
			}
			else{popup("Sorry!","Unavailable price for : "+Price[4]);}
		}
		else
		{
			popup("Sorry","No Available Telco");
		}
		}
		}
		catch(ArrayIndexOutOfBoundsException e){ popup("Error","Please specify prices"); }
		
	}
	
	
	/**
	 * Overload for the voucher route, which needs no price; only a Country containing
	 * "IndoVoucher" goes on. AMOUNT and DETECT keep whatever an earlier call left, and the voucher
	 * dialog neither shows nor sends an amount.
	 */
	public void AseandcbPay(Context ctx, String Country, String Messages , String Item , String ForestID , String ForestKey)
	{
		this.CONTEXT = ctx; 
		this.MESSAGE = Messages;
		this.APP_ID = ForestID;
		this.APP_SECRET = ForestKey;
		// COUNTRY here is the caller's route name, not a country read from the SIM, so route names
		// such as "IndoVoucher" are valid values.
		this.COUNTRY = Country;
		this.ITEM = Item;
		if(COUNTRY.contains("IndoVoucher"))
		{
			reqAppsName();
		}
		else
		{
			popup("Sorry","No Available Telco");
		}
	}
	
	/**
	 * Manual overload: the caller names the route in Country and the price in Price, and DETECT is
	 * forced false so AseandcbProceed goes straight to the carrier or service dialog. Country is
	 * matched with contains, case-sensitively, so "West Malaysia" matches but "malaysia" does not.
	 * Branches are tried in this order, the same order AseandcbProceed uses, so a Country holding
	 * two route names takes the earlier branch.
	 */
	public void AseandcbPay(Context ctx, String Country, String Messages, String Price, String Item , String ForestID , String ForestKey)
	{
		this.CONTEXT = ctx; 
		this.MESSAGE = Messages;
		this.AMOUNT = Price;
		this.APP_ID = ForestID;
		this.APP_SECRET = ForestKey;
		this.COUNTRY = Country;
		this.ITEM = Item;
		this.DETECT = false;
		
		if(COUNTRY.contains("Malaysia"))
		{
			if(isMalayPricePoint(Price)){reqAppsName();}
			else{popup("Sorry!","Unavailable price for : "+Price);}
		}
		else if(COUNTRY.contains("Indonesia"))
		{
			if(Price.equals("1000") || Price.equals("2000") || Price.equals("3000") || Price.equals("5000") ||
					Price.equals("10000") || Price.equals("15000") || Price.equals("20000") || Price.equals("20000") || Price.equals("50000") ||
					Price.equals("100000") || Price.equals("500000")
					)
			{
				reqAppsName();
			}
			else{popup("Sorry!","Unavailable price for : "+Price);}
		}
		else if(COUNTRY.contains("Philippines") || COUNTRY.contains("Phillippines"))
		{
			// Country may hold either spelling shown. AseandcbProceed tests the same two
			// spellings, so either one reaches Philippines().
			if(Price.equals("10") || Price.equals("20"))
			{
				reqAppsName();
			}
			
			else{popup("Sorry!","Unavailable price for : "+Price);}
		}
		else if(COUNTRY.contains("Sri Lanka") || COUNTRY.contains("Lanka"))
		{
			// Any Country containing "Lanka" matches, which covers "Sri Lanka" as well.
			if(isLankaPricePoint(Price))
			{
				reqAppsName();
			}
			
			else{popup("Sorry!","Unavailable price for : "+Price);}
		}
		else if(COUNTRY.contains("IndoVoucher"))
		{
			// The voucher route skips the price check because the voucher dialog does not show an
			// amount or pass one on.
			reqAppsName();
		}
		else if(COUNTRY.contains("IndoATM"))
		{
			// IndoATM takes any amount that parses to a nonzero int below 20000000. "150000"
			// passes. "abc" parses to 0 and "25000000" is above the limit, so both show Invalid
			// Price.
			if(convertStringInt(Price) == 0 || convertStringInt(Price) >= 20000000)
			{
				popup("Sorry!","Invalid Price");
			}
			else
			{
				reqAppsName();
			}
		}
		else if(COUNTRY.contains("Singapore"))
		{
			if(isSingaporePricePoint(Price))
			{
				reqAppsName();
			}
			else{popup("Sorry!","Unavailable price for : "+Price);}
		}
		else
		{
			popup("Sorry","No Available Telco");
		}
	}
	
	
	/**
	 * Starts the title lookup on a background task and returns at once. The flow continues later
	 * in onPostExecute through AppsName. ForestID and ForestKey go into the query string as given.
	 * An AsyncTask instance can execute only once, so each call makes a new task.
	 */
	public void reqAppsName()
	{
		CallWebPageTask0 task0 = new CallWebPageTask0();
		// The task needs the context before execute, because onPreExecute builds its progress
		// dialog from it.
		task0.applicationContext = CONTEXT;
		String url1 = Aseandcb.SERVER + "/Game/API/GetTitle.aspx?forestID=" + APP_ID + "&forestKey=" + APP_SECRET;
		task0.execute(new String[] { url1 });                
	}
	
	/**
	 * Runs getRequest off the main thread and hands its text back on the main thread, where
	 * AppsName continues the flow.
	 */
	private class CallWebPageTask0 extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		protected Context applicationContext;
		
		@Override
		protected void onPreExecute() {
			// Shown on the main thread before the request starts. The true argument makes the
			// progress indicator indeterminate.
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
		}
		
		@Override
		protected String doInBackground(String... urls) {		
			String response = "";
			// getRequest returns connection and read failures as text, so AppsName can tell them
			// apart by substring.
			response = getRequest(urls[0]);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is cancelled before the result is handled, whether the result is
			// a title or a failure text.
			dialog.cancel();
			AppsName(result);
		}
	}

	/**
	 * Sorts the title answer by substring, in this order: the connect-failure text from
	 * getRequest, any answer containing "Error" (which includes request's read-failure text), and
	 * a not-found answer. Each of these ends the flow with a toast. Otherwise the second
	 * ;-separated part becomes APPS_NAME and AseandcbProceed runs. For "OK;Puzzle Land\n" the
	 * split gives ["OK","Puzzle Land\n"], and trim removes the newline that request() appended,
	 * leaving "Puzzle Land".
	 */
	public void AppsName(String app)
	{
		// The split runs before the checks, but only the last branch uses it.
		String[] splited = app.split(";");
		if(app.contains("Failed Connect"))
		{
			Toast.makeText(CONTEXT, app, Toast.LENGTH_SHORT).show();
		}
		else if(app.contains("Error"))
		{
			Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
		}
		else if(app.contains("Game not Exist"))
		{
			Toast.makeText(CONTEXT, "Game Not Exist", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The loop acts only at index 1, so parts after the second are ignored. With a
			// one-part answer APPS_NAME keeps its earlier value, and a null value shows as "null"
			// in the dialog titles.
			for(int i=0;i<splited.length;i++)
			{
				if(i != 0)
				{
					if(i == 1)
					{
						APPS_NAME = splited[i].trim();
					}
				}
			}
			AseandcbProceed();
		}
	}

	/**
	 * Routes by COUNTRY with contains. For Malaysia, Indonesia and Singapore, DETECT chooses
	 * between the service-choice dialog and the carrier dialog; the other routes open their dialog
	 * directly. It must run after APPS_NAME is set, since every dialog shows that title.
	 */
	public void AseandcbProceed()
	{
		if(COUNTRY.contains("Malaysia"))
		{
			if(DETECT){MalaysiaDetect();}
			else{Malaysia();}
			
		}
		else if(COUNTRY.contains("Indonesia"))
		{
			if(DETECT){IndonesiaDetect();}
			else{Indonesia();}
			
		}
		else if(COUNTRY.contains("Philippines") || COUNTRY.contains("Phillippines"))
		{
			Philippines();
		}
		else if(COUNTRY.contains("Sri Lanka") || COUNTRY.contains("Lanka"))
		{
			SriLanka();
		}
		else if(COUNTRY.contains("IndoVoucher"))
		{
			IndoVoucher();
		}
		else if(COUNTRY.contains("IndoATM"))
		{
			IndoAtm();
		}
		else if(COUNTRY.contains("Singapore"))
		{
			if(DETECT){SingaporeDetect();}
			else{Singapore();}
		}
		else
		{
			popup("Sorry","No Available Telco");
		}
	}
	
	
	/**
	 * Asks the user to pick a service before the carrier dialog. Only the DCB entry is offered,
	 * and choosing it opens Malaysia(), which reads the same fields.
	 */
	protected void MalaysiaDetect()
	{
		Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// DialogLayout creates fresh views on each call, so the findViewById lookups below resolve
		// within this dialog's own tree. The ids 1, 3, 4, 5, 10 and 21 must stay in step with the
		// ids set there.
		dialog.setContentView(DialogLayout());
		WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		// Both rotation branches set the same wrap-content size. With ROTATION_180 neither branch
		// runs, and the dialog keeps its theme's size.
		int orientation = mDisplay.getRotation();
		if(orientation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		
		TextView appTitle = (TextView)dialog.findViewById(1);
		TextView appPrice = (TextView)dialog.findViewById(3);
		TextView info = (TextView)dialog.findViewById(4);
		TextView service = (TextView)dialog.findViewById(5);
		
		// The layout's defaults talk about a telco; this dialog relabels the prompt and the
		// spinner label for a service choice.
		info.setText("Please Select Service to Continue");		
		service.setText("Service - ");
		
		appTitle.setText(ITEM + " ("+ APPS_NAME +")    ");
		
		// AMOUNT reads as hundredths of a ringgit: "50" shows RM 0.50, "100" shows RM 1 and
		// "10000" shows RM 100. An amount outside this chain leaves the single space DialogLayout
		// put in the price view.
		if(AMOUNT.equals("50")){appPrice.setText("RM 0.50");}
		else if(AMOUNT.equals("100")){appPrice.setText("RM 1");}
		else if(AMOUNT.equals("200")){appPrice.setText("RM 2");}
		else if(AMOUNT.equals("300")){appPrice.setText("RM 3");}
		else if(AMOUNT.equals("400")){appPrice.setText("RM 4");}
		else if(AMOUNT.equals("500")){appPrice.setText("RM 5");}
		else if(AMOUNT.equals("600")){appPrice.setText("RM 6");}
		else if(AMOUNT.equals("700")){appPrice.setText("RM 7");}
		else if(AMOUNT.equals("800")){appPrice.setText("RM 8");}
		else if(AMOUNT.equals("900")){appPrice.setText("RM 9");}
		else if(AMOUNT.equals("1000")){appPrice.setText("RM 10");}
		else if(AMOUNT.equals("2000")){appPrice.setText("RM 20");}
		else if(AMOUNT.equals("3000")){appPrice.setText("RM 30");}
		else if(AMOUNT.equals("4000")){appPrice.setText("RM 40");}
		else if(AMOUNT.equals("5000")){appPrice.setText("RM 50");}
		else if(AMOUNT.equals("10000")){appPrice.setText("RM 100");}

			
		final LinearLayout btnContinue = (LinearLayout)dialog.findViewById(21);
	
		
		ArrayList<String> serviceType = new ArrayList<String>();  
        serviceType.add("Select Service Type");
        serviceType.add("DCB");
        

        final Spinner spin = (Spinner) dialog.findViewById(10);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, 
       		 android.R.layout.simple_spinner_item, serviceType);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(spinnerArrayAdapter);
        // The spinner reports its initial selection, the placeholder at position 0, once it is
        // laid out. That greys the button and makes it unclickable until a real entry is picked.
        spin.setOnItemSelectedListener(new OnItemSelectedListener() {
     	
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				
				if(spin.getSelectedItem().toString().equals("Select Service Type")){
					
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				}
				else if(spin.getSelectedItem().toString().equals("DCB"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
        	
        });
        
        
        // The handler dismisses the dialog first and forwards only for DCB. Any other selection
        // just closes the dialog.
        btnContinue.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {


				dialog.dismiss();
				
				if(spin.getSelectedItem().toString().equals("DCB")){
					Malaysia();
				}
				
			}
		});

		
		dialog.setCancelable(true);
        dialog.show();
		
	}
	
	
	
	/**
	 * Service choice for Indonesia: DCB leads to Indonesia(), ATM to IndoAtm() and Voucher to
	 * IndoVoucher(). Each of these reads the same AMOUNT, ITEM and credential fields.
	 */
	protected void IndonesiaDetect()
	{
		Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();
		if(orientation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		
		TextView appTitle = (TextView)dialog.findViewById(1);
		TextView appPrice = (TextView)dialog.findViewById(3);
		TextView info = (TextView)dialog.findViewById(4);
		TextView service = (TextView)dialog.findViewById(5);
		
		 info.setText("Please Select Service to Continue");		
		 service.setText("Service - ");
		
		appTitle.setText(ITEM + " ("+ APPS_NAME +")    ");
		
		// The labels use a dot as the thousands separator: "15000" shows RP 15.000.
		if(AMOUNT.equals("1000")){appPrice.setText("RP 1.000");}
		else if(AMOUNT.equals("2000")){appPrice.setText("RP 2.000");}
		else if(AMOUNT.equals("3000")){appPrice.setText("RP 3.000");}
		else if(AMOUNT.equals("5000")){appPrice.setText("RP 5.000");}
		else if(AMOUNT.equals("10000")){appPrice.setText("RP 10.000");}
		else if(AMOUNT.equals("15000")){appPrice.setText("RP 15.000");}
		else if(AMOUNT.equals("20000")){appPrice.setText("RP 20.000");}
		else if(AMOUNT.equals("50000")){appPrice.setText("RP 50.000");}
		else if(AMOUNT.equals("100000")){appPrice.setText("RP 100.000");}
		else if(AMOUNT.equals("500000")){appPrice.setText("RP 500.000");}			
		 
		
		final LinearLayout btnContinue = (LinearLayout)dialog.findViewById(21);
	
		ArrayList<String> serviceType = new ArrayList<String>();  
        serviceType.add("Select Service Type");
        serviceType.add("DCB");
        serviceType.add("ATM");
        serviceType.add("Voucher");
        
        final Spinner spin = (Spinner) dialog.findViewById(10);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, 
       		 android.R.layout.simple_spinner_item, serviceType);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(spinnerArrayAdapter);
        spin.setOnItemSelectedListener(new OnItemSelectedListener() {
     	
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				
				if(spin.getSelectedItem().toString().equals("Select Service Type")){
					
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				}
				else if(spin.getSelectedItem().toString().equals("DCB"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
				else if(spin.getSelectedItem().toString().equals("ATM"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
				else if(spin.getSelectedItem().toString().equals("Voucher"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
        
        
        btnContinue.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {


				dialog.dismiss();
				
				if(spin.getSelectedItem().toString().equals("DCB")){
					Indonesia();
				}
				else if(spin.getSelectedItem().toString().equals("ATM"))
				{
					IndoAtm();
				}
				else if(spin.getSelectedItem().toString().equals("Voucher"))
				{
					IndoVoucher();
				}
				
			}
		});

		
		dialog.setCancelable(true);
        dialog.show();
		
	}
	
	/**
	 * Service-choice step for Singapore, with DCB as the only entry; choosing it leads to
	 * Singapore().
	 */
	protected void SingaporeDetect()
	{
		Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();
		if(orientation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		
		TextView appTitle = (TextView)dialog.findViewById(1);
		TextView appPrice = (TextView)dialog.findViewById(3);
		TextView info = (TextView)dialog.findViewById(4);
		TextView service = (TextView)dialog.findViewById(5);
		
		info.setText("Please Select Service to Continue");		
		service.setText("Service - ");

		
		appTitle.setText(ITEM + " ("+ APPS_NAME +")    ");
		
		// AMOUNT is in whole dollars here: "3" shows SGD 3.00. Only the thirteen values that
		// isSingaporePricePoint accepts get a label.
		if(AMOUNT.equals("3")){appPrice.setText("SGD 3.00");}
		else if(AMOUNT.equals("4")){appPrice.setText("SGD 4.00");}
		else if(AMOUNT.equals("5")){appPrice.setText("SGD 5.00");}
		else if(AMOUNT.equals("6")){appPrice.setText("SGD 6.00");}
		else if(AMOUNT.equals("7")){appPrice.setText("SGD 7.00");}
		else if(AMOUNT.equals("8")){appPrice.setText("SGD 8.00");}
		else if(AMOUNT.equals("9")){appPrice.setText("SGD 9.00");}
		else if(AMOUNT.equals("10")){appPrice.setText("SGD 10.00");}
		else if(AMOUNT.equals("20")){appPrice.setText("SGD 20.00");}
		else if(AMOUNT.equals("30")){appPrice.setText("SGD 30.00");}
		else if(AMOUNT.equals("40")){appPrice.setText("SGD 40.00");}
		else if(AMOUNT.equals("50")){appPrice.setText("SGD 50.00");}
		else if(AMOUNT.equals("100")){appPrice.setText("SGD 100.00");}
		
		
		final LinearLayout btnContinue = (LinearLayout)dialog.findViewById(21);
		
		ArrayList<String> serviceType = new ArrayList<String>();  
        serviceType.add("Select Service Type");
        serviceType.add("DCB");
        
        
        
        final Spinner spin = (Spinner) dialog.findViewById(10);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, 
       		 android.R.layout.simple_spinner_item, serviceType);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(spinnerArrayAdapter);
        spin.setOnItemSelectedListener(new OnItemSelectedListener() {
     	
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				
				if(spin.getSelectedItem().toString().equals("Select Service Type")){
					
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				}
				else if(spin.getSelectedItem().toString().equals("DCB"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
        	
        });
        
        
        btnContinue.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {


				dialog.dismiss();
				
				if(spin.getSelectedItem().toString().equals("DCB")){
					Singapore();
				}
				
			}
		});

		
		dialog.setCancelable(true);
        dialog.show();
		
	}
	
	
	/**
	 * Carrier dialog for Indonesia. The spinner's choices depend on AMOUNT, and the callback
	 * stores the chosen label in TELCO. Continue then hands AMOUNT and the credentials to the
	 * matching payment object and closes the dialog.
	 */
	public void Indonesia()
	{
		Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();
		if(orientation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		
		TextView appTitle = (TextView)dialog.findViewById(1);
		TextView appPrice = (TextView)dialog.findViewById(3);
		
		
		appTitle.setText(ITEM + " ("+ APPS_NAME +")    ");
		
		if(AMOUNT.equals("1000")){appPrice.setText("RP 1.000");}
		else if(AMOUNT.equals("2000")){appPrice.setText("RP 2.000");}
		else if(AMOUNT.equals("3000")){appPrice.setText("RP 3.000");}
		else if(AMOUNT.equals("5000")){appPrice.setText("RP 5.000");}
		else if(AMOUNT.equals("10000")){appPrice.setText("RP 10.000");}
		else if(AMOUNT.equals("15000")){appPrice.setText("RP 15.000");}
		else if(AMOUNT.equals("20000")){appPrice.setText("RP 20.000");}
		else if(AMOUNT.equals("50000")){appPrice.setText("RP 50.000");}
		else if(AMOUNT.equals("100000")){appPrice.setText("RP 100.000");}
		else if(AMOUNT.equals("500000")){appPrice.setText("RP 500.000");}
		
		
		// Both payment objects are created up front and captured by the click handler; only the
		// one matching TELCO is used.
		final Telkomsel tel = new Telkomsel();
		final PulsaXL pxl = new PulsaXL();
		final LinearLayout btnContinue = (LinearLayout)dialog.findViewById(21);
		
		// The two checks are separate ifs, not else-if, but TELCO holds one label at a time, so at
		// most one of them fires. The dialog closes only when a payment call is made, so it stays
		// open if TELCO holds a label from another dialog.
		btnContinue.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(TELCO.contains("Telkomsel"))
				{
					tel.TelkomselPay(CONTEXT, APP_ID, APP_SECRET, AMOUNT);
					dialog.dismiss();
				}
				if(TELCO.contains("PulsaXL"))
				{
					pxl.PulsaXLPayment(CONTEXT, MESSAGE, AMOUNT, ITEM, APP_ID, APP_SECRET);
					dialog.dismiss();
				}
			}
		});
		
		ArrayList<String> telco = new ArrayList<String>();
		
		// AMOUNT decides which carriers are offered. 1000, 2000, 3000, 5000 and 15000 offer only
		// the first carrier label, and 20000 and above offer only the second. Any other accepted
		// amount, which here is 10000, offers both.
		if(AMOUNT.equals("1000") ||AMOUNT.equals("2000") || AMOUNT.equals("3000") || AMOUNT.equals("5000") ||
				AMOUNT.equals("15000"))
		{
			telco.add("Select Telco");
			telco.add("Telkomsel");
		}
		else if(AMOUNT.equals("20000") || AMOUNT.equals("50000") ||
				AMOUNT.equals("100000") || AMOUNT.equals("500000"))
		{
			telco.add("Select Telco");
			telco.add("PulsaXL");
		}
		else
		{
			telco.add("Select Telco");
			telco.add("Telkomsel");
			telco.add("PulsaXL");
		}
        
        
        
        final Spinner spin = (Spinner) dialog.findViewById(10);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, 
       		 android.R.layout.simple_spinner_item, telco);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(spinnerArrayAdapter);
        spin.setOnItemSelectedListener(new OnItemSelectedListener() {
     	
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				
				if(spin.getSelectedItem().toString().equals("Select Telco")){
					
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				}
				else if(spin.getSelectedItem().toString().equals("Telkomsel"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					// Writing TELCO here, not in the click handler, is what links the spinner to
					// the Continue button; the handler reads only this field.
					TELCO = "Telkomsel";
				}
				else if(spin.getSelectedItem().toString().equals("PulsaXL"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "PulsaXL";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
        
        
        
		
		dialog.setCancelable(true);
        dialog.show();
        
        
        
       
		
		
	}
	
	/**
	 * Carrier dialog for Malaysia. Unlike the other carrier dialogs, its Continue handler reads
	 * the spinner's label directly and does not use TELCO.
	 */
	public void Malaysia()
	{
		Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();
		if(orientation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		
		TextView appTitle = (TextView)dialog.findViewById(1);
		TextView appPrice = (TextView)dialog.findViewById(3);
		
		appTitle.setText(ITEM + " ("+ APPS_NAME +")    ");
		
		if(AMOUNT.equals("50")){appPrice.setText("RM 0.50");}
		else if(AMOUNT.equals("100")){appPrice.setText("RM 1");}
		else if(AMOUNT.equals("200")){appPrice.setText("RM 2");}
		else if(AMOUNT.equals("300")){appPrice.setText("RM 3");}
		else if(AMOUNT.equals("400")){appPrice.setText("RM 4");}
		else if(AMOUNT.equals("500")){appPrice.setText("RM 5");}
		else if(AMOUNT.equals("600")){appPrice.setText("RM 6");}
		else if(AMOUNT.equals("700")){appPrice.setText("RM 7");}
		else if(AMOUNT.equals("800")){appPrice.setText("RM 8");}
		else if(AMOUNT.equals("900")){appPrice.setText("RM 9");}
		else if(AMOUNT.equals("1000")){appPrice.setText("RM 10");}
		else if(AMOUNT.equals("2000")){appPrice.setText("RM 20");}
		else if(AMOUNT.equals("3000")){appPrice.setText("RM 30");}
		else if(AMOUNT.equals("4000")){appPrice.setText("RM 40");}
		else if(AMOUNT.equals("5000")){appPrice.setText("RM 50");}
		else if(AMOUNT.equals("10000")){appPrice.setText("RM 100");}
		
		// Each payment object is used only when its label is the current spinner selection at
		// click time.
		final TuneTalk tu = new TuneTalk();
		final Celcom cel = new Celcom();
		final Maxis max = new Maxis();
		
		final LinearLayout btnContinue = (LinearLayout)dialog.findViewById(21);
		
		ArrayList<String> telco = new ArrayList<String>();  
        // AMOUNT "50" offers only the first carrier label. 600, 700, 900, 1000 and above offer
        // only the second. The rest, 100 to 500 and 800, offer both.
        if(AMOUNT.equals("50"))
        {
        	telco.add("Select Telco");
        	telco.add("TuneTalk");
        }
        
        else if(AMOUNT.equals("600") || AMOUNT.equals("700") || AMOUNT.equals("900") || AMOUNT.equals("1000")
        || AMOUNT.equals("2000") || AMOUNT.equals("3000") || AMOUNT.equals("4000") || AMOUNT.equals("5000") || AMOUNT.equals("10000"))
        {
        	telco.add("Select Telco");
        	telco.add("Maxis");
        }
        else
        {
        	telco.add("Select Telco");
        	telco.add("TuneTalk");
        	telco.add("Maxis");
        }
        
        
        final Spinner spin = (Spinner) dialog.findViewById(10);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, 
       		 android.R.layout.simple_spinner_item, telco);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(spinnerArrayAdapter);
        spin.setOnItemSelectedListener(new OnItemSelectedListener() {
     	
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				
				if(spin.getSelectedItem().toString().equals("Select Telco")){
					
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				}
				else if(spin.getSelectedItem().toString().equals("TuneTalk"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
				else if(spin.getSelectedItem().toString().equals("Celcom"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
				else if(spin.getSelectedItem().toString().equals("Maxis"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
        
        
        
        btnContinue.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {


				dialog.dismiss();
				
				if(spin.getSelectedItem().toString().equals("TuneTalk")){
					tu.TuneTalkPay(CONTEXT, MESSAGE, AMOUNT, ITEM, APP_ID, APP_SECRET);
				}
				else if(spin.getSelectedItem().toString().equals("Celcom")){
					cel.CelcomPay(CONTEXT, MESSAGE, AMOUNT, ITEM, APP_ID, APP_SECRET);
				}
				else if(spin.getSelectedItem().toString().equals("Maxis")){
					// This call takes ITEM, a fixed reference string, APPS_NAME, the amount as an
					// int and APP_ID, but not APP_SECRET. parseInt succeeds because AMOUNT has
					// passed isMalayPricePoint, which accepts only digit strings.
					max.MaxisPay(CONTEXT, ITEM, "12345", APPS_NAME, Integer.parseInt(AMOUNT), APP_ID);
				}
				
			}
		});

		
		dialog.setCancelable(true);
        dialog.show();
		
	}
	
	/**
	 * Carrier dialog for Singapore with a single carrier label. The selection reaches the Continue
	 * handler through TELCO, as in the other dialogs.
	 */
	public void Singapore()
	{
		Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();
		if(orientation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		
		TextView appTitle = (TextView)dialog.findViewById(1);
		TextView appPrice = (TextView)dialog.findViewById(3);
		
		appTitle.setText(ITEM + " ("+ APPS_NAME +")    ");
		
		if(AMOUNT.equals("3")){appPrice.setText("SGD 3.00");}
		else if(AMOUNT.equals("4")){appPrice.setText("SGD 4.00");}
		else if(AMOUNT.equals("5")){appPrice.setText("SGD 5.00");}
		else if(AMOUNT.equals("6")){appPrice.setText("SGD 6.00");}
		else if(AMOUNT.equals("7")){appPrice.setText("SGD 7.00");}
		else if(AMOUNT.equals("8")){appPrice.setText("SGD 8.00");}
		else if(AMOUNT.equals("9")){appPrice.setText("SGD 9.00");}
		else if(AMOUNT.equals("10")){appPrice.setText("SGD 10.00");}
		else if(AMOUNT.equals("20")){appPrice.setText("SGD 20.00");}
		else if(AMOUNT.equals("30")){appPrice.setText("SGD 30.00");}
		else if(AMOUNT.equals("40")){appPrice.setText("SGD 40.00");}
		else if(AMOUNT.equals("50")){appPrice.setText("SGD 50.00");}
		else if(AMOUNT.equals("100")){appPrice.setText("SGD 100.00");}
		
		final M1 m1 = new M1();
		
		final LinearLayout btnContinue = (LinearLayout)dialog.findViewById(21);
		
		btnContinue.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			if(TELCO.contains("StarHub")){
			dialog.dismiss();
			}
			else if(TELCO.contains("M1 Post-Paid")){	
			// parseInt succeeds here for the same reason as in Malaysia(): AMOUNT has already
			// passed isSingaporePricePoint.
			m1.M1Pay(CONTEXT, ITEM, "12345", APPS_NAME, Integer.parseInt(AMOUNT), APP_ID);
			dialog.dismiss();
			}
		}
			});
		
		String[] telco = {"Select Telco","M1 Post-Paid"};
        
        final Spinner spin = (Spinner) dialog.findViewById(10);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, 
       		 android.R.layout.simple_spinner_item, telco);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(spinnerArrayAdapter);
        spin.setOnItemSelectedListener(new OnItemSelectedListener() {
     	
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				
				if(spin.getSelectedItem().toString().equals("Select Telco")){
					
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				}
				else if(spin.getSelectedItem().toString().equals("StarHub"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "StarHub";
				}
				else if(spin.getSelectedItem().toString().equals("M1 Post-Paid"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "M1 Post-Paid";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
        
        
		
		dialog.setCancelable(true);
        dialog.show();
		
	}
	
	
	
	
	
	
	/**
	 * Carrier dialog for the Philippines. AMOUNT is shown as whole pesos ("10" as PHP 10) and
	 * passed unchanged, with ForestID and ForestKey, to the payment object.
	 */
	public void Philippines()
	{
		Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();
		if(orientation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		
		TextView appTitle = (TextView)dialog.findViewById(1);
		TextView appPrice = (TextView)dialog.findViewById(3);
		
		appTitle.setText(ITEM + " ("+ APPS_NAME +")    ");
		
		// Labels cover 5, 10, 15 and 20, while the entry checks in this class let only 10 and 20
		// through.
		if(AMOUNT.equals("5")){appPrice.setText("PHP 5");}
		else if(AMOUNT.equals("10")){appPrice.setText("PHP 10");}
		else if(AMOUNT.equals("15")){appPrice.setText("PHP 15");}
		else if(AMOUNT.equals("20")){appPrice.setText("PHP 20");}
		
		final Globe globe = new Globe();
		
		final LinearLayout btnContinue = (LinearLayout)dialog.findViewById(21);
		
		btnContinue.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			if(TELCO.contains("Globe")){
				globe.GlobePay(CONTEXT, APP_ID, APP_SECRET, AMOUNT);
				dialog.dismiss();
			}
			
			
		}
		});
		
		// With one carrier label after the placeholder, the button becomes clickable only once
		// that label is picked.
		String[] telco = {"Select Telco","Globe"};
        
        final Spinner spin = (Spinner) dialog.findViewById(10);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, 
       		 android.R.layout.simple_spinner_item, telco);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(spinnerArrayAdapter);
        spin.setOnItemSelectedListener(new OnItemSelectedListener() {
     	
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				
				if(spin.getSelectedItem().toString().equals("Select Telco")){
					
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				}
				else if(spin.getSelectedItem().toString().equals("Globe"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Globe";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
        
        
		
		dialog.setCancelable(true);
        dialog.show();
		
		
	}
	
	/**
	 * Carrier dialog for Sri Lanka. The price label is built from AMOUNT as it is, so "150" shows
	 * LKR 150. The single carrier label leads to the payment object, which gets MESSAGE, AMOUNT,
	 * ITEM and the credentials.
	 */
	public void SriLanka()
	{
		Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();
		if(orientation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		
		TextView appTitle = (TextView)dialog.findViewById(1);
		TextView appPrice = (TextView)dialog.findViewById(3);
		
		appTitle.setText(ITEM + " ("+ APPS_NAME +")    ");
		
		appPrice.setText("LKR "+AMOUNT);
		
		final AxiataDialog axiataDialog = new AxiataDialog();
		
		final LinearLayout btnContinue = (LinearLayout)dialog.findViewById(21);
		
		btnContinue.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			if(TELCO.contains("Dialog")){
				axiataDialog.DialogPay(CONTEXT, MESSAGE, AMOUNT, ITEM, APP_ID, APP_SECRET);
				dialog.dismiss();
			}		
		}
			});
		
		String[] telco = {"Select Telco","Dialog"};
        
        final Spinner spin = (Spinner) dialog.findViewById(10);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, 
       		 android.R.layout.simple_spinner_item, telco);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(spinnerArrayAdapter);
        spin.setOnItemSelectedListener(new OnItemSelectedListener() {
     	
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				
				if(spin.getSelectedItem().toString().equals("Select Telco")){
					
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				}
				else if(spin.getSelectedItem().toString().equals("Dialog"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Dialog";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
        
        
		
		dialog.setCancelable(true);
        dialog.show();
	}
	
	/**
	 * Voucher route for Indonesia. No amount is shown or sent; the user picks one of three voucher
	 * labels, and the matching object gets MESSAGE, ITEM and the credentials.
	 */
	public void IndoVoucher()
	{
		Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();
		if(orientation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		
		TextView promptMsg = (TextView) dialog.findViewById(4);
		TextView selectMsg = (TextView) dialog.findViewById(5);
	
		// Same relabelling as in the detect dialogs, since the choice here is a voucher type, not
		// a carrier.
		promptMsg.setText("Please Select Service to Continue");
		selectMsg.setText("Service - ");
		
		TextView appTitle = (TextView)dialog.findViewById(1);
		TextView appPrice = (TextView)dialog.findViewById(3);
		
		appTitle.setText(ITEM + " ("+ APPS_NAME +")    ");
		
		appPrice.setText("IDR PRICE");
		// INVISIBLE keeps the price view's space in the layout, so the title row is laid out as in
		// the priced dialogs.
		appPrice.setVisibility(View.INVISIBLE);
		
		final Smartfren smartfren = new Smartfren();
		final Sevelin sevelin = new Sevelin();
		final XLVoucher xlVoucher = new XLVoucher();
		
		final LinearLayout btnContinue = (LinearLayout)dialog.findViewById(21);
		
		btnContinue.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			if(TELCO.contains("Smartfren")){
				smartfren.SmartfrenVoucher(CONTEXT, MESSAGE, ITEM, APP_ID, APP_SECRET);
				dialog.dismiss();
			}
			else if(TELCO.contains("Sevelin")){
				sevelin.SevelinVoucherPayment(CONTEXT, MESSAGE, ITEM, APP_ID, APP_SECRET);
				dialog.dismiss();
			}
			else if(TELCO.contains("XLVoucher")){
				xlVoucher.XLVoucherPayment(CONTEXT, MESSAGE, ITEM, APP_ID, APP_SECRET);
				dialog.dismiss();
			}
		}
			});
		
		ArrayList<String> telco = new ArrayList<String>(); 
		// The placeholder here reads "Select Service", so the callback below compares against that
		// text instead of "Select Telco". The two strings must match for the button to grey out.
		telco.add("Select Service");
		telco.add("Smartfren");
		telco.add("Sevelin");
		telco.add("XLVoucher");
		
		final Spinner spin = (Spinner) dialog.findViewById(10);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, 
       		 android.R.layout.simple_spinner_item, telco);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(spinnerArrayAdapter);
        spin.setOnItemSelectedListener(new OnItemSelectedListener() {
     	
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				
				if(spin.getSelectedItem().toString().equals("Select Service")){
					
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				}
				else if(spin.getSelectedItem().toString().equals("Smartfren"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Smartfren";
				}
				else if(spin.getSelectedItem().toString().equals("Sevelin"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Sevelin";
				}
				else if(spin.getSelectedItem().toString().equals("XLVoucher"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "XLVoucher";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
        
        
		
		dialog.setCancelable(true);
        dialog.show();
		
	}
	
	/**
	 * ATM route for Indonesia. The amount is shown raw after the currency prefix ("150000" as IDR
	 * 150000). Continue passes AMOUNT first, then MESSAGE, ITEM and the credentials, to the chosen
	 * bank object.
	 */
	public void IndoAtm()
	{
		Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();
		if(orientation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());	
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		
		TextView promptMsg = (TextView) dialog.findViewById(4);
		TextView selectMsg = (TextView) dialog.findViewById(5);
	
		promptMsg.setText("Please Select Service to Continue");
		selectMsg.setText("Service - ");
		
		TextView appTitle = (TextView)dialog.findViewById(1);
		TextView appPrice = (TextView)dialog.findViewById(3);
		
		appTitle.setText(ITEM + " ("+ APPS_NAME +")    ");
		
		String currency = "IDR ";
		String price = currency.concat(AMOUNT);
		
		appPrice.setText(price);
		
		final ATMBCA atmbca = new ATMBCA();
		final ATMBersama atmBersama = new ATMBersama();
		
		final LinearLayout btnContinue = (LinearLayout)dialog.findViewById(21);
		
		btnContinue.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			// TELCO is matched with contains, and neither bank label contains the other, so each
			// label reaches only its own branch.
			if(TELCO.contains("ATM BCA")){
				atmbca.AtmBcaPayment(CONTEXT, AMOUNT, MESSAGE, ITEM, APP_ID, APP_SECRET);
				dialog.dismiss();
			}
			else if(TELCO.contains("ATM Bersama")){
				atmBersama.ATMBersamaPayment(CONTEXT, AMOUNT, MESSAGE, ITEM, APP_ID, APP_SECRET);
				dialog.dismiss();
			}
			
		}
			});
		
		ArrayList<String> telco = new ArrayList<String>(); 
		telco.add("Select Service");
		telco.add("ATM BCA");
		telco.add("ATM Bersama");
		
		final Spinner spin = (Spinner) dialog.findViewById(10);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, 
       		 android.R.layout.simple_spinner_item, telco);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(spinnerArrayAdapter);
        spin.setOnItemSelectedListener(new OnItemSelectedListener() {
     	
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				
				if(spin.getSelectedItem().toString().equals("Select Service")){
					
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				}
				else if(spin.getSelectedItem().toString().equals("ATM BCA"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "ATM BCA";
				}
				else if(spin.getSelectedItem().toString().equals("ATM Bersama"))
				{
					
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "ATM Bersama";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
        
        
		
		dialog.setCancelable(true);
        dialog.show();
		
	}
	
	/**
	 * Performs a blocking GET and returns the body text. Any exception thrown while executing
	 * turns into the fixed failure text that AppsName looks for. Android does not allow network
	 * calls on the main thread, which is why CallWebPageTask0 calls this from doInBackground.
	 */
	public String getRequest(String Url) {

		String sret = "";
		HttpClient client = new DefaultHttpClient();

		HttpGet request = new HttpGet(Url);

		try {
			HttpResponse response = client.execute(request);
			sret = request(response);
		} catch (Exception ex) {
			sret = "Failed Connect to server!";
		} finally {
			// The connection manager is shut down in finally, after success and failure alike, so
			// each call's client is used once and then released.
			client.getConnectionManager().shutdown();
		}
		return sret;
	}

	/**
	 * Reads the whole entity line by line and appends a newline after each line, so "a\r\nb"
	 * becomes "a\nb\n". InputStreamReader uses the platform's default charset. Any failure,
	 * including a response with no entity, returns "Error".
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
			result = "Error";
		}

		return result;
	}
	
	/**
	 * Builds the shared dialog view tree in code and tags the views that callers look up: 1 title,
	 * 3 price, 4 prompt, 5 spinner label, 10 spinner, 21 Continue button container. The tree is a
	 * vertical stack of the title/price row, the prompt, the label/spinner row and a bottom row
	 * with the brand text and the button. Margins here are raw pixels, whereas popUpBuilder scales
	 * its sizes by density.
	 */
	public LinearLayout DialogLayout()
	{
		
		TextView appTitle = new TextView(CONTEXT);
		appTitle.setId(1);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		appTitle.setLayoutParams(lparams);
		
		appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		appTitle.setText("Apps Name");
		appTitle.setTextColor(Color.BLACK);
		
		LinearLayout layout1 = new LinearLayout(CONTEXT);
		layout1.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		// layout1's weight of 1 lets the title column take the row's spare width, which pushes the
		// price view to the right edge.
		lparams1.setMargins(30, 20, 0, 0);
		layout1.setLayoutParams(lparams1);
		layout1.addView(appTitle);
		
		
		TextView itemPrice= new TextView(CONTEXT);
		itemPrice.setId(3);
		LinearLayout.LayoutParams lparams2= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		lparams2.setMargins(5, 20, 30, 0);
		itemPrice.setLayoutParams(lparams2);
		
		itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		itemPrice.setText(" ");
		itemPrice.setTextColor(Color.parseColor("#47ae33"));
		
		LinearLayout layout2 = new LinearLayout(CONTEXT);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams3.setMargins(0, 0, 0, 10);
		layout2.setLayoutParams(lparams3);
		layout2.addView(layout1);
		layout2.addView(itemPrice);
		
		final TextView txtinfo = new TextView(CONTEXT);
		txtinfo.setId(4);
		LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtParam.setMargins(30, 10, 30, 0);
		txtinfo.setLayoutParams(txtParam);
		
		txtinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtinfo.setText("Please Select Telco to Continue");
		txtinfo.setTextColor(Color.GRAY);
		
		final TextView txtTelco= new TextView(CONTEXT);
		txtTelco.setId(5);
		LinearLayout.LayoutParams lparams4= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		txtTelco.setLayoutParams(lparams4);
		txtTelco.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txtTelco.setText("Telco - ");
		txtTelco.setGravity(Gravity.CENTER);
		txtTelco.setTextColor(Color.BLACK);
		
		// A width of 0 with weight 1 makes the spinner take whatever width its row has left after
		// the label.
		final Spinner spin = new Spinner(CONTEXT);
		spin.setId(10);
		LinearLayout.LayoutParams lparams5= new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		spin.setLayoutParams(lparams5);
		spin.setPrompt("Choose Telco");
		
		LinearLayout layout3 = new LinearLayout(CONTEXT);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparams6 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 100-pixel bottom margin sets the gap between the spinner row and the button row.
		lparams6.setMargins(30, 0, 30, 100);
		layout3.setLayoutParams(lparams6);
		layout3.addView(txtTelco);
		layout3.addView(spin);
		
		// Weight 1 on this text and on the button container splits the bottom row's spare width
		// between them.
		final TextView txtAsean = new TextView(CONTEXT);
		LinearLayout.LayoutParams txtAseanParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,1.0f);
		
		txtAsean.setLayoutParams(txtAseanParam);
		txtAsean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtAsean.setText("AseanDCB");
		txtAsean.setGravity(Gravity.CENTER);
		txtAsean.setTextColor(Color.GRAY);
		
		// The visible CONTINUE text is a plain TextView. Clicks go to its parent container with id
		// 21, which the dialogs grey out and disable.
		TextView btContinue = new TextView(CONTEXT);
		LinearLayout.LayoutParams btConParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btConParam.setMargins(5, 10, 5, 10);
		btContinue.setLayoutParams(btConParam);
		
		btContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btContinue.setText("CONTINUE");
		btContinue.setTextColor(Color.WHITE);
		
		
		LinearLayout btn_continue = new LinearLayout(CONTEXT);
		btn_continue.setId(21);
		btn_continue.setOrientation(LinearLayout.VERTICAL);
		// Starts green; each dialog's spinner callback switches it to grey for the placeholder
		// entry.
		btn_continue.setBackgroundColor(Color.parseColor("#47ae33"));
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
		btnParams.setMargins(5, 0, 30, 0);
		btn_continue.setLayoutParams(btnParams);
		btn_continue.setGravity(Gravity.CENTER);
		btn_continue.addView(btContinue);
		
		
		LinearLayout layoutBot = new LinearLayout(CONTEXT);
		layoutBot.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparamz.setMargins(0, 0, 0,30);
		layoutBot.setLayoutParams(lparamz);
		layoutBot.addView(txtAsean);
		layoutBot.addView(btn_continue);
		
		LinearLayout layout4 = new LinearLayout(CONTEXT);
		layout4.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout4.setLayoutParams(lparams7);
		layout4.addView(layout2);
		layout4.addView(txtinfo);
		layout4.addView(layout3);
		layout4.addView(layoutBot);
		
		return layout4;
	}
	
	/**
	 * Returns 0 for anything Integer.parseInt rejects, such as "", "12.5" or a value above
	 * 2147483647. Callers therefore treat 0 as meaning either zero or not a number.
	 */
	public int convertStringInt (String value)
	{
		 try{
			 return Integer.parseInt(value);
		 }
		 catch(Exception e) {
			 return 0;
		 }
	}
	
	/**
	 * Returns the SIM's ISO country code in upper case, such as "MY". If the lookup throws, it
	 * shows a popup with the exception text and returns null.
	 */
	protected String getCountryID() {
		String CountryID = "";
		try {
			TelephonyManager manager = (TelephonyManager) CONTEXT
					.getSystemService(Context.TELEPHONY_SERVICE);
			CountryID = manager.getSimCountryIso().toUpperCase();
		} catch (Exception e) {
			CountryID = null;
			popup("Error","No Sim :"+e.toString());
		}
		return CountryID;
	}
	
	/**
	 * Same lookup, but it reaches the telephony service through the given context. The failure
	 * popup is still built from the CONTEXT field.
	 */
	public String getCountryID(Context ctx) {
		String CountryID = "";
		try {
			TelephonyManager manager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			CountryID = manager.getSimCountryIso().toUpperCase();
		} catch (Exception e) {
			CountryID = null;
			popup("Error","No Sim :"+e.toString());
		}
		return CountryID;
	}
	
	/**
	 * Maps the code to one of five country names and anything else to null. getCountryID runs
	 * again for each comparison, so one lookup can query telephony up to six times. A failure on
	 * the first call shows its popup and returns null at once.
	 */
	protected String getCountry()
	{
		String Country = "";
		if(getCountryID() == null){ Country = null;}
		else if(getCountryID().equalsIgnoreCase("MY")){ Country = "Malaysia";}
		else if(getCountryID().equalsIgnoreCase("ID")){ Country = "Indonesia";}
		else if(getCountryID().equalsIgnoreCase("PH")){ Country = "Philippines";}
		else if(getCountryID().equalsIgnoreCase("SG")){ Country = "Singapore";}
		else if(getCountryID().equalsIgnoreCase("LK")){ Country = "Sri Lanka";}
		else { Country = null; }
		return Country;
	}
	
	/**
	 * Context-taking twin of getCountry. It does not store ctx in CONTEXT.
	 */
	public String getCountry(Context ctx)
	{
		String Country = "";
		if(getCountryID(ctx) == null){ Country = null;}
		else if(getCountryID(ctx).equalsIgnoreCase("MY")){ Country = "Malaysia";}
		else if(getCountryID(ctx).equalsIgnoreCase("ID")){ Country = "Indonesia";}
		else if(getCountryID(ctx).equalsIgnoreCase("PH")){ Country = "Philippines";}
		else if(getCountryID(ctx).equalsIgnoreCase("SG")){ Country = "Singapore";}
		else if(getCountryID(ctx).equalsIgnoreCase("LK")){ Country = "Sri Lanka";}
		else { Country = null; }
		return Country;
	}
	
	/**
	 * Shows a one-button message dialog built by popUpBuilder. Its views are found by the ids 1, 2
	 * and 3 set there, and the button only dismisses the dialog.
	 */
	protected void popup(String title , String message)
	{
		
        
		final Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(popUpBuilder());
		
		TextView title_tv = (TextView) dialog.findViewById(1);
		title_tv.setText(title);
			
		TextView message_tv = (TextView) dialog.findViewById(2);
		message_tv.setText(message);
		
		Button continue_btn = (Button)dialog.findViewById(3);
		
		continue_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {				
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Unlike DialogLayout, sizes here are given in dp and converted to pixels with the screen
	 * density. At density 2.0, 30 * 2.0 + 0.5 = 60.5, which the int cast truncates to 60 px; at
	 * 1.5, 45.5 becomes 45. Adding 0.5 before the cast rounds positive values to the nearest
	 * pixel.
	 */
	protected LinearLayout popUpBuilder()
	{
		
		float scale = CONTEXT.getResources().getDisplayMetrics().density;
		
		TextView title_tv = new TextView(CONTEXT);
		title_tv.setId(1);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		title_tv.setLayoutParams(lparams);
		
		title_tv.setGravity(Gravity.CENTER);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		title_tv.setText("Title");
		title_tv.setTextColor(Color.BLACK);
				
		TextView message_tv = new TextView(CONTEXT);
		message_tv.setId(2);
		LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtParam.setMargins(
				(int) (30 * scale + 0.5f), 
				(int) (20 * scale + 0.5f), 
				(int) (30 * scale + 0.5f), 
				(int) (30 * scale + 0.5f));
		txtParam.gravity = Gravity.CENTER_HORIZONTAL;
		message_tv.setLayoutParams(txtParam);
		
		message_tv.setGravity(Gravity.CENTER);
		message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message_tv.setText("This is the message that is going to be displayed");
		message_tv.setTextColor(Color.GRAY);
		
		Button continue_btn = new Button(CONTEXT);
		continue_btn.setId(3);
		LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		btnParam.setMargins(0, 
				(int) (10 * scale + 0.5f), 0, 
				(int) (10 * scale + 0.5f));
		btnParam.gravity = Gravity.CENTER_HORIZONTAL;
		continue_btn.setLayoutParams(btnParam);
		continue_btn.setPadding(
				(int) (3 * scale + 0.5f), 0, 
				(int) (3 * scale + 0.5f), 
				0);
		continue_btn.setBackgroundColor(Color.parseColor("#47ae33"));	
		continue_btn.setText("CONTINUE");
		continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);		
		continue_btn.setTextColor(Color.WHITE);
		
	    LinearLayout layoutBot = new LinearLayout(CONTEXT);
	    layoutBot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparamz.setMargins(
				0, 
				(int) (30 * scale + 0.5f), 
				0, 
				(int) (30 * scale + 0.5f));
		lparamz.gravity = Gravity.CENTER_HORIZONTAL;
		layoutBot.setLayoutParams(lparamz);
		layoutBot.addView(title_tv);
		layoutBot.addView(message_tv);
		layoutBot.addView(continue_btn);
		
		LinearLayout mainLayout = new LinearLayout(CONTEXT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(lparams7);
		mainLayout.addView(layoutBot);
		
		return mainLayout;
	}
	
	/**
	 * Accepts the sixteen Malaysian amounts that MalaysiaDetect and Malaysia() label, from "50" to
	 * "10000". Strings must match exactly apart from case, so "050" and "50.00" fail.
	 */
	protected boolean isMalayPricePoint(String AMOUNT)
	{
		if(AMOUNT.equalsIgnoreCase("50") || AMOUNT.equalsIgnoreCase("100") || AMOUNT.equalsIgnoreCase("200") ||
				AMOUNT.equalsIgnoreCase("300") || AMOUNT.equalsIgnoreCase("400") || AMOUNT.equalsIgnoreCase("500") ||
				AMOUNT.equalsIgnoreCase("600") || AMOUNT.equalsIgnoreCase("700") || AMOUNT.equalsIgnoreCase("800") ||
				AMOUNT.equalsIgnoreCase("900") || AMOUNT.equalsIgnoreCase("1000") || AMOUNT.equalsIgnoreCase("2000") ||
				AMOUNT.equalsIgnoreCase("3000") || AMOUNT.equalsIgnoreCase("4000") || AMOUNT.equalsIgnoreCase("5000") ||
				AMOUNT.equalsIgnoreCase("10000"))
		{
			return true;
		}
		else return false;
	}
	
	/**
	 * Accepts the thirteen whole-dollar amounts that the Singapore dialogs label.
	 */
	protected boolean isSingaporePricePoint(String Price)
	{
		if(Price.equals("3") || Price.equals("4") || Price.equals("5") ||
				Price.equals("6") || Price.equals("7") || Price.equals("8") ||
				Price.equals("9") || Price.equals("10") || Price.equals("20") ||
				Price.equals("30") || Price.equals("40") || Price.equals("50") ||
				Price.equals("100"))
		{
			return true;
		}
		else return false;
	}
	
	/**
	 * Accepts nineteen amounts from "50" to "2500". SriLanka() shows any accepted amount as LKR
	 * followed by its digits.
	 */
	protected boolean isLankaPricePoint(String Price)
	{
		if(Price.equalsIgnoreCase("50") || Price.equalsIgnoreCase("60") || Price.equalsIgnoreCase("70") ||
				Price.equalsIgnoreCase("80") || Price.equalsIgnoreCase("90") || Price.equalsIgnoreCase("100") ||
				Price.equalsIgnoreCase("150") || Price.equalsIgnoreCase("200") || Price.equalsIgnoreCase("300") ||
				Price.equalsIgnoreCase("400") || Price.equalsIgnoreCase("500") || Price.equalsIgnoreCase("600") ||
				Price.equalsIgnoreCase("700") || Price.equalsIgnoreCase("800") || Price.equalsIgnoreCase("900") ||
				Price.equalsIgnoreCase("1000") || Price.equalsIgnoreCase("1500") || Price.equalsIgnoreCase("2000") ||
				Price.equalsIgnoreCase("2500"))
		{
			return true;
		}
		else return false;
	}
	
	/**
	 * Also stores ctx in CONTEXT, which later dialogs and popups use. Since getCountry returns
	 * only the five names listed here or null, the result is true exactly when the SIM code is MY,
	 * ID, PH, SG or LK.
	 */
	public boolean isCountryAvailable(Context ctx)
	{
		this.CONTEXT = ctx; 
		String Country = getCountry();
		if(Country == null){return false;}
		else if(Country.equalsIgnoreCase("Malaysia") || Country.equalsIgnoreCase("Indonesia") ||
				Country.equalsIgnoreCase("Philippines") || Country.equalsIgnoreCase("Singapore") ||
				Country.equalsIgnoreCase("Sri Lanka"))
		{
			return true;
		}
		else{ return false; }
		
	}
	
}
