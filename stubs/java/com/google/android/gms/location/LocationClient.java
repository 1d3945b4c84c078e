/*
 * Stand-in for Google Play services' LocationClient. It hands on to the device's own
 * LocationManager: fixes of the GPS provider reach the listeners, and connecting always succeeds,
 * reported on the main looper whatever thread connects. Disconnecting drops the listeners and a
 * connection not yet reported.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {

	private final LocationManager locationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connected, connecting;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The failure listener is dropped, so onConnectionFailed is never called, unlike the
		// library's client.
		this.callbacks = callbacks;
	}

	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting)
					return;
				connected = true;
				callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connecting = connected = false;
		for (android.location.LocationListener platformListener : listeners.values())
			locationManager.removeUpdates(platformListener);
		listeners.clear();
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Works without a connection, where the library's client throws IllegalStateException, and
	 * always asks the GPS provider whatever the request's priority.
	 */
	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		android.location.LocationListener platformListener = listener::onLocationChanged;
		listeners.put(listener, platformListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0,
				platformListener, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener platformListener = listeners.remove(listener);
		if (platformListener != null)
			locationManager.removeUpdates(platformListener);
	}
}
