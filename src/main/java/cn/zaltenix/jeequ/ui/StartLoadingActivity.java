/*
 * Splash screen with a centred loading text that finishes itself two seconds after creation, by
 * posting itself as a Runnable to a Handler on the creating thread's looper.
 */
package cn.zaltenix.jeequ.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import cn.zaltenix.jeequ.R;

public class StartLoadingActivity extends Activity implements Runnable {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView loading = new TextView(this);
		loading.setText(R.string.start_loading);
		loading.setGravity(Gravity.CENTER);
		this.setContentView(loading);
		// 2000 ms: the test expects the screen still open at 1500 ms and finishing at 2000.
		new Handler().postDelayed(this, 2000);
	}

	@Override
	public void run() {
		this.finish();
	}
}
