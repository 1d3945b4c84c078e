/*
 * Lets the user choose a trip destination by typing an address, picking a suggestion or taking the
 * current position. While the screen is open, a location client sends high-accuracy fixes to
 * MoonSystem.user. Each text change in the fragment's box starts a background autocomplete query,
 * and its results fill the suggestion list. ContinueTask resolves the typed address into the
 * user's trip. Every way out stops location updates and opens another screen before finishing.
 */
package uy.cymerel.elgpsdekesman;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import uy.cymerel.entities.MoonSystem;
import uy.cymerel.entities.PlacesAutoCompleteAdapter;

@SuppressLint("ValidFragment")
public class DestinationActivity extends ActionBarActivity implements
		LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		android.location.LocationListener {

	private DestinationFragment destinationFragment;
	private LocationClient mLocationClient;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_destination);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().hide();

		// The activity acts as its own connection and failure callback. Updates are requested only
		// once onConnected fires.
		mLocationClient = new LocationClient(this, this, this);
		mLocationClient.connect();

		// After a recreation the fragment manager has restored its own fragment.
		destinationFragment = savedInstanceState == null ? new DestinationFragment()
				: (DestinationFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, destinationFragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.destination, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class DestinationFragment extends Fragment {

		public EditText street;
		public TextView coordinates;
		public ArrayList<String> resultList;
		public ListView streetList;
		public PlacesAutoCompleteAdapter places;

		public DestinationFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_destination,
					container, false);
			return rootView;
		}

		/* inicialización de los parámetros después de que se crea la actividad */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			final DestinationActivity activity = (DestinationActivity) getActivity();
			// The adapter's autocomplete and GetCoordinates serve both the suggestion list and
			// ContinueTask.
			places = new PlacesAutoCompleteAdapter(activity.getApplicationContext(), R.layout.street_item);

			ArrayList<TextView> textViews = new ArrayList<TextView>();
			ArrayList<EditText> editTexts = new ArrayList<EditText>();
			textViews.add((TextView) getActivity().findViewById(R.id.title));
			textViews.add((TextView) getActivity().findViewById(
					R.id.actualPositionText));
			textViews.add((TextView) getActivity().findViewById(
					R.id.favouritesText));
			textViews.add((TextView) getActivity().findViewById(
					R.id.continueText));

			// Custom fonts are applied to the four labels. The EditText list is passed empty.
			MoonSystem.SetFonts(getActivity(), textViews, editTexts);

			streetList = (ListView) activity.findViewById(R.id.streetList);
			street = (EditText) activity.findViewById(R.id.destinationBox);

			// Picking a suggestion copies it into the box. That text change fires the watcher
			// below and starts another query.
			streetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String streetStr = (String) parent.getItemAtPosition(position);
					street.setText(streetStr);
				}

			});
			street.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// A new task is started for every text change. Tasks can overlap, and each
					// writes the shared resultList that the list adapter is then built from.
					new AsyncTask<Void, Void, String>() {

						@Override
						protected String doInBackground(Void... arg0) {
							activity
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
										}
									});
							// The query runs off the main thread, using the box's text at the
							// moment the task runs.
							resultList = places.autocomplete(street.getText()
									.toString());
							return "";
						}

						@Override
						protected void onPostExecute(String result) {
							activity
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
										}
									});
							// The list gets a fresh adapter each time a query finishes, replacing
							// the previous suggestions.
							ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
									activity, R.layout.street_item,
									resultList);
							streetList.setAdapter(arrayAdapter);
						};

					}.execute();
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}
	
    public void actualPositionOnClick(View v) {
    	// Updates are removed only while connected, because the client rejects calls otherwise.
    	if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}
		
		// The trip takes the current position as its destination, and the map screen opens to show
		// it.
		MoonSystem.user.getTrip().setCurrentAsDestination();
        Intent intent = new Intent(this, DestinationMapActivity.class);
	    startActivity(intent);
	    finish();
    }
	
	public void continueOnClick(View v) {
		// The address is resolved in a background task, and navigation happens when it finishes.
		ContinueTask cTask = new ContinueTask(this);
	 	cTask.execute();
    }
	
	public void favouritesOnClick(View v) {
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}

        Intent intent = new Intent(this, FavouritesActivity.class);
        startActivity(intent);
        finish();
    }
	
	public void backOnClick(View v) {
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}

        Intent intent = new Intent(this, DestinationMapActivity.class);
	    startActivity(intent);
	    finish();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
	
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	@Override
	public void onConnected(Bundle arg0) {
		// Fixes are requested at MoonSystem.interval with high accuracy, and they arrive in
		// onLocationChanged.
		LocationRequest mLocationRequest = LocationRequest.create();
		mLocationRequest.setInterval(MoonSystem.interval);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onLocationChanged(Location location) {
		// The user may not exist yet, so a fix is stored only when there is one.
		if (MoonSystem.user != null)
			MoonSystem.user.addLocation(location);
	}

	@Override
	public void onBackPressed() {
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}

		// Back returns to the map screen instead of closing the app.
		Intent intent = new Intent(getBaseContext(), DestinationMapActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// However the screen goes, its client stops, so a late onConnected requests no updates.
		mLocationClient.disconnect();
		super.onDestroy();
	}

	/**
	 * Holds the activity so onPostExecute can reach its location client.
	 */
	private class ContinueTask extends AsyncTask<String, Void, String> {

		public DestinationActivity destinationActivity;

		public ContinueTask(DestinationActivity activity) {
			this.destinationActivity = activity;
		}

		protected String doInBackground(String... strings) {
			
			String destination = destinationFragment.street.getText()
					.toString();
			
			// An empty box falls back to the current position.
			if (!destination.equals("")) {
				
				LatLng coordinates = destinationFragment.places.GetCoordinates(destination);
				
				// When GetCoordinates yields exactly 0,0, the trip takes the current position
				// instead of that point.
				if (coordinates.latitude == 0 && coordinates.longitude == 0)
					MoonSystem.user.getTrip().setCurrentAsDestination();
				else
					MoonSystem.user.getTrip().setDestination(coordinates);
				
			} else {
				MoonSystem.user.getTrip().setCurrentAsDestination();
			}

			return "ok";
		}

		protected void onPostExecute(String result) {

			// Runs on the main thread after the destination is set. It stops updates and then
			// opens the map screen.
			if (destinationActivity.mLocationClient.isConnected()) {
				destinationActivity.mLocationClient.removeLocationUpdates(destinationActivity);
			}

			Intent intent = new Intent(getBaseContext(), DestinationMapActivity.class);
			startActivity(intent);
			finish();
		}

	}
	
	
}
