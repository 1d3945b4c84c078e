/*
 * Shows the trip's destination as a single marker on a map and lets the user move it. A location
 * client feeds high-accuracy fixes into MoonSystem.user while the screen is open. Tapping the map
 * or the current-position button replaces the marker and the trip destination together. The other
 * buttons stop updates and move to the road map, favourites or search screen.
 */
package uy.cymerel.elgpsdekesman;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import uy.cymerel.entities.MoonSystem;
import uy.cymerel.entities.Trip;

@SuppressLint("NewApi")
public class DestinationMapActivity extends Activity implements
		LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		android.location.LocationListener {

	private LocationClient mLocationClient;

	private GoogleMap map;
	private Marker marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_destination_map);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().hide();

		mLocationClient = new LocationClient(this, this, this);
		mLocationClient.connect();

		// The map comes from the layout's MapFragment, so the layout must contain R.id.map.
		map = ((MapFragment) getFragmentManager()
				.findFragmentById(R.id.map)).getMap();

		Trip trip = MoonSystem.user.getTrip();
		// With no trip yet, a new trip starts and ends at the current position, so there is always
		// a destination to centre on.
		if (trip == null) {
			trip = new Trip();
			trip.setCurrentAsOrigin();
			trip.setCurrentAsDestination();
			MoonSystem.user.setTrip(trip);
		}

		LatLng destination = trip.getDestination();

		// The camera opens at zoom 17 on the destination.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(destination, 17));
		marker = map.addMarker(new MarkerOptions().title("Destino")
				.position(destination).draggable(true));

		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				// The old marker is removed first, so only one destination marker is ever shown,
				// and the trip destination follows each tap.
				if (marker != null) {
					marker.remove();
				}

				MoonSystem.user.getTrip().setDestination(point);
				marker = map.addMarker(new MarkerOptions().title("Destino")
						.position(point).draggable(true));

			}

		});
	}

	public void continueOnClick(View v) {
		// Updates stop before leaving for the road map, and the screen is finished.
		if (mLocationClient.isConnected())
			mLocationClient.removeLocationUpdates(this);

		Intent intent = new Intent(getBaseContext(), RoadMapActivity.class);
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
		// The request is built only after connecting, because the client must be connected to
		// register for updates.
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
		// Unlike DestinationActivity, this assumes MoonSystem.user is set.
		MoonSystem.user.addLocation(location);
	}

	@Override
	public void onBackPressed() {
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}
		
		// Back ends the whole process, not just this screen.
		finish();
		System.exit(0);
	}

	@Override
	protected void onDestroy() {
		// However the screen goes, its client stops, so a late onConnected requests no updates.
		mLocationClient.disconnect();
		super.onDestroy();
	}
	
	public void favouritesOnClick(View v) {
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}

        Intent intent = new Intent(this, FavouritesActivity.class);
        startActivity(intent);
        finish();
	}
	
	public void actualPositionOnClick(View v) {
		// The marker, camera and trip destination all move to the user's last known position.
		LatLng currentPosition = MoonSystem.user.getCurrentPosition();

		marker.remove();
		marker = map.addMarker(new MarkerOptions().title("Destino")
				.position(currentPosition).draggable(true));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 17));

		MoonSystem.user.getTrip().setDestination(currentPosition);
		
		
	}
	
	public void searchOnClick(View v) {
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}

        Intent intent = new Intent(this, DestinationActivity.class);
        startActivity(intent);
        finish();
    }
	
}
