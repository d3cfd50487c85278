/*
 * Static settings for the payment bridge: the channel tag that SDKDelegate appends to order ids
 * and passes to the Facebook and more-pay screens, and a price-to-product table used when the
 * engine sends no store product id.
 */
package com.dravirel.xms;

public class SyConfig {

	public static String channel = "xm_eyou_vn";

	/**
	 * Each row is {price string, store product id}. Lookups compare the first cell as an exact
	 * string, so "22000" matches but "22000.0" does not. All prices are distinct, so row order
	 * does not change the result.
	 */
	public static String[][] appstore_ids = {
		
		{"22000","com.game.ynrz.22"},	
		{"69000","com.game.ynrz.69"},
		{"109000","com.game.ynrz.109"},
		{"219000","com.game.ynrz.219"},
		{"449000","com.game.ynrz.449"},
		{"699000","com.game.ynrz.699"},
		{"1099000","com.game.ynrz.1099"},
		{"2199000","com.game.ynrz.2199"},
		{"45000","com.game.ynrz.45"},
		{"89000","com.game.ynrz.89"},
		{"129000","com.game.ynrz.129"},
		{"149000","com.game.ynrz.149"},
		{"179000","com.game.ynrz.179"},
		{"199000","com.game.ynrz.199"},
		{"229000","com.game.ynrz.229"},
		{"379000","com.game.ynrz.379"},
		{"599000","com.game.ynrz.599"},
		{"899000","com.game.ynrz.899"},
		{"1299000","com.game.ynrz.1299"},
		{"1499000","com.game.ynrz.1499"},
		{"1799000","com.game.ynrz.1799"},
		{"1999000","com.game.ynrz.1999"},
		{"10000","com.game.ynrz.10"},
		{"20000","com.game.ynrz.20"},
		{"30000","com.game.ynrz.30"},
		{"50000","com.game.ynrz.50"},
		{"60000","com.game.ynrz.60"},
		{"100000","com.game.ynrz.100"},
		{"200000","com.game.ynrz.200"},
		{"300000","com.game.ynrz.300"},
		{"500000","com.game.ynrz.500"},
		{"1000000","com.game.ynrz.1000"},
		{"2000000","com.game.ynrz.2000"},
		{"5000000","com.game.ynrz.5000"},
		{"10000000","com.game.ynrz.10000"},
    };

}
