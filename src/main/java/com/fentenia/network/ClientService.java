/*
 * Declares the backend calls for Retrofit, which builds the implementation at runtime. Each method
 * posts the serialized SoapEnvelop to its own relative path and returns a Call that does nothing
 * until execute or enqueue. Every call declares SoapResponseEnvelope as its reply type, so the
 * caller pulls the operation's result element out of the reply body and null-checks each level. A
 * Call object runs only once; a retry needs clone().
 */
package com.fentenia.network;

import com.fentenia.request.SoapEnvelop;
import com.fentenia.response.SoapResponseEnvelope;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The backend's SOAP 1.2 operations. Each posts one envelope whose body holds the operation's
 * element, to a path of its own under the base URL (requestBooking and requestRemainingExtras send
 * the same Booking_info element, so only the path tells them apart).
 */
public interface ClientService {

    String SOAP = "Content-Type: application/soap+xml; charset=utf-8";

    /**
     * A new operation needs both annotations. With this Content-Type header, Retrofit replaces the
     * converter's media type on the request body. Without it, the converter's own type would be
     * sent instead of application/soap+xml.
     */
    @Headers(SOAP)
    @POST("driverBehaviour")
    Call<SoapResponseEnvelope> driverBehaviour(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("driverDutyStatus")
    Call<SoapResponseEnvelope> driverDutyStatus(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("endTheTrip")
    Call<SoapResponseEnvelope> endTheTrip(@Body SoapEnvelop envelop);

    /**
     * The paths have no leading slash, so Retrofit resolves them relative to the base URL. That
     * URL must end in "/" for the path to be appended after it rather than replacing its last
     * segment.
     */
    @Headers(SOAP)
    @POST("gTrack")
    Call<SoapResponseEnvelope> gTrack(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("geoCage")
    Call<SoapResponseEnvelope> geoCage(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("latLon")
    Call<SoapResponseEnvelope> latLon(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("phoneStatus")
    Call<SoapResponseEnvelope> phoneStatus(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("refreshLogin")
    Call<SoapResponseEnvelope> refreshLogin(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestAmenitiesStatus")
    Call<SoapResponseEnvelope> requestAmenitiesStatus(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestBill")
    Call<SoapResponseEnvelope> requestBill(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestBooking")
    Call<SoapResponseEnvelope> requestBooking(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestCallME")
    Call<SoapResponseEnvelope> requestCallME(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestCameraProblem")
    Call<SoapResponseEnvelope> requestCameraProblem(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestCheckLocationOut")
    Call<SoapResponseEnvelope> requestCheckLocationOut(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestCheckPhoto")
    Call<SoapResponseEnvelope> requestCheckPhoto(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestCheckTNC")
    Call<SoapResponseEnvelope> requestCheckTNC(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestCustomerSign")
    Call<SoapResponseEnvelope> requestCustomerSign(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestDriverStatus")
    Call<SoapResponseEnvelope> requestDriverStatus(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestETR")
    Call<SoapResponseEnvelope> requestETR(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestExtras")
    Call<SoapResponseEnvelope> requestExtras(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestGetSpecialInstruction")
    Call<SoapResponseEnvelope> requestGetSpecialInstruction(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestHomeLocation")
    Call<SoapResponseEnvelope> requestHomeLocation(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestLocationOut")
    Call<SoapResponseEnvelope> requestLocationOut(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestLogout")
    Call<SoapResponseEnvelope> requestLogout(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestRemainingAmenities")
    Call<SoapResponseEnvelope> requestRemainingAmenities(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestRemainingExtras")
    Call<SoapResponseEnvelope> requestRemainingExtras(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestRemainingPhotos")
    Call<SoapResponseEnvelope> requestRemainingPhotos(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestSkipPhoto")
    Call<SoapResponseEnvelope> requestSkipPhoto(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestStartTripStatus")
    Call<SoapResponseEnvelope> requestStartTripStatus(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestUpdateTimeDateTNC")
    Call<SoapResponseEnvelope> requestUpdateTimeDateTNC(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestUpdateTimeTNC")
    Call<SoapResponseEnvelope> requestUpdateTimeTNC(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("requestUploadPhoto")
    Call<SoapResponseEnvelope> requestUploadPhoto(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("resend")
    Call<SoapResponseEnvelope> resend(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("skipOtp")
    Call<SoapResponseEnvelope> skipOtp(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("sos")
    Call<SoapResponseEnvelope> sos(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("versionUpdate")
    Call<SoapResponseEnvelope> versionUpdate(@Body SoapEnvelop envelop);

    /**
     * Login reads this reply through getLoginResponse().getLoginResult() and checks its status for
     * SUCCESS.
     */
    @Headers(SOAP)
    @POST("requestLogin")
    Call<SoapResponseEnvelope> requestLogin(@Body SoapEnvelop envelop);

    /**
     * Login shows the message of getForgotPasswordResponseData().getForgotPasswordResultData()
     * whatever its status.
     */
    @Headers(SOAP)
    @POST("requestForgotPassword")
    Call<SoapResponseEnvelope> requestForgotPassword(@Body SoapEnvelop envelop);

    @Headers(SOAP)
    @POST("updateTripStatus")
    Call<SoapResponseEnvelope> updateTripStatus(@Body SoapEnvelop envelop);

    /**
     * The envelope is serialized by whatever converter the Retrofit instance was built with; this
     * interface does not fix the format.
     */
    @Headers(SOAP)
    @POST("uploadLatLon")
    Call<SoapResponseEnvelope> uploadLatLon(@Body SoapEnvelop envelop);

    /**
     * LocationUpdatesService sends a batch of stored fixes here and reads
     * getMissingAppLatLong().getUploadMissinglatlonResult().getStatus(). Only on SUCCESS does it
     * delete the batch from the database.
     */
    @Headers(SOAP)
    @POST("uploadMissingLatLon")
    Call<SoapResponseEnvelope> uploadMissingLatLon(@Body SoapEnvelop envelop);
}
