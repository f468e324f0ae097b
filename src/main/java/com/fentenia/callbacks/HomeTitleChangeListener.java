/*
 * Host callback; Amenities, for example, passes its title and a null location listener to
 * onFragmentLoad on each resume.
 */
package com.fentenia.callbacks;

public interface HomeTitleChangeListener {
  void onFragmentLoad(String title,MyLocationListener listener);
  void onLocationOut(String bookingNo,int duty_pos);
  void onTripComplete();
  void onSignatureUpload();

}
