/*
 * Stand-in for a purchase record of the maker's in-app billing SDK.
 */
package com.doodlemobile.gamecenter.billing.util;

public class Purchase {
	public final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}
}
