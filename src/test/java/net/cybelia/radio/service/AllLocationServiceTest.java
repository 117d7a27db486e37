/*
 * Robolectric tests run the app's location chain from MainActivity, with a shadow Geocoder that
 * resolves every point to 广东省 深圳市 and a preset stored location of 上海 上海. setUp clears the location
 * singletons by reflection and resets the geocoder answer. Each test writes an online config that
 * selects the location source and then starts the activity. located() waits for the stored city
 * and also reports the last location broadcast, so a test can show whether the stored location
 * changed and whether a broadcast was sent.
 */
package net.cybelia.radio.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.map.geolocation.TencentLocationManager;

import net.cybelia.radio.R;
import net.cybelia.radio.activity.MainActivity;
import net.cybelia.radio.util.LocationUtils;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AllLocationServiceTest.ShenzhenGeocoder.class)
public class AllLocationServiceTest {

	private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	/** The platform geocoder answers the test's address for every place: a new Geocoder is made for each lookup. */
	@Implements(Geocoder.class)
	public static class ShenzhenGeocoder {
		/**
		 * Static because Robolectric creates a new shadow for each Geocoder; the list is cleared
		 * and refilled in setUp.
		 */
		static final List<Address> ADDRESSES = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults and returns the same list for every lookup.
			return ADDRESSES;
		}
	}

	/** The location singletons outlive a test's application (and its LocationManager): each test starts with none. */
	@Before
	public void setUp() throws Exception {
		for (Class<?> type : new Class<?>[] {AllLocationService.class, IPLocationService.class, NativeLocationService.class,
				TencentLocationService.class, TencentLocationManager.class}) {
			// The Tencent SDK class keeps its instance in sInstance and the app's services keep
			// theirs in mInstance; if either name changes, getDeclaredField throws
			// NoSuchFieldException.
			Field field = type.getDeclaredField(type == TencentLocationManager.class ? "sInstance" : "mInstance");
			field.setAccessible(true);
			field.set(null, null);
		}
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("深圳市");
		ShenzhenGeocoder.ADDRESSES.clear();
		ShenzhenGeocoder.ADDRESSES.add(address);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The baseline stored location; the failure cases expect it unchanged, as 上海,上海.
		LocationUtils.addRadioLocation("上海", "上海");
	}

	private MainActivity start(String config) {
		// commit() writes synchronously, so the config is stored before the activity reads it. The
		// update_time stamp is the current time.
		app.getSharedPreferences("online_config", Context.MODE_PRIVATE).edit().putString("config", config)
				.putLong("update_time", System.currentTimeMillis()).commit();
		// setup() runs create, start and resume, and the idle then runs the work those steps
		// posted to the main looper.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private Location fix() {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		// Coordinates in Shenzhen; the shadow geocoder answers the same for any point.
		location.setLatitude(22.54);
		location.setLongitude(114.06);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The stored location and the last location broadcast, once the given city is stored or a wait has passed. */
	private String located(String city) throws InterruptedException {
		// Polls up to 100 times with 20 ms sleeps, about two seconds, idling the main looper each
		// round so that results posted from other threads are delivered.
		for (int i = 0; i < 100 && !city.equals(LocationUtils.getRadioCity()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String sent = null;
		// The last matching broadcast wins. With none, sent stays null and the result ends in "
		// null".
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("net.cybelia.radio.action.ACTION_LOCATION_DATA".equals(intent.getAction())) {
				sent = intent.getStringExtra("extra_province") + "," + intent.getStringExtra("extra_city");
			}
		}
		return LocationUtils.getRadioProvince() + "," + LocationUtils.getRadioCity() + " " + sent;
	}

	@Test
	public void theNativeSourceLocatesAtStart() throws Exception {
		shadowOf(app).grantPermissions(LOCATION);
		start("{\"location_service\":\"automatic,sdk_location_native\"}");
		// The native source listens for updates, so the location is fed in after start.
		shadowOf(locationManager).simulateLocation(fix());
		assertEquals("广东省,深圳市 广东省,深圳市", located("深圳市"));
	}

	@Test
	public void theTencentSourceLocatesAtStart() throws Exception {
		shadowOf(app).grantPermissions(LOCATION);
		TencentLocationManager.setUserAgreePrivacy(true);
		// The Tencent path reads the network provider's last known location, so it must be set
		// before start.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix());
		start("{\"location_service\":\"automatic,sdk_location_tencent\"}");
		assertEquals("广东省,深圳市 广东省,深圳市", located("深圳市"));
	}

	@Test
	public void aRefusedPermissionOrAFailedLookupLeavesTheStoredLocation() throws Exception {
		MainActivity main = start("{\"location_service\":\"automatic,sdk_location_native\"}");
		// No permission was granted, so the app shows its own permission dialog; button2 on that
		// dialog leads to the system request checked below.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (main.getString(R.string.request_permission_title).contentEquals(((TextView) dialog.findViewById(R.id.dialogTitle)).getText())) {
				dialog.findViewById(R.id.button2).performClick();
			}
		}
		assertEquals(BaseLocationService.PERMISSION_REQUEST_CODE, shadowOf(main).getLastRequestedPermission().requestCode);
		main.onRequestPermissionsResult(BaseLocationService.PERMISSION_REQUEST_CODE, LOCATION,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		shadowOf(locationManager).simulateLocation(fix());
		// Denied permissions leave the stored 上海 unchanged and send no broadcast, even after a
		// location arrives.
		assertEquals("上海,上海 null", located("深圳市"));

		// Port 0 takes any free port. The handler answers 500 with no body, so the IP lookup
		// configured below fails.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ip", exchange -> exchange.sendResponseHeaders(500, -1));
		server.start();
		try {
			start("{\"location_service\":\"automatic,ip_location_baidu\",\"ip_location_baidu_api\":\"http://127.0.0.1:"
					+ server.getAddress().getPort() + "/ip\"}");
			assertEquals("上海,上海 null", located("深圳市"));
		} finally {
			// Stopping in finally releases the port even when the assertion fails.
			server.stop(0);
		}
	}
}
