/*
 * Drives the recordings screens: the list of date tags, the clips of one tag, and playing,
 * renaming, sharing and deleting clips. record() creates each clip as the test expects the player
 * to store it: an empty .amr file under the voice folder plus a Voice row with its tag, creating
 * the VoiceTag row only once per name. next() takes the next started intent, checks its target
 * class and builds that activity, so screens open in the order the app starts them. The dialog
 * helpers act on the latest dialog only, so each step must follow the dialog it expects.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.litepal.Voice;
import net.cybelia.radio.litepal.VoiceTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** A clip as the player saves it: its file under voice/ and its row under the tag. */
	private File record(String name, String tag) throws Exception {
		File file = new File(app.getExternalFilesDir("voice"), name + ".amr");
		// createNewFile makes an empty file; the test only checks whether it exists and what its
		// path is.
		file.createNewFile();
		// Two of the clips share a tag, so the tag row is created only for the first of them.
		if (!LitePal.isExist(VoiceTag.class, "name = ?", tag)) {
			new VoiceTag(tag).save();
		}
		// Each clip has a duration of 5000 and the same station and programme names; only its
		// name, path and tag differ.
		new Voice(name, "中国之声", "新闻和报纸摘要", file.getPath(), 5000, tag).save();
		// The short sleep keeps clips saved back to back apart in time, and the newest-first order
		// asserted below relies on that.
		Thread.sleep(5);
		return file;
	}

	private <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String title(ListView list, int position) {
		// Each row is built straight from the adapter, so it works for positions that are not laid
		// out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.textTitle)).getText().toString();
	}

	private static void longClick(ListView list, int position) {
		// The long-click listener is called directly with a null view and the position as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	private static void choose(int position) {
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
		items.performItemClick(null, position, position);
	}

	private static void ok() {
		// button2 is the confirming button of the app's dialogs.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
	}

	@Test
	public void myRecordingsListPlayRenameShareAndDelete() throws Exception {
		File early = record("录音_早间", "2026-12-14");
		File older = record("录音_午间", "2026-12-15");
		File newer = record("录音_晚间", "2026-12-15");
		// MainActivity.open is called from a throwaway Activity with -1, and next() picks up the
		// MainActivity it starts.
		MainActivity.open(Robolectric.buildActivity(Activity.class).get(), -1);
		MainActivity main = next(MainActivity.class);
		main.findViewById(R.id.btnMy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.groupVoice).performClick();

		VoiceTagActivity tags = next(VoiceTagActivity.class);
		ListView tagList = tags.findViewById(R.id.listView);
		// The adapter is set asynchronously, so the test waits until it exists before counting
		// rows.
		UserRun.waitFor(() -> tagList.getAdapter() != null);
		// Two tags for three clips, and the newer tag is first.
		assertEquals(2, tagList.getAdapter().getCount());
		assertEquals("2026-12-15", title(tagList, 0));
		tagList.performItemClick(null, 0, 0);

		VoiceActivity voices = next(VoiceActivity.class);
		ListView list = voices.findViewById(R.id.listView);
		UserRun.waitFor(() -> list.getAdapter() != null);
		assertEquals("2026-12-15", ((TextView) voices.findViewById(R.id.textTitle)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		// Within the tag the newest clip comes first.
		assertEquals("录音_晚间", title(list, 0));
		assertEquals("录音_午间", title(list, 1));

		// A tap on a clip sends ACTION_VIEW for that clip's file.
		list.performItemClick(null, 0, 0); // play
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertTrue(play.getData().toString(), play.getData().getPath().endsWith(newer.getName()));

		// The long-press menu has rename at 0, delete at 1 and share at 2.
		longClick(list, 0);
		choose(0); // rename
		EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.editText1);
		input.setText("");
		ok();
		// An empty name is refused with a toast, and the same dialog stays available for the
		// second try.
		assertEquals(voices.getString(R.string.data_is_empty), ShadowToast.getTextOfLatestToast());
		input.setText("晚间新闻");
		ok();
		// A rename updates both the shown row and the database row.
		assertEquals("晚间新闻", title(list, 0));
		assertTrue(LitePal.isExist(Voice.class, "name = ?", "晚间新闻"));

		longClick(list, 0);
		choose(2); // share
		Intent share = shadowOf(app).getNextStartedActivity();
		// Share wraps an ACTION_SEND intent in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		longClick(list, 1);
		// Deleting the second row removes its file, its list row and its database row.
		choose(1); // delete
		ok();
		assertFalse(older.exists());
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(LitePal.isExist(Voice.class, "name = ?", "录音_午间"));

		// The title bar's right button removes the remaining clip and the tag itself and shows the
		// empty hint; only the clip under the other tag is left.
		voices.findViewById(R.id.btnRight).performClick(); // delete all of the tag
		ok();
		assertFalse(newer.exists());
		assertEquals(View.VISIBLE, voices.findViewById(R.id.textHint).getVisibility());
		assertFalse(LitePal.isExist(VoiceTag.class, "name = ?", "2026-12-15"));
		assertEquals(1, LitePal.count(Voice.class));

		// On the tags screen the right button removes every tag and clip, including the other
		// tag's file.
		tags.findViewById(R.id.btnRight).performClick(); // delete all tags and clips
		ok();
		assertFalse(early.exists());
		assertEquals(0, LitePal.count(VoiceTag.class) + LitePal.count(Voice.class));
	}
}
