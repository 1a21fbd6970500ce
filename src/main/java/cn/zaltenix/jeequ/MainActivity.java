/*
 * Builds the app's main screen and routes the user between its pages. createActivity fills the
 * content container with an article list view and a recommendation view, then adds navigation
 * buttons to a scroll bar. Each button carries a NavigationBtnInfo tag that onClick reads to swap
 * the visible view, the icons, the title and the article type to load. onStart is called again on
 * each return to this screen and uses one-shot flags to launch, in turn, a loading screen, a root
 * prompt, a one-time guide and an upgrade check. Article-load callbacks trigger a single
 * background request for a new-article count, which is shown as a badge on the home button.
 */
package cn.zaltenix.jeequ;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaltenix.jeequ.ui.ArticleListUI;
import cn.zaltenix.jeequ.ui.BoutiqueRecommendUI;
import cn.zaltenix.jeequ.ui.GuideActivity;
import cn.zaltenix.jeequ.ui.NavigationButton;
import cn.zaltenix.jeequ.ui.RootPromptActivity;
import cn.zaltenix.jeequ.ui.SettingActivity;
import cn.zaltenix.jeequ.ui.StartLoadingActivity;
import cn.zaltenix.lib.BaseActivity;
import cn.zaltenix.lib.MainApplication;
import cn.zaltenix.lib.UpgradeConfirmActivity;
import cn.zaltenix.lib.data.AsyncLoadListener;
import cn.zaltenix.lib.image.ImageManager;
import cn.zaltenix.lib.upgrade.SelfUpgrade;
import cn.zaltenix.lib.upgrade.UpgradeListener;
import cn.zaltenix.lib.util.Shortcuts;
import cn.zaltenix.lib.util.UIUtils;
import cn.zaltenix.lib.view.AsyncLoadListView;
import cn.zaltenix.lib.view.AsyncLoadListViewStateChangeListener;
import cn.zaltenix.lib.web.WebWork;
import cn.zaltenix.lib.web.response.WebResponse;
import cn.zaltenix.lib.web.response.WebResponseState;

