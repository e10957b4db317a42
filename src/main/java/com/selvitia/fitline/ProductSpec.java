/*
 * Holds a fixed table of product display settings (colour as a hex string, whether body
 * measurements apply, and a brand logo drawable) and answers two lookups against it. The static
 * block fills the map before any call, so both lookups need no setup. The two short names
 * "Ultimate Young" and "Triple Lift" are extra keys whose entries carry the full id productIds[0].
 * Those three names are also the only products for which startTimerForProduct returns true.
 */
package com.selvitia.fitline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductSpec {
	public static String[] productIds = {"Triple Lift (UY + 4ever)","ProShape All-in-1","Cell","Clear Skin","Hair+","Munogen","FitLine Beauty"};
	private static List<String> timerProducts = new ArrayList<>();
	private static Map<String,ProductSpec> productMap = new HashMap<>();
	public String id;
	public String color;
	public boolean measurements;
	public int brandLogo;

	static {
		productMap.put(productIds[0], new ProductSpec(productIds[0],"#20B2AA",false,R.drawable.fitline_skin));
		// Looking up the alias returns a separate instance whose id is the full first product
		// name, so callers reading spec.id get the canonical name rather than the alias.
		productMap.put("Ultimate Young", new ProductSpec(productIds[0],"#20B2AA",false,R.drawable.fitline_skin));
		productMap.put("Triple Lift", new ProductSpec(productIds[0],"#20B2AA",false,R.drawable.fitline_skin));
		// Only this product has measurements set to true; every other entry here passes false.
		productMap.put(productIds[1], new ProductSpec(productIds[1],"#FFD700",true,R.drawable.fitline));

		productMap.put(productIds[2], new ProductSpec(productIds[2],"#FF0000",false,R.drawable.fitlinemed));
		productMap.put(productIds[3], new ProductSpec(productIds[3],"#FF69B4",false,R.drawable.fitlinemed));

		productMap.put(productIds[4], new ProductSpec(productIds[4],"#FF69B4",false,R.drawable.fitline));
		productMap.put(productIds[5], new ProductSpec(productIds[5],"#FF69B4",false,R.drawable.fitline));
		productMap.put(productIds[6], new ProductSpec(productIds[6],"#FF69B4",false,R.drawable.fitline));
		timerProducts.add(productIds[0]);
		timerProducts.add("Ultimate Young");
		timerProducts.add("Triple Lift");

	}

	private ProductSpec(String id, String color, boolean measurements, int brandLogo) {
		this.id = id;
		this.color = color;
		this.measurements = measurements;
		this.brandLogo = brandLogo;
	}

	public static ProductSpec getProductSpecById(String id) {
		// Returns null for any name not put in the static block, including names that differ only
		// in case or spacing.
		return productMap.get(id);
	}

	public static boolean startTimerForProduct(String product) {
		return timerProducts.contains(product);
	}
}
