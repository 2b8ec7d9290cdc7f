/*
 * Callback through which paymentResult hands joined Mimopay result lines to its host.
 */
package com.velledex.aseandcb;

public interface ATMBCAResult {
    
    public void ATMBCAChargingResult(String value);
}
