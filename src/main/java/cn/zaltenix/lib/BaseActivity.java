/*
 * Activity base that fixes the setup order: initActivity, then createActivity, then night mode if
 * the saved setting asks for it; each configuration change calls recreateActivity. Night mode lays
 * a translucent black foreground over the whole window's decor view.
 */
package cn.zaltenix.lib;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import cn.zaltenix.jeequ.ui.SettingActivity;

public abstract class BaseActivity extends Activity {
	public abstract void initActivity();

	public abstract void createActivity();

	public abstract void recreateActivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initActivity();
		this.createActivity();
		if (SettingActivity.isShowNightModel()) {
			this.showNightModel();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.recreateActivity();
	}

	public void showNightModel() {
		// Alpha 0x99 is 153 of 255, about 60 percent opaque black drawn above all window content;
		// exitNightModel clears it by setting null.
		this.getWindow().getDecorView().setForeground(new ColorDrawable(0x99000000));
	}

	public void exitNightModel() {
		this.getWindow().getDecorView().setForeground(null);
	}
}
