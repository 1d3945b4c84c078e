/*
 * Checks which screen StartActivity goes to under each device condition. Host.start makes the
 * device ready, and a test then takes away the network, the Play services package or GPS, or
 * stores a login in Config. route() gives a fix on each poll so that a screen waiting for a
 * location can move on. It returns the class of the first activity started.
 */
package uy.cymerel.elgpsdekesman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uy.cymerel.entities.Config;
import uy.cymerel.entities.MoonSystem;
import uy.cymerel.entities.User;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private HttpServer server;
	/**
	 * The same application Host.start set up, so Config and system-service changes here act on
	 * that device.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = Host.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Starts the app and returns the screen it goes on to, fixes given while it waits for one. */
	private String route() throws Exception {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Host.waitFor(() -> {
			Host.fix(-34.9066, -56.1995, 0, 0);
			return shadowOf(start).peekNextStartedActivity() != null;
		});
		return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aFixOnAReadyDeviceOpensTheCodeScreen() throws Exception {
		assertEquals(CodeActivity.class.getName(), route());
		assertEquals(Host.EMAIL, MoonSystem.user.getCurrentEmail());
		assertEquals(Host.IMEI, MoonSystem.user.getCurrentImei());
	}

	@Test
	public void aClosedStartScreenLeavesNoGpsListener() throws Exception {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		// The count is awaited because connecting is reported later on the main looper; closing
		// the screen must then take the listener away.
		Host.waitFor(() -> Host.gpsListeners() == 1);
		start.pause().stop().destroy();
		assertEquals(0, Host.gpsListeners());
	}

	@Test
	public void aStoredLoginOfThisDeviceOpensTheNotice() throws Exception {
		Config.setAccount(app, Host.EMAIL);
		Config.setImei(app, Host.IMEI);
		// A login stored for this device's account and IMEI, with logged set, leads to the notice
		// instead of the code screen.
		Config.setLogged(app, true);
		assertEquals(NoticeActivity.class.getName(), route());
	}

	@Test
	public void aLoginStoredForAnotherAccountIsNotActive() throws Exception {
		// HasActiveAccount is called here without StartActivity, so a user is set by hand; the
		// stored account differs from Host.EMAIL.
		MoonSystem.user = new User();
		Config.setAccount(app, "otro@gmail.com");
		Config.setImei(app, Host.IMEI);
		Config.setLogged(app, true);
		assertFalse(MoonSystem.HasActiveAccount(app));
	}

	@Test
	public void withoutANetworkTheNoInternetScreenOpens() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(NoInternetActivity.class.getName(), route());
		// The screen is built here so that it plays its clip; Host.played then reads
		// MoonSystem.kesman's pool.
		Robolectric.buildActivity(NoInternetActivity.class).setup();
		assertTrue(Host.played(R.raw.kesman_sin_internet));
	}

	@Test
	public void withoutPlayServicesTheNoPlayServicesScreenOpens() throws Exception {
		// Without this package the availability check reports SERVICE_MISSING, which sends the app
		// to NoGPSActivity.
		shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
		assertEquals(NoGPSActivity.class.getName(), route());
		Robolectric.buildActivity(NoGPSActivity.class).setup();
		assertTrue(Host.played(R.raw.kesman_sin_gps));
	}

	@Test
	public void withGpsOffTheGpsDisabledScreenLeadsToTheLocationSettings() throws Exception {
		shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals(GPSDisabledActivity.class.getName(), route());
		GPSDisabledActivity disabled = Robolectric.buildActivity(GPSDisabledActivity.class).setup().get();
		disabled.enableOnClick(null);
		// The button must start the system's location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(disabled).getNextStartedActivity().getAction());
	}
}
