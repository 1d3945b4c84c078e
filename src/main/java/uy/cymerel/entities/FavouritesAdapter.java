/*
 * List adapter over a favourites cursor that shows, for each row, the string in column index 3 in
 * a street_item view.
 */
package uy.cymerel.entities;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uy.cymerel.elgpsdekesman.R;

/**
 * This class is in charge of displaying the favourites list
 *
 */
public class FavouritesAdapter extends SimpleCursorAdapter{
	
	private Cursor favourites;
	private LayoutInflater inflater;
	
	public FavouritesAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.favourites = c;
		this.inflater = LayoutInflater.from(context);		
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Each call inflates a new row without reusing convertView, and moves the shared cursor to
    	// the requested position before reading it.
    	favourites.moveToPosition(position);        
        View view = inflater.inflate(R.layout.street_item, parent, false);  
        
        TextView element = ((TextView) view.findViewById(R.id.element));
        // The column is read by index 3, so this depends on the query's column order rather than
        // on the from/to mapping passed to super.
        element.setText(favourites.getString(3));
        
        return view;
    }    
    
}
