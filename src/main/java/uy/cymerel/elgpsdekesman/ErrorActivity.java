/*
 * A host activity and its fragment split the work. The activity inflates the container and adds
 * ErrorFragment once. After the activity exists, the fragment copies the intent extra into the
 * errorMessage view. retryOnClick replaces this screen with CodeActivity.
 */
package uy.cymerel.elgpsdekesman;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the error message the intent carries in "ERROR_MESSAGE" and leads back to the code screen.
 */
public class ErrorActivity extends ActionBarActivity {

	private ErrorFragment errorFragment;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);

		// getActionBar exists only from API 11, hence the version check and the suppressed NewApi
		// lint; below that the bar is left as it is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().hide();

		errorFragment = new ErrorFragment();
		// The fragment is added only on first creation, because after a recreation the fragment
		// manager restores the earlier one and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, errorFragment).commit();
		}
	}

	public static class ErrorFragment extends Fragment {

		public ErrorFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_error, container,
					false);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The view is looked up through the activity, which works because by this callback the
			// fragment's view is attached to it; a missing extra passes null to setText.
			TextView errorMessage = (TextView) getActivity().findViewById(R.id.errorMessage);
			errorMessage.setText(getActivity().getIntent().getStringExtra("ERROR_MESSAGE"));
		}
	}

	/**
	 * Finishing here keeps this screen off the back stack, so back from the code screen does not
	 * return to the error.
	 */
	public void retryOnClick(View v) {
		startActivity(new Intent(this, CodeActivity.class));
		finish();
	}

}
