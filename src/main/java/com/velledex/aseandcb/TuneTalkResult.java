/*
 * Callback contract for receiving a TuneTalk charge status and amount as strings.
 */
package com.velledex.aseandcb;

public interface TuneTalkResult {
	 public void TuneTalkChargingResult(String status,String Amount);
}