import com.google.security.root.RootPrompt;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity
		extends
		BaseActivity
		implements
		View.OnClickListener,
		UpgradeListener,
		AsyncLoadListener,
		AsyncLoadListViewStateChangeListener {
	public static final String TAG = "MainActivity";

	// 新文章通知
	private Handler handler = new Handler();
	/**
	 * Only requestNewArticleCount sets this to false, right after starting its thread, so each
	 * instance asks for the new-article count at most once.
	 */
	private boolean isRequestNewArticle = true;
	/**
	 * Stays false until the first onStart, which only launches the loading screen; later starts go
	 * on to the remaining checks.
	 */
	private boolean loadCompletedFlag = false;
	private boolean rootCheckFlag = false;
	private boolean upgradeCheckFlag = false;
	private boolean guideCheckFlag = false;
	/**
	 * Set by onAsyncLoaded; the guide is only offered once the article list has loaded data.
	 */
	private boolean dataLoadFlag = false;
	public static ImageView currentButton;
	public static ImageView lastSelectedNavigateButton;
	private NavigationButton homePageNavigationButton;

	private LinearLayout verticallines_main;
	/**
	 * Runs createActivity again, which replaces the content view and builds new pages and buttons.
	 * lastClickNaviBtn still points at the old selected button, so the first new click hides that
	 * button's page.
	 */
	@Override
	public void recreateActivity() {
		this.createActivity();
	}

	private Button btnRefresh;
	private TextView titleText;// 活动标题
	private NavigationButton lastClickNaviBtn; // 导航按钮
	private Menu menu;
	private ArticleListUI articleUI; // 新闻列表页面
	private String currentType; // 帖子类型
	private BoutiqueRecommendUI boutiqueRecommendUI;//推荐

	@Override
	public void createActivity() {
		this.setContentView(R.layout.activity_main); // 设置活动主界面
		// Runs before the views are looked up; it creates a shortcut only when the "isFrist"
		// record reads false.
		this.changeToRootPrompt();
		titleText = (TextView) this.findViewById(R.id.main_title_bar_text); // 标题引用

		// 刷新按钮
		btnRefresh = (Button) this
				.findViewById(R.id.activity_main_Button_refresh);
		btnRefresh.setOnClickListener(this); // 设置刷新按钮单击事件
		//刷新边框
		verticallines_main = (LinearLayout) this.findViewById(R.id.verticallines_main);

		LinearLayout contentContainer = (LinearLayout) this
				.findViewById(R.id.main_content_container); // 内容容器
		articleUI = new ArticleListUI(this); // 列表页面
		articleUI.setAsyncLoadListener(this); // 设置异步加载监听器
		articleUI.addAsyncLoadListViewStateChangeListener(this); // 设置AsyncLoadListView状态改变监听器
		// At this point the title still holds the layout's initial text; onClick copies the real
		// page title in on every navigation switch.
		articleUI.typeName = titleText.getText().toString(); // 新闻列表页面中的标题
		//逛街，精品推荐
		boutiqueRecommendUI=new BoutiqueRecommendUI(this);
		// 添加新闻列表页面到内容容器
		contentContainer.addView(articleUI, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Both pages share one container; onClick shows the chosen page by making it VISIBLE and
		// hiding the previously selected one.
		contentContainer.addView(boutiqueRecommendUI, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout naviScrollBar = (LinearLayout) this
				.findViewById(R.id.main_navi_scroll_bar); // 导航滚动条
		//逛街，精品推荐
		NavigationButton naviBtn = (NavigationButton) findViewById(R.id.main_navi_btn_recommand);
		// The recommendation button comes from the layout and gets a null page type. onClick reads
		// a null type as "not an article page" and hides the refresh button.
		naviBtn.setOnClickListener(this);
		//逛街
		naviBtn.setTag(new NavigationBtnInfo(
				R.drawable.main_navi_btn_recommand_1,
				R.drawable.main_navi_btn_recommand_0, boutiqueRecommendUI,
				new PageInfo(R.string.main_navi_title_recommand, null)));
		naviBtn.setNavigationButtonBackground(R.drawable.main_navi_btn_recommand_0);
		//其他导航按钮，共有属性
		int naviBtnUnselectResId = R.drawable.main_navi_btn_01_0; // 当前导航按钮非选择状态图标
		int naviBtnSelectResId = R.drawable.main_navi_btn_01_1; // 当前导航按钮选择状态图标
		int naviPageTitleResId = R.string.main_navi_title_01; // 当前导航对应的页面标题
		// Integer.parseInt throws NumberFormatException if the "PageCount" config value is not a
		// plain integer.
		int navigateBtnCount = Integer.parseInt(MainApplication
				.getConfig("PageCount")); // 导航按钮的个数
		Resources resources = this.getResources(); // 获取资源
		int navigationButtonSpaceFirstButton = resources
				.getDimensionPixelSize(R.dimen.navi_btn_space_firstbutton); // 获取第一个按钮之间的空间
		int navigationButtonSpaceOtherButton = resources
				.getDimensionPixelSize(R.dimen.navi_btn_space_otherbutton); // 获取除了第一个按钮之间空间

		NavigationButton naviBtn1 = null;
		for (int i = 1; i <= navigateBtnCount; i++) {
			naviBtn1 = new NavigationButton(this); // 导航按钮
			naviBtn1.setOnClickListener(this); // 设置单击事件
			// Every generated button shares articleUI as its page; only the article type differs,
			// read from config keys "PageType1", "PageType2" and so on.
			naviBtn1.setTag(new NavigationBtnInfo(naviBtnSelectResId,
					naviBtnUnselectResId, articleUI, new PageInfo(
							naviPageTitleResId, MainApplication
									.getConfig("PageType" + i)))); // 设置附加内容
			naviBtn1.setNavigationButtonBackground(naviBtnUnselectResId); // 设置导航按钮的背景

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// The first button gets its own left margin; every later button uses the shared
			// spacing.
			if (i > 1)
				params.leftMargin = navigationButtonSpaceOtherButton; // 左边距
			else
				params.leftMargin = navigationButtonSpaceFirstButton;
			naviScrollBar.addView(naviBtn1, params); // 添加导航按钮到导航滚动条中

			naviBtnUnselectResId += 2; // 下一个导航按钮的非选择状态图标
			naviBtnSelectResId += 2; // 下一个导航按钮的选择状态图标
			naviPageTitleResId += 1; // 下一个导航按钮对应的页面标题

			if (i == 1) {
				homePageNavigationButton = naviBtn1; // 首页新闻导航按钮
				// performClick runs onClick synchronously. This selects button 1, shows articleUI
				// and loads its type before createActivity returns.
				naviBtn1.performClick(); // 执行单击事件，用以显示首页新闻页面
			}
		}
		// Static reference to the most recently created instance.
		mainActivity = this;
	}

	public void changeToRootPrompt() {
		boolean isFrist = RootPrompt.getValueByKeyFromApplicationRecords("isFrist");
		if (!isFrist) {
			Shortcuts.createShortCut(this, this);
		}
	}

	@Override
	public void initActivity() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题栏
		// The shared records object is also the lock. Image loading is enabled unless
		// "is_show_image" was saved as false.
		synchronized (MainApplication.ApplicationRecords) {
			boolean isShowImage = MainApplication.ApplicationRecords
					.getBoolean("is_show_image", true);
			ImageManager.getDefault().setEnable(isShowImage);
		}
	}

	@Override
	public void onClick(View clickView) {
		// The refresh button reloads the current type as a pull-down request and clears the home
		// badge.
		if (clickView.getId() == R.id.activity_main_Button_refresh) {
			// 第一次，下拉刷新
			articleUI.isPullDownRequest = true;
			if (homePageNavigationButton.isPromptVisible()) {
				homePageNavigationButton.hidePrompt();
			}
			// 点击刷新按钮
			articleUI.switchToType(currentType);
		} else {
			Object obj = clickView.getTag();
			if (obj instanceof NavigationBtnInfo) {
				NavigationBtnInfo curNaviInfo = (NavigationBtnInfo) obj;
				// Switching to another button always proceeds. Re-clicking the selected button
				// proceeds only for type "0", the home page, so home reloads; any other re-click
				// returns early.
				if ((lastClickNaviBtn != clickView)
						|| (curNaviInfo.navigatePage.type != null && curNaviInfo.navigatePage.type
								.equals("0"))) { // 点击了其他按钮，或再次点击首页按钮
					// 如果是逛街按钮按钮，不显示刷新按钮
					if (curNaviInfo.navigatePage.type != null) {
						btnRefresh.setVisibility(View.VISIBLE); // 显示刷新按钮
						//刷新边框
						verticallines_main.setVisibility(View.VISIBLE);
						
					} else {
						btnRefresh.setVisibility(View.GONE); // 不显示刷新按钮
						//刷新边框
						verticallines_main.setVisibility(View.GONE);
					}
					

					// Clicking home while its badge shows clears the badge and makes the reload a
					// pull-down request.
					if (curNaviInfo.navigatePage.type != null
							&& curNaviInfo.navigatePage.type.equals("0")
							&& homePageNavigationButton.isPromptVisible()) { // 如果单击的是首页按钮，并且右上角提示信息为可见
						homePageNavigationButton.hidePrompt(); // 隐藏右上角提示信息
						articleUI.isPullDownRequest = true;
					}

					// lastClickNaviBtn is null only on the first navigation click of this
					// instance.
					if (lastClickNaviBtn != null) { // 之前点击过导航按钮
						NavigationBtnInfo naviInfo = (NavigationBtnInfo) lastClickNaviBtn
								.getTag(); // 获取上次点击的导航按钮信息
						// 隐藏当前导航按钮附加内容
						naviInfo.contentContainer.setVisibility(View.GONE); // 隐藏上次单击按钮对应的内容页面
						// 恢复当前导航按钮的背景图标
						lastClickNaviBtn
								.setNavigationButtonBackground(naviInfo.unselectResId);
					}

					// 显示单击导航按钮附加内容
					lastClickNaviBtn = (NavigationButton) clickView;// 当前单击的按钮设置为最后点击的按钮
					curNaviInfo.contentContainer.setVisibility(View.VISIBLE);// 显示本次点击按钮关联的内容容器
					lastClickNaviBtn
							.setNavigationButtonBackground(curNaviInfo.selectResId);// 点击设置导航按钮背景色
					// 显示页面标题
					titleText.setText(curNaviInfo.navigatePage.titleResId);
					articleUI.typeName = titleText.getText().toString(); // 新闻列表页面中的标题
					// Disabled during the switch; the last line of onClick then re-enables it if
					// the list already has data.
					btnRefresh.setEnabled(false); // 禁用刷新按钮
					// 切换新闻类型
					currentType = curNaviInfo.navigatePage.type;
					// Only the article list reloads on a switch; the recommendation page is simply
					// made visible.
					if (curNaviInfo.contentContainer instanceof ArticleListUI) {
						ArticleListUI articleListUI = (ArticleListUI) curNaviInfo.contentContainer;
						articleListUI
								.switchToType(curNaviInfo.navigatePage.type);
					}
				} else {
					return;
				}
			}
		}
		// For example, before any articles are loaded the last date is "0", so refresh stays
		// disabled. This line is skipped by the early return on a repeated click.
		btnRefresh.setEnabled(!articleUI.getLastArticleDate().equals("0")); // 判断刷新按钮是否可用
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt each time so that item 3 matches the current night-mode setting; the
		// item ids 2, 3 and 4 are the cases handled in onOptionsItemSelected.
		menu.clear();
		Resources resources = this.getResources();
		menu.add(Menu.NONE, 2, 0, resources.getString(R.string.main_option_menu_setting)).setIcon(R.drawable.main_option_menu_icon_setting); // 设置

		if (!SettingActivity.isShowNightModel()) {
			menu.add(Menu.NONE, 3, 0, resources.getString(R.string.main_option_menu_night_model)).setIcon(R.drawable.moon);
		} else {
			menu.add(Menu.NONE, 3, 0, resources.getString(R.string.main_option_menu_sun_model)).setIcon(R.drawable.sun);
		}
		menu.add(Menu.NONE, 4, 0, resources.getString(R.string.main_option_menu_quit)).setIcon(R.drawable.tc); // 退出软件

		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 重写按键处理事件
		boolean b = true;
		// Back never reaches super, so leaving goes only through the double press in
		// exitApplication.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			this.exitApplication();
			b = false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The Menu key rebuilds the stored menu before the default handling, so the night/day
			// item reflects the current setting.
			if (menu != null) {
				this.onCreateOptionsMenu(menu);
			}
		}
		if (b) {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2: {
			Intent settingIntent = new Intent(this, SettingActivity.class);
			this.startActivity(settingIntent);
		}
			break;
		case 3: {
			// Saves the inverted setting and then reads it back to choose the new mode, title and
			// icon.
			SettingActivity.saveIsShowNightModel(!SettingActivity.isShowNightModel());
			if (SettingActivity.isShowNightModel()) {
				this.showNightModel();
				item.setTitle(R.string.main_option_menu_sun_model);
				item.setIcon(R.drawable.sun);
			} else {
				this.exitNightModel();
				item.setTitle(R.string.main_option_menu_night_model);
				item.setIcon(R.drawable.moon);
			}
		}
			break;
		case 4:
			// Item 4 quits through a confirmation dialog rather than exiting directly.
			UIUtils.exitDialog(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The first start only launches the loading screen. The remaining checks run on later
		// starts, when this activity becomes visible again.
		if (!loadCompletedFlag) {
			loadCompletedFlag = true;
			Intent intent = new Intent(this, StartLoadingActivity.class);
			this.startActivity(intent);
		} else {
			if (!rootCheckFlag) {
				rootCheckFlag = true;
				boolean isShowRootPrompt = RootPrompt.getValueByKeyFromApplicationRecords("isFrist");
				if (!isShowRootPrompt) {// 判断是否显示
					Intent intent = new Intent(this, RootPromptActivity.class);
					this.startActivity(intent);
					// Returning here delays the guide and upgrade checks until the start that
					// follows the root prompt closing.
					return;
				}
			}

			if (!guideCheckFlag) {
				// guideCheckFlag is set even when data is not loaded yet. The guide is therefore
				// considered only on the first start that reaches this point.
				if (dataLoadFlag) {// 获取里面的数据完毕后
					boolean isShowGuide = MainApplication.ApplicationRecords.getBoolean("isShowGuide", true);
					if (isShowGuide) {// 判断是否显示
						Intent intent = new Intent(this, GuideActivity.class);
						this.startActivity(intent);
						// Saving "isShowGuide" as false right after launching the guide makes it
						// appear once across app runs.
						SharedPreferences.Editor editor = MainApplication.ApplicationRecords.edit();
						editor.putBoolean("isShowGuide", false);
						editor.commit();
					}
				}
				guideCheckFlag = true;
			}

			if (!upgradeCheckFlag) {
				SelfUpgrade.tryToUpgrade(this, true);
				upgradeCheckFlag = true;
			}
		}
	}

	@Override
	public void isGotoUpgrade(SelfUpgrade selfUpgrade, boolean result) {

	}

	@Override
	public void onNewlyVersionInstallFailed(final SelfUpgrade selfUpgrade) {
		// The handler is stored statically on the confirm screen before that screen starts.
		// Clicking its positive button turns off automatic mode, installs the downloaded version
		// and closes the confirm screen.
		UpgradeConfirmActivity.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selfUpgrade.isAuto = false;
				selfUpgrade.installNewlyVersion();
				((UpgradeConfirmActivity) v.getContext()).finish();
			}
		});
		Intent intent = new Intent(MainApplication.CurrentApplication,UpgradeConfirmActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the Application
		// context rather than an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		MainApplication.CurrentApplication.startActivity(intent);
	}

	@Override
	public void onNewlyVersionDownloadFailed(SelfUpgrade selfUpgrade) {
	}

	private void requestNewArticleCount() {
		final String articleDate = articleUI.getLastArticleDate();
		// A last date of "0" means no articles are loaded yet, so there is nothing to compare
		// against.
		if (isRequestNewArticle && !articleDate.equals("0")) {
			// The network call runs off the UI thread. Parse failures are only printed, and
			// non-success responses are ignored.
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
					requestParams.add(new BasicNameValuePair("c",
							"getnewarticlecount"));
					requestParams.add(new BasicNameValuePair("typeId", "0"));
					requestParams.add(new BasicNameValuePair("date", articleDate));

					WebResponse response = WebWork.requestTextByPost(
							MainApplication.getConfig("DataServiceApi"),
							requestParams);
					if (response.state == WebResponseState.NO_ERROR) {
						String result = response.result;
						System.out.println("NewArticleCount-Result:" + result);
						try {
							JSONObject output = new JSONObject(result);
							final int newArticleCount = output.getJSONObject(
									"ArticleCount").getInt("newArticleCount");

							// The handler was created on the main thread with this activity, so
							// the badge update runs on the UI thread. A count of 0 or less leaves
							// the badge untouched.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (newArticleCount > 0) {
										homePageNavigationButton
												.setPromptNumber(newArticleCount);
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
			// Cleared on the calling thread as soon as the thread starts, whatever the request's
			// outcome.
			isRequestNewArticle = false;
		}
	}

	/**
	 * 再按一次退出程序
	 */
	private static Boolean isExit = false;
	public static MainActivity mainActivity;

	/**
	 * The first Back press shows a toast and arms isExit, and a Timer disarms it after 2000 ms. A
	 * second press inside that window finishes the activity and ends the process with
	 * System.exit(0).
	 */
	private void exitApplication() {
		if (!isExit) {
			isExit = true;
			UIUtils.showToast(MainApplication.CurrentApplication, this
					.getResources().getString(R.string.exit_appliction));
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000);
		} else {
			this.finish();
			System.exit(0);
		}
	}

	@Override
	public void onAsyncLoaded() {
		// The count is requested after the first load. Later loads act only while the badge is
		// visible, hiding it when the home type is shown; requestNewArticleCount then does nothing
		// because its flag is already false.
		dataLoadFlag = true;
		if (homePageNavigationButton.isPromptVisible()
				|| isRequestNewArticle) {
			if (currentType != null && currentType.equalsIgnoreCase("0")
					&& homePageNavigationButton.isPromptVisible()) { // 刷新首页，并且当前显示的为首页，隐藏提示信息
				homePageNavigationButton.hidePrompt();
			}
			requestNewArticleCount();
		}
	}

	@Override
	public void onAsyncLoadListViewStateChanged(AsyncLoadListView target,
			int curState) {
		// 加载中（1）或加载失败（-3）时禁用刷新按钮
		if (curState == 1) {
			btnRefresh.setEnabled(false);
		} else {
			if (curState == -3) {
				btnRefresh.setEnabled(false);
			} else {
				// Any state other than 1 or -3 re-enables refresh.
				btnRefresh.setEnabled(true);
			}
		}
	}

	/**
	 * 信息页面
	 */
	class PageInfo {
		/**
		 * A string resource id, passed straight to TextView.setText.
		 */
		public int titleResId; // 标题资源引用
		/**
		 * null means the recommendation page, and "0" means the home article page.
		 */
		public String type; // 新闻类型

		/**
		 * 构造函数
		 * 
		 * @param titleResId
		 *            标题资源识别id
		 * @param type
		 *            新闻类型
		 */
		public PageInfo(int titleResId, String type) {
			super();
			this.titleResId = titleResId;
			this.type = type;
		}
	}

	/**
	 * Attached as the tag of each navigation button. It holds the icons for the selected and
	 * unselected states, the view to show and the page to load.
	 */
	class NavigationBtnInfo {
		public int selectResId;
		public int unselectResId;
		public View contentContainer;
		public PageInfo navigatePage;

		public NavigationBtnInfo(int selectResId, int unselectResId,
				View contentContainer, PageInfo navigatePage) {
			super();
			this.selectResId = selectResId;
			this.unselectResId = unselectResId;
			this.contentContainer = contentContainer;
			this.navigatePage = navigatePage;
		}
	}

}
