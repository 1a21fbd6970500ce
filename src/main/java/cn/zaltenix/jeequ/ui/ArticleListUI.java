/*
 * Article list: switchToType requests one type's rows under the "ArticleList" key, and
 * getLastArticleDate gives the first row's date, or "0" when there are no rows or no date.
 */
package cn.zaltenix.jeequ.ui;

import android.content.Context;

import cn.zaltenix.lib.view.AsyncLoadListView;

public class ArticleListUI extends AsyncLoadListView {
	public boolean isPullDownRequest; // keep the old rows until the new ones arrive

	public ArticleListUI(Context context) {
		super(context);
	}

	public void switchToType(String type) {
		this.load("ArticleList", isPullDownRequest, "c", "getarticlelist", "typeId", type);
		// The keep-rows flag covers one request only, so the next switch clears the list first.
		isPullDownRequest = false;
	}

	public String getLastArticleDate() {
		return rows.length() == 0 ? "0" : rows.optJSONObject(0).optString("date", "0");
	}
}
