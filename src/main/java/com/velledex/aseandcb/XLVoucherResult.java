/*
 * Callback for a charging result: status text and amount.
 */
package com.velledex.aseandcb;

public interface XLVoucherResult {
	void XLVoucherChargingResult(String status, String amount);
}
