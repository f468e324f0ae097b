/*
 * Maps the Body of a SOAP reply onto plain fields so that the Simple XML framework can deserialize
 * it. Each annotated field matches one operation's response element by name and holds it as a
 * SoapResponseResponse. Every mapping is optional, so a reply that carries one operation's element
 * leaves all the other fields null. Callers read the field for the operation they invoked through
 * its getter and must treat null as "that element was not in the reply". The class holds no logic
 * and no field depends on another; some fields also have setters so code can replace a parsed
 * value afterwards.
 */
package com.fentenia.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Non-strict matching lets the reader skip any child of Body that has no field here, so an
 * unlisted element does not abort parsing. With strict set to true, such an element would make the
 * read fail.
 */
@Root(name = "Body", strict = false)
public class SoapResponseBody {

    /**
     * Bound to the Driver_Car_ValidateResponse element even though its accessor is named for
     * refresh login, so the reply to that element is read through getRefreshLoginResponse.
     */
    @Element(name = "Driver_Car_ValidateResponse", required = false)
    @Namespace(reference = "http://ecorentacar.RefreshLogin/")
    private SoapResponseResponse refreshLoginResponse;

    /**
     * Returns null whenever the parsed Body had no Driver_Car_ValidateResponse child, because
     * required is false and nothing assigns a default.
     */
    public SoapResponseResponse getRefreshLoginResponse() {
        return refreshLoginResponse;
    }

    @Element(name = "AppRunningDetailsResponse", required = false)
    @Namespace(reference = "http://ecorentacar.App-Running-Details/")
    private SoapResponseResponse appRunningDetailsResponse;

    public SoapResponseResponse getAppRunningDetailsResponse() {
        return appRunningDetailsResponse;
    }

    @Element(name = "Save_Driver_HomeResponse", required = false)
    @Namespace(reference = "http://ecorentacar.DriverHome/")
    private SoapResponseResponse saveDriverHomeResponse;
    public SoapResponseResponse getSaveDriverHomeResponse() {
        return saveDriverHomeResponse;
    }

    /**
     * Unlike most fields here, this one also has a setter, so its value can be replaced after
     * parsing. Passing null makes the getter report the element as absent.
     */
    @Element(name = "Upload_latlonResponse", required = false)
    @Namespace(reference = "http://ecorentacar.AppLatLong/")
    private SoapResponseResponse uploadLatLonResponse;

    public SoapResponseResponse getUploadLatLonResponse() {
        return uploadLatLonResponse;
    }

    public void setUploadLatLonResponse(SoapResponseResponse uploadLatLonResponse) {
        this.uploadLatLonResponse = uploadLatLonResponse;
    }




    /**
     * Bound to TotalKMS_TimeResponse and readable through getTotalKmsTimeResponse; the setter
     * below can overwrite the parsed value.
     */
    @Element(name = "TotalKMS_TimeResponse", required = false)
    @Namespace(reference = "http://ecorentacar.TotalKMS/")
    private SoapResponseResponse totalKmsTimeResponse;
    public SoapResponseResponse getTotalKmsTimeResponse() {
        return totalKmsTimeResponse;
    }
    public void setTotalKmsTimeResponse(SoapResponseResponse totalKmsTimeResponse) {
        this.totalKmsTimeResponse = totalKmsTimeResponse;
    }




    @Element(name = "TNC_StatusResponse", required = false)
    @Namespace(reference = "http://ecorentacar.TNCBooking/")
    private SoapResponseResponse tncStatusResponse;
    public SoapResponseResponse getTncStatusResponse() {
        return tncStatusResponse;
    }
    public void setTncStatusResponse(SoapResponseResponse tncStatusResponse) {
        this.tncStatusResponse = tncStatusResponse;
    }



    @Element(name = "Update_TimeResponse", required = false)
    @Namespace(reference = "http://ecorentacar.UpdatePickup/")
    private SoapResponseResponse updateTimeResponse;
    public SoapResponseResponse getUpdateTimeResponse() {
        return updateTimeResponse;
    }
    public void setUpdateTimeResponse(SoapResponseResponse updateTimeResponse) {
        this.updateTimeResponse = updateTimeResponse;
    }


    @Element(name = "TNC_CreateBookingResponse", required = false)
    @Namespace(reference = "http://ecorentacar.TNC/")
    private SoapResponseResponse tncCreateBookingResponse;
    public SoapResponseResponse getTncCreateBookingResponse() {
        return tncCreateBookingResponse;
    }
    public void setTncCreateBookingResponse(SoapResponseResponse tncCreateBookingResponse) {
        this.tncCreateBookingResponse = tncCreateBookingResponse;
    }



