/*
 * Robolectric drives the app from MainActivity to the discover tab and reads every tile of the
 * category grid as text, in adapter order. It checks that the rank and city tiles lead, that the
 * categories follow, and that the tiles fill whole rows. It then clicks tiles and reads the intent
 * each click started, checking the target activity and the category extras.
 */
package net.cybelia.radio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.activity.MainActivity;
import net.cybelia.radio.activity.ProvinceListActivity;
import net.cybelia.radio.activity.RadioActivity;
import net.cybelia.radio.activity.RankRadioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentTest {

	@Test
	public void theDiscoverTabShowsTheRankCityAndCategoryTilesAndOpensEach() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = UserRun.startApp();
		main.findViewById(R.id.btnNavigation).performClick();
		GridView grid = main.findViewById(R.id.gridCategory);
		// The grid's adapter is attached after the tab opens, not during the click, so reading it
		// earlier would hit a null adapter.
		UserRun.waitFor(() -> grid.getAdapter() != null);
		StringBuilder tiles = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			tiles.append(UserRun.texts(grid.getAdapter().getView(i, null, grid)));
		}
		// The expected text joins tile labels with "\n", so each tile's text from UserRun.texts
		// must end with a newline for this prefix to match.
		assertTrue(tiles.toString(), tiles.toString().startsWith(main.getString(R.string.rank_radio) + "\n"
				+ main.getString(R.string.city_radio) + "\n交通\n体育\n"));
		assertTrue(tiles.toString(), tiles.toString().contains("\n音乐\n其他\n"));
		// The tile count must be a multiple of the column count, so the last row is padded with
		// empty cells; the final click below relies on that padding.
		assertEquals(0, grid.getAdapter().getCount() % main.getResources().getInteger(R.integer.grid_num_columns));

		// getNextStartedActivity takes the intent off the queue, so each click is checked against
		// only the intent it started.
		shadowOf(grid).performItemClick(0);
		assertEquals(RankRadioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		shadowOf(grid).performItemClick(1);
		assertEquals(ProvinceListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		UserRun.tap(grid, "音乐");
		Intent category = shadowOf(app).getNextStartedActivity();
		assertEquals(RadioActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("音乐", category.getStringExtra("extra_title"));
		// The -1 default makes a missing extra fail here instead of passing unnoticed.
		assertEquals(14, category.getLongExtra("extra_category_id", -1));
		// the empty cells that fill the last row open nothing
		shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
