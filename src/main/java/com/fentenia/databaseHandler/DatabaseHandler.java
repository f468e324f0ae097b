/*
 * Stores a driver app's duty bookings, pushed assignments, queued photos, end-of-trip submissions
 * and GPS traces in one local SQLite database, and reads them back as model objects. Each method
 * opens the database through SQLiteOpenHelper, runs its queries or writes, and closes it again, so
 * no connection is held between calls. Rows in different tables are tied together only by the
 * booking number text, and the per-booking delete methods are how one trip's data is removed.
 * Readers map cursor columns by position, so each getter depends on the column order in its CREATE
 * TABLE string. Distance tracking spans calls: insertTripData seeds a row, tempRecordPath adds
 * each hop to it and logs the point, and getFailedData hands an open cursor to deleteMissingData.
 */
package com.fentenia.databaseHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.fentenia.models.NotificationBean;
import com.fentenia.request.EndTrip;
import com.fentenia.request.LatLon;
import com.fentenia.request.MissingLocation;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.Duty;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.simpleframework.xml.Element;

/**
 * A DATABASE_VERSION above the one stored on the device makes SQLiteOpenHelper call onUpgrade on
 * the first open; a fresh install gets onCreate instead and never runs onUpgrade, so schema
 * changes must be written in both places.
 */
public class DatabaseHandler extends SQLiteOpenHelper implements Locals_Listener {

    // All Static variables
    private static final int DATABASE_VERSION = 18;


    /**
     * File name handed to SQLiteOpenHelper; a different value would open a separate, empty
     * database built by onCreate rather than rename the existing file.
     */
    private static final String DATABASE_NAME = "ECODRIVER";

    // Table names
    public static final String TABLE_DUTIES = "table_duties";
    /**
     * Table name strings are what existing devices already have on disk; onUpgrade only adds
     * columns and never renames or recreates tables, so changing a string here would leave the old
     * table behind and make queries hit a missing one.
     */
    public static final String TABLE_ALLOTED_DUTIES = "table_allotted_duties";
    public static final String TABLE_SAVE_BUNDLE = "table_save_bundle";
    public static final String TABLE_SAVE_INSTANCE = "table_save_instance";
    public static final String TABLE_PATH_RECORDER = "table_path_recorder";
    /**
     * Unlike the other tables, its sr_no is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so
     * SQLite may hand out a row id again after the largest one is deleted.
     */
    public static final String TABLE_TEMP_PATH_RECORDER = "table_tmp_path_recorder";
    public static final String TABLE_REACH_RECORDER = "table_reach_recorder";
    public static final String TABLE_STOP_RECORDER = "table_stop_recorder";
    /**
     * Photos wait here per booking and type until deleteUploadPhoto or clearUploadPhoto removes
     * them.
     */
    public static final String TABLE_UPLOAD_PHOTO = "table_upload_photo";
    public static final String TABLE_DISTANCE = "table_distance";
    /**
     * Holds location fixes saved by insertFailedData; getFailedData reads up to ten at a time and
     * deleteMissingData or deleteDuty removes them.
     */
    public static final String TABLE_FAILED = "table_failed";
    /**
     * One row is added per insertGTrackData call; getGtrack reads the value from the last matching
     * row the cursor visits.
     */
    public static final String TABLE_GTRACK = "table_gtrack";
    public static final String TABLE_LAT_LON = "table_lat_lon";
    /**
     * Pending end-of-trip submissions, one per token and one per booking, because both columns are
     * UNIQUE.
     */
    public static final String TABLE_END_TRIP = "table_end_trip";


    // Table Columns names
    private static final String KEY_ID = "id"; //PUSH ID
    /**
     * Every CREATE TABLE string starts with this column, so cursor index 0 is always the row
     * number and each reader starts mapping its fields at index 1.
     */
    private static final String KEY_SRN = "sr_no";
    /**
     * UNIQUE in the duties, allotted-duties and end-trip tables, where a repeat insert replaces
     * the earlier row; the tracking tables keep many rows per booking.
     */
    private static final String KEY_BOOKING_NO = "Booking_number";
    private static final String KEY_GUEST_NAME = "Guest_name";
    private static final String KEY_PACKAGE = "Package";
    private static final String KEY_RATE = "Rate";
    private static final String KEY_COMPANY_NAME = "Company_name";
    private static final String KEY_SPECIAL_INSTRUCTION = "Special_instruction";
    private static final String KEY_ROUTE = "Route";
    private static final String KEY_PICKUP_DATE = "Pickup_date";
    private static final String KEY_PICKUP_TIME = "Pickup_time";
    private static final String KEY_CITY = "city";
    private static final String KEY_PICKUP_PLACE = "Pickup_place";
    private static final String KEY_SERVICE_LOCATION = "service_location";
    private static final String KEY_SERVICE_GEO_LOCATION = "service_geo_location";
    private static final String KEY_SERVICE_LOCATION_LAT = "service_location_lat";
    private static final String KEY_SERVICE_LOCATION_LONG = "service_location_long";
    private static final String KEY_LOCATION_DISTANCE = "location_out_distance";
    private static final String KEY_FINAL_DISTANCE = "final_distance";
    private static final String KEY_FINAL_LAT = "final_lat";
    private static final String KEY_FINAL_LNG = "final_lng";
    private static final String KEY_BOOKING_STATUS = "booking_status";
    private static final String KEY_BOOKER_NAME = "booker_name";
    private static final String KEY_GUEST_MOBILE = "mobile_no";
    private static final String KEY_GARAGE_LAT = "garage_lat";
    private static final String KEY_GARAGE_LON = "garage_lon";
    /**
     * Kept as text, yet getDuty runs it through Integer.parseInt, so only whole-number text such
     * as "0" or "125" reads back cleanly.
     */
    private static final String KEY_METER = "meter_reading";
    private static final String KEY_CUSTOMER_TYPE = "customer_type";
    /**
     * In the duties table it holds the int from updateDistanceReading; in the distance table it
     * holds the running trip total in metres kept by tempRecordPath.
     */
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_BASE = "app_based";
    private static final String KEY_S_OTP = "start_otp";
    private static final String KEY_E_OTP = "end_otp";
    private static final String KEY_CALL = "call_button";
    private static final String KEY_IS_RUNNING_DETAILS_REQUIRED = "is_running_details_required";
    private static final String KEY_IS_LAT_LONG = "is_lat_long";
    /**
     * Present in new installs through onCreate and added to older ones by onUpgrade; either way it
     * is the last duties column, which getDuty reads at index 35.
     */
    private static final String KEY_OTP_BASED = "isOtpBased";


    private static final String KEY_MESSAGE = "Message";
    private static final String KEY_CORPORATE_NAME = "corporateName";
    private static final String KEY_TYPE = "type";
    private static final String KEY_BUNDLE = "save_bundle";
    private static final String KEY_FRAGMENT_ID = "fragment_id";
    private static final String KEY_LAT = "latitude";
    private static final String KEY_LNG = "longitude";
    /**
     * Its meaning depends on the table: the push time text in allotted duties, epoch milliseconds
     * of a fix in the tracking tables, and a constant 0 in the reach table.
     */
    private static final String KEY_TIME = "sent_time";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_BEARING = "bearing";
    private static final String KEY_ACCURACY = "accuracy";
    /**
     * Only the stop table has this column, and recordStop always writes "Stop" into it.
     */
    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_ITEM_ID = "ItemId";
    private static final String KEY_TYPE_OF_SERVICE = "service";
    private static final String KEY_DISPATCH_REMARK = "dispatchRemark";