    /**
     * There is no setter for this field, so only the parser can fill it; an instance built by hand
     * always returns null here.
     */
    @Element(name = "Booking_statusResponse", required = false)
    @Namespace(reference = "http://ecorentacar.BookingStatus/")
    private SoapResponseResponse bookingStatusResponse;
    public SoapResponseResponse getBookingStatusResponse() {
        return bookingStatusResponse;
    }


    @Element(name = "Save_Driver_PhoneStatusResponse", required = false)
    @Namespace(reference = "http://ecorentacar.TrackPhoneStats/")
    private SoapResponseResponse phoneStatusResponse;
    public SoapResponseResponse getPhoneStatusResponse() {
        return phoneStatusResponse;
    }


    /**
     * Shares the TrackPhoneStats namespace with the phone status field above. The two are told
     * apart only by element name, so changing either name string changes which reply fills which
     * field.
     */
    @Element(name = "App_VersionResponse", required = false)
    @Namespace(reference = "http://ecorentacar.TrackPhoneStats/")
    private SoapResponseResponse versionResponse;
    public SoapResponseResponse getVersionResponse() {
        return versionResponse;
    }


    @Element(name = "geoCageResponse", required = false)
    @Namespace(reference = "http://ecorentacar.Gtrack/")
    private SoapResponseResponse geoCageResponse;
    public SoapResponseResponse getGeoCageResponse() {
        return geoCageResponse;
    }


    /**
     * Filled from Upload_MissinglatlonResponse, which is separate from Upload_latlonResponse
     * above. A reply for one upload leaves the other field null.
     */
    @Element(name = "Upload_MissinglatlonResponse", required = false)
    @Namespace(reference = "http://ecorentacar.MissingAppLatLong/")
    private SoapResponseResponse missingAppLatLong;
    public SoapResponseResponse getMissingAppLatLong() {
        return missingAppLatLong;
    }

    /**
     * Like ResendOtpResponse and SaveLatLonArrayResponse, this element uses the tempuri.org
     * namespace rather than an ecorentacar one. The capitalised field name is matched by its
     * getter getSkip_OTPResponse.
     */
    @Element(name = "Skip_OTPResponse", required = false)
    @Namespace(reference = "http://tempuri.org/")
    private SoapResponseResponse Skip_OTPResponse;
    public SoapResponseResponse getSkip_OTPResponse() {
        return Skip_OTPResponse;
    }




    @Element(name = "ResendOtpResponse", required = false)
    @Namespace(reference = "http://tempuri.org/")
    private SoapResponseResponse resendOtpResponse;

    public SoapResponseResponse getResendOtpResponse() {
        return resendOtpResponse;
    }

    public void setResendOtpResponse(SoapResponseResponse resendOtpResponse) {
        this.resendOtpResponse = resendOtpResponse;
    }

    /**
     * Location_Out_StatusResponse and CallMe_StatusResponse below share the CallMe namespace but
     * bind to separate fields, so a reply to one leaves the other null.
     */
    @Element(name = "Location_Out_StatusResponse", required = false)
    @Namespace(reference = "http://ecorentacar.CallMe/")
    private SoapResponseResponse locationOutStatusResponse;

    public SoapResponseResponse getLocationOutStatusResponse() {
        return locationOutStatusResponse;
    }

    public void setLocationOutStatusResponse(SoapResponseResponse locationOutStatusResponse) {
        this.locationOutStatusResponse = locationOutStatusResponse;
    }


    @Element(name = "CallMe_StatusResponse", required = false)
    @Namespace(reference = "http://ecorentacar.CallMe/")
    private SoapResponseResponse callMe_StatusResponse;

    public SoapResponseResponse getCallMe_StatusResponse() {
        return callMe_StatusResponse;
    }

    public void setCallMe_StatusResponse(SoapResponseResponse callMe_StatusResponse) {
        this.callMe_StatusResponse = callMe_StatusResponse;
    }




    /**
     * Bound to ETR_StatusResponse; read through getEtr_StatusResponse and replaceable through
     * setEtr_StatusResponse.
     */
    @Element(name = "ETR_StatusResponse", required = false)
    @Namespace(reference = "http://ecorentacar.ETR/")
    private SoapResponseResponse etr_StatusResponse;

    public SoapResponseResponse getEtr_StatusResponse() {
        return etr_StatusResponse;
    }

    public void setEtr_StatusResponse(SoapResponseResponse etr_StatusResponse) {
        this.etr_StatusResponse = etr_StatusResponse;
    }


    /**
     * The namespace reference is spelled PhotsCheck; it must be kept exactly as written here when
     * this mapping is edited.
     */
    @Element(name = "Check_photos_uploadResponse", required = false)
    @Namespace(reference = "http://ecorentacar.PhotsCheck/")
    private SoapResponseResponse checkPhotosUploadResponse;

    public SoapResponseResponse getCheckPhotosUploadResponse() {
        return checkPhotosUploadResponse;
    }

