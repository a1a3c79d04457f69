/*
 * Clears Parse's static state; if `destroy` throws, it resets the plugin registries directly
 * instead.
 */
package com.parse;

/** Parse keeps its state in statics, which outlive a test in Robolectric's class loader. */
public class ParseReset {
	public static void reset() {
		try {
			Parse.destroy();
		} catch (RuntimeException e) {
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}
}
