/*
 * Prepares the Robolectric device and the local HTTP server that the app tests run against. It
 * also gives helpers that feed GPS fixes, count GPS listeners, check Kesman's clips and run the
 * main looper. start() comes first in each test and returns the server, which the test must stop.
 * fix() and waitFor() both run the main looper, where the app handles location callbacks and
 * replies, so their effects show only once one of them returns.
 */
package uy.cymerel.elgpsdekesman;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import uy.cymerel.entities.Config;
import uy.cymerel.entities.Kesman;
import uy.cymerel.entities.MoonSystem;

/**
 * The host's part: the stand-in server, and a device with a network, Play services, GPS on, a
 * Google account and an IMEI, whose GPS gives the fixes a test or the start asks for.
 */
class Host {
	static final String EMAIL = "conductor@gmail.com";
	static final String IMEI = "356938035643809";

	static HttpServer start() throws Exception {
		HttpServer server = StandInServer.start();
		Config.serverUrl = Config.mapsUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		// Static fields outlive a test, so clearing them keeps one test's user, Kesman or map
		// handler out of the next.
		MoonSystem.user = null;
		MoonSystem.kesman = null;
		MoonSystem.mapHandler = null;
		MoonSystem.correctCheck = false;

		Application app = RuntimeEnvironment.getApplication();
		// The availability check looks only for a package of this name; StartTest removes it to
		// take the other path.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);
		shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return server;
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** How many listeners the GPS provider is handing fixes to. */
	static int gpsListeners() {
		return shadowOf(locationManager()).getLocationUpdateListeners().size();
	}

	/** A GPS fix taken now, an update interval after the last, handed to the GPS provider's listeners. */
	static void fix(double latitude, double longitude, float bearing, float speed) {
		// Advancing the simulated clock by MoonSystem.interval stamps each fix one update interval
		// after the last and runs any task that falls due meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MoonSystem.interval));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setBearing(bearing);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether Kesman has played the clip of that raw resource. */
	static boolean played(int rawResource) throws Exception {
		// Needs MoonSystem.kesman loaded; a renamed field gives NoSuchFieldException.
		Field soundPool = Kesman.class.getDeclaredField("soundPool");
		soundPool.setAccessible(true);
		return shadowOf((SoundPool) soundPool.get(MoonSystem.kesman)).wasResourcePlayed(rawResource);
	}

	/** Runs the main looper, where background tasks report, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time, since the condition often waits on a reply from another
		// thread; each round idles the looper, then sleeps 10 ms so that thread can progress.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
