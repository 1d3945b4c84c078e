/*
 * Stand-in for the Google Maps API's GoogleMap. Nothing is rendered: the map keeps the markers and
 * polylines that are on it and where its camera is, and turns a tap into the point under it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * No main-thread check, where the library's map throws IllegalStateException when called off the
 * main thread.
 */
public class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private OnMapClickListener onMapClickListener;

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylines);
		polylines.add(polyline);
		return polyline;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** A tap at (x, y) on a view of the given size, whose centre shows the camera's target. */
	void tap(float x, float y, int width, int height) {
		if (onMapClickListener == null)
			return;
		// Web Mercator: the world is 256 pixels wide at zoom 0 and doubles with each level.
		double degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
		// A flat approximation around the camera target that ignores its tilt and bearing, where
		// the library projects through both.
		double longitude = camera.target.longitude + (x - width / 2f) * degreesPerPixel;
		double latitude = camera.target.latitude
				- (y - height / 2f) * degreesPerPixel * Math.cos(Math.toRadians(camera.target.latitude));
		onMapClickListener.onMapClick(new LatLng(latitude, longitude));
	}
}
