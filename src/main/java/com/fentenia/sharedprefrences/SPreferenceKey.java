/*
 * Holds the string keys that the app's classes pass to SharedPreferenceWriter to save and read
 * driver, booking, trip and device state. Each constant's value is the actual stored key, so
 * renaming a constant is harmless but changing its string makes values saved under the old string
 * unreachable. Two constants with the same string would share one stored slot.
 * ConnectionStateMonitor uses INTERNET_OFF together with INTERNET_OFF_TIME to remember an outage
 * across its callbacks, and DutyStatusThread reads TOKEN to authenticate its status request.
 */
package com.fentenia.sharedprefrences;

public  class SPreferenceKey {
    /**
     * Read by DutyStatusThread and copied into every duty status request, so it must be written
     * before that thread is asked for a status.
     */
    public static final String TOKEN = "token";
    public static final String GTRACK = "g_track";
    public static final String ALREADY_LOGIN = "already_login";
    public static final String PATH_RECORDING = "path_recording";

    public static final String DRIVERNAME = "driver_name";
    public static final String CABNUMBER = "cab_number";
    public static final String CABTYPE = "cab_type";
    public static final String DRIVERMOBILE = "driver_mobile";
    public static final String DRIVERSTATUS = "driver_status";
    public static final String BOOKING_STATUS = "booking_status";
    public static final String BOOKING_ID = "booking_id";
    public static final String IS_LAT_LNG_REQUIRED = "is_lat_long";
    public static final String IS_RUNNING_DETAILS_REQUIRED = "is_running_details_required";
    public static final String IS_TRIP_RUNNING = "is_trip_running";
    public static final String TRIP_STATUS = "trip_status";

    public static final String LAT = "driver_lat";
    public static final String LNG = "driver_lng";

    public static final String ADDRESS = "local_address";

    public static final String LOGGEDIN = "login";
    public static final String BACKGROUND = "background";
    public static final String DEVICETOKEN = "device_token";
    public static final String END_TRIP_TIME = "end_trip_time";

    public static final String OTP_EXPIRE_TIME = "expire_time";

    public static final String TNC_BOOKING_NO = "tnc_booking_no";

    /**
     * Set to true by ConnectionStateMonitor.onLost and back to false in onAvailable once the
     * outage has been reported, so a true value means an outage has not been reported yet.
     */
    public static final String INTERNET_OFF = "internet_off";
    /**
     * Holds System.currentTimeMillis() taken at the moment of loss and is sent as text when the
     * outage is reported, for example "1700000000000".
     */
    public static final String INTERNET_OFF_TIME = "off_time";
    public static final String TIMER = "timer";
    public static final String PICKUP = "pick_up";

    public static final String DROP_UP_IN = "drop_up_in";
    public static final String DROP_UP_OUT = "drop_up_out";
    public static final String PICK_UP_IN = "pick_up_in";
    public static final String PICK_UP_OUT = "pick_up_out";
    public static final String LOCATION_OUT = "location_out";
    public static final String GPS_ON = "gps_off";
    public static final String SIGN = "sign";
    public static final String ACCEPTED_POSITION = "accepted";
    public static final String COMPLETED_POSITION = "completed";
    public static final String NOT_ACCEPTED_POSITION = "not_accepted";
    public static final String VOID = "void";

    public static final String TRACKING_STARTED = "trip_started";
    public static final String PHOTO_UPLOADED = "photo_uploaded";
    public static final String ADD_STOP = "add_stop";
    public static final String OTP = "otp";
    public static final String SKIP = "skip";
    public static final String TRAVELLED = "travelled";
    public static final String LAST_REMAINING = "last_remaining";

    public static final String PICKUP_LAT = "pickup_lat";
    public static final String PICKUP_LNG = "pickup_lng";

    public static final String FRAGMENT = "eco_fragment";
    public static final String METER = "last_reading";
    public static final String PUSH_ID = "push_id";
    public static final String INTERVAL = "interval";
    public static final String SENDING = "sending";
    public static final String DUTYACCEPTED = "duty_accepted";
}
