/*
 * Shows the map for a trip in progress and feeds fused location fixes into the shared MoonSystem
 * state. On creation it marks the trip origin, connects a LocationClient, and puts a MapHandler on
 * the map fragment to start the trip. Once connected, it requests high-accuracy updates every
 * MoonSystem.interval. Each fix is added to the user, and map processing runs only for accepted
 * fixes while the trip is navigating; the kesman queue is processed on every fix. Ending the trip
 * or pressing back removes the updates and moves on to the save-favourite or destination-map
 * screen.
 */
package uy.cymerel.elgpsdekesman;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import uy.cymerel.entities.MapHandler;
import uy.cymerel.entities.MoonSystem;
import uy.cymerel.entities.Trip;

@SuppressLint("NewApi")
public class RoadMapActivity extends Activity implements GooglePlayServicesClient.ConnectionCallbacks, 
	LocationListener,
	com.google.android.gms.location.LocationListener,
	GooglePlayServicesClient.OnConnectionFailedListener{
	
	LocationManager locationManager;
	private LocationClient mLocationClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_map);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.getActionBar().hide();
		
		// The shared user must already hold a trip; this runs before the location client connects,
		// so no fix from this screen has arrived yet.
		MoonSystem.user.getTrip().setCurrentAsOrigin();

		mLocationClient = new LocationClient(this, this, this);
		mLocationClient.connect();
		
		MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = fm.getMap();		
				
		// Kept in MoonSystem so onLocationChanged reaches it through the shared field; it is set
		// on the main thread inside onCreate, ahead of the onConnected callback that starts
		// updates.
		MoonSystem.mapHandler = new MapHandler(map, RoadMapActivity.this);
		MoonSystem.mapHandler.startTrip();
	}

	public void endOnClick(View v){
		// Removal is skipped while not connected, since updates are only requested from
		// onConnected.
		if(mLocationClient.isConnected())
			mLocationClient.removeLocationUpdates(RoadMapActivity.this);
			
		Intent saveFavouriteActivity = new Intent(getBaseContext(), SaveFavouriteActivity.class);
		startActivity(saveFavouriteActivity);
		finish();
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onConnected(Bundle arg0) {
		LocationRequest mLocationRequest = LocationRequest.create();
		mLocationRequest.setInterval(MoonSystem.interval);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// This activity is the listener instance, so removeLocationUpdates must be given the same
		// object.
		mLocationClient.requestLocationUpdates(mLocationRequest, RoadMapActivity.this);
	}
	@Override
	public void onDisconnected() {}
	@Override
	public void onLocationChanged(Location location) {
		// addLocation's result decides whether the fix counts for the map; a rejected fix still
		// reaches processQueue below.
		boolean goodLocation = MoonSystem.user.addLocation(location);
		Trip trip = MoonSystem.user.getTrip();
		// The null check guards against a user with no trip before getNavigating is read.
		if(goodLocation && trip != null && trip.getNavigating())
			MoonSystem.mapHandler.processGPS();
		MoonSystem.kesman.processQueue();
	}
	@Override
	public void onConnectionFailed(ConnectionResult result) {}
	@Override
	public void onBackPressed(){
		if(mLocationClient.isConnected())
			mLocationClient.removeLocationUpdates(RoadMapActivity.this);
		
		// Back leads to the destination map rather than the previous screen, and finish drops this
		// screen from the stack.
		Intent destinationMapActivity = new Intent(getBaseContext(), DestinationMapActivity.class);
		startActivity(destinationMapActivity);
		finish();
	}
	@Override
	protected void onDestroy(){
		// However the screen goes, its client stops, so a late onConnected requests no updates.
		mLocationClient.disconnect();
		super.onDestroy();
	}
	
}
