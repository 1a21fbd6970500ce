/*
 * Upgrade confirmation screen: a message and an install button whose listener comes from a static
 * field, so setPositiveClickListener must be called before the activity is created.
 */
package cn.zaltenix.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.zaltenix.jeequ.R;
import cn.zaltenix.lib.util.UIUtils;

public class UpgradeConfirmActivity extends Activity {
	private static View.OnClickListener positiveClickListener;

	public static void setPositiveClickListener(View.OnClickListener listener) {
		positiveClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(UIUtils.promptView(this, R.string.upgrade_message,
				R.string.upgrade_install, positiveClickListener));
	}
}
