/*
 * Tests guidance end to end against the local server. Each screen test puts the user at Plaza
 * Independencia with a trip to a fixed destination and opens RoadMapActivity. It waits for the
 * route's polyline on the GoogleMap's public polylines list, then drives with Host.fix and checks
 * the directions text, Kesman's sound queue and the trip's steps. setUp runs Host.start before
 * loading Kesman, so the clearing does not wipe the new instance. The later tests check Geometry,
 * Step and Kesman directly, with no screen.
 */
package uy.cymerel.elgpsdekesman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uy.cymerel.entities.Geometry;
import uy.cymerel.entities.Kesman;
import uy.cymerel.entities.MoonSystem;
import uy.cymerel.entities.Step;
import uy.cymerel.entities.StepTypes;
import uy.cymerel.entities.Trip;
import uy.cymerel.entities.User;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	/** Plaza Independencia, and a destination about 400 m north and 300 m east of it. */
	private static final double LAT = -34.9066, LNG = -56.1995, DEST_LAT = -34.9030, DEST_LNG = -56.1962;
	private HttpServer server;
	private Kesman kesman;
	private Trip trip;
	private ActivityController<RoadMapActivity> controller;
	private RoadMapActivity activity;
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		server = Host.start();
		MoonSystem.user = new User();
		MoonSystem.LoadKesman(RuntimeEnvironment.getApplication());
		kesman = MoonSystem.kesman;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Starts a trip from the current position under RoadMapActivity and waits for its route. */
	private void drive() throws Exception {
		Location here = new Location("gps");
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		// The origin goes straight into the user's locations, so the trip starts there without
		// waiting for a GPS fix.
		MoonSystem.user.addLocation(here);
		trip = new Trip();
		trip.setDestination(new LatLng(DEST_LAT, DEST_LNG));
		MoonSystem.user.setTrip(trip);
		openRoadMap();
	}

	/** Opens RoadMapActivity on the user's trip and waits for its route to be drawn. */
	private void openRoadMap() throws Exception {
		controller = Robolectric.buildActivity(RoadMapActivity.class).setup();
		activity = controller.get();
		map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// One polyline appears only after the route request to the local server has come back and
		// been drawn; waitFor keeps the looper running meanwhile.
		Host.waitFor(() -> map.polylines.size() == 1);
	}

	private String directions() {
		return ((TextView) activity.findViewById(R.id.directions)).getText().toString();
	}

	@Test
	public void aDriveAlongTheRouteIsGuidedToTheDestination() throws Exception {
		drive();
		ArrayList<Step> steps = trip.getSteps();
		assertEquals(2, steps.size());
		assertEquals(StepTypes.HEAD, steps.get(0).getType());
		assertEquals(StepTypes.TURN, steps.get(1).getType());
		assertEquals("Turn right", steps.get(1).getInstruction());
		ArrayList<LatLng> head = steps.get(0).getPolyline();
		// The head step's 21 points run north along the origin's longitude (point 10) and reach
		// the destination's latitude (point 20), so the right turn then leads east.
		assertEquals(21, head.size());
		assertEquals(LNG, head.get(10).longitude, 1e-9);
		assertEquals(DEST_LAT, head.get(20).latitude, 1e-9);
		assertEquals(Arrays.asList(kesman.NORTE), kesman.soundQueue);
		assertTrue(directions(), directions().matches("Seguí 40\\d metros y doblá a la derecha\\."));

		// North along the origin's longitude, 10 m/s, so each fix is taken 40 m further on.
		Host.fix(-34.9050, LNG, 1, 10);
		assertTrue(directions(), directions().matches("Seguí 1\\d\\d metros y doblá a la derecha\\."));
		assertTrue(kesman.soundQueue.containsAll(Arrays.asList(kesman.METROS200, kesman.DOBLA_A_LA_DERECHA)));
		// -34.9037 is 0.0007° of latitude, about 80 m, short of the corner, yet the head step
		// already counts as done and only the turn is left.
		Host.fix(-34.9037, LNG, 1, 10);
		assertEquals("Doblá a la derecha y encontrá tu destino.", directions());
		assertEquals(1, trip.getStepsLeft().size());

		// East along the destination's latitude.
		Host.fix(DEST_LAT, -56.1985, 90, 10);
		assertTrue(directions(), directions().matches("Seguí 1\\d\\d metros y encontrá tu destino\\."));
		// -56.1972 is 0.0010° of longitude, about 90 m, short of the destination, and still counts
		// as arrival, which also ends navigation.
		Host.fix(DEST_LAT, -56.1972, 90, 10);
		assertEquals("LLEGASTE", directions());
		assertTrue(kesman.soundQueue.contains(kesman.LLEGASTE));
		assertFalse(trip.getNavigating());
	}

	@Test
	public void aSecondTripInTheSameRunIsGuidedFromItsFirstStep() throws Exception {
		drive();
		Host.fix(-34.9050, LNG, 1, 10);
		Host.fix(-34.9037, LNG, 1, 10);
		Host.fix(DEST_LAT, -56.1972, 90, 10);
		assertEquals("LLEGASTE", directions());

		// DestinationMapActivity keeps the user's trip and only moves its destination: ~730 m east.
		LatLng here = MoonSystem.user.getCurrentPosition();
		trip.setDestination(new LatLng(here.latitude, here.longitude + 0.008));
		openRoadMap();
		// The route must be planned again from here rather than reused from the finished trip: one
		// step, heading east.
		assertEquals(1, trip.getSteps().size());
		assertEquals("Head east", trip.getSteps().get(0).getInstruction());
		assertFalse(map.polylines.get(0).getPoints().isEmpty());
		Host.fix(here.latitude, here.longitude + 0.001, 90, 10);
		assertTrue(directions(), directions().matches("Seguí \\d+ metros y encontrá tu destino\\."));
	}

	@Test
	public void aFixFarOffTheRouteRecalculatesFromThere() throws Exception {
		drive();
		ArrayList<String> shown = new ArrayList<String>();
		((TextView) activity.findViewById(R.id.directions)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		long start = System.currentTimeMillis();
		// -56.2028 is 0.0033° west of the origin, about 300 m off the route; the fix must return
		// within 5 s of wall-clock time.
		Host.fix(LAT, -56.2028, 1, 0);
		assertTrue("the fix held the main thread", System.currentTimeMillis() - start < 5000);
		assertTrue(shown.contains("RECALCULANDO"));
		assertTrue(kesman.soundQueue.contains(kesman.RECALCULANDO));
		Trip recalculated = MoonSystem.user.getTrip();
		// A route starting west of -56.2 begins at the off-route fix, not at the origin's
		// -56.1995.
		Host.waitFor(() -> recalculated.getSteps().size() == 2 && map.polylines.size() == 1
				&& map.polylines.get(0).getPoints().get(0).longitude < -56.2);
		assertTrue(directions(), directions().matches("Seguí 40\\d metros y doblá a la derecha\\."));
		assertEquals(DEST_LAT, recalculated.getDestination().latitude, 0);
	}

	@Test
	public void directionsThatArriveAfterTheTripIsClearedAreDropped() throws Exception {
		drive();
		String shown = directions();
		// Clearing the trip and then calling the directions callback by hand acts out a reply that
		// arrives late; the shown text must stay as it was.
		MoonSystem.user.reset();
		MoonSystem.mapHandler.directionsCallback();
		assertEquals(shown, directions());
	}

	@Test
	public void aRecreatedRoadMapLeavesOneGpsListener() throws Exception {
		drive();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Host.gpsListeners());
	}

	/** A turn and a U-turn whose road heads 5 degrees north of east, driven 5 degrees south of it. */
	@Test
	public void turnsAreSeenAcrossTheBearingsWrap() {
		// In the app's convention, compass minus 90, the road's 85 is 355 and the driven 95 comes
		// to 5: ten degrees apart across the wrap, where a plain difference gives 350.
		LatLng here = new LatLng(LAT, LNG);
		LatLng ahead = Geometry.Move(here, 85, 100);
		Location gps = new Location("gps");
		gps.setBearing(95);
		MoonSystem.user.setBearing(gps, here);
		MoonSystem.user.positions.add(ahead);
		assertTrue(new Step(here, ahead, "Turn left", new ArrayList<LatLng>(Arrays.asList(here, ahead)), 1).ended());
		// The U-turn's polyline runs out and back, so its last leg points the same way as the
		// turn's.
		assertTrue(new Step(here, ahead, "Make a U-turn", new ArrayList<LatLng>(Arrays.asList(ahead, here, ahead)), 1).ended());
	}

	@Test
	public void bearingsFollowTheAppsConvention() {
		LatLng here = new LatLng(LAT, LNG);
		// North comes out as 270, south 90, west 180 and east 0: the compass bearing minus 90.
		assertEquals(270, Geometry.GetBearing(here, new LatLng(LAT + 0.01, LNG)), 0.01);
		assertEquals(90, Geometry.GetBearing(here, new LatLng(LAT - 0.01, LNG)), 0.01);
		assertEquals(180, Geometry.GetBearing(here, new LatLng(LAT, LNG - 0.01)), 0.01);
		// Folding into -180..180 accepts east given as 0 or 360: (360 + 180) % 360 - 180 = 0.
		assertEquals(0, (Geometry.GetBearing(here, new LatLng(LAT, LNG + 0.01)) + 180) % 360 - 180, 0.01);

		Location gps = new Location("gps");
		gps.setBearing(1);
		User user = new User();
		user.setBearing(gps, here);
		// A GPS bearing of 1 gives 271, one past north's 270, so setBearing applies the same shift
		// as GetBearing.
		assertEquals(1, user.getBearing() - Geometry.GetBearing(here, new LatLng(LAT + 0.01, LNG)), 0.01);

		LatLng moved = Geometry.Move(here, 45, 1000);
		assertEquals(1000, Geometry.GetDistance(here, moved), 0.01);
		// Move takes a compass angle: 45 is north-east, which GetBearing reports as 315.
		assertEquals(315, Geometry.GetBearing(here, moved), 0.01);
		// The nearer of the two points is `moved`, 1000 m away; the other lies 2000 m north.
		assertEquals(1000, Geometry.GetDistanceToArrayOfPoints(here,
				new ArrayList<LatLng>(Arrays.asList(Geometry.Move(here, 0, 2000), moved))), 0.01);
	}

	private static int type(String instruction) {
		// A Step with no ends and an empty polyline, built only to read the type it derives from
		// the instruction.
		return new Step(null, null, instruction, new ArrayList<LatLng>(), 0).getType();
	}

	@Test
	public void stepTypesAreReadInKeywordOrder() {
		assertEquals(StepTypes.ROUNDABOUT, type("At the roundabout, take the 2nd exit"));
		assertEquals(StepTypes.UTURN, type("Make a U-turn"));
		// This instruction holds both "Turn" and "onto" and must come out as TURN_ONTO, so "onto"
		// is looked for before a plain turn.
		assertEquals(StepTypes.TURN_ONTO, type("Turn left onto Av. 18 de Julio"));
		assertEquals(StepTypes.TURN, type("Turn right"));
		assertEquals(StepTypes.TAKE_THE_1ST, type("Take the 1st left"));
		assertEquals(StepTypes.UNKNOWN, type("Merge"));
	}

	@Test
	public void distancePromptsRoundAndAreNotRepeated() throws Exception {
		// 0 means no clip: 50 m gives none, and 460 m rounds to the 500 m clip.
		assertEquals(0, kesman.GetContinueSound(50));
		assertEquals(kesman.METROS500, kesman.GetContinueSound(460));
		assertEquals(0, kesman.GetContinueSound(300));
		// reset() comes before each later call, so those calls do not follow the 500 m prompt.
		kesman.reset();
		assertEquals(kesman.METROS600, kesman.GetContinueSound(650));
		kesman.reset();
		assertEquals(kesman.METROSMAS, kesman.GetContinueSound(3500));
		assertEquals(kesman.METROS1000, kesman.GetContinueSound(1000));
	}

	@Test
	public void theDestinationSidePromptsPlayTheirOwnClips() throws Exception {
		kesman.playSound(kesman.DESTINO_A_MANO_IZQUIERDA);
		// Only the left-hand raw resource may have played, so the two side prompts are not mixed
		// up.
		assertTrue(Host.played(R.raw.kesman_destino_a_mano_izquierda));
		assertFalse(Host.played(R.raw.kesman_destino_a_mano_derecha));
	}
}
