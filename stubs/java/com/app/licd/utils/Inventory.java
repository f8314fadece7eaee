package com.app.licd.utils;

/** Stand-in for the billing inventory: it owns nothing. */
public class Inventory {

	public Purchase getPurchase(String sku) {
		return null;
	}
}
