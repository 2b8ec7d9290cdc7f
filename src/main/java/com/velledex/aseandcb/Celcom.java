/*
 * Runs a carrier-billing payment as a chain of HTTP GET calls, each on its own AsyncTask whose
 * onPostExecute starts the next step on the UI thread. The steps are: fetch the game title, ask
 * for a phone number, request an SMS verification code, ask for that code, validate it, charge the
 * amount, and on success record the transaction. The outcome goes back to the caller through
 * CelcomResult. Every step reads and writes the public fields below, so CelcomPay must run first
 * to set CONTEXT, AMOUNT, ITEM, MESSAGE and the app credentials. Every network call goes through
 * getRequest, and each handler compares its reply or error sentinel against fixed strings.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * All payment state lives in instance fields that each step overwrites, so one instance carries
 * one payment through the chain at a time.
 */
public class Celcom extends Activity{
	/**
	 * Used for every dialog, toast and progress spinner, and cast to CelcomResult in doCharging; a
	 * context that does not implement that interface makes the cast throw ClassCastException at
	 * the charge step.
	 */
	public Context CONTEXT;
	/**
	 * AMOUNT holds a code such as "200", which the dialogs show as "RM 2.00" and doCharging sends
	 * as "2.00". PHONE_NUMBER is set in requestVerificationCode, GAME_NAME in AppName, and
	 * STATUS_CODE and REFERENCE in passToCelcomResult.
	 */
	public String PHONE_NUMBER,APP_ID,APP_SECRET,STATUS_CODE,ITEM,REFERENCE,GAME_NAME,AMOUNT,MESSAGE;
	public String statuses;
	
	/**
	 * Only stores its arguments and starts the title lookup, then returns at once; everything
	 * after that happens in task callbacks. Price must be one of 50, 100, 200, 300, 400, 500 or
	 * 800, or the price label keeps its placeholder and the charge amount stays null.
	 */
	public void CelcomPay(Context ctx,String Messages,String Price,String Item,String AppID,String AppSecret){
		CONTEXT = ctx;
		MESSAGE = Messages;
		AMOUNT = Price;
		APP_ID = AppID;
		APP_SECRET = AppSecret;
		ITEM = Item;
		GetAppNameTask AppTask = new GetAppNameTask();
        // Set before execute because onPreExecute, which runs first, uses this context to show the
        // progress dialog.
        AppTask.applicationContext = ctx;
        String url = Aseandcb.SERVER + "/Game/API/GetTitle.aspx?forestID=" + APP_ID + "&forestKey="+AppSecret;
        AppTask.execute(url);
	}
	
	/**
	 * Shows a spinner on the UI thread, fetches the title off it, then dismisses the spinner and
	 * passes the body to AppName.
	 */
	public class GetAppNameTask extends AsyncTask<String, Void, String> {

	    private ProgressDialog dialog;

	    protected Context applicationContext;

	    @Override
	    protected void onPreExecute() {
	    	dialog= ProgressDialog.show(applicationContext,"Initializing", "Please Wait...", true);
	    }

	    @Override
	    protected String doInBackground(String... urls) {
	    	String response = "";
	    	response = getRequest(urls[0]);
	        return response;
	    }
	    
	    
	    @Override
	    protected void onPostExecute(String result) {
	       // The spinner is cancelled before AppName so it does not sit over the toast or the
	       // dialog that follows.
	       dialog.cancel();
		   AppName(result);
	    }
	}
	
