package net.cybelia.radio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PopupMenuTest {

	@Test
	public void aTappedRowHandsOnItsItemId() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PopupMenu menu = new PopupMenu(activity);
		menu.addItem(5, android.R.drawable.ic_menu_info_details, android.R.string.ok);
		menu.addItem(6, android.R.drawable.ic_menu_info_details, android.R.string.cancel);
		final long[] clicked = {-1};
		menu.setOnItemClickListener((parent, view, position, id) -> clicked[0] = id);
		menu.showAsDropDown(activity.getWindow().getDecorView());

		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(1);
		assertEquals(6, clicked[0]);
	}
}
