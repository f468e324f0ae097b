/*
 * Turns a SOAP reply from the driver service into one object, whichever operation produced it. The
 * class-level root list names the Response elements this class stands for. Each field picks up one
 * operation's Result element as a SoapResponseResult, so after parsing only the fields whose
 * Result elements appeared in the reply are filled. Callers read the field for the operation they
 * invoked through its getter, then read the values inside that SoapResponseResult. Simple XML
 * writes the annotated fields directly, so the setters are only for code that builds or changes a
 * response by hand.
 */
package com.fentenia.response;

import com.fentenia.network.RootList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Each entry names one root element this class is declared for, all with strict = false. In Simple
 * XML that setting lets elements and attributes with no matching field pass without an error, so
 * one class can read every operation's reply while declaring only the Result elements. Most names
 * end in Response, but Driver_Camera_Prob and Location_Out_Status do not. Their payloads are still
 * bound through the fields annotated Driver_Camera_ProbResult and Location_Out_StatusResult.
 */
@RootList({
        @Root(name = "Login_validateResponse", strict = false),
        @Root(name = "Booking_infoResponse", strict = false),
        @Root(name = "Update_Driver_StatusResponse", strict = false),
        @Root(name = "Special_InstructionResponse", strict = false),
        @Root(name = "Forgot_PasswordResponse", strict = false),
        @Root(name = "Log_outResponse", strict = false),
        @Root(name = "Image_uploadResponse", strict = false),
        @Root(name = "Amenities_StatusResponse", strict = false),
        @Root(name = "UpdateLocationOutStatusResponse", strict = false),
        @Root(name = "UpdateTripStatusResponse", strict = false),
        @Root(name = "StartTripReadingResponse", strict = false),
        @Root(name = "Signature_uploadResponse", strict = false),
        @Root(name = "Extras_UploadResponse", strict = false),
        @Root(name = "End_TripResponse", strict = false),
        @Root(name = "Get_Customer_BillResponse", strict = false),
        @Root(name = "Skip_PhotoResponse", strict = false),
        @Root(name = "No_Amenities_BookingResponse", strict = false),
        @Root(name = "No_Pic_Booking_infoResponse", strict = false),
        @Root(name = "Driver_Camera_Prob", strict = false),
        @Root(name = "Location_Out_Status", strict = false),
        @Root(name = "CallMe_StatusResponse", strict = false),
        @Root(name = "ETR_StatusResponse", strict = false),
        @Root(name = "Check_photos_uploadResponse", strict = false),
        @Root(name = "TNC_StatusResponse", strict = false),
        @Root(name = "Update_TimeResponse", strict = false),
        @Root(name = "TNC_CreateBookingResponse", strict = false),
        @Root(name = "TotalKMS_TimeResponse", strict = false),
        @Root(name = "Upload_latlonResponse", strict = false),
        @Root(name = "Save_Driver_HomeResponse", strict = false),
        @Root(name = "Booking_statusResponse", strict = false),
        @Root(name = "Save_Driver_PhoneStatusResponse", strict = false),
        @Root(name = "App_VersionResponse", strict = false),
        @Root(name = "Driver_Car_ValidateResponse", strict = false),
        @Root(name = "geoCageResponse", strict = false),
        @Root(name = "Upload_MissinglatlonResponse", strict = false),
        @Root(name = "AppRunningDetailsResponse", strict = false)
})
public class SoapResponseResponse {

    // Every result element is optional and shares the SoapResponseResult type. Any result element
    // absent from the XML leaves its field null, so every getter in this class can return null and
    // callers must check the one they read. Login_validateResult lands in the field named data,
    // which is read through getLoginResult().
    @Element(name = "Login_validateResult", required = false)
    private SoapResponseResult data;

    // Booking_infoResult and No_Pic_Booking_infoResult are separate elements held in separate
    // fields. Code reading booking details must use the getter that matches the operation it
    // called, since the other field stays null.
    @Element(name = "Booking_infoResult", required = false)
    private SoapResponseResult bookingResultData;

    // Only a getter exists for this field, so outside code cannot replace the value once the reply
    // is parsed.
    @Element(name = "Driver_Car_ValidateResult", required = false)
    private SoapResponseResult driverCarValidateResult;

