/*
 * Callback contract that delivers a charging outcome as a result string and a code string.
 */
package com.velledex.aseandcb;

public interface AxiataDialogResult {
	 public void AxiataDialogChargingResult(String result,String code);
}