    public void setCheckPhotosUploadResponse(SoapResponseResponse checkPhotosUploadResponse) {
        this.checkPhotosUploadResponse = checkPhotosUploadResponse;
    }

    /**
     * Gives the framework a no-argument constructor to create an empty instance before it assigns
     * the annotated fields. Every field starts null, so a Body with none of the listed elements
     * yields an object whose getters all return null.
     */
    public SoapResponseBody()
    {

    }

    /**
     * This getter sits ahead of its field. Declaration order does not affect binding here; the
     * annotations on the field select the element.
     */
    public SoapResponseResponse getSOSStatusResponse() {
        return SOSStatusResponse;
    }

    @Element(name = "SOS_StatusResponse",required = false)
    @Namespace(reference = "http://ecorentacar.SOSStatus/")
    private SoapResponseResponse SOSStatusResponse;
    /**
     * Bound to Driver_Camera_ProbResponse and has both a getter and a setter, unlike the trip and
     * bill fields further down.
     */
    @Element(name = "Driver_Camera_ProbResponse",required = false)
    @Namespace(reference = "http://ecorentacar.DriverCameraProb/")
    private SoapResponseResponse DriverCameraProb;

    public SoapResponseResponse getDriverCameraProb() {
        return DriverCameraProb;
    }

    public void setDriverCameraProb(SoapResponseResponse driverCameraProb) {
        DriverCameraProb = driverCameraProb;
    }

    public SoapResponseResponse getNoAmenitiesBookingResponse() {
        return NoAmenitiesBookingResponse;
    }

    public void setNoAmenitiesBookingResponse(SoapResponseResponse noAmenitiesBookingResponse) {
        NoAmenitiesBookingResponse = noAmenitiesBookingResponse;
    }

    @Element(name = "No_Amenities_BookingResponse",required = false)
    @Namespace(reference = "http://ecorentacar.NoAmenitiesBooking/")
    private SoapResponseResponse NoAmenitiesBookingResponse;

    /**
     * The namespace reference ends in the full element name No_Pic_Booking_infoResponse rather
     * than the shorter path most other fields use.
     */
    @Element(name = "No_Pic_Booking_infoResponse",required = false)
    @Namespace(reference = "http://ecorentacar.No_Pic_Booking_infoResponse/")
    private SoapResponseResponse NoPicBookinginfoResponse;

    public SoapResponseResponse getNoPicBookinginfoResponse() {
        return NoPicBookinginfoResponse;
    }

    public void setNoPicBookinginfoResponse(SoapResponseResponse noPicBookinginfoResponse) {
        NoPicBookinginfoResponse = noPicBookinginfoResponse;
    }

    public SoapResponseResponse getSkip_PhotoResponse() {
        return Skip_PhotoResponse;
    }

    public void setSkip_PhotoResponse(SoapResponseResponse skip_PhotoResponse) {
        Skip_PhotoResponse = skip_PhotoResponse;
    }

    /**
     * Bound to Skip_PhotoResponse, which is distinct from Skip_OTPResponse, so the two skip
     * replies never overwrite each other.
     */
    @Element(name = "Skip_PhotoResponse",required = false)
    @Namespace(reference = "http://ecorentacar.Skip_Photo/")
    private SoapResponseResponse Skip_PhotoResponse;

    public SoapResponseResponse getGet_Customer_BillResponse() {
        return Get_Customer_BillResponse;
    }

    /**
     * Has only a getter, so this value can come only from parsing.
     */
    @Element(name = "Get_Customer_BillResponse",required = false)
    @Namespace(reference = "http://ecorentacar.GetBill/")
    private SoapResponseResponse Get_Customer_BillResponse;

    public SoapResponseResponse getExtras_UploadData() {
        return extras_UploadData;
    }

    /**
     * Despite the field name, this is filled from Extras_UploadResponse and read through
     * getExtras_UploadData.
     */
    @Element(name = "Extras_UploadResponse",required = false)
    @Namespace(reference = "http://ecorentacar.Extras/")
    private SoapResponseResponse extras_UploadData;

    public SoapResponseResponse getEndTripReadingResponse() {
        return EndTripReadingResponse;
    }

    /**
     * Filled from End_TripResponse but exposed as getEndTripReadingResponse; search for the
     * element name, not the getter, when tracing this reply.
     */
    @Element(name = "End_TripResponse",required = false)
    @Namespace(reference = "http://ecorentacar.End_the_Trip/")
    private SoapResponseResponse EndTripReadingResponse;

    public SoapResponseResponse getSignatureUploadData() {
        return signatureUploadData;
    }

    @Element(name = "Signature_uploadResponse",required = false)
    @Namespace(reference = "http://ecorentacar.CustomerSignature/")
    private SoapResponseResponse signatureUploadData;

    public SoapResponseResponse getStartTripData() {
        return startTripData;
    }

