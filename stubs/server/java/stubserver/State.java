// Stand-in for the app's backend: the in-memory state of the stand-in server (parents, students,
// routes, vehicles, cameras, notifications, firms, banks, places, pre-registration users and
// records, SMS codes, photos, payments), seeded from stubs/server/seed.json. Tests read and change
// it through StubServer.state(); every request handler works on it under its lock.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class State {

    public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    public static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    // ---- seeded ----
    public List<Parent> parents = new ArrayList<>();
    public List<Route> routes = new ArrayList<>();
    public List<Vehicle> vehicles = new ArrayList<>();
    public List<Camera> cameras = new ArrayList<>();
    public List<Firm> firms = new ArrayList<>();
    public List<Bank> banks = new ArrayList<>();
    public List<City> cities = new ArrayList<>();
    public List<PreUser> preUsers = new ArrayList<>();
    public List<PreRecord> preRecords = new ArrayList<>();

    // ---- built up while serving ----
    /** Last SMS code sent to each phone (SendCode for sign-up, NotificationNumber for a new number). */
    public Map<String, String> smsCodes = new LinkedHashMap<>();
    /** Every SMS the server "sent", as "phone: text". */
    public List<String> smsLog = new ArrayList<>();
    /** Uploaded photos by name without extension, e.g. "S_1_101". */
    public Map<String, byte[]> photos = new LinkedHashMap<>();
    /** Notification callbacks (NotificationResult.aspx) in arrival order. */
    public List<NotificationCallback> notificationCallbacks = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public List<Reservation> reservations = new ArrayList<>();
    /** When each phone last asked for its password (RememberPassword), in epoch millis. */
    public Map<String, Long> passwordRequests = new LinkedHashMap<>();
    public int nextId = 1000;

    public static class Parent {
        public String phone;
        public String password;
        public String name;
        public String email = "";
        public String backupPhone;
        public String notificationPhone;
        /** Phone waiting for its SMS code before it becomes notificationPhone. */
        public String pendingNotificationPhone;
        public String sound = "";
        public String language = "tr";
        public boolean notiMorning = true;
        public boolean notiEvening = true;
        public Double homeLat;
        public Double homeLon;
        public boolean loggedIn;
        public String appVersion;
        public String deviceOs;
        public List<Student> students = new ArrayList<>();
        public List<Notification> notifications = new ArrayList<>();
    }

    public static class Student {
        public int serverId;
        public int recordId;
        public String name;
        public String school;
        /** 1: school student; 2: personnel (temp routes and reservations). */
        public int moveTypeId = 1;
        public int distance;
        public int distanceEvening;
        public List<Assignment> routes = new ArrayList<>();
        /** Temp route booked through AddTempRoute. */
        public Integer tempRouteId;

        public String imageName() {
            return "S_" + serverId + "_" + recordId;
        }
    }

    /** One student on one route: the stop (route point detail) and the per-day flags. */
    public static class Assignment {
        public int routeId;
        public int routePointId;
        public int pointDetailId;
        public double stopLat;
        public double stopLon;
        public boolean active = true;
        /** dd.MM.yyyy -> true when the student will not use the bus that day. */
        public Map<String, Boolean> absent = new LinkedHashMap<>();
        /** dd.MM.yyyy -> false when notifications are off that day (default on). */
        public Map<String, Boolean> notify = new LinkedHashMap<>();
    }

    public static class Route {
        public int routeId;
        public int serverId;
        public int customerId;
        public String name;
        public String customerName;
        public boolean morning;
        public String startTime;
        public String endTime;
        /** Seven flags Monday..Sunday, '1' when the route runs that weekday. */
        public String days = "1111100";
        public int vehicleId;
        /** Temp routes are the ones offered by GetTempRoutes / AddTempRoute. */
        public boolean temp;
        public Integer shiftType;
        public boolean status = true;

        public boolean runsOn(LocalDate date) {
            return days.length() == 7 && days.charAt(date.getDayOfWeek().getValue() - 1) == '1';
        }
    }

    public static class Vehicle {
        public int vehicleId;
        public int serverId;
        public String plate;
        public String driverName;
        public double lat;
        public double lon;
    }

    public static class Camera {
        public int cameraIpId;
        public int vehicleId;
        /** 1: live stream page; any other type has no stream to show. */
        public int cameraTypeId;
        public String cameraIp;
    }

    public static class Notification {
        /** The Data_ object the app reads (collapse_key, type, title, message, ...). */
        public JsonObject data;
        /** Seed only: how long ago it was sent; fills send_datetime and date at load. */
        public Integer minutesAgo;
        public boolean delivered;
    }

    public static class Firm {
        public int customerId;
        public int serverId;
        public String code;
        public String title;
        public SchoolPoint schoolPoint;
        /** 0 means pre-registration only (no price). */
        public double basePrice;
        public double pricePerKm;
        public boolean certainRecord;
        public boolean saveCreditCard;
        public List<Integer> posIds = new ArrayList<>();
    }

    public static class SchoolPoint {
        public int id;
        public String name;
        public double lat;
        public double lon;
        public Integer brotherhoodDiscount;
    }

    public static class Bank {
        public int posId;
        public String name;
        public Long specialRate;
        public List<Bin> bins = new ArrayList<>();
        public List<Installment> installments = new ArrayList<>();
    }

    public static class Bin {
        public String bin;
        public String cardType;
        public Integer dkk;
    }

    public static class Installment {
        public int number;
        public double rate;
    }

    public static class City {
        public int id;
        public String name;
        public double lat;
        public double lon;
        public String weatherCode;
        public int degree;
        public int humidity;
        public List<Town> towns = new ArrayList<>();
    }

    public static class Town {
        public int id;
        public String name;
        public double lat;
        public double lon;
        public List<Neighborhood> neighborhoods = new ArrayList<>();
    }

    public static class Neighborhood {
        public int id;
        public String name;
        public double lat;
        public double lon;
    }

    public static class PreUser {
        public String phone;
        public String password;
        public String email;
    }

    public static class PreRecord {
        public int studentId;
        public String groupId;
        public String phone;
        public int customerId;
        public int serverId;
        public String studentName;
        public String tc;
        public String gender;
        public Integer classInfo;
        public int payTypeId;
        public Integer installmentCount;
        public Double discountPrice;
        public Double creditCardPrice;
        public double paidMoney;
        public boolean paid;
        public boolean confirmation;
        public boolean priceCalculate;
        public JsonObject parent;
        public JsonObject address;
        public JsonObject mapCoordinate;
        public Integer payDay;
    }

    public static class Payment {
        public int id;
        public String groupId;
        public String phone;
        public int posId;
        public int payTypeId;
        public double amount;
        /** The part of the price this payment covers (the manual amount for pay type 6). */
        public double coveredPrice;
        public Integer installmentCount;
        public String cardHolder;
        public String maskedCardNo;
        /** "pending", then "paid" or "unpaid" after the 3-D page. */
        public String status = "pending";
    }

    public static class NotificationCallback {
        public String host;
        public String path;
        public String userPhone;
        public String collapseKey;
        public String gt;
    }

    public static class Reservation {
        public String phone;
        public String studentName;
        public int routeId;
        public String date;
        public boolean cancelActiveRoute;
    }

    public static State load(Path seed) throws IOException {
        State state;
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            state = new Gson().fromJson(reader, State.class);
        }
        LocalDateTime now = LocalDateTime.now();
        for (Parent parent : state.parents) {
            for (Notification notification : parent.notifications) {
                if (notification.minutesAgo != null) {
                    LocalDateTime sent = now.minusMinutes(notification.minutesAgo);
                    notification.data.addProperty("send_datetime", sent.format(DAY_TIME));
                    notification.data.addProperty("date", sent.format(DAY));
                    notification.minutesAgo = null;
                }
            }
        }
        return state;
    }

    /** Callback URL the app posts to when a push arrives (NotificationResult.aspx). */
    public static final String NOTIFICATION_CALLBACK = "http://www.notify-host.example/WebServices/Navigation/NotificationResult.aspx/";

    /**
     * Stores a notification (the Data_ fields) for the parent, so GetNotification returns it, and
     * gives the push payload's additional data {"data": {..., "url": callback}} that the device
     * would receive for it.
     */
    public JsonObject push(String phone, JsonObject data) {
        Notification notification = new Notification();
        notification.data = data;
        parent(phone).notifications.add(notification);
        JsonObject payload = data.deepCopy();
        payload.addProperty("url", NOTIFICATION_CALLBACK);
        JsonObject additionalData = new JsonObject();
        additionalData.add("data", payload);
        return additionalData;
    }

    // ---- look-ups ----

    public Parent parent(String phone) {
        for (Parent parent : parents) {
            if (parent.phone.equals(phone)) return parent;
        }
        return null;
    }

    public PreUser preUser(String phone) {
        for (PreUser user : preUsers) {
            if (user.phone.equals(phone)) return user;
        }
        return null;
    }

    public Route route(int routeId) {
        for (Route route : routes) {
            if (route.routeId == routeId) return route;
        }
        return null;
    }

    public Vehicle vehicle(int vehicleId) {
        for (Vehicle vehicle : vehicles) {
            if (vehicle.vehicleId == vehicleId) return vehicle;
        }
        return null;
    }

    public Camera cameraOfVehicle(int vehicleId) {
        for (Camera camera : cameras) {
            if (camera.vehicleId == vehicleId) return camera;
        }
        return null;
    }

    public Camera camera(int cameraIpId) {
        for (Camera camera : cameras) {
            if (camera.cameraIpId == cameraIpId) return camera;
        }
        return null;
    }

    public Firm firm(int customerId, int serverId) {
        for (Firm firm : firms) {
            if (firm.customerId == customerId && firm.serverId == serverId) return firm;
        }
        return null;
    }

    public Firm firmByCode(String code) {
        for (Firm firm : firms) {
            if (firm.code.equalsIgnoreCase(code.trim())) return firm;
        }
        return null;
    }

    public Bank bank(int posId) {
        for (Bank bank : banks) {
            if (bank.posId == posId) return bank;
        }
        return null;
    }

    public City city(String name) {
        for (City city : cities) {
            if (lower(city.name).equals(lower(name.trim()))) return city;
        }
        return null;
    }

    public City city(int cityId) {
        for (City city : cities) {
            if (city.id == cityId) return city;
        }
        return null;
    }

    public Town town(int townId) {
        for (City city : cities) {
            for (Town town : city.towns) {
                if (town.id == townId) return town;
            }
        }
        return null;
    }

    public Payment payment(int id) {
        for (Payment payment : payments) {
            if (payment.id == id) return payment;
        }
        return null;
    }

    /** Owner of a student photo name "S_serverId_recordId", or null. */
    public Student studentOfImage(String imageName) {
        for (Parent parent : parents) {
            for (Student student : parent.students) {
                if (student.imageName().equals(imageName)) return student;
            }
        }
        return null;
    }

    /** Turkish-aware lower case, used for every name comparison. */
    public static String lower(String text) {
        return text == null ? "" : text.toLowerCase(new Locale("tr", "TR"));
    }
}
