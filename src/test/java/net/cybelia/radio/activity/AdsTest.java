/*
 * Checks when the app asks for splash, interstitial and banner ads, driven only by stored state.
 * online() writes the online parameters, Configuration holds the first-start time and AppVipAgent
 * the VIP end. BaseActivity's static flags are computed when an activity is created, so each
 * change of state is followed by building a new activity before the flags are read. The looper is
 * paused, so idle() advances its clock to fire delayed ad requests and the splash timeout.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import net.cybelia.radio.ad.BannerAdManager;
import net.cybelia.radio.ad.InterstitialAdManager;
import net.cybelia.radio.config.Configuration;
import net.cybelia.radio.vip.AppVipAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms. The long literal makes multiples such as 3 * DAY long
	 * arithmetic.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private final Application mApp = RuntimeEnvironment.getApplication();

	/** Online parameters as OnlineConfigAgent keeps them after a fetch. */
	private void online(String json) {
		mApp.getSharedPreferences("online_config", Context.MODE_PRIVATE).edit()
				.putString("config", json).putLong("update_time", System.currentTimeMillis()).commit();
	}

	/** Starts the app from the launcher (consent given before) and answers the main screen it opens after the splash. */
	private MainActivity start() {
		// Consent is stored first, so no consent dialog stops the launch before the splash.
		Configuration.getInstance(mApp).setAgreePrivacyPolicy(true);
		Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		idle(Duration.ofSeconds(4));
		Intent next = shadowOf(mApp).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	private static boolean splashAsked() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoadingActivity")) {
			// A logged onNoAD shows that a splash request was made and came back without an ad; no
			// such log means no request.
			if (item.msg.equals("onNoAD")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void splashInterstitialAndBannerAreAskedForWhereAllowedAndTheAppGoesOnWithoutAnAd() {
		online("{\"block_ads35\":\"baidu\",\"block_interstitial_ads\":\"baidu\"}");
		// Three days since the first start is past the two-day wait checked below, so the only
		// gate left on ads is the channel lists.
		Configuration.getInstance(mApp).setStartAppTime(System.currentTimeMillis() - 3 * DAY);
		MainActivity main = start();
		assertTrue(splashAsked());

		Radio radio = new Radio();
		radio.setDataId(1001);
		radio.setRadioName("中国之声");
		PlayerActivity.open(main, radio);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
		final int[] asked = new int[1];
		// The subclass counts requests and still calls through, so the real loading runs too.
		player.mInterstitialAdManager = new InterstitialAdManager(player) {
			@Override
			public void loadAD() {
				asked[0]++;
				super.loadAD();
			}
		};
		// No interstitial after four seconds and one after six: the player asks somewhere between
		// those two times.
		idle(Duration.ofSeconds(4));
		assertEquals(0, asked[0]);
		idle(Duration.ofSeconds(2));
		assertEquals(1, asked[0]);
		// An interstitial that brings no ad leaves the player open.
		assertFalse(player.isFinishing());

		BrowserActivity.open(main, "file:///android_asset/help/help.html", true, true, false, false);
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(mApp).getNextStartedActivity()).create().get();
		ViewGroup content = browser.findViewById(android.R.id.content);
		// The banner view is appended as the content's last child when the screen is created.
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof UnifiedBannerView);
		idle(Duration.ofSeconds(1));
		// One second of looper time later, only one child is left in the content.
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void aVipSeesNoSplashAndTheAppOpensAfterTheDelay() {
		online("{\"block_ads35\":\"baidu\"}");
		// The VIP end is one day past the current elapsed time, so VIP holds for the whole test.
		AppVipAgent.setVipElapsedRealTime(android.os.SystemClock.elapsedRealtime() + DAY);
		start();
		assertFalse(splashAsked());
	}

	@Test
	public void channelListsBlockTheAppsChannelAndAdsWaitTwoDaysFromTheFirstStart() {
		// The built-in lists name the manifest's channel "other": no ads, interstitials or VIP entry.
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		assertFalse(BaseActivity.mOnlineDisplayAds);
		assertFalse(BaseActivity.mOnlineDisplayInterstitialAds);
		assertFalse(BaseActivity.mDisplayVip);
		// Before any start is saved the delay counts as passed.
		assertTrue(BaseActivity.mDisplayDelayAds);

		// For channel other: block_ads35 lists only baidu and xiaomi, so ads show.
		// block_interstitial_ads names other, so interstitials stay off. An empty block_vip lets
		// the VIP entry show.
		online("{\"block_ads35\":\"baidu,xiaomi\",\"block_interstitial_ads\":\"huawei,other\",\"block_vip\":\"\"}");
		// One day since the first start is under the two-day wait, so the delay flag turns off.
		Configuration.getInstance(mApp).setStartAppTime(System.currentTimeMillis() - DAY);
		activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		assertTrue(BaseActivity.mOnlineDisplayAds);
		assertFalse(BaseActivity.mOnlineDisplayInterstitialAds);
		assertTrue(BaseActivity.mDisplayVip);
		assertFalse(BaseActivity.mDisplayDelayAds);
		final int[] asked = new int[2];
		activity.mInterstitialAdManager = new InterstitialAdManager(activity) {
			@Override
			public void loadAD() {
				asked[0]++;
			}
		};
		activity.mBannerAdManager = new BannerAdManager(activity) {
			@Override
			public void loadAD(android.widget.FrameLayout container) {
				asked[1]++;
			}
		};
		// With the wait not over, neither call reaches its manager, even though the channel allows
		// banners.
		activity.loadInterstitialAD();
		activity.loadBannerAD();
		assertEquals(0, asked[0] + asked[1]);

		// Two days and one minute ago is just past the wait, so a new activity sets the delay flag
		// again.
		Configuration.getInstance(mApp).setStartAppTime(System.currentTimeMillis() - 2 * DAY - 60000);
		activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		assertTrue(BaseActivity.mDisplayDelayAds);
	}

	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}
}
