/*
 * Callback receiving a charge outcome along with its amount.
 */
package com.velledex.aseandcb;

public interface GlobeResult {

	public void GlobeChargingResult(String result, String AMOUNT);
}
