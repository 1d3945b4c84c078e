/*
 * Drives the destination screens under Robolectric, with the user fixed at LAT, LNG and the place
 * services answered by the server from Host.start. type opens a fresh search screen and waits
 * until the expected number of suggestions shows. continueTo presses continue, checks that the map
 * screen opens and returns the trip's destination. The map test reaches the markers through
 * fragment.getMap().markers.
 */
package uy.cymerel.elgpsdekesman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uy.cymerel.entities.MoonSystem;
import uy.cymerel.entities.Trip;
import uy.cymerel.entities.User;

@RunWith(RobolectricTestRunner.class)
public class DestinationTest {
	private static final double LAT = -34.9066, LNG = -56.1995;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.start();
		MoonSystem.user = new User();
		Location here = new Location("gps");
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		// The location is added before any screen is built, since the tests expect the destination
		// to start at this position.
		MoonSystem.user.addLocation(here);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void aTapOnTheMapMovesTheDestinationAndActualPositionBringsItBack() {
		DestinationMapActivity activity = Robolectric.buildActivity(DestinationMapActivity.class).setup().get();
		MapFragment fragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
		List<Marker> markers = fragment.getMap().markers;
		assertEquals(LAT, MoonSystem.user.getTrip().getDestination().latitude, 0);
		assertEquals("Destino", markers.get(0).getTitle());

		View view = fragment.getView();
		long now = SystemClock.uptimeMillis();
		// A point 100 pixels right of the map's centre lies to the east, so the longitude must
		// grow while the latitude stays put.
		float x = view.getWidth() / 2f + 100, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

		LatLng destination = MoonSystem.user.getTrip().getDestination();
		// At this latitude 0.0001 degrees of longitude is about 9 meters, so the tap must move the
		// destination noticeably.
		assertTrue(destination.longitude > LNG + 0.0001);
		assertEquals(LAT, destination.latitude, 1e-9);
		// The tap replaces the single destination marker instead of adding one.
		assertEquals(1, markers.size());
		assertEquals(destination, markers.get(0).getPosition());

		// actualPositionOnClick puts the destination back on the user's location and again keeps
		// one marker.
		activity.actualPositionOnClick(null);
		assertEquals(LNG, MoonSystem.user.getTrip().getDestination().longitude, 0);
		assertEquals(1, markers.size());
	}

	/** Types into the destination box and waits for the suggestions. */
	private DestinationActivity type(String text, int suggestions) throws Exception {
		// A new Trip per call keeps the destination from an earlier call from leaking in.
		MoonSystem.user.setTrip(new Trip());
		DestinationActivity activity = Robolectric.buildActivity(DestinationActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.destinationBox)).setText(text);
		ListView list = activity.findViewById(R.id.streetList);
		// && binds tighter than ||, so an empty text returns at once; otherwise the adapter must
		// exist and hold exactly the expected count.
		Host.waitFor(() -> text.isEmpty() || list.getAdapter() != null && list.getAdapter().getCount() == suggestions);
		return activity;
	}

	private LatLng continueTo(DestinationActivity activity) throws Exception {
		activity.continueOnClick(null);
		Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(DestinationMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		return MoonSystem.user.getTrip().getDestination();
	}

	@Test
	public void aPickedSuggestionBecomesTheDestination() throws Exception {
		DestinationActivity activity = type("PLAZA", 2);
		ListView list = activity.findViewById(R.id.streetList);
		assertEquals("Plaza Cagancha", list.getAdapter().getItem(1));

		// Clicking position 1 copies its description into the box; continue then geocodes it to
		// the fixed coordinates below.
		list.performItemClick(null, 1, 1);
		assertEquals("Plaza Cagancha", ((EditText) activity.findViewById(R.id.destinationBox)).getText().toString());
		LatLng destination = continueTo(activity);
		assertEquals(-34.9058, destination.latitude, 1e-9);
		assertEquals(-56.1901, destination.longitude, 1e-9);
	}

	@Test
	public void anUnknownPlaceOrAnEmptyBoxFallsBackToTheCurrentPosition() throws Exception {
		// An unknown place and an empty box both end with the destination at the user's position.
		assertEquals(LAT, continueTo(type("Atlántida", 0)).latitude, 0);
		assertEquals(LNG, continueTo(type("", 0)).longitude, 0);
	}

	@Test
	public void recreatedDestinationScreensKeepOneGpsListenerAndStillContinue() throws Exception {
		ActivityController<DestinationMapActivity> map = Robolectric.buildActivity(DestinationMapActivity.class).setup();
		map.recreate();
		// Idling the main looper runs whatever the recreation posted before the listener count is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// One listener after recreation means the destroyed instance removed its GPS listener.
		assertEquals(1, Host.gpsListeners());
		// The map screen is torn down so the later count reflects the search screen alone.
		map.pause().stop().destroy();

		ActivityController<DestinationActivity> search = Robolectric.buildActivity(DestinationActivity.class).setup();
		search.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Host.gpsListeners());
		((EditText) search.get().findViewById(R.id.destinationBox)).setText("Plaza Cagancha");
		assertEquals(-34.9058, continueTo(search.get()).latitude, 1e-9);
	}
}
