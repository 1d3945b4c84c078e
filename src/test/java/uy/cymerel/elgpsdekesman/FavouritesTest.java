/*
 * Saves three favourites through SaveFavouriteActivity and lists them in FavouritesActivity. It
 * then picks one and removes another, checking both the screen and the DatabaseHelper rows. save
 * sets the trip destination, fills in the name and presses save; row builds the view of a list
 * position and reads its element text. The test changes the default locale and tearDown puts it
 * back.
 */
package uy.cymerel.elgpsdekesman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uy.cymerel.entities.MoonSystem;
import uy.cymerel.entities.Trip;
import uy.cymerel.entities.User;
import uy.cymerel.persistance.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/** Ends a trip to the destination and saves it under the name, from a screen recreated or not. */
	private void save(double latitude, double longitude, String name, boolean recreated) {
		MoonSystem.user.getTrip().setDestination(new LatLng(latitude, longitude));
		ActivityController<SaveFavouriteActivity> controller = Robolectric.buildActivity(SaveFavouriteActivity.class).setup();
		// Recreating before typing checks that saving still works on a screen rebuilt from saved
		// state.
		if (recreated)
			controller.recreate();
		SaveFavouriteActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.favourite)).setText(name);
		activity.saveOnClick(null);
		assertEquals(DestinationMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.element)).getText().toString();
	}

	private final Locale locale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	@Test
	public void savedDestinationsAreListedPickedAndRemoved() throws Exception {
		// A locale that writes decimal commas; the coordinates are still stored with a point.
		Locale.setDefault(Locale.GERMANY);
		// DatabaseHelper needs its context before any screen calls getInstance.
		DatabaseHelper.setContext(RuntimeEnvironment.getApplication());
		MoonSystem.user = new User();
		MoonSystem.user.setTrip(new Trip());
		save(-34.9066, -56.1995, "Casa", false);
		save(-34.8945, -56.1528, "Trabajo", true);
		// An empty name is still stored and listed as a blank row.
		save(-34.91, -56.16, "", false);

		FavouritesActivity activity = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.favouritesList);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Casa", row(list, 0));
		assertEquals("Trabajo", row(list, 1));
		// Rows come back in the order they were saved.
		assertEquals("", row(list, 2));

		// Position 1 is Trabajo, so its coordinates become the destination and the map opens.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		assertEquals(-34.8945, MoonSystem.user.getTrip().getDestination().latitude, 1e-9);
		assertEquals(-56.1528, MoonSystem.user.getTrip().getDestination().longitude, 1e-9);
		assertEquals(DestinationMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The listener is called directly with row 0's id, which removes Casa and reloads the
		// list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Trabajo", row(list, 0));
		Cursor stored = DatabaseHelper.getInstance().getFavouritesCursor();
		assertEquals(2, stored.getCount());
		// The cursor is read without moving it, so the test expects getFavouritesCursor to return
		// it on its first row; column 3 is the name.
		assertEquals("Trabajo", stored.getString(3));
		// Column 1 keeps a decimal point even under the German locale set above.
		assertEquals("-34.8945", stored.getString(1));
		stored.close();
	}
}
