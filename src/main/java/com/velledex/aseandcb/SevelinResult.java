/*
 * Callback through which the host receives voucher status and amount.
 */
package com.velledex.aseandcb;

public interface SevelinResult {
	public void SevelinChargingResult(String Status, String Amount);
}
