/*
 * Recommendation list that names itself from a string resource, used in its loading and failure
 * lines, and starts loading "RecommendList" as soon as it is built.
 */
package cn.zaltenix.jeequ.ui;

import android.content.Context;

import cn.zaltenix.jeequ.R;
import cn.zaltenix.lib.view.AsyncLoadListView;

public class BoutiqueRecommendUI extends AsyncLoadListView {
	public BoutiqueRecommendUI(Context context) {
		super(context);
		this.typeName = context.getString(R.string.main_navi_title_recommand);
		this.load("RecommendList", false, "c", "getrecommendlist");
	}
}
