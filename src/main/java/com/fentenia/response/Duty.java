/*
 * A Simple XML data model for one booking duty, filled from a "Duty" element. Every mapped element
 * is optional, and elements with no matching field are skipped. Most values are kept as raw
 * strings; the getters turn them into defaults ("N/A", "", "0"), booleans, or an Android View
 * visibility constant. The fields distance, meterReading, selectable, location_distance and
 * final_distance have no @Element, so only setters or direct assignment fill them. Because the
 * class is Serializable, Java serialization writes these unmapped fields along with the parsed
 * ones.
 */
package com.fentenia.response;

import android.view.View;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false makes the parser skip XML elements that have no matching field instead of failing
 * the whole parse.
 */
@Root(name = "Duty", strict = false)
public class Duty implements Serializable {
    /**
     * Every element is required = false, so a missing element leaves its field null; several
     * getters below replace that null with a default.
     */
    @Element(name = "Booker_name", required = false)
    private String booker_name;
    @Element(name = "Booking_Status", required = false)
    private String booking_Status;
    @Element(name = "service_location", required = false)
    private String service_location;
    @Element(name = "App_Based", required = false)
    private String app_Based;
    @Element(name = "service_geo_location", required = false)
    private String service_geo_location;
    @Element(name = "Customer_type", required = false)
    private String Customer_type;
    @Element(name = "Booking_number", required = false)
    private String Booking_number;
    @Element(name = "InterStateTax", required = false)
    private String InterStateTax;
    @Element(name = "Toll", required = false)
    private String Toll;
    /**
     * Only getCallButtonVisibility interprets this flag; getCallButton returns it unchanged.
     */
    @Element(name = "Callbutton", required = false)
    private String callButton;
    @Element(name = "Guest_name", required = false)
    private String Guest_name;
    @Element(name = "Guest_mobile", required = false)
    private String Guest_mobile;
    @Element(name = "signature", required = false)
    private String signature;
    @Element(name = "Package", required = false)
    private String Package;
    @Element(name = "Rate", required = false)
    private String Rate;
    @Element(name = "Company_name", required = false)
    private String Company_name;
    @Element(name = "Total_HRS", required = false)
    private String Total_HRS;
    @Element(name = "Total_KM", required = false)
    private String Total_KM;
    @Element(name = "Special_instruction", required = false)
    private String Special_instruction;
    @Element(name = "Route", required = false)
    private String Route;
    @Element(name = "Pickup_date", required = false)
    private String Pickup_date;
    @Element(name = "Pickup_time", required = false)
    private String Pickup_time;
    @Element(name = "city", required = false)
    private String city;
    @Element(name = "Pickup_place", required = false)
    private String Pickup_place;
    @Element(name = "gtrack", required = false)
    private String gTrack;
    /**
     * Kept exactly as parsed; getStartOtp and isStartOTP apply the "N/A"/"0" normalisation when it
     * is read.
     */
    @Element(name = "startOtp", required = false)
    private String startOtp;
    @Element(name = "endOtp", required = false)
    private String endOtp;
    @Element(name = "isOTPBased", required = false)
    private String isOTPBased;
    @Element(name = "ds_no", required = false)
    private String ds_no;
    /**
     * getLatLonRequired returns this raw string, while isLatLongRequired treats null as
     * "required".
     */
    @Element(name = "isLatLonRequired", required = false)
    private String isLatLonRequired;
    @Element(name = "isRunningDetailsRequired", required = false)
    private String isRunningDetailsRequired;
    @Element(name = "Garage_Lat", required = false)
    private String garageLat;
    @Element(name = "Garage_Lon", required = false)
    private String garageLon;
    @Element(name = "Final_lat", required = false)
    private String final_lat;
    /**
     * Public and not annotated, so the XML never fills distance or meterReading; each stays 0
     * until a setter or direct assignment writes it.
     */
    public int distance;
    public int meterReading;
    @Element(name = "Final_lng", required = false)
    private String final_lng;
    /**
     * The parser writes annotated fields directly, so a missing element leaves this null even
     * though setLocatiot_out_time maps null to "N/A".
     */
    @Element(name = "Locatiot_out_time", required = false)
    private String Locatiot_out_time;
    /**
     * Not mapped from XML, so it starts false on every parsed instance.
     */
    private boolean selectable;


    /**
     * Trims and ignores case only when comparing. Null, " n/a " and " 0" all become "0", but a
     * real value comes back untrimmed: "1234 " returns "1234 ".
     */
    public String getStartOtp() {
        return startOtp == null || startOtp.trim().equalsIgnoreCase("N/A") || startOtp.trim().equalsIgnoreCase("0") ? "0" : startOtp;
    }

    public void setStartOtp(String startOtp) {
        this.startOtp = startOtp;
    }

