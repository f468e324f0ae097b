/*
 * Holds the payload of any one result element from the driver service, such as login, booking,
 * trip readings, billing, OTP, app version or the duty list. Every field is an optional element,
 * so a reply fills only the subset its operation sends, and every other getter returns null. All
 * scalar values, amounts, rates, distances, times and dates included, are kept as the raw XML
 * text, so callers must parse and check them. The same type sits behind every getter of
 * SoapResponseResponse.
 */
package com.fentenia.response;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Login_validateResult", strict = false)
public class SoapResponseResult implements Serializable {

    /**
     * Element names are case-sensitive and must match the reply exactly. The binding comes from
     * name =, not from the Java field name, so changing the annotation changes which element is
     * read.
     */
    @Element(name = "Message", required = false)
    private String Message;

    @Element(name = "AppUrl", required = false)
    private String appUrl;

    @Element(name = "LatestVersion", required = false)
    private String latestVersion;

    @Element(name = "Requestkey", required = false)
    private String Requestkey;

    @Element(name = "Driver_Name", required = false)
    private String Driver_Name;

    /**
     * The element is spelled Cab_type with a lower-case t, while the field and accessors use
     * Cab_Type; the same pattern holds for Cab_number.
     */
    @Element(name = "Cab_type", required = false)
    private String Cab_Type;

    /**
     * BookingNo and Booking_no are two different elements stored apart. getBookingNo and
     * getBooking_no are not interchangeable, and a reply sending one leaves the other null.
     */
    @Element(name = "BookingNo", required = false)
    private String bookingNo;

    @Element(name = "Cab_number", required = false)
    private String Cab_Number;

    @Element(name = "Booking_no", required = false)
    private String Booking_no;

    /**
     * Money is stored as text; converting "1250.50" with Double.parseDouble works, but empty text
     * throws NumberFormatException and a missing element gives null, which throws
     * NullPointerException.
     */
    @Element(name = "Basic_total_amount", required = false)
    private String Basic_total_amount;

    @Element(name = "Basic_Rate", required = false)
    private String Basic_Rate;

    @Element(name = "booking_status", required = false)
    private String booking_status;

    @Element(name = "signature", required = false)
    private String signature;

    @Element(name = "SpecialInstruction", required = false)
    private String SpecialInstruction;

    @Element(name = "Status", required = false)
    private String Status;

    @Element(name = "others", required = false)
    private String others;

    @Element(name = "tripstatus", required = false)
    private String tripstatus;

    @Element(name = "type", required = false)
    private String type;

    @Element(name = "Extra_Hrs_Rate", required = false)
    private String Extra_Hrs_Rate;

    @Element(name = "Extra_Kms_Rate", required = false)
    private String Extra_Kms_Rate;

    @Element(name = "Extra_Hrs_total", required = false)
    private String Extra_Hrs_total;

    @Element(name = "Extra_Kms_total", required = false)
    private String Extra_Kms_total;

    @Element(name = "FromGarageKM", required = false)
    private String FromGarageKM;

    @Element(name = "Service_tax", required = false)
    private String Service_tax;

    @Element(name = "Inter_state_tax", required = false)
    private String Inter_state_tax;

    @Element(name = "Toll_Parking", required = false)
    private String Toll_Parking;

    @Element(name = "Date", required = false)
    private String Date;

    @Element(name = "Total_Time", required = false)
    private String totalTime;

    @Element(name = "Total_KM", required = false)
    private String totalKM;

    @Element(name = "Total_Amount", required = false)
    private String Total_Amount;

    @Element(name = "otp", required = false)
    private String otp;

    @Element(name = "Token", required = false)
    private String Token;

    /**
     * The element is spelled expirTimeInMinutes, unlike the field, and the annotation must keep
     * the reply's spelling. The value is text, so "5" must be parsed before it can be used as a
     * number of minutes.
     */
    @Element(name = "expirTimeInMinutes", required = false)
    private String expireTimeInMinutes;

    /**
     * Not inline, so Simple XML expects a CurrentDuties wrapper element holding the entries. A
     * missing wrapper leaves the list null rather than empty, so check for null before iterating.
     */
    @ElementList(name = "CurrentDuties", required = false)
    private List<Duty> currentDuties;

    public String getBookingNo() {
        return bookingNo;
    }

