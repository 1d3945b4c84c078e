/*
 * Both methods build a GET URL on Config.mapsUrl with URL-encoded input, fetch it through
 * HttpConnection and read the JSON. Failures are logged and turned into an empty list or (0, 0).
 * Neither method touches the adapter's own item list.
 */
package uy.cymerel.entities;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Place suggestions and addresses through Google's Places Autocomplete and Geocoding services.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> {

	public PlacesAutoCompleteAdapter(Context context, int layout) {
		super(context, layout);
	}

	/** Descriptions of the places matching the input; empty when the call fails. */
	public ArrayList<String> autocomplete(String input) {
		ArrayList<String> resultList = new ArrayList<String>();
		try {
			// URLEncoder turns spaces into plus signs, so "Plaza Cagancha" is sent as
			// Plaza+Cagancha.
			String url = Config.mapsUrl + "/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(input, "UTF-8");
			JSONArray predictions = new JSONObject(new HttpConnection().readUrl(url)).getJSONArray("predictions");
			for (int i = 0; i < predictions.length(); i++)
				resultList.add(predictions.getJSONObject(i).getString("description"));
		} catch (Exception e) {
			// Any exception ends the loop, so descriptions read before it are still returned.
			Log.d("Places", e.toString());
		}
		return resultList;
	}

	/** Location of the address; (0, 0) when it is not found. */
	public LatLng GetCoordinates(String address) {
		try {
			String url = Config.mapsUrl + "/maps/api/geocode/json?address=" + URLEncoder.encode(address, "UTF-8");
			// Only the first result is used; an empty results array makes getJSONObject(0) throw,
			// which lands in the (0, 0) fallback.
			JSONObject location = new JSONObject(new HttpConnection().readUrl(url)).getJSONArray("results")
					.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
			return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
		} catch (Exception e) {
			Log.d("Geocoding", e.toString());
			return new LatLng(0, 0);
		}
	}
}