    private static final String KEY_TOKEN = "token";
    private static final String KEY_FROM_KM = "form_km";
    private static final String KEY_TO_KM = "to_km";
    private static final String KEY_IN_TIME = "in_time";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_SIGNATURE = "signature";
    /**
     * The column is named "sign" but holds the EndTrip image value, read back at index 10.
     */
    private static final String KEY_IMAGE = "sign";
    private static final String KEY_MAP = "map_url";
    private static final String KEY_ACTION_TIME = "action_time";
    private static final String KEY_LOG = "log";
    private static final String KEY_RUNNING_DETAILS = "running_details";
    /**
     * Added to the end-trip table by onUpgrade for older installs, keeping it last at index 17 as
     * getEndTrip expects.
     */
    private static final String KEY_OTP_TIME = "OTPTime";

    private static final String KEY_PHOTO = "photo";
    /**
     * getGtrack treats only the exact text "Yes" in this column as enabled.
     */
    private static final String KEY_G_TRACK = "g_track";


    // Create Table Queries
    private String CREATE_TABLE_DUTIES = "CREATE TABLE " + TABLE_DUTIES + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_BOOKING_NO + " TEXT UNIQUE,"
            + KEY_GUEST_NAME + " TEXT ,"
            + KEY_PACKAGE + " TEXT,"
            + KEY_RATE + " TEXT,"
            + KEY_COMPANY_NAME + " TEXT,"
            + KEY_SPECIAL_INSTRUCTION + " TEXT,"
            + KEY_ROUTE + " TEXT,"
            + KEY_PICKUP_DATE + " TEXT,"
            + KEY_PICKUP_TIME + " TEXT,"
            + KEY_CITY + " TEXT,"
            + KEY_PICKUP_PLACE + " TEXT,"
            + KEY_SERVICE_LOCATION + " TEXT,"
            + KEY_SERVICE_GEO_LOCATION + " TEXT,"
            + KEY_SERVICE_LOCATION_LAT + " TEXT,"
            + KEY_SERVICE_LOCATION_LONG + " TEXT,"
            + KEY_LOCATION_DISTANCE + " TEXT,"
            + KEY_FINAL_DISTANCE + " TEXT,"
            + KEY_FINAL_LAT + " TEXT,"
            + KEY_FINAL_LNG + " TEXT,"
            + KEY_BOOKING_STATUS + " TEXT,"
            + KEY_BOOKER_NAME + " TEXT,"
            + KEY_GUEST_MOBILE + " TEXT,"
            + KEY_GARAGE_LAT + " TEXT,"
            + KEY_GARAGE_LON + " TEXT,"
            + KEY_METER + " TEXT,"
            + KEY_CUSTOMER_TYPE + " TEXT,"
            + KEY_DISTANCE + " TEXT,"
            + KEY_BASE + " TEXT,"
            + KEY_S_OTP + " TEXT,"
            + KEY_E_OTP + " TEXT,"
            + KEY_CALL + " TEXT,"
            + KEY_SIGNATURE + " TEXT,"
            + KEY_IS_RUNNING_DETAILS_REQUIRED + " TEXT,"
            + KEY_IS_LAT_LONG + " TEXT,"
            + KEY_OTP_BASED + " TEXT"
            + ")";
    // ASSIGN DUTIES
    private String CREATE_TABLE_ASSIGN_DUTIES = "CREATE TABLE " + TABLE_ALLOTED_DUTIES + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_ID + " TEXT UNIQUE,"
            + KEY_BOOKING_NO + " TEXT UNIQUE,"
            + KEY_CORPORATE_NAME + " TEXT ,"
            + KEY_MESSAGE + " TEXT,"
            + KEY_TIME + " TEXT,"
            + KEY_PICKUP_TIME + " TEXT,"
            + KEY_DISPATCH_REMARK + " TEXT,"
            + KEY_TYPE_OF_SERVICE + " TEXT,"
            + KEY_PICKUP_PLACE + " TEXT,"
            + KEY_TYPE + " TEXT,"
            + KEY_ITEM_ID + " TEXT"
            + ")";
    // SAVE END TRIP DATA
    private String CREATE_TABLE_END_TRIP = "CREATE TABLE " + TABLE_END_TRIP + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_TOKEN + " TEXT UNIQUE,"
            + KEY_BOOKING_NO + " TEXT UNIQUE,"
            + KEY_METER + " TEXT ,"
            + KEY_FROM_KM + " TEXT,"
            + KEY_LAT + " TEXT,"
            + KEY_LNG + " TEXT,"
            + KEY_TO_KM + " TEXT,"
            + KEY_ADDRESS + " TEXT,"
            + KEY_IN_TIME + " TEXT,"
            + KEY_IMAGE + " TEXT,"
            + KEY_MAP + " TEXT,"
            + KEY_SERVICE_LOCATION_LAT + " TEXT,"
            + KEY_SERVICE_LOCATION_LONG + " TEXT,"
            + KEY_ACTION_TIME + " TEXT,"
            + KEY_LOG + " TEXT,"
            + KEY_RUNNING_DETAILS + " TEXT,"
            + KEY_OTP_TIME + " TEXT"
            + ")";
    // SAVE PHOTO
    private String CREATE_TABLE_UPLOAD_PHOTO = "CREATE TABLE " + TABLE_UPLOAD_PHOTO + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_ID + " TEXT UNIQUE,"
            + KEY_BOOKING_NO + " TEXT ,"
            + KEY_TYPE + " TEXT ,"
            + KEY_PHOTO + " TEXT"
            + ")";
    // SEND DISTANCE
    private String CREATE_TABLE_DISTANCE = "CREATE TABLE " + TABLE_DISTANCE + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_LAT + " TEXT ,"
            + KEY_LNG + " TEXT ,"
            + KEY_DISTANCE + " TEXT ,"
            + KEY_TIME + " TEXT ,"
            + KEY_BOOKING_NO + " TEXT"
            + ")";
    // SAVE FAILED
    private String CREATE_TABLE_FAILED = "CREATE TABLE " + TABLE_FAILED + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_LAT + " TEXT ,"
            + KEY_LNG + " TEXT ,"
            + KEY_TIME + " TEXT ,"
            + KEY_SPEED + " TEXT ,"
            + KEY_BEARING + " TEXT ,"
            + KEY_ACCURACY + " TEXT ,"
            + KEY_BOOKING_NO + " TEXT"
            + ")";
    // SAVE LAT LON
    private String CREATE_TABLE_LAT_LON = "CREATE TABLE " + TABLE_LAT_LON + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_BOOKING_NO + " TEXT ,"
            + KEY_LAT + " TEXT ,"
            + KEY_LNG + " TEXT"
            + ")";
    // SAVE INSTANCE
    private String CREATE_SAVE_INSTANCE = "CREATE TABLE " + TABLE_SAVE_INSTANCE + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_BOOKING_NO + " TEXT ,"
            + KEY_FRAGMENT_ID + " TEXT"
            + ")";
    // STORE G TRACK
    private String CREATE_TABLE_GTRACK = "CREATE TABLE " + TABLE_GTRACK + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_BOOKING_NO + " TEXT ,"
            + KEY_G_TRACK + " TEXT"
            + ")";
    // SAVE BUNDLE
    private String CREATE_TABLE_BUNDLE = "CREATE TABLE " + TABLE_SAVE_BUNDLE + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_ID + " TEXT ,"
            + KEY_BUNDLE + " BLOB"
            + ")";
    // PATH RECORDER
    private String CREATE_TABLE_PATH_RECORDER = "CREATE TABLE " + TABLE_PATH_RECORDER + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_BOOKING_NO + " TEXT ,"
            + KEY_SERVICE_LOCATION_LAT + " TEXT ,"
            + KEY_SERVICE_LOCATION_LONG + " TEXT ,"
            + KEY_TIME + " TEXT"
            + ")";
    // STOP RECORDER
    private String CREATE_TABLE_STOP_RECORDER = "CREATE TABLE " + TABLE_STOP_RECORDER + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_BOOKING_NO + " TEXT ,"
            + KEY_SERVICE_LOCATION_LAT + " TEXT ,"
            + KEY_SERVICE_LOCATION_LONG + " TEXT ,"
            + KEY_PROVIDER + " TEXT ,"
            + KEY_TIME + " TEXT"
            + ")";
    // temp PATH RECORDER
    private String CREATE_TABLE_TEMP_PATH_RECORDER = "CREATE TABLE " + TABLE_TEMP_PATH_RECORDER + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY,"
            + KEY_BOOKING_NO + " TEXT ,"
            + KEY_SERVICE_LOCATION_LAT + " TEXT ,"
            + KEY_SERVICE_LOCATION_LONG + " TEXT ,"
            + KEY_TIME + " TEXT"
            + ")";
    // REACH RECORDER
    private String CREATE_TABLE_REACH_RECORDER = "CREATE TABLE " + TABLE_REACH_RECORDER + " ("
            + KEY_SRN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_BOOKING_NO + " TEXT ,"
            + KEY_SERVICE_LOCATION_LAT + " TEXT ,"
            + KEY_SERVICE_LOCATION_LONG + " TEXT ,"
            + KEY_TIME + " TEXT"
            + ")";

