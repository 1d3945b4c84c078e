/*
 * Stand-in for the servers the app calls, on 127.0.0.1 at a free port. The code server, which
 * registers activation codes, refuses every code here. Google's Places Autocomplete, Geocoding and
 * Directions web services answer in Google's JSON shape, worked out from each request: places come
 * from the gazetteer beside this file, and a route runs along the grid, first north or south along
 * the origin's longitude, then east or west along the destination's latitude. As Google's does,
 * the Directions service refuses a departure time that is neither "now" nor whole seconds.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	private static final double METERS_PER_DEGREE = 6371000 * Math.PI / 180;

	/** Starts the server; its address is "http://127.0.0.1:" + getAddress().getPort(). */
	public static HttpServer start() throws IOException {
		List<String> gazetteer = Files.readAllLines(Paths.get("stubs/server/standin/gazetteer.tsv"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/index.php/codes/register", exchange -> reply(exchange, "{\"status\":\"codeError\"}"));
		server.createContext("/maps/api/place/autocomplete/json", exchange -> {
			// The key parameter is ignored here, while Google's web services answer REQUEST_DENIED
			// to a request without a valid key.
			String input = query(exchange).get("input").toLowerCase();
			JSONArray predictions = new JSONArray();
			for (String line : gazetteer) {
				String name = line.split("\t")[0];
				if (name.toLowerCase().contains(input))
					predictions.put(object("description", name));
			}
			reply(exchange, object("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS", "predictions", predictions));
		});
		server.createContext("/maps/api/geocode/json", exchange -> {
			String address = query(exchange).get("address");
			JSONArray results = new JSONArray();
			for (String line : gazetteer) {
				String[] place = line.split("\t");
				// Only a case-insensitive exact name match counts here, whereas Google's Geocoding
				// also resolves partial or loose addresses, and its results add
				// address_components, place_id and types.
				if (place[0].equalsIgnoreCase(address))
					results.put(object("formatted_address", place[0], "geometry", object("location",
							location(Double.parseDouble(place[1]), Double.parseDouble(place[2])))));
			}
			reply(exchange, results.length() > 0 ? object("status", "OK", "results", results) : object("status", "ZERO_RESULTS"));
		});
		server.createContext("/maps/api/directions/json", exchange -> {
			Map<String, String> query = query(exchange);
			if (!query.getOrDefault("departure_time", "now").matches("now|\\d+")) {
				reply(exchange, object("status", "INVALID_REQUEST", "routes", new JSONArray()));
				return;
			}
			double[] from = point(query.get("origin"));
			double[] to = point(query.get("destination"));
			boolean north = to[0] > from[0];
			boolean east = to[1] > from[1];
			JSONArray steps = new JSONArray();
			if (from[0] == to[0])
				steps.put(step(from, to, "Head <b>" + (east ? "east" : "west") + "</b>"));
			else if (from[1] == to[1])
				steps.put(step(from, to, "Head <b>" + (north ? "north" : "south") + "</b>"));
			else {
				double[] corner = { to[0], from[1] };
				steps.put(step(from, corner, "Head <b>" + (north ? "north" : "south") + "</b>"));
				steps.put(step(corner, to, "Turn <b>" + (north == east ? "right" : "left") + "</b>"));
			}
			JSONObject leg = object("steps", steps);
			// Steps have no duration or travel_mode, and the leg and route lack the distance,
			// duration, addresses and overview_polyline that Google's Directions responses
			// include.
			reply(exchange, object("status", "OK", "routes", new JSONArray().put(object("legs", new JSONArray().put(leg)))));
		});
		server.start();
		return server;
	}

	/** A straight step, its polyline holding a point every 20 m or so. */
	private static JSONObject step(double[] from, double[] to, String instruction) {
		double meters = METERS_PER_DEGREE * Math.hypot(to[0] - from[0], (to[1] - from[1]) * Math.cos(Math.toRadians(from[0])));
		int parts = Math.max(1, (int) Math.round(meters / 20));
		StringBuilder points = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (int i = 0; i <= parts; i++) {
			long lat = Math.round((from[0] + (to[0] - from[0]) * i / parts) * 1E5);
			long lng = Math.round((from[1] + (to[1] - from[1]) * i / parts) * 1E5);
			encode(lat - lastLat, points);
			encode(lng - lastLng, points);
			lastLat = lat;
			lastLng = lng;
		}
		return object("start_location", location(from[0], from[1]), "end_location", location(to[0], to[1]),
				"html_instructions", instruction, "distance", object("value", Math.round(meters)),
				"polyline", object("points", points.toString()));
	}

	/** Google's encoded polyline format: a zig-zag delta in 5-bit chunks. */
	private static void encode(long delta, StringBuilder out) {
		long value = delta < 0 ? ~(delta << 1) : delta << 1;
		while (value >= 0x20) {
			out.append((char) ((0x20 | (value & 0x1f)) + 63));
			value >>= 5;
		}
		out.append((char) (value + 63));
	}

	private static double[] point(String text) {
		String[] parts = text.replaceAll("[()]", "").split(",");
		return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
	}

	private static JSONObject location(double lat, double lng) {
		return object("lat", lat, "lng", lng);
	}

	private static JSONObject object(Object... pairs) {
		try {
			JSONObject object = new JSONObject();
			for (int i = 0; i < pairs.length; i += 2)
				object.put((String) pairs[i], pairs[i + 1]);
			return object;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
		}
		return query;
	}

	private static void reply(HttpExchange exchange, Object body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
