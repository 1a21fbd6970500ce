/*
 * Asks the launcher, through the INSTALL_SHORTCUT broadcast, for a home-screen shortcut that
 * starts the given activity's class, with the label and icon taken from the application info.
 */
package cn.zaltenix.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

public class Shortcuts {
	public static void createShortCut(Context context, Activity activity) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(context, activity.getClass());
		ApplicationInfo info = context.getApplicationInfo();
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, info.loadLabel(context.getPackageManager()).toString());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, info.icon));
		// Asks the launcher not to add a second copy when a shortcut with this name already
		// exists.
		shortcut.putExtra("duplicate", false);
		context.sendBroadcast(shortcut);
	}
}
