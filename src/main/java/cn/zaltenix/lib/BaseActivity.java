package cn.zaltenix.lib;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {
	public abstract void initActivity(); // 在设置内容之前

	public abstract void createActivity();

	public abstract void recreateActivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initActivity();
		this.createActivity();
		if (MainApplication.ApplicationRecords.getBoolean("is_show_night_model", false)) {
			this.showNightModel();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.recreateActivity();
	}

	// 夜间模式：整个窗口蒙上一层半透明的黑色
	public void showNightModel() {
		this.getWindow().getDecorView().setForeground(new ColorDrawable(0x99000000));
	}

	public void exitNightModel() {
		this.getWindow().getDecorView().setForeground(null);
	}
}
