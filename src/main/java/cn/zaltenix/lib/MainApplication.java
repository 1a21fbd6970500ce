/*
 * Application that publishes itself, its private "records" preferences and the assets'
 * config.properties through static members, so other code reaches them without a Context. All are
 * filled in onCreate; before it runs they are null or empty.
 */
package cn.zaltenix.lib;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Properties;

public class MainApplication extends Application {
	public static MainApplication CurrentApplication;
	public static SharedPreferences ApplicationRecords;
	private static Properties config = new Properties();

	@Override
	public void onCreate() {
		super.onCreate();
		CurrentApplication = this;
		ApplicationRecords = this.getSharedPreferences("records", MODE_PRIVATE);
		try {
			config.load(this.getAssets().open("config.properties"));
		} catch (IOException e) {
			// A missing or unreadable config file fails the start, rather than leaving getConfig
			// returning null.
			throw new IllegalStateException(e);
		}
	}

	public static String getConfig(String key) {
		return config.getProperty(key);
	}
}
