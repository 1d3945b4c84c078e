/*
 * Hosts NoticeFragment, which only inflates fragment_notice, and moves on to
 * DestinationMapActivity when continueOnClick fires.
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

/**
 * A short notice shown before the destination map.
 */
public class NoticeActivity extends ActionBarActivity {

	private NoticeFragment noticeFragment;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		// The version guard matters because getActionBar is absent before API 11; the NewApi lint
		// warning is silenced for the same reason.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().hide();

		noticeFragment = new NoticeFragment();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, noticeFragment).commit();
		}
	}

	public static class NoticeFragment extends Fragment {

		public NoticeFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_notice, container,
					false);
			return rootView;
		}
	}

	/**
	 * Finishing after the start drops the notice from the back stack, so back on the map does not
	 * return to it.
	 */
	public void continueOnClick(View v) {
		startActivity(new Intent(this, DestinationMapActivity.class));
		finish();
	}

}
