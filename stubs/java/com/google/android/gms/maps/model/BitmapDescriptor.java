/* Stand-in for the Google Maps API's BitmapDescriptor: nothing is drawn, so it holds nothing. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
