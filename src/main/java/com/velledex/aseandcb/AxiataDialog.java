/*
 * Runs a carrier-billed purchase as a chain of dialogs and HTTP GET calls: look up the game title,
 * ask for a phone number, request an SMS verification code, ask for that code, validate it, charge
 * the number, record the transaction and report the status to the caller. Each network step is an
 * AsyncTask that shows a progress dialog, calls getRequest off the UI thread, then hands the
 * response body to the next step's handler on the UI thread. The steps share state through the
 * public fields, which are filled in as the chain advances. DialogPay must run first because every
 * later step reads CONTEXT, AMOUNT, ITEM and the other fields it sets.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.Button;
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
 * All dialogs, toasts and system-service lookups are built from CONTEXT, not from this Activity
 * itself, so nothing here works until DialogPay has stored a context.
 */
public class AxiataDialog extends Activity {
	/**
	 * URL-encoded into the description parameter of the payment request.
	 */
	public String MESSAGE;
	/**
	 * Shown as "LKR " plus this text, and appended as given to the payment and transaction URLs.
	 */
	public String AMOUNT;
	/**
	 * Sent as forestID both to the title lookup and to the transaction record.
	 */
	public String APP_ID;
	public String APP_SECRET;
	/**
	 * Parsed from the second ';' field of the title response; null until AppName has parsed one.
	 */
	public String GAME_NAME;
	public Context CONTEXT;
	public String ITEM;
	/**
	 * Set by requestVerificationCode and reused unchanged for code validation and charging.
	 */
	public String PHONE_NUMBER;
	/**
	 * Raw charging response body, including the trailing newline that request() adds to each line,
	 * so readers trim it.
	 */
	public String STATUS_CODE;
	/**
	 * Message chosen by passtoDialogResult; it keeps its previous value when the response matches
	 * none of the keywords.
	 */
	public String REFERENCE;
	public String statuses;
	/**
	 * Reassigned by each dialog just before its LoadImage starts, and read later in
	 * LoadImage.onPostExecute, so the logo goes into the most recently built dialog.
	 */
	ImageView img;
	/**
	 * Written by LoadImage; a failed download returns whatever an earlier download left here, or
	 * null.
	 */
	Bitmap bitmap;

	/**
	 * Entry point: stores the purchase details, then starts the title lookup. The UI continues in
	 * AppName once the response arrives.
	 */
	public void DialogPay(Context context, String message, String amount,
			String item, String app_id, String app_secret) {
		CONTEXT = context;
		MESSAGE = message;
		AMOUNT = amount;
		APP_ID = app_id;
		APP_SECRET = app_secret;
		ITEM = item;

		// applicationContext must be set before execute, because onPreExecute uses it to show the
		// progress dialog.
		GetAppNameTask task = new GetAppNameTask();
		task.applicationContext = context;
		String url = Aseandcb.SERVER + "/Game/API/GetTitle.aspx?forestID="
				+ APP_ID + "&forestKey=" + app_secret;
		task.execute(url);

	}

