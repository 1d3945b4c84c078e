/* Stand-in for the Google Maps API's BitmapDescriptor: the drawable a marker shows. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
