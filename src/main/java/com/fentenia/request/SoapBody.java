/*
 * Models the Body element of a SOAP 1.2 request for the Simple XML serializer. It has one optional
 * child element per remote operation, and each child carries its own namespace. Callers build a
 * request by calling setters, and the filled slots are the children written into the body. Slots
 * left null are skipped because every element is declared with required=false. Most slots hold a
 * SoapRequestData payload; the signature, end-trip and lat/lon-array slots use their own types.
 * Only some slots have getters, so the rest can be written but not read back through this class.
 */
package com.fentenia.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The soap12 prefix is part of the literal element name rather than coming from a Namespace
 * annotation, so the tag is written as given. With strict=false, reading a body ignores child
 * elements that match no field here.
 */
@Root(name = "soap12:Body", strict = false)
public class SoapBody {

  /**
   * Each Namespace here has a reference but no prefix, so Simple XML declares it as the default
   * namespace on that child element, and the payload's own elements inherit it unless they declare
   * their own.
   */
  @Element(name = "Login_validate", required = false)
  @Namespace(reference = "http://fleetservice.example/Loginbooking/")
  private SoapRequestData loginRequestData;

  @Element(name = "Booking_info", required = false)
  @Namespace(reference = "http://fleetservice.example/BookingInformation/")
  private SoapRequestData bookingRequestData;

  /**
   * Shares its namespace with the Update_Driver_Status slot below. Only the element name tells the
   * two operations apart on the wire.
   */
  @Element(name = "Image_upload", required = false)
  @Namespace(reference = "http://fleetservice.example/DriverStatus/")
  private SoapRequestData imageUploadData;

  @Element(name = "Update_Driver_Status", required = false)
  @Namespace(reference = "http://fleetservice.example/DriverStatus/")
  private SoapRequestData driverStatusData;

  @Element(name = "Special_Instruction", required = false)
  @Namespace(reference = "http://fleetservice.example/Specialinstrution/")
  private SoapRequestData specialInstructionData;

  @Element(name = "Forgot_Password", required = false)
  @Namespace(reference = "http://fleetservice.example/Forgot_Password/")
  private SoapRequestData forgotPasswordData;

  @Element(name = "Log_out", required = false)
  @Namespace(reference = "http://fleetservice.example/Logout/")
  private SoapRequestData logOutData;

  @Element(name = "UpdateLocationOutStatus", required = false)
  @Namespace(reference = "http://fleetservice.example/LocationOut/")
  private SoapRequestData locationOutData;

  /**
   * The element name and the namespace path differ in spelling and case from most Java names here.
   * The service matches on the exact strings, so keep them as written when renaming fields.
   */
  @Element(name = "Booking_status" , required = false)
  @Namespace(reference = "http://fleetservice.example/BookingStatus/")
  private SoapRequestData bookingStatus;

  @Element(name = "Save_Driver_PhoneStatus" , required = false)
  @Namespace(reference = "http://fleetservice.example/TrackPhoneStats/")
  private SoapRequestData phoneStatus;

  @Element(name = "Amenities_Status" , required = false)
  @Namespace(reference = "http://fleetservice.example/Amenities/")
  private SoapRequestData amenitiesData;

  /**
   * The field name starts with a capital letter, unlike its neighbours. Its setter is
   * setUpdateTripStatusData, so search by element name rather than by field name when tracing this
   * operation.
   */
  @Element(name = "UpdateTripStatus", required = false)
  @Namespace(reference = "http://fleetservice.example/TripStatus/")
  private SoapRequestData UpdateTripStatus;

  @Element(name = "StartTripReading" , required = false)
  @Namespace(reference = "http://fleetservice.example/StartTrip/")
  private SoapRequestData startTripStatus;

  /**
   * The only slot typed CustomerSignature instead of SoapRequestData, so its child content comes
   * from that class's own mappings.
   */
  @Element(name = "Signature_upload" , required = false)
  @Namespace(reference = "http://fleetservice.example/CustomerSignature/")
  private CustomerSignature Signature_upload;

  /**
   * Typed EndTrip, so the End_Trip payload layout is defined by that class rather than the shared
   * request data type.
   */
  @Element(name = "End_Trip" , required = false)
  @Namespace(reference = "http://fleetservice.example/End_the_Trip/")
  private EndTrip End_Trip;


  @Element(name = "Extras_Upload" , required = false)
  @Namespace(reference = "http://fleetservice.example/Extras/")
  private SoapRequestData Extras_Upload;

