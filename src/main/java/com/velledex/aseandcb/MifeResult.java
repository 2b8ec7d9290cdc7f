/*
 * Receives the raw charge reply and its matching explanatory text.
 */
package com.velledex.aseandcb;

public interface MifeResult {
	
	void MifeChargingResult(String statusCode,  String referenceCode);

}
