package net.cybelia.radio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;

import net.cybelia.radio.AppDriver;
import net.cybelia.radio.util.LocationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class IPLocationServiceTest {

	@Rule
	public AppDriver driver = new AppDriver();

	private HttpServer mServer;
	private volatile int mStatus;
	private volatile String mBody;

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = mBody.getBytes("UTF-8");
				exchange.sendResponseHeaders(mStatus, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
		// The online parameter points the Tencent source at the local server.
		String api = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/ip";
		driver.config("ip_location_tencent_api", api);
		// The singleton keeps the first Context it gets; each test has its own application.
		Field instance = IPLocationService.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	/** Starts a request and runs its result on the main looper once the background call ends. */
	private void request() throws InterruptedException {
		IPLocationService.getInstance(RuntimeEnvironment.getApplication()).useTencent().startRequestLocation();
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theAnsweredLocationIsStoredAndBroadcastAndAFailureKeepsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		mStatus = 200;
		mBody = "{\"province\":\"广东省\",\"city\":\"广州市\"}";
		request();
		assertEquals("广东省", LocationUtils.getRadioProvince());
		assertEquals("广州市", LocationUtils.getRadioCity());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(1, broadcasts.size());
		assertEquals("net.cybelia.radio.action.ACTION_LOCATION_DATA", broadcasts.get(0).getAction());
		assertEquals("广州市", broadcasts.get(0).getStringExtra("extra_city"));

		mStatus = 500;
		mBody = "{\"province\":\"北京市\",\"city\":\"北京市\"}";
		request();
		mStatus = 200;
		mBody = "{\"province\":\"北京市\"}";
		request();
		assertEquals("广东省", LocationUtils.getRadioProvince());
		assertEquals("广州市", LocationUtils.getRadioCity());
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}
}
