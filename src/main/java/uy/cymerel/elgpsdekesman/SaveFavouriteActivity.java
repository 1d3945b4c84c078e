/*
 * Asks whether the current trip's destination should be stored as a named favourite. The nested
 * fragment inflates the form, finds the name field and applies the app fonts. The activity reads
 * that field through its fragment reference. saveOnClick stores the destination's latitude,
 * longitude and typed name through the DatabaseHelper singleton. Saving, continuing and pressing
 * back all open DestinationMapActivity and finish this screen, so it never stays on the stack.
 */
package uy.cymerel.elgpsdekesman;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import uy.cymerel.entities.MoonSystem;
import uy.cymerel.persistance.DatabaseHelper;

public class SaveFavouriteActivity extends ActionBarActivity {
	/**
	 * The buttons reach the name field through this reference; its favourite field is only filled
	 * once the fragment's onActivityCreated has run.
	 */
	SaveFavouriteFragment saveFavouriteFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_save_favourite);
			
			// Added only on first creation. After recreation the fragment manager restores its own
			// fragment instance, and the field points to that one.
			saveFavouriteFragment = savedInstanceState == null ? new SaveFavouriteFragment()
					: (SaveFavouriteFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			if (savedInstanceState == null) {				 						
				getSupportFragmentManager().beginTransaction()
				.add(R.id.container, saveFavouriteFragment).commit();
			}
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.favourites, menu);
			return true;
		}
		
		public void saveOnClick(View v){
			// The trip and its destination are read without checks, so the flow must reach this
			// screen with both already set.
			LatLng destination = MoonSystem.user.getTrip().getDestination();
			// The text is stored as typed; an empty field becomes a favourite with an empty name.
			String text = saveFavouriteFragment.favourite.getText().toString();
			
			DatabaseHelper db = DatabaseHelper.getInstance();
			// The coordinates are stored as two separate numbers next to the name.
			db.insertFavourite(destination.latitude, destination.longitude, text);
			
			Intent destinationMapActivity = new Intent(SaveFavouriteActivity.this, DestinationMapActivity.class);
			startActivity(destinationMapActivity);
			finish();
		}
		
		public void continueOnClick(View v){
			Intent destinationMapActivity = new Intent(SaveFavouriteActivity.this, DestinationMapActivity.class);
			startActivity(destinationMapActivity);
			finish();
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			// The settings item is consumed without any action; other items fall through to the
			// default handling.
			if (id == R.id.action_settings) {
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		
		@Override
		public void onBackPressed(){
			// Back takes the same route as continueOnClick: the destination map, with nothing
			// saved.
			Intent destinationMapActivity = new Intent(getBaseContext(), DestinationMapActivity.class);
			startActivity(destinationMapActivity);
			finish();
		}
		
		/**
		 * A placeholder fragment containing a simple view.
		 */
		public static class SaveFavouriteFragment extends Fragment {
			/**
			 * Private, but the outer activity reads it directly, which Java allows for nested
			 * classes.
			 */
			private EditText favourite;
			public SaveFavouriteFragment() {
			}

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			
				View rootView = inflater.inflate(R.layout.fragment_save_favourite, container, false);
				return rootView;
			}
			
			@Override
			public void onActivityCreated(Bundle savedInstanceState){			
				super.onActivityCreated(savedInstanceState);
				
				// Looked up through the activity rather than rootView, which only works once the
				// fragment's view is attached; that is why it is done here and not in
				// onCreateView.
				this.favourite = ((EditText) getActivity().findViewById(R.id.favourite));
				
				ArrayList<TextView> textViews = new ArrayList<TextView>();
				ArrayList<EditText> editTexts = new ArrayList<EditText>();
				// The two labels and the name field are handed to SetFonts; the field is looked up
				// again instead of reusing favourite.
				textViews.add((TextView) getActivity().findViewById(R.id.favouritesQuestion));
				textViews.add((TextView) getActivity().findViewById(R.id.exampleText));
				editTexts.add((EditText) getActivity().findViewById(R.id.favourite));
				MoonSystem.SetFonts(getActivity(), textViews, editTexts);
			}
		}
}