    // Upload_latlonResult here and Upload_MissinglatlonResult further down are different element
    // names, and each lands only in its own field.
    @Element(name = "Upload_latlonResult", required = false)
    private SoapResponseResult uploadLatLonResult;

    @Element(name = "TotalKMS_TimeResult", required = false)
    private SoapResponseResult totalKmsTimeResult;

    // TNC_StatusResult and TNC_CreateBookingResult are bound to two fields, so a status reply
    // never fills the create-booking field or the reverse.
    @Element(name = "TNC_StatusResult", required = false)
    private SoapResponseResult tncStatusResult;

    @Element(name = "Update_TimeResult", required = false)
    private SoapResponseResult updateTimeResult;

    @Element(name = "TNC_CreateBookingResult", required = false)
    private SoapResponseResult tncCreateBookingResult;

    // The field name ends in Data while the element is Update_Driver_StatusResult; the binding
    // comes only from the annotation's name, so renaming the field leaves parsing unchanged.
    @Element(name = "Update_Driver_StatusResult", required = false)
    private SoapResponseResult driverStatusResultData;

    @Element(name = "Special_InstructionResult", required = false)
    private SoapResponseResult specialInstructionResultData;

    @Element(name = "Forgot_PasswordResult", required = false)
    private SoapResponseResult forgotPasswordResultData;

    @Element(name = "ResendOtpResult", required = false)
    private SoapResponseResult resendOtpResult;

    @Element(name = "Log_outResult", required = false)
    private SoapResponseResult log_outResultData;

    @Element(name = "Image_uploadResult", required = false)
    private SoapResponseResult image_uploadResultData;

    @Element(name = "Amenities_StatusResult", required = false)
    private SoapResponseResult amenities_StatusResultData;

    // UpdateLocationOutStatusResult and Location_Out_StatusResult are distinct elements with
    // distinct fields and getters.
    @Element(name = "UpdateLocationOutStatusResult", required = false)
    private SoapResponseResult updateLocationOutStatusResultData;

    @Element(name = "Location_Out_StatusResult", required = false)
    private SoapResponseResult locationOutStatusResult;

    @Element(name = "UpdateTripStatusResult", required = false)
    private SoapResponseResult tripStatusResultData;

    @Element(name = "StartTripReadingResult", required = false)
    private SoapResponseResult startTripResultData;

    @Element(name = "Signature_uploadResult", required = false)
    private SoapResponseResult signatureUploadResultData;

    @Element(name = "Extras_UploadResult", required = false)
    private SoapResponseResult extrasUploadResult;

    // The element is End_TripResult, but the field and its getter are named EndTripReadingResult;
    // search by the annotation name when tracing where an end-trip reply is read.
    @Element(name = "End_TripResult", required = false)
    private SoapResponseResult EndTripReadingResult;

    @Element(name = "SaveLatLonArrayResult", required = false)
    private SoapResponseResult saveLatLonArrayResult;

    // The field keeps the element's exact spelling, which gives the getter below its doubled Get
    // prefix.
    @Element(name = "Get_Customer_BillResult", required = false)
    private SoapResponseResult Get_Customer_BillResult;

    @Element(name = "Booking_statusResult", required = false)
    private SoapResponseResult bookingStatusResult;

    @Element(name = "Skip_PhotoResult", required = false)
    private SoapResponseResult Skip_PhotoResult;

    @Element(name = "Skip_OTPResult", required = false)
    private SoapResponseResult Skip_OTPResult;

    @Element(name = "No_Amenities_BookingResult", required = false)
    private SoapResponseResult NoAmenitiesBookingResult;

    @Element(name = "No_Pic_Booking_infoResult", required = false)
    private SoapResponseResult NoPicBookinginfoResult;

    @Element(name = "SOS_StatusResult", required = false)
    private SoapResponseResult SOSStatusResult;

    // The field starts with a capital letter, which its setter relies on to tell the field apart
    // from its parameter.
    @Element(name = "Driver_Camera_ProbResult", required = false)
    private SoapResponseResult Driver_Camera_ProbResult;

    @Element(name = "CallMe_StatusResult", required = false)
    private SoapResponseResult callMe_StatusResult;

