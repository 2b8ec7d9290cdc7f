/* Stand-in for Telkomsel's DuniaGames purchase SDK's callback (the real SDK can't be had here). */
package com.telkomsel.duniagamespurchaselib;

public interface DuniaGamesPurchaseListener {
	void onPurchase(String code, String description);
}