    /**
     * getStartOtp turns a missing value into "0", which fails the "0" test. The trimmed value must
     * also have at least 4 characters: "123" gives false, "1234" gives true.
     */
    public boolean isStartOTP() {
        return getStartOtp() != null && !getStartOtp().trim().equalsIgnoreCase("0") && getStartOtp().trim().length() >= 4;
    }

    /**
     * Trims the value and ignores case, so " yes " counts as OTP-based; null or any other text
     * gives false.
     */
    public boolean isOTPBased() {
        return getIsOTPBased() != null && getIsOTPBased().trim().equalsIgnoreCase("Yes");
    }

    /**
     * Same rule as isStartOTP, applied to the normalised end OTP.
     */
    public boolean isEndOTP() {
        return getEndOtp() != null && !getEndOtp().trim().equalsIgnoreCase("0") && getEndOtp().trim().length() >= 4;
    }

    /**
     * Same normalisation as getStartOtp. Null, "N/A" or "0" in any case, with surrounding spaces,
     * becomes "0"; any other value comes back untrimmed.
     */
    public String getEndOtp() {
        return endOtp == null || endOtp.trim().equalsIgnoreCase("N/A") || endOtp.trim().equalsIgnoreCase("0") ? "0" : endOtp;
    }

    public void setEndOtp(String endOtp) {
        this.endOtp = endOtp;
    }

    /**
     * Returns this so calls can be chained. The value is read back through signature() and tested
     * by noSignature().
     */
    public Duty setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public String getApp_Based() {
        return app_Based;
    }

    public void setApp_Based(String app_Based) {
        this.app_Based = app_Based;
    }

    /**
     * The literal is the receiver, so null gives false without an exception. There is no trim, so
     * "yes" and "YES" pass but " yes" does not.
     */
    public boolean isAppBased() {
        return "yes".equalsIgnoreCase(app_Based);
    }

    public String getLatLonRequired() {
        return isLatLonRequired;
    }