    public void setBookingNo(String bookingNo) {
        this.bookingNo = bookingNo;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    /**
     * type, tripstatus, appUrl, latestVersion and FromGarageKM have getters but no setters, so
     * only parsing fills them.
     */
    public String getType() {
        return type;
    }

    public String getExtra_Hrs_total() {
        return Extra_Hrs_total;
    }

    public void setExtra_Hrs_total(String extra_Hrs_total) {
        Extra_Hrs_total = extra_Hrs_total;
    }

    public String getExtra_Kms_total() {
        return Extra_Kms_total;
    }

    public void setExtra_Kms_total(String extra_Kms_total) {
        Extra_Kms_total = extra_Kms_total;
    }

    public String getExtra_Hrs_Rate() {
        return Extra_Hrs_Rate;
    }

    public void setExtra_Hrs_Rate(String extra_Hrs_Rate) {
        Extra_Hrs_Rate = extra_Hrs_Rate;
    }

    public String getExtra_Kms_Rate() {
        return Extra_Kms_Rate;
    }

    public void setExtra_Kms_Rate(String extra_Kms_Rate) {
        Extra_Kms_Rate = extra_Kms_Rate;
    }

    public String getBasic_total_amount() {
        return Basic_total_amount;
    }

    public void setBasic_total_amount(String basic_total_amount) {
        Basic_total_amount = basic_total_amount;
    }

    public String getBasic_Rate() {
        return Basic_Rate;
    }

    public void setBasic_Rate(String basic_Rate) {
        Basic_Rate = basic_Rate;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getTotalKM() {
        return totalKM;
    }

    public void setTotalKM(String totalKM) {
        this.totalKM = totalKM;
    }

    public String getBooking_status() {
        return booking_status;
    }

    public void setBooking_status(String booking_status) {
        this.booking_status = booking_status;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getExpireTimeInMinutes() {
        return expireTimeInMinutes;
    }

    public void setExpireTimeInMinutes(String expireTimeInMinutes) {
        this.expireTimeInMinutes = expireTimeInMinutes;
    }

    public String getFromGarageKM() {
        return FromGarageKM;
    }

    public String getService_tax() {
        return Service_tax;
    }

    public void setService_tax(String service_tax) {
        Service_tax = service_tax;
    }

    public String getInter_state_tax() {
        return Inter_state_tax;
    }

    public void setInter_state_tax(String inter_state_tax) {
        Inter_state_tax = inter_state_tax;
    }

    public String getToll_Parking() {
        return Toll_Parking;
    }

    public void setToll_Parking(String toll_Parking) {
        Toll_Parking = toll_Parking;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTotal_Amount() {
        return Total_Amount;
    }

    public void setTotal_Amount(String total_Amount) {
        Total_Amount = total_Amount;
    }

    public String getTripstatus() {
        return tripstatus;
    }

    public String getBooking_no() {
        return Booking_no;
    }

    public void setBooking_no(String booking_no) {
        Booking_no = booking_no;
    }

    public String getSpecialInstruction() {
        return SpecialInstruction;
    }

    public void setSpecialInstruction(String specialInstruction) {
        SpecialInstruction = specialInstruction;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes what every other holder
     * of this result sees.
     */
    public List<Duty> getCurrentDuties() {
        return currentDuties;
    }

    /**
     * Stores the given reference without copying; later changes to the caller's list show through
     * getCurrentDuties.
     */
    public void setCurrentDuties(List<Duty> currentDuties) {
        this.currentDuties = currentDuties;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getRequestkey() {
        return Requestkey;
    }

    public void setRequestkey(String requestkey) {
        Requestkey = requestkey;
    }

    public String getDriver_Name() {
        return Driver_Name;
    }

    public void setDriver_Name(String driver_Name) {
        Driver_Name = driver_Name;
    }

    public String getCab_Type() {
        return Cab_Type;
    }

    public void setCab_Type(String cab_Type) {
        Cab_Type = cab_Type;
    }

    public String getCab_Number() {
        return Cab_Number;
    }

    public void setCab_Number(String cab_Number) {
        Cab_Number = cab_Number;
    }

    public String getToken() {
        return Token;
    }

    /**
     * Like every setter here, it overwrites the value read from the reply, and null is accepted.
     */
    public void setToken(String token) {
        Token = token;
    }
}
