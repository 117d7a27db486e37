/*
 * Checks the local-station screen against a local HTTP server on a system-chosen port that answers
 * the IP location path with a fixed province and city. The online config stored in preferences
 * lists that server as a location service. The test opens the screen from the home list's first
 * row and expects the stored province with its stations. It then presses the locate button and
 * expects the title and the list to switch to the server's city. stations reads the station names
 * for the comparisons.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.request.AllRadioRequest;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalProvinceRadioActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theHomeLocalButtonShowsTheStoredProvinceAndTheLocateButtonFollowsANewLocation() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort() when the config is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ip", exchange -> {
			byte[] body = "{\"province\":\"广东省\",\"city\":\"广州市\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// commit() writes synchronously, so the config is in place before AllRadioRequest.init and
		// MainActivity read it.
		app.getSharedPreferences("online_config", Context.MODE_PRIVATE).edit()
				.putString("config", "{\"location_service\":\"manual,ip_location_free1\",\"ip_location_free1_api\":\"http://127.0.0.1:"
						+ server.getAddress().getPort() + "/ip\"}")
				.putLong("update_time", System.currentTimeMillis()).commit();
		try {
			AllRadioRequest.init(app, null);
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView home = main.findViewById(R.id.listView);
			UserRun.waitFor(() -> home.getAdapter() != null);
			// Only row 0 is inflated, and the local button is looked up inside that row's view.
			home.getAdapter().getView(0, null, home).findViewById(R.id.btnLocalRadio).performClick();
			LocalProvinceRadioActivity local = Robolectric.buildActivity(LocalProvinceRadioActivity.class,
					shadowOf(app).getNextStartedActivity()).setup().get();
			TextView title = local.findViewById(R.id.textTitle);
			assertEquals("北京", title.getText().toString());
			assertEquals("[北京交通广播, 北京新闻广播, 北京音乐广播, 北京体育广播]", stations(local));
			assertEquals(View.VISIBLE, local.findViewById(R.id.btnRight).getVisibility());

			local.findViewById(R.id.btnRight2).performClick();
			// contentEquals is used because getText returns a CharSequence that need not be a
			// String.
			UserRun.waitFor(() -> "广州市".contentEquals(title.getText()));
			assertEquals("[广东新闻广播, 深圳交通频率, 广东珠江经济台, 广州新闻电台, 广州汽车音乐电台, 深圳飞扬971]", stations(local));
		} finally {
			server.stop(0);
		}
	}

	private static String stations(LocalProvinceRadioActivity activity) throws InterruptedException {
		ListView list = activity.findViewById(R.id.listView);
		// Waits for more than one item. The loop stops one short of the count, so the last adapter
		// item is never cast to Radio. For example, a count of 5 yields the names of items 0 to 3.
		UserRun.waitFor(() -> list.getAdapter().getCount() > 1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			names.add(((Radio) list.getAdapter().getItem(i)).getRadioName());
		}
		// List.toString gives the "[a, b]" form that the expected strings use.
		return names.toString();
	}
}
