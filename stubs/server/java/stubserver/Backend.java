// Stand-in for the app's backend: the /Api/... operations of the stand-in server. Each takes the
// decrypted request JSON (field names as the app's wsRequest classes and the callers' maps write
// them) and returns the result object (field names as the app's wsResult classes read them),
// working on State. StubServer wraps the result as {"JData": "<its JSON text>"}.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    private static final String[] WEEKDAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private static final Pattern DATE = Pattern.compile("(\\d{1,2})[.\\-/](\\d{1,2})[.\\-/](\\d{4})");
    private static final Pattern IMAGE_NAME = Pattern.compile("S_(\\d+)_(\\d+)");
    private static final String WRONG_USER = "Telefon numarası veya şifre hatalı";

    private final State state;
    private final SecureRandom random = new SecureRandom();

    public Backend(State state) {
        this.state = state;
    }

    /**
     * Runs the operation named by the last path part of /Api/NAME (any case). baseUrl is the
     * address the request came in on ("http://host:port/"), for URLs the reply hands out. Returns
     * null for an unknown name.
     */
    public JsonObject call(String name, JsonObject req, String baseUrl) {
        switch (name.toLowerCase(Locale.ROOT)) {
            case "getlogin": return getLogin(req);
            case "rememberpassword": return rememberPassword(req);
            case "routelistios": return routeList(req);
            case "dailysettingsgostates": return dailyFlags(req, true);
            case "dailysettingglobal": return dailyFlags(req, false);
            case "dailysettingsgostate": return dailyGoState(req);
            case "getnotification": return getNotification(req);
            case "getcamerabyvehicleid": return getCamera(req);
            case "updatecoordinate": return updateCoordinate(req);
            case "imageremove": return imageRemove(req);
            case "gettemproutes": return getTempRoutes(req);
            case "addtemproute": return addTempRoute(req);
            case "getbackupphonenumber": return getBackupPhone(req);
            case "setbackupphonenumber": return setBackupPhone(req);
            case "notificationnumber": return notificationNumber(req);
            case "notificationstatus": return notificationStatus(req);
            case "updatemail": return updateMail(req);
            case "changepassword": return changePassword(req);
            case "devicelanguage": return deviceLanguage(req);
            case "updatenotificationsound": return updateSound(req);
            case "seperatelydistancechange": return distanceChange(req);
            case "prelogin": return preLogin(req);
            case "ishavephonenumber": return isHavePhoneNumber(req);
            case "sendcode": return sendCode(req);
            case "addpreloginuser": return addPreLoginUser(req);
            case "preremember": return preRemember(req);
            case "getpnrcode": return getPnrCode(req);
            case "getcity": return getCity();
            case "gettown": return getTown(req);
            case "getneighborhood": return getNeighborhood(req);
            case "pricecalculate": return priceCalculate(req);
            case "installment": return installment(req, baseUrl);
            case "creditcardtype": return creditCardType(req);
            case "addprerecord": return addPreRecord(req);
            case "getprerecords": return getPreRecords(req);
            default: return null;
        }
    }

    // ---- login and password ----

    private JsonObject getLogin(JsonObject req) {
        State.Parent parent = state.parent(phone(str(req, "Phone")));
        if (parent == null) return result(-4, "Kayıt bulunamadı");
        if (!parent.password.equals(str(req, "Password"))) return result(-7, WRONG_USER);
        if (parent.students.isEmpty()) return result(-3, "Size ait servis kaydı bulunamadı");

        parent.loggedIn = true;
        parent.appVersion = str(req, "AppVersion");
        parent.deviceOs = str(req, "DeviceOs");
        if (str(req, "DeviceLanguage") != null) parent.language = str(req, "DeviceLanguage");

        JsonArray students = new JsonArray();
        for (State.Student student : parent.students) {
            JsonObject info = new JsonObject();
            info.addProperty("ServerId", String.valueOf(student.serverId));
            info.addProperty("RecordId", String.valueOf(student.recordId));
            info.addProperty("schoolName", student.school);
            info.addProperty("imgName", student.imageName() + ".jpg");
            info.addProperty("StudentName", student.name);
            info.addProperty("Distance", student.distance);
            info.addProperty("MoveTypeId", student.moveTypeId);
            info.addProperty("DistanceEvening", student.distanceEvening);
            info.addProperty("MorningRouteIsActive", hasActiveRoute(student, true));
            info.addProperty("EveningRouteIsActive", hasActiveRoute(student, false));
            students.add(info);
        }
        JsonObject settings = new JsonObject();
        settings.addProperty("Email", parent.email);
        settings.addProperty("NotiStaMor", parent.notiMorning);
        settings.addProperty("NotiStaEve", parent.notiEvening);
        JsonArray settingsList = new JsonArray();
        settingsList.add(settings);

        JsonObject login = result(0, "Giriş başarılı");
        login.add("StudentDetailInfos", students);
        login.add("LoginSettingsInfo", settingsList);
        return login;
    }

    private boolean hasActiveRoute(State.Student student, boolean morning) {
        for (State.Assignment assignment : student.routes) {
            State.Route route = state.route(assignment.routeId);
            if (route != null && route.morning == morning && assignment.active) return true;
        }
        return false;
    }

    private JsonObject rememberPassword(JsonObject req) {
        String phone = phone(str(req, "phoneNumber"));
        State.Parent parent = state.parent(phone);
        if (parent == null) return result(-1, "Kayıt bulunamadı");
        long now = System.currentTimeMillis();
        Long last = state.passwordRequests.get(phone);
        if (last != null && now - last < 5 * 60 * 1000L) {
            return result(-2, "5 dakika sonra tekrar deneyiniz");
        }
        state.passwordRequests.put(phone, now);
        sms(phone, "ServisCell şifreniz: " + parent.password);
        return result(1, "Şifreniz telefonunuza gönderildi");
    }

    // ---- routes and daily flags ----

    private JsonObject routeList(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        State.Student student = student(parent, str(req, "name"), null);
        if (student == null) return result(-1, "Öğrenci bulunamadı");

        List<State.Assignment> assignments = sortedAssignments(student);
        if (assignments.isEmpty()) return result(-3, "Öğrenciye ait servis bulunamadı");

        int dayCount = intVal(req, "DayCount", 7);
        LocalDate today = LocalDate.now();
        JsonArray infos = new JsonArray();
        String driverName = null;
        for (State.Assignment assignment : assignments) {
            State.Route route = state.route(assignment.routeId);
            State.Vehicle vehicle = state.vehicle(route.vehicleId);
            if (driverName == null && vehicle != null) driverName = vehicle.driverName;

            JsonObject info = new JsonObject();
            info.addProperty("pointDetailID", assignment.pointDetailId);
            info.addProperty("routePointID", assignment.routePointId);
            info.addProperty("routeID", route.routeId);
            info.addProperty("vehicleId", route.vehicleId);
            info.addProperty("name", route.name);
            info.addProperty("startTime", route.startTime);
            info.addProperty("endTime", route.endTime);
            info.addProperty("IsMorning", route.morning);
            info.addProperty("CustomerName", route.customerName);
            info.addProperty("DriverName", vehicle == null ? "" : vehicle.driverName);
            for (int i = 0; i < 7; i++) {
                LocalDate date = today.plusDays(i);
                String day = WEEKDAYS[date.getDayOfWeek().getValue() - 1];
                String key = date.format(State.DAY);
                boolean inRange = i < dayCount;
                info.addProperty("isNotiEnabled" + day, !inRange || assignment.notify.getOrDefault(key, true));
                info.addProperty("goState" + day, inRange && assignment.absent.getOrDefault(key, false));
                info.addProperty("routeState" + day, route.runsOn(date));
            }
            infos.add(info);
        }
        JsonObject busResult = new JsonObject();
        busResult.addProperty("DriverName", driverName == null ? "" : driverName);

        JsonObject serviceBus = result(0, "");
        serviceBus.add("ServiceBusResult", busResult);
        serviceBus.add("RouteListInfo", infos);
        return serviceBus;
    }

    /** The student's routes, morning ones first, temp routes left out. */
    private List<State.Assignment> sortedAssignments(State.Student student) {
        List<State.Assignment> list = new ArrayList<>();
        for (State.Assignment assignment : student.routes) {
            State.Route route = state.route(assignment.routeId);
            if (route != null && !route.temp) list.add(assignment);
        }
        list.sort(Comparator.comparing((State.Assignment a) -> !state.route(a.routeId).morning));
        return list;
    }

    /**
     * DailySettingsgoStates (goState true: absence flags) and DailySettingGlobal (goState false:
     * notification flags): Name, ServerId, State (0 morning, 1 evening, 2 both), optional
     * RoutePointDetailId, DateTimes [{DateTime, Status}].
     */
    private JsonObject dailyFlags(JsonObject req, boolean goState) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        State.Student student = student(parent, str(req, "Name"), str(req, "ServerId"));
        if (student == null) return result(-1, "Öğrenci bulunamadı");
        int half = intVal(req, "State", 2);
        Integer pointDetailId = req.has("RoutePointDetailId") && !req.get("RoutePointDetailId").isJsonNull()
                ? intVal(req, "RoutePointDetailId", 0) : null;

        List<State.Assignment> targets = new ArrayList<>();
        for (State.Assignment assignment : sortedAssignments(student)) {
            boolean morning = state.route(assignment.routeId).morning;
            if (pointDetailId != null && assignment.pointDetailId != pointDetailId) continue;
            if (half == 0 && !morning || half == 1 && morning) continue;
            targets.add(assignment);
        }
        if (targets.isEmpty()) return result(-3, "Servis bulunamadı");

        JsonElement times = req.get("DateTimes");
        if (times == null || !times.isJsonArray() || times.getAsJsonArray().size() == 0) {
            return result(-2, "Tarih bilgisi bulunamadı");
        }
        List<String> days = new ArrayList<>();
        List<Boolean> statuses = new ArrayList<>();
        for (JsonElement element : times.getAsJsonArray()) {
            JsonObject time = element.getAsJsonObject();
            LocalDate date = date(str(time, "DateTime"));
            if (date == null || date.isBefore(LocalDate.now())) return result(-2, "Geçersiz tarih");
            days.add(date.format(State.DAY));
            statuses.add(bool(time, "Status", false));
        }
        for (State.Assignment assignment : targets) {
            for (int i = 0; i < days.size(); i++) {
                if (goState) assignment.absent.put(days.get(i), statuses.get(i));
                else assignment.notify.put(days.get(i), statuses.get(i));
            }
        }
        return result(0, "İşleminiz kaydedildi");
    }

    /** DailySettingsgoState: one absence flag (Status) for one stop (RoutePointDetailId) on one day. */
    private JsonObject dailyGoState(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        int serverId = intVal(req, "ServerId", -1);
        int pointDetailId = intVal(req, "RoutePointDetailId", -1);
        LocalDate date = date(str(req, "DateTime"));
        if (date == null || date.isBefore(LocalDate.now())) return result(-2, "Geçersiz tarih");
        for (State.Student student : parent.students) {
            if (student.serverId != serverId) continue;
            for (State.Assignment assignment : student.routes) {
                if (assignment.pointDetailId == pointDetailId) {
                    assignment.absent.put(date.format(State.DAY), bool(req, "Status", true));
                    return result(0, "İşleminiz kaydedildi");
                }
            }
        }
        return result(-3, "Servis bulunamadı");
    }

    // ---- notifications, camera, home point, photos ----

    private JsonObject getNotification(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        JsonArray list = new JsonArray();
        for (State.Notification notification : parent.notifications) {
            JsonObject inner = new JsonObject();
            inner.add("data", notification.data);
            JsonObject outer = new JsonObject();
            outer.add("data", inner);
            list.add(outer.toString());
        }
        JsonObject notifications = result(0, "");
        notifications.add("Notifications", list);
        return notifications;
    }

    private JsonObject getCamera(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        int vehicleId = intVal(req, "VehicleId", -1);
        if (!servesParent(parent, vehicleId)) return result(-1, "Araç bulunamadı");
        State.Camera camera = state.cameraOfVehicle(vehicleId);
        if (camera == null) return result(-2, "Araçta kamera bulunmamaktadır");
        JsonObject info = new JsonObject();
        info.addProperty("CameraIpId", camera.cameraIpId);
        info.addProperty("CameraTypeId", camera.cameraTypeId);
        info.addProperty("CameraIp", camera.cameraIp);
        JsonObject result = result(0, "");
        result.add("CameraInfo", info);
        return result;
    }

    /** True when the vehicle drives one of the parent's students' routes (temp ones included). */
    boolean servesParent(State.Parent parent, int vehicleId) {
        for (State.Student student : parent.students) {
            for (State.Assignment assignment : student.routes) {
                State.Route route = state.route(assignment.routeId);
                if (route != null && route.vehicleId == vehicleId) return true;
            }
            if (student.tempRouteId != null) {
                State.Route route = state.route(student.tempRouteId);
                if (route != null && route.vehicleId == vehicleId) return true;
            }
        }
        return false;
    }

    private JsonObject updateCoordinate(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        Double lat = dbl(req, "Lat");
        Double lon = dbl(req, "Lon");
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return result(-1, "Konum bilgisi hatalı");
        }
        parent.homeLat = lat;
        parent.homeLon = lon;
        return result(0, "Ev konumunuz kaydedildi");
    }

    private JsonObject imageRemove(JsonObject req) {
        State.Parent parent = auth(req, "PhoneNumber", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        String fileName = str(req, "FileName");
        if (fileName == null) return result(-1, "Dosya adı bulunamadı");
        fileName = fileName.replace(".jpg", "");
        for (State.Student student : parent.students) {
            if (student.imageName().equals(fileName)) {
                if (state.photos.remove(fileName) == null) return result(-2, "Fotoğraf bulunamadı");
                return result(0, "Fotoğraf silindi");
            }
        }
        return result(-1, "Öğrenci bulunamadı");
    }

    /** /Api/Image: stores the photo under its upload name; "1" when stored, "0" otherwise. */
    public String storePhoto(String name, byte[] bytes) {
        if (name == null || bytes == null || bytes.length == 0) return "0";
        String imageName = name.trim().replace(".jpg", "");
        Matcher matcher = IMAGE_NAME.matcher(imageName);
        if (!matcher.matches() || state.studentOfImage(imageName) == null) return "0";
        state.photos.put(imageName, bytes);
        return "1";
    }

    // ---- temp routes and reservations ----

    private JsonObject getTempRoutes(JsonObject req) {
        State.Parent parent = auth(req, "PhoneNumber", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        State.Student student = student(parent, str(req, "Name"), null);
        if (student == null) return result(-1, "Personel bulunamadı");

        JsonArray routes = new JsonArray();
        for (State.Route route : state.routes) {
            if (!route.temp || route.serverId != student.serverId) continue;
            JsonObject item = new JsonObject();
            item.addProperty("RouteId", route.routeId);
            item.addProperty("RouteName", route.name);
            item.addProperty("StartTime", route.startTime);
            item.addProperty("EndTime", route.endTime);
            item.addProperty("Status", route.status);
            if (route.shiftType != null) item.addProperty("ShiftType", route.shiftType);
            item.addProperty("CustomerId", route.customerId);
            item.addProperty("ServerId", route.serverId);
            routes.add(item);
        }
        JsonObject result = result(0, "");
        State.Route current = student.tempRouteId == null ? null : state.route(student.tempRouteId);
        if (current != null) {
            result.addProperty("RoutePointRouteTempDataName", current.name);
            result.addProperty("RoutePointRouteTempRouteId", String.valueOf(current.routeId));
        }
        result.add("Routes", routes);
        return result;
    }

    private JsonObject addTempRoute(JsonObject req) {
        State.Parent parent = auth(req, "PhoneNumber", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        State.Student student = student(parent, str(req, "StudentName"), null);
        if (student == null) return result(-1, "Personel bulunamadı");
        State.Route route = state.route(intVal(req, "RouteId", -1));
        if (route == null || !route.temp || !route.status || route.serverId != student.serverId) {
            return result(-2, "Servis bulunamadı");
        }
        String today = LocalDate.now().format(State.DAY);
        for (State.Reservation reservation : state.reservations) {
            if (reservation.phone.equals(parent.phone) && reservation.studentName.equals(student.name)
                    && reservation.routeId == route.routeId && reservation.date.equals(today)) {
                return result(-3, "Bu servis için bugün kaydınız bulunmaktadır");
            }
        }
        boolean cancelActive = intVal(req, "CancelActiveRoute", 0) == 1;
        if (cancelActive) {
            for (State.Assignment assignment : student.routes) {
                State.Route own = state.route(assignment.routeId);
                if (own != null && !own.temp && own.morning == route.morning) assignment.absent.put(today, true);
            }
        }
        State.Reservation reservation = new State.Reservation();
        reservation.phone = parent.phone;
        reservation.studentName = student.name;
        reservation.routeId = route.routeId;
        reservation.date = today;
        reservation.cancelActiveRoute = cancelActive;
        state.reservations.add(reservation);
        student.tempRouteId = route.routeId;
        return result(0, "Kaydınız alınmıştır");
    }

    // ---- settings ----

    private JsonObject getBackupPhone(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        if (parent.backupPhone == null || parent.backupPhone.isEmpty()) {
            return result(-8, "Yedek telefon numarası bulunmamaktadır");
        }
        JsonObject result = result(0, "");
        result.addProperty("BackupPhoneNumber", parent.backupPhone);
        return result;
    }

    private JsonObject setBackupPhone(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        String number = str(req, "BackupPhoneNumber");
        if (number == null || !number.matches("\\d{11}")) return result(-1, "Telefon numarası hatalı");
        if (number.equals(parent.phone)) return result(-2, "Yedek numara kendi numaranız olamaz");
        parent.backupPhone = number;
        return result(0, "Yedek telefon numarası kaydedildi");
    }

    /** Step 1 (smsCode ""): sends a code to the new number. Step 2: the code makes it the notification phone. */
    private JsonObject notificationNumber(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        String number = phone(str(req, "notificationNumber"));
        String code = str(req, "smsCode");
        if (number == null || !number.matches("\\d{11}")) return result(-1, "Telefon numarası hatalı");
        if (code == null || code.isEmpty()) {
            String newCode = newCode();
            state.smsCodes.put(number, newCode);
            parent.pendingNotificationPhone = number;
            sms(number, "ServisCell doğrulama kodunuz: " + newCode);
            JsonObject result = result(0, "Doğrulama kodu gönderildi");
            result.addProperty("SmsCode", newCode);
            return result;
        }
        if (!number.equals(parent.pendingNotificationPhone) || !code.equals(state.smsCodes.get(number))) {
            return result(-2, "Doğrulama kodu hatalı");
        }
        state.smsCodes.remove(number);
        parent.pendingNotificationPhone = null;
        parent.notificationPhone = number;
        return result(0, "Bildirim numaranız değiştirildi");
    }

    private JsonObject notificationStatus(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        String half = str(req, "morningEvening");
        boolean status = bool(req, "status", true);
        if ("sabah".equals(half)) parent.notiMorning = status;
        else if ("aksam".equals(half)) parent.notiEvening = status;
        else return result(-1, "Sabah/akşam bilgisi hatalı");
        return result(0, "Bildirim durumu değiştirildi");
    }

    private JsonObject updateMail(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        String mail = str(req, "mail");
        if (mail == null) return result(-1, "E-posta bulunamadı");
        if (!mail.isEmpty() && !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return result(-2, "E-posta adresi hatalı");
        parent.email = mail;
        return result(0, "E-posta adresiniz kaydedildi");
    }

    private JsonObject changePassword(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        String newPassword = str(req, "NewPassword");
        if (newPassword == null || newPassword.length() < 4) return result(-1, "Şifre en az 4 karakter olmalı");
        parent.password = newPassword;
        return result(0, "Şifreniz değiştirildi");
    }

    private JsonObject deviceLanguage(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        String language = str(req, "DeviceLanguage");
        if (language == null || language.isEmpty()) return result(-1, "Dil bilgisi bulunamadı");
        parent.language = language;
        return result(0, "Dil değiştirildi");
    }

    private JsonObject updateSound(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        String sound = str(req, "SoundName");
        if (sound == null || sound.isEmpty()) return result(-1, "Ses bilgisi bulunamadı");
        parent.sound = decode(sound);
        return result(0, "Bildirim sesi değiştirildi");
    }

    /** Students [{Distance, Name, IsMorning}]: the notification distance of each named student. */
    private JsonObject distanceChange(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        JsonElement list = req.get("Students");
        if (list == null || !list.isJsonArray()) return result(-1, "Öğrenci bilgisi bulunamadı");
        List<State.Student> students = new ArrayList<>();
        List<Integer> distances = new ArrayList<>();
        List<Boolean> mornings = new ArrayList<>();
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            State.Student student = student(parent, str(item, "Name"), null);
            int distance = intVal(item, "Distance", -1);
            if (student == null) return result(-2, "Öğrenci bulunamadı");
            if (distance < 0) return result(-3, "Mesafe bilgisi hatalı");
            students.add(student);
            distances.add(distance);
            mornings.add(bool(item, "IsMorning", true));
        }
        for (int i = 0; i < students.size(); i++) {
            if (mornings.get(i)) students.get(i).distance = distances.get(i);
            else students.get(i).distanceEvening = distances.get(i);
        }
        return result(0, "Bildirim mesafeleri değiştirildi");
    }

    // ---- pre-registration accounts ----

    /** Password of the pre-registration account of a phone: a pre-registration user or a parent. */
    private String prePassword(String phone) {
        State.PreUser user = state.preUser(phone);
        if (user != null) return user.password;
        State.Parent parent = state.parent(phone);
        return parent == null ? null : parent.password;
    }

    /** Phone of a valid PhoneNumber/Password pair of a pre-registration account, or null. */
    private String preAuth(JsonObject req, String phoneKey) {
        String phone = phone(str(req, phoneKey));
        String password = prePassword(phone);
        return password != null && password.equals(str(req, "Password")) ? phone : null;
    }

    private JsonObject preLogin(JsonObject req) {
        return preAuth(req, "PhoneNumber") == null ? result(-1, "Kullanıcı bilgileriniz yanlış") : result(0, "");
    }

    private JsonObject isHavePhoneNumber(JsonObject req) {
        String phone = phone(str(req, "PhoneNumber"));
        if (phone == null) return result(-1, "Telefon numarası bulunamadı");
        JsonObject result = result(0, "");
        result.addProperty("Have", prePassword(phone) != null);
        return result;
    }

    private JsonObject sendCode(JsonObject req) {
        String phone = phone(str(req, "PhoneNumber"));
        if (phone == null || !phone.matches("\\d{11}")) return result(-1, "Telefon numarası hatalı");
        String code = newCode();
        state.smsCodes.put(phone, code);
        sms(phone, "ServisCell doğrulama kodunuz: " + code);
        JsonObject result = result(0, "");
        result.addProperty("SmsCode", code);
        return result;
    }

    private JsonObject addPreLoginUser(JsonObject req) {
        String phone = phone(str(req, "PhoneNumber"));
        String password = str(req, "Password");
        if (phone == null || !phone.matches("\\d{11}")) return result(-1, "Telefon numarası hatalı");
        if (prePassword(phone) != null) return result(-2, "Bu telefon numarası ile kayıt bulunmaktadır");
        if (!state.smsCodes.containsKey(phone)) return result(-3, "Telefon numarası doğrulanmadı");
        if (password == null || password.trim().length() < 4) return result(-4, "Şifreniz minimum 4 karakterden oluşmalı");
        State.PreUser user = new State.PreUser();
        user.phone = phone;
        user.password = password;
        user.email = str(req, "Email");
        state.preUsers.add(user);
        state.smsCodes.remove(phone);
        return result(0, "Kaydınız yapılmıştır");
    }

    private JsonObject preRemember(JsonObject req) {
        String phone = phone(str(req, "PhoneNumber"));
        String password = prePassword(phone);
        if (password == null) return result(-1, "Kaydınız bulunamadı");
        sms(phone, "ServisCell ön kayıt şifreniz: " + password);
        return result(0, "");
    }

    // ---- firms, places, price ----

    private JsonObject getPnrCode(JsonObject req) {
        if (preAuth(req, "PhoneNumber") == null) return result(-7, WRONG_USER);
        String code = str(req, "PnrCode");
        State.Firm firm = code == null ? null : state.firmByCode(code);
        if (firm == null) return result(-1, "Hatalı firma kodu");
        JsonObject point = new JsonObject();
        point.addProperty("Latitude", firm.schoolPoint.lat);
        point.addProperty("Longitude", firm.schoolPoint.lon);
        point.addProperty("SchoolName", firm.schoolPoint.name);
        point.addProperty("CustomerSchoolPointId", firm.schoolPoint.id);
        if (firm.schoolPoint.brotherhoodDiscount != null) {
            point.addProperty("BrotherhoodDiscount", firm.schoolPoint.brotherhoodDiscount);
        }
        JsonObject result = result(0, "");
        result.addProperty("CustomerTitle", firm.title);
        result.addProperty("CustomerId", firm.customerId);
        result.addProperty("CustomerCode", firm.code);
        result.addProperty("ServerId", firm.serverId);
        result.add("SchoolPoint", point);
        return result;
    }

    private JsonObject getCity() {
        JsonArray cities = new JsonArray();
        for (State.City city : state.cities) {
            JsonObject item = new JsonObject();
            item.addProperty("CityId", city.id);
            item.addProperty("CityName", city.name);
            cities.add(item);
        }
        JsonObject result = result(0, "");
        result.add("Cities", cities);
        return result;
    }

    private JsonObject getTown(JsonObject req) {
        State.City city = state.city(intVal(req, "CityId", -1));
        if (city == null) return result(-1, "İl bulunamadı");
        JsonArray towns = new JsonArray();
        for (State.Town town : city.towns) {
            JsonObject item = new JsonObject();
            item.addProperty("TownId", town.id);
            item.addProperty("TownName", town.name);
            towns.add(item);
        }
        JsonObject result = result(0, "");
        result.add("Towns", towns);
        return result;
    }

    private JsonObject getNeighborhood(JsonObject req) {
        State.Town town = state.town(intVal(req, "TownId", -1));
        if (town == null) return result(-1, "İlçe bulunamadı");
        JsonArray list = new JsonArray();
        for (State.Neighborhood neighborhood : town.neighborhoods) {
            JsonObject item = new JsonObject();
            item.addProperty("NeighborhoodId", neighborhood.id);
            item.addProperty("NeighborhoodName", neighborhood.name);
            list.add(item);
        }
        JsonObject result = result(0, "");
        result.add("Neighborhoods", list);
        return result;
    }

    /** Price of one student: the firm's base price plus its price per km of home-to-school distance. */
    private JsonObject priceCalculate(JsonObject req) {
        State.Firm firm = state.firm(intVal(req, "CustomerId", -1), intVal(req, "ServerId", -1));
        if (firm == null) return result(-1, "Firma bulunamadı");
        Double personLat = dbl(req, "PersonLatitude");
        Double personLon = dbl(req, "PersonLongitude");
        if (personLat == null || personLon == null || personLat == 0 && personLon == 0) {
            return result(-2, "Konum bilgisi bulunamadı");
        }
        double schoolLat = dbl(req, "SchoolLatitude") == null ? firm.schoolPoint.lat : dbl(req, "SchoolLatitude");
        double schoolLon = dbl(req, "SchoolLongitude") == null ? firm.schoolPoint.lon : dbl(req, "SchoolLongitude");
        double money = 0;
        if (firm.basePrice > 0) {
            double km = distanceMeters(schoolLat, schoolLon, personLat, personLon) / 1000.0;
            money = Math.round(firm.basePrice + firm.pricePerKm * km);
        }
        JsonObject result = result(0, "");
        result.addProperty("Money", money);
        result.addProperty("CertainRecord", firm.certainRecord);
        result.addProperty("SaveCreditCard", firm.saveCreditCard);
        return result;
    }

    // ---- banks and cards ----

    private JsonObject installment(JsonObject req, String baseUrl) {
        State.Firm firm = state.firm(intVal(req, "CustomerId", -1), intVal(req, "ServerId", -1));
        if (firm == null) return result(-1, "Firma bulunamadı");
        JsonArray installments = new JsonArray();
        for (int posId : firm.posIds) {
            State.Bank bank = state.bank(posId);
            if (bank == null) continue;
            JsonArray options = new JsonArray();
            for (State.Installment installment : bank.installments) {
                JsonObject option = new JsonObject();
                option.addProperty("InstallmentNumber", installment.number);
                option.addProperty("Rate", installment.rate);
                options.add(option);
            }
            JsonObject item = new JsonObject();
            item.addProperty("Guid", UUID.nameUUIDFromBytes(("pos-" + bank.posId).getBytes()).toString());
            item.addProperty("BankImage", baseUrl + "Images/Bank/" + bank.posId + ".png");
            item.addProperty("BankName", bank.name);
            item.addProperty("PosId", bank.posId);
            if (bank.specialRate != null) item.addProperty("SpecialRate", bank.specialRate);
            item.add("InstallmentOptions", options);
            installments.add(item);
        }
        JsonObject result = result(0, "");
        result.add("Installments", installments);
        return result;
    }

    private JsonObject creditCardType(JsonObject req) {
        State.Firm firm = state.firm(intVal(req, "CustomerId", -1), intVal(req, "ServerId", -1));
        if (firm == null) return result(-1, "Firma bulunamadı");
        String first6 = str(req, "CreditcardFirst6");
        for (int posId : firm.posIds) {
            State.Bank bank = state.bank(posId);
            State.Bin bin = bank == null ? null : bin(bank, first6);
            if (bin != null) {
                JsonObject result = result(0, "");
                result.addProperty("PosId", bank.posId);
                result.addProperty("BankName", bank.name);
                if (bin.dkk != null) result.addProperty("DKK", bin.dkk);
                result.addProperty("CardType", bin.cardType);
                return result;
            }
        }
        JsonObject result = result(-2, "Kart bilgisi bulunamadı");
        result.addProperty("PosId", 0);
        return result;
    }

    private static State.Bin bin(State.Bank bank, String number) {
        if (number == null || number.length() < 6) return null;
        for (State.Bin bin : bank.bins) {
            if (number.startsWith(bin.bin)) return bin;
        }
        return null;
    }

    // ---- pre-records and payment ----

    private JsonObject addPreRecord(JsonObject req) {
        String phone = preAuth(req, "UserPhoneNumber");
        if (phone == null) return result(-7, WRONG_USER);
        JsonObject customer = obj(req, "CustomerInfo");
        State.Firm firm = customer == null ? null
                : state.firm(intVal(customer, "CustomerId", -1), intVal(customer, "ServerId", -1));
        if (firm == null) return result(-1, "Firma bulunamadı");
        JsonElement persons = req.get("PreStudentPersons");
        if (persons == null || !persons.isJsonArray() || persons.getAsJsonArray().size() == 0) {
            return result(-2, "Öğrenci bilgisi bulunamadı");
        }
        int payTypeId = intVal(req, "PayTypeId", 0);
        boolean onlyRecord = bool(req, "OnlyRecord", false);
        boolean card = !onlyRecord && (payTypeId == 1 || payTypeId == 6);

        State.Payment payment = null;
        if (card) {
            String error = checkCard(req, firm);
            if (error != null) return result(-4, error);
            Double money = dbl(req, "Money");
            if (money == null || money <= 0) return result(-5, "Ödeme tutarı bulunamadı");
            payment = new State.Payment();
            payment.id = ++state.nextId;
            payment.phone = phone;
            payment.posId = intVal(req, "PosId", 0);
            payment.payTypeId = payTypeId;
            payment.amount = money;
            payment.installmentCount = req.has("InstallmentCount") ? intVal(req, "InstallmentCount", 1) : null;
            payment.cardHolder = str(req, "CreditCardUser");
            String number = str(req, "CreditCardNo");
            payment.maskedCardNo = number.substring(0, 6) + "******" + number.substring(12);
        }

        String groupId = UUID.randomUUID().toString();
        List<State.PreRecord> records = new ArrayList<>();
        double total = 0;
        JsonObject price = obj(req, "PrePriceCalculate");
        Double priceMoney = price == null ? null : dbl(price, "Money");
        for (JsonElement element : persons.getAsJsonArray()) {
            JsonObject person = element.getAsJsonObject();
            String name = str(person, "StudentNameSurname");
            if (name == null || name.trim().isEmpty()) return result(-2, "Öğrenci adı bulunamadı");
            State.PreRecord record = new State.PreRecord();
            record.studentId = ++state.nextId;
            record.groupId = groupId;
            record.phone = phone;
            record.customerId = firm.customerId;
            record.serverId = firm.serverId;
            record.studentName = name.trim();
            record.tc = str(person, "TCKimlikNo");
            record.gender = str(person, "Gender");
            record.classInfo = person.has("ClassInfo") ? intVal(person, "ClassInfo", 0) : null;
            record.payTypeId = payTypeId;
            record.installmentCount = card ? payment.installmentCount : null;
            Double discounted = dbl(person, "BrotherhoodDiscountMoney");
            record.discountPrice = discounted != null ? discounted : dbl(person, "Money");
            record.priceCalculate = priceMoney != null && priceMoney > 0;
            record.parent = obj(req, "Parent");
            record.address = obj(req, "Address");
            record.mapCoordinate = obj(req, "MapCoordinate");
            record.payDay = req.has("PayDay") ? intVal(req, "PayDay", 0) : null;
            if (record.discountPrice != null) total += record.discountPrice;
            records.add(record);
        }
        String url3d = null;
        if (payment != null) {
            payment.groupId = groupId;
            payment.coveredPrice = bool(req, "ManuelPay", false) && dbl(req, "ManuelPayMoney") != null
                    ? dbl(req, "ManuelPayMoney") : total;
            if (payTypeId == 1 && total > 0) {
                for (State.PreRecord record : records) {
                    if (record.discountPrice != null) {
                        record.creditCardPrice = Math.round(record.discountPrice * payment.amount / total * 100) / 100.0;
                    }
                }
            }
            state.payments.add(payment);
            url3d = StubServer.PAYMENT_ROOT + "/api/CreditCard3d?paymentId=" + payment.id;
        }
        state.preRecords.addAll(records);
        JsonObject result = result(0, "Kaydınız alınmıştır");
        if (url3d != null) result.addProperty("Url3d", url3d);
        return result;
    }

    /** The card fields of AddPreRecord checked against the firm's banks; null when they are usable. */
    private String checkCard(JsonObject req, State.Firm firm) {
        String number = str(req, "CreditCardNo");
        String month = str(req, "CreditCardMount");
        String year = str(req, "CreditCardYear");
        String cvc = str(req, "CreditCardCVC");
        if (number == null || !number.matches("\\d{16}")) return "Kart numarası hatalı";
        if (cvc == null || !cvc.matches("\\d{3,4}")) return "Güvenlik kodu hatalı";
        if (month == null || year == null || !month.matches("\\d{1,2}") || !year.matches("\\d{4}")) {
            return "Son kullanma tarihi hatalı";
        }
        int m = Integer.parseInt(month);
        int y = Integer.parseInt(year);
        LocalDate now = LocalDate.now();
        if (m < 1 || m > 12 || y < now.getYear() || y == now.getYear() && m < now.getMonthValue()) {
            return "Kartın son kullanma tarihi geçmiş";
        }
        int posId = intVal(req, "PosId", -1);
        State.Bank bank = firm.posIds.contains(posId) ? state.bank(posId) : null;
        if (bank == null || bin(bank, number) == null) return "Kart bu banka ile eşleşmiyor";
        return null;
    }

    /** Called by the 3-D page once the bank stand-in has answered. */
    void settlePayment(State.Payment payment, boolean approved) {
        payment.status = approved ? "paid" : "unpaid";
        if (!approved) return;
        double left = payment.coveredPrice;
        for (State.PreRecord record : state.preRecords) {
            if (!record.groupId.equals(payment.groupId) || record.discountPrice == null) continue;
            double due = record.discountPrice - record.paidMoney;
            double pay = Math.min(due, left);
            if (pay <= 0) continue;
            record.paidMoney += pay;
            left -= pay;
            record.paid = record.paidMoney >= record.discountPrice;
        }
    }

    private JsonObject getPreRecords(JsonObject req) {
        String phone = preAuth(req, "PhoneNumber");
        if (phone == null) return result(-7, WRONG_USER);
        JsonArray list = new JsonArray();
        for (State.PreRecord record : state.preRecords) {
            if (!record.phone.equals(phone)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("Confirmation", record.confirmation);
            item.addProperty("CustomerId", record.customerId);
            item.addProperty("PriceCalculate", record.priceCalculate);
            if (record.discountPrice != null) item.addProperty("DiscountPrice", record.discountPrice);
            item.addProperty("GroupId", record.groupId);
            if (record.installmentCount != null) item.addProperty("InstallmentCount", record.installmentCount);
            item.addProperty("Paid", record.paid);
            item.addProperty("PayTypeId", record.payTypeId);
            item.addProperty("ServerId", record.serverId);
            item.addProperty("StudentId", record.studentId);
            item.addProperty("StudentName", record.studentName);
            if (record.creditCardPrice != null) item.addProperty("CreditCardPrice", record.creditCardPrice);
            item.addProperty("PaidMoney", record.paidMoney);
            if (record.tc != null) item.addProperty("TC", record.tc);
            list.add(item);
        }
        JsonObject result = result(0, "");
        result.add("PreRecords", list);
        return result;
    }

    // ---- weather ----

    /** api/GetWeatherByCityName/Post: Phone, Password, City. */
    public JsonObject weather(JsonObject req) {
        State.Parent parent = auth(req, "Phone", "Password");
        if (parent == null) return result(-7, WRONG_USER);
        String name = str(req, "City");
        State.City city = name == null ? null : state.city(name);
        if (city == null) return result(-1, "Şehir bulunamadı");
        JsonObject result = result(0, "");
        result.addProperty("Degree", String.valueOf(city.degree));
        result.addProperty("WeatherTypeCode", city.weatherCode);
        result.addProperty("City", city.name);
        result.addProperty("sicaklik", city.degree);
        result.addProperty("nem", city.humidity);
        result.addProperty("hadiseKodu", city.weatherCode);
        return result;
    }

    // ---- helpers ----

    State.Parent auth(JsonObject req, String phoneKey, String passwordKey) {
        State.Parent parent = state.parent(phone(str(req, phoneKey)));
        return parent != null && parent.password.equals(str(req, passwordKey)) ? parent : null;
    }

    /** A parent's student by (URL-encoded or plain) name, optionally of one server. */
    private State.Student student(State.Parent parent, String name, String serverId) {
        if (name == null) return null;
        String plain = State.lower(name.trim());
        String decoded = State.lower(decode(name).trim());
        for (State.Student student : parent.students) {
            if (serverId != null && !serverId.equals(String.valueOf(student.serverId))) continue;
            String own = State.lower(student.name);
            if (own.equals(plain) || own.equals(decoded)) return student;
        }
        return null;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Phones are kept as 11 digits starting with 0; a 10-digit one gets its 0. */
    static String phone(String phone) {
        if (phone == null) return null;
        String digits = phone.trim();
        return digits.length() == 10 && digits.startsWith("5") ? "0" + digits : digits;
    }

    private static LocalDate date(String text) {
        if (text == null) return null;
        Matcher matcher = DATE.matcher(text);
        if (!matcher.find()) return null;
        try {
            return LocalDate.of(Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(1)));
        } catch (DateTimeException e) {
            return null;
        }
    }

    private String newCode() {
        return String.format(Locale.ROOT, "%04d", random.nextInt(10000));
    }

    void sms(String phone, String text) {
        state.smsLog.add(phone + ": " + text);
        System.out.println("SMS to " + phone + ": " + text);
    }

    static JsonObject result(int id, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("ResultId", id);
        result.addProperty("ResultMessage", message);
        return result;
    }

    static String str(JsonObject obj, String key) {
        JsonElement element = obj == null ? null : obj.get(key);
        if (element == null || element.isJsonNull()) return null;
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    static int intVal(JsonObject obj, String key, int fallback) {
        String text = str(obj, key);
        if (text == null) return fallback;
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static Double dbl(JsonObject obj, String key) {
        String text = str(obj, key);
        if (text == null) return null;
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean bool(JsonObject obj, String key, boolean fallback) {
        JsonElement element = obj == null ? null : obj.get(key);
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) return fallback;
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        String text = primitive.getAsString().trim();
        return text.equalsIgnoreCase("true") || text.equals("1");
    }

    private static JsonObject obj(JsonObject obj, String key) {
        JsonElement element = obj.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
