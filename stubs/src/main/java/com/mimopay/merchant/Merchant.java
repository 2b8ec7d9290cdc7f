/* Stand-in for the Mimopay SDK's merchant key decoder (the real SDK can't be had here). */
package com.mimopay.merchant;

import java.util.Base64;

public class Merchant {

	/** Decodes a merchant key (Base64) into the secret the gateway is given; a malformed key throws. */
	public static String get(boolean staging, String key) throws Exception {
		StringBuilder secret = new StringBuilder(staging ? "stg-" : "gw-");
		for (byte b : Base64.getDecoder().decode(key)) {
			secret.append(String.format("%02x", b));
		}
		return secret.toString();
	}
}
