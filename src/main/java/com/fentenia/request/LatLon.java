/*
 * Request body serialized by SimpleXML under the SaveLatLonArray root, sending a booking number, a
 * token and a list of coordinate strings wrapped in a latLon element; any field left null is
 * omitted.
 */
package com.fentenia.request;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SaveLatLonArray", strict = false)
public class LatLon {


    @Element(name = "BookingNumber",required = false)
    String BookingNumber;
    @Element(name = "Token",required = false)
    String Token;


    @ElementList(name="latLon",required = false)
    List<String> latLon;

    public String getBookingNumber() {
        return BookingNumber;
    }

    public LatLon setBookingNumber(String bookingNumber) {
        BookingNumber = bookingNumber;
        return this;
    }

    public String getToken() {
        return Token;
    }

    public LatLon setToken(String token) {
        Token = token;
        return this;
    }

    public List<String> getLatLon() {
        return latLon;
    }

    /**
     * Stores the caller's list itself, so changes made to that list before serialization appear in
     * the request.
     */
    public LatLon setLatLon(List<String> latLon) {
        this.latLon = latLon;
        return this;
    }
}
