/*
 * Opens the in-app browser the way the About screen does and drives the WebView's callbacks by
 * hand, since the shadow WebView only records loads and fires no events. finished() replays the
 * page-loaded callback with the last loaded URL. The tests then read the title bar, the text zoom,
 * the started intents and the last URL, which after the night style holds the injected script.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.radio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The About screen as the main menu opens it: AboutActivity.open starts it with no extras. */
	private AboutActivity about() {
		return Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	private BrowserActivity browser(Intent intent) {
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	private static WebView web(BrowserActivity browser) {
		return browser.findViewById(R.id.webContent);
	}

	/** What the WebView engine reports when the page has loaded. */
	private static void finished(WebView web) {
		// Calling the activity's own client with the last loaded URL triggers what a finished load
		// would.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	private static String title(BrowserActivity browser) {
		return ((TextView) browser.findViewById(R.id.textTitle)).getText().toString();
	}

	@Test
	public void theHelpPageLoadsFromTheAssetsAndKeepsTheChosenTextSize() {
		about().findViewById(R.id.btnHelp).performClick();
		Intent help = shadowOf(app).getNextStartedActivity();
		BrowserActivity browser = browser(help);
		WebView web = web(browser);
		assertEquals("file:///android_asset/help/help.html", shadowOf(web).getLastLoadedUrl());
		// The title bar follows the title the page reports through the chrome client.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "使用帮助");
		assertEquals("使用帮助", title(browser));

		browser.findViewById(R.id.btnRight).performClick();
		// The size choices are a list inside the latest dialog; populateItems creates its rows so
		// one can be clicked.
		ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
		shadowOf(sizes).populateItems();
		// Item 3 gives 150 percent zoom. A new browser built from the same intent also starts at
		// 150, so the choice is stored, not only set on this view.
		shadowOf(sizes).performItemClick(3);
		assertEquals(150, web.getSettings().getTextZoom());
		assertEquals(150, web(browser(help)).getSettings().getTextZoom());
	}

	@Test
	public void webLinksStayInsideWhileOtherSchemesAndDownloadsGoToOtherApps() {
		TextView links = about().findViewById(R.id.textPrivacyServices);
		Spanned text = (Spanned) links.getText();
		// The first clickable span in the privacy text opens the services agreement.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(links);
		BrowserActivity browser = browser(shadowOf(app).getNextStartedActivity());
		WebView web = web(browser);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("services_agreement"));
		finished(web);
		assertEquals(browser.getString(R.string.services_agreement), title(browser));

		// Returning true means the activity handled the https link itself: it loaded the link in
		// the same WebView and started no other app.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.app-site.example/next.html"));
		assertEquals("https://www.app-site.example/next.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// A tel: link leaves the app as an ACTION_VIEW intent carrying the same URI.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// A download of an installable package also leaves the app, as a view intent for its URL.
		shadowOf(web).getDownloadListener().onDownloadStart("http://download.radio.example/a.apk", null, null, "application/vnd.android.package-archive", 1);
		assertEquals("http://download.radio.example/a.apk", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void inNightModeTheNightStyleIsAddedToTheLoadedPage() throws Exception {
		// +night adds the night qualifier, so the browser is built in night mode.
		RuntimeEnvironment.setQualifiers("+night");
		about().findViewById(R.id.btnHelp).performClick();
		WebView web = web(browser(shadowOf(app).getNextStartedActivity()));
		finished(web);
		byte[] css = Files.readAllBytes(Paths.get("src/main/assets/css/night_mode.css"));
		String script = shadowOf(web).getLastLoadedUrl();
		// The night stylesheet goes in as a javascript: URL that carries the file's bytes
		// Base64-encoded without line breaks. Reading the asset from the source tree ties the
		// check to the current file.
		assertTrue(script, script.startsWith("javascript:") && script.contains(Base64.encodeToString(css, Base64.NO_WRAP)));
	}
}
