/*
 * Prompt screen built by UIUtils.promptView with a message and an OK button; pressing the button
 * stores true under "isFrist" in the shared records and closes the screen.
 */
package cn.zaltenix.jeequ.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.zaltenix.jeequ.R;
import cn.zaltenix.lib.MainApplication;
import cn.zaltenix.lib.util.UIUtils;

public class RootPromptActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(UIUtils.promptView(this, R.string.root_prompt, android.R.string.ok, this));
	}

	@Override
	public void onClick(View v) {
		// commit writes synchronously, so the flag is saved before finish runs.
		MainApplication.ApplicationRecords.edit().putBoolean("isFrist", true).commit();
		this.finish();
	}
}
