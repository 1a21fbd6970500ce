/*
 * Screen that shows the guide text as one full-window TextView and closes on any tap on it,
 * because the activity is that text's click listener.
 */
package cn.zaltenix.jeequ.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zaltenix.jeequ.R;

public class GuideActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView guide = new TextView(this);
		guide.setText(R.string.guide);
		guide.setOnClickListener(this);
		this.setContentView(guide);
	}

	@Override
	public void onClick(View v) {
		this.finish();
	}
}
