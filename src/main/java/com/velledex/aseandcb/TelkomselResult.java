/*
 * Callback contract for receiving a Telkomsel charge status and amount as strings.
 */
package com.velledex.aseandcb;

public interface TelkomselResult {
	 public void TelkomselChargingResult(String status,String Amount);
}
