/*
 * Callback contract for receiving a Smartfren charge status and amount as strings.
 */
package com.velledex.aseandcb;

public interface SmartfrenResult {
	public void SmartFrenChargingResult(String status,String Amount);
}
