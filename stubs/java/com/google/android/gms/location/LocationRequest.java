/* Stand-in for Google Play services' LocationRequest: the interval the client asks for. */
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	/**
	 * The priority is ignored, unlike the library's request.
	 */
	public LocationRequest setPriority(int priority) {
		return this;
	}
}