	public class GetAppNameTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		protected Context applicationContext;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing",
					"Please Wait...", true);
		}

		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			response = getRequest(urls[0]);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Closes the progress dialog opened in onPreExecute, then passes the body to AppName
			// on the UI thread.
			dialog.cancel();
			AppName(result);
		}
	}

	/**
	 * Blocking GET that returns the body text, or the fixed text "Failed Connect to server!" if
	 * execute throws. It is called only from doInBackground, so it stays off the UI thread. Each
	 * call builds a one-off client.
	 */
	public String getRequest(String Url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(Url);

		String sret;
		HttpResponse response;
		try {
			response = client.execute(request);

			// The body is fully read here, before the finally block shuts down the connection
			// manager.
			sret = request(response);
		} catch (Exception ex) {
			sret = "Failed Connect to server!";

		} finally {
			client.getConnectionManager().shutdown();
		}

		return sret;
	}

	/**
	 * Reads the body line by line and appends "\n" after every line, so a body "valid" comes back
	 * as "valid\n". Any exception yields "Error". That is why the handlers use contains or trim
	 * rather than exact matches.
	 */
	public static String request(HttpResponse response) {
		String result = "";
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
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
	 * Checks the marker texts in order, so a body holding "Error" anywhere, even inside a game
	 * title, is treated as a failure. Example: "1;Space Race\n" splits into "1" and "Space
	 * Race\n", and the second field is trimmed to "Space Race".
	 */
	public void AppName(String app) {

		String[] splited = app.split(";");

		if (app.contains("Failed Connect")) {
			Toast.makeText(CONTEXT, app, Toast.LENGTH_SHORT).show();
		} else if (app.contains("Error")) {
			Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
		} else if (app.contains("Game not Exist")) {
			Toast.makeText(CONTEXT, "Game does not Exist", Toast.LENGTH_SHORT)
					.show();
		} else {
			// The response is ';'-separated; the second field is the game name
			for (int i = 0; i < splited.length; i++) {
				// Only index 1 is ever assigned. With fewer than two fields, GAME_NAME keeps its
				// previous value and the dialog still opens.
				if (i != 0) {
					if (i == 1) {
						GAME_NAME = splited[i].trim();

					}
				}
			}

			loadDialog(CONTEXT);

		}

	}

	/**
	 * Builds the phone-entry dialog from DialogLayout and finds its views by the numeric ids
	 * assigned there: 1 title, 3 price, 5 input, 21 button, 210 logo. The context parameter is
	 * used only to create the Dialog; everything else uses CONTEXT.
	 */
	public void loadDialog(final Context context) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		WindowManager mWindowManager = (WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE);
		final Display mDisplay = mWindowManager.getDefaultDisplay();

		// ROTATION_0 wraps the content. ROTATION_90 and ROTATION_270 set the width to two-thirds
		// of the screen, for example 1920 px becomes 1280 px. ROTATION_180 keeps the window's
		// default attributes.
		final int orientation = mDisplay.getRotation();
		if (orientation == Surface.ROTATION_0) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());

			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		} else if (orientation == Surface.ROTATION_90
				|| orientation == Surface.ROTATION_270) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			final int screenWidthTwoThirds = (CONTEXT.getResources()
					.getDisplayMetrics().widthPixels * 2) / 3;
			lp.width = screenWidthTwoThirds;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		// img must be assigned before LoadImage starts, since its onPostExecute reads the field
		// rather than a parameter.
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ScaleType.FIT_START);
		new LoadImage()
				.execute("http://images.example/wp-content/uploads/2014/07/logo-axiata-300x100.png");

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		final EditText poNum = (EditText) dialog.findViewById(5);
		// The keyboard allows digits, a sign and a decimal point; the text itself is checked in
		// the click handler.
		poNum.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);

		appTitle.setText(ITEM + " (" + GAME_NAME + ")    ");
		appPrice.setText("LKR " + AMOUNT);

		LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
		btnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty, not starting with "94", containing "+", then a
				// length of 11 to 13. For example, "94" followed by nine digits is 11 characters
				// and goes on to the SMS request.
				if (poNum.getText().toString().equals("")) {
					Toast.makeText(CONTEXT, "Please Input Your Phone Number",
							Toast.LENGTH_SHORT).show();
				} else if (!poNum.getText().toString().startsWith("94")) {
					Toast.makeText(CONTEXT, "Please Start with 94xxx",
							Toast.LENGTH_SHORT).show();

				} else if (poNum.getText().toString().contains("+")) {
					Toast.makeText(CONTEXT, "Please Start with 94xxx",
							Toast.LENGTH_SHORT).show();

				} else if ((poNum.getText().toString().length() >= 11)
						&& (poNum.getText().toString().length() <= 13)) {
					// The entry dialog is dismissed before the request, so only the progress
					// dialog remains on screen.
					dialog.dismiss();
					requestVerificationCode(poNum.getText().toString());
				} else {
					Toast.makeText(CONTEXT, "Please Check Your Number",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		dialog.setCancelable(true);
		dialog.show();

	}

	/**
	 * Downloads the logo with URL.getContent cast to an InputStream. Exceptions are only printed,
	 * and a null result leaves the ImageView unchanged.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... args) {
			try {
				InputStream in = (InputStream) new URL(args[0]).getContent();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap image) {

			if (image != null) {
				img.setImageBitmap(image);
			}

		}
	}

	/**
	 * Builds the view tree in code: a row with the title and price, an info line, the input field,
	 * and a bottom row with the logo and the continue button. The ids set here are what
	 * loadDialog, loadVerificationDialog and their findViewById calls depend on. The placeholder
	 * texts are replaced by those callers.
	 */
	public LinearLayout DialogLayout() {

		TextView appTitle = new TextView(CONTEXT);
		appTitle.setId(1);
		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		appTitle.setLayoutParams(lparams);
		appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		appTitle.setText("Apps Name");
		appTitle.setTextColor(Color.BLACK);

		LinearLayout layout1 = new LinearLayout(CONTEXT);
		layout1.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 lets the title column take the width left over beside the price.
		LayoutParams lparams1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1);
		lparams1.setMargins(30, 20, 0, 0);
		layout1.setLayoutParams(lparams1);
		layout1.addView(appTitle);

		TextView itemPrice = new TextView(CONTEXT);
		itemPrice.setId(3);
		LayoutParams lparams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		lparams2.setMargins(5, 20, 30, 0);
		itemPrice.setLayoutParams(lparams2);
		itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		itemPrice.setText("RM 2");
		itemPrice.setTextColor(Color.parseColor("#47ae33"));

		LinearLayout layout2 = new LinearLayout(CONTEXT);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lparams3 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lparams3.setMargins(0, 0, 0, 10);
		layout2.setLayoutParams(lparams3);
		layout2.addView(layout1);
		layout2.addView(itemPrice);

		TextView txtinfo = new TextView(CONTEXT);
		txtinfo.setId(4);
		LayoutParams txtParam = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		txtParam.setMargins(30, 0, 0, 70);
		txtinfo.setLayoutParams(txtParam);
		txtinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtinfo.setText("Please Input Your Mobile Number Below");
		txtinfo.setTextColor(Color.GRAY);

		EditText poNum = new EditText(CONTEXT);
		poNum.setId(5);
		LayoutParams etParam = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		etParam.setMargins(30, 0, 30, 30);
		poNum.setLayoutParams(etParam);
		poNum.setHint("94xxx");
		poNum.setGravity(Gravity.CENTER);

		ImageView txtAsean = new ImageView(CONTEXT);
		txtAsean.setId(210);
		// Converts dp to pixels, rounding to nearest. At density 2.0, 63 dp gives 126.5, which
		// becomes 126 px, and 20 dp gives 40 px.
		final float scale = CONTEXT.getResources().getDisplayMetrics().density;
		int widthpix = (int) (63 * scale + 0.5f);
		int heightpix = (int) (20 * scale + 0.5f);
		LayoutParams txtAseanParam = new LayoutParams(widthpix, heightpix, 1);
		txtAseanParam.setMargins(30, 0, 0, 0);
		txtAsean.setLayoutParams(txtAseanParam);

		TextView btContinue = new TextView(CONTEXT);
		LayoutParams btConParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1);
		btConParam.setMargins(0, 10, 0, 10);
		btContinue.setLayoutParams(btConParam);
		btContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btContinue.setText("CONTINUE");
		btContinue.setTextColor(Color.WHITE);

		// The clickable "button" is a LinearLayout with id 21 that wraps the CONTINUE text, so
		// click listeners attach to this container.
		LinearLayout btn_continue = new LinearLayout(CONTEXT);
		btn_continue.setId(21);
		btn_continue.setOrientation(LinearLayout.VERTICAL);
		btn_continue.setBackgroundColor(Color.parseColor("#47ae33"));
		LayoutParams btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1);
		btnParams.setMargins(5, 0, 30, 0);
		btn_continue.setLayoutParams(btnParams);
		btn_continue.setGravity(Gravity.CENTER);
		btn_continue.addView(btContinue);

		LinearLayout layoutBot = new LinearLayout(CONTEXT);
		layoutBot.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lparamz = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lparamz.setMargins(0, 0, 0, 30);
		layoutBot.setLayoutParams(lparamz);
		layoutBot.setGravity(Gravity.CENTER);
		layoutBot.addView(txtAsean);
		layoutBot.addView(btn_continue);

		LinearLayout layout4 = new LinearLayout(CONTEXT);
		layout4.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lparams7 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layout4.setLayoutParams(lparams7);
		layout4.addView(layout2);
		layout4.addView(txtinfo);
		layout4.addView(poNum);
		layout4.addView(layoutBot);

		return layout4;

	}

	/**
	 * Stores the number and asks the SMS endpoint to send a code; the body is handled by
	 * requestVerificationResult.
	 */
	public void requestVerificationCode(String phone) {
		PHONE_NUMBER = phone;

		requestCodeTask task = new requestCodeTask();
		task.applicationContext = CONTEXT;
		// The number is appended to the query as typed.
		String url = Aseandcb.SERVER + "/mifeapi/sendsms.aspx?username=YOUR_USERNAME&password=YOUR_PASSWORD&msisdn="
				+ PHONE_NUMBER;
		task.execute(url);

	}

	public class requestCodeTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		protected Context applicationContext;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing",
					"Please Wait...", true);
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
	 * Always toasts the raw body, then picks a popup by keyword, and the first match wins. The
	 * matches are case-sensitive, so "Failed Connect to server!" and "Error" from
	 * getRequest/request match nothing and show only the toast.
	 */
	public void requestVerificationResult(String result) {
		Toast.makeText(CONTEXT, result, Toast.LENGTH_SHORT).show();

		if (result.contains("invalid parameter")) {
			popup("Axiata Dialog", "All parameters are mandatory and cannot be empty");
		} else if (result.contains("success")) {
			loadVerificationDialog();
		} else if (result.contains("fail")) {
			popup("Axiata Dialog", "The message could not be delivered");
		} else if (result.contains("invalid credential")) {
			popup("Axiata Dialog", "Invalid Username and Password");
		} else if (result.contains("error")) {
			popup("Axiata Dialog", "Error with Verification. Please try again");
		}
	}

	/**
	 * Reuses DialogLayout, relabeled for code entry. The button sends whatever was typed,
	 * including an empty string. The dialog is not cancelable, so Back does not close it.
	 */
	public void loadVerificationDialog() {
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		WindowManager mWindowManager = (WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE);
		final Display mDisplay = mWindowManager.getDefaultDisplay();

		final int orientation = mDisplay.getRotation();
		if (orientation == Surface.ROTATION_0) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());

			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		} else if (orientation == Surface.ROTATION_90
				|| orientation == Surface.ROTATION_270) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			final int screenWidthTwoThirds = (CONTEXT.getResources()
					.getDisplayMetrics().widthPixels * 2) / 3;
			lp.width = screenWidthTwoThirds;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ScaleType.FIT_START);
		new LoadImage()
				.execute("http://images.example/wp-content/uploads/2014/07/logo-axiata-300x100.png");

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		TextView txtInfo = (TextView) dialog.findViewById(4);
		txtInfo.setText("Please Input Verification Code Below");
		final EditText poNum = (EditText) dialog.findViewById(5);
		poNum.setHint("Verification Code");
		// Plain text keyboard, unlike the numeric phone field.
		poNum.setInputType(InputType.TYPE_CLASS_TEXT);

		appTitle.setText(ITEM + " (" + GAME_NAME + ")    ");
		appPrice.setText("LKR " + AMOUNT);

		LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
		btnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				checkVerificationCode(poNum.getText().toString());
			}
		});

		dialog.setCancelable(false);
		dialog.setTitle("Enter Verification Code");

		dialog.show();

	}

	/**
	 * URL-encodes the code before putting it in the query; if encoding throws, the raw code is
	 * sent. The response goes to verificationResult.
	 */
	public void checkVerificationCode(String code) {
		checkVerificationTask task = new checkVerificationTask();
		task.applicationContext = CONTEXT;
		String encodedCode = code;
		try {
			encodedCode = URLEncoder.encode(code, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Aseandcb.SERVER + "/mifeapi/validatecode.aspx?username=YOUR_USERNAME&password=YOUR_PASSWORD&code="
				+ encodedCode + "&msisdn=" + PHONE_NUMBER;
		task.execute(url);

	}

	private class checkVerificationTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		protected Context applicationContext;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing",
					"Please Wait...", true);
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
	 * "valid" is matched by exact trimmed equality because "not valid" also contains "valid". For
	 * example, "valid\n" trims to "valid" and charges, while "not valid\n" falls through to the
	 * "Invalid Verification Code" popup.
	 */
	public void verificationResult(String result) {
		Toast.makeText(CONTEXT, result, Toast.LENGTH_SHORT).show();

		if (result.contains("invalid parameter")) {
			popup("Axiata Dialog", "All parameters are mandatory and can\u2019t be empty");
		} else if (result.contains("invalid credential")) {
			popup("Axiata Dialog", "Invalid Username and Password");
		} else if (result.contains("error")) {
			popup("Axiata Dialog", "Verification Error. Please try again");
		} else if (result.trim().equals("valid")) {
			doCharging();

		} else if (result.contains("not valid")) {
			popup("Axiata Dialog", "Invalid Verification Code");
		} else if (result.contains("expired")) {
			popup("Axiata Dialog", "Verification already expired. Verification code is expired after 10 minutes");
		}
	}

	/**
	 * Casts CONTEXT to AseandcbResult, so DialogPay must have been given a context of that type or
	 * a ClassCastException is thrown here. If encoding fails, url stays null.
	 */
	public void doCharging() {
		chargingTask task = new chargingTask(((AseandcbResult) CONTEXT));
		task.applicationContext = CONTEXT;

		String url = null;
		try {

			url = Aseandcb.SERVER + "/mifeapi/payment.aspx" + "?msisdn=" + PHONE_NUMBER
					+ "&currency=" + "LKR" + "&amount="
					+ AMOUNT + "&description="
					+ URLEncoder.encode(MESSAGE, "UTF-8") + "&username=YOUR_USERNAME"
					+ "&password=YOUR_PASSWORD";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		task.execute(url);

	}

	/**
	 * Keeps the AseandcbResult that receives the final status once charging completes.
	 */
	private class chargingTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		protected Context applicationContext;
		AseandcbResult aseandcbresult;

		chargingTask(AseandcbResult activity) {
			aseandcbresult = activity;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing",
					"Please Wait...", true);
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
			// Must run before the next call, because it sets STATUS_CODE, which getStatusCode
			// returns. trim strips the newline added by request().
			passtoDialogResult(result);
			aseandcbresult
					.AseandcbChargingResult(getStatusCode().trim(),
							AMOUNT, "Dialog");
		}
	}

	/**
	 * Stores the raw body and maps its first matching keyword to a reference message. Only the
	 * "success" branch records the transaction. A body containing both "success" and "fail" counts
	 * as success because of the order.
	 */
	public void passtoDialogResult(String result) {
		STATUS_CODE = result;
		if (result.contains("invalid parameter")) {
			REFERENCE = "All parameters are mandatory and cannot be empty";
		} else if (result.contains("success")) {
			REFERENCE = "User has been successfully charged";
			// Reads STATUS_CODE through getStatusCode, which is why the assignment at the top of
			// this method comes first.
			SaveTransactionAseanDCB();
		} else if (result.contains("fail")) {
			REFERENCE = "Failed to charge user due to insufficient balance, security issues, etc";
		} else if (result.contains("invalid credential")) {
			REFERENCE = "Invalid Username and Password";
		} else if (result.contains("error")) {
			REFERENCE = "Server error";
		}
	}

	/**
	 * Records the charge with a GET: rcode is the trimmed charging response, and status is the
	 * fixed text "Success" because the only caller is the success branch.
	 */
	public void SaveTransactionAseanDCB() {
		saveTransactionTask task = new saveTransactionTask();
		task.applicationContext = CONTEXT;

		String url = Aseandcb.SERVER + "/Game/API/Addtransaction.aspx" + "?forestID=" + APP_ID
				+ "&rcode=" + getStatusCode().trim() + "&amount="
				+ AMOUNT + "&cur=" + "LKR" + "&telco="
				+ "Dialog" + "&status=" + "Success";
		task.execute(url);

	}

	/**
	 * Shows progress while the record is sent; its response is discarded once the dialog closes.
	 */
	private class saveTransactionTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		protected Context applicationContext;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing",
					"Please Wait...", true);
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
	 * Shows a title, a message and a dismiss button built by popUpBuilder. Ids 1 to 3 are looked
	 * up in this dialog's own view tree, so they do not collide with DialogLayout's ids.
	 */
	protected void popup(String title, String message) {
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(popUpBuilder());

		TextView title_tv = (TextView) dialog.findViewById(1);
		title_tv.setText(title);

		TextView message_tv = (TextView) dialog.findViewById(2);
		message_tv.setText(message);

		Button continue_btn = (Button) dialog.findViewById(3);
		continue_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Margins are given in dp and converted with the display density; for example, 15 dp at
	 * density 3.0 gives 45.5, which becomes 45 px.
	 */
	protected LinearLayout popUpBuilder() {
		final float scale = CONTEXT.getResources().getDisplayMetrics().density;

		TextView title_tv = new TextView(CONTEXT);
		title_tv.setId(1);
		LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		lparams.setMargins((int) (15 * scale + 0.5f), 0,
				(int) (15 * scale + 0.5f), 0);
		title_tv.setLayoutParams(lparams);
		title_tv.setGravity(Gravity.CENTER);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		title_tv.setText("Title");
		title_tv.setTextColor(Color.BLACK);

		TextView message_tv = new TextView(CONTEXT);
		message_tv.setId(2);
		LayoutParams txtParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		txtParam.setMargins((int) (30 * scale + 0.5f),
				(int) (20 * scale + 0.5f), (int) (30 * scale + 0.5f),
				(int) (30 * scale + 0.5f));
		txtParam.gravity = Gravity.CENTER_HORIZONTAL;
		message_tv.setLayoutParams(txtParam);
		message_tv.setGravity(Gravity.CENTER);
		message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message_tv.setText("This is the message that is going to be displayed");
		message_tv.setTextColor(Color.GRAY);

		Button continue_btn = new Button(CONTEXT);
		continue_btn.setId(3);
		LayoutParams btnParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		btnParam.setMargins(0, (int) (10 * scale + 0.5f), 0,
				(int) (10 * scale + 0.5f));
		btnParam.gravity = Gravity.CENTER_HORIZONTAL;
		continue_btn.setLayoutParams(btnParam);
		continue_btn.setBackgroundColor(Color.parseColor("#47ae33"));
		continue_btn.setText("CONTINUE");
		continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		continue_btn.setTextColor(Color.WHITE);

		LinearLayout layoutBot = new LinearLayout(CONTEXT);
		layoutBot.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lparamz = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lparamz.setMargins(0, (int) (30 * scale + 0.5f), 0,
				(int) (30 * scale + 0.5f));
		layoutBot.setLayoutParams(lparamz);
		layoutBot.addView(title_tv);
		layoutBot.addView(message_tv);
		layoutBot.addView(continue_btn);

		LinearLayout mainLayout = new LinearLayout(CONTEXT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lparams7 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(lparams7);
		mainLayout.addView(layoutBot);

		return mainLayout;
	}

	/**
	 * Returns null until a charging response has been stored.
	 */
	public String getStatusCode() {
		return STATUS_CODE;
	}

	/**
	 * Returns null until passtoDialogResult has matched a keyword.
	 */
	public String getReferenceCode() {
		return REFERENCE;
	}
}