	/**
	 * Blocks until the reply is read, so it is only called from doInBackground. A fresh client is
	 * built per call and its connection manager shut down in finally, so connections are released
	 * on both success and failure. Any exception from execute or from reading gives the sentinel
	 * "Failed Connect to server!", which every result handler checks for.
	 */
	public String getRequest(String Url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(Url);
		
		String sret;
		try {
			HttpResponse response = client.execute(request);
			// request ends every line with "\n"; trim removes it, so a body of "success" arrives
			// as "success" and the exact equalsIgnoreCase checks in the handlers can match.
			sret = request(response).trim();
		} catch (Exception ex) {
			sret = "Failed Connect to server!";
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return sret;
	}
	
	/**
	 * Reads the whole entity line by line with the platform default charset and re-joins the lines
	 * with "\n"; for example a body of "ok\r\nx" becomes "ok\nx\n". Any read failure yields
	 * "Error", which getRequest passes on and the handlers treat as a server error.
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
	 * Checks the markers in order with contains, so any reply that holds "Error" anywhere shows
	 * the generic error toast. Only a reply free of all three markers opens the phone-number
	 * dialog.
	 */
	public void AppName(String app){
		   String[] splited = app.split(";");
		   if(app.contains("Failed Connect")){
			   Toast.makeText(CONTEXT,app, Toast.LENGTH_SHORT).show();
		   }else{
			   if(app.contains("Error")){
				   Toast.makeText(CONTEXT,"Error!", Toast.LENGTH_SHORT).show();
			   }else{
				   if(app.contains("Game not Exist")){
					   Toast.makeText(CONTEXT,"Game Not Exist", Toast.LENGTH_SHORT).show();
				   }else{
					   // Only index 1 is used: a reply "7;My Game;x" sets GAME_NAME to "My Game".
					   // A reply without ";" leaves GAME_NAME as it was, which is null on a first
					   // run, and the title then reads "(null)".
					   for(int i = 0; i < splited.length; i++) {
					       // the game title is the second field
					       if(i != 0){
					    	 if(i == 1){
					    	   GAME_NAME = splited[i].trim();
					    	 }
					       }
					   }
					   loadDialog(CONTEXT);
				   }
			   }
		   }
	   }
	
	/**
	 * Builds the dialog view tree in code: a vertical column holding a row with the title and
	 * price, an info line, a text input, and a bottom row with the logo and the continue button.
	 * The ids set here (1 title, 3 price, 4 info, 5 input, 21 button, 210 logo) are how both
	 * dialog loaders find these views after setContentView, so any id change must be matched
	 * there. "Apps Name" and "RM 2" are placeholders that the loaders overwrite.
	 */
	public LinearLayout DialogLayout(){
	    TextView appTitle=new TextView(CONTEXT);
		appTitle.setId(1);
		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		appTitle.setLayoutParams(lparams);
		appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		appTitle.setText("Apps Name");
		appTitle.setTextColor(Color.BLACK);
		LinearLayout layout1 = new LinearLayout(CONTEXT);
		layout1.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 lets the title column take the width the price text leaves free.
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1);
		lparams1.setMargins(30,20,0,0);
		layout1.setLayoutParams(lparams1);
		layout1.addView(appTitle);
		TextView itemPrice=new TextView(CONTEXT);
		itemPrice.setId(3);
		LayoutParams lparams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		lparams2.setMargins(5,20,30,0);
		itemPrice.setLayoutParams(lparams2);
		itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
		itemPrice.setText("RM 2");
		itemPrice.setTextColor(Color.parseColor("#47ae33"));
		LinearLayout layout2 = new LinearLayout(CONTEXT);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lparams3.setMargins(0,0,0,10);
		layout2.setLayoutParams(lparams3);
		layout2.addView(layout1);
		layout2.addView(itemPrice);
		TextView txtinfo=new TextView(CONTEXT);
		txtinfo.setId(4);
		LayoutParams txtParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		txtParam.setMargins(30,0,0,70);
		txtinfo.setLayoutParams(txtParam);
		txtinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		txtinfo.setText("Please Input Your Mobile Number Below");
		txtinfo.setTextColor(Color.GRAY);
		
		final EditText poNum=new EditText(CONTEXT);
		poNum.setId(5);
		LayoutParams etParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		etParam.setMargins(30,0,30,30);
		poNum.setLayoutParams(etParam);
		poNum.setHint("60xxx");
		poNum.setGravity(Gravity.CENTER);
		
		ImageView txtAsean = new ImageView(CONTEXT);
		txtAsean.setId(210);
		float scale = CONTEXT.getResources().getDisplayMetrics().density;
		// Converts dp to pixels and rounds to the nearest pixel: at density 2.0, 63 × 2.0 + 0.5 =
		// 126.5, truncated to 126 px.
		int widthpix = (int) (63 * scale + 0.5f);
		int heightpix = (int) (20 * scale + 0.5f);
		LayoutParams txtAseanParam = new LayoutParams(widthpix,heightpix,1);
		txtAseanParam.setMargins(30,0,0,0);
		txtAsean.setLayoutParams(txtAseanParam);
		
		TextView btContinue=new TextView(CONTEXT);
		LayoutParams btConParam = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1);
		btConParam.setMargins(0,10,0,10);
		btContinue.setLayoutParams(btConParam);
		btContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		btContinue.setText("CONTINUE");
		btContinue.setTextColor(Color.WHITE);
		
