/*
 * Callback that receives a charging status string.
 */
package com.velledex.aseandcb;

public interface ATMBersamaResult {
	void ATMBersamaChargingResult(String status);
}
