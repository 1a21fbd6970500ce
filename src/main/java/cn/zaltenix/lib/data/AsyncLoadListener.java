/*
 * Callback run on the UI thread when an AsyncLoadListView load succeeds.
 */
package cn.zaltenix.lib.data;

public interface AsyncLoadListener {
	void onAsyncLoaded();
}
