/*
 * Callback that receives a charging status, amount and payment name.
 */
package com.velledex.aseandcb;

public interface AseandcbResult {
	void AseandcbChargingResult(String status, String amount, String paymentName);
}