    public void setLatLonRequired(String isLatLonRequired) {
        this.isLatLonRequired = isLatLonRequired;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public String getGarageLat() {
        return garageLat;
    }

    public void setGarageLat(String garageLat) {
        this.garageLat = garageLat;
    }

    public String getGarageLon() {
        return garageLon;
    }

    public void setGarageLon(String garageLon) {
        this.garageLon = garageLon;
    }

    public int getMeterReading() {
        return meterReading;
    }

    public void setMeterReading(int meterReading) {
        this.meterReading = meterReading;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getLocatiot_out_time() {
        return Locatiot_out_time;
    }

    /**
     * Only this setter replaces null with "N/A". A null set here is read back as "N/A", not null.
     */
    public void setLocatiot_out_time(String locatiot_out_time) {
        if (locatiot_out_time == null) {
            Locatiot_out_time = "N/A";
        } else {
            Locatiot_out_time = locatiot_out_time;
        }
    }

    public String getTotal_HRS() {
        return Total_HRS;
    }

    public void setTotal_HRS(String total_HRS) {
        Total_HRS = total_HRS;
    }

    public String getTotal_KM() {
        return Total_KM;
    }

    public void setTotal_KM(String total_KM) {
        Total_KM = total_KM;
    }

    public String getInterStateTax() {
        return InterStateTax;
    }

    public void setInterStateTax(String interStateTax) {
        InterStateTax = interStateTax;
    }

    public String getToll() {
        return Toll;
    }

    public void setToll(String toll) {
        Toll = toll;
    }

    /**
     * Returns a value for View.setVisibility. "Yes" in any case gives View.VISIBLE; null, "No" or
     * " Yes" with a space gives View.GONE.
     */
    public int getCallButtonVisibility() {
        return callButton != null && callButton.equalsIgnoreCase("Yes") ? View.VISIBLE : View.GONE;

    }

    public String getCallButton() {
        return callButton;
    }

    public Duty setCallButton(String callButton) {
        this.callButton = callButton;
        return this;
    }

    public String getCustomer_type() {
        return Customer_type;
    }

    public void setCustomer_type(String customer_type) {
        Customer_type = customer_type;
    }

    /**
     * Exact, case-sensitive match, so "garage to garage" is not a garage customer.
     */
    public boolean isGarageCustomer() {
        return Customer_type != null && Customer_type.equals("Garage To Garage");

    }

    public String getGTrack() {
        return gTrack;
    }

    public String getBooking_Status() {
        return booking_Status;
    }

    public void setBooking_Status(String booking_Status) {
        this.booking_Status = booking_Status;
    }

    public String getBooker_name() {
        return booker_name;
    }

    public void setBooker_name(String booker_name) {
        this.booker_name = booker_name;
    }

    /**
     * Neither location_distance nor final_distance is mapped from XML, and the class reads neither
     * one back; only their setters touch them.
     */
    private String location_distance;

    public void setLocation_distance(String location_distance) {
        this.location_distance = location_distance;
    }

    private String final_distance;

    public void setFinal_distance(String final_distance) {
        this.final_distance = final_distance;
    }

    /**
     * Returns "" instead of null for a missing mobile number, so callers can use string methods or
     * dial logic without a null check.
     */
    public String getGuest_mobile() {
        return Guest_mobile == null ? "" : Guest_mobile;
    }

    public void setGuest_mobile(String guest_mobile) {
        Guest_mobile = guest_mobile;
    }

    public String getFinal_lat() {
        return final_lat;
    }

    public void setFinal_lat(String final_lat) {
        this.final_lat = final_lat;
    }

    public String getFinal_lng() {
        return final_lng;
    }

    public void setFinal_lng(String final_lng) {
        this.final_lng = final_lng;
    }

    /**
     * A missing service location reads as "N/A"; getService_geo_location below does the same.
     */
    public String getService_location() {
        return service_location == null ? "N/A" : service_location;
    }

    public void setService_location(String service_location) {
        this.service_location = service_location;
    }

    public String getService_geo_location() {
        return service_geo_location == null ? "N/A" : service_geo_location;
    }

    public void setService_geo_location(String service_geo_location) {
        this.service_geo_location = service_geo_location;
    }

    public String getService_location_lat() {
        return service_location_lat;
    }

    public void setService_location_lat(String service_location_lat) {
        this.service_location_lat = service_location_lat;
    }

    /**
     * The short "lat" and "lon" elements fill these fields. Where a field is declared in the class
     * does not change the mapping.
     */
    @Element(name = "lat", required = false)
    private String service_location_lat;
    @Element(name = "lon", required = false)
    private String service_location_long;

    public String getService_location_long() {
        return service_location_long;
    }

    public void setService_location_long(String service_location_long) {
        this.service_location_long = service_location_long;
    }

    public String getBooking_number() {
        return Booking_number;
    }

    public void setBooking_number(String booking_number) {
        Booking_number = booking_number;
    }

    public String getGuest_name() {
        return Guest_name;
    }

    public void setGuest_name(String guest_name) {
        Guest_name = guest_name;
    }


    public String getPackage() {
        return Package;
    }

    public void setPackage(String aPackage) {
        Package = aPackage;
    }

    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }

    public String getCompany_name() {
        return Company_name;
    }

    public void setCompany_name(String company_name) {
        Company_name = company_name;
    }

    /**
     * A missing instruction reads as "N/A", the same default used for the service locations.
     */
    public String getSpecial_instruction() {
        return Special_instruction == null ? "N/A" : Special_instruction;
    }

    public void setSpecial_instruction(String special_instruction) {
        Special_instruction = special_instruction;
    }

    public String getRoute() {
        return Route;
    }

    public void setRoute(String route) {
        Route = route;
    }

    public String getPickup_date() {
        return Pickup_date;
    }

    public void setPickup_date(String pickup_date) {
        Pickup_date = pickup_date;
    }

    public String getPickup_time() {
        return Pickup_time;
    }

    public void setPickup_time(String pickup_time) {
        Pickup_time = pickup_time;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPickup_place() {
        return Pickup_place;
    }

    public void setPickup_place(String pickup_place) {
        Pickup_place = pickup_place;
    }

    /**
     * True only for the exact string "No"; null, "no" or any other value counts as having a
     * signature.
     */
    public boolean noSignature() {
        return signature != null && signature.equals("No");
    }

    public String signature() {
        return signature;
    }

    /**
     * ds_no has no setter, so only XML parsing fills it.
     */
    public String getDsNo() {
        return ds_no;
    }

    /**
     * Defaults to required: null gives true. Otherwise only the exact, case-sensitive "Yes"
     * passes, so "yes" gives false, unlike isOTPBased, which trims and ignores case.
     */
    public boolean isLatLongRequired() {
        return isLatLonRequired == null || isLatLonRequired.equals("Yes");
    }

    /**
     * Returns the raw string; isRunningDetailsRequired() below gives the boolean meaning.
     */
    public String getIsRunningDetailsRequired() {
        return isRunningDetailsRequired;
    }

    public void setIsRunningDetailsRequired(String isRunningDetailsRequired) {
        this.isRunningDetailsRequired = isRunningDetailsRequired;
    }

    /**
     * Same default as isLatLongRequired: a missing element means running details are required, and
     * any value other than exact "Yes" means they are not.
     */
    public boolean isRunningDetailsRequired() {
        return isRunningDetailsRequired == null || isRunningDetailsRequired.equals("Yes");
    }

    /**
     * Raw value; isOTPBased() trims it and compares it with "Yes" ignoring case.
     */
    public String getIsOTPBased() {
        return isOTPBased;
    }

    public void setIsOTPBased(String isOTPBased) {
        this.isOTPBased = isOTPBased;
    }
}