    /**
     * Filled from StartTripReadingResponse and exposed as getStartTripData.
     */
    @Element(name = "StartTripReadingResponse",required = false)
    @Namespace(reference = "http://ecorentacar.StartTrip/")
    private SoapResponseResponse startTripData;

    public SoapResponseResponse getTripStatusData() {
        return tripStatusData;
    }

    /**
     * Filled from UpdateTripStatusResponse; null in any reply that lacks that element.
     */
    @Element(name = "UpdateTripStatusResponse",required = false)
    @Namespace(reference = "http://ecorentacar.TripStatus/")
    private SoapResponseResponse tripStatusData;

    public SoapResponseResponse getUpdateLocationOutStatusResponseData() {
        return updateLocationOutStatusResponseData;
    }

    /**
     * UpdateLocationOutStatusResponse is a different element from Location_Out_StatusResponse
     * above, and each has its own field. A reply carrying one leaves the other null.
     */
    @Element(name = "UpdateLocationOutStatusResponse",required = false)
    @Namespace(reference = "http://ecorentacar.LocationOut/")
    private SoapResponseResponse updateLocationOutStatusResponseData;

    public SoapResponseResponse getAmenitiesResponseData() {
        return amenitiesResponseData;
    }

    @Element(name = "Amenities_StatusResponse",required = false)
    @Namespace(reference = "http://ecorentacar.Amenities/")
    private SoapResponseResponse amenitiesResponseData;

    public SoapResponseResponse getImage_uploadResponseData() {
        return image_uploadResponseData;
    }

    /**
     * Image_uploadResponse shares the DriverStatus namespace with Special_InstructionResponse and
     * Update_Driver_StatusResponse; only the element names separate the three.
     */
    @Element(name = "Image_uploadResponse",required = false)
    @Namespace(reference = "http://ecorentacar.DriverStatus/")
    private SoapResponseResponse image_uploadResponseData;


    public SoapResponseResponse getLogOutResponseData() {
        return logOutResponseData;
    }

    /**
     * Filled from Log_outResponse; there is no setter, so the parsed value cannot be replaced.
     */
    @Element(name = "Log_outResponse",required = false)
    @Namespace(reference = "http://ecorentacar.Logout/")
    private SoapResponseResponse logOutResponseData;

    public SoapResponseResponse getForgotPasswordResponseData() {
        return forgotPasswordResponseData;
    }

    /**
     * Filled from Forgot_PasswordResponse and exposed as getForgotPasswordResponseData.
     */
    @Element(name = "Forgot_PasswordResponse",required = false)
    @Namespace(reference = "http://ecorentacar.Forgot_Password/")
    private SoapResponseResponse forgotPasswordResponseData;

    public SoapResponseResponse getSpecialInstructionResponseData() {
        return specialInstructionResponseData;
    }

    @Element(name = "Special_InstructionResponse",required = false)
    @Namespace(reference = "http://ecorentacar.DriverStatus/")
    private SoapResponseResponse specialInstructionResponseData;

    public SoapResponseResponse getDriverStatusData() {
        return driverStatusData;
    }

    @Element(name = "Update_Driver_StatusResponse",required = false)
    @Namespace(reference = "http://ecorentacar.DriverStatus/")
    private SoapResponseResponse driverStatusData;

    /**
     * Returns the value parsed from Booking_infoResponse, or null when that element was missing
     * from the Body.
     */
    public SoapResponseResponse getBookingResponse()
    {
        return bookingData;
    }

    @Element(name = "Booking_infoResponse",required = false)
    @Namespace(reference = "http://ecorentacar.BookingInformation/")
    private SoapResponseResponse bookingData;
    /**
     * Backed by Login_validateResponse.
     */
    public SoapResponseResponse getLoginResponse()
    {
        return data;
    }
    /**
     * The generic field name gives no hint of its element. Apart from parsing, setLoginResponse
     * below is the only way to change it.
     */
    @Element(name ="Login_validateResponse",required = false)
    @Namespace(reference = "http://ecorentacar.Loginbooking/")
    private SoapResponseResponse data;

    /**
     * Replaces the parsed Login_validateResponse value. Passing null makes getLoginResponse report the
     * login reply as absent.
     */
    public void setLoginResponse(SoapResponseResponse response)
    {
        this.data = response;
    }
    /**
     * Filled from SaveLatLonArrayResponse, the third field in the tempuri.org namespace. It is
     * separate from the single and missing lat-lon uploads, so each reply type fills only its own
     * field.
     */
    @Element(name = "SaveLatLonArrayResponse",required = false)
    @Namespace(reference = "http://tempuri.org/")
    private SoapResponseResponse saveLatLonArrayResponse;


    public SoapResponseResponse getSaveLatLonArrayResponse() {
        return saveLatLonArrayResponse;
    }
}
