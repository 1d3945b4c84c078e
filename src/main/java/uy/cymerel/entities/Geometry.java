/*
 * Static helpers on LatLng values that share one earth radius in meters and no other state:
 * haversine distance, initial bearing, forward projection and the nearest distance to a set of
 * points.
 */
package uy.cymerel.entities;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Distances and bearings over a spherical earth. Bearings returned by GetBearing follow the app's
 * own convention, the compass bearing less 90 in [0, 360): east 0, south 90, west 180, north 270.
 * Move takes a compass bearing, so its callers add the 90 back.
 */
public class Geometry {
	private static final double EARTH_RADIUS = 6371000;

	public static double GetDistance(LatLng from, LatLng to) {
		double lat1 = Math.toRadians(from.latitude);
		double lat2 = Math.toRadians(to.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(to.longitude - from.longitude);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		// Clamping at 1 keeps asin defined when rounding pushes sqrt(a) just past 1 for nearly
		// antipodal points; one degree of longitude on the equator gives a = 7.615e-5 and about
		// 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	public static double GetBearing(LatLng from, LatLng to) {
		double lat1 = Math.toRadians(from.latitude);
		double lat2 = Math.toRadians(to.latitude);
		double dLng = Math.toRadians(to.longitude - from.longitude);
		double y = Math.sin(dLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
		double compass = Math.toDegrees(Math.atan2(y, x));
		// atan2 yields -180 to 180, and adding 720 keeps the sum positive before the modulo.
		// North, compass 0, gives 630 % 360 = 270; east, compass 90, gives 720 % 360 = 0.
		return (compass - 90 + 720) % 360;
	}

	public static LatLng Move(LatLng from, double bearing, double meters) {
		// The distance becomes an angle on the sphere, so 6371 m is 0.001 radians; the bearing
		// here is in compass degrees.
		double angle = meters / EARTH_RADIUS;
		double theta = Math.toRadians(bearing);
		double lat1 = Math.toRadians(from.latitude);
		double lng1 = Math.toRadians(from.longitude);
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angle)
				+ Math.cos(lat1) * Math.sin(angle) * Math.cos(theta));
		double lng2 = lng1 + Math.atan2(Math.sin(theta) * Math.sin(angle) * Math.cos(lat1),
				Math.cos(angle) - Math.sin(lat1) * Math.sin(lat2));
		return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
	}

	public static double GetDistanceToArrayOfPoints(LatLng position, ArrayList<LatLng> points) {
		// An empty list returns Double.MAX_VALUE, so no points reads as infinitely far.
		double minDistance = Double.MAX_VALUE;
		for (LatLng point : points)
			minDistance = Math.min(minDistance, GetDistance(position, point));
		return minDistance;
	}
}
