package cn.zaltenix.jeequ.ui;

import android.content.Context;

import cn.zaltenix.lib.view.AsyncLoadListView;

public class ArticleListUI extends AsyncLoadListView {
	public boolean isPullDownRequest; // 下拉刷新：新数据到达前保留旧的列表

	public ArticleListUI(Context context) {
		super(context);
	}

	// 从最新的文章开始重新加载该类型
	public void switchToType(String type) {
		this.load("ArticleList", isPullDownRequest, "c", "getarticlelist", "typeId", type);
		isPullDownRequest = false;
	}

	public String getLastArticleDate() {
		return rows.isEmpty() ? "0" : rows.get(0).optString("date", "0");
	}
}