    @Element(name = "Save_Driver_HomeResult", required = false)
    private SoapResponseResult saveDriverHomeResult;

    @Element(name = "ETR_StatusResult", required = false)
    private SoapResponseResult etr_StatusResult;

    @Element(name = "Check_photos_uploadResult", required = false)
    private SoapResponseResult checkPhotosUploadResult;

    // Save_Driver_PhoneStatusResult is held under the shorter name phoneStatusResult, read through
    // getPhoneStatusResult.
    @Element(name = "Save_Driver_PhoneStatusResult", required = false)
    private SoapResponseResult phoneStatusResult;

    // App_VersionResult is held as versionResult; its payload is a SoapResponseResult like every
    // other result and carries no type of its own.
    @Element(name = "App_VersionResult", required = false)
    private SoapResponseResult versionResult;

    @Element(name = "geoCageResult", required = false)
    private SoapResponseResult geoCageResult;

    @Element(name = "Upload_MissinglatlonResult", required = false)
    private SoapResponseResult uploadMissinglatlonResult;
    // The last field, like the rest, stays null unless its element appears in the reply.
    @Element(name = "AppRunningDetailsResult", required = false)
    private SoapResponseResult appRunningDetailsResult;

    public SoapResponseResult getDriverCarValidateResult() {
        return driverCarValidateResult;
    }

    public SoapResponseResult getSaveDriverHomeResult() {
        return saveDriverHomeResult;
    }

    public SoapResponseResult getUploadLatLonResult() {
        return uploadLatLonResult;
    }

    // Setters only replace the stored reference. Parsing never calls them, so a value set here is
    // overwritten only if the object is parsed again, which this class does not do itself.
    public void setUploadLatLonResult(SoapResponseResult uploadLatLonResult) {
        this.uploadLatLonResult = uploadLatLonResult;
    }

    public SoapResponseResult getTotalKmsTimeResult() {
        return totalKmsTimeResult;
    }

    public void setTotalKmsTimeResult(SoapResponseResult totalKmsTimeResult) {
        this.totalKmsTimeResult = totalKmsTimeResult;
    }

    public SoapResponseResult getTncStatusResult() {
        return tncStatusResult;
    }

    public void setTncStatusResult(SoapResponseResult tncStatusResult) {
        this.tncStatusResult = tncStatusResult;
    }

    public SoapResponseResult getUpdateTimeResult() {
        return updateTimeResult;
    }

    public void setUpdateTimeResult(SoapResponseResult updateTimeResult) {
        this.updateTimeResult = updateTimeResult;
    }

    public SoapResponseResult getTncCreateBookingResult() {
        return tncCreateBookingResult;
    }

    public void setTncCreateBookingResult(SoapResponseResult tncCreateBookingResult) {
        this.tncCreateBookingResult = tncCreateBookingResult;
    }

    public SoapResponseResult getBookingStatusResult() {
        return bookingStatusResult;
    }

    // Skip_OTPResult and Skip_PhotoResult are separate fields; only the photo one has a setter.
    public SoapResponseResult getSkip_OTPResult() {
        return Skip_OTPResult;
    }

    public SoapResponseResult getPhoneStatusResult() {
        return phoneStatusResult;
    }

    public SoapResponseResult getVersionResult() {
        return versionResult;
    }

    public SoapResponseResult getGeoCageResult() {
        return geoCageResult;
    }

    public SoapResponseResult getUploadMissinglatlonResult() {
        return uploadMissinglatlonResult;
    }

    public SoapResponseResult getAppRunningDetailsResult() {
        return appRunningDetailsResult;
    }

    public SoapResponseResult getResendOtpResult() {
        return resendOtpResult;
    }

    // Passing null clears the stored result, and the getter then reports the element as absent.
    public void setResendOtpResult(SoapResponseResult resendOtpResult) {
        this.resendOtpResult = resendOtpResult;
    }

    public SoapResponseResult getLocationOutStatusResult() {
        return locationOutStatusResult;
    }

    public void setLocationOutStatusResult(SoapResponseResult locationOutStatusResult) {
        this.locationOutStatusResult = locationOutStatusResult;
    }

