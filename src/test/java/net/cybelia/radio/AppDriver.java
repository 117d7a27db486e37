/*
 * Prepares each test's backend data and drives the app up to its main screen. before saves the
 * current bmob.tables.dir property, copies the stub tables into the rule's temp folder and points
 * the property there. after restores the property and clears the static radio source. Between the
 * two, write and config change those table files, and startMain walks through the launcher,
 * consent dialog and splash until Home has loaded.
 */
package net.cybelia.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import net.cybelia.radio.activity.LoadingActivity;
import net.cybelia.radio.activity.MainActivity;
import net.cybelia.radio.litepal.LiteRadio;
import net.cybelia.radio.request.AllRadioRequest;
import net.cybelia.radio.util.OnlineConfigAgent;

import org.junit.rules.TemporaryFolder;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test rule: a temp copy of the Bmob tables for the test to change, the online parameters as an
 * earlier start fetched them, and the app's start from the launcher to the main screen.
 */
public class AppDriver extends TemporaryFolder {

	private String mTablesDir;

	@Override
	protected void before() throws Throwable {
		// Runs first so that the temp root exists before files are copied into it.
		super.before();
		mTablesDir = System.getProperty("bmob.tables.dir");
		for (File file : new File("stubs/bmob-tables").listFiles()) {
			Files.copy(file.toPath(), new File(getRoot(), file.getName()).toPath());
		}
		System.setProperty("bmob.tables.dir", getRoot().getPath());
	}

	@Override
	protected void after() {
		if (mTablesDir == null) {
			System.clearProperty("bmob.tables.dir");
		} else {
			System.setProperty("bmob.tables.dir", mTablesDir);
		}
		// the source is static; later tests in this class loader start without one, as the app does
		ReflectionHelpers.setStaticField(AllRadioRequest.class, "mRadioSource", null);
		// Deletes the temp folder only after the property no longer points at it.
		super.after();
	}

	public void write(String table, String json) throws Exception {
		Files.write(new File(getRoot(), table + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** Key/value pairs into the Config table, fetched as the app fetches them. */
	public void config(String... keyValues) throws Exception {
		StringBuilder rows = new StringBuilder("[");
		for (int i = 0; i < keyValues.length; i += 2) {
			// Pairs are read two at a time, so keyValues needs an even length. They are inserted
			// without escaping, so they must not contain quotes or backslashes; for example,
			// ("a","1") writes [{"key":"a","value":"1"}].
			rows.append(i > 0 ? "," : "").append("{\"key\":\"").append(keyValues[i]).append("\",\"value\":\"").append(keyValues[i + 1]).append("\"}");
		}
		write("Config", rows.append("]").toString());
		// updateOnlineConfig keeps its one-hour interval, so a second config call after a
		// successful fetch in the same test does not fetch again.
		OnlineConfigAgent.getInstance().updateOnlineConfig();
		idle(0);
	}

	/**
	 * Launcher, consent, splash (as UserRun.startApp, for any source): the main screen once the
	 * station table holds the given count and Home lists its radios.
	 */
	public MainActivity startMain(int stations) {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LoadingActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		UserRun.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		// Advances the main looper's clock by 4 seconds, running what was scheduled in that span
		// without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		MainActivity main = UserRun.next(MainActivity.class);
		ListView home = main.findViewById(R.id.listView);
		// Both conditions must hold at once: the stored LiteRadio count equals stations, and Home
		// lists exactly 6 radios.
		UserRun.waitFor(() -> LitePal.count(LiteRadio.class) == stations && items(home, Radio.class).size() == 6);
		return main;
	}

	/** Lets background threads run for the given real time, then runs what they posted. */
	public static void idle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		UserRun.idle();
	}

	public static <T> List<T> items(ListView list, Class<T> type) {
		List<T> items = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A missing adapter yields an empty list, and items of other types are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (type.isInstance(adapter.getItem(i))) {
				items.add(type.cast(adapter.getItem(i)));
			}
		}
		return items;
	}
}
