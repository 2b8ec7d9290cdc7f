package com.velledex.aseandcb.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mimopay.Mimopay;
import com.velledex.aseandcb.Aseandcb;
import com.velledex.aseandcb.AseandcbResult;
import com.velledex.aseandcb.CelcomResult;
import com.velledex.aseandcb.MifeResult;
import com.velledex.aseandcb.SevelinResult;
import com.velledex.aseandcb.TuneTalkResult;
import com.velnovik.api.GlobeApi;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's part: it pays through AseanDCB and shows what the result interfaces report.
 * It runs against the stand-in server (stubs.StubServer) at the address in the system property
 * aseandcb.server, by default where the stand-in runs alone.
 */
public class ExampleActivity extends Activity implements AseandcbResult, TuneTalkResult, CelcomResult, MifeResult, SevelinResult {
	public final List<String> RESULTS = new ArrayList<String>();
	private TextView log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Aseandcb.SERVER = System.getProperty("aseandcb.server", "http://127.0.0.1:8080");
		GlobeApi.API = Aseandcb.SERVER + "/globe";
		Mimopay.GATEWAY = Aseandcb.SERVER + "/mimopay/gateway";
		log = new TextView(this);
		setContentView(log);
	}

	/** The game sells 100 Gems for the price it asks in that country. */
	public void buy(String country, String price) {
		new Aseandcb().AseandcbPay(this, country, "Thank you for buying 100 Gems", price, "100 Gems", "1001", "k3y-1001");
	}

	private void show(String line) {
		RESULTS.add(line);
		log.append(line + "\n");
	}

	public void AseandcbChargingResult(String status, String amount, String paymentName) {
		show(paymentName + ": " + status + " " + amount);
	}

	public void TuneTalkChargingResult(String status, String Amount) {
		show("TuneTalk: " + status + " " + Amount);
	}

	public void CelcomChargingResult(String result, String code) {
		show("Celcom: " + result + " " + code);
	}

	public void MifeChargingResult(String statusCode, String referenceCode) {
		show("Mife: " + statusCode + " " + referenceCode);
	}

	public void SevelinChargingResult(String Status, String Amount) {
		show("SevelinResult: " + Status + " " + Amount);
	}
}