    // Drop Table Queries.
    private String DROP_TABLE_DUTIES = "DROP TABLE IF EXISTS " + TABLE_DUTIES;
    private String DROP_TABLE_ASSIGN_DUTIES = "DROP TABLE IF EXISTS " + TABLE_ALLOTED_DUTIES;
    private String DROP_TABLE_UPLOAD_PHOTO = "DROP TABLE IF EXISTS " + TABLE_UPLOAD_PHOTO;
    private String DROP_TABLE_SAVE_BUNDLE = "DROP TABLE IF EXISTS " + TABLE_SAVE_BUNDLE;
    private String DROP_TABLE_SAVE_INSTANCE = "DROP TABLE IF EXISTS " + TABLE_SAVE_INSTANCE;
    private String DROP_TABLE_PATH_RECORDER = "DROP TABLE IF EXISTS " + TABLE_PATH_RECORDER;
    private String DROP_TABLE_TEMP_PATH_RECORDER = "DROP TABLE IF EXISTS " + TABLE_TEMP_PATH_RECORDER;
    private String DROP_TABLE_REACH_RECORDER = "DROP TABLE IF EXISTS " + TABLE_REACH_RECORDER;
    private String DROP_TABLE_DISTANCE = "DROP TABLE IF EXISTS " + TABLE_DISTANCE;
    private String DROP_TABLE_GTRACK = "DROP TABLE IF EXISTS " + TABLE_GTRACK;
    private String DROP_TABLE_END_TRIP = "DROP TABLE IF EXISTS " + TABLE_END_TRIP;

