package cn.zaltenix.lib.view;

import android.content.Context;
import android.os.Handler;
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

// 在工作线程中加载行（标题和图片）；状态：1 加载中，0 加载完成，-3 加载失败
public class AsyncLoadListView extends ListView {
	public String typeName; // 没有行时显示的状态中的名称
	protected final List<JSONObject> rows = new ArrayList<JSONObject>();
	private final List<AsyncLoadListViewStateChangeListener> stateChangeListeners = new ArrayList<AsyncLoadListViewStateChangeListener>();
	private final Handler handler = new Handler();
	private AsyncLoadListener asyncLoadListener;
	private int state = 1;
	private int loadCount; // 只采用最后一次加载的结果
	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return rows.isEmpty() && state != 0 ? 1 : rows.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = getContext();
			TextView text = new TextView(context);
			text.setPadding(24, 24, 24, 24);
			if (rows.isEmpty()) {
				text.setText(context.getString(state == -3 ? R.string.list_failed : R.string.list_loading, typeName));
				return text;
			}
			text.setText(rows.get(position).optString("title"));
			LinearLayout row = new LinearLayout(context);
			ImageView image = new ImageView(context);
			row.addView(image, 96, 96);
			row.addView(text);
			ImageManager.getDefault().showImage(image, rows.get(position).optString("image"));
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

	// params：名称和值交替
	protected void load(final String listName, boolean keepRows, String... params) {
		final int load = ++loadCount;
		if (!keepRows) {
			rows.clear();
			adapter.notifyDataSetChanged();
		}
		this.setState(load, 1, null);
		final List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i += 2) {
			requestParams.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		new Thread() {
			@Override
			public void run() {
				WebResponse response = WebWork.requestTextByPost(MainApplication.getConfig("DataServiceApi"), requestParams);
				JSONArray loaded = null;
				try {
					if (response.state == WebResponseState.NO_ERROR) {
						loaded = new JSONObject(response.result).getJSONArray(listName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setState(load, loaded == null ? -3 : 0, loaded);
			}
		}.start();
	}

	// 在主线程中更新行，然后通知监听器
	private void setState(final int load, final int state, final JSONArray loaded) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (load != loadCount) {
					return;
				}
				if (loaded != null) {
					rows.clear();
					for (int i = 0; i < loaded.length(); i++) {
						rows.add(loaded.optJSONObject(i));
					}
				}
				AsyncLoadListView.this.state = state;
				adapter.notifyDataSetChanged();
				for (AsyncLoadListViewStateChangeListener listener : stateChangeListeners) {
					listener.onAsyncLoadListViewStateChanged(AsyncLoadListView.this, state);
				}
				if (state == 0 && asyncLoadListener != null) {
					asyncLoadListener.onAsyncLoaded();
				}
			}
		});
	}
}
