// Stand-in for the app's backend: a small HTTP server (JDK HttpServer) answering every path the
// app calls - /Api/..., api/GetWeatherByCityName/Post, the geocoder /1.x/, the web map page
// MobileMap/Index, the camera stream page, the 3-D payment pages, the photo upload and the photos,
// the logout path and the notification callback - on the in-memory State seeded from
// stubs/server/seed.json. Hosts other than the main root reach it as an HTTP proxy
// (http.proxyHost/http.proxyPort): such requests carry an absolute URI and are routed by path.
//
// Run on its own:  java -cp <classes>:<gson jar> stubserver.StubServer [port]   (default 8080)
// In tests:        StubServer server = new StubServer(0).start(); server.getPort(); server.stop();
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the app's HTTP calls on the loopback interface from a single catch-all context. handle
 * lower-cases the path, drops a trailing slash and merges the query and form parameters, then
 * routes the request to the API, photo, page, geocoder, logout or callback handler. Handlers that
 * touch the shared State do so only inside synchronized (state). JData requests and the map page's
 * mapInfo are AES-decrypted with keys read from keys.xml, while API replies go back as plain JSON
 * inside JData. start must run before getPort or stop, because both use the server it creates.
 */
public class StubServer {

    /** Host of the 3-D payment pages; ActivityCreditCard3d watches its CreditCardSuccess / CreditCardError URLs. */
    public static final String PAYMENT_ROOT = "http://www.payments-host.example";

    private static final Pattern PHOTO = Pattern.compile("/(S_\\d+_\\d+)(\\.jpg)?", Pattern.CASE_INSENSITIVE);

    private final int requestedPort;
    private final State state;
    private final Backend backend;
    private final String aesKey;
    private final String mapKey;
    private final Path bankLogo;
    /** The paths of the requests received so far, lower case, in order. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ExecutorService executor;

    /**
     * Seed from the system property stubserver.seed (default stubs/server/seed.json) and keys from
     * stubserver.keys (default src/main/res/values/keys.xml), both relative to the working
     * directory, which is the project root under Maven. Port 0 picks a free port.
     */
    public StubServer(int port) throws IOException {
        this(port, Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")),
                Paths.get(System.getProperty("stubserver.keys", "src/main/res/values/keys.xml")));
    }

    public StubServer(int port, Path seed, Path keys) throws IOException {
        this.requestedPort = port;
        this.state = State.load(seed);
        this.backend = new Backend(state);
        this.aesKey = readKey(keys, "aes_key");
        this.mapKey = readKey(keys, "map_aes_key");
        this.bankLogo = seed.resolveSibling("bank.png");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = new StubServer(port).start();
        System.out.println("Stand-in backend listening on http://127.0.0.1:" + stub.getPort() + "/");
        System.out.println("Base URL for the app: http://127.0.0.1:" + stub.getPort() + "/ ; other hosts: "
                + "-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + stub.getPort());
    }

    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Whether a request for the path (lower case) has arrived. Requests are answered under the
     * state's lock, so a test holding it sees a request arrive that is not yet answered.
     */
    public boolean received(String path) {
        return received.contains(path);
    }

    /** The live state; lock it (synchronized (server.state())) when changing it while requests run. */
    public State state() {
        return state;
    }

    public String aesKey() {
        return aesKey;
    }

    public String mapKey() {
        return mapKey;
    }

    /**
     * The bank's answer on the 3-D page. The stand-in never takes money: this stays false here,
     * so every card payment ends at the error URL unless a test subclass overrides it.
     */
    protected boolean approvesPayment(State.Payment payment) {
        return false;
    }

    // ---- routing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getPath();
            String path = rawPath.toLowerCase(Locale.ROOT);
            received.add(path);
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = header(exchange, "Content-Type");
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                params.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }

