/*
 * Self-update check: tryToUpgrade runs download on a new thread, which asks the data service for
 * "getversion", compares versionCode with the installed one and, if the server's is higher, copies
 * the APK at the given url to upgrade.apk in the app's external files folder. The result comes
 * back through a Handler to the thread that called tryToUpgrade, which must have a Looper; there
 * the listener hears whether anything new was found, and then either installNewlyVersion runs or
 * the download failure is reported.
 */
package cn.zaltenix.lib.upgrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import cn.zaltenix.lib.MainApplication;
import cn.zaltenix.lib.web.WebWork;
import cn.zaltenix.lib.web.response.WebResponse;
import cn.zaltenix.lib.web.response.WebResponseState;

public class SelfUpgrade {
	public boolean isAuto; // auto: leave installing to the listener
	private UpgradeListener listener;
	private File newlyVersionFile;

	public static void tryToUpgrade(final UpgradeListener listener, boolean isAuto) {
		final SelfUpgrade selfUpgrade = new SelfUpgrade();
		selfUpgrade.listener = listener;
		selfUpgrade.isAuto = isAuto;
		// Created on the calling thread, so the post below runs the listener calls on that thread.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				final int result = selfUpgrade.download();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// True for both a finished and a failed download (result 1 or -1); false
						// only when there is nothing newer.
						listener.isGotoUpgrade(selfUpgrade, result != 0);
						if (result > 0) {
							selfUpgrade.installNewlyVersion();
						} else if (result < 0) {
							listener.onNewlyVersionDownloadFailed(selfUpgrade);
						}
					}
				});
			}
		}.start();
	}

	// 0: no newer version, 1: downloaded, -1: download failed
	private int download() {
		MainApplication application = MainApplication.CurrentApplication;
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("c", "getversion"));
		WebResponse response = WebWork.requestTextByPost(MainApplication.getConfig("DataServiceApi"), requestParams);
		try {
			JSONObject version = response.state == WebResponseState.NO_ERROR
					? new JSONObject(response.result).getJSONObject("Version") : null;
			// Example: server versionCode 2 against installed 1 goes on to download; 1 against 1
			// returns 0.
			if (version == null || version.getInt("versionCode") <= application
					.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode) {
				return 0;
			}
			newlyVersionFile = new File(application.getExternalFilesDir(null), "upgrade.apk");
			InputStream in = new URL(version.getString("url")).openStream();
			FileOutputStream out = new FileOutputStream(newlyVersionFile);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the copy.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			// newlyVersionFile is set only after a newer version was found, so an exception before
			// that (bad JSON, missing field) counts as no update, and one during the copy counts
			// as failure.
			return newlyVersionFile == null ? 0 : -1;
		}
	}

	public void installNewlyVersion() {
		// In auto mode the listener's install-failed callback runs instead of the installer,
		// leaving the next step to the listener.
		if (isAuto) {
			listener.onNewlyVersionInstallFailed(this);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(newlyVersionFile), "application/vnd.android.package-archive");
		// Required because the application context, not an activity, starts the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainApplication.CurrentApplication.startActivity(intent);
	}
}
