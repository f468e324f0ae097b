// Stand-in for the Google Maps geocoding and distance matrix web APIs: answers from a small table of places.
package com.fentenia.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves geocode/json?latlng=LAT,LNG (nearest place of the table, ZERO_RESULTS beyond RANGE_KM) and
 * distancematrix/json?origins=..&destinations=.. (great-circle distance times ROAD, driven at SPEED km/h;
 * each point is "lat,lng" or the name of a place) under http://127.0.0.1:PORT/maps/api/, any HTTP method.
 */
public final class MapsStub {
    static final double ROAD = 1.3, SPEED = 30, RANGE_KM = 25;
    /** Place, locality, state, postal code, latitude, longitude. */
    private static final String[][] PLACES = {
            {"Connaught Place", "New Delhi", "Delhi", "110001", "28.6315", "77.2167"},
            {"Indira Gandhi International Airport Terminal 3", "New Delhi", "Delhi", "110037", "28.5562", "77.0870"},
            {"Mahipalpur", "New Delhi", "Delhi", "110037", "28.5449", "77.1262"},
            {"DLF Cyber City", "Gurugram", "Haryana", "122002", "28.4950", "77.0890"},
            {"Sector 18", "Noida", "Uttar Pradesh", "201301", "28.5708", "77.3261"},
            {"Bandra Kurla Complex", "Mumbai", "Maharashtra", "400051", "19.0660", "72.8650"},
            {"Andheri East", "Mumbai", "Maharashtra", "400069", "19.1136", "72.8697"},
    };
    private static final Pattern LAT_LNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");
    private static MapsStub shared;
    private final String url;

    private MapsStub() {
        url = "http://127.0.0.1:" + BackendStub.start("/maps/api/", this::serve).getAddress().getPort() + "/maps/api/";
    }

    /** The process-wide instance; the first call starts it and sets "fentenia.maps.api". */
    public static synchronized MapsStub shared() {
        if (shared == null) {
            shared = new MapsStub();
            System.setProperty("fentenia.maps.api", shared.url);
        }
        return shared;
    }

    public String url() {
        return url;
    }

    /** Great-circle distance in kilometres. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery(), path = ex.getRequestURI().getPath();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        // Any key parameter is ignored, so requests without one are answered here, whereas the
        // Google web services refuse them with REQUEST_DENIED.
        String json = path.endsWith("geocode/json") ? geocode(q.get("latlng"))
                : path.endsWith("distancematrix/json") ? matrix(q.get("origins"), q.get("destinations"))
                : "{\"status\":\"INVALID_REQUEST\"}";
        BackendStub.send(ex, 200, "application/json; charset=utf-8", json);
    }

    private static String geocode(String latLng) {
        double[] p = point(latLng);
        String[] place = p == null ? null : nearest(p);
        // Google reverse geocoding can return several results for a point. This stub gives at most
        // one: the nearest table place within RANGE_KM, or else ZERO_RESULTS.
        if (place == null) return "{\"status\":\"" + (p == null ? "INVALID_REQUEST" : "ZERO_RESULTS") + "\",\"results\":[]}";
        return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":" + str(address(place)) + ",\"address_components\":["
                + component(place[0], "point_of_interest") + "," + component(place[1], "locality") + ","
                + component(place[2], "administrative_area_level_1") + "," + component("India", "country") + ","
                + component(place[3], "postal_code") + "],\"geometry\":{\"location\":{\"lat\":" + place[4] + ",\"lng\":"
                + place[5] + "}}}]}";
    }

    private static String matrix(String origins, String destinations) {
        if (origins == null || destinations == null) return "{\"status\":\"INVALID_REQUEST\",\"rows\":[]}";
        List<String> from = new ArrayList<>(), to = new ArrayList<>(), rows = new ArrayList<>();
        List<double[]> ds = new ArrayList<>();
        for (String d : destinations.split("\\|")) ds.add(locate(d, to));
        for (String o : origins.split("\\|")) {
            double[] a = locate(o, from);
            List<String> elements = new ArrayList<>();
            for (double[] b : ds) {
                if (a == null || b == null) {
                    elements.add("{\"status\":\"NOT_FOUND\"}");
                    continue;
                }
                // Unlike the real Distance Matrix API, which measures along roads, this stub
                // multiplies the great-circle distance by ROAD and drives it at a fixed SPEED. For
                // example, points 10 km apart give 13000 m and 13000 / (30 / 3.6) = 1560 s, shown
                // as "26 mins".
                long m = Math.round(km(a[0], a[1], b[0], b[1]) * ROAD * 1000), s = Math.round(m / (SPEED / 3.6));
                elements.add("{\"distance\":{\"text\":" + str(m < 1000 ? m + " m" : String.format(Locale.US, "%.1f km", m / 1000.0))
                        + ",\"value\":" + m + "},\"duration\":{\"text\":" + str(Math.max(1, s / 60) + " mins") + ",\"value\":" + s
                        + "},\"status\":\"OK\"}");
            }
            rows.add("{\"elements\":[" + String.join(",", elements) + "]}");
        }
        return "{\"destination_addresses\":[" + String.join(",", to) + "],\"origin_addresses\":[" + String.join(",", from)
                + "],\"rows\":[" + String.join(",", rows) + "],\"status\":\"OK\"}";
    }

    /** Coordinates of "lat,lng" or of a place named in the text (adding its address to addresses), or null. */
    private static double[] locate(String text, List<String> addresses) {
        double[] p = point(text);
        String[] place = p != null ? nearest(p) : null;
        String name = text.trim().toLowerCase(Locale.ROOT);
        for (String[] pl : PLACES) if (p == null && !name.isEmpty() && address(pl).toLowerCase(Locale.ROOT).contains(name)) place = pl;
        if (p == null && place != null) p = new double[]{Double.parseDouble(place[4]), Double.parseDouble(place[5])};
        addresses.add(str(place != null ? address(place) : p != null ? text.trim() : ""));
        return p;
    }

    private static double[] point(String text) {
        Matcher m = LAT_LNG.matcher(text == null ? "" : text);
        return m.matches() ? new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))} : null;
    }

    private static String[] nearest(double[] p) {
        String[] best = null;
        double min = RANGE_KM;
        for (String[] pl : PLACES) {
            double d = km(p[0], p[1], Double.parseDouble(pl[4]), Double.parseDouble(pl[5]));
            if (d <= min) {
                min = d;
                best = pl;
            }
        }
        return best;
    }

    private static String address(String[] place) {
        return place[0] + ", " + place[1] + ", " + place[2] + " " + place[3] + ", India";
    }

    private static String component(String name, String type) {
        return "{\"long_name\":" + str(name) + ",\"short_name\":" + str(name) + ",\"types\":[\"" + type + "\"]}";
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