            if (path.equals("/api/getweatherbycityname/post")) {
                api(exchange, params, null);
            } else if (path.equals("/api/image")) {
                upload(exchange, contentType, body);
            } else if (path.equals("/api/creditcard3d")) {
                payment3d(exchange, params);
            } else if (path.equals("/api/creditcardsuccess") || path.equals("/api/creditcarderror")) {
                paymentResult(exchange, params, path.endsWith("success"));
            } else if (path.startsWith("/api/") && path.indexOf('/', 5) < 0) {
                api(exchange, params, path.substring(5));
            } else if (path.equals("/mobilemap/index")) {
                mapPage(exchange, params);
            } else if (path.startsWith("/popup/driving/streaming2/")) {
                cameraPage(exchange, path.substring("/popup/driving/streaming2/".length()));
            } else if (path.equals("/1.x")) {
                geocoder(exchange, params);
            } else if (path.equals("/webservices/navigation/unregistration.aspx")) {
                logout(exchange, params);
            } else if (path.equals("/webservices/navigation/notificationresult.aspx")) {
                notificationCallback(exchange, params, contentType, body);
            } else if (path.startsWith("/images/bank/")) {
                bankImage(exchange, path.substring("/images/bank/".length()));
            } else if (PHOTO.matcher(rawPath).matches()) {
                photo(exchange, rawPath);
            } else {
                send(exchange, 404, "text/plain", "Not found: " + rawPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "Server error: " + e);
        } finally {
            exchange.close();
        }
    }

    /** /Api/NAME and api/GetWeatherByCityName/Post (name null): JData in, {"JData": "..."} out. */
    private void api(HttpExchange exchange, Map<String, String> params, String name) throws IOException {
        JsonObject request = new JsonObject();
        String jData = params.get("JData");
        if (jData != null) {
            try {
                JsonElement parsed = new JsonParser().parse(decrypt(aesKey, jData));
                request = parsed.getAsJsonObject();
            } catch (Exception e) {
                send(exchange, 400, "text/plain", "JData could not be read: " + e.getMessage());
                return;
            }
        }
        JsonObject result;
        synchronized (state) {
            result = name == null ? backend.weather(request) : backend.call(name, request, baseUrl(exchange));
        }
        if (result == null) {
            send(exchange, 404, "text/plain", "Unknown API: " + name);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("JData", result.toString());
        send(exchange, 200, "application/json; charset=utf-8", reply.toString());
    }

    // ---- photos ----

    private void upload(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Map<String, String> fileNames = new LinkedHashMap<>();
        multipart(contentType, body, parts, fileNames);
        String name = parts.containsKey("name") ? new String(parts.get("name"), StandardCharsets.UTF_8)
                : fileNames.get("file");
        String stored;
        synchronized (state) {
            stored = backend.storePhoto(name, parts.get("file"));
        }
        send(exchange, 200, "application/json; charset=utf-8", "\"" + stored + "\"");
    }

    private void photo(HttpExchange exchange, String rawPath) throws IOException {
        Matcher matcher = PHOTO.matcher(rawPath);
        matcher.matches();
        byte[] bytes;
        synchronized (state) {
            bytes = state.photos.get(matcher.group(1));
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "No photo");
        } else {
            send(exchange, 200, "image/jpeg", bytes);
        }
    }

    // ---- web pages ----

    /**
     * MobileMap/Index?mapInfo=<AES with the map key>: FollowOnMapTempActivity's {RecordId, RouteId,
     * RoutePointId, PointDetailId, ServerId, Phone, Password, VehicleId} shows the vehicle and the
     * student's stop; RouteMapActivity's {RouteId, CustomerId, ServerId, Phone, Password} the route.
     */
    private void mapPage(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject info;
        try {
            info = new JsonParser().parse(decrypt(mapKey, params.get("mapInfo"))).getAsJsonObject();
        } catch (Exception e) {
            send(exchange, 400, "text/html; charset=utf-8", page("Hata", "<p>Harita bilgisi okunamadı</p>"));
            return;
        }
        String html = null;
        synchronized (state) {
            State.Parent parent = backend.auth(info, "Phone", "Password");
            int serverId = Backend.intVal(info, "ServerId", -1);
            int recordId = Backend.intVal(info, "RecordId", -1);
            int routeId = Backend.intVal(info, "RouteId", -1);
            int pointDetailId = Backend.intVal(info, "PointDetailId", -1);
            State.Route route = state.route(routeId);
            State.Vehicle vehicle = state.vehicle(Backend.intVal(info, "VehicleId", -1));
            if (parent != null && route != null && !info.has("PointDetailId")) {
                // RouteMapActivity: one route of the parent's firm (RouteId, CustomerId, ServerId).
                boolean ownFirm = false;
                for (State.Student student : parent.students) ownFirm |= student.serverId == route.serverId;
                if (ownFirm && route.serverId == serverId && route.customerId == Backend.intVal(info, "CustomerId", -1)) {
                    html = routeHtml(route, state.vehicle(route.vehicleId));
                }
            } else if (parent != null && route != null && vehicle != null && route.vehicleId == vehicle.vehicleId) {
                for (State.Student student : parent.students) {
                    if (student.serverId != serverId || student.recordId != recordId) continue;
                    for (State.Assignment assignment : student.routes) {
                        if (assignment.routeId == routeId && assignment.pointDetailId == pointDetailId) {
                            html = mapHtml(student, route, vehicle, assignment);
                        }
                    }
                }
            }
        }
        if (html == null) {
            send(exchange, 403, "text/html; charset=utf-8", page("Hata", "<p>Bu servis için yetkiniz bulunmamaktadır</p>"));
        } else {
            send(exchange, 200, "text/html; charset=utf-8", html);
        }
    }

    private static String mapHtml(State.Student student, State.Route route, State.Vehicle vehicle, State.Assignment stop) {
        long meters = Math.round(Backend.distanceMeters(vehicle.lat, vehicle.lon, stop.stopLat, stop.stopLon));
        return page(route.name,
                "<h1 id=\"route\">" + esc(route.name) + "</h1>\n"
                        + "<p id=\"student\">" + esc(student.name) + "</p>\n"
                        + "<p id=\"time\">" + esc(route.startTime) + " - " + esc(route.endTime) + "</p>\n"
                        + "<div id=\"vehicle\" data-lat=\"" + vehicle.lat + "\" data-lon=\"" + vehicle.lon + "\">Araç: "
                        + esc(vehicle.plate) + " (" + esc(vehicle.driverName) + ") " + vehicle.lat + ", " + vehicle.lon + "</div>\n"
                        + "<div id=\"stop\" data-lat=\"" + stop.stopLat + "\" data-lon=\"" + stop.stopLon + "\">Durak: "
                        + stop.stopLat + ", " + stop.stopLon + "</div>\n"
                        + "<p id=\"distance\">Aracın durağa uzaklığı: " + meters + " m</p>");
    }

    private static String routeHtml(State.Route route, State.Vehicle vehicle) {
        String vehicleText = vehicle == null ? "" : "<div id=\"vehicle\" data-lat=\"" + vehicle.lat + "\" data-lon=\"" + vehicle.lon
                + "\">Araç: " + esc(vehicle.plate) + " (" + esc(vehicle.driverName) + ") " + vehicle.lat + ", " + vehicle.lon + "</div>\n";
        return page(route.name,
                "<h1 id=\"route\">" + esc(route.name) + "</h1>\n"
                        + "<p id=\"customer\">" + esc(route.customerName) + "</p>\n"
                        + "<p id=\"time\">" + esc(route.startTime) + " - " + esc(route.endTime) + "</p>\n"
                        + vehicleText);
    }

    /** http://<CameraIp>/popup/driving/streaming2/<CameraIpId>, as VehicleCameraActivity builds it. */
    private void cameraPage(HttpExchange exchange, String id) throws IOException {
        String html = null;
        synchronized (state) {
            State.Camera camera = id.matches("\\d+") ? state.camera(Integer.parseInt(id)) : null;
            if (camera != null && camera.cameraTypeId == 1) {
                State.Vehicle vehicle = state.vehicle(camera.vehicleId);
                html = page("Canlı Yayın",
                        "<h1>Canlı Yayın</h1>\n<div id=\"camera\" data-id=\"" + camera.cameraIpId + "\">Araç: "
                                + esc(vehicle == null ? "" : vehicle.plate) + " - Kamera " + camera.cameraIpId + "</div>");
            }
        }
        if (html == null) {
            send(exchange, 404, "text/html; charset=utf-8", page("Yayın yok", "<p>Kamera yayını bulunamadı</p>"));
        } else {
            send(exchange, 200, "text/html; charset=utf-8", html);
        }
    }

    /** The 3-D page of a card payment: asks approvesPayment, then redirects to the success or error URL. */
    private void payment3d(HttpExchange exchange, Map<String, String> params) throws IOException {
        String id = params.get("paymentId");
        String target;
        synchronized (state) {
            State.Payment payment = id != null && id.matches("\\d+") ? state.payment(Integer.parseInt(id)) : null;
            if (payment == null) {
                send(exchange, 404, "text/html; charset=utf-8", page("Hata", "<p>Ödeme bulunamadı</p>"));
                return;
            }
            if (payment.status.equals("pending")) {
                backend.settlePayment(payment, approvesPayment(payment));
            }
            target = PAYMENT_ROOT + (payment.status.equals("paid") ? "/api/CreditCardSuccess" : "/api/CreditCardError")
                    + "?paymentId=" + payment.id;
        }
        exchange.getResponseHeaders().set("Location", target);
        send(exchange, 302, "text/html; charset=utf-8", page("3D", "<a href=\"" + target + "\">" + target + "</a>"));
    }

    private void paymentResult(HttpExchange exchange, Map<String, String> params, boolean success) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", page(success ? "Ödeme alındı" : "Ödeme yapılamadı",
                "<p id=\"result\">" + (success ? "Ödemeniz alınmıştır" : "Ödeme işlemi yapılamamıştır") + "</p>"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + body + "\n</body></html>\n";
    }

    private static String esc(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The placeholder logo bank.png beside the seed, for the BankImage URLs of /Api/Installment. */
    private void bankImage(HttpExchange exchange, String file) throws IOException {
        boolean known;
        synchronized (state) {
            String id = file.replace(".png", "");
            known = id.matches("\\d+") && state.bank(Integer.parseInt(id)) != null;
        }
        if (known) {
            send(exchange, 200, "image/png", Files.readAllBytes(bankLogo));
        } else {
            send(exchange, 404, "text/plain", "No image");
        }
    }

    // ---- geocoder (Yandex /1.x/ JSON) ----

    /** geocode=<text> searches the places by name. */
    private void geocoder(HttpExchange exchange, Map<String, String> params) throws IOException {
        String query = params.get("geocode");
        // Unlike the Yandex geocoder, whose format defaults to XML, a missing format here gives
        // JSON, and no apikey is asked for or checked.
        if (query == null || !"json".equalsIgnoreCase(params.getOrDefault("format", "json"))) {
            send(exchange, 400, "text/plain", "geocode and format=json are required");
            return;
        }
        List<Object[]> found = new ArrayList<>();
        synchronized (state) {
            // Only the seeded cities, towns and neighborhoods can be found, by whole-word name
            // inside the query, and every match is returned. The Yandex service searches its own
            // map data and caps the list with the results parameter (10 by default); this code
            // ignores results, lang, ll, spn and kind.
            byName(query, found);
        }
        JsonArray members = new JsonArray();
        for (Object[] place : found) {
            members.add(geoObject((String) place[0], (String) place[1], (String) place[2], (Double) place[3], (Double) place[4]));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("request", query);
        meta.addProperty("found", String.valueOf(found.size()));
        JsonObject metaProperty = new JsonObject();
        metaProperty.add("GeocoderResponseMetaData", meta);
        JsonObject collection = new JsonObject();
        collection.add("metaDataProperty", metaProperty);
        collection.add("featureMember", members);
        JsonObject response = new JsonObject();
        response.add("GeoObjectCollection", collection);
        JsonObject reply = new JsonObject();
        reply.add("response", response);
        send(exchange, 200, "application/json; charset=utf-8", reply.toString());
    }

    /** Places whose names appear in the query, best match first: {kind, name, description, lat, lon, score}. */
    private void byName(String query, List<Object[]> found) {
        String q = State.lower(query);
        List<Integer> scores = new ArrayList<>();
        for (State.City city : state.cities) {
            boolean cityHit = contains(q, city.name);
            for (State.Town town : city.towns) {
                boolean townHit = contains(q, town.name);
                for (State.Neighborhood nb : town.neighborhoods) {
                    if (contains(q, nb.name)) {
                        add(found, scores, 4 + (townHit ? 2 : 0) + (cityHit ? 1 : 0), "district", nb.name,
                                town.name + ", " + city.name + ", Türkiye", nb.lat, nb.lon);
                    }
                }
                if (townHit) {
                    add(found, scores, 2 + (cityHit ? 1 : 0), "area", town.name, city.name + ", Türkiye", town.lat, town.lon);
                }
            }
            if (cityHit) add(found, scores, 1, "province", city.name, "Türkiye", city.lat, city.lon);
        }
    }

    private static void add(List<Object[]> found, List<Integer> scores, int score, String kind, String name,
                            String description, double lat, double lon) {
        int at = 0;
        while (at < scores.size() && scores.get(at) >= score) at++;
        scores.add(at, score);
        found.add(at, new Object[]{kind, name, description, lat, lon});
    }

    private static boolean contains(String lowerQuery, String name) {
        String n = State.lower(name);
        int at = lowerQuery.indexOf(n);
        while (at >= 0) {
            boolean startOk = at == 0 || !Character.isLetter(lowerQuery.charAt(at - 1));
            int end = at + n.length();
            boolean endOk = end == lowerQuery.length() || !Character.isLetter(lowerQuery.charAt(end));
            if (startOk && endOk) return true;
            at = lowerQuery.indexOf(n, at + 1);
        }
        return false;
    }

    private static JsonObject geoObject(String kind, String name, String description, double lat, double lon) {
        JsonObject meta = new JsonObject();
        meta.addProperty("kind", kind);
        meta.addProperty("text", "Türkiye, " + name + ", " + description);
        JsonObject metaProperty = new JsonObject();
        metaProperty.add("GeocoderMetaData", meta);
        JsonObject envelope = new JsonObject();
        // The Yandex service gives each object's real extent; here every envelope is a fixed box
        // of 0.01 degrees on each side of the point.
        envelope.addProperty("lowerCorner", (lon - 0.01) + " " + (lat - 0.01));
        envelope.addProperty("upperCorner", (lon + 0.01) + " " + (lat + 0.01));
        JsonObject bounded = new JsonObject();
        bounded.add("Envelope", envelope);
        JsonObject point = new JsonObject();
        point.addProperty("pos", lon + " " + lat);
        JsonObject geo = new JsonObject();
        geo.add("metaDataProperty", metaProperty);
        geo.addProperty("name", name);
        geo.addProperty("description", description);
        geo.add("boundedBy", bounded);
        geo.add("Point", point);
        JsonObject member = new JsonObject();
        member.add("GeoObject", geo);
        return member;
    }

    // ---- logout and notification callback (second root / notification host) ----

    private void logout(HttpExchange exchange, Map<String, String> params) throws IOException {
        boolean success = false;
        synchronized (state) {
            State.Parent parent = state.parent(Backend.phone(params.get("phoneNumber")));
            if (parent != null) {
                parent.loggedIn = false;
                success = true;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("LogoutSuccess", success);
        send(exchange, 200, "application/json; charset=utf-8", reply.toString());
    }

    private void notificationCallback(HttpExchange exchange, Map<String, String> params, String contentType,
                                      byte[] body) throws IOException {
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("application/json") && body.length > 0) {
            JsonObject json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                params.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
            }
        }
        State.NotificationCallback callback = new State.NotificationCallback();
        URI uri = exchange.getRequestURI();
        callback.host = uri.getHost() != null ? uri.getHost() : header(exchange, "Host");
        callback.path = uri.getPath();
        callback.userPhone = params.get("user_phone");
        callback.collapseKey = params.get("collapse_key");
        callback.gt = params.get("gt");
        synchronized (state) {
            state.notificationCallbacks.add(callback);
            State.Parent parent = state.parent(Backend.phone(callback.userPhone));
            if (parent != null && callback.collapseKey != null) {
                for (State.Notification notification : parent.notifications) {
                    if (callback.collapseKey.equals(Backend.str(notification.data, "collapse_key"))) {
                        notification.delivered = true;
                    }
                }
            }
        }
        send(exchange, 200, "text/plain", "");
    }

    // ---- request and reply plumbing ----

    private static String baseUrl(HttpExchange exchange) {
        URI uri = exchange.getRequestURI();
        if (uri.getHost() != null) return "http://" + uri.getRawAuthority() + "/";
        String host = header(exchange, "Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()) + "/";
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                params.put(key, value);
            }
        }
        return params;
    }

    /** Splits a multipart/form-data body into its parts by name (and file names by part name). */
    private static void multipart(String contentType, byte[] body, Map<String, byte[]> parts, Map<String, String> fileNames) {
        if (contentType == null) return;
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundaryMatch.find()) return;
        byte[] boundary = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2;
            byte[] content = new byte[Math.max(0, contentEnd - (headersEnd + 4))];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), content);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (file.find()) fileNames.put(name.group(1), file.group(1));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- keys and AES (as the app's Helper.encrypt) ----

    /** The text of <string name="NAME"> in the app's keys.xml. */
    public static String readKey(Path keysXml, String name) throws IOException {
        if (!Files.isRegularFile(keysXml)) throw new IOException("Key file not found: " + keysXml.toAbsolutePath());
        String xml = new String(Files.readAllBytes(keysXml), StandardCharsets.UTF_8).replaceAll("(?s)<!--.*?-->", "");
        Matcher matcher = Pattern.compile("(?s)<string\\s+name=\"" + Pattern.quote(name) + "\"[^>]*>(.*?)</string>").matcher(xml);
        if (!matcher.find()) throw new IOException("No string " + name + " in " + keysXml);
        return matcher.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** AES/CBC/PKCS5Padding, key and IV the UTF-8 bytes of the key string, Base64 out. */
    public static String encrypt(String key, String plain) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String key, String base64) throws Exception {
        // A '+' that reached us unencoded in a form or query arrives as a space.
        byte[] data = Base64.getDecoder().decode(base64.replace(' ', '+').replaceAll("\\s", ""));
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(bytes, "AES"), new IvParameterSpec(bytes));
        return cipher;
    }
}
