/*
 * Holds the parameters for many different SOAP-style requests in one mutable object, whose fields
 * Simple XML maps to child elements of the request body. A request is built by setting just the
 * fields it sends. Every element is declared with required=false, so a field left null is omitted
 * when written, and an absent element leaves the field null when read. Most setters return void,
 * but setAccuracy, setStatus_mode and setCount return the instance, so only those three can be
 * chained.
 */
package com.fentenia.request;

import com.fentenia.network.RootList;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Each listed root name is declared with strict=false, so when a document is read, child elements
 * that match no field are skipped instead of causing a failure.
 */
@RootList({@Root(name="Login_validate",strict=false),@Root(name="Booking_info",strict=false),
	@Root(name="Skip_OTP",strict=false),@Root(name="Image_upload",strict=false),@Root(name="Update_Driver_Status",strict=false),
	@Root(name="Special_Instruction",strict=false),@Root(name="Forgot_Password",strict=false),@Root(name="Log_out",strict=false),
	@Root(name="UpdateLocationOutStatus",strict=false),@Root(name="Amenities_Status",strict=false),@Root(name="UpdateTripStatus",strict=false),
	@Root(name="StartTripReading",strict=false),@Root(name="Signature_upload",strict=false),@Root(name="Extras_Upload",strict=false),
	@Root(name="End_the_Trip",strict=false),@Root(name="Get_Customer_Bill",strict=false),@Root(name="Skip_Photo",strict=false),
    @Root(name="Driver_Camera_Prob",strict=false),@Root(name="No_Amenities_Booking",strict=false),@Root(name="No_Pic_Booking_info",strict=false),
	@Root(name="Location_Out_Status",strict=false),@Root(name="CallMe_Status",strict=false),@Root(name="CallMe_Status",strict=false),
	@Root(name="TNC_Status",strict=false), @Root(name="Update_Time",strict=false),@Root(name="TNC",strict=false),
	@Root(name="TotalKMS_Time",strict=false),@Root(name="Upload_latlon",strict=false),@Root(name="DriverHome",strict=false),
	@Root(name="Booking_status",strict=false),@Root(name="Save_Driver_PhoneStatus",strict=false),
	@Root(name="App_Version",strict=false),@Root(name="SendData",strict=false),@Root(name="Map_upload",strict=false),
	@Root(name="Driver_Car_Validate",strict=false),@Root(name="geoCage",strict=false),@Root(name="Upload_Missinglatlon",strict=false),
	@Root(name="AppRunningDetails",strict=false),@Root(name="End_Trip",strict=false),@Root(name="SaveLatLonArray",strict=false)})
public class SoapRequestData {

	// Written as the Count element; setCount returns this so it can sit in a chain with the other
	// two fluent setters.
	@Element(name="Count",required=false)
	private String count;
   
	/*
	 * Login
	 */
	@Element(name="status",required=false)
	private String call_status;
	
	// Latitude and longitude are plain strings: nothing in this class parses or range-checks them,
	// so whatever text the caller sets is sent unchanged.
	@Element(name="lat",required=false)
	private String lat;
	
	@Element(name="lon",required=false)
	private String lon;
	
	@Element(name="time",required=false)
	private String time;
	
	@Element(name="date",required=false)
	private String date;
	
	// User_mobile, Password, Device_Type, Device_Id and Device_Token have setters but no getters
	// here, so their values cannot be read back through this class once set.
	@Element(name="User_mobile",required=false)
	private String User_mobile;
	
	@Element(name="Password",required=false)
	private String Password;
	
	@Element(name="Device_Type",required=false)
	private String Device_Type;
	
	@Element(name="Device_Id",required=false)
	private String Device_Id;
	
	@Element(name="Device_Token",required=false)
	private String Device_Token;
	
	/*
	 * ImageRequest && ImageUpload
	 */
	@Element(name="Booking_no",required=false)
	private String Bookink_no;
	
	@Element(name="address",required=false)
	private String address;
	
	// The newspaper, water and tissue flags are also set-only strings; their allowed values are
	// not constrained by this class.
	@Element(name="newspaper",required=false)
	private String newspaper;
	
	@Element(name="water",required=false)
	private String water;
	
	@Element(name="tissue",required=false)
	private String tissue;
	
	@Element(name="noshowreason",required=false)
	private String noshowreason;
	
	@Element(name="Camera_status",required=false)
	private String Camera_status;
	
	@Element(name="Photo_type",required=false)
	private String Photo_type;
	
