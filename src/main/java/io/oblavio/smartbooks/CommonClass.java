/*
 * Initializes the mod's item holders first, then its block holders.
 */
package io.oblavio.smartbooks;

import io.oblavio.smartbooks.block.ModBlocks;
import io.oblavio.smartbooks.item.ModItems;

public class CommonClass {
	public static void init() {
		ModItems.init();
		ModBlocks.init();
	}
}
