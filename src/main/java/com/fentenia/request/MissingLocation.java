/*
 * Holds one recorded location fix as strings and serializes it by SimpleXML under the MissingData
 * root, tagged with a booking number and token. The cursor, distance and number format fields
 * carry no XML annotation and stay out of the body. getSpeed and getBearing parse their stored
 * strings and reformat them to two decimals, while the other getters return stored values as they
 * are.
 */
package com.fentenia.request;

import android.database.Cursor;

import java.text.DecimalFormat;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "MissingData", strict = false)
public class MissingLocation {


    @Element(name = "lat",required = false)
    String latitude;

    @Element(name = "lon",required = false)
    String longitude;

    @Element(name = "address",required = false)
    private String address;

    @Element(name = "speed",required = false)
    String speed;

    @Element(name = "accuracy",required = false)
    String accuracy;

    @Element(name = "bearing",required = false)
    String bearing;

    /**
     * The field millis is written as the timeStamp element.
     */
    @Element(name = "timeStamp",required = false)
    String millis;

    Cursor cursor;

    String distance;

    /**
     * The pattern 0.00 always prints two decimals, and DecimalFormat uses the default locale's
     * separator, so some locales print a comma.
     */
    DecimalFormat form = new DecimalFormat("0.00");


    @Element(name = "BookingNumber",required = false)
    String BookingNumber;

    @Element(name = "Token",required = false)
    String token;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    void setDistance(String distance) {
        this.distance = distance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBookingNumber(String bookingNumber) {
        BookingNumber = bookingNumber;
    }

    public String getBookingNumber() {
        return BookingNumber;
    }

    /**
     * Parses and reformats, e.g. "3.14159" gives "3.14" and "7" gives "7.00". A null speed throws
     * NullPointerException and non-numeric text throws NumberFormatException.
     */
    public String getSpeed() {
        return form.format(Double.parseDouble(speed)) ;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    /**
     * Same parsing and two-decimal formatting as getSpeed, with the same exceptions on a null or
     * non-numeric bearing.
     */
    public String getBearing() {
        return form.format(Double.parseDouble(bearing));
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public MissingLocation setAccuracy(String accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    public String getMillis() {
        return millis;
    }

    public void setMillis(String millis) {
        this.millis = millis;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public String getAddress() {
        return address;
    }

    public MissingLocation setAddress(String address) {
        this.address = address;
        return this;
    }
}
