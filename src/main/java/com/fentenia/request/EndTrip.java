/*
 * Request body serialized by SimpleXML under the End_Trip root for closing a trip. Annotated
 * fields become optional XML elements and are dropped when null, while image, garageLat and
 * garageLng carry no annotation and only travel in memory alongside the request. Most setters
 * return this for chaining, but setRunning_details and setOTPTime return nothing. hasData and
 * hasRunningDetails let callers test whether the address and running details hold real content.
 */
package com.fentenia.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "End_Trip", strict = false)
public class EndTrip {


    @Element(name = "Token",required = false)
    String Token;

    @Element(name = "BookingNo",required = false)
    String BookingNo;

    @Element(name = "address",required = false)
    String address;

    @Element(name = "meterreading",required = false)
    String meterreading;

    @Element(name = "fromgaragekm",required = false)
    String fromgaragekm;

    @Element(name = "lat",required = false)
    String lat;

    @Element(name = "lon",required = false)
    String lon;

    @Element(name = "GpsPickUPToEndKM",required = false)
    String GpsPickUPToEndKM;

    @Element(name = "GarageInTime",required = false)
    String GarageInTime;

    /**
     * The field actual_time maps to the ActualTime element, the same name CustomerSignature uses.
     */
    @Element(name = "ActualTime",required = false)
    String actual_time;


    @Element(name = "OTPTime",required = false)
    public String OTPTime;

    @Element(name = "Count",required = false)
    String count;

    /**
     * No XML annotation, so this value is not written into the request body.
     */
    String image;

    /**
     * Returns void, unlike most setters here, so it cannot sit inside a setter chain.
     */
    public void setRunning_details(String running_details) {
        this.running_details = running_details;
    }




    /**
     * data=true writes this element as a CDATA section, so markup characters in the map text are
     * not escaped.
     */
    @Element(data=true,name="map",required = false)
    String map;

    @Element(name = "running_details",required = false)
    public String running_details;

    @Element(name = "log",required = false)
    String log;


    /**
     * garageLat and garageLng are not annotated and stay out of the serialized body.
     */
    String garageLat;

    String garageLng;

    public String getOTPTime() {
        return OTPTime;
    }

    public void setOTPTime(String OTPTime) {
        this.OTPTime = OTPTime;
    }

    public String getToken() {
        return Token;
    }

    public EndTrip setToken(String token) {
        Token = token;
        return this;
    }

    public String getBookingNo() {
        return BookingNo;
    }

    public EndTrip setBookingNo(String bookingNo) {
        BookingNo = bookingNo;
        return this;
    }

    public String getMeterreading() {
        return meterreading;
    }

    public EndTrip setMeterreading(String meterreading) {
        this.meterreading = meterreading;
        return this;
    }

    public String getFromgaragekm() {
        return fromgaragekm;
    }

    public EndTrip setFromgaragekm(String fromgaragekm) {
        this.fromgaragekm = fromgaragekm;
        return this;
    }

    public String getLat() {
        return lat;
    }

    public EndTrip setLat(String lat) {
        this.lat = lat;
        return this;
    }

    public String getLon() {
        return lon;
    }

    public EndTrip setLon(String lon) {
        this.lon = lon;
        return this;
    }

    public String getGpsPickUPToEndKM() {
        return GpsPickUPToEndKM;
    }

    public EndTrip setGpsPickUPToEndKM(String gpsPickUPToEndKM) {
        GpsPickUPToEndKM = gpsPickUPToEndKM;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public EndTrip setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getGarageInTime() {
        return GarageInTime;
    }

    public EndTrip setGarageInTime(String garageInTime) {
        GarageInTime = garageInTime;
        return this;
    }

    public String getImage() {
        return image;
    }

    public EndTrip setImage(String image) {
        this.image = image;
        return this;
    }

    public String getMap() {
        return map;
    }

    public EndTrip setMap(String map) {
        this.map = map;
        return this;
    }

    public String getGarageLat() {
        return garageLat;
    }

    public EndTrip setGarageLat(String garageLat) {
        this.garageLat = garageLat;
        return this;
    }

    public EndTrip setCount(String count) {
        this.count = count;
        return this;
    }

    public String getGarageLng() {
        return garageLng;
    }

    public String getCount() {
        return count;
    }

    public EndTrip setGarageLng(String garageLng) {
        this.garageLng = garageLng;
        return this;
    }

    public EndTrip setActual_time(String actual_time) {
        this.actual_time = actual_time;
        return this;
    }

    public String getActual_time() {
        return actual_time;
    }

    public String getLog() {
        return log;
    }

    public String getRunning_details() {
        return running_details;
    }

    public EndTrip setLog(String log) {
        this.log = log;
        return this;
    }

    /**
     * Requires address to be set, because a null address throws NullPointerException. Returns
     * false for the placeholder value XXX000MMM or for an address that is empty after trimming, so
     * "   " counts as no data while " x " counts as data.
     */
    public boolean hasData()
    {
        if(address.equals("XXX000MMM") || address.trim().equals(""))
            return false;

        return true;
    }

    /**
     * Unlike hasData this does not trim, so " " counts as having details. Only an exactly empty
     * string gives false, and a null value throws NullPointerException.
     */
    public boolean hasRunningDetails(){

        if (!running_details.equals(""))
        {
            return true;
        }


        return false;
    }
}
