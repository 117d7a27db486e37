/*
 * Keeps at most one GDT banner at a time. loadAD first drops any earlier banner, attaches a new
 * one either to the given container or to the bottom of the activity's content, and then requests
 * an ad. destroy and the no-ad callback detach the banner and free it.
 */
package net.cybelia.radio.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import net.cybelia.radio.constants.AdsConstants;

/**
 * Loads the GDT bottom banner into a container and releases it.
 */
public class BannerAdManager implements UnifiedBannerADListener {

	private Activity mActivity;
	/**
	 * Null when no banner is loaded; destroy resets it to null.
	 */
	private UnifiedBannerView mBannerView;

	public BannerAdManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * A null container means the default one: the banner then sits at the bottom of the activity's content.
	 */
	public void loadAD(FrameLayout container) {
		// Releases the previous banner so that repeated loads never leave two banners attached.
		destroy();
		mBannerView = new UnifiedBannerView(mActivity, AdsConstants.GDT_BANNER_ID, this);
		if (container == null) {
			// The content root is a FrameLayout, so the gravity in the layout params pins the
			// banner to the bottom over the page.
			container = mActivity.findViewById(android.R.id.content);
			container.addView(mBannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		} else {
			// Emptied first so the banner is the container's only child.
			container.removeAllViews();
			container.addView(mBannerView);
		}
		// The ad is requested only once the view is attached.
		mBannerView.loadAD();
	}

	public void destroy() {
		if (mBannerView != null) {
			// The banner is taken out of its parent before it is destroyed, so no dead view stays
			// on screen.
			ViewGroup parent = (ViewGroup) mBannerView.getParent();
			if (parent != null) {
				parent.removeView(mBannerView);
			}
			mBannerView.destroy();
			mBannerView = null;
		}
	}

	@Override
	public void onNoAD(AdError error) {
		// With no ad to fill it, the banner is removed rather than left as blank space.
		destroy();
	}
}
