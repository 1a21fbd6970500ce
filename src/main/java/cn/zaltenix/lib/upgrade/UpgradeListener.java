/*
 * Callbacks from SelfUpgrade, all run on the thread that called tryToUpgrade.
 */
package cn.zaltenix.lib.upgrade;

public interface UpgradeListener {
	void isGotoUpgrade(SelfUpgrade selfUpgrade, boolean result);

	void onNewlyVersionInstallFailed(SelfUpgrade selfUpgrade);

	void onNewlyVersionDownloadFailed(SelfUpgrade selfUpgrade);
}