  @Element(name = "Get_Customer_Bill" , required = false)
  @Namespace(reference = "http://fleetservice.example/GetBill/")
  private SoapRequestData Get_Customer_Bill;

  @Element(name = "Skip_Photo" , required = false)
  @Namespace(reference = "http://fleetservice.example/Skip_Photo/")
  private SoapRequestData Skip_Photo;

  @Element(name = "Upload_latlon" , required = false)
  @Namespace(reference = "http://fleetservice.example/NewAppLatLong/")
  private SoapRequestData uploadLatLon;

  @Element(name = "TNC_Status" , required = false)
  @Namespace(reference = "http://fleetservice.example/TNCBooking/")
  private SoapRequestData tncStatus;

  @Element(name = "Update_Time" , required = false)
  @Namespace(reference = "http://fleetservice.example/UpdatePickup/")
  private SoapRequestData updatePickup;

  @Element(name = "TNC_CreateBooking" , required = false)
  @Namespace(reference = "http://fleetservice.example/TNC/")
  private SoapRequestData tncCreateBooking;

  @Element(name = "TotalKMS_Time" , required = false)
  @Namespace(reference = "http://fleetservice.example/TotalKMS/")
  private SoapRequestData totalKMS;

  @Element(name = "Check_photos_upload" , required = false)
  @Namespace(reference = "http://fleetservice.example/PhotsCheck/")
  private SoapRequestData photosCheck;

  /**
   * Distinct from the UpdateLocationOutStatus slot above: different element name and namespace,
   * though both concern location-out status.
   */
  @Element(name = "Location_Out_Status" , required = false)
  @Namespace(reference = "http://fleetservice.example/LocationOutTwoHour/")
  private SoapRequestData locationOutTwoHour;

  @Element(name = "CallMe_Status" , required = false)
  @Namespace(reference = "http://fleetservice.example/CallMe/")
  private SoapRequestData callMe;

  @Element(name = "ETR_Status" , required = false)
  @Namespace(reference = "http://fleetservice.example/ETR/")
  private SoapRequestData etr;

  @Element(name = "App_Version" , required = false)
  @Namespace(reference = "http://fleetservice.example/AppVersion/")
  private SoapRequestData version;

  /**
   * Uses the same Gtrack namespace as the SendData slot further down, so the two differ only by
   * element name.
   */
  @Element(name = "geoCage" , required = false)
  @Namespace(reference = "http://fleetservice.example/Gtrack/")
  private SoapRequestData geoCage;

  @Element(name = "Driver_Camera_Prob" , required = false)
  @Namespace(reference = "http://fleetservice.example/DriverCameraProb/")
  private SoapRequestData requestCameraProblem;

  @Element(name = "No_Pic_Booking_info" , required = false)
  @Namespace(reference = "http://fleetservice.example/NoPicBooking/")
  private SoapRequestData requestRemainingPhotos;

  @Element(name = "No_Amenities_Booking" , required = false)
  @Namespace(reference = "http://fleetservice.example/NoAmenitiesBooking/")
  private SoapRequestData requestRemainingAmenities;

  /**
   * The tag is sent exactly as spelled here; changing the spelling changes which element the
   * service receives.
   */
  @Element(name = "updateDriverBehavoiur" , required = false)
  @Namespace(reference = "http://fleetservice.example/DriverBehaviour/")
  private SoapRequestData driver_behaviour;

  @Element(name = "Driver_Car_Validate" , required = false)
  @Namespace(reference = "http://fleetservice.example/RefreshLogin/")
  private SoapRequestData RefreshLogin;

  @Element(name = "AppRunningDetails" , required = false)
  @Namespace(reference = "http://fleetservice.example/App-Running-Details/")
  private SoapRequestData appRunningDetails;

  @Element(name = "Upload_Missinglatlon" , required = false)
  @Namespace(reference = "http://fleetservice.example/MissingAppLatLong/")
  private SoapRequestData missing_data;

  /**
   * One of three slots (with SaveLatLonArray and ResendOtp) in the tempuri.org namespace rather
   * than the service-specific namespaces used elsewhere.
   */
  @Element(name = "Skip_OTP" , required = false)
  @Namespace(reference = "http://tempuri.org/")
  private SoapRequestData Skip_OTP;

  @Element(name = "Save_Driver_Home" , required = false)
  @Namespace(reference = "http://fleetservice.example/DriverHome/")
  private SoapRequestData saveHomeRequest;

