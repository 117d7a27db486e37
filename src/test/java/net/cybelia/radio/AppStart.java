/*
 * Drives one launch on a fixed zh-CN, 360×720dp, xhdpi screen with native graphics, so the
 * captures are truly rendered. start() moves the paused main looper's clock forward by hand
 * between steps. After each step it passes a window's decor view to show(). show() prints the
 * visible texts through the recursive printTexts(), then draws the same view into a bitmap and
 * writes it out as a PNG, so a view must already be laid out when it is shown.
 */
package net.cybelia.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cybelia.radio.activity.LoadingActivity;
import net.cybelia.radio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command, kept out of the test run: starts the app in Robolectric as the
 * system would, from the launcher intent through the consent dialog and the splash to the main
 * screen, printing each screen's texts and saving a PNG of it under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().visible().get();
		// Runs what is already due on the main looper without advancing its clock, so anything
		// posted during setup has run before the latest dialog is read.
		idle(Duration.ZERO);
		Dialog consent = ShadowDialog.getLatestDialog();
		show("1-consent", consent.getWindow().getDecorView());
		// Clicking button2 lets the launch go on; the splash window is then captured before its
		// timer has run.
		consent.findViewById(R.id.button2).performClick();
		show("2-splash", loading.getWindow().getDecorView());
		// Four seconds of looper time carry the splash past its delay. Robolectric only records
		// the activity it then starts, so MainActivity is built from that intent by hand.
		idle(Duration.ofSeconds(4));
		Intent next = shadowOf(app).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
		// Two more seconds let the main screen's posted work settle before its capture.
		idle(Duration.ofSeconds(2));
		show("3-main", main.getWindow().getDecorView());
	}

	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private static void show(String name, View root) throws Exception {
		System.out.println("== " + name);
		printTexts(root);
		// The bitmap takes the view's laid-out size; a view that has not been measured has width
		// or height zero, and createBitmap throws on that.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		// The result of mkdirs is ignored: it is false when the folder already exists, and a
		// folder that cannot be made shows up when the stream fails to open.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// The quality argument has no effect on PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void printTexts(View view) {
		// A hidden or gone view ends the walk for its whole subtree, so texts inside a hidden
		// container are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty texts print, indented under the screen's name line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
