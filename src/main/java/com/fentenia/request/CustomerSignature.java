/*
 * Request body serialized by SimpleXML under the Signature_upload root, carrying a booking's
 * signature upload data. Every element is optional, so fields left null are left out of the XML,
 * and non-strict mode lets reading skip elements this class does not declare. The Java field names
 * do not always match the XML element names they map to.
 */
package com.fentenia.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Signature_upload", strict = false)
public class CustomerSignature {


    /**
     * Written as the ActualTime element even though the field is named actual_time.
     */
    @Element(name = "ActualTime",required = false)
    String actual_time;

    @Element(name = "BookingNumber",required = false)
    String BookingNumber;
    @Element(name = "Token",required = false)
    String Token;

    @Element(name = "image",required = false)
    String image;

    @Element(name = "rating",required = false)
    String rating;

    @Element(name = "GpsPickUPToEndKM",required = false)
    String GpsPickUPToEndKM;

    public String getBookingNumber() {
        return BookingNumber;
    }

    /**
     * Setters return this so a request can be built in one chain, e.g. new
     * CustomerSignature().setBookingNumber(b).setToken(t).
     */
    public CustomerSignature setBookingNumber(String bookingNumber) {
        BookingNumber = bookingNumber;
        return this;
    }

    public String getToken() {
        return Token;
    }

    public CustomerSignature setToken(String token) {
        Token = token;
        return this;
    }

    public String getImage() {
        return image;
    }

    public CustomerSignature setImage(String image) {
        this.image = image;
        return this;
    }

    public String getRating() {
        return rating;
    }

    public CustomerSignature setRating(String rating) {
        this.rating = rating;
        return this;
    }

    public String getGpsPickUPToEndKM() {
        return GpsPickUPToEndKM;
    }

    public CustomerSignature setGpsPickUPToEndKM(String gpsPickUPToEndKM) {
        GpsPickUPToEndKM = gpsPickUPToEndKM;
        return this;
    }

    public CustomerSignature setActual_time(String actual_time) {
        this.actual_time = actual_time;
        return this;
    }

    public String getActual_time() {
        return actual_time;
    }
}
