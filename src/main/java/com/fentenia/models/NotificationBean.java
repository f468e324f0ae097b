/*
 * Carries one dispatch push message as plain text fields plus an int id, with no logic or
 * validation, so any String field may be null. Since it implements Serializable with no declared
 * serialVersionUID, Java computes the class version from its members. Adding, removing or renaming
 * fields or methods changes that version, and an instance serialized earlier then fails to
 * deserialize.
 */
package com.fentenia.models;

import java.io.Serializable;

/**
 * One push message from dispatch, as MyFirebaseMessagingService parses it from the JSON payload.
 * It travels as the "driver_data" extra and is stored in the assignment table while logged out.
 */
public class NotificationBean implements Serializable {

    /**
     * The only primitive field: it reads 0 when never set, while every other field reads null.
     */
    private int pushId;
    private String itemId;
    /**
     * The booking id is kept as text exactly as received; nothing here parses or checks it.
     */
    private String bookingID;
    private String message;
    private String corporateName;
    private String pickupTime;
    private String pickupLocation;
    /**
     * Held as an unparsed string; no date or time format is enforced.
     */
    private String time;
    private String typeofService;
    private String dispatchRemark;
    private String type;
    private String driver_name;
    private String car_name;
    private String car_number;
    private String car_type;

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getBookingID() {
        return bookingID;
    }

    public void setBookingID(String bookingID) {
        this.bookingID = bookingID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    /**
     * Stores the value as given; the field still takes part in serialization with the rest.
     */
    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getPickupLocation() {
        return pickupLocation;
    }

    public void setPickupLocation(String pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTypeofService() {
        return typeofService;
    }

    public void setTypeofService(String typeofService) {
        this.typeofService = typeofService;
    }

    public String getDispatchRemark() {
        return dispatchRemark;
    }

    public void setDispatchRemark(String dispatchRemark) {
        this.dispatchRemark = dispatchRemark;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getCar_name() {
        return car_name;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

    public String getCar_number() {
        return car_number;
    }

    public void setCar_number(String car_number) {
        this.car_number = car_number;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }
}
