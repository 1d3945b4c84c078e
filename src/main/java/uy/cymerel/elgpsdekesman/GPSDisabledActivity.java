/*
 * Tells the user that location is turned off. A sound plays when the fragment's activity has been
 * created, and a button opens the system location settings. The fragment is added only on first
 * creation, because the fragment manager restores it after recreation.
 */
package uy.cymerel.elgpsdekesman;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uy.cymerel.entities.MoonSystem;

public class GPSDisabledActivity extends ActionBarActivity {

	private GPSDisabledFragment gpsDisabledFragment;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_disabled);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().hide();

		gpsDisabledFragment = new GPSDisabledFragment();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, gpsDisabledFragment).commit();
		}
	}
	
	public static class GPSDisabledFragment extends Fragment {

		public GPSDisabledFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_gps_disabled, container,
					false);
			return rootView;
		}

		/* inicialización de los parametros después de que se crea la actividad */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The SIN_GPS sound plays each time the fragment's activity is created.
			MoonSystem.kesman.playSound(MoonSystem.kesman.SIN_GPS);
		}
	}
	
	public void enableOnClick(View v) {
        // The system location settings screen opens, and this screen finishes, so returning does
        // not show it again.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back ends the whole process.
		finish();
		System.exit(0);
	}

}
