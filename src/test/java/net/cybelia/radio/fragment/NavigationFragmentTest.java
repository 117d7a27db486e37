package net.cybelia.radio.fragment;

import static net.cybelia.radio.activity.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import net.cybelia.radio.R;
import net.cybelia.radio.activity.AppRun;
import net.cybelia.radio.activity.MainActivity;
import net.cybelia.radio.activity.ProvinceListActivity;
import net.cybelia.radio.activity.RadioActivity;
import net.cybelia.radio.activity.RankRadioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentTest {

	@Test
	public void theDiscoverTabListsTheCategoriesAndOpensEach() {
		MainActivity main = AppRun.start(AppRun.launcher(-1));
		main.findViewById(R.id.btnNavigation).performClick();
		AppRun.idle(100);
		GridView grid = main.findViewById(R.id.gridCategory);
		String tiles = AppRun.rows(grid);
		assertTrue(tiles, tiles.startsWith(main.getString(R.string.rank_radio) + "\n" + main.getString(R.string.city_radio)
				+ "\n交通\n体育\n"));
		assertTrue(tiles, tiles.contains("\n其他\n"));
		assertEquals(0, grid.getAdapter().getCount() % 4);

		shadowOf(grid).performItemClick(0);
		assertEquals(RankRadioActivity.class.getName(), next().getComponent().getClassName());
		shadowOf(grid).performItemClick(1);
		assertEquals(ProvinceListActivity.class.getName(), next().getComponent().getClassName());
		shadowOf(grid).performItemClick(15);
		Intent category = next();
		assertEquals(RadioActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("音乐", category.getStringExtra("extra_title"));
		assertEquals(14, category.getLongExtra("extra_category_id", -1));
		int pads = grid.getAdapter().getCount() - 1;
		shadowOf(grid).performItemClick(pads);
		assertEquals(null, next());
	}
}
