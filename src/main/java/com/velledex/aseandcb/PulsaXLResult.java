package com.velledex.aseandcb;

/**
 * Callback that delivers the outcome of a charging request as one string.
 */
public interface PulsaXLResult {
	/** Called when charging has been completed **/
	void PulsaXLChargingResult(String result);
}
