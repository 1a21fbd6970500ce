/*
 * Robolectric tests that drive MainActivity end to end against the data service run from
 * stubs/DataService.java in a separate process. The service starts once per JVM on a temp folder,
 * and the stubs folder is recopied there before each test, so files a test deletes come back.
 * start builds the activity, waits for the first load and opens the splash screen; open, row and
 * view reach into started activities and list rows; waitFor polls while idling the main looper.
 * The test class is also the UpgradeListener, and its callbacks are logged in calls.
 */
package cn.zaltenix.jeequ;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.*;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import cn.zaltenix.jeequ.ui.*;
import cn.zaltenix.lib.MainApplication;
import cn.zaltenix.lib.UpgradeConfirmActivity;
import cn.zaltenix.lib.upgrade.*;

/** Each job against stubs/DataService.java, started once on a copy of its data. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest implements UpgradeListener {
	Path data;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	List<String> calls = new ArrayList<>();

	@Before
	public void startDataService() throws IOException {
		// The temp folder path kept in a system property marks that the service already runs, so
		// it starts once even though @Before runs for every test.
		String dir = System.getProperty("stub.data");
		if (dir == null) {
			System.setProperty("stub.data", dir = Files.createTempDirectory("stub").toString());
			Process stub = new ProcessBuilder("java", "stubs/DataService.java", dir).start();
			// The shutdown hook kills the service process when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
			// Blocks until the service prints its listening line, so no request races its start.
			stub.getInputStream().read();
		}
		data = Paths.get(dir);
		// Copies every file of the stubs folder over the temp folder, undoing deletions made by
		// earlier tests.
		for (File file : new File("stubs").listFiles()) {
			Files.copy(file.toPath(), data.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	View start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The refresh button is expected to be enabled once the first list load has finished.
		waitFor(() -> refresh().isEnabled());
		// The splash screen is expected to be the next started activity.
		return open(StartLoadingActivity.class);
	}

	static void waitFor(BooleanSupplier condition) {
		// Up to 500 rounds of 10 ms, about 5 s, each running posted main-thread work, because
		// worker threads deliver results by posting to the paused main looper.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			LockSupport.parkNanos(10_000_000);
			shadowMainLooper().idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static Intent next() {
		// Consumes the intent, so each started activity is seen once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the last started activity, of that class: its view at the path. */
	static View open(Class<? extends Activity> activityClass, int... path) {
		// Peeks so the intent is still there for next to take.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = next();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		// Sets up a new instance from that intent and takes the first child of its content frame.
		View view = ((ViewGroup) Robolectric.buildActivity(activityClass, intent).setup().get().findViewById(android.R.id.content)).getChildAt(0);
		for (int index : path) {
			view = ((ViewGroup) view).getChildAt(index);
		}
		return view;
	}

	View view(int id, int index) {
		return ((ViewGroup) activity.findViewById(id)).getChildAt(index);
	}

	ArticleListUI list() {
		// Child 0 of the content container is expected to be the article list.
		return (ArticleListUI) view(R.id.main_content_container, 0);
	}

	View refresh() {
		return activity.findViewById(R.id.activity_main_Button_refresh);
	}

	String title() {
		return ((TextView) activity.findViewById(R.id.main_title_bar_text)).getText().toString();
	}

	/** A row's image (0) or title (1), or its state line. */
	static View row(ListView list, int position, int child) {
		// Calls the adapter directly, so rows need not be laid out; a TextView is the status line,
		// which has no children.
		View row = list.getAdapter().getView(position, null, list);
		return row instanceof TextView ? row : ((ViewGroup) row).getChildAt(child);
	}

	static String row(ListView list, int position) {
		return ((TextView) row(list, position, 1)).getText().toString();
	}

	/** The README's start: also saves the screen as target/main-screen.png. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startShowsNavigationHomeRowsAndLoadingScreen() throws IOException {
		// start returns the splash view, whose context is the splash activity.
		Activity loading = (Activity) start().getContext();
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.main_navi_scroll_bar)).getChildCount());
		assertEquals("首页", title());
		assertEquals(4, list().getCount());
		assertEquals("音乐节名单公布", row(list(), 0));
		// Images arrive on their own threads, so the screen is drawn only once row 0's drawable is
		// set.
		waitFor(() -> ((ImageView) ((ViewGroup) list().getChildAt(0)).getChildAt(0)).getDrawable() != null);
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/main-screen.png"));

		// Advances the main looper clock: at 1500 ms the splash is still open, and at 2000 its
		// delayed post has finished it.
		shadowMainLooper().idleFor(Duration.ofMillis(1500));
		assertFalse(loading.isFinishing());
		shadowMainLooper().idleFor(Duration.ofMillis(500));
		assertTrue(loading.isFinishing());
	}

	@Test
	public void navigationButtonsSwitchPagesAndConfigurationChangeRecreatesScreen() {
		start();
		// Button 1 of the navigation bar is expected to open the page titled 科技, with two rows.
		view(R.id.main_navi_scroll_bar, 1).performClick();
		assertEquals("科技", title());
		waitFor(() -> refresh().isEnabled());
		assertEquals(2, list().getCount());
		assertEquals("国产芯片量产", row(list(), 0));
		assertEquals("新电池续航一天", row(list(), 1));

		activity.findViewById(R.id.main_navi_btn_recommand).performClick();
		assertEquals("逛街", title());
		assertEquals(View.GONE, refresh().getVisibility());
		// The recommend page is expected as child 1 of the content container, with the refresh
		// button hidden.
		ListView recommend = (ListView) view(R.id.main_content_container, 1);
		assertEquals(View.VISIBLE, recommend.getVisibility());
		assertEquals("羽绒服特价", row(recommend, 0));

		Configuration landscape = new Configuration();
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// A configuration change is expected to rebuild the screen on the home page, whose list
		// reloads to four rows.
		controller.configurationChange(landscape);
		assertEquals("首页", title());
		waitFor(() -> list().getCount() == 4);
	}

	@Test
	public void refreshIsDisabledWhileLoadingAndAfterFailure() throws IOException {
		start();
		// Logs each state together with the refresh button's enabled flag at that moment.
		list().addAsyncLoadListViewStateChangeListener((list, state) -> calls.add(state + " " + refresh().isEnabled()));
		// Refresh keeps the rows, so the count stays 4 until the new ones arrive.
		refresh().performClick();
		assertEquals(4, list().getCount()); // kept until the new rows arrive
		waitFor(() -> calls.size() == 2);
		// Without articles.txt the service answers 500, so the next load ends in -3.
		Files.delete(data.resolve("articles.txt"));
		view(R.id.main_navi_scroll_bar, 2).performClick();
		waitFor(() -> calls.size() == 4);
		assertEquals("[1 false, 0 true, 1 false, -3 false]", calls.toString());
		assertEquals("娱乐 加载失败", row(list(), 0));
	}

	@Test
	public void homeButtonShowsNewArticleCountUntilClicked() {
		// Only create runs here, so the page switch below happens before the home load is
		// delivered; the rest of the lifecycle follows.
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		view(R.id.main_navi_scroll_bar, 1).performClick(); // before the home page arrives
		controller.start().resume().visible();
		NavigationButton home = (NavigationButton) view(R.id.main_navi_scroll_bar, 0);
		waitFor(home::isPromptVisible); // the home page has one article newer than this page's
		// The badge is child 0 of the NavigationButton.
		assertEquals("1", ((TextView) home.getChildAt(0)).getText());
		home.performClick();
		assertFalse(home.isPromptVisible());
		// Clicking home hides the badge and reloads the four home rows.
		waitFor(() -> list().getCount() == 4);
	}

	@Test
	public void settingsSaveAndApplyShowImageAndNightModeTogglesItsItem() {
		start();
		// Images start enabled, so row 0's image view is visible.
		assertEquals(View.VISIBLE, row(list(), 0, 0).getVisibility());
		// Menu item 2 is expected to open settings; clicking the returned checkbox turns images
		// off.
		shadowOf(activity).clickMenuItem(2);
		open(SettingActivity.class).performClick();
		assertFalse(MainApplication.ApplicationRecords.getBoolean("is_show_image", true));
		// Rows rebuilt through the adapter now hide their images.
		assertEquals(View.GONE, row(list(), 0, 0).getVisibility());

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Menu item 3 toggles night mode: title, icon and window foreground are checked both ways,
		// and a newly created SettingActivity picks up the saved mode.
		MenuItem item = menu.findItem(3);
		activity.onOptionsItemSelected(item);
		assertEquals("日间模式", item.getTitle());
		assertEquals(R.drawable.sun, shadowOf(item.getIcon()).getCreatedFromResId());
		assertNotNull(activity.getWindow().getDecorView().getForeground());
		assertNotNull(Robolectric.setupActivity(SettingActivity.class).getWindow().getDecorView().getForeground());
		activity.onOptionsItemSelected(item);
		assertEquals("夜间模式", item.getTitle());
		assertNull(activity.getWindow().getDecorView().getForeground());
	}

	@Test
	public void quitAsksAndFirstBackOnlyWarns() {
		start();
		// Menu item 4 is expected to show the exit dialog.
		shadowOf(activity).clickMenuItem(4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
		// A first back press only shows a toast; the activity stays open.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void laterStartsShowRootPromptThenGuideOnceThenUpgrade() throws IOException {
		start();
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The first start is expected to broadcast one shortcut request with the app label.
		assertEquals("即趣", broadcasts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		controller.stop().restart();
		// A restart is expected to show the root prompt; child 1 is its OK button, whose click
		// stores isFrist.
		open(RootPromptActivity.class, 1).performClick();
		activity.recreateActivity();
		// After the prompt and a direct recreate there is still only one shortcut broadcast.
		assertEquals(1, broadcasts.size());

		controller.stop().restart();
		View guide = open(GuideActivity.class);
		// The next restart is expected to show the guide and store isShowGuide as false, so it
		// appears once.
		assertFalse(MainApplication.ApplicationRecords.getBoolean("isShowGuide", true));
		guide.performClick();
		assertTrue(((Activity) guide.getContext()).isFinishing());

		// The upgrade screen follows; its button is expected to start the installer on a file with
		// the same bytes as jeequ-2.apk.
		open(UpgradeConfirmActivity.class, 1).performClick();
		Intent install = next();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(data.resolve("jeequ-2.apk")), Files.readAllBytes(Paths.get(install.getData().getPath())));

		// Without the APK the download gets a 500 after a newer version was found, so download
		// returns -1 and both callbacks fire.
		Files.delete(data.resolve("jeequ-2.apk"));
		// The new Handler binds to the main looper that waitFor idles, so the callbacks run there.
		SelfUpgrade.tryToUpgrade(this, true);
		waitFor(() -> calls.size() == 2);
		assertEquals("[isGotoUpgrade true, downloadFailed]", calls.toString());
	}

	/**
	 * The listener callbacks only log to calls for the assertions above.
	 */
	public void isGotoUpgrade(SelfUpgrade selfUpgrade, boolean result) {
		calls.add("isGotoUpgrade " + result);
	}

	public void onNewlyVersionInstallFailed(SelfUpgrade selfUpgrade) {
		calls.add("installFailed");
	}

	public void onNewlyVersionDownloadFailed(SelfUpgrade selfUpgrade) {
		calls.add("downloadFailed");
	}
}