	// The image is carried as element text, so any binary content must already be in a text form
	// before it is set.
	@Element(name="image",required=false)
	private String image;
	
	/*
	 * LocationOut
	 */
	@Element(name="start_trip_lat",required=false)
	private String start_trip_lat;
	
	@Element(name="start_trip_lon",required=false)
	private String start_trip_lon;
	
	@Element(name="location_out_lat",required=false)
	private String location_out_lat;
	
	@Element(name="location_out_lon",required=false)
	private String location_out_lon;
	
	// This is one of four booking-number fields, each mapped to its own element: Booking_no
	// (Bookink_no), booking_no, BookingNo and BookingNumber. XML names are case-sensitive, so the
	// setter used must match the element the target request reads.
	@Element(name="BookingNo",required=false)
	private String BookingNo;
	
	// Status is a separate element from the lowercase status written through setCall_status;
	// setting one does not affect the other.
	@Element(name="Status",required=false)
	private String Status;
	
	// Token and the lowercase token held in user_token are likewise two distinct elements.
	@Element(name="Token",required=false)
	private String Token;
	
	/*
	 * Booking Info
	 */
	@Element(name="booking_no",required=false)
	private String booking_no;
	
	/*
	 * Evidences & Signature Upload
	 */
	@Element(name="BookingNumber",required=false)
	private String BookingNumber;
	
	/*
	 * Fare Calculation
	 */
	
	@Element(name="fromgaragekm",required=false)
	private String fromgaragekm;
	
	@Element(name="loctoreachedKM",required=false)
	private String loctoreachedKM;
	
	// The GPS and garage distance values are kept as strings; no arithmetic or unit handling
	// happens here.
	@Element(name="Gps_KM",required=false)
	private String gpsKM;
	
	// The element name is what goes on the wire, so the field and element name must be kept
	// exactly as written for the receiver to match it.
	@Element(name="satrt_Gps_KM",required=false)
	private String satrtGpsKM;
	
	@Element(name="GpsPickUPToEndKM",required=false)
	private String gpsPickUPToEndKM;
	
	@Element(name="garage_start_KM",required=false)
	private String garagestartKM;
	
	// The Java field is homeLocation, but the element sent is home.
	@Element(name="home",required=false)
	private String homeLocation;
	
	/*
	 * TripStatus
	 */
	@Element(name="tripstatus",required=false)  
	private String tripstatus;
	
	@Element(name="data",required=false)
	private String data;
	
	// With data=true the meter reading is written as a CDATA section, so characters such as < or &
	// pass through without being escaped.
	@Element(name="meterreading",data=true,required=false)
	private String meterreading;
	
	// FromGarageKM and fromgaragekm are two different elements; setFromGarageKM and
	// setFromgaragekm each fill only their own one.
	@Element(name="FromGarageKM",required=false)
	private String FromGarageKM;
	
	// PickUpTime and pickuptime are also separate elements, each with its own getter and setter.
	@Element(name="PickUpTime",required=false)
	private String PickUpTime;
	
	@Element(name="GarageInTime",required=false)
	private String GarageInTime;
	
	@Element(name="statusmode",required=false)
	private String status_mode;
	
	@Element(name="rating",required=false)
	private String rating;
	
	@Element(name="Amount",required=false)
	private String Amount;
	
	@Element(name="running_details",required=false)
	private String running_details;
	
	@Element(name="Type",required=false)
	private String Type;
	
	@Element(name="pickuptime",required=false)
	private String pickuptime;
	
	@Element(name="pickupdate",required=false)
	private String pickupdate;
	
	// The element name batteryStatus differs from the field name, so a search by element name will
	// not find battery_status.
	@Element(name="batteryStatus",required=false)
	private String battery_status;
	
	@Element(name="timeStamp",required=false)
	private String time_stamp;
	
	// photoType is a different element from Photo_type, which setPhoto_type fills.
	@Element(name="photoType",required=false)
	private String photoType;
	
	// The list is written inside a missingData element with its entries as CDATA; a null list is
	// left out entirely, like the other optional fields.
	@ElementList(data = true, name="missingData",required=false)
	private List<MissingLocation> missing_data;

	/*
	 * Upload_Missinglatlon
	 */
	@Element(name="speed",required=false)
	private String speed;
	
	@Element(name="bearing",required=false)
	private String bearing;
	
	@Element(name="accuracy",required=false)
	private String accuracy;
	
