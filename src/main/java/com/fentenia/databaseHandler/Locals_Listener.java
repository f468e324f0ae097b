/*
 * Contract for the local store of duties. It records path points, reach and stop locations for
 * each booking number, and it saves duties, pushed assignments and photo upload requests and reads
 * them back. Most writes report success as a boolean. getRecodedPath takes a count and an offset
 * besides the booking number.
 */
package com.fentenia.databaseHandler;

import android.location.Location;

import com.fentenia.models.NotificationBean;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.Duty;

import java.util.ArrayList;

public interface Locals_Listener {
  int getCount();

  boolean recordPath(String booking_number, double latitude, double longitude, long unix_time);
  boolean recordReach(String booking_number, double latitude, double longitude, String distance);
  boolean recordStop(String booking_number, Location location);
  boolean addDuties(Duty duty);
  ArrayList<Duty> getRecodedPath(String booking_number,int count,int offset);
  ArrayList<Duty> getRecodedReach(String booking_number);
  ArrayList<SoapRequestData> retrievePhoto(String booking_number);
  boolean assignDuty(NotificationBean notificationBean);
  NotificationBean getAssignment(String InstanceId);
  Duty getDuty(String booking_number);
  int getDutyCount();
  boolean isDutyAccepted(String booking_number);
  boolean updateFinalDistance(String  finalDistance,String booking_number);
  boolean updateLocationOutDistance(String  locationOutDistance,String booking_number);
  boolean uploadPhoto(SoapRequestData data);

}