  /**
   * Typed LatLon, carrying an array payload rather than a single request record. Its setter is
   * named setLatLonArray, not after the field.
   */
  @Element(name = "SaveLatLonArray" , required = false)
  @Namespace(reference = "http://tempuri.org/")
  private LatLon SaveLatLonArray;

  @Element(name = "ResendOtp" , required = false)
  @Namespace(reference = "http://tempuri.org/")
  private SoapRequestData ResendOtp;

  @Element(name = "SendData" , required = false)
  @Namespace(reference = "http://fleetservice.example/Gtrack/")
  private SoapRequestData sendData;

  @Element(name = "Map_upload" , required = false)
  @Namespace(reference = "http://fleetservice.example/GoogleMap/")
  private SoapRequestData mapUpload;

  /**
   * The last mapped slot. Field declaration order sets the order in which filled children are
   * written, though a single filled slot makes order irrelevant.
   */
  @Element(name = "SOS_Status" , required = false)
  @Namespace(reference = "http://fleetservice.example/SOSStatus/")
  private SoapRequestData SOSStatus;

  /**
   * Setters only assign their field. Nothing clears other slots, so reusing one SoapBody for a
   * second call keeps the first call's child as well.
   */
  public void setMapUpload(SoapRequestData mapUpload) {
    this.mapUpload = mapUpload;
  }

  public void setSaveHomeRequest(SoapRequestData saveHomeRequest) {
    this.saveHomeRequest = saveHomeRequest;
  }

  public void setBookingStatus(SoapRequestData bookingStatus){
    this.bookingStatus = bookingStatus;
  }

  public void setPhoneStatus(SoapRequestData phoneStatus){
    this.phoneStatus = phoneStatus;
  }

  public void setVersion(SoapRequestData version){
    this.version = version;
  }

  public void setSendData(SoapRequestData sendData){
    this.sendData = sendData;
  }

  /**
   * The field name is capitalised while the parameter is not, so the explicit this qualifier is
   * not needed to disambiguate, but assignment still targets the Driver_Car_Validate slot.
   */
  public void setRefreshLogin(SoapRequestData refreshLogin){
    this.RefreshLogin = refreshLogin;
  }

  public void setGeoCage(SoapRequestData geoCage){
    this.geoCage = geoCage;
  }

  public void setDriver_behaviour(SoapRequestData driver_behaviour){
    this.driver_behaviour = driver_behaviour;
  }

  public void setMissing_data(SoapRequestData missing_data) {
    this.missing_data = missing_data;
  }

  /**
   * Assigns without this because the capitalised field name cannot clash with the lower-case
   * parameter.
   */
  public void setSkip_OTP(SoapRequestData skip_OTP) {
    Skip_OTP = skip_OTP;
  }

  /**
   * ResendOtp is one of the few slots with a getter. It returns whatever was last set, or null if
   * never set.
   */
  public SoapRequestData getResendOtp() {
    return ResendOtp;
  }

  public void setResendOtp(SoapRequestData resendOtp) {
    ResendOtp = resendOtp;
  }

  public SoapRequestData getUploadLatLon() {
    return uploadLatLon;
  }

  /**
   * Stores into the SaveLatLonArray slot. The method name drops the Save prefix used by the field
   * and the element.
   */
  public void setLatLonArray(LatLon latLngArray){
    this.SaveLatLonArray = latLngArray;
  }

  public void setUploadLatLon(SoapRequestData uploadLatLon) {
    this.uploadLatLon = uploadLatLon;
  }


  /**
   * Getters in this group exist only for these slots. Slots above this point, such as login or
   * booking info, cannot be read back from the body.
   */
  public SoapRequestData getTncStatus() {
    return tncStatus;
  }

  public void setTncStatus(SoapRequestData tncStatus) {
    this.tncStatus = tncStatus;
  }

  public SoapRequestData getUpdatePickup() {
    return updatePickup;
  }

  public void setUpdatePickup(SoapRequestData updatePickup) {
    this.updatePickup = updatePickup;
  }


  public SoapRequestData getTncCreateBooking() {
    return tncCreateBooking;
  }

  public void setTncCreateBooking(SoapRequestData tncCreateBooking) {
    this.tncCreateBooking = tncCreateBooking;
  }

  public SoapRequestData getTotalKMS() {
    return totalKMS;
  }

  public void setTotalKMS(SoapRequestData totalKMS) {
    this.totalKMS = totalKMS;
  }

  public SoapRequestData getPhotosCheck() {
    return photosCheck;
  }

  public void setPhotosCheck(SoapRequestData photosCheck) {
    this.photosCheck = photosCheck;
  }

