/*
 * Callback that receives an AsyncLoadListView and its current state as an int.
 */
package cn.zaltenix.lib.view;

public interface AsyncLoadListViewStateChangeListener {
	void onAsyncLoadListViewStateChanged(AsyncLoadListView target, int curState);
}
