/*
 * Callback that chargingTask invokes with the raw charge reply and its reference message.
 */
package com.velledex.aseandcb;

public interface CelcomResult {
	public void CelcomChargingResult(String result, String code);
}
