package com.velledex.aseandcb;

import android.content.Context;

/** TuneTalk runs on Celcom's network and pays by Mife's MIFE flow; its result goes to TuneTalkResult. */
public class TuneTalk extends Mife {

	public void TuneTalkPay(Context ctx, String Messages, String Price, String Item, String AppID, String AppSecret){
		MifePay(ctx, Messages, Price, Item, AppID, AppSecret);
	}

	/**
	 * Forwards AMOUNT instead of the referenceCode received, to CONTEXT, which must implement
	 * TuneTalkResult.
	 */
	@Override
	protected MifeResult mifeResult(){
		return new MifeResult() {
			public void MifeChargingResult(String statusCode, String referenceCode){
				((TuneTalkResult) CONTEXT).TuneTalkChargingResult(statusCode, AMOUNT);
			}
		};
	}
}
