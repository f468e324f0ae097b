// Stand-in for the app's SOAP backend: a small in-process server keeping drivers, duties and trips in memory.
package com.fentenia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves the SOAP 1.2 operations of ClientService under http://127.0.0.1:PORT/services/ from state loaded
 * from stubs/server/seed.xml (or the file named by the system property "fentenia.seed"). Every request is
 * recorded, the token of every call that sends one is checked, and each operation answers from and writes
 * into that state. A duty is a map of the Duty elements the app reads plus internal keys (driver, state,
 * rates, trip readings, "photo:TYPE", "extra:TYPE", "otp:TYPE", ...).
 */
public final class BackendStub {
    static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy"), HM = DateTimeFormatter.ofPattern("HH:mm");
    static final int OTP_MINUTES = 10;
    /** The Duty elements the app maps, written in this order. */
    private static final List<String> DUTY = List.of("Booking_number", "Booking_Status", "Guest_name", "Guest_mobile",
            "Company_name", "Booker_name", "Customer_type", "Package", "Rate", "city", "Pickup_place", "Pickup_date",
            "Pickup_time", "lat", "lon", "service_location", "service_geo_location", "Final_lat", "Final_lng", "Garage_Lat",
            "Garage_Lon", "Route", "Special_instruction", "ds_no", "App_Based", "isOTPBased", "startOtp", "endOtp",
            "Callbutton", "signature", "isRunningDetailsRequired", "isLatLonRequired", "gtrack", "Locatiot_out_time", "Toll",
            "InterStateTax", "Total_KM", "Total_HRS");
    /** Seed attributes a TNC booking inherits from the duty it follows. */
    private static final List<String> KEEP = List.of("driver", "hours", "kms", "hr_rate", "km_rate", "tax");
    private static final Set<String> NO_TOKEN = Set.of("TNC_Status", "Check_photos_upload", "Update_Time", "App_Version",
            "Login_validate", "Forgot_Password");
    private static final Set<String> NO_REPLY = Set.of("SendData", "updateDriverBehavoiur", "Map_upload");
    private static final Set<String> NEEDS_DUTY = Set.of("Image_upload", "Special_Instruction", "UpdateLocationOutStatus",
            "Booking_status", "Amenities_Status", "UpdateTripStatus", "StartTripReading", "Signature_upload", "End_Trip",
            "Extras_Upload", "Get_Customer_Bill", "Skip_Photo", "TNC_Status", "Update_Time", "TNC_CreateBooking",
            "Check_photos_upload", "Location_Out_Status", "ETR_Status", "Skip_OTP", "ResendOtp", "SaveLatLonArray",
            "TotalKMS_Time");
    private static BackendStub shared;

    private final Map<String, Map<String, String>> drivers = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> duties = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final Map<String, String> app = new HashMap<>();
    private final Random random = new Random();
    private final String url;

    private BackendStub() {
        reset();
        url = "http://127.0.0.1:" + start("/services/", this::serve).getAddress().getPort() + "/services/";
    }

    /** The process-wide instance; the first call starts it and sets "fentenia.backend.url". */
    public static synchronized BackendStub shared() {
        if (shared == null) {
            shared = new BackendStub();
            System.setProperty("fentenia.backend.url", shared.url);
        }
        return shared;
    }

    public String url() {
        return url;
    }

