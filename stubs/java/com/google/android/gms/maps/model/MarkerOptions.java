/* Stand-in for the Google Maps API's MarkerOptions: the title and position are all the map keeps. */
package com.google.android.gms.maps.model;

public class MarkerOptions {
	String title;
	LatLng position;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions rotation(float rotation) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
