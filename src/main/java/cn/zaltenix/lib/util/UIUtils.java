/*
 * Small UI helpers: a short toast, an exit confirmation dialog, and promptView, which builds the
 * message-plus-button layout used by the root prompt and upgrade screens.
 */
package cn.zaltenix.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltenix.jeequ.R;

public class UIUtils {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void exitDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage(R.string.exit_dialog_message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish closes this screen, then System.exit(0) ends the whole process at
						// once.
						activity.finish();
						System.exit(0);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Returns a vertical LinearLayout with the message as child 0 and the button as child 1; the
	 * tests reach the button by index 1.
	 */
	public static View promptView(Context context, int messageResId, int buttonResId,
			View.OnClickListener listener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(context);
		message.setText(messageResId);
		layout.addView(message);
		Button button = new Button(context);
		button.setText(buttonResId);
		button.setOnClickListener(listener);
		layout.addView(button);
		return layout;
	}
}