		// The visible button is a coloured LinearLayout. The TextView inside is not clickable, so
		// taps reach this layout, which is where the loaders attach their click listener through
		// id 21.
		LinearLayout btn_continue = new LinearLayout(CONTEXT);
		btn_continue.setId(21);
		btn_continue.setOrientation(LinearLayout.VERTICAL);
		btn_continue.setBackgroundColor(Color.parseColor("#47ae33"));
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1);
		btnParams.setMargins(5,0,30,0);
		btn_continue.setLayoutParams(btnParams);
		btn_continue.setGravity(Gravity.CENTER);
		btn_continue.addView(btContinue);
		
		
		LinearLayout layoutBot = new LinearLayout(CONTEXT);
		layoutBot.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lparamz.setMargins(0,0,0,30);
		layoutBot.setLayoutParams(lparamz);
		layoutBot.setGravity(Gravity.CENTER);
		layoutBot.addView(txtAsean);
		layoutBot.addView(btn_continue);
	
		

		
		LinearLayout layout4 = new LinearLayout(CONTEXT);
		layout4.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layout4.setLayoutParams(lparams7);
		layout4.addView(layout2);
		layout4.addView(txtinfo);
		layout4.addView(poNum);
		layout4.addView(layoutBot);
		return layout4;
	}
	
	
	
	/**
	 * Shows the phone-number step. The window is sized from the display rotation: upright wraps
	 * its content, 90 or 270 degrees takes two thirds of the screen width, and 180 degrees keeps
	 * the theme default.
	 */
	public void loadDialog(Context ctx){
			final Dialog dialog = new Dialog(ctx,android.R.style.Theme_Holo_Light_Dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				dialog.setContentView(DialogLayout());
		
				// WINDOW_SERVICE is the Context constant, reachable here because this class
				// extends Activity.
				WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(WINDOW_SERVICE);
				Display mDisplay = mWindowManager.getDefaultDisplay();
				int orientation = mDisplay.getRotation(); 

				if (orientation == Surface.ROTATION_0) {
					WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
					Window window =dialog.getWindow();
					lp.copyFrom(window.getAttributes());
					lp.width=LayoutParams.WRAP_CONTENT;
					lp.height=LayoutParams.WRAP_CONTENT;
					window.setAttributes(lp);
					
				}else if (orientation == Surface.ROTATION_90 || orientation ==Surface.ROTATION_270){
					// landscape: the dialog takes two thirds of the screen width
					WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
					Window window =dialog.getWindow();
					lp.copyFrom(window.getAttributes());
					// Integer maths, so a 1920 px wide screen gives 1920*2/3 = 1280 px.
					int screenWidthTwoThirds= CONTEXT.getResources().getDisplayMetrics().widthPixels*2/3;
					lp.width=screenWidthTwoThirds;
					lp.height=LayoutParams.WRAP_CONTENT;
					window.setAttributes(lp);
				}
			
			    // img is stored in a field before LoadImage runs, because LoadImage's
			    // onPostExecute writes the bitmap into whatever img holds at that moment.
			    img= (ImageView) dialog.findViewById(210);
			    img.setScaleType(ScaleType.FIT_START);
			    new LoadImage().execute("http://images.example/wp-content/uploads/2014/07/logo-axiata-300x100.png");
				TextView appTitle = (TextView) dialog.findViewById(1);
				TextView appPrice = (TextView) dialog.findViewById(3);
				EditText poNum= (EditText) dialog.findViewById(5);
				poNum.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
				appTitle.setText(ITEM+" ("+GAME_NAME+")    ");
				// Any AMOUNT other than these seven codes leaves the "RM 2" placeholder set by
				// DialogLayout.
				if(AMOUNT.equals("50")){
					appPrice.setText("RM 0.50");
				}else if(AMOUNT.equals("100")){
					appPrice.setText("RM 1.00");
				}else if(AMOUNT.equals("200")){
					appPrice.setText("RM 2.00");
				}else if(AMOUNT.equals("300")){
					appPrice.setText("RM 3.00");
				}else if(AMOUNT.equals("400")){
					appPrice.setText("RM 4.00");
				}else if(AMOUNT.equals("500")){
					appPrice.setText("RM 5.00");
				}else if(AMOUNT.equals("800")){
					appPrice.setText("RM 8.00");
				}
		    	LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
		    	// The number must be 9 to 13 characters, contain no "+", and start with "60". For
		    	// example "60123456789" (11 chars) passes, while "0123456789" fails the prefix
		    	// check. The dialog is dismissed before the request so it does not stay under the
		    	// progress spinner.
		    	btnContinue.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {	
						if(poNum.getText().toString().equals("")){
							Toast.makeText(CONTEXT,"Please Input Your Phone Number", Toast.LENGTH_SHORT).show();
						}else if(poNum.getText().toString().length() >=9 && poNum.getText().toString().length() <=13){
							if(poNum.getText().toString().contains("+")){
								Toast.makeText(CONTEXT,"Please Start with 60xxx", Toast.LENGTH_SHORT).show();
							}else{
								if(!poNum.getText().toString().startsWith("60")){
									Toast.makeText(CONTEXT,"Please Start with 60xxx", Toast.LENGTH_SHORT).show();
								}else{
									dialog.dismiss();
									requestVerificationCode(poNum.getText().toString());
								}
							}
						}else{
							Toast.makeText(CONTEXT,"Please Check Your Number", Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Being cancelable lets the user back out here; no task is then started and
				// CelcomResult is never called.
				dialog.setCancelable(true);
				dialog.show();
			}
    /**
     * Shared by both dialog loaders and LoadImage; the logo download writes bitmap, and img points
     * to the logo view of the most recently built dialog.
     */
    Bitmap bitmap;
    ImageView img;
    /**
     * Downloads and decodes the logo. On an exception it prints the stack trace and returns the
     * bitmap field, which then still holds an earlier image or null; only a non-null bitmap is set
     * on the view.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
             

            try {
                InputStream in = (InputStream)new URL(args[0]).getContent();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap image) {

            if(image != null){
                img.setImageBitmap(image);
               
            }
        }
    }
	
	/**
	 * The number is kept in PHONE_NUMBER because checkVerificationCode and doCharging both send it
	 * again later.
	 */
	public void requestVerificationCode(String phoneNumber){
		PHONE_NUMBER = phoneNumber;
		requestCodeTask verificationTask = new requestCodeTask();
		verificationTask.applicationContext = CONTEXT;
        String url = Aseandcb.SERVER + "/mifeapi/sendsms.aspx?username=YOUR_USERNAME&password=YOUR_PASSWORD&msisdn="+PHONE_NUMBER;
        verificationTask.execute(url);
	}

	/**
	 * Same spinner, fetch and dismiss pattern as GetAppNameTask; the reply goes to
	 * requestVerificationResult.
	 */
	public class requestCodeTask extends AsyncTask<String, Void, String> {

	    private ProgressDialog dialog;

	    protected Context applicationContext;

	    @Override
	    protected void onPreExecute() {
	    	dialog= ProgressDialog.show(applicationContext,"Initializing", "Please Wait...", true);
	    }

	    @Override
	    protected String doInBackground(String... urls) {
	    	String response = "";
	    	response = getRequest(urls[0]);
	        return response;
	    }
	    
	    
	    @Override
	    protected void onPostExecute(String result) {
	       dialog.cancel();
		   requestVerificationResult(result);
	    }
	}
	
	
	/**
	 * Compares the whole trimmed reply without regard to case. Only "success" moves on to the code
	 * dialog; the other known replies end in a popup. A reply matching none of them shows nothing
	 * and the flow stops.
	 */
	public void requestVerificationResult(String verResult){
		if(verResult.equalsIgnoreCase("invalid parameter")){
			   popup("Axiata Celcom", "All parameters are mandatory and cannot be empty");
		}else if(verResult.equalsIgnoreCase("success")){
			   loadVerificationDialog();
		}else if(verResult.equalsIgnoreCase("fail")){
			   popup("Axiata Celcom", "The message could not be delivered");
		}else if(verResult.equalsIgnoreCase("invalid credential")){
			   popup("Axiata Celcom", "Invalid Username and Password");
		}else if(verResult.equalsIgnoreCase("error")){
			   popup("Axiata Celcom", "Server Error");
		}else if(verResult.equalsIgnoreCase("Failed Connect to server!")){
			   popup("Axiata Celcom", verResult);
		}
	}
	
	
	/**
	 * Reuses DialogLayout and the same sizing rules, then changes the info text and hint so the
	 * same layout asks for the code instead of the number.
	 */
	public void loadVerificationDialog(){
		final Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			dialog.setContentView(DialogLayout());

			WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(WINDOW_SERVICE);
			Display mDisplay = mWindowManager.getDefaultDisplay();
			int orientation = mDisplay.getRotation(); 

			if (orientation == Surface.ROTATION_0) {
				WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
				Window window =dialog.getWindow();
				lp.copyFrom(window.getAttributes());
				lp.width=LayoutParams.WRAP_CONTENT;
				lp.height=LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
			}else if (orientation == Surface.ROTATION_90 || orientation ==Surface.ROTATION_270){
				// landscape: the dialog takes two thirds of the screen width
				WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
				Window window =dialog.getWindow();
				lp.copyFrom(window.getAttributes());
				int screenWidthTwoThirds= CONTEXT.getResources().getDisplayMetrics().widthPixels*2/3;
				lp.width=screenWidthTwoThirds;
				lp.height=LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
			}
		
		    img= (ImageView) dialog.findViewById(210);
		    img.setScaleType(ScaleType.FIT_START);
		    new LoadImage().execute("http://logos.example/wp-content/uploads/2015/07/tunedcblogo.png");
		    TextView appTitle = (TextView) dialog.findViewById(1);
			TextView appPrice = (TextView) dialog.findViewById(3);
			TextView txtInfo = (TextView) dialog.findViewById(4);
			txtInfo.setText("Please Input Verivication Code Below");
			EditText poNum= (EditText) dialog.findViewById(5);
			poNum.setHint("Verification Code");
			poNum.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			appTitle.setText(ITEM+" ("+GAME_NAME+")    ");
			if(AMOUNT.equals("50")){
				appPrice.setText("RM 0.50");
			}else if(AMOUNT.equals("100")){
				appPrice.setText("RM 1.00");
			}else if(AMOUNT.equals("200")){
				appPrice.setText("RM 2.00");
			}else if(AMOUNT.equals("300")){
				appPrice.setText("RM 3.00");
			}else if(AMOUNT.equals("400")){
				appPrice.setText("RM 4.00");
			}else if(AMOUNT.equals("500")){
				appPrice.setText("RM 5.00");
			}else if(AMOUNT.equals("800")){
				appPrice.setText("RM 8.00");
			}
	    	LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
	    	btnContinue.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					
					// Only an entry of exactly four characters proceeds; for example "123" or
					// "12345" shows the incomplete-code toast.
					if(poNum.getText().toString().equals("")){
						Toast.makeText(CONTEXT,"Please Input the Verification Code", Toast.LENGTH_SHORT).show();
					}else if(poNum.getText().toString().length() >=4 && poNum.getText().toString().length() <=4){						
						if(poNum.getText().toString().length() == 4){
							dialog.dismiss();
							checkVerificationCode(poNum.getText().toString());
						}
					}else{
						Toast.makeText(CONTEXT,"Verification Code is not Complete", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			
			// The dialog cannot be dismissed with back, so the only way out is a four-character
			// code.
			dialog.setCancelable(false);
			dialog.setTitle("Enter Verification Code");
			dialog.show();
		}
	
	
	/**
	 * The code is sent together with the PHONE_NUMBER stored at the number step, so
	 * requestVerificationCode must have run first.
	 */
	public void checkVerificationCode(String vCode){
		checkVerificationTask ctask = new checkVerificationTask();
		ctask.applicationContext = CONTEXT;
        String url = Aseandcb.SERVER + "/mifeapi/validatecode.aspx?username=YOUR_USERNAME&password=YOUR_PASSWORD&code="+vCode+"&msisdn="+PHONE_NUMBER;
        ctask.execute(url);
	}
	
	
	/**
	 * Same pattern as the other tasks; the validation reply goes to verificationResult.
	 */
	private class checkVerificationTask extends AsyncTask<String, Void, String> {

	    private ProgressDialog dialog;

	    protected Context applicationContext;

	    @Override
	    protected void onPreExecute() {
	    	dialog= ProgressDialog.show(applicationContext,"Initializing", "Please Wait...", true);
	    }

	    @Override
	    protected String doInBackground(String... urls) {
	    	String response = "";
	    	response = getRequest(urls[0]);
	        return response;
	    }
	    
	    
	    @Override
	    protected void onPostExecute(String result) {
	       dialog.cancel();
		   verificationResult(result);
	    }
	}
	
	/**
	 * "valid" is the only reply that leads to doCharging. The comparisons ignore case, so "Invalid
	 * Parameter" and "invalid parameter" both match the first branch, and an unrecognised reply
	 * does nothing.
	 */
	public void verificationResult(String vResult){
		if(vResult.equalsIgnoreCase("invalid Parameter")){
			   popup("Axiata Celcom", "All parameter is mandatory and can\u2019t be empty");
		}else if(vResult.equalsIgnoreCase("invalid credential")){
			   popup("Axiata Celcom", "Invalid Username and Password");
		}else if(vResult.equalsIgnoreCase("error")){
			   popup("Axiata Celcom", "Server Error");
		}else if(vResult.equalsIgnoreCase("Failed Connect to server!")){
			   popup("Axiata Celcom", vResult);
		}else if(vResult.equalsIgnoreCase("valid")){
			  doCharging();
		}else if(vResult.equalsIgnoreCase("not valid")){
			   popup("Axiata Celcom", "Verification Code Invalid");
		}else if(vResult.equalsIgnoreCase("expired")){
			   popup("Axiata Celcom", "Verification already expired. Verification code is expired after 15 minutes.");
		}
	}
	
	
	/**
	 * Maps the AMOUNT code to a decimal string, for example "50" becomes "0.50" and "800" becomes
	 * "8.00". Any other code leaves amount null, which concatenation writes into the URL as the
	 * text "null". MESSAGE is URL-encoded as UTF-8.
	 */
	public void doCharging(){
		chargingTask tasks2 = new chargingTask((CelcomResult) CONTEXT);
		tasks2.applicationContext = CONTEXT;
        String url = null;
        String amount = null;
        if(AMOUNT.equals("50")){
        	amount ="0.50";
		}else if(AMOUNT.equals("100")){
			amount ="1.00";
		}else if(AMOUNT.equals("200")){
			amount ="2.00";
		}else if(AMOUNT.equals("300")){
			amount ="3.00";
		}else if(AMOUNT.equals("400")){
			amount ="4.00";
		}else if(AMOUNT.equals("500")){
			amount ="5.00";
		}else if(AMOUNT.equals("800")){
			amount ="8.00";
		}
       
        try {
			url =Aseandcb.SERVER + "/mifeapi/payment.aspx?msisdn="+PHONE_NUMBER+"&currency="+"MYR"+"&amount="+amount+"&description="+URLEncoder.encode(MESSAGE, "UTF-8")+"&username=YOUR_USERNAME"+"&password=YOUR_PASSWORD";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        tasks2.execute(url);
	}
	
	
	 /**
	  * Holds the callback taken from CONTEXT. After the charge reply arrives, onPostExecute first
	  * fills STATUS_CODE and REFERENCE, then hands both to the callback.
	  */
	 private class chargingTask extends AsyncTask<String, Void, String> {

		 CelcomResult celcomResult;

		    private ProgressDialog dialog;

		    protected Context applicationContext;

		    chargingTask(CelcomResult result){
		    	celcomResult = result;
		    }
		    
		    @Override
		    protected void onPreExecute() {
		    	dialog= ProgressDialog.show(applicationContext,"Initializing", "Please Wait...", true);
		    }

		    @Override
		    protected String doInBackground(String... urls) {
		    	String response = "";
		    	response = getRequest(urls[0]);
		        return response;
		    }
		    
		    
		    @Override
		    protected void onPostExecute(String result) {
		    	dialog.cancel();
		    	// Must run before the callback below, because getStatusCode and getReferenceCode
		    	// read the fields it sets.
		    	passToCelcomResult(result);
		    	// Called for every reply. For a reply passToCelcomResult does not recognise,
		    	// REFERENCE keeps its previous value, which is null on a first run. The call does
		    	// not wait for the transaction save started on success.
		    	celcomResult.CelcomChargingResult(getStatusCode(),getReferenceCode());
		    }
		}
	 
	 
	 /**
	  * STATUS_CODE keeps the raw reply, while REFERENCE gets a readable message for the recognised
	  * replies.
	  */
	 public void passToCelcomResult(String cResult){
		 STATUS_CODE = cResult;
		 if(cResult.equalsIgnoreCase("invalid parameter")){
			  REFERENCE = "All parameters are mandatory and cannot be empty";
		 }else if(cResult.equalsIgnoreCase("success")){
			  REFERENCE= "User has been successfully charged";
			  // REFERENCE is assigned first because SaveTransactionAseanDCB sends it as the rcode
			  // parameter.
			  SaveTransactionAseanDCB();
		 }else if(cResult.equalsIgnoreCase("fail")){
			  REFERENCE = "Failed to charge user due to insufficient balance, security issues, etc";
		 }else if(cResult.equalsIgnoreCase("invalid credential")){
			  REFERENCE = "Invalid Username and Password";
		 }else if(cResult.equalsIgnoreCase("error")){
			  REFERENCE = "Server error";
		 }else if(cResult.equalsIgnoreCase("Failed Connect to server!")){
			  REFERENCE = cResult;
		 }
	 }
	 
	 public void SaveTransactionAseanDCB(){
		    saveTransactionTask SaveTranstask = new saveTransactionTask();
		    SaveTranstask.applicationContext = CONTEXT;
	        // Sends the AMOUNT code as is, for example "200", unlike the payment call, which sends
	        // "2.00". Uri.encode escapes the spaces in the reference message.
	        String url = Aseandcb.SERVER + "/Game/API/Addtransaction.aspx?forestID="+APP_ID+"&rcode="+Uri.encode(getReferenceCode())+"&amount="+AMOUNT+"&cur="+"MYR"+"&telco="+"Celcom"+"&status="+"Success";
	        SaveTranstask.execute(url);
	   }

		/**
		 * Its reply is not examined; onPostExecute only removes the spinner.
		 */
		private class saveTransactionTask extends AsyncTask<String, Void, String> {

		    private ProgressDialog dialog;

		    protected Context applicationContext;

		    @Override
		    protected void onPreExecute() {
		    	dialog= ProgressDialog.show(applicationContext,"Initializing", "Please Wait...", true);
		    }

		    @Override
		    protected String doInBackground(String... urls) {
		    	String response = "";
		    	response = getRequest(urls[0]);
		        return response;
		    }
		    
		    
		    @Override
		    protected void onPostExecute(String result) {
		    	dialog.cancel();
		    }
		}
	 
	 
	 
	 /**
	  * The single button has an empty handler, so the popup only informs the user; nothing else in
	  * this class runs after it.
	  */
	 public void popup(String title,String message){
		 	AlertDialog.Builder alert = new AlertDialog.Builder(CONTEXT)
		    .setTitle(title)
		    .setMessage(message)
		    .setNegativeButton("Ok",
		      new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int which) {
		       }
		      });
		 alert.show();
		}
	 
	 /**
	  * Returns the raw reply stored by the last passToCelcomResult, or null before any charge.
	  */
	 public String getStatusCode(){
			return STATUS_CODE;
	 }
	 
	 /**
	  * Returns the message chosen by the last passToCelcomResult, or null before any charge.
	  */
	 public String getReferenceCode(){
			return REFERENCE;
	 }
}
