/*
 * Checks the VIP screen: reaching it from the My tab, renaming the user, earning VIP from a
 * rewarded video, and redeeming activation codes against a local copy of the order table. The
 * AppDriver rule supplies that table through driver.write and the online parameters through
 * driver.config. Its root directory also holds the json files the app writes back, which the first
 * test reads to see a code marked used. AppVipAgent holds the VIP deadline the asserts read.
 * RewardVideoAD.setAdForTest decides whether a video is available, and it is switched off after
 * each test.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import net.cybelia.radio.AppDriver;
import net.cybelia.radio.R;
import net.cybelia.radio.config.Configuration;
import net.cybelia.radio.vip.AppVipAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

	/**
	 * One day in milliseconds (86,400,000), used for the start time and for the deadline
	 * arithmetic.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Rule
	public AppDriver driver = new AppDriver();

	private final Application mApp = RuntimeEnvironment.getApplication();

	/** A copy of the Bmob tables with a paid, unused 7-day order "paidDay7", and online parameters that show the VIP entry for the channel "other". */
	@Before
	public void setUp() throws Exception {
		// The four orders cover the redeemable case and each refusal the second test checks: not
		// paid, already used, and paid but with no vip pointer.
		driver.write("OrderForm", "[{\"objectId\": \"unpaidMonth1\", \"isPay\": false, \"availability\": false, \"vip\": {\"__type\": \"Pointer\", \"className\": \"BlockAdsVip\", \"objectId\": \"vipMonth1\"}},"
				+ "{\"objectId\": \"usedYear1\", \"isPay\": true, \"availability\": true, \"vip\": {\"__type\": \"Pointer\", \"className\": \"BlockAdsVip\", \"objectId\": \"vipYear1\"}},"
				+ "{\"objectId\": \"paidDay7\", \"isPay\": true, \"availability\": false, \"vip\": {\"__type\": \"Pointer\", \"className\": \"BlockAdsVip\", \"objectId\": \"vipDay7\"}},"
				+ "{\"objectId\": \"paidNoPlan\", \"isPay\": true, \"availability\": false}]");
		driver.config("block_ads35", "baidu", "block_vip", "baidu");
		idle();
	}

	@After
	public void tearDown() {
		// Turns the test ad off again, so the next test starts with no video available.
		RewardVideoAD.setAdForTest(false);
	}

	@Test
	public void vipScreenFromTheMyTabNamesTheUserAndGrantsVipForAVideoAndForAPaidCode() throws Exception {
		// A user of three days: the two-day delay has passed, so the My tab shows the entry.
		Configuration.getInstance(mApp).setStartAppTime(System.currentTimeMillis() - 3 * DAY);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(mApp, MainActivity.class)).setup().get();
		idle();
		main.findViewById(R.id.btnMy).performClick();
		View entry = main.findViewById(R.id.groupBlockAds);
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		// The tap on the entry starts VipActivity; it is built from that started intent.
		VipActivity vip = Robolectric.buildActivity(VipActivity.class, shadowOf(mApp).getNextStartedActivity()).setup().get();

		TextView nickName = vip.findViewById(R.id.textNickName);
		// Before any rename, the nickname starts with prefix_random_user, and the state text
		// offers purchase.
		assertTrue(nickName.getText().toString().startsWith(vip.getString(R.string.prefix_random_user)));
		assertEquals(vip.getString(R.string.vip_state_buy), text(vip, R.id.textVipState));
		nickName.performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = rename.findViewById(R.id.editText1);
		// An empty name is refused with a data_is_empty toast, and the dialog stays open.
		name.setText("");
		rename.findViewById(R.id.button2).performClick();
		assertEquals(vip.getString(R.string.data_is_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(rename.isShowing());
		// A non-empty name closes the dialog and shows at once on the screen.
		name.setText("小明");
		rename.findViewById(R.id.button2).performClick();
		assertFalse(rename.isShowing());
		assertEquals("小明", nickName.getText().toString());

		// No ad: the free VIP stays to be had.
		Button free = vip.findViewById(R.id.btnGetFree);
		// With no ad available, the tap grants nothing and the button stays enabled for another
		// try.
		free.performClick();
		idle();
		assertFalse(AppVipAgent.isVip());
		assertTrue(free.isEnabled());

		// With an ad, the reward makes the user VIP, shows the deadline text and disables the free
		// button.
		RewardVideoAD.setAdForTest(true);
		free.performClick();
		idle();
		assertEquals(vip.getString(R.string.award_vip_success), ShadowToast.getTextOfLatestToast());
		assertTrue(AppVipAgent.isVip());
		assertTrue(text(vip, R.id.textVipState).startsWith("免广告有效期至"));
		assertFalse(free.isEnabled());

		// A paid code adds its 7 days to the deadline and is used up.
		long deadline = AppVipAgent.getVipDeadline();
		((EditText) vip.findViewById(R.id.editCode)).setText("paidDay7");
		vip.findViewById(R.id.btnActivate).performClick();
		idle();
		assertEquals(deadline + 7 * DAY, AppVipAgent.getVipDeadline());
		// OrderForm.json is read from the driver root with whitespace stripped, so formatting does
		// not matter; paidDay7 now has availability true, the same state that makes usedYear1
		// refused as overdue.
		String order = new String(Files.readAllBytes(new File(driver.getRoot(), "OrderForm.json").toPath()), StandardCharsets.UTF_8);
		assertTrue(order, order.replaceAll("\\s", "").contains("\"objectId\":\"paidDay7\",\"isPay\":true,\"availability\":true"));
		// After a successful activation the code field is cleared.
		assertEquals("", text(vip, R.id.editCode));
	}

	@Test
	public void onlyAPaidUnusedCodeWithAPlanGrantsVip() {
		VipActivity vip = Robolectric.buildActivity(VipActivity.class, new Intent(mApp, VipActivity.class)).setup().get();
		EditText code = vip.findViewById(R.id.editCode);
		// An empty field sets an error on the EditText and shows no toast.
		vip.findViewById(R.id.btnActivate).performClick();
		assertEquals(vip.getString(R.string.activation_code_empty_error), code.getError().toString());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Each code is paired with the name of the string resource its toast must show; noSuchCode
		// is absent from the table.
		String[][] refused = {{"noSuchCode", "no_activation_code"}, {"unpaidMonth1", "activation_code_invalid"},
				{"usedYear1", "activation_code_overdue"}, {"paidNoPlan", "activation_code_invalid"}};
		for (String[] c : refused) {
			code.setText(c[0]);
			vip.findViewById(R.id.btnActivate).performClick();
			idle();
			// getIdentifier resolves the resource name at run time, and the code itself is the
			// assert message, so a failure names the code.
			assertEquals(c[0], vip.getString(vip.getResources().getIdentifier(c[1], "string", mApp.getPackageName())),
					ShadowToast.getTextOfLatestToast());
			// The deadline stays 0 after every refusal, so none of these codes grants VIP.
			assertEquals(0, AppVipAgent.getVipDeadline());
		}
		assertEquals(vip.getString(R.string.vip_state_buy), text(vip, R.id.textVipState));
	}

	private static String text(VipActivity vip, int id) {
		return ((TextView) vip.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Advances the main looper by one second, running everything posted up to then, including
		// delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
