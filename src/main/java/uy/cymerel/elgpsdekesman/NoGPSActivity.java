/*
 * Warns that GPS is off. NoGPSFragment plays the SIN_GPS sound through MoonSystem.kesman once the
 * activity is created, and back ends the process. MoonSystem.LoadKesman must have run before this
 * screen opens, since kesman is used without a check.
 */
package uy.cymerel.elgpsdekesman;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uy.cymerel.entities.MoonSystem;

public class NoGPSActivity extends ActionBarActivity {

	private NoGPSFragment noGPSFragment;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_gps);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().hide();

		noGPSFragment = new NoGPSFragment();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, noGPSFragment).commit();
		}
	}
	
	public static class NoGPSFragment extends Fragment {

		public NoGPSFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_no_gps, container,
					false);
			return rootView;
		}

		/* inicialización de los parametros después de que se crea la actividad */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Runs on each creation, so a recreated screen plays the sound again.
			MoonSystem.kesman.playSound(MoonSystem.kesman.SIN_GPS);
		}
	}
	
	@Override
	public void onBackPressed() {
		// System.exit after finish stops the whole process, so no earlier activity reappears and
		// the user leaves the app.
		finish();
		System.exit(0);
	}

}