  public SoapRequestData getLocationOutTwoHour() {
    return locationOutTwoHour;
  }

  public void setLocationOutTwoHour(SoapRequestData locationOutTwoHour) {
    this.locationOutTwoHour = locationOutTwoHour;
  }

  public SoapRequestData getCallMe() {
    return callMe;
  }

  public void setCallMe(SoapRequestData callMe) {
    this.callMe = callMe;
  }

  public SoapRequestData getEtr() {
    return etr;
  }

  public void setEtr(SoapRequestData etr) {
    this.etr = etr;
  }

  public SoapRequestData getRequestRemainingAmenities() {
    return requestRemainingAmenities;
  }

  public void setRequestRemainingAmenities(SoapRequestData requestRemainingAmenities) {
    this.requestRemainingAmenities = requestRemainingAmenities;
  }

  public SoapRequestData getRequestRemainingPhotos() {
    return requestRemainingPhotos;
  }

  public void setRequestRemainingPhotos(SoapRequestData requestRemainingPhotos) {
    this.requestRemainingPhotos = requestRemainingPhotos;
  }

  public SoapRequestData getRequestCameraProblem() {
    return requestCameraProblem;
  }

  public void setRequestCameraProblem(SoapRequestData requestCameraProblem) {
    this.requestCameraProblem = requestCameraProblem;
  }

  /**
   * Returns the Skip_Photo payload, or null when no setter has filled it, in which case the
   * element is absent from the serialized body.
   */
  public SoapRequestData getSkip_Photo() {
    return Skip_Photo;
  }

  public void setSkip_Photo(SoapRequestData skip_Photo) {
    Skip_Photo = skip_Photo;
  }

  /**
   * Get_Customer_Bill has no getter; the payload can only be supplied here and is then read by the
   * serializer.
   */
  public void setGet_Customer_Bill(SoapRequestData get_Customer_Bill) {
    Get_Customer_Bill = get_Customer_Bill;
  }

  public void setExtras_Upload(SoapRequestData extras_Upload) {
    Extras_Upload = extras_Upload;
  }

  /**
   * Takes an EndTrip rather than SoapRequestData, matching the typed End_Trip slot.
   */
  public void setEndTrip(EndTrip end_Trip) {
    End_Trip = end_Trip;
  }

  /**
   * Named after the CustomerSignature type rather than the Signature_upload field or element it
   * fills.
   */
  public void setCustomerSignature(CustomerSignature signature_upload){
    this.Signature_upload = signature_upload;
  }

  public void setStartTripStatus(SoapRequestData startTripStatus){
    this.startTripStatus = startTripStatus;
  }

  public void setAmenitiesData(SoapRequestData amenitiesData){
    this.amenitiesData = amenitiesData;
  }

  /**
   * Fills the UpdateTripStatus slot, whose element name is UpdateTripStatus in the TripStatus
   * namespace. The Data suffix exists only in the method name.
   */
  public void setUpdateTripStatusData(SoapRequestData updateTripStatusData) {
    this.UpdateTripStatus = updateTripStatusData;
  }

  public void setLocationOutData(SoapRequestData locationOutData) {
    this.locationOutData = locationOutData;
  }

  public void setLogOutData(SoapRequestData logOutData) {
    this.logOutData = logOutData;
  }

  public void setForgotPasswordData(SoapRequestData forgotPasswordData) {
    this.forgotPasswordData = forgotPasswordData;
  }

  public void setSpecialInstructionData(SoapRequestData specialInstructionData) {
    this.specialInstructionData = specialInstructionData;
  }

  public void setDriverStatusData(SoapRequestData driverStatusData) {
    this.driverStatusData = driverStatusData;
  }

  public void setImageUploadData(SoapRequestData imageUploadData) {
    this.imageUploadData = imageUploadData;
  }

  public void setBookingRequestData(SoapRequestData bookingRequestData) {
    this.bookingRequestData = bookingRequestData;
  }

  /**
   * Fills the Login_validate child. Like every other setter, it adds no checks, so a null argument
   * simply removes that element from the output.
   */
  public void setLoginRequestData(SoapRequestData loginRequestData){
    this.loginRequestData = loginRequestData;
  }

  public void setAppRunningDetails(SoapRequestData appRunningDetails) {
    this.appRunningDetails = appRunningDetails;
  }

  /**
   * Fills the SOS_Status child. The field is named SOSStatus, matching the method rather than the
   * element tag.
   */
  public void setSOSStatus(SoapRequestData data) {
    this.SOSStatus = data;
  }
}
