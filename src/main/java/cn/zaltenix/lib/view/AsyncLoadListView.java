/*
 * ListView that fills itself from one named JSON array returned by the data service. load numbers
 * the request, optionally clears the rows and posts state 1; a worker thread posts the form and
 * sends the outcome back through the view's post, so only the newest load may replace the rows,
 * set the state and notify listeners, all on the UI thread. The adapter builds fresh views on each
 * call and shows a single status line while there are no rows.
 */
package cn.zaltenix.lib.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.zaltenix.jeequ.R;
import cn.zaltenix.lib.MainApplication;
import cn.zaltenix.lib.data.AsyncLoadListener;
import cn.zaltenix.lib.image.ImageManager;
import cn.zaltenix.lib.web.WebWork;
import cn.zaltenix.lib.web.response.WebResponse;
import cn.zaltenix.lib.web.response.WebResponseState;

// Rows (title, image) loaded on a worker thread; states 1 loading, 0 loaded, -3 failed
public class AsyncLoadListView extends ListView {
	/**
	 * Used as the format argument of the loading and failure strings.
	 */
	public String typeName;
	/**
	 * Replaced as a whole by load and setState, never edited in place.
	 */
	protected JSONArray rows = new JSONArray();
	private final List<AsyncLoadListViewStateChangeListener> stateChangeListeners = new ArrayList<AsyncLoadListViewStateChangeListener>();
	private AsyncLoadListener asyncLoadListener;
	/**
	 * Starts at 1 (loading), so a list that has not loaded yet shows the loading line.
	 */
	private int state = 1;
	private int loadCount; // only the last load's result is used
	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			// With no rows it still reports one item, the status line, except in state 0, where an
			// empty result shows nothing; e.g. 0 rows in state -3 gives 1, 3 rows give 3.
			return rows.length() == 0 && state != 0 ? 1 : rows.length();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// A new view on every call, with convertView unused, so each call also starts a new image
		// fetch.
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = getContext();
			TextView text = new TextView(context);
			text.setPadding(24, 24, 24, 24);
			if (rows.length() == 0) {
				// Reached only with no rows and a state other than 0: -3 gives the failure text,
				// anything else the loading text.
				text.setText(context.getString(state == -3 ? R.string.list_failed : R.string.list_loading, typeName));
				return text;
			}
			// optString gives an empty string when a row has no title or image.
			text.setText(rows.optJSONObject(position).optString("title"));
			LinearLayout row = new LinearLayout(context);
			ImageView image = new ImageView(context);
			// Image view fixed at 96 by 96 pixels, left of the title.
			row.addView(image, 96, 96);
			row.addView(text);
			ImageManager.getDefault().showImage(image, rows.optJSONObject(position).optString("image"));
			return row;
		}
	};

	public AsyncLoadListView(Context context) {
		super(context);
		this.setAdapter(adapter);
	}

	public void setAsyncLoadListener(AsyncLoadListener listener) {
		this.asyncLoadListener = listener;
	}

	public void addAsyncLoadListViewStateChangeListener(AsyncLoadListViewStateChangeListener listener) {
		stateChangeListeners.add(listener);
	}

	// params: names and values in turn
	protected void load(final String listName, boolean keepRows, String... params) {
		// Each load gets the next number; earlier threads still finish, but setState drops their
		// results.
		final int load = ++loadCount;
		// keepRows leaves the old rows on screen while the request runs.
		if (!keepRows) {
			rows = new JSONArray();
			adapter.notifyDataSetChanged();
		}
		// Posted rather than set here, so state 1 reaches listeners in order with the results
		// posted later.
		this.setState(load, 1, null);
		final List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		// params must come in name, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException here on the calling thread.
		for (int i = 0; i < params.length; i += 2) {
			requestParams.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		new Thread() {
			@Override
			public void run() {
				// Blocking network call, kept off the UI thread.
				WebResponse response = WebWork.requestTextByPost(MainApplication.getConfig("DataServiceApi"), requestParams);
				JSONArray loaded = null;
				try {
					if (response.state == WebResponseState.NO_ERROR) {
						// A missing key or bad JSON throws JSONException and leaves loaded null.
						loaded = new JSONObject(response.result).getJSONArray(listName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Example: an HTTP error or parse failure posts -3 without touching rows, so kept
				// old rows stay visible.
				setState(load, loaded == null ? -3 : 0, loaded);
			}
		}.start();
	}

	private void setState(final int load, final int state, final JSONArray loaded) {
		this.post(new Runnable() {
			@Override
			public void run() {
				// A newer load has started since, so this result is stale: with loads 1 and 2 in
				// flight, load 1 finishing last is ignored.
				if (load != loadCount) {
					return;
				}
				// Null for state 1 and for failures, which both keep the current rows.
				if (loaded != null) {
					rows = loaded;
				}
				AsyncLoadListView.this.state = state;
				adapter.notifyDataSetChanged();
				for (AsyncLoadListViewStateChangeListener listener : stateChangeListeners) {
					listener.onAsyncLoadListViewStateChanged(AsyncLoadListView.this, state);
				}
				// asyncLoadListener hears only successful loads, while state listeners hear every
				// state.
				if (state == 0 && asyncLoadListener != null) {
					asyncLoadListener.onAsyncLoaded();
				}
			}
		});
	}
}
