/*
 * parse walks the steps of the first leg and strips the HTML from each instruction. It decodes
 * each step's polyline and hands the resulting Step list to MoonSystem.user's trip. Each Step's
 * index is its position in the answer.
 */
package uy.cymerel.entities;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the steps of the first route of a Google Directions answer into the user's trip.
 */
public class PathJSONParser {

	public void parse(JSONObject jObject) throws JSONException {
		ArrayList<Step> steps = new ArrayList<Step>();
		// Only route 0 and leg 0 are read; an answer with no routes throws JSONException.
		JSONArray jSteps = jObject.getJSONArray("routes").getJSONObject(0).getJSONArray("legs")
				.getJSONObject(0).getJSONArray("steps");

		for (int i = 0; i < jSteps.length(); i++) {
			JSONObject jStep = jSteps.getJSONObject(i);
			// A <div> starts a new part of the instruction, such as "Destination will be on the left".
			String instruction = jStep.getString("html_instructions").replaceAll("<div[^>]*>", " ")
					.replaceAll("<[^>]*>", "");
			String points = jStep.getJSONObject("polyline").getString("points");
			steps.add(new Step(getLatLng(jStep.getJSONObject("start_location")),
					getLatLng(jStep.getJSONObject("end_location")), instruction, decodePoly(points), i));
		}

		// setSteps runs only after every step has parsed, so a failure part way leaves the trip's
		// previous steps in place.
		MoonSystem.user.getTrip().setSteps(steps);
	}

	private LatLng getLatLng(JSONObject location) throws JSONException {
		return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
	}

	/** Google's encoded polyline format: zig-zag deltas of 1e-5 degrees in 5-bit chunks. */
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;

		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					// Each character less 63 is a 6-bit chunk: the low 5 bits are data, least
					// significant first, and 0x20 says another chunk follows.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// An odd result marks a negative value: 'A' gives 2 and so +1, and '@' gives 1 and
				// so ~0 = -1, each in units of 1e-5 degrees.
				delta[k] = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			}
			lat += delta[0];
			lng += delta[1];
			// Deltas accumulate from (0, 0), so each point is relative to the one before; a string
			// cut inside a pair makes charAt throw.
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
