/*
 * Stand-in for the three web services the app reads and that can't be reached here: Apple's
 * WeatherKit REST API, NOAA SWPC's planetary Kp index feed and the news search API. It listens on
 * 127.0.0.1 and answers from the request and a data folder (places.json, kp_index.json,
 * news.json). Run the app with -Ddronebuddy.api.host=http://127.0.0.1:PORT to use it.
 */
package stubserver;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    private static final String WEATHER_PATH = "/api/v1/weather/";
    private static final String KP_INDEX_PATH = "/json/planetary_k_index_1m.json";
    private static final String NEWS_PATH = "/news";
    private static final int HOURS = 48;
    private static final int DAYS = 10;

    private final HttpServer server;
    private final File dataDir;

    private StubServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /**
     * Port 0 picks a free port; getPort() tells which.
     */
    public static StubServer start(int port, File dataDir) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stubServer = new StubServer(httpServer, dataDir);
        httpServer.createContext("/", stubServer::handle);
        httpServer.start();
        return stubServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Arguments: port (default 0, a free one) and data folder (default stubs/stubserver/data).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/stubserver/data");
        StubServer stubServer = start(port, dataDir);
        System.out.println("http://127.0.0.1:" + stubServer.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(WEATHER_PATH)) {
                // The first path part, the language, is never read, so nothing in the answer is
                // localized as WeatherKit localizes its responses.
                weather(exchange, path.substring(WEATHER_PATH.length()).split("/"));
            } else if (path.equals(KP_INDEX_PATH)) {
                // Sends the file's content unchanged on every request, so its entries and
                // timestamps never move on, unlike the live SWPC feed.
                send(exchange, 200, readJson("kp_index.json"));
            } else if (path.equals(NEWS_PATH)) {
                // Any search parameters are ignored: every request gets the whole of news.json
                // under "value", whatever it asked for.
                JsonObject body = new JsonObject();
                body.add("value", readJson("news.json"));
                send(exchange, 200, body);
            } else {
                send(exchange, 404, error("NOT_FOUND", "No such path: " + path));
            }
        } catch (NumberFormatException | DateTimeException | ArrayIndexOutOfBoundsException e) {
            send(exchange, 400, error("BAD_REQUEST", "Bad request: " + e.getMessage()));
        } catch (Exception e) {
            send(exchange, 500, error("SERVER_ERROR", e.toString()));
        }
    }

    /**
     * parts: language, latitude, longitude.
     */
    private void weather(HttpExchange exchange, String[] parts) throws IOException {
        String tokenProblem = tokenProblem(exchange.getRequestHeaders().getFirst("Authorization"));
        if (tokenProblem != null) {
            send(exchange, 401, error("NOT_AUTHORIZED", tokenProblem));
            return;
        }
        // A comma decimal separator (from a device locale) is read as a point.
        double latitude = Double.parseDouble(parts[1].replace(',', '.'));
        double longitude = Double.parseDouble(parts[2].replace(',', '.'));
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String timezone = query.get("timezone");
        ZoneId zone = ZoneId.of(timezone == null ? "UTC" : timezone);
        String dataSets = query.get("dataSets");
        List<String> wanted = Arrays.asList(dataSets == null ? new String[0] : dataSets.split(","));

        // All values come from whichever listed place is closest, however far away it is, not from
        // a forecast for the requested point as WeatherKit gives.
        JsonObject place = nearestPlace(latitude, longitude);
        ZonedDateTime now = ZonedDateTime.now(zone).truncatedTo(ChronoUnit.SECONDS);
        JsonObject body = new JsonObject();
        if (wanted.contains("currentWeather")) {
            JsonObject current = new JsonObject();
            current.addProperty("asOf", iso(now.toInstant()));
            // Only these fields are returned, with no metadata object, whereas WeatherKit's
            // current weather carries many more, such as humidity and pressure.
            copy(conditions(place, 0), current, "conditionCode", "temperature", "windSpeed", "windGust", "windDirection");
            body.add("currentWeather", current);
        }
        if (wanted.contains("forecastHourly")) {
            JsonObject hourly = new JsonObject();
            hourly.add("hours", hours(place, now.truncatedTo(ChronoUnit.HOURS)));
            body.add("forecastHourly", hourly);
        }
        if (wanted.contains("forecastDaily")) {
            JsonObject daily = new JsonObject();
            daily.add("days", days(place, now.toLocalDate(), zone, latitude, longitude));
            body.add("forecastDaily", daily);
        }
        send(exchange, 200, body);
    }

    /**
     * Returns the message for a missing, malformed or expired token, or null when it is accepted.
     * The signature is not checked.
     */
    private static String tokenProblem(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return "Weather request without a bearer token";
        }
        try {
            Date expiresAt = JWT.decode(authorization.substring(7).trim()).getExpiresAt();
            if (expiresAt == null || expiresAt.before(new Date())) {
                return "Weather token has expired";
            }
            return null;
        } catch (JWTDecodeException e) {
            return "Weather token is malformed";
        }
    }

    private JsonArray hours(JsonObject place, ZonedDateTime firstHour) {
        JsonArray hours = new JsonArray();
        for (int i = 0; i < HOURS; i++) {
            JsonObject hour = new JsonObject();
            hour.addProperty("forecastStart", iso(firstHour.plusHours(i).toInstant()));
            copy(conditions(place, i), hour, "conditionCode", "windSpeed", "windDirection");
            hours.add(hour);
        }
        return hours;
    }

    private JsonArray days(JsonObject place, LocalDate today, ZoneId zone, double latitude, double longitude) {
        JsonArray days = new JsonArray();
        for (int i = 0; i < DAYS; i++) {
            LocalDate date = today.plusDays(i);
            ZonedDateTime start = date.atStartOfDay(zone);
            // Days vary by a different step than hours, so neighbouring days differ.
            JsonObject conditions = conditions(place, i * 5);
            JsonObject day = new JsonObject();
            day.addProperty("forecastStart", iso(start.toInstant()));
            copy(conditions, day, "conditionCode");
            addTime(day, "sunrise", sunEvent(date, latitude, longitude, true));
            addTime(day, "sunset", sunEvent(date, latitude, longitude, false));
            JsonObject daytime = new JsonObject();
            copy(conditions, daytime, "windSpeed", "windDirection");
            day.add("daytimeForecast", daytime);
            days.add(day);
        }
        return days;
    }

    /**
     * The place's values, varied smoothly by hour index i (index 0 gives the place's own values).
     */
    private static JsonObject conditions(JsonObject place, int i) {
        // The values are a 24-hour sine wave around the place's own figures rather than a real
        // forecast. At hour 6 the wave is 1, which adds 3 degrees, 20 percent wind and gust, and
        // 20 degrees of direction. At hour 18 the wave is -1, which takes the same amounts off.
        double wave = wave(i);
        double temperature = place.get("temperature").getAsDouble() + 3 * wave;
        double windSpeed = place.get("windSpeed").getAsDouble() * (1 + 0.2 * wave);
        JsonObject conditions = new JsonObject();
        conditions.addProperty("conditionCode", place.get("conditionCode").getAsString());
        conditions.addProperty("temperature", round(temperature));
        conditions.addProperty("windSpeed", round(windSpeed));
        conditions.addProperty("windGust", round(place.get("windGust").getAsDouble() * (1 + 0.2 * wave)));
        conditions.addProperty("windDirection", (int) Math.round(place.get("windDirection").getAsDouble() + 20 * wave + 360) % 360);
        return conditions;
    }

    private static double wave(int i) {
        return Math.sin(i * Math.PI / 12);
    }

    /**
     * Sunrise (rising) or sunset of the date at the coordinates, from NOAA's general solar position
     * equations; null when the sun stays up or down all day.
     */
    static Instant sunEvent(LocalDate date, double latitude, double longitude, boolean rising) {
        double g = 2 * Math.PI / 365 * (date.getDayOfYear() - 1);
        double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double declination = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g)
                - 0.006758 * Math.cos(2 * g) + 0.000907 * Math.sin(2 * g)
                - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double phi = Math.toRadians(latitude);
        double cosHourAngle = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(declination))
                - Math.tan(phi) * Math.tan(declination);
        if (cosHourAngle < -1 || cosHourAngle > 1) {
            return null;
        }
        double hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
        double minutes = 720 - 4 * (longitude + (rising ? hourAngle : -hourAngle)) - equationOfTime;
        return date.atStartOfDay(ZoneOffset.UTC).toInstant().plusSeconds(Math.round(minutes * 60));
    }

    private JsonObject nearestPlace(double latitude, double longitude) throws IOException {
        JsonObject nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (JsonElement element : readJson("places.json").getAsJsonArray()) {
            JsonObject place = element.getAsJsonObject();
            double distance = distance(latitude, longitude,
                    place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
            if (distance < nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Central angle between two points (haversine), enough to compare distances.
     */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private JsonElement readJson(String name) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static JsonObject error(String error, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("message", message);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            to.add(key, from.get(key));
        }
    }

    private static void addTime(JsonObject object, String key, Instant time) {
        if (time != null) {
            object.addProperty(key, iso(time));
        }
    }

    private static String iso(Instant instant) {
        return instant.toString();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
