package com.velledex.aseandcb;

public interface AseandcbResult {

	public void AseandcbChargingResult(String ParamX, String ParamY);
}
