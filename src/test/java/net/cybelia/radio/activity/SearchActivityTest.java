/*
 * Follows the search screen. An empty search is refused with an error on the field, and each
 * search opens a results RadioActivity and is kept as a Keyword. The history list orders, repeats,
 * deletes and clears these keywords. search() and results() share the reading of the results
 * screen, and assertHistory polls because the keyword list may change after the tap returns.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.litepal.Keyword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private SearchActivity mSearch;

	/**
	 * Types the keyword, taps search, and reads the RadioActivity that the tap started.
	 */
	private String search(String keyword) {
		((EditText) mSearch.findViewById(R.id.editKeyword)).setText(keyword);
		mSearch.findViewById(R.id.btnSearch).performClick();
		return results();
	}

	private String results() {
		RadioActivity results = UserRun.next(RadioActivity.class);
		ListView list = results.findViewById(R.id.listView);
		UserRun.waitFor(() -> list.getAdapter().getCount() > 1);
		return ((TextView) results.findViewById(R.id.textTitle)).getText() + ":\n" + UserRun.names(list);
	}

	/** Waits for the kept keywords to read as expected. */
	private void assertHistory(String expected) {
		ListView list = mSearch.findViewById(R.id.listKeyword);
		// A hidden list reads as "", so a cleared history matches the empty string.
		UserRun.waitFor(() -> expected.equals(list.getVisibility() == View.VISIBLE ? UserRun.texts(list) : ""));
	}

	@Test
	public void searchesAreKeptNewestFirstAndCanBeRepeatedDeletedOrCleared() {
		MainActivity main = UserRun.startApp();
		main.findViewById(R.id.btnSearch).performClick();
		mSearch = UserRun.next(SearchActivity.class);
		mSearch.findViewById(R.id.btnSearch).performClick();
		// With no keyword, no search runs and the field shows an error instead.
		assertEquals("请输入关键字", ((EditText) mSearch.findViewById(R.id.editKeyword)).getError().toString());

		assertEquals("“新闻”的搜索结果:\n北京新闻广播\n上海新闻广播\n广东新闻广播\n广州新闻电台\n杭州新闻广播\n", search("新闻"));
		assertHistory("新闻\n");
		search("交通");
		// The newest search is listed first.
		assertHistory("交通\n新闻\n");

		UserRun.tap(mSearch.findViewById(R.id.listKeyword), "新闻");
		assertTrue(results().startsWith("“新闻”的搜索结果:\n北京新闻广播\n"));
		// Repeating 新闻 moves it to the top rather than adding it again; the count of 1 after one
		// deletion confirms that only two keywords were stored.
		assertHistory("新闻\n交通\n");

		ListView list = mSearch.findViewById(R.id.listKeyword);
		// Builds row 1 (交通) and taps its own delete button, which removes just that keyword.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnDelete).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertHistory("新闻\n");
		assertEquals(1, LitePal.count(Keyword.class));

		// Clearing removes every keyword, hides the list and shows the hint.
		mSearch.findViewById(R.id.textClear).performClick();
		assertHistory("");
		assertEquals(View.VISIBLE, mSearch.findViewById(R.id.textHint).getVisibility());
		assertEquals(0, LitePal.count(Keyword.class));
	}
}
