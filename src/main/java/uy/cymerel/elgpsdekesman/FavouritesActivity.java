/*
 * Shows the favourites stored by DatabaseHelper in a list. The fragment opens a cursor, wraps it
 * in a FavouritesAdapter, and reopens both after every removal. A tap reads latitude and longitude
 * from cursor columns 1 and 2 into MoonSystem.user's trip, so that user and trip must exist before
 * this screen starts. Every exit, by tap or back, goes to DestinationMapActivity and finishes this
 * one.
 */
package uy.cymerel.elgpsdekesman;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import uy.cymerel.entities.FavouritesAdapter;
import uy.cymerel.entities.MoonSystem;
import uy.cymerel.persistance.DatabaseHelper;

/**
 * Lists the saved favourites: a tap makes one the trip's destination, a long press removes it.
 */
public class FavouritesActivity extends ActionBarActivity {

	private FavouritesFragment favouritesFragment;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourites);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().hide();

		favouritesFragment = new FavouritesFragment();
		// Added only when there is no saved state, because on recreation the fragment manager
		// brings back the earlier fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, favouritesFragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.favourites, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back opens the destination map rather than whatever screen came before, and finishing
	 * removes this list from the stack.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(getBaseContext(), DestinationMapActivity.class));
		finish();
	}

	public static class FavouritesFragment extends Fragment {

		private ListView favouritesList;
		private Cursor favourites;

		public FavouritesFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_favourites, container,
					false);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			favouritesList = (ListView) getActivity().findViewById(R.id.favouritesList);
			showFavourites();

			favouritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The cast shows the adapter's item is its cursor moved to the tapped row, so
					// getString reads that favourite's columns.
					Cursor favourite = (Cursor) parent.getItemAtPosition(position);
					// DatabaseHelper writes the coordinates with a decimal point.
					NumberFormat format = NumberFormat.getInstance(Locale.US);
					// Parsing with Locale.US reads "-34.8945" as -34.8945 whatever the device
					// locale; a German default parser would take the point for a grouping mark and
					// misread the number.
					try {
						MoonSystem.user.getTrip().setDestination(new LatLng(
								format.parse(favourite.getString(1)).doubleValue(),
								format.parse(favourite.getString(2)).doubleValue()));
					} catch (ParseException e) {
						// On a parse failure the destination keeps its old value and the screen
						// still moves on to the map.
						Log.d("Favourites", e.toString());
					}
					startActivity(new Intent(getActivity(), DestinationMapActivity.class));
					getActivity().finish();
				}
			});
			favouritesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The id is the row id the adapter reports for the pressed item, which
					// RemoveFavourite takes as its key; reloading afterwards makes the removed row
					// disappear.
					DatabaseHelper.getInstance().RemoveFavourite((int) id);
					showFavourites();
					return true;
				}
			});
		}

		/* The adapter reads its own cursor, so a new list gets a new adapter. */
		private void showFavourites() {
			// Closing the previous cursor before replacing it keeps at most one open cursor per
			// fragment; on the first call the field is still null.
			if (favourites != null)
				favourites.close();
			favourites = DatabaseHelper.getInstance().getFavouritesCursor();
			// Only the name column is bound, to the element view of each street_item row, so a
			// favourite saved with an empty name shows a blank row.
			favouritesList.setAdapter(new FavouritesAdapter(getActivity(), R.layout.street_item,
					favourites, new String[] { "name" }, new int[] { R.id.element }, 0));
		}
	}

}
