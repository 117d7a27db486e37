package net.cybelia.radio.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.data.ShareItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareUtilsTest {

	@Test
	public void sharesComeFromTheXmlWithTheirIdsNamesAndIcons() {
		Context context = RuntimeEnvironment.getApplication();
		List<ShareItem> shares = ShareUtils.getShares(context);
		assertEquals(4, shares.size());
		int[] icons = {R.drawable.ic_share_weixin, R.drawable.ic_share_weibo, R.drawable.ic_share_qzone, R.drawable.ic_share_qq};
		for (int i = 0; i < 4; i++) {
			assertEquals(i, shares.get(i).getId());
			assertEquals(icons[i], shares.get(i).getIcon(context));
		}
		assertEquals("微信", shares.get(0).getName());
	}
}
