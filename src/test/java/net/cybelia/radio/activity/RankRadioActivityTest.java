/*
 * Opens the rank screen from the 电台排行 tile on the main navigation grid and checks its title and
 * the ranked station names in order.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankRadioActivityTest {

	@Test
	public void theRankTileListsTheRankedStationsInOrder() {
		MainActivity main = UserRun.startApp();
		main.findViewById(R.id.btnNavigation).performClick();
		UserRun.tap(main.findViewById(R.id.gridCategory), "电台排行");
		RankRadioActivity rank = UserRun.next(RankRadioActivity.class);
		assertEquals("电台排行", ((TextView) rank.findViewById(R.id.textTitle)).getText().toString());
		ListView list = rank.findViewById(R.id.listView);
		// Waits for more than one position, since the count includes one that is not a station.
		UserRun.waitFor(() -> list.getAdapter().getCount() > 1);
		// The whole joined string is compared, so both order and number of stations must match.
		assertEquals("中国之声\n音乐之声\n经济之声\n北京新闻广播\n中国交通广播\n深圳交通频率\n怀旧金曲电台\n有声小说电台\n",
				UserRun.names(list));
	}
}
