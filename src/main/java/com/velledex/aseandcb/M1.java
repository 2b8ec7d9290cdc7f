package com.velledex.aseandcb;

import android.content.Context;

/** M1 Post-Paid, Singapore: charged through the AseanDCB server the way Maxis is. */
public class M1 extends Maxis {

	public void M1Pay(Context ctx, String Item, String OrderRef, String AppsName, int Amount, String AppID){
		// Set before MaxisPay, which reads TELCO and CURRENCY when building both requests.
		TELCO = "M1";
		CURRENCY = "SGD";
		MaxisPay(ctx, Item, OrderRef, AppsName, Amount, AppID);
	}
}
