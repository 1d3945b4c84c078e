/*
 * Runs the start-up checks and routes the user to the next screen. onCreate installs a fresh User
 * in MoonSystem, gives DatabaseHelper the application context, and starts CheckTask. In the
 * background, the task loads the kesman data and then checks internet, Google Play services
 * (retried once after two seconds) and GPS. Each failed check opens its own error screen and
 * finishes this one. When all checks pass, the task connects a LocationClient, and onConnected
 * requests high-accuracy updates. The first fix is stored on the user and stops the updates. The
 * MoonSystem.correctCheck flag then routes once to the notice screen if an account is active,
 * otherwise to the code screen.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import uy.cymerel.entities.MoonSystem;
import uy.cymerel.entities.User;
import uy.cymerel.persistance.DatabaseHelper;

/**
 * Initial check activity
 * This activity check for GPS support. Network availability and google play services.
 * The purpose of this activity is to ensure necessary requirements to use the app.
 * If everything is ready, the program continues to the GPS listener
 *
 */
public class StartActivity extends ActionBarActivity implements 				
	LocationListener, 
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener,
	android.location.LocationListener
{

	private LocationClient mLocationClient;	
	/**
	 * A new instance is made on every onCreate, but it is only added to the container on first
	 * creation.
	 */
	private StartFragment startFragment;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_start);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.getActionBar().hide();
		
		// Every creation of this screen replaces the shared user, so any earlier locations or trip
		// held there are dropped.
		User user = new User();
		MoonSystem.user = user;
		
		// The application context lives as long as the process, unlike this activity.
		DatabaseHelper.setContext(this.getApplicationContext());
		
		startFragment = new StartFragment();		
		if (savedInstanceState == null) {				 						
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, startFragment).commit();
		}
				
		// The checks run off the main thread; onCreate returns at once while they work.
		final CheckTask checkTask = new CheckTask(StartActivity.this);		
        checkTask.execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.verification, menu);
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

	/**
	 * Built with StartActivity.this, so the startActivity field and the outer instance are the
	 * same activity.
	 */
	private class CheckTask extends AsyncTask<String, Void, String> {
		StartActivity startActivity;
		
		public CheckTask(StartActivity startActivity) {
			this.startActivity = startActivity;
		}
		@Override
		protected String doInBackground (String... url){
			// LoadKesman runs before any check, whatever the checks later find.
			MoonSystem.LoadKesman(startActivity);
			
			if(MoonSystem.HasInternet(startActivity)){				
				// Play services get a second chance: if the first check fails, the thread waits
				// two seconds and checks again; an interruption is only logged and the second
				// check still runs.
				if(!MoonSystem.HasGooglePlayServices(startActivity)){
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				if(MoonSystem.HasGooglePlayServices(startActivity))
				{
					// This is the only path that creates the client; on every error path
					// mLocationClient stays null, which the null checks in onBackPressed and
					// onDestroy allow for.
					if(MoonSystem.HasGPS(startActivity)){
						startActivity.mLocationClient = new LocationClient(startActivity, startActivity, startActivity);
						startActivity.mLocationClient.connect();
					}
					else{
						Intent gpsDisabledActivity = new Intent(startActivity, GPSDisabledActivity.class);
						StartActivity.this.startActivity(gpsDisabledActivity);
						startActivity.finish();
					}
				}
				else{
					// A failed Play services check opens NoGPSActivity.
					Intent noGPSActivity = new Intent(startActivity, NoGPSActivity.class);
					StartActivity.this.startActivity(noGPSActivity);
					startActivity.finish();
				}
			}
			else{
				Intent noInternetActivity = new Intent(startActivity, NoInternetActivity.class);
				StartActivity.this.startActivity(noInternetActivity);
				startActivity.finish();
			}			
			
			// The result is not used; onPostExecute only calls super.
			return "ok";
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			
		}		
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {}
	@Override
	public void onConnected(Bundle arg0) {
		LocationRequest mLocationRequest = LocationRequest.create();
		mLocationRequest.setInterval(MoonSystem.interval);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Updates go to this activity through the Play services listener interface.
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}
	@Override
	public void onDisconnected() {
		
	}
	@Override
	public void onBackPressed(){
		// the client is only created once the background checks pass
		if(mLocationClient != null && mLocationClient.isConnected())
			mLocationClient.removeLocationUpdates(this);
		
		this.finish();
		// After finish, System.exit ends the whole process, so back leaves the app instead of
		// returning to an earlier screen.
		System.exit(0);
	}
	@Override
	protected void onDestroy(){
		// the client is only created once the background checks pass
		if(mLocationClient != null)
			mLocationClient.disconnect();
		super.onDestroy();
	}
	
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix is wanted, so updates are removed at once; any fix delivered
		// afterwards is still added to the user.
		if(mLocationClient.isConnected())
			mLocationClient.removeLocationUpdates(this);
		
		MoonSystem.user.addLocation(location);
		
		// correctCheck is a static MoonSystem flag; once it is true, further fixes only store
		// their location and open no other screen.
		if(MoonSystem.correctCheck) return;
		MoonSystem.correctCheck = true;
		// An active account skips the code screen and goes to the notice screen.
		if(MoonSystem.HasActiveAccount(this)){
			Intent noticeActivity = new Intent(getBaseContext(), NoticeActivity.class);
			startActivity(noticeActivity);
			finish();
		}
		else{
			Intent codeActivity = new Intent(getBaseContext(), CodeActivity.class);
			startActivity(codeActivity);
			finish();
		}
	}
	
	
	/**
	 * Only inflates fragment_start; onActivityCreated adds nothing beyond the super call.
	 */
	public static class StartFragment extends Fragment {		
		public StartFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {			
			View rootView = inflater.inflate(R.layout.fragment_start, container, false);
			return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState){			
			super.onActivityCreated(savedInstanceState);
			
		}
	}
}
