/*
 * Frame layout used as a button with a badge: a red TextView pinned top right stays hidden until
 * setPromptNumber shows a count, and hidePrompt hides it again.
 */
package cn.zaltenix.jeequ.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NavigationButton extends FrameLayout {
	private TextView prompt;

	public NavigationButton(Context context) {
		this(context, null);
	}

	public NavigationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		prompt = new TextView(context);
		prompt.setBackgroundColor(0xFFE53935);
		prompt.setTextColor(0xFFFFFFFF);
		// The badge starts hidden, and isPromptVisible reads this visibility, so the shown state
		// lives in the view itself.
		prompt.setVisibility(GONE);
		this.addView(prompt, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void setNavigationButtonBackground(int resId) {
		this.setBackgroundResource(resId);
	}

	/**
	 * Any number, zero included, shows the badge; only hidePrompt takes it away.
	 */
	public void setPromptNumber(int number) {
		prompt.setText(String.valueOf(number));
		prompt.setVisibility(VISIBLE);
	}

	public boolean isPromptVisible() {
		return prompt.getVisibility() == VISIBLE;
	}

	public void hidePrompt() {
		prompt.setVisibility(GONE);
	}
}
