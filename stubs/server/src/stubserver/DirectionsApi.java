package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the stand-in web service (stubs/server): the Google Directions call the app makes
 * (https://maps.googleapis.com/maps/api/directions/json?origin=..&destination=..), served over
 * HTTPS by StubServer. Origin and destination are placed by the place list places.txt (a place
 * whose name the text contains, case-insensitive; the longest such name wins). Reply:
 *
 * <pre>
 * {"routes":[{"bounds":{"northeast":{"lat","lng"},"southwest":{"lat","lng"}}}],"status":"OK"}
 * </pre>
 * The bounds are the box around the two places, as a route between them has. When either text
 * names no listed place: {"routes":[],"status":"ZERO_RESULTS"}.
 */
public final class DirectionsApi {

	private DirectionsApi() {
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			if (!ex.getRequestURI().getRawPath().equals("/maps/api/directions/json")) {
				StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> q = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null) {
				StubServer.decodeForm(raw, null, q);
			}
			String body = Json.write(directions(q.getOrDefault("origin", ""), q.getOrDefault("destination", "")));
			StubServer.send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static Map<String, Object> directions(String origin, String destination) {
		Store.Place from = place(origin);
		Store.Place to = place(destination);
		List<Object> routes = new ArrayList<>();
		if (from == null || to == null) {
			return Json.obj("routes", routes, "status", "ZERO_RESULTS");
		}
		Map<String, Object> bounds = Json.obj("northeast", latLng(Math.max(from.lat, to.lat), Math.max(from.lng, to.lng)),
				"southwest", latLng(Math.min(from.lat, to.lat), Math.min(from.lng, to.lng)));
		routes.add(Json.obj("bounds", bounds));
		return Json.obj("routes", routes, "status", "OK");
	}

	static Store.Place place(String text) {
		Store.Place best = null;
		String lower = text.toLowerCase();
		for (Store.Place p : Store.places) {
			if (lower.contains(p.name.toLowerCase()) && (best == null || p.name.length() > best.name.length())) {
				best = p;
			}
		}
		return best;
	}

	private static Map<String, Object> latLng(double lat, double lng) {
		return Json.obj("lat", lat, "lng", lng);
	}
}