	// The field is user_token, but the element it maps to is token.
	@Element(name="token",required=false)
	private String user_token;

	
	
	/*
	 * Map Upload
	 */
	
	@Element(name="map",required=false)
	private String map;
	
	@Element(name="device_imei",required=false)
	private String device_imei;
	
	@Element(name="device_model",required=false)
	private String device_model;
	
	// The field appVersion is written as the app_version element.
	@Element(name="app_version",required=false)
	private String appVersion;
	/*
	 * Save Latlonarray 
	 */
	
	@ElementList(data = true, name="latLon",required=false)
	private List<String> latLon;
	
	/*
	 * TotalKMS_Time  
	 */
	@Element(name="ActualTime",required=false)
	String actual_time;
	
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	
	public void setBearing(String bearing) {
		this.bearing = bearing;
	}

	

	public String getGarageInTime() {
		return GarageInTime;
	}

	public void setGarageInTime(String garageInTime) {
		GarageInTime = garageInTime;
	}

	// Returns the same instance, so a call such as setAccuracy(a).setStatus_mode(m).setCount(c)
	// works; a chain stops at the first void setter.
	public SoapRequestData setAccuracy(String accuracy)
	{
		this.accuracy = accuracy;
		return this;
	}
	
	public void setHomeLocation(String homeLocation) {
		this.homeLocation = homeLocation;
	}
	
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
	public String getDevice_imei() {
		return device_imei;
	}

	public void setDevice_imei(String device_imei) {
		this.device_imei = device_imei;
	}