    public SoapResponseResult getEtr_StatusResult() {
        return etr_StatusResult;
    }

    public void setEtr_StatusResult(SoapResponseResult etr_StatusResult) {
        this.etr_StatusResult = etr_StatusResult;
    }

    public SoapResponseResult getCallMe_StatusResult() {
        return callMe_StatusResult;
    }

    public void setCallMe_StatusResult(SoapResponseResult callMe_StatusResult) {
        this.callMe_StatusResult = callMe_StatusResult;
    }

    public SoapResponseResult getCheckPhotosUploadResult() {
        return checkPhotosUploadResult;
    }

    public void setCheckPhotosUploadResult(SoapResponseResult checkPhotosUploadResult) {
        this.checkPhotosUploadResult = checkPhotosUploadResult;
    }

    public SoapResponseResult getDriver_Camera_ProbResult() {
        return Driver_Camera_ProbResult;
    }

    // The parameter differs from the field only in the case of its first letter, which is why the
    // assignment needs no this. prefix. Renaming the parameter to Driver_Camera_ProbResult would
    // turn the line into a self-assignment and leave the field unchanged.
    public void setDriver_Camera_ProbResult(SoapResponseResult driver_Camera_ProbResult) {
        Driver_Camera_ProbResult = driver_Camera_ProbResult;
    }

    public SoapResponseResult getNoAmenitiesBookingResult() {
        return NoAmenitiesBookingResult;
    }

    public SoapResponseResult getNoPicBookinginfoResult() {
        return NoPicBookinginfoResult;
    }

    // Here the parameter has exactly the field's name, so the this. prefix is what makes the
    // assignment reach the field.
    public void setNoPicBookinginfoResult(SoapResponseResult NoPicBookinginfoResult) {
        this.NoPicBookinginfoResult = NoPicBookinginfoResult;
    }

    // Returns the payload of the Get_Customer_BillResult element, where billing figures such as
    // totals and taxes arrive as text.
    public SoapResponseResult getGet_Customer_BillResult() {
        return Get_Customer_BillResult;
    }


    public SoapResponseResult getSignatureUploadResultData() {
        return signatureUploadResultData;
    }

    public SoapResponseResult getExtrasUploadResult() {
        return extrasUploadResult;
    }

    public SoapResponseResult getSkip_PhotoResult() {
        return Skip_PhotoResult;
    }

    // As with the camera setter, only the case of the first letter separates the parameter from
    // the field.
    public void setSkip_PhotoResult(SoapResponseResult skip_PhotoResult) {
        Skip_PhotoResult = skip_PhotoResult;
    }

    // Returns the End_TripResult payload despite the getter's name.
    public SoapResponseResult getEndTripReadingResult() {
        return EndTripReadingResult;
    }

    public SoapResponseResult getTripStatusResultData() {
        return tripStatusResultData;
    }

    public SoapResponseResult getStartTripResultData() {
        return startTripResultData;
    }

    public SoapResponseResult getUpdateLocationOutStatusResultData() {
        return updateLocationOutStatusResultData;
    }

    public SoapResponseResult getAmenities_StatusResultData() {
        return amenities_StatusResultData;
    }

    public SoapResponseResult getImage_uploadResultData() {
        return image_uploadResultData;
    }

    public SoapResponseResult getLog_outResultData() {
        return log_outResultData;
    }

    public SoapResponseResult getForgotPasswordResultData() {
        return forgotPasswordResultData;
    }

    public SoapResponseResult getSpecialInstructionResultData() {
        return specialInstructionResultData;
    }

    public SoapResponseResult getDriverStatusResultData() {
        return driverStatusResultData;
    }

    public SoapResponseResult getBookingResultData() {
        return bookingResultData;
    }

    public SoapResponseResult getLoginResult() {
        return data;
    }

    // SaveLatLonArrayResult has only this getter, and the field is filled only when that element
    // is in the reply.
    public SoapResponseResult getSaveLatLonArrayResult() {
        return saveLatLonArrayResult;
    }

    // The field name is all capitals, so the getter keeps that spelling as well.
    public SoapResponseResult getSOSStatusResult() {
        return SOSStatusResult;
    }

}
