/*
 * Process-wide image loader: showImage hides the view when images are off; otherwise it fetches
 * the URL on a new thread and hands the decoded bitmap back through the view's post, so it is set
 * on the UI thread.
 */
package cn.zaltenix.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageManager {
	private static final ImageManager defaultManager = new ImageManager();
	/**
	 * Read only when showImage runs, so a change applies to views built afterwards, not to images
	 * already shown.
	 */
	private boolean enable = true;

	public static ImageManager getDefault() {
		return defaultManager;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void showImage(final ImageView imageView, final String url) {
		imageView.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