	public String getDevice_model() {
		return device_model;
	}

	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}
	
	// actual_time has no access modifier, so classes in this package can also assign it directly,
	// bypassing this setter.
	public void setActual_time(String actual_time) {
		this.actual_time = actual_time;
	}

	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	
	public String getGaragestartKM() {
		return garagestartKM;
	}


	public void setGaragestartKM(String garagestartKM) {
		this.garagestartKM = garagestartKM;
	}


	public String getGpsPickUPToEndKM() {
		return gpsPickUPToEndKM;
	}


	public void setGpsPickUPToEndKM(String gpsPickUPToEndKM) {
		this.gpsPickUPToEndKM = gpsPickUPToEndKM;
	}


	public String getSatrtGpsKM() {
		return satrtGpsKM;
	}


	public void setSatrtGpsKM(String satrtGpsKM) {
		this.satrtGpsKM = satrtGpsKM;
	}


	public String getGpsKM() {
		return gpsKM;
	}


	public void setGpsKM(String gpsKM) {
		this.gpsKM = gpsKM;
	}

	public void setPhotoType(String photoType) {
		this.photoType = photoType;
	}
	
	public String getUser_token() {
		return user_token;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}

	public void setData(String data) {
		this.data = data;
	}
	
	public void setRunning_details(String running_details) {
		this.running_details = running_details;
	}
	
	public void setLoctoreachedKM(String loctoreachedKM) {
		this.loctoreachedKM = loctoreachedKM;
	}

	public String getPickUpTime() {
		return PickUpTime;
	}

	public void setPickUpTime(String pickUpTime) {
		PickUpTime = pickUpTime;
	}
	
	// Fills the statusmode element and returns this for chaining, in the same way as setAccuracy
	// and setCount.
	public SoapRequestData setStatus_mode(String status_mode)
	{
		this.status_mode = status_mode;
		return this;
	}
	
	
	public String getPickuptime() {
		return pickuptime;
	}

	public void setPickuptime(String pickuptime) {
		this.pickuptime = pickuptime;
	}

	public String getPickupdate() {
		return pickupdate;
	}

	public void setPickupdate(String pickupdate) {
		this.pickupdate = pickupdate;
	}
	
	public void setBattery_status(String battery_status) {
		this.battery_status = battery_status;
	}
	
	public void setTime_stamp(String time_stamp) {
		this.time_stamp = time_stamp;
	}
	
	// Stores the caller's list reference as is, so changes made to that list before serialization
	// are included in the output.
	public void setMissing_data(List<MissingLocation> missing_data) {
		this.missing_data = missing_data;
	}
	
	
	public String getBookingNumber() {
		return BookingNumber;
	}

	public void setBookingNumber(String bookingNumber) {
		BookingNumber = bookingNumber;
	}

	
	
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPhoto_type() {
		return Photo_type;
	}

	public void setPhoto_type(String photo_type) {
		Photo_type = photo_type;
	}

	/*
	 * CallMeStatus
	 */
	public String getCall_status() {
		return call_status;
	}

	// Writes the lowercase status element, not Status, which is set through setStatus.
	public void setCall_status(String call_status) {
		this.call_status = call_status;
	}

	/*
	 * GPS
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/*
	 * LocationOut
	 */
	public String getBookink_no() {
		return Bookink_no;
	}

	// Despite the field name, this fills the Booking_no element.
	public void setBookink_no(String bookingNo) {
		Bookink_no = bookingNo;
	}

	public String getCamera_status() {
		return Camera_status;
	}

	public void setCamera_status(String cameraStatus) {
		Camera_status = cameraStatus;
	}

	public String getStart_trip_lon() {
		return start_trip_lon;
	}

	public void setStart_trip_lon(String start_trip_lon) {
		this.start_trip_lon = start_trip_lon;
	}

	public String getStart_trip_lat() {
		return start_trip_lat;
	}

	public void setStart_trip_lat(String start_trip_lat) {
		this.start_trip_lat = start_trip_lat;
	}

	public String getLocation_out_lat() {
		return location_out_lat;
	}

	public void setLocation_out_lat(String location_out_lat) {
		this.location_out_lat = location_out_lat;
	}

	public String getLocation_out_lon() {
		return location_out_lon;
	}

	public void setLocation_out_lon(String location_out_lon) {
		this.location_out_lon = location_out_lon;
	}

	/*
	 * Booking Info
	 */
	public String getBooking_no() {
		return booking_no;
	}

	// Fills the lowercase booking_no element, which is separate from Booking_no set by
	// setBookink_no.
	public void setBooking_no(String booking_no) {
		this.booking_no = booking_no;
	}
	

	/*
	 * Start Trip Reading 
	 */
	public String getLat() {
		return lat;
	}
	
	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}
	
	public void setLon(String lon) {
		this.lon = lon;
	}
	
	// Fills FromGarageKM only; the lowercase fromgaragekm element is set through setFromgaragekm.
	public void setFromGarageKM(String fromGarageKM) {
		FromGarageKM = fromGarageKM;
	}
	
	public void setFromgaragekm(String fromgaragekm) {
		this.fromgaragekm = fromgaragekm;
	}
       
	/*
	 * Update Time
	 */
	public void setType(String type) {
		Type = type;
	}


	public void setAmount(String amount) {
		Amount = amount;
	}
	
	
	public void setRating(String rating) {
		this.rating = rating;
	}


	// The value ends up in a CDATA section, so it is sent without escaping.
	public void setMeterreading(String meterreading) {
		this.meterreading = meterreading;
	}

    /*
     * Update Driver Status upload
     */
	public void setTripstatus(String tripstatus) {
		this.tripstatus = tripstatus;
	}

	public void setNoshowreason(String noshowreason) {
		this.noshowreason = noshowreason;
	}

	public void setTissue(String tissue) {
		this.tissue = tissue;
	}

	public void setNewspaper(String newspaper) {
		this.newspaper = newspaper;
	}

	public void setWater(String water) {
		this.water = water;
	}

	// Fills BookingNo, which is separate from Booking_no, booking_no and BookingNumber.
	public void setBookingNo(String bookingNo) {
		BookingNo = bookingNo;
	}

	// This assigns the Reg_Phone field declared just below; Java lets methods refer to fields
	// declared later in the class.
	public void setReg_Phone(String regPhone) {
		Reg_Phone = regPhone;
	}
	
	/*
	 * Login 
	 */
	@Element(name="Reg_Phone",required=false)
	private String Reg_Phone;

	// Returns the capital-S Status element value, not call_status.
	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}
	
	public void setUser_mobile(String userMobile) {
		User_mobile = userMobile;
	}
	// The password is held as plain text in a field and written as element text, the same way as
	// every other field.
	public void setPassword(String password) {
		Password = password;
	}
	public void setDevice_Type(String deviceType) {
		Device_Type = deviceType;
	}
	public void setDevice_Id(String deviceId) {
		Device_Id = deviceId;
	}
	public void setDevice_Token(String deviceToken) {
		Device_Token = deviceToken;
	}

	/*
	 * Map Upload
	 */
	public void setMap(String map) {
		this.map = map;
	}
	
	// Fills the Count element and returns this, so it can be chained with setAccuracy and
	// setStatus_mode.
	public SoapRequestData setCount(String count)
	{
	 this.count = count;
	 return this;
	}
	
	
}
