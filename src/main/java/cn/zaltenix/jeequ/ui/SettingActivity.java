/*
 * Settings screen with one checkbox for showing list images, plus static accessors for the
 * night-mode flag that BaseActivity reads on create. Both flags live in the shared records, and
 * toggling the box saves is_show_image and switches the shared ImageManager at once, so rows built
 * afterwards follow it.
 */
package cn.zaltenix.jeequ.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.zaltenix.jeequ.R;
import cn.zaltenix.lib.BaseActivity;
import cn.zaltenix.lib.MainApplication;
import cn.zaltenix.lib.image.ImageManager;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	public static boolean isShowNightModel() {
		return MainApplication.ApplicationRecords.getBoolean("is_show_night_model", false);
	}

	public static void saveIsShowNightModel(boolean isShowNightModel) {
		MainApplication.ApplicationRecords.edit().putBoolean("is_show_night_model", isShowNightModel).commit();
	}

	@Override
	public void initActivity() {
	}

	@Override
	public void createActivity() {
		CheckBox showImage = new CheckBox(this);
		showImage.setText(R.string.setting_show_image);
		// Defaults to checked when the flag was never saved, which matches ImageManager starting
		// enabled.
		showImage.setChecked(MainApplication.ApplicationRecords.getBoolean("is_show_image", true));
		showImage.setOnCheckedChangeListener(this);
		this.setContentView(showImage);
	}

	@Override
	public void recreateActivity() {
		// A configuration change rebuilds the checkbox from the saved flag and replaces the
		// content view.
		this.createActivity();
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		MainApplication.ApplicationRecords.edit().putBoolean("is_show_image", isChecked).commit();
		ImageManager.getDefault().setEnable(isChecked);
	}
}