    /** Reloads the seed: fresh drivers and duties, no tokens, no recorded requests. */
    public synchronized void reset() {
        drivers.clear();
        duties.clear();
        tokens.clear();
        requests.clear();
        app.clear();
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("fentenia.seed", "stubs/server/seed.xml")))) {
            Element root = parse(in).getDocumentElement();
            app.putAll(attrs(root));
            for (Element e : children(root)) {
                Map<String, String> m = attrs(e);
                if (e.getTagName().equals("driver")) {
                    drivers.put(m.get("mobile"), m);
                } else {
                    m.putAll(fields(e));
                    resolve(m);
                    duties.put(m.get("Booking_number"), m);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Issues a fresh token for a seeded driver (replacing the old one), as Login_validate does. */
    public synchronized String login(String mobile) {
        if (!drivers.containsKey(mobile)) throw new IllegalArgumentException("No driver " + mobile);
        tokens.values().remove(mobile);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, mobile);
        return token;
    }

    /** A copy of the duty's fields and internal state, or null. */
    public synchronized Map<String, String> duty(String bookingNo) {
        Map<String, String> d = duties.get(bookingNo);
        return d == null ? null : new LinkedHashMap<>(d);
    }

    /** Changes one duty field; a relative Pickup_date/Pickup_time ("today+1", "+10m") is resolved against now. */
    public synchronized void setDuty(String bookingNo, String field, String value) {
        Map<String, String> d = duties.get(bookingNo);
        d.put(field, value);
        resolve(d);
    }

    /** Dispatch cancels the duty: Booking_Status "Cancelled", and Booking_status answers SUCCESS. */
    public synchronized void voidDuty(String bookingNo) {
        duties.get(bookingNo).put("Booking_Status", "Cancelled");
    }

    /** The fields of every request received with this operation element, oldest first. */
    public synchronized List<Map<String, String>> requests(String element) {
        return new ArrayList<>(requests.getOrDefault(element, List.of()));
    }

    private void serve(HttpExchange ex) throws IOException {
        String xml;
        int code = 200;
        try {
            Element body = children(parse(ex.getRequestBody()).getDocumentElement()).stream()
                    .filter(e -> "Body".equals(e.getLocalName())).findFirst().orElseThrow();
            Element op = children(body).get(0);
            String name = op.getLocalName();
            xml = envelope(name, op.getNamespaceURI(), answer(name, ex.getRequestURI().getPath(), fields(op)));
        } catch (Exception e) {
            code = 500;
            xml = "<soap:Envelope xmlns:soap=\"" + SOAP12 + "\"><soap:Body><soap:Fault><soap:Code><soap:Value>soap:Sender"
                    + "</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">" + esc(String.valueOf(e))
                    + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>";
        }
        send(ex, code, "application/soap+xml; charset=utf-8", xml);
    }

    /** The result fields for one call, or null for operations the app has no response element for. */
    private synchronized Map<String, Object> answer(String op, String path, Map<String, String> f) {
        requests.computeIfAbsent(op, k -> new ArrayList<>()).add(f);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Requestkey", op.equals("Image_upload") ? "Upload_Car_Images" : op);
        String mobile = tokens.get(first(f, "Token", "token"));
        if (mobile == null && !NO_TOKEN.contains(op)) return NO_REPLY.contains(op) ? null : fail(r, "Invalid Token Number.");
        Map<String, String> me = drivers.get(mobile);
        Map<String, String> d = duties.get(first(f, "BookingNo", "BookingNumber", "booking_no", "Booking_no"));
        if (d != null && mobile != null && !mobile.equals(d.get("driver"))) d = null;
        if (d == null && NEEDS_DUTY.contains(op)) return fail(r, "Invalid Booking Number.");
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
        switch (op) {
            case "Login_validate":
                me = drivers.get(f.get("User_mobile"));
                if (me == null || !me.get("password").equals(f.get("Password"))) return fail(r, "Invalid mobile number or password.");
                return issue(r, me, "Login successful.");
            case "Driver_Car_Validate":
                return issue(r, me, "Login refreshed.");
            case "Forgot_Password":
                return drivers.containsKey(first(f, "Reg_Phone", "User_mobile"))
                        ? ok(r, "Your password has been sent to your registered mobile number.")
                        : fail(r, "This mobile number is not registered.");
            case "Log_out":
                tokens.values().remove(mobile);
                return ok(r, "Logged out successfully.");
            case "Update_Driver_Status":
                me.put("duty_status", f.get("Status"));
                return ok(r, "You are " + f.get("Status") + " now.");
            case "Booking_info":
                if (path.endsWith("requestRemainingExtras")) {
                    return list(r, mobile, x -> done(x) && !x.containsKey("extras"), "No duties are waiting for extras.");
                }
                return list(r, mobile, x -> String.valueOf(x.get("state")).equals(f.get("Status")), "No duties found");
            case "No_Pic_Booking_info":
                return list(r, mobile, x -> done(x) && !photosDone(x), "No duties are waiting for photos.");
            case "No_Amenities_Booking":
                return list(r, mobile, x -> done(x) && !x.containsKey("amenities"), "No duties are waiting for amenities.");
            case "UpdateTripStatus":
                return tripStatus(r, d, first(f, "tripstatus", "Status"), now);
            case "Location_Out_Status": {
                if (!active(d)) return fail(r, "This duty is not accepted.");
                LocalDateTime at = pickupAt(d);
                return at == null || Duration.between(LocalDateTime.now(), at).toMinutes() <= 120
                        ? ok(r, "You can go for location out.") : fail(r, "Location out opens 2 hours before pickup.");
            }
            case "UpdateLocationOutStatus":
                if (!active(d)) return fail(r, "This duty is not accepted.");
                d.put("Locatiot_out_time", now);
                d.put("out_lat", f.get("location_out_lat"));
                d.put("out_lon", f.get("location_out_lon"));
                d.put("tripstatus", "LocationOut");
                return ok(r, "Location out done.");
            case "Check_photos_upload":
                return photosDone(d) ? ok(r, "All photos are uploaded.")
                        : fail(r, "Please upload all photos, body temperature & self declaration.");
            case "Image_upload": {
                String type = first(f, "Photo_type"), v = first(f, "data", "image");
                boolean photo = !"body_temperature".equals(type) && !"self_declaration".equals(type);
                if (type == null || v == null) return fail(r, "Nothing to upload.");
                if (!photo && num(v) <= 0 && !v.equals("Yes")) return fail(r, "Invalid " + type + ".");
                d.put("photo:" + type, photo ? now : v);
                return ok(r, " uploaded successfully.");
            }
            case "Skip_Photo":
                d.put("photos_skipped", now);
                return ok(r, "Photos skipped.");
            case "Amenities_Status":
                for (String k : List.of("water", "newspaper", "tissue")) d.put("amenity:" + k, f.get(k));
                d.put("amenities", now);
                return ok(r, "Amenities saved.");
            case "Extras_Upload": {
                String type = first(f, "Type");
                if (type == null) return fail(r, "Extra type is missing.");
                d.put("extra:" + type, money(num(d.get("extra:" + type)) + num(f.get("Amount"))));
                d.put("extras", now);
                d.put("Toll", money(num(d.get("extra:Toll & Parking"))));
                d.put("InterStateTax", money(num(d.get("extra:InterState"))));
                return ok(r, type + " uploaded.");
            }
            case "Special_Instruction":
                r.put("SpecialInstruction", d.getOrDefault("Special_instruction", "N/A"));
                return ok(r, "Special instruction");
            case "StartTripReading": {
                if (!active(d)) return fail(r, "This duty is not accepted.");
                if (num(f.get("meterreading")) <= 0) return fail(r, "Invalid meter reading.");
                d.put("start_km", f.get("meterreading"));
                d.put("start_time", String.valueOf(System.currentTimeMillis()));
                d.put("start_lat", f.get("start_trip_lat"));
                d.put("start_lon", f.get("start_trip_lon"));
                d.put("tripstatus", "StartTrip");
                double km = roadKm(d.get("Garage_Lat"), d.get("Garage_Lon"), f.get("start_trip_lat"), f.get("start_trip_lon"));
                r.put("FromGarageKM", km < 0 ? f.getOrDefault("garage_start_KM", "0") : String.valueOf(Math.round(km)));
                return ok(r, "Trip started.");
            }
            case "End_Trip": {
                if (!d.containsKey("start_km") || done(d)) return fail(r, "The trip has not started.");
                double start = num(d.get("start_km")), end = num(f.get("meterreading"));
                long ms = System.currentTimeMillis() - Long.parseLong(d.get("start_time"));
                d.put("end_km", f.get("meterreading"));
                d.put("end_time", String.valueOf(System.currentTimeMillis()));
                d.put("Total_KM", money(end > start ? end - start : num(f.get("GpsPickUPToEndKM"))));
                d.put("Total_HRS", money(ms / 3_600_000.0));
                d.put("state", "Completed");
                d.put("tripstatus", "EndTrip");
                return ok(r, "Trip ended.");
            }
            case "Signature_upload":
                if (!done(d)) return fail(r, "The trip has not ended.");
                d.put("signed", now);
                d.put("rating", f.get("rating"));
                return ok(r, "Signature uploaded.");
            case "Get_Customer_Bill":
                return done(d) && d.containsKey("Total_KM") ? bill(r, d) : fail(r, "The bill is ready once the trip has ended.");
            case "Booking_status":
                return "Cancelled".equals(d.get("Booking_Status")) ? ok(r, "This duty has been cancelled.")
                        : fail(r, "This duty is still active.");
            case "TNC_Status": {
                Map<String, String> n = next(d);
                r.put("booking_status", n == null ? "no_booking" : first(n, "Pickup_time") == null ? "no_time" : "available");
                r.put("CurrentDuties", n == null ? List.of() : List.of(n));
                return ok(r, n == null ? "No next booking." : "Next booking " + n.get("Booking_number"));
            }
            case "TNC_CreateBooking": {
                LocalDateTime at = time(f.get("pickupdate") + " " + f.get("pickuptime"), "d/M/yyyy H:mm");
                if (at == null) return fail(r, "Invalid pickup date or time.");
                Map<String, String> n = new LinkedHashMap<>();
                for (String k : DUTY) if (d.containsKey(k)) n.put(k, d.get(k));
                for (String k : KEEP) n.put(k, d.get(k));
                for (String k : List.of("Total_KM", "Total_HRS", "Toll", "InterStateTax", "Locatiot_out_time")) n.remove(k);
                String no = String.valueOf(duties.keySet().stream().mapToLong(k -> (long) num(k)).max().orElse(0) + 1);
                n.put("Booking_number", no);
                n.put("Booking_Status", "Confirmed");
                n.put("state", "Accepted");
                n.put("Pickup_date", at.format(DMY) + " 00:00:00");
                n.put("Pickup_time", at.format(HM));
                duties.put(no, n);
                return ok(r, "Booking " + no + " created.");
            }
            case "Update_Time": {
                LocalDateTime at = time("01/01/2000 " + f.get("PickUpTime"), "dd/MM/yyyy H:mm");
                r.put("booking_status", at == null ? "FAILURE" : "SUCCESS");
                if (at == null) return fail(r, "Invalid pickup time.");
                d.put("Pickup_time", at.format(HM));
                return ok(r, "Pickup time updated.");
            }
            case "ETR_Status":
                d.put("etr", f.get("date") + " " + f.get("time"));
                return ok(r, "Expected release time saved.");
            case "ResendOtp":
                otp(r, d, f.getOrDefault("Type", "StartTrip"));
                return ok(r, "OTP sent to the guest.");
            case "Skip_OTP":
                d.put("otp_skipped:" + f.get("tripstatus"), now);
                return ok(r, "OTP skipped.");
            case "SaveLatLonArray":
            case "Upload_latlon":
            case "Upload_Missinglatlon": {
                String points = first(f, "latLon", "missingData");
                int n = points == null ? 1 : points.split("\\|").length;
                if (d != null) d.put("points", String.valueOf((int) num(d.get("points")) + n));
                return ok(r, n + " locations saved.");
            }
            case "TotalKMS_Time":
                r.put("Total_KM", d.get("Total_KM"));
                r.put("Total_Time", d.get("Total_HRS"));
                return ok(r, "Totals");
            case "App_Version":
                r.put("LatestVersion", app.get("latestVersion"));
                r.put("AppUrl", app.get("appUrl"));
                return ok(r, "Latest version " + app.get("latestVersion"));
            case "Save_Driver_Home":
                if (first(f, "home") == null) return fail(r, "Home location is missing.");
                me.put("home", f.get("home"));
                return ok(r, "Home location saved.");
            case "Driver_Camera_Prob":
                me.put("camera", f.get("Camera_status"));
                return ok(r, "Camera status saved: " + f.get("Camera_status"));
            case "CallMe_Status":
                me.put("call_me", now);
                return ok(r, "Our team will call you shortly.");
            case "SOS_Status":
                me.put("sos", now + " " + f.get("BookingNumber"));
                return ok(r, "SOS raised. Help is on the way.");
            case "Save_Driver_PhoneStatus":
                me.put("phone", f.get("Status"));
                return ok(r, "Phone status saved.");
            case "AppRunningDetails":
                me.put("running_details", f.get("running_details"));
                return ok(r, "Saved.");
            case "geoCage":
                if (d != null) d.put("geo:" + f.get("Status"), now);
                return ok(r, "Geo cage saved.");
            case "SendData":
                if (d != null) d.put("gtrack:" + f.get("tripstatus"), now);
                return null;
            case "updateDriverBehavoiur":
                me.put("behaviour:" + f.get("tripstatus"), now);
                return null;
            case "Map_upload":
                return null;
            default:
                throw new IllegalArgumentException("Unknown operation " + op);
        }
    }

    private Map<String, Object> tripStatus(Map<String, Object> r, Map<String, String> d, String status, String now) {
        if (status == null) return fail(r, "Trip status is missing.");
        r.put("tripstatus", status);
        if ("Cancelled".equals(d.get("Booking_Status"))) return fail(r, "This duty has been cancelled.");
        if (done(d)) return fail(r, "This duty is already closed.");
        switch (status) {
            case "Driver Accept Duty":
                d.put("state", "Accepted");
                break;
            case "Driver Have A Problem":
            case "Driver Cancel Duty":
                d.put("state", "Not Accepted");
                break;
            case "No Show":
                d.put("state", "Completed");
                d.put("Booking_Status", "No Show");
                break;
            case "Reached pickup point":
                if ("Yes".equalsIgnoreCase(String.valueOf(d.get("isOTPBased")).trim())) otp(r, d, "StartTrip");
                break;
            default: // CallGuest, CallTPT: only recorded
        }
        d.put("tripstatus", status);
        d.put("trip:" + status, now);
        return ok(r, status + " updated.");
    }

    private void otp(Map<String, Object> r, Map<String, String> d, String type) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        d.put("otp:" + type, otp);
        r.put("otp", otp);
        r.put("expirTimeInMinutes", String.valueOf(OTP_MINUTES));
    }

    private Map<String, Object> issue(Map<String, Object> r, Map<String, String> driver, String message) {
        r.put("Token", login(driver.get("mobile")));
        r.put("Driver_Name", driver.get("name"));
        r.put("Cab_number", driver.get("cab_number"));
        r.put("Cab_type", driver.get("cab_type"));
        return ok(r, message);
    }

    private Map<String, Object> list(Map<String, Object> r, String mobile, Predicate<Map<String, String>> which, String none) {
        List<Map<String, String>> l = duties.values().stream()
                .filter(x -> mobile.equals(x.get("driver")) && which.test(x)).collect(Collectors.toList());
        r.put("CurrentDuties", l);
        return l.isEmpty() ? fail(r, none) : ok(r, l.size() + " duties found.");
    }

    /** Bill from the package rate, the extra hours/kilometres over the package, service tax and the extras. */
    private Map<String, Object> bill(Map<String, Object> r, Map<String, String> d) {
        double rate = num(d.get("Rate")), km = num(d.get("Total_KM")), hrs = num(d.get("Total_HRS"));
        double kmTotal = Math.max(0, km - num(d.get("kms"))) * num(d.get("km_rate"));
        double hrTotal = Math.max(0, Math.ceil(hrs - num(d.get("hours")))) * num(d.get("hr_rate"));
        double tax = (rate + kmTotal + hrTotal) * num(d.get("tax")) / 100;
        double toll = num(d.get("Toll")), inter = num(d.get("InterStateTax")), others = d.entrySet().stream()
                .filter(e -> e.getKey().startsWith("extra:")).mapToDouble(e -> num(e.getValue())).sum() - toll - inter;
        r.put("Booking_no", d.get("Booking_number"));
        r.put("Date", d.getOrDefault("Pickup_date", "").split(" ")[0]);
        r.put("Basic_Rate", money(rate));
        r.put("Basic_total_amount", money(rate));
        r.put("Extra_Hrs_Rate", money(num(d.get("hr_rate"))));
        r.put("Extra_Hrs_total", money(hrTotal));
        r.put("Extra_Kms_Rate", money(num(d.get("km_rate"))));
        r.put("Extra_Kms_total", money(kmTotal));
        r.put("Toll_Parking", money(toll));
        r.put("Inter_state_tax", money(inter));
        r.put("Service_tax", money(tax));
        r.put("others", money(others));
        r.put("Total_Amount", money(rate + kmTotal + hrTotal + tax + toll + inter + others));
        return ok(r, "Bill for " + d.get("Total_KM") + " km and " + d.get("Total_HRS") + " hrs.");
    }

    /** The driver's next open duty after this one (earliest pickup first), or null. */
    private Map<String, String> next(Map<String, String> d) {
        return duties.values().stream()
                .filter(x -> x != d && d.get("driver").equals(x.get("driver")) && !done(x) && !"Cancelled".equals(x.get("Booking_Status")))
                .min(Comparator.comparing(x -> pickupAt(x) == null ? LocalDateTime.MAX : pickupAt(x))).orElse(null);
    }

    private static boolean done(Map<String, String> d) {
        return "Completed".equals(d.get("state"));
    }

    private static boolean active(Map<String, String> d) {
        return "Accepted".equals(d.get("state")) && !"Cancelled".equals(d.get("Booking_Status"));
    }

    /** 4 photos plus body temperature and self declaration, or skipped. */
    private static boolean photosDone(Map<String, String> d) {
        return d.containsKey("photos_skipped") || d.containsKey("photo:body_temperature") && d.containsKey("photo:self_declaration")
                && d.keySet().stream().filter(k -> k.startsWith("photo:")).count() >= 6;
    }

    private static LocalDateTime pickupAt(Map<String, String> d) {
        String date = d.getOrDefault("Pickup_date", "");
        return time(date.substring(0, Math.min(10, date.length())) + " " + d.getOrDefault("Pickup_time", "").replace("hrs", ":"),
                "dd/MM/yyyy H:mm");
    }

    private static double roadKm(String lat1, String lon1, String lat2, String lon2) {
        try {
            return MapsStub.km(Double.parseDouble(lat1), Double.parseDouble(lon1), Double.parseDouble(lat2),
                    Double.parseDouble(lon2)) * MapsStub.ROAD;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Turns a relative pickup ("today", "today+1"; time "+10m", "-2h", counted from now) into the app's formats. */
    private static void resolve(Map<String, String> d) {
        String date = d.getOrDefault("Pickup_date", ""), time = d.getOrDefault("Pickup_time", "");
        LocalDate day = date.startsWith("today") ? LocalDate.now().plusDays(date.length() > 5 ? Long.parseLong(date.substring(5)) : 0) : null;
        if (time.matches("[+-]\\d+[mh]")) {
            LocalDateTime at = LocalDateTime.of(day != null ? day : LocalDate.now(), LocalTime.now().withSecond(0).withNano(0))
                    .plusMinutes(Long.parseLong(time.substring(0, time.length() - 1)) * (time.endsWith("h") ? 60 : 1));
            day = at.toLocalDate();
            d.put("Pickup_time", at.format(HM));
        }
        if (day != null) d.put("Pickup_date", day.format(DMY) + " 00:00:00");
    }

    private static LocalDateTime time(String text, String pattern) {
        try {
            return LocalDateTime.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String first(Map<String, String> f, String... keys) {
        for (String k : keys) if (f.get(k) != null && !f.get(k).isBlank()) return f.get(k);
        return null;
    }

    private static Map<String, Object> ok(Map<String, Object> r, String message) {
        r.put("Status", "SUCCESS");
        r.put("Message", message);
        return r;
    }

    private static Map<String, Object> fail(Map<String, Object> r, String message) {
        r.put("Status", "FAILURE");
        r.put("Message", message);
        return r;
    }

    @SuppressWarnings("unchecked")
    private static String envelope(String op, String ns, Map<String, Object> r) {
        StringBuilder x = new StringBuilder("<soap:Envelope xmlns:soap=\"" + SOAP12 + "\"><soap:Body>");
        if (r != null) {
            x.append('<').append(op).append("Response xmlns=\"").append(esc(ns == null ? "" : ns)).append("\"><").append(op).append("Result>");
            r.forEach((k, v) -> {
                if (v instanceof List) {
                    x.append("<CurrentDuties>");
                    for (Map<String, String> d : (List<Map<String, String>>) v) {
                        x.append("<Duty>");
                        for (String f : DUTY) element(x, f, d.get(f));
                        x.append("</Duty>");
                    }
                    x.append("</CurrentDuties>");
                } else {
                    element(x, k, (String) v);
                }
            });
            x.append("</").append(op).append("Result></").append(op).append("Response>");
        }
        return x.append("</soap:Body></soap:Envelope>").toString();
    }

    private static void element(StringBuilder x, String name, String value) {
        if (value != null) x.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Document parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) if (nodes.item(i) instanceof Element) l.add((Element) nodes.item(i));
        return l;
    }

    /** Child element name to text; an element with element children gives their texts joined by "|". */
    private static Map<String, String> fields(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Element c : children(e)) {
            List<Element> sub = children(c);
            m.put(c.getLocalName(), sub.isEmpty() ? c.getTextContent()
                    : sub.stream().map(Node::getTextContent).collect(Collectors.joining("|")));
        }
        return m;
    }

    private static Map<String, String> attrs(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++) m.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
        return m;
    }

    /** Starts a server on a free port; it is started from a daemon thread so its dispatcher never holds the JVM open. */
    static HttpServer start(String path, HttpHandler handler) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.createContext(path, handler);
            Thread t = new Thread(s::start);
            t.setDaemon(true);
            t.start();
            t.join();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }
}