    /**
     * Building the handler does not touch the file; SQLiteOpenHelper creates or upgrades the
     * database lazily on the first getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Empties eight tables: duties, assignments, photos, bundles, instances, path, temp path and
     * reach. Distance, failed, gtrack, end-trip, lat-lon and stop rows stay. A delete with a null
     * where clause removes every row, but the AUTOINCREMENT counters kept by SQLite are not reset,
     * so later sr_no values continue from the old maximum.
     */
    public void clearAllTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_DUTIES, null, null);
        // ASSIGN CLEAR
        db.delete(TABLE_ALLOTED_DUTIES, null, null);
        // UPLOAD CLEAR
        db.delete(TABLE_UPLOAD_PHOTO, null, null);
        // BUNDLE CLEAR
        db.delete(TABLE_SAVE_BUNDLE, null, null);
        // INSTACE CLEAR
        db.delete(TABLE_SAVE_INSTANCE, null, null);
        // RECODER PATH
        db.delete(TABLE_PATH_RECORDER, null, null);
        // TEMP RECODER
        db.delete(TABLE_TEMP_PATH_RECORDER, null, null);
        // REACH RECODER
        db.delete(TABLE_REACH_RECORDER, null, null);
        db.close();
    }

    /**
     * Removes every pushed assignment but leaves accepted duties in the duties table untouched.
     */
    public void clearAssignDuties() {
        SQLiteDatabase db = this.getWritableDatabase();
        // ASSIGN CLEAR
        db.delete(TABLE_ALLOTED_DUTIES, null, null);
        db.close();
    }

    public void clearUploadPhoto() {
        SQLiteDatabase db = this.getWritableDatabase();
        // UPLOAD PHOTO
        db.delete(TABLE_UPLOAD_PHOTO, null, null);
        db.close();
    }

    /**
     * Deletes the assignment whose push id matches; any exception is printed and swallowed, and
     * the database is closed whether or not the delete succeeded.
     */
    public void deleteRecord(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_ALLOTED_DUTIES, KEY_ID + " = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Deletes all photos of one type for one booking and reports true only when exactly one row
     * went; for example, two queued photos of the same type are both removed but the method
     * returns false, and no match also returns false.
     */
    public boolean deleteUploadPhoto(String type, String bookingNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0;
        try {
            i = db.delete(TABLE_UPLOAD_PHOTO,
                    KEY_BOOKING_NO + " = ? AND " + KEY_TYPE + " = ?",
                    new String[]{String.valueOf(bookingNumber), String.valueOf(type)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return i == 1;
    }

    /**
     * Runs only when no database file exists yet and creates all fourteen tables; onUpgrade does
     * not create tables, so a table added here reaches existing installs only if onUpgrade also
     * creates it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_DUTIES);
        db.execSQL(CREATE_TABLE_ASSIGN_DUTIES); // ASSIGN DUTIES DATA
        db.execSQL(CREATE_TABLE_UPLOAD_PHOTO); // UPLOAD PHOTO DATA
        db.execSQL(CREATE_TABLE_BUNDLE); // BUNDLE STORAGE
        db.execSQL(CREATE_SAVE_INSTANCE); // INSTANCE STORAGE
        db.execSQL(CREATE_TABLE_PATH_RECORDER); // PATH STORAGE
        db.execSQL(CREATE_TABLE_TEMP_PATH_RECORDER); // PATH STORAGE
        db.execSQL(CREATE_TABLE_REACH_RECORDER); // REACHING STORAGE
        db.execSQL(CREATE_TABLE_DISTANCE); // DISTANCE
        db.execSQL(CREATE_TABLE_FAILED); // FAILED STORAGE
        db.execSQL(CREATE_TABLE_GTRACK); // GTRACK STORAGE
        db.execSQL(CREATE_TABLE_END_TRIP); // END TRIP STORAGE
        db.execSQL(CREATE_TABLE_LAT_LON); // LATLON STORAGE
        db.execSQL(CREATE_TABLE_STOP_RECORDER); // TABLE_STOP_RECORDER
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any install below version 18 gets both new columns. They share one try block, so if the
        // first ALTER fails, for example because the column already exists, the second is skipped
        // and the error is only printed.
        if (oldVersion < 18) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_DUTIES + " ADD COLUMN " + KEY_OTP_BASED + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_END_TRIP + " ADD COLUMN " + KEY_OTP_TIME + " TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

    /**
     * The duties table's booking number is UNIQUE, so CONFLICT_REPLACE deletes an existing row for
     * that booking and inserts a fresh one with a new sr_no. Columns not put here,
     * location_out_distance and final_distance, come back null, and meter and distance restart at
     * "0" and 0, so re-adding a duty resets its progress. Returns true even when the insert fails
     * and insertWithOnConflict gives -1.
     */
    @Override
    public boolean addDuties(Duty duty) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BOOKING_NO, duty.getBooking_number()); // Duty Booking Number
        values.put(KEY_GUEST_NAME, duty.getGuest_name()); // Duty Guest Name
        values.put(KEY_PACKAGE, duty.getPackage());// Duty Package
        values.put(KEY_RATE, duty.getRate());// Duty Rate
        values.put(KEY_COMPANY_NAME, duty.getCompany_name());// Duty Company
        values.put(KEY_SPECIAL_INSTRUCTION, duty.getSpecial_instruction());// Duty Special Instruction
        values.put(KEY_ROUTE, duty.getRoute());// Duty Route
        values.put(KEY_PICKUP_DATE, duty.getPickup_date());// Duty Pickup Date
        values.put(KEY_PICKUP_TIME, duty.getPickup_time());// Duty Pickup Time
        values.put(KEY_CITY, duty.getCity());// Duty City
        values.put(KEY_PICKUP_PLACE, duty.getPickup_place());// Duty Pickup Place
        values.put(KEY_SERVICE_LOCATION, duty.getService_location());// Service Location
        values.put(KEY_SERVICE_GEO_LOCATION, duty.getService_geo_location());// Service Geo Location
        values.put(KEY_SERVICE_LOCATION_LAT, duty.getService_location_lat());// Service Location Lat
        values.put(KEY_SERVICE_LOCATION_LONG, duty.getService_location_long());// Service Location Long
        values.put(KEY_FINAL_LAT, duty.getFinal_lat());// Final latitude
        values.put(KEY_FINAL_LNG, duty.getFinal_lng());// Final longitute
        values.put(KEY_BOOKING_STATUS, duty.getBooking_Status());// Booking Status
        values.put(KEY_BOOKER_NAME, duty.getBooker_name());// Booker Name
        values.put(KEY_GUEST_MOBILE, duty.getGuest_mobile());// Guest Mobile
        values.put(KEY_GARAGE_LAT, duty.getGarageLat());// Garage Lat
        values.put(KEY_GARAGE_LON, duty.getGarageLon());// Garage Lon
        values.put(KEY_METER, "0");// Meter Reading
        values.put(KEY_CUSTOMER_TYPE, duty.getCustomer_type());// Customer Type
        values.put(KEY_DISTANCE, 0);// Distance
        values.put(KEY_BASE, duty.getApp_Based());// App Based
        values.put(KEY_S_OTP, duty.getStartOtp());// Start OTP
        values.put(KEY_E_OTP, duty.getEndOtp());// End OTP
        values.put(KEY_CALL, duty.getCallButton());// Call Button
        values.put(KEY_SIGNATURE, duty.signature());// Signature
        values.put(KEY_IS_RUNNING_DETAILS_REQUIRED, duty.getIsRunningDetailsRequired());// is_running_details_required
        values.put(KEY_IS_LAT_LONG, duty.getLatLonRequired());// is_lat_long
        values.put(KEY_OTP_BASED, duty.getIsOTPBased());// isOtpBased

        // Inserting Row
        db.insertWithOnConflict(TABLE_DUTIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close(); // Closing database connection
        return true;
    }

    /**
     * Returns true when at least one stored duty matched; an unknown booking number updates
     * nothing and returns false.
     */
    @Override
    public boolean updateLocationOutDistance(String distance, String bookingNumber) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_LOCATION_DISTANCE, distance); // LOCATION OUT DISTANCE UPDATE
        // It's a good practice to use parameter ?, instead of concatenate
        // string
        int i = db.update(TABLE_DUTIES, values, KEY_BOOKING_NO + " = ?", new String[]{String.valueOf(bookingNumber)});
        db.close();
        return i > 0;
    }

    /**
     * The first argument is what gets written to call_button.
     */
    public boolean updateCallButton(String callButton, String bookingNumber) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_CALL, callButton); // CALL BUTTON UPDATE
        // It's a good practice to use parameter ?, instead of concatenate
        // string
        int i = db.update(TABLE_DUTIES, values, KEY_BOOKING_NO + " = ?", new String[]{String.valueOf(bookingNumber)});
        db.close();
        return i > 0;
    }

    /**
     * The text is stored as given; getDuty later parses it with Integer.parseInt, so a value such
     * as "12.5" written here makes getDuty throw NumberFormatException.
     */
    public boolean updateMeterReading(String meter, String bookingNumber) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_METER, meter); // METER READING UPDATE
        // It's a good practice to use parameter ?, instead of concatenate
        // string
        int i = db.update(TABLE_DUTIES, values, KEY_BOOKING_NO + " = ?", new String[]{String.valueOf(bookingNumber)});
        db.close();
        return i > 0;
    }

    /**
     * Writes an int into the TEXT distance column; getDuty reads it back with getInt after
     * checking it is not blank.
     */
    public boolean updateDistanceReading(int distance, String bookingNumber) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_DISTANCE, distance); // DISTANCE UPDATE
        // It's a good practice to use parameter ?, instead of concatenate
        // string
        int i = db.update(TABLE_DUTIES, values, KEY_BOOKING_NO + " = ?", new String[]{String.valueOf(bookingNumber)});
        db.close();
        return i > 0;
    }

    /**
     * Same pattern as the other duty updates: one column changed for the matching booking, true
     * when any row matched.
     */
    @Override
    public boolean updateFinalDistance(String distance, String bookingNumber) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_FINAL_DISTANCE, distance); // FINAL DISTANCE UPDATE
        // It's a good practice to use parameter ?, instead of concatenate
        // string
        int i = db.update(TABLE_DUTIES, values, KEY_BOOKING_NO + " = ?", new String[]{String.valueOf(bookingNumber)});
        db.close();
        return i > 0;
    }

    /**
     * Fills one Duty from the row for this booking, mapping each field by column index in
     * CREATE_TABLE_DUTIES order. The booking number is UNIQUE, so the loop runs at most once; with
     * no match the caller gets a new Duty whose fields were never set.
     */
    @Override
    public Duty getDuty(String bookingID) {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_DUTIES + " WHERE " + KEY_BOOKING_NO + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null booking number into the text "null", so the query looks for
        // that literal instead of throwing.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bookingID)});
        Duty duty = new Duty();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                duty.setBooking_number(cursor.getString(1));
                duty.setGuest_name(cursor.getString(2));
                duty.setPackage(cursor.getString(3));
                duty.setRate(cursor.getString(4));
                duty.setCompany_name(cursor.getString(5));
                duty.setSpecial_instruction(cursor.getString(6));
                duty.setRoute(cursor.getString(7));
                duty.setPickup_date(cursor.getString(8));
                duty.setPickup_time(cursor.getString(9));
                duty.setCity(cursor.getString(10));
                duty.setPickup_place(cursor.getString(11));
                duty.setService_location(cursor.getString(12));
                duty.setService_geo_location(cursor.getString(13));
                duty.setService_location_lat(cursor.getString(14));
                duty.setService_location_long(cursor.getString(15));
                duty.setLocation_distance(cursor.getString(16));
                duty.setFinal_distance(cursor.getString(17));
                duty.setFinal_lat(cursor.getString(18));
                duty.setFinal_lng(cursor.getString(19));
                duty.setBooking_Status(cursor.getString(20));
                duty.setBooker_name(cursor.getString(21));
                duty.setGuest_mobile(cursor.getString(22));
                duty.setGarageLat(cursor.getString(23));
                duty.setGarageLon(cursor.getString(24));
                // Null or blank meter text leaves the Duty's default meter value; any other text
                // must be an integer, or parseInt throws.
                if (cursor.getString(25) != null && !cursor.getString(25).trim().equalsIgnoreCase(""))
                    duty.setMeterReading(Integer.parseInt(cursor.getString(25)));
                duty.setCustomer_type(cursor.getString(26));
                // The guard reads the column as text first so a null or blank distance is skipped;
                // otherwise getInt converts the stored value.
                if (cursor.getString(27) != null && !cursor.getString(27).trim().equalsIgnoreCase(""))
                    duty.setDistance(cursor.getInt(27));
                duty.setApp_Based(cursor.getString(28));
                duty.setStartOtp(cursor.getString(29));
                duty.setEndOtp(cursor.getString(30));
                duty.setCallButton(cursor.getString(31));
                duty.setSignature(cursor.getString(32));
                duty.setIsRunningDetailsRequired(cursor.getString(33));
                duty.setLatLonRequired(cursor.getString(34));
                duty.setIsOTPBased(cursor.getString(35));
            } while (cursor.moveToNext());
        }
        cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection

        return duty;
    }

    // Save assigned duty
    @Override
    public boolean assignDuty(NotificationBean notificationBean) {
        // Push id and booking number are both UNIQUE, so CONFLICT_REPLACE first removes any row
        // matching either one; a new push for a booking already listed replaces its earlier
        // assignment. Always returns true.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BOOKING_NO, notificationBean.getBookingID()); // Booking Number
        values.put(KEY_CORPORATE_NAME, notificationBean.getCorporateName()); // Corporate Name
        values.put(KEY_MESSAGE, notificationBean.getMessage());// Message
        values.put(KEY_TIME, notificationBean.getTime());// Time
        values.put(KEY_PICKUP_TIME, notificationBean.getPickupLocation());// Pickup Time
        values.put(KEY_DISPATCH_REMARK, notificationBean.getDispatchRemark());// Dispatch Remark
        values.put(KEY_TYPE_OF_SERVICE, notificationBean.getTypeofService());// Service
        values.put(KEY_PICKUP_PLACE, notificationBean.getPickupLocation());// Pickup Place
        values.put(KEY_TYPE, notificationBean.getType());// type
        values.put(KEY_ITEM_ID, notificationBean.getItemId());// Item Id
        values.put(KEY_ID, notificationBean.getPushId());// Push Id
        // Inserting Row
        db.insertWithOnConflict(TABLE_ALLOTED_DUTIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close(); // Closing database connection
        return true;
    }

    /**
     * Token and booking number are both UNIQUE, so a second end trip with the same token or the
     * same booking replaces the first. Returns false when insertWithOnConflict reports -1.
     */
    public boolean recordEndTrip(EndTrip endTrip) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TOKEN, endTrip.getToken());// Token
        values.put(KEY_BOOKING_NO, endTrip.getBookingNo()); // Booking Number
        values.put(KEY_METER, endTrip.getMeterreading()); // Meter Reading
        values.put(KEY_FROM_KM, endTrip.getFromgaragekm());// From GardaGe
        values.put(KEY_LAT, endTrip.getLat());// Lat
        values.put(KEY_LNG, endTrip.getLon());// Lon
        values.put(KEY_TO_KM, endTrip.getGpsPickUPToEndKM());// To KM
        values.put(KEY_ADDRESS, endTrip.getAddress());// Address
        values.put(KEY_IN_TIME, endTrip.getGarageInTime());// Garage In Time
        values.put(KEY_IMAGE, endTrip.getImage());// Image
        values.put(KEY_MAP, endTrip.getMap());// Map
        values.put(KEY_SERVICE_LOCATION_LAT, endTrip.getGarageLat());// Garage Lat
        values.put(KEY_SERVICE_LOCATION_LONG, endTrip.getGarageLng());// Garage Lng
        values.put(KEY_ACTION_TIME, endTrip.getActual_time());// Actual Time
        values.put(KEY_LOG, endTrip.getLog());// Log
        values.put(KEY_RUNNING_DETAILS, endTrip.getRunning_details());// Running Details
        values.put(KEY_OTP_TIME, endTrip.getOTPTime());// OTP Time

        // Inserting Row
        long i = db.insertWithOnConflict(TABLE_END_TRIP, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close(); // Closing database connection
        return i > 0;
    }

    // get End TRIP
    public EndTrip getEndTrip() {
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_END_TRIP + " Limit 1";

        // LIMIT 1 without ORDER BY returns whichever row SQLite yields first, so the loop runs at
        // most once; an empty table gives an EndTrip with unset fields. Deleting that booking with
        // deleteEndTrip lets the next call return another pending row.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        EndTrip endTrip = new EndTrip();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                endTrip.setToken(cursor.getString(1));
                endTrip.setBookingNo(cursor.getString(2));
                endTrip.setMeterreading(cursor.getString(3));
                endTrip.setFromgaragekm(cursor.getString(4));
                endTrip.setLat(cursor.getString(5));
                endTrip.setLon(cursor.getString(6));
                endTrip.setGpsPickUPToEndKM(cursor.getString(7));
                endTrip.setAddress(cursor.getString(8));
                endTrip.setGarageInTime(cursor.getString(9));
                endTrip.setImage(cursor.getString(10));
                endTrip.setMap(cursor.getString(11));
                endTrip.setGarageLat(cursor.getString(12));
                endTrip.setGarageLng(cursor.getString(13));
                endTrip.setActual_time(cursor.getString(14));
                endTrip.setLog(cursor.getString(15));
                endTrip.setRunning_details(cursor.getString(16));
                endTrip.setOTPTime(cursor.getString(17));
            } while (cursor.moveToNext());
        }
        cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection

        return endTrip;
    }

    // get End TRIP
    public ArrayList<EndTrip> getAllEndTrip() {
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_END_TRIP;

        // Same positional mapping as getEndTrip, one new EndTrip per row; the list is empty when
        // nothing is queued.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<EndTrip> endTrips = new ArrayList<>();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                EndTrip endTrip = new EndTrip();
                endTrip.setToken(cursor.getString(1));
                endTrip.setBookingNo(cursor.getString(2));
                endTrip.setMeterreading(cursor.getString(3));
                endTrip.setFromgaragekm(cursor.getString(4));
                endTrip.setLat(cursor.getString(5));
                endTrip.setLon(cursor.getString(6));
                endTrip.setGpsPickUPToEndKM(cursor.getString(7));
                endTrip.setAddress(cursor.getString(8));
                endTrip.setGarageInTime(cursor.getString(9));
                endTrip.setImage(cursor.getString(10));
                endTrip.setMap(cursor.getString(11));
                endTrip.setGarageLat(cursor.getString(12));
                endTrip.setGarageLng(cursor.getString(13));
                endTrip.setActual_time(cursor.getString(14));
                endTrip.setLog(cursor.getString(15));
                endTrip.setRunning_details(cursor.getString(16));
                endTrip.setOTPTime(cursor.getString(17));
                endTrips.add(endTrip);
            } while (cursor.moveToNext());
        }
        cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection

        return endTrips;
    }

    @Override
    public boolean isDutyAccepted(String bookingNumber) {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_DUTIES + " WHERE " + KEY_BOOKING_NO + " = ?";

        // Only column 1, the booking number, is read. The result is true when a stored duty exists
        // and its booking number equals the argument ignoring case; with no row the field stays
        // null and the result is false.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bookingNumber)});
        Duty duty = new Duty();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                duty.setBooking_number(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        // Closing database cursor
        cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection
        return duty.getBooking_number() != null && duty.getBooking_number().equalsIgnoreCase(bookingNumber);
    }

    // Get assigned duty
    @Override
    public NotificationBean getAssignment(String id) {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_ALLOTED_DUTIES + " WHERE " + KEY_ID + " = ?";

        // Looks up by push id; column 1 is text but getInt converts it, so a non-numeric id reads
        // back as 0. With no match the caller gets a NotificationBean whose fields were never set.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        NotificationBean bean = new NotificationBean();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                bean.setPushId(cursor.getInt(1));
                bean.setBookingID(cursor.getString(2));
                bean.setCorporateName(cursor.getString(3));
                bean.setMessage(cursor.getString(4));
                bean.setTime(cursor.getString(5));
                bean.setPickupTime(cursor.getString(6));
                bean.setDispatchRemark(cursor.getString(7));
                bean.setTypeofService(cursor.getString(8));
                bean.setPickupLocation(cursor.getString(9));
                bean.setType(cursor.getString(10));
                bean.setItemId(cursor.getString(11));
            } while (cursor.moveToNext());
        }
        // Closing database cursor
        cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection
        return bean;
    }

    @Override
    public int getDutyCount() {
        // Counts duties by running SELECT * and taking the cursor's row count; an empty table
        // gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_DUTIES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int result = cursor.getCount();
        cursor.close();
        // return count
        db.close();
        return result;
    }

    @Override
    public boolean uploadPhoto(SoapRequestData data) {
        // No value is put for the UNIQUE id column, so it stays null; SQLite lets several nulls
        // coexist in a UNIQUE column, so each call adds a new row and CONFLICT_REPLACE never
        // removes an earlier photo. Always returns true.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BOOKING_NO, data.getBookingNumber()); // BOOKING NO
        values.put(KEY_TYPE, data.getPhoto_type());// Photo Type
        values.put(KEY_PHOTO, data.getImage());// Image
        db.insertWithOnConflict(TABLE_UPLOAD_PHOTO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close(); // Closing database connection
        return true; // saving photo to sqlite
    }

    @Override
    public ArrayList<SoapRequestData> retrievePhoto(String bookingNumber) {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_UPLOAD_PHOTO + " WHERE " + KEY_BOOKING_NO + " = ?";

        // Column 1 is the id, so the mapping starts at index 2: booking, type, photo. Returns an
        // empty list when the booking has no queued photos.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bookingNumber)});
        ArrayList<SoapRequestData> photos = new ArrayList<>();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                SoapRequestData photo = new SoapRequestData();
                photo.setBookingNumber(cursor.getString(2));
                photo.setPhoto_type(cursor.getString(3));
                photo.setImage(cursor.getString(4));
                photos.add(photo);
            } while (cursor.moveToNext());
        }
        cursor.getCount();
        // Closing database cursor
        cursor.close();
        db.close(); // Closing database connection

        return photos; // returning photos
    }

    /**
     * Overwrites lat, lng and the running distance on every distance row of the booking; the time
     * column keeps its value. When no row exists for the booking nothing is written, which is why
     * insertTripData has to run first.
     */
    private void updateTripDistance(double distance, String bookingNumber, double lat, double lng) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_LAT, lat);
        values.put(KEY_LNG, lng); // Longitude
        values.put(KEY_DISTANCE, distance);
        values.put(KEY_BOOKING_NO, bookingNumber);

        // It's a good practice to use parameter ?, instead of concatenate
        // string
        db.updateWithOnConflict(TABLE_DISTANCE, values, KEY_BOOKING_NO + " = ?",
                new String[]{String.valueOf(bookingNumber)}, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        Log.e("TripDistance", "" + distance);
    }

    /**
     * Seeds the distance table for a booking with a starting point, a distance and the current
     * wall-clock milliseconds; later tempRecordPath calls update this row through
     * updateTripDistance. The logged value is the new row id, or -1 on failure.
     */
    public void insertTripData(double distance, String bookingNumber, double lat, double lng) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LAT, lat);
        values.put(KEY_LNG, lng); // Longitude
        values.put(KEY_DISTANCE, distance);
        values.put(KEY_TIME, System.currentTimeMillis());
        values.put(KEY_BOOKING_NO, bookingNumber);
        long i = db.insertWithOnConflict(TABLE_DISTANCE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        Log.e("failed_data", i + " data");

    }

    /**
     * Synchronized on the handler so concurrent callers write one at a time. Speed, bearing and
     * accuracy are stored as two-decimal text, e.g. a speed of 3.14159 becomes "3.14", with the
     * decimal separator of the device's default locale. The fix's own time is stored, and
     * deleteMissingData later deletes by that value.
     */
    public synchronized void insertFailedData(String bookingNumber, Location lastLocation) {
        DecimalFormat form = new DecimalFormat("0.00");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LAT, lastLocation.getLatitude());
        values.put(KEY_LNG, lastLocation.getLongitude()); // Longitude
        values.put(KEY_TIME, lastLocation.getTime());
        values.put(KEY_SPEED, form.format(lastLocation.getSpeed()));
        values.put(KEY_BEARING, form.format(lastLocation.getBearing()));
        values.put(KEY_ACCURACY, form.format(lastLocation.getAccuracy()));
        values.put(KEY_BOOKING_NO, bookingNumber);
        long i = db.insertWithOnConflict(TABLE_FAILED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        Log.e("trip_data", i + " data");

    }


    /**
     * Appends one point per call; the table has no unique column besides sr_no, so
     * CONFLICT_REPLACE never replaces anything and getLatLon returns every point stored for the
     * booking.
     */
    public synchronized void insertLatLon(Location lastLocation, String bookingNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BOOKING_NO, bookingNumber);
        values.put(KEY_LAT, lastLocation.getLatitude());
        values.put(KEY_LNG, lastLocation.getLongitude()); // Longitude
        long i = db.insertWithOnConflict(TABLE_LAT_LON, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        Log.e("lat_lon_data", i + " data");

    }

    /**
     * Adds a new row on every call instead of updating one, so the value getGtrack reports comes
     * from the last matching row its cursor visits.
     */
    public synchronized void insertGTrackData(String bookingNumber, String mEnable) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BOOKING_NO, bookingNumber);
        values.put(KEY_G_TRACK, mEnable);
        long i = db.insertWithOnConflict(TABLE_GTRACK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        Log.e("gtrack", i + mEnable);
    }


    public LatLon getLatLon(String bookingNumber, String token) {

        // Builds the upload object for a booking: the token is attached unchanged and each stored
        // point becomes one "lat,lng" string, e.g. latitude 28.61 and longitude 77.2 give
        // "28.61,77.2". No points give an empty list.
        SQLiteDatabase database = this.getReadableDatabase();
        LatLon latLon = new LatLon();
        latLon.setBookingNumber(bookingNumber);
        latLon.setToken(token);
        ArrayList<String> array = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_LAT_LON + " WHERE " + KEY_BOOKING_NO + " = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(bookingNumber)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                array.add(cursor.getString(2) + "," + cursor.getString(3));
            } while (cursor.moveToNext());
        }
        cursor.getCount();
        cursor.close();
        database.close(); // Closing database connection
        latLon.setLatLon(array);
        return latLon;
    }


    public TripLocation getLastLocation(String bookingNumber) {
        // Keeps the values of the last matching row the cursor visits; with no row every field
        // stays 0, so the caller sees a point at latitude 0, longitude 0 with distance 0.
        SQLiteDatabase database = this.getReadableDatabase();
        TripLocation lastLocation = new TripLocation();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_DISTANCE + " WHERE " + KEY_BOOKING_NO + " = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(bookingNumber)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                lastLocation.setLatitude(cursor.getDouble(1));
                lastLocation.setLongitude(cursor.getDouble(2));
                lastLocation.setDistance(cursor.getDouble(3));
                lastLocation.setMillis(cursor.getLong(4));
            } while (cursor.moveToNext());
        }
        cursor.getCount();
        cursor.close();
        database.close(); // Closing database connection
        return lastLocation;
    }

    public boolean getGtrack(String bookingNumber) {
        // Returns true only for the exact, case-sensitive text "Yes"; "yes", any other value or no
        // row for the booking returns false.
        SQLiteDatabase database = this.getReadableDatabase();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_GTRACK + " WHERE " + KEY_BOOKING_NO + " = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(bookingNumber)});
        String gTrack = "";
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                gTrack = cursor.getString(2);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close(); // Closing database connection
        return gTrack.equals("Yes");
    }

    public synchronized ArrayList<MissingLocation> getFailedData(Context context) {
        // Reads at most ten queued fixes. The cursor is left open and attached to each
        // MissingLocation so that deleteMissingData can later walk the same rows and close it; the
        // database itself is closed before returning.
        SQLiteDatabase database = this.getReadableDatabase();
        ArrayList<MissingLocation> array = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_FAILED + " Limit 10";
        Cursor cursor = database.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MissingLocation location = new MissingLocation();
                location.setLatitude(cursor.getString(1));
                location.setLongitude(cursor.getString(2));
                location.setMillis(cursor.getString(3));
                location.setSpeed(cursor.getString(4));
                location.setBearing(cursor.getString(5));
                location.setAccuracy(cursor.getString(6));
                // Every item gets the same token from shared preferences rather than a value
                // stored with the fix.
                location.setToken(SharedPreferenceWriter.getInstance(context).getString("token"));
                location.setBookingNumber(cursor.getString(7));
                // The stored trip status from shared preferences is carried in the address field
                // of each item.
                location.setAddress(SharedPreferenceWriter.getInstance(context).getString("trip_status"));
                location.setCursor(cursor);
                array.add(location);
            } while (cursor.moveToNext());
        }
        cursor.getCount();
        database.close(); // Closing database connection
        return array;
    }


    public class TripLocation {
        @Element(name = "lat", required = false)
        double latitude;
        @Element(name = "lon", required = false)
        double longitude;
        @Element(name = "timeStamp", required = false)
        long millis;
        double distance;
        @Element(name = "speed", required = false)
        float speed;
        @Element(name = "bearing", required = false)
        float bearing;
        @Element(name = "Token", required = false)
        String token;
        @Element(name = "BookingNumber", required = false)
        String BookingNumber;

        /**
         * Uses US symbols so the formatted text always has "." as decimal separator, which
         * Float.parseFloat in the speed and bearing accessors needs.
         */
        DecimalFormat form = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        public double getLatitude() {
            return latitude;
        }

        void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getDistance() {
            return distance;
        }

        void setDistance(double distance) {
            this.distance = distance;
        }

        public float getSpeed() {
            // Rounds on every read by formatting to two decimals and parsing back, e.g. 3.14159f
            // gives "3.14" and then 3.14f.
            return Float.parseFloat(form.format(speed));
        }

        public void setSpeed(float speed) {
            // Rounds on write as well, so the stored value already has at most two decimals.
            this.speed = Float.parseFloat(form.format(speed));
        }

        public float getBearing() {
            return Float.parseFloat(form.format(bearing));
        }

        public void setBearing(float bearing) {
            this.bearing = Float.parseFloat(form.format(bearing));
        }

        public long getMillis() {
            return millis;
        }

        public void setMillis(long millis) {
            this.millis = millis;
        }

    }

    /**
     * Location.distanceBetween writes the distance in metres into results[0]; the float is widened
     * to double for the running total.
     */
    private double getDistanceBetween(double lat, double lng, double _lat, double _lng) {
        float[] results = new float[1];
        Location.distanceBetween(lat, lng, _lat, _lng, results);
        return results[0];
    }

    /**
     * Adds one hop to the booking's running distance and logs the point. Example: the stored row
     * holds 1200.0 m and the new point is 50 m from its lat and lng, so 1250.0 is written along
     * with the new coordinates. With no stored row the hop is measured from 0,0 and the update
     * writes nothing, so insertTripData must seed the booking first.
     */
    public synchronized void tempRecordPath(String bookingNumber, double lat, double lon, long time) {
        TripLocation tripLocation = getLastLocation(bookingNumber);
        double distRes = getDistanceBetween(tripLocation.getLatitude(), tripLocation.getLongitude(), lat, lon);
        updateTripDistance(tripLocation.getDistance() + distRes, bookingNumber, lat, lon);
        recordPath(bookingNumber, lat, lon, time);

    }

    @Override
    public boolean recordPath(String bookingNumber, double lat, double lon, long time) {
        // The path table has no unique column besides sr_no, so every call appends a point;
        // returns true even if the insert reports -1, which is only logged.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BOOKING_NO, bookingNumber);
        values.put(KEY_SERVICE_LOCATION_LAT, lat);
        values.put(KEY_SERVICE_LOCATION_LONG, lon);
        values.put(KEY_TIME, time);
        // Inserting Row
        long i = db.insertWithOnConflict(TABLE_PATH_RECORDER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close(); // Closing database connection

        Log.e("New entry", "" + i);
        return true;
    }


    @Override
    public boolean recordStop(String bookingNumber, Location location) {
        // Stores the stop with provider "Stop" and the fix's own time; each call appends a row and
        // always returns true.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BOOKING_NO, bookingNumber);
        values.put(KEY_SERVICE_LOCATION_LAT, location.getLatitude());
        values.put(KEY_SERVICE_LOCATION_LONG, location.getLongitude());
        values.put(KEY_PROVIDER, "Stop");
        values.put(KEY_TIME, location.getTime());
        // Inserting Row
        long i = db.insertWithOnConflict(TABLE_STOP_RECORDER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close(); // Closing database connection

        Log.e("New entry", "" + i);
        return true;
    }

    @Override
    public boolean recordReach(String bookingNumber, double lat, double lon, String token) {
        // Time is always stored as 0 for reach points. Only NullPointerException is caught and
        // turned into false; other exceptions reach the caller.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_BOOKING_NO, bookingNumber);
            values.put(KEY_SERVICE_LOCATION_LAT, lat);
            values.put(KEY_SERVICE_LOCATION_LONG, lon);
            values.put(KEY_TIME, 0);
            // Inserting Row
            db.insertWithOnConflict(TABLE_REACH_RECORDER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close(); // Closing database connection
            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    public int getCount() {
        // Always returns 0 without reading any table.
        return 0;
    }

    @Override
    public ArrayList<Duty> getRecodedPath(String bookingNumber, int firstVisibleItem, int visibleItemCount) {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PATH_RECORDER + " WHERE " + KEY_BOOKING_NO + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bookingNumber)});
        ArrayList<Duty> recorder = new ArrayList<>();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Duty duty = new Duty();
                duty.setService_location_lat(cursor.getString(2));
                duty.setService_location_long(cursor.getString(3));
                recorder.add(duty);
            } while (cursor.moveToNext());
        }
        cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection
        return recorder;
    }

    public ArrayList<LatLng> getRecodedLine(String bookingNumber) {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PATH_RECORDER + " WHERE " + KEY_BOOKING_NO + " = ?";
        // Same rows as getRecodedPath, returned as LatLng points; getDouble converts the stored
        // text to numbers.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bookingNumber)});
        ArrayList<LatLng> recorder = new ArrayList<>();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                recorder.add(new LatLng(cursor.getDouble(2), cursor.getDouble(3)));
            } while (cursor.moveToNext());
        }
        cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection
        return recorder;
    }

    public ArrayList<Location> getRecodedWayPoints(String bookingNumber) {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PATH_RECORDER + " WHERE " + KEY_BOOKING_NO + " = ?";
        // Rebuilds each path point as a Location with provider "locations" and the stored
        // millisecond time from column 4.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bookingNumber)});
        ArrayList<Location> recorder = new ArrayList<>();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Location location = new Location("locations");
                location.setLatitude(cursor.getDouble(2));
                location.setLongitude(cursor.getDouble(3));
                location.setTime(cursor.getLong(4));
                recorder.add(location);
            } while (cursor.moveToNext());
        }
        cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection
        return recorder;
    }

    public ArrayList<Location> getStops(String bookingNumber) {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_STOP_RECORDER + " WHERE " + KEY_BOOKING_NO + " = ?";
        // The time is read from column 5 because the provider column sits at index 4 in the stop
        // table.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bookingNumber)});
        ArrayList<Location> recorder = new ArrayList<>();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Location location = new Location("Stop");
                location.setLatitude(cursor.getDouble(2));
                location.setLongitude(cursor.getDouble(3));
                location.setProvider("Stop");
                location.setTime(cursor.getLong(5));
                recorder.add(location);
            } while (cursor.moveToNext());
        }
        cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection
        return recorder;
    }

    private ArrayList<Duty> getTempRecodedPath(String bookingNumber, int firstVisibleItem, int visibleItemCount) {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_TEMP_PATH_RECORDER + " WHERE " + KEY_BOOKING_NO + " = ?";
        // Same mapping as getRecodedPath but over the temp path table; each row becomes a Duty
        // carrying only its coordinates as text.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bookingNumber)});
        ArrayList<Duty> recorder = new ArrayList<>();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Duty duty = new Duty();
                duty.setService_location_lat(cursor.getString(2));
                duty.setService_location_long(cursor.getString(3));
                recorder.add(duty);
            } while (cursor.moveToNext());
        }
        cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection
        return recorder;
    }


    @Override
    public ArrayList<Duty> getRecodedReach(String bookingNumber) {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_REACH_RECORDER + " WHERE "
                + KEY_BOOKING_NO + " = ?";
        // Reach points come back in Duty objects with only the coordinates set, as recordReach
        // stored them.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bookingNumber)});
        ArrayList<Duty> recorder = new ArrayList<>();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Duty duty = new Duty();
                duty.setService_location_lat(cursor.getString(2));
                duty.setService_location_long(cursor.getString(3));
                recorder.add(duty);
            } while (cursor.moveToNext());
        }
        cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection
        return recorder;
    }


    public void deleteRecordedPath(String booking_number) {
        // Removes all path points for the booking; errors are printed and swallowed, and the
        // database is closed either way.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_PATH_RECORDER, KEY_BOOKING_NO + " = ?", new String[]{String.valueOf(booking_number)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    public void deleteStops(String booking_number) {
        // Removes all recorded stops for the booking, with the same swallow-and-close handling as
        // the other deletes.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_STOP_RECORDER, KEY_BOOKING_NO + " = ?", new String[]{String.valueOf(booking_number)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }


    public boolean deleteMissingData(String booking_number, Cursor cursor) {
        // Expects the cursor from getFailedData; it rewinds it, deletes every failed row whose
        // time equals the row's time, in any booking, then closes it. The time is a long, so
        // putting it into the where clause needs no quoting. Returns true when the cursor held any
        // rows, e.g. ten sent fixes give true, an empty batch gives false.
        SQLiteDatabase db = this.getWritableDatabase();
        if (cursor.moveToFirst()) {
            do {
                db.delete(TABLE_FAILED, KEY_TIME + " = " + cursor.getLong(3), null);
            } while (cursor.moveToNext());
        }
        int i = cursor.getCount();
        cursor.close();
        db.close();
        return i > 0;
    }

    public void deleteEndTrip(String booking_number) {
        // Clears the queued end trip for the booking, so getEndTrip can move on to another pending
        // row.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_END_TRIP, KEY_BOOKING_NO + " = ?", new String[]{String.valueOf(booking_number)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    public void deleteLatLon(String booking_number) {
        // Removes the booking's collected lat-lon points; errors are printed and swallowed.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_LAT_LON, KEY_BOOKING_NO + " = ?", new String[]{String.valueOf(booking_number)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }


    public void deleteTempRecordedPath(String booking_number) {
        // Deletes the booking's temp path rows; errors are printed and swallowed and the database
        // is closed afterwards.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_TEMP_PATH_RECORDER, KEY_BOOKING_NO + " = ?", new String[]{String.valueOf(booking_number)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    public void deleteRecordedReach(String booking_number) {
        // Deletes the booking's reach points with the same handling as the other per-booking
        // deletes.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_REACH_RECORDER, KEY_BOOKING_NO + " = ?", new String[]{String.valueOf(booking_number)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    public void deleteDuty(String booking_number) {
        // Removes the duty and also its queued failed fixes. Both deletes share one try block, so
        // if the first throws the second does not run.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_DUTIES, KEY_BOOKING_NO + " = ?", new String[]{String.valueOf(booking_number)});
            db.delete(TABLE_FAILED, KEY_BOOKING_NO + " = ?", new String[]{String.valueOf(booking_number)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

}
