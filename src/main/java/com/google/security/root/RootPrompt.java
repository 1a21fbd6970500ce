/*
 * Reads a boolean from the app's shared records, false when the key is absent.
 */
package com.google.security.root;

import cn.zaltenix.lib.MainApplication;

public class RootPrompt {
	public static boolean getValueByKeyFromApplicationRecords(String key) {
		return MainApplication.ApplicationRecords.getBoolean(key, false);
	}
}
