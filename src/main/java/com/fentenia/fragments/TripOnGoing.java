package com.fentenia.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fentenia.R;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.callbacks.MyLocationListener;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.EndTrip;
import com.fentenia.request.LatLon;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.Duty;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.response.SoapResponseResult;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.LocationUtils;
import com.fentenia.utils.ProgressHUD;
import com.fentenia.utils.SlideToActView;
import com.fentenia.utils.TimePickerDialogs;
import com.fentenia.utils.UploadImage;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.maps.android.PolyUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements three callbacks: onMapReady and onMapLoaded set googleMap and map_loaded, and the
 * location updates delivered through MyLocationListener are ignored until both are set.
 */
public class TripOnGoing extends Fragment implements OnMapReadyCallback, MyLocationListener, GoogleMap.OnMapLoadedCallback {
    /**
     * Passed to requestPermissions in onMapReady and matched again in onRequestPermissionsResult,
     * so both places must use this same value.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 111;
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Matched in onActivityResult, where a RESULT_OK return re-runs onMapReady to redo the
     * permission check and the marker setup.
     */
    public static final int REQUEST_CHECK_SETTINGS = 0x3a;

    private static final String ARG_PARAM1 = "param1";
    /**
     * newInstance stores both keys, but onCreate reads only ARG_PARAM2, using its value as the
     * booking id.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * booking_id is the key for the duty in the database and in several preference calls.
     * location, contact and name are copied from the Duty to fill the labels. meterReading stays
     * null unless dialogWindow accepts a reading; when it is set, route() sends it as the end
     * reading instead of an estimate.
     */
    private String booking_id, location, contact, name, meterReading = null;

    private View view;
    /**
     * Both counters are only incremented and written to the log, by the success and failure
     * branches of getDistance.
     */
    private int count = 1, error = 1;
    /**
     * Holds the OTP dialog after its first build, so openOtpDialog can re-enable and reuse it
     * instead of inflating a new one.
     */
    private Dialog dialog;
    /**
     * Duty loaded in onCreate. Its flags isOTPBased, isEndOTP and isAppBased choose between the
     * OTP path, the meter-reading dialog and the direct call to route() when the trip ends.
     */
    private Duty d;
    /**
     * Assigned only in onLocationUpdate. Every end step checks it, and its fix time stamps the
     * trip end time, the OTP time and the OTP expiry.
     */
    Location myLocation;
    Marker currLocationMarker;
    private Menu menu;
    /**
     * Meter reading saved with the duty and loaded by dialogWindow; a new reading is accepted only
     * if it is strictly greater than this value.
     */
    private int last_reading;
    private GoogleMap googleMap;
    private SupportMapFragment supportMapFragment;
    /**
     * date and time are the strings built by datePicker and sent by serviceCallETR. tripEndTime is
     * written as a side effect of getTime and later passed to Customer_Sign.
     */
    private String time, date, tripEndTime;

    private HomeTitleChangeListener mListener;

    /**
     * trip_end_time is the fix time of the first end attempt, restored from the "end_trip_time"
     * preference on later attempts. timeLeftInMillis holds the remaining time from the last OTP
     * countdown tick.
     */
    private long trip_end_time, timeLeftInMillis;
    private CountDownTimer countDownTimer;
    private Marker destinationMarker;
    /**
     * Set to true once by onMapLoaded; until then onLocationUpdate drops every update.
     */
    private boolean map_loaded=false;
    public TripOnGoing() {
        // Required empty public constructor
    }

    /**
     * Only param2 is read back, as the booking id, when onCreate runs.
     */
    public static TripOnGoing newInstance(String param1, String param2) {
        TripOnGoing fragment = new TripOnGoing();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the argument bundle when present; otherwise falls back to the booking id saved in
        // preferences, for example when the fragment is created without arguments.
        if (getArguments() != null) {
            booking_id = getArguments().getString(ARG_PARAM2);
        } else {
            booking_id=SharedPreferenceWriter.getInstance(getActivity()).getString("booking_id");
        }
        // Without a stored Duty, d and the three label fields stay null.
        if(new DatabaseHandler(getActivity()).getDuty(booking_id)!=null){
            d = new DatabaseHandler(getActivity()).getDuty(booking_id);
            // For a duty whose end OTP comes with the duty record, that OTP is cached under "otp",
            // which the submit button in dialogOTP compares against. Server-sent OTPs are written
            // to the same key by serviceResendOtp.
            if (d.isOTPBased() && d.isEndOTP()) {
                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("otp", d.getEndOtp());
            }
            location = d.getRoute();
            contact = d.getGuest_mobile();
            name = d.getGuest_name();
        }
        // Starts the UploadImage upload for this booking each time the fragment is created.
        UploadImage.getInstance().uploadPhotos(booking_id,getActivity());
        // Plays the instruction clip on every creation, including a return to this fragment.
        playInstructions();

    }

    /**
     * Builds the OTP dialog and wires its three buttons. Submit checks network and location, then
     * compares the trimmed input case-insensitively with the cached "otp". On a match it dismisses
     * the dialog and continues to route() for app-based duties, or to the meter-reading dialog
     * otherwise. Skip asks the server to waive the OTP, and resend requests a new one. The timer
     * and the resend button are only shown for server-sent OTPs, that is when isEndOTP is false.
     */
    public void dialogOTP() {
        dialog = new Dialog(requireActivity(), R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.start_otp);
        // Fully transparent window background, so only the layout's own drawables are visible
        // around the content.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // Back and outside touches cannot close the dialog; it only goes away through a correct
        // OTP or a successful skip.
        dialog.setCancelable(false);

        ((TextView) dialog.findViewById(R.id.otp_title)).setText(R.string.end_otp);

        EditText otp = dialog.findViewById(R.id.edt_otp);
        TextView txt_timer = dialog.findViewById(R.id.tv_timer);

        // An end OTP stored with the duty has no expiry and cannot be resent, so the countdown and
        // the resend button are hidden for it.
        txt_timer.setVisibility(d.isEndOTP() ? View.GONE : View.VISIBLE);
        dialog.findViewById(R.id.btn_resend).setVisibility(d.isEndOTP() ? View.GONE : View.VISIBLE);

        dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both ways forward need network and a location fix, so the OTP is not checked
                // until these hold.
                if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    if (myLocation == null || myLocation.getLatitude() == 0.0) {
                        Toast.makeText(getActivity(), "Please check your location service", Toast.LENGTH_SHORT).show();
                    } else {
                        // Example: typed " 4821 " is trimmed to "4821" and matches a cached
                        // "4821"; any other text clears the field and leaves the dialog open.
                        if (otp.getText().toString().trim().equalsIgnoreCase(SharedPreferenceWriter.getInstance(getActivity()).getString("otp"))) {
                            dialog.dismiss();
                            if (d.isAppBased()) {
                                try {
                                   route();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                dialogWindow();
                            }
                        } else {
                            otp.setText("");
                            Toast.makeText(getActivity(), "Please enter the correct OTP", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        // A skip the server accepts sets the "skip" preference in serviceSkipOtp, and later long
        // presses on the end button then go straight to route().
        dialog.findViewById(R.id.btn_skip_otp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    if (myLocation == null || myLocation.getLatitude() == 0.0) {
                        Toast.makeText(getActivity(), "Please check your location service", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            serviceSkipOtp(dialog);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
        // Shows the progress HUD before requesting a new OTP; every branch of serviceResendOtp
        // cancels it again.
        dialog.findViewById(R.id.btn_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
                    serviceResendOtp();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            }
        });
        // A countdown only runs for server-sent OTPs, starting from the stored "expire_time".
        if (d.isOTPBased() && !d.isEndOTP()) {
            startOtpTimer(txt_timer, otp, dialog.findViewById(R.id.btn_submit));
        }
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the inflated view in a field and reuses it when the view is created again; the
        // listeners below are then set again on the same views.
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_trip_on_going, container, false);
        }
        // Looks up the embedded map fragment; getMapAsync leads to onMapReady once the map is
        // available.
        supportMapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.trip_on_going_map);
        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(this);
        }

        // Lets onPrepareOptionsMenu run so the trip and sos items can be made visible.
        setHasOptionsMenu(true);

        // Guards come first: without network or a location fix nothing else happens. Every branch
        // returns false, so the long press is never reported as consumed.
        view.findViewById(R.id.btn_end).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (myLocation == null || myLocation.getLatitude() == 0.0) {
                    Toast.makeText(getActivity(), "Please check your location service", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Fixes the trip end time on the first attempt only. Example: a first press at fix
                // time T stores T; if the meter dialog is then cancelled, a later press reuses T.
                // serviceEndTrip writes 0 back after a successful end.
                if (SharedPreferenceWriter.getInstance(getActivity()).getLong("end_trip_time") == 0) {
                    trip_end_time = myLocation.getTime();
                    SharedPreferenceWriter.getInstance(getActivity()).writeLongValue("end_trip_time", myLocation.getTime());
                } else {
                    trip_end_time = SharedPreferenceWriter.getInstance(getActivity()).getLong("end_trip_time");
                }

                // The order matters. First a granted skip, then an end OTP stored with the duty.
                // Next, for an OTP-based duty whose cached otp is still the reset value "0", a
                // zero "expire_time" means no OTP has been requested yet, so one is requested;
                // otherwise the existing dialog is opened. After that, app-based duties end
                // directly, and all others open the meter-reading dialog.
                if ((SharedPreferenceWriter.getInstance(getActivity()).getBoolean("skip"))) {
                    route();
                } else {
                    if (d.isOTPBased() && d.isEndOTP()) {
                        try {
                            openOtpDialog();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    } else if (d.isOTPBased() && SharedPreferenceWriter.getInstance(getActivity()).getString("otp").equalsIgnoreCase("0")) {
                        try {
                            if(SharedPreferenceWriter.getInstance(getActivity()).getLong("expire_time") == 0){
                                serviceResendOtp();
                            } else {
                                openOtpDialog();
                            }
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    } else if (d.isAppBased()) {
                        try {
                            route();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        dialogWindow();
                    }
                }
                return false;
            }
        });
        // These labels show the duty fields copied in onCreate and stay empty when no Duty was
        // found.
        TextView txt_destination = view.findViewById(R.id.txt_destination);
        txt_destination.setText(location);

        TextView txt_client_contact = view.findViewById(R.id.txt_client_contact);
        txt_client_contact.setText(contact);

        TextView txt_client_name = view.findViewById(R.id.txt_client_name);
        txt_client_name.setText(name);

        // Opens the date picker, which leads to the time picker and then to serviceCallETR.
        view.findViewById(R.id.btn_expected_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker();
            }
        });

        ((SlideToActView) view.findViewById(R.id.add_stop)).
                setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                    @Override
                    public void onSlideComplete(SlideToActView slideToActView) {
                        // Shows the HUD around a synchronous database write, then resets the
                        // slider so another stop can be recorded.
                        ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
                        // Saves the current fix as a stop for this booking; getAddresses later
                        // merges the rows returned by getStops into the route summary.
                        new DatabaseHandler(getActivity()).recordStop(booking_id, myLocation);
                        ProgressHUD.cancelDialog();
                        slideToActView.resetSlider();
                    }
                });
        // Hides logout in the navigation drawer while this screen is built.
        hideItem();
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement HomeTitleChangeListener; it receives title updates and
        // the onTripComplete event from serviceEndTrip.
        if (context instanceof HomeTitleChangeListener) {
            mListener = (HomeTitleChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        // Passes this fragment with the title while it is resumed; onPause sends the same title
        // with null.
        mListener.onFragmentLoad("Duty in Progress",this);
        super.onResume();

    }

    @Override
    public void onPause() {
        mListener.onFragmentLoad("Duty in Progress",null);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Keeps the menu so onDetach can hide the trip and sos items it shows here.
        if (menu != null) {
            this.menu = menu;
            if (menu.findItem(R.id.trip) != null) {
                menu.findItem(R.id.trip).setVisible(true);
            }
            if (menu.findItem(R.id.sos) != null) {
                menu.findItem(R.id.sos).setVisible(true);
            }
            super.onPrepareOptionsMenu(menu);
        }

    }

    @Override
    public void onDetach() {
        // Clears the listener and hides the menu items made visible in onPrepareOptionsMenu.
        mListener = null;
        if (menu != null && menu.findItem(R.id.trip) != null) {
            menu.findItem(R.id.trip).setVisible(false);
        }
        if (menu != null && menu.findItem(R.id.sos) != null) {
            menu.findItem(R.id.sos).setVisible(false);
        }
        super.onDetach();
    }

    /**
     * Hides the logout entry of the activity's navigation drawer, if the drawer and the entry
     * exist.
     */
    private void hideItem() {
        NavigationView navigationView = requireActivity().findViewById(R.id.nav_view);
        if (navigationView != null && navigationView.getMenu() != null) {
            if (navigationView.getMenu().findItem(R.id.logout) != null) {
                navigationView.getMenu().findItem(R.id.logout).setVisible(false);
            }
        }
    }


    @Override
    public void onDestroy() {
        // Cancels the OTP countdown so it stops ticking once the fragment is destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Registers for onMapLoaded, which sets the map_loaded flag that onLocationUpdate waits
        // for.
        this.googleMap = googleMap;
        this.googleMap.setOnMapLoadedCallback(this);
        // Proceeds only if fine or coarse location is granted. Without either, the app settings
        // screen is opened (request code 123) when a rationale should be shown; otherwise both
        // permissions are requested. Both routes come back here through onActivityResult or
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(getActivity(), "Location permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getActivity().getPackageName(), null));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, 123);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }

        } else {
            this.googleMap.getUiSettings().setAllGesturesEnabled(true);
            this.googleMap.getUiSettings().setMapToolbarEnabled(true);
            //permission granted
            Duty duty = new DatabaseHandler(getActivity()).getDuty(booking_id);
            // Destination coordinates are stored as strings; null, empty or "0.0" counts as
            // missing. In that case a toast is shown, destinationMarker stays null, and
            // onLocationUpdate frames the driver alone.
            if (duty.getFinal_lat() != null && !duty.getFinal_lat().equalsIgnoreCase("") && !duty.getFinal_lat().equalsIgnoreCase("0.0")) {
                if (duty.getFinal_lng() != null && !duty.getFinal_lng().equalsIgnoreCase("") && !duty.getFinal_lng().equalsIgnoreCase("0.0")) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(
                            new LatLng(Double.parseDouble(duty.getFinal_lat()),
                                    Double.parseDouble(duty.getFinal_lng())));
                    markerOptions.title("Destination");
                    markerOptions.icon(
                            BitmapDescriptorFactory.fromResource(R.mipmap.flag));
                    // Kept so onLocationUpdate can include the destination in the camera bounds.
                    destinationMarker = this.googleMap.addMarker(markerOptions);
                } else {
                    Toast.makeText(getActivity(), "No destination Coordinates found", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "No destination Coordinates found", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request code is handled; any other code reaches the empty default
        // case.
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE: {
                // Refused for good, a new request would be refused at once, and asked again without end.
                if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    onMapReady(googleMap);
                }
                break;
            }
            default:
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK return from a settings request sent with REQUEST_CHECK_SETTINGS retries the
        // whole map setup.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                onMapReady(googleMap);
            }
        } else if (requestCode == 123 && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Back from the app settings opened in onMapReady, with location now allowed.
            onMapReady(googleMap);
        }
    }

    /**
     * Writes the state the next screen reads from preferences: the fragment's simple class name,
     * the driver's last position, and three trip flags cleared to false. It then replaces the
     * container with the given fragment on the back stack. myLocation must be non-null here;
     * route() has already checked that.
     */
    private void transactFragment(Fragment fragment) {
        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("eco_fragment", fragment.getClass().getSimpleName());
        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("driver_lat", String.valueOf(myLocation.getLatitude()));
        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("driver_lng", String.valueOf(myLocation.getLongitude()));
        SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("path_recording", false);
        SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("trip_started", false);
        SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("is_lat_long", false);

        ProgressHUD.cancelDialog();
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack("from_welcome");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Allows the commit even after the activity has saved its state, since this runs from a
        // network callback that can arrive late.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Meter-reading dialog for duties that are neither app-based nor stopped at the OTP step. It
     * shows the last stored reading and accepts only a larger integer. The difference is stored
     * under "last_reading", the typed text is kept in meterReading, and route() is called before
     * the dialog is dismissed.
     */
    public void dialogWindow() {
        // Popup Alert dialog
        Dialog dialog = new Dialog(requireActivity(), R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.location_out);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.setCancelable(false);

        // This handler stays open while the dialog is shown; it is closed only when a reading is
        // accepted.
        DatabaseHandler db = new DatabaseHandler(getActivity());
        last_reading = db.getDuty(booking_id).getMeterReading();
        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.end_trip);
        dialog.findViewById(R.id.txt_last_reading).setVisibility(View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.txt_last_reading)).setText(String.format("%s %s", getString(R.string.last_meter_reading), last_reading));

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    } else {
                        if (myLocation == null || myLocation.getLatitude() == 0.0) {
                            Toast.makeText(getActivity(), "Please check your location service", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!((EditText) dialog.findViewById(R.id.edt_reading)).getText().toString().trim().isEmpty()) {
                                // Text that is not a whole number in int range makes parseInt
                                // throw. The catch at the end only prints the error, so the dialog
                                // stays open with no message.
                                int reading = Integer.parseInt(((EditText) dialog.findViewById(R.id.edt_reading)).getText().toString());
                                if (last_reading < reading) {
                                    db.close();
                                    meterReading = ((EditText) dialog.findViewById(R.id.edt_reading)).getText().toString();
                                    // Example: last reading 12000 and input 12085 store 85 under
                                    // "last_reading", and route() later sends 12085 as the end
                                    // reading.
                                    int new_last_reading = reading - last_reading;
                                    SharedPreferenceWriter.getInstance(getActivity()).writeIntValue("last_reading", new_last_reading);
                                    route();
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(getActivity(), "Please enter correct meter reading", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Please enter your current meter reading", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        dialog.show();
    }

    /**
     * Called every location update
     *
     * @param location
     */
    @Override
    public void onLocationUpdate(Location location) {
        // myLocation is assigned only inside this block, so until the map has loaded every end
        // step sees null and shows the location message.
        if (googleMap != null && map_loaded) {
            // Removes the previous marker so only one current-position marker is on the map.
            if (currLocationMarker != null) {
                currLocationMarker.remove();
            }
            myLocation = location;
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(
                    new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            markerOptions.title("Current Position");
            markerOptions.icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.location_two));
            currLocationMarker = googleMap.addMarker(markerOptions);

            // The bounds cover the driver and, when a destination was found in onMapReady, the
            // destination flag too.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(currLocationMarker.getPosition());
            if (destinationMarker != null) {
                builder.include(destinationMarker.getPosition());
            }
            LatLngBounds bounds = builder.build();

// Adjust camera to fit the bounds
            DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
            // Width comes from the screen and height from the map view; the padding is 12% of the
            // width, so 1080 px gives 129 px. The zero checks skip the camera move while the map
            // view has no height yet.
            int mapViewWidth = mDisplayMetrics.widthPixels;
            int mapViewHeight = supportMapFragment.requireView().getHeight();
            int mapViewPadding = (int) (mapViewWidth * 0.12);
            if (mapViewWidth != 0 && mapViewHeight != 0 && mapViewPadding != 0)
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapViewWidth, mapViewHeight, mapViewPadding));

        }

    }

    /**
     * Chains a date picker (earliest day is today) into a 24-hour time picker. A minute whose
     * remainder by 15 is 0 to 4 is accepted and sent through serviceCallETR. Example: 10:30
     * (remainder 0) and 10:33 (remainder 3) are accepted, while 10:37 (remainder 7) shows a toast
     * and restarts from the date picker.
     */
    private void datePicker() {
        final Calendar cldr = Calendar.getInstance();
        cldr.add(Calendar.YEAR, 0);
        int year = cldr.get(Calendar.YEAR);
        int month = cldr.get(Calendar.MONTH);
        int day = cldr.get(Calendar.DAY_OF_MONTH);
        // Built before the date picker so onDateSet can show it; it starts at the current hour and
        // minute.
        TimePickerDialogs time_dialog = new TimePickerDialogs(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        switch (selectedMinute % 15) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                // Hour and minute are joined without padding, as the pickers
                                // deliver them.
                                time = selectedHour + ":" + selectedMinute;
                                try {
                                    serviceCallETR();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                Toast.makeText(getActivity(), "Please select time in the multiple of 15", Toast.LENGTH_LONG).show();
                                // Use Handler to delay the execution of datePicker
                                Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reopen the DatePickerDialog
                                        datePicker();
                                    }
                                });
                                break;
                        }

                    }
                }, cldr.get(Calendar.HOUR_OF_DAY), cldr.get(Calendar.MINUTE),
                true);

        DatePickerDialog picker = new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Posting defers the work until onDateSet has returned, and only then opens the
                // time dialog.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // monthOfYear is zero-based, so index 2 gives "03"; the day is not padded,
                        // so day 5 stays "5" in the d/MM/yyyy string.
                        String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
                        date = dayOfMonth + "/" + months[monthOfYear] + "/" + year;
                        time_dialog.show();
                    }
                });
            }
        }, year, month, day);
        // Uses the current instant as the minimum date, so earlier days cannot be picked.
        picker.getDatePicker().setMinDate(cldr.getTime().getTime());
        picker.show();

    }

    /**
     * Sends the chosen date and time with the token and booking number. A successful HTTP response
     * shows the server's message (or a fallback), whatever the status. A non-successful HTTP
     * response shows nothing, and the HUD is cancelled in every case.
     */
    private void serviceCallETR() throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
        } else {
            ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();

            SoapEnvelop envelop = new SoapEnvelop();

            SoapBody body = new SoapBody();

            SoapRequestData data = new SoapRequestData();
            data.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
            data.setBookingNo(booking_id);
            data.setDate(date);
            data.setTime(time);

            body.setEtr(data);
            envelop.setBody(body);

            ClientConnection.getInstance()
                    .createService(HttpLoggingInterceptor.Level.NONE)
                    .requestETR(envelop).
                    enqueue(new Callback<SoapResponseEnvelope>() {
                        @Override
                        public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null && response.body().getBody().getEtr_StatusResponse() != null && response.body().getBody().getEtr_StatusResponse().getEtr_StatusResult() != null) {
                                    SoapResponseResult result = response.body().getBody().getEtr_StatusResponse().getEtr_StatusResult();

                                    // Both status branches show the same text, so the status value
                                    // does not change what the driver sees.
                                    if (result.getStatus().equalsIgnoreCase("SUCCESS")) {
                                        Toast.makeText(getActivity(), result.getMessage() != null ? result.getMessage() : "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), result.getMessage() != null ? result.getMessage() : "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Handle error case
                                    Toast.makeText(getActivity(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                            ProgressHUD.cancelDialog();
                        }

                        @Override
                        public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                            Toast.makeText(getActivity(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                            ProgressHUD.cancelDialog();
                        }
                    });
        }
    }

    @Override
    public void onMapLoaded() {
        // Sets the flag that onLocationUpdate checks before drawing markers.
        map_loaded=true;
    }

    /**
     * Play Instruction to Driver.
     */
    private void playInstructions() {
        // Creates a new player on each call; the completion listener stops, resets and releases it
        // once the clip ends.
        MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.instruction);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.reset();
                mp.release();
            }
        });
    }

    /**
     * Convert time in Long to String
     *
     * @param time
     * @return
     */
    private String getTime(Long time) {
        // Formats epoch milliseconds as dd/MM/yyyy HH:mm:ss in the default locale and also stores
        // the result in tripEndTime, which serviceEndTrip later passes to the signature screen.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        tripEndTime = sdf.format(calendar.getTime());
        return tripEndTime;
    }
    /**
     * Take a screenshot, calculate the recorded trip distance & construct polyline using all coordinates
     * recorded in data-base during the trip after completion of any trip.
     */
    private void route() {
        // Checks network and location, shows a non-cancelable HUD, and marks path recording
        // stopped. It then saves a screenshot, computes the distance and the static-map URL from
        // the recorded path, and hands them to createEndTrip.
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
        } else {
            if (myLocation == null || myLocation.getLatitude() == 0.0) {
                Toast.makeText(getActivity(), "Please check your location service", Toast.LENGTH_SHORT).show();
            } else {
                ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, false).show();
                // Path recording stops only once the end is confirmed; a cancelled meter or OTP dialog keeps it on.
                SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("path_recording", false);
                SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("trip_started", false);
                // The timestamp only makes the screenshot file name unique; the hour is in 12-hour
                // form.
                CharSequence timestamp = DateFormat.format("yyyy-MM-dd_hh.mm.ss", new Date());
                // Captures the activity's root view through its drawing cache; the bitmap is
                // copied before the cache is turned off again.
                View rootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
                rootView.setDrawingCacheEnabled(true);
                Bitmap screenshot = Bitmap.createBitmap(rootView.getDrawingCache());
                rootView.setDrawingCacheEnabled(false);
                // Screenshots go to an "Eco" folder under the public Downloads directory, which is
                // created if absent. A failure to write only shows a toast, and the trip end
                // continues.
                String mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + "Eco";

                File imageFile = new File(mPath);
                if (!imageFile.exists()) {
                    imageFile.mkdirs();
                }
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG quality 40 keeps the file small; the bytes are compressed in memory
                    // before the file is opened.
                    screenshot.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                    imageFile = new File(mPath, booking_id + "_" + timestamp + ".jpeg");
                    imageFile.createNewFile();
                    FileOutputStream fout = new FileOutputStream(imageFile);
                    fout.write(baos.toByteArray());
                    fout.flush();
                    fout.close();
                    Toast.makeText(getActivity(), "Screenshot taken", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Screenshot not taken", Toast.LENGTH_SHORT).show();

                }
                if (myLocation == null) {
                    Toast.makeText(getActivity(), "Please wait for GPS initialization & Retry", Toast.LENGTH_SHORT).show();
                    ProgressHUD.cancelDialog();
                    return;
                }

                String finalLocationLat = String.valueOf(myLocation.getLatitude());
                String finalLocationLon = String.valueOf(myLocation.getLongitude());

                DatabaseHandler db = new DatabaseHandler(getActivity());
                List<LatLng> list = db.getRecodedLine(booking_id);
                // Turns the recorded distance in metres into a whole-kilometre string. Up to 1000
                // m it reports "1". Above that it rounds to km and adds 10% for app-based duties
                // or 15% otherwise, both with integer division. Example: 23600 m rounds to 24 km,
                // giving 24+2 = "26" app-based or 24+3 = "27" otherwise.
                double dis = db.getLastLocation(booking_id).getDistance();
                String distance = "1";
                if (dis > 1000) {
                    long distanceInKM = Math.round(dis / 1000);
                    if(d.isAppBased()){
                        long offSet=10*distanceInKM/100;
                        distance = String.valueOf((Math.round(distanceInKM+offSet)));
                    }else {
                        long offSet=15*distanceInKM/100;
                        distance = String.valueOf((Math.round(distanceInKM+offSet)));
                    }
                }
                // Appends the current fix so the drawn path ends at the driver. If nothing was
                // recorded, this point is the whole list and both markers fall on it.
                LatLng current = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                list.add(current);
                // Simplifies with a 1-metre tolerance before encoding, to shorten the URL;
                // total_point still counts every point, including the current fix.
                List<LatLng> simplifiedList = PolyUtil.simplify(list, 1);
                String encodedPolyline = PolyUtil.encode(simplifiedList);
                String total_point = String.valueOf(list.size());
                String start_marker = "color:green|label:S|" + list.get(0).latitude + "," + list.get(0).longitude;
                String end_marker = "color:red|label:E|" + finalLocationLat + "," + finalLocationLon;
                // Static map request at 640x340 with a black geodesic path of weight 5, a green S
                // marker at the first recorded point and a red E marker at the driver.
                String map = "https://maps.googleapis.com/maps/api/staticmap?size=640x340&maptype=roadmap&key=YOUR_API_KEY&path=weight:5|color:0x000000|geodesic:true|enc:" + encodedPolyline + "&markers=" + start_marker + "&markers=" + end_marker;
                // Without a typed reading, the end reading is the duty's stored reading plus the
                // estimated km. Example: 12000 with distance "26" gives 12026.
                if (meterReading == null) {
                    try {
                        createEndTrip(d.getMeterReading() + Integer.parseInt(distance), distance, map, total_point);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        createEndTrip(Integer.parseInt(meterReading), distance, map, total_point);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Create a request Object which is requires by the Server.
     *
     * @param nextReading
     * @param distance
     * @param map
     * @param total_point
     * @throws Exception
     */
    private void createEndTrip(int nextReading, String distance, String map, String total_point) throws Exception {
        // Builds the EndTrip from the current fix, the route data and the duty's garage
        // coordinates, and saves it locally. It then starts the chain that fills in the garage
        // distance, time, address and running details before sending.
        double finalLocationLat = myLocation.getLatitude();
        double finalLocationLon = myLocation.getLongitude();

        EndTrip endTrip = new EndTrip();
        endTrip.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        endTrip.setBookingNo(booking_id);
        endTrip.setMeterreading(String.valueOf(nextReading));
        // The garage distance, garage time and address start with fixed values; getDistance
        // overwrites them after a successful distance matrix call. Running details stay empty
        // unless getAddresses fills them.
        endTrip.setFromgaragekm("0");
        endTrip.setLat(String.valueOf(finalLocationLat));
        endTrip.setLon(String.valueOf(finalLocationLon));
        endTrip.setGpsPickUPToEndKM(distance);
        endTrip.setAddress("XXX000MMM");
        endTrip.setGarageInTime("0");
        endTrip.setImage("");
        endTrip.setMap(map);
        endTrip.setGarageLat(d.getGarageLat());
        endTrip.setGarageLng(d.getGarageLon());
        // Actual time is the end time fixed on the first long press; OTP time is the current fix.
        // getTime also sets tripEndTime here.
        endTrip.setActual_time(getTime(trip_end_time));
        endTrip.setOTPTime(getDate(myLocation.getTime()));
        endTrip.setLog("");
        endTrip.setRunning_details("");

        // The record is stored locally first; serviceEndTrip deletes it after the server accepts
        // the end. When the save fails, the HUD is cancelled and a toast shown, but the chain
        // below still runs.
        boolean status = new DatabaseHandler(getActivity()).recordEndTrip(endTrip);
        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("trip_status", "EndTrip");
        if (status) {
            SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("is_lat_long", false);
            SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("location_out", false);
            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("tnc_booking_no", "");
            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_status", "");
        } else {
            ProgressHUD.cancelDialog();
            Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
        }
        // When the "g_track" preference is true or running details are not required, geocoding is
        // skipped: running details are sent empty and the count is the number of recorded path
        // points.
        if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean("g_track") || !SharedPreferenceWriter.getInstance(getActivity()).getBoolean("is_running_details_required")) {
            DatabaseHandler db = new DatabaseHandler(getActivity());
            List<LatLng> list = db.getRecodedLine(booking_id);
            db.close();
            getDistance(endTrip, "", String.valueOf(list.size()));
        } else {
            // The geocoder lookups go over the network, so they run off the UI thread.
            new Thread(() -> {
                try {
                    getAddresses(endTrip);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Resolve the address of each point in the route traversed using Geocoder & format the required string
     * for Server.
     *
     * @param endTrip
     * @throws IOException
     */
    private void getAddresses(EndTrip endTrip) throws IOException {
        // Collects waypoints into a time-ordered list of at most 62 entries. Each is geocoded into
        // a line "symbol: date- address" (with "*" before stops), and a yellow marker is added to
        // the map URL for each stop. The result then goes to getDistance. It runs on the
        // background thread started in createEndTrip.
        StringBuilder running_details = new StringBuilder();
        DatabaseHandler db = new DatabaseHandler(getActivity());
        List<Location> list = db.getRecodedWayPoints(endTrip.getBookingNo());
        List<Location> location_list = new ArrayList<>();

        // count reports the total number of waypoints, not the number sampled below.
        int size = list.size();
        String count = String.valueOf(size);

        // More than 15 points are reduced to 14 samples at index round(size*i/17) for i from 2 to
        // 15. Example: 34 points give indexes 4 (i=2) up to 30 (i=15). Fifteen or fewer are all
        // kept.
        if (size > 15) {
            for (int i = 2; i <= 15; i++) {
                float n = (float) 17 / i;
                int q = Math.round((size / n));
                if (q == size) q = q - 1;
                Location location = list.get(q);
                location_list.add(location);
            }
        } else {
            location_list.addAll(list);
        }
        // The same list element picked by two values of i appears only once after this; the set
        // loses the order, which the sort below restores.
        Set<Location> uniqueLocations = new HashSet<>(location_list);
        location_list.clear();
        location_list.addAll(uniqueLocations);
        // Stops are merged in and the combined list is sorted by ascending fix time.
        List<Location> stops = db.getStops(endTrip.getBookingNo());
        location_list.addAll(stops);
        Collections.sort(location_list, new Comparator<Location>() {
            @Override
            public int compare(Location l1, Location l2) {
                return (int) (l1.getTime() - l2.getTime());
            }
        });

        Geocoder gcd = new Geocoder(getActivity());
        for (int i = 1; i <= location_list.size(); i++) {
            Location location = location_list.get(i - 1);

            List<Address> addresses = new ArrayList<>();
            try {
                // Asks for one address per point. An exception leaves the list empty, and the
                // fallback below builds the text from LocationUtils.getAddress.
                addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String address = "";
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
                // Commas are stripped from the address line, so the ",\n" separators between
                // entries are the only commas in the text.
                address = address.replaceAll(",", "");
            } else {
                address = LocationUtils.getAddress(location);
            }

            // A provider of "Stop" marks a recorded stop: its line gets a "*" prefix and its
            // position gets a labelled yellow marker on the map URL.
            String isStop = (location.getProvider().equals("Stop")) ? "*" : "";

            String date = LocationUtils.getDateTime(location.getTime());

            if (i == 1) {
                // The first entry has no leading separator; later entries are prefixed with ",\n".
                running_details.append(LocationUtils.getSymbol(i)).append(": ").append(date).append("- ").append(isStop).append(address);
            } else {
                running_details.append(",\n").append(LocationUtils.getSymbol(i)).append(": ").append(date).append("- ").append(isStop).append(address);
            }

            String color = "yellow";
            String marker = "color:" + color + "|label:" + LocationUtils.getSymbol(i) + "|" + location.getLatitude() + "," + location.getLongitude();

            if (!isStop.equals("*")) marker = "";
            if (!isStop.equals("*")) {
                // Non-stop points leave the map URL as it was.
                endTrip.setMap(endTrip.getMap());
            } else {
                endTrip.setMap(endTrip.getMap() + "&markers=" + marker);
            }
            // Stops after the 62nd entry, so a long list of stops still gives a bounded summary
            // and URL.
            if (i == 62) {
                break;
            }
        }
        db.close();
        // The handler is closed before getDistance starts its own network thread.
        getDistance(endTrip, running_details.toString(), count);
    }

    /**
     * Calculate distance between your location and the garage.
     *
     * @param endTrip
     * @param running_details
     * @param count
     */
    private void getDistance(EndTrip endTrip, final String running_details, String count) {
        // URL of the target web service with query parameters
        String src = endTrip.getLat() + "," + endTrip.getLon();
        // Origin is the trip's end position from the EndTrip and destination is the duty's garage;
        // the query asks for metric units.
        String dst = endTrip.getGarageLat() + "," + endTrip.getGarageLng();
        String webServUrl = LocationUtils.mapsApi() + "distancematrix/json?units=metric";
        String parameters = "&origins=" + src + "&destinations=" + dst;
        String mKey = "&key=YOUR_API_KEY";
        // create a thread that must call the REST API and receive results
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Create URL
                    URL myUrl = new URL(webServUrl + parameters + mKey);

                    // Create connection

                    HttpURLConnection myConnection = (HttpURLConnection) myUrl.openConnection();
                    // Reads the whole response into one string before parsing, with UTF-8
                    // decoding.
                    myConnection.setRequestMethod("POST");
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(
                                    myConnection.getInputStream(), StandardCharsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    JSONObject jsonObject = new JSONObject(sb.toString());

                    // require the destination addresses
                    jsonObject.getJSONArray("destination_addresses");

                    // retrieve the origin address
                    JSONArray originAddresses = jsonObject.getJSONArray("origin_addresses");

                    // retrieve distance matrix rows
                    JSONArray matrixRows = jsonObject.getJSONArray("rows");
                    // Only the first row and its first element are used, matching the single
                    // origin and single destination sent.
                    JSONObject rowsObj = matrixRows.getJSONObject(0);

                    // retrieve distance matrix columns
                    JSONArray matrixColumns = rowsObj.getJSONArray("elements");
                    JSONObject columnsObj = matrixColumns.getJSONObject(0);

                    // inspect the distance object
                    JSONObject distanceObj = columnsObj.getJSONObject("distance");
                    JSONObject durationObj = columnsObj.getJSONObject("duration");

                    // Converts metres to kilometres with integer division, and reports "1" for
                    // 1000 m or less. Example: 15800 m gives "15".
                    int dis = distanceObj.getInt("value");
                    String distance = "1";
                    if (dis > 1000) {
                        distance = String.valueOf(dis / 1000);
                    }

                    int t = durationObj.getInt("value");
                    // Converts seconds to whole minutes. Example: 1250 s gives 20.
                    t = t / 60;
                    String time = String.valueOf(t);

                    endTrip.setFromgaragekm(distance);
                    endTrip.setGarageInTime(time);
                    // The origin address from the response replaces the fixed placeholder set in
                    // createEndTrip.
                    endTrip.setAddress(originAddresses.getString(0));
                    endTrip.setRunning_details(running_details);
                    endTrip.setCount(count);

                    SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("local_address", "");
                    // Continues the chain from this background thread; sendLatLon only enqueues
                    // asynchronous calls.
                    sendLatLon(endTrip.getBookingNo(), endTrip);

                    Log.e("Trip on going", "Distance matrix API called" + TripOnGoing.this.count);
                    TripOnGoing.this.count++;
                } catch (Exception e) {
                    // Any error, including an HTTP failure or a response without the expected
                    // keys, ends the chain here. The toast and HUD calls are moved to the UI
                    // thread, and the EndTrip stays in the local database.
                    getActivity().runOnUiThread(() -> {
                        ProgressHUD.cancelDialog();
                        Toast.makeText(getActivity(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                    });
                    Log.e("Trip on going", "Distance matrix API ERROR" + error);
                    error++;
                    e.printStackTrace();

                }
            }
        });
        // start the thread
        thread.start();
    }

    /**
     * Send the coordinates recorded in the local db to the server, then end the trip.
     *
     * @param bookingNo
     * @param endTrip
     * @throws Exception
     */
    private void sendLatLon(String bookingNo, EndTrip endTrip) throws Exception {
        Log.e("Trip on going", "End trip service called");

        String token = SharedPreferenceWriter.getInstance(getActivity()).getString("token");
        // Loads the points recorded for this booking, together with the token, into one upload
        // request.
        LatLon latLon = new DatabaseHandler(getActivity()).getLatLon(bookingNo, token);

        SoapEnvelop envelop = new SoapEnvelop();

        SoapBody body = new SoapBody();

        body.setLatLonArray(latLon);
        envelop.setBody(body);

        ClientConnection.getInstance().
                createService(HttpLoggingInterceptor.Level.NONE).
                latLon(envelop)
                .enqueue(new Callback<SoapResponseEnvelope>() {
                    @Override
                    public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                        // Any missing level or a non-SUCCESS status counts as not recorded. The
                        // trip end is still sent, but the local points are kept, because only the
                        // success branch deletes them.
                        if (!response.isSuccessful() || response == null || response.body() == null || response.body().getBody() == null || response.body().getBody().getSaveLatLonArrayResponse() == null || response.body().getBody().getSaveLatLonArrayResponse().getSaveLatLonArrayResult() == null || response.body().getBody().getSaveLatLonArrayResponse().getSaveLatLonArrayResult().getStatus() == null || !response.body().getBody().getSaveLatLonArrayResponse().getSaveLatLonArrayResult().getStatus().equalsIgnoreCase("SUCCESS")) {
                            // Not Recorded
                            try {
                                serviceEndTrip(endTrip);
                                callGTrackService(endTrip);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                serviceEndTrip(endTrip);
                                callGTrackService(endTrip);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Local points are removed only after the server reports them saved.
                            new DatabaseHandler(getActivity()).deleteLatLon(bookingNo);
                        }
                    }

                    @Override
                    public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                        // A transport failure stops the chain: neither the end-trip call nor the
                        // tracking call is made.
                        ProgressHUD.cancelDialog();
                        Toast.makeText(getActivity(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Call the service for end-trip
     *
     * @param endTrip
     * @throws Exception
     */
    private void serviceEndTrip(EndTrip endTrip) throws Exception {
        Log.e("Trip on going", "End trip service called");

        SoapEnvelop envelop = new SoapEnvelop();

        SoapBody body = new SoapBody();
        body.setEndTrip(endTrip);
        envelop.setBody(body);

        // This call alone logs full request and response bodies; the other services log nothing.
        ClientConnection.getInstance()
                .createService(HttpLoggingInterceptor.Level.BODY)
                .endTheTrip(envelop).
                enqueue(new Callback<SoapResponseEnvelope>() {
                    @Override
                    public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                        // The HUD shown since route() is cancelled on every response, whatever its
                        // outcome.
                        ProgressHUD.cancelDialog();

                        // On SUCCESS the OTP and end-time preferences are reset, the local end
                        // trip, path and stops for the booking are deleted, and the screen moves
                        // to the customer signature. Any other response shows a toast and keeps
                        // the local EndTrip.
                        if (response.isSuccessful() && response != null && response.body() != null && response.body().getBody() != null && response.body().getBody().getEndTripReadingResponse() != null && response.body().getBody().getEndTripReadingResponse().getEndTripReadingResult() != null && response.body().getBody().getEndTripReadingResponse().getEndTripReadingResult().getStatus() != null && response.body().getBody().getEndTripReadingResponse().getEndTripReadingResult().getStatus().equalsIgnoreCase("SUCCESS")) {
                            // To Reset OTP for new duty
                            SharedPreferenceWriter.getInstance(getActivity()).writeLongValue("expire_time", 0);
                            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("otp", "0");
                            // Resetting to 0 lets the next duty's first long press record a fresh
                            // end time.
                            SharedPreferenceWriter.getInstance(getActivity()).writeLongValue("end_trip_time", 0);

                            DatabaseHandler db = new DatabaseHandler(getActivity());
                            db.deleteEndTrip(endTrip.getBookingNo());
                            db.deleteRecordedPath(endTrip.getBookingNo());
                            db.deleteStops(endTrip.getBookingNo());
                            db.close();
                            // getEndTrip returning a record without a booking number means no
                            // other end trip is waiting locally; with "location_out" also false,
                            // the host is told the trip is complete.
                            if (new DatabaseHandler(getActivity()).getEndTrip().getBookingNo() == null && !SharedPreferenceWriter.getInstance(getActivity()).getBoolean("location_out")) {
                                // Call event here for trip completed
                                mListener.onTripComplete();
                            }
                            // For Firebase Analytics
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "endTrip");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, endTrip.getBookingNo());
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                            // Transact customer sign
                            transactFragment(Customer_Sign.newInstance(meterReading, booking_id, tripEndTime));
                        } else {
                            //Handle Error Case
                            Toast.makeText(getActivity(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                        ProgressHUD.cancelDialog();
                        Toast.makeText(getActivity(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Notify the tracking service that the trip has ended.
     *
     * @param endTrip
     * @throws Exception
     */
    private void callGTrackService(EndTrip endTrip) throws Exception {
        // Reports the end-of-trip status for the booking; both callbacks are empty, so the outcome
        // has no effect on the screen.
        SoapEnvelop envelop = new SoapEnvelop();

        SoapBody body = new SoapBody();

        SoapRequestData data = new SoapRequestData();
        data.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        data.setBookingNo(endTrip.getBookingNo());
        data.setTripstatus(getString(R.string.end_the_trip));

        body.setSendData(data);
        envelop.setBody(body);

        ClientConnection.getInstance()
                .createService(HttpLoggingInterceptor.Level.NONE)
                .gTrack(envelop)
                .enqueue(new Callback<SoapResponseEnvelope>() {
                    @Override
                    public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                    }

                    @Override
                    public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                    }
                });
    }

    /**
     * Hit Service OTP skip
     *
     * @param dialog
     * @throws Exception
     */
    private void serviceSkipOtp(Dialog dialog) throws Exception {
        // Requests a server waiver of the end OTP, stamped with the current fix time. Success
        // needs both status SUCCESS and request key "Skip_OTP". It then sets the "skip"
        // preference, continues like a correct OTP, and dismisses the OTP dialog.
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
        } else {
            if (myLocation == null) {
                Toast.makeText(getActivity(), "Please wait for GPS initialization & Retry!", Toast.LENGTH_SHORT).show();
                ProgressHUD.cancelDialog();
            } else {
                SoapEnvelop envelop = new SoapEnvelop();

                SoapBody body = new SoapBody();

                SoapRequestData data = new SoapRequestData();
                data.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
                data.setBookingNo(booking_id);
                data.setTripstatus(getString(R.string.end_the_trip));
                data.setActual_time(getDate(myLocation.getTime()));
                body.setSkip_OTP(data);
                envelop.setBody(body);

                ClientConnection.getInstance()
                        .createService(HttpLoggingInterceptor.Level.NONE)
                        .skipOtp(envelop).
                        enqueue(new Callback<SoapResponseEnvelope>() {
                            @Override
                            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                                // A response without the nested result leaves the dialog open and
                                // the HUD untouched, and shows no message.
                                if (response != null && response.body() != null && response.body().getBody() != null && response.body().getBody().getSkip_OTPResponse() != null && response.body().getBody().getSkip_OTPResponse().getSkip_OTPResult() != null) {
                                    if (response.isSuccessful() && response.body().getBody().getSkip_OTPResponse().getSkip_OTPResult().getStatus() != null && response.body().getBody().getSkip_OTPResponse().getSkip_OTPResult().getStatus().equalsIgnoreCase("SUCCESS") && response.body().getBody().getSkip_OTPResponse().getSkip_OTPResult().getRequestkey().equalsIgnoreCase("Skip_OTP")) {
                                        Toast.makeText(getActivity(), response.body().getBody().getSkip_OTPResponse().getSkip_OTPResult().getMessage(), Toast.LENGTH_SHORT).show();
                                        ProgressHUD.cancelDialog();
                                        // Persisted so a later long press on the end button goes
                                        // straight to route() without another OTP step.
                                        SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("skip", true);
                                        if (d.isAppBased()) {
                                            try {
                                                route();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            dialogWindow();
                                        }
                                        dialog.dismiss();
                                    } else {
                                        ProgressHUD.cancelDialog();
                                        Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                                ProgressHUD.cancelDialog();
                                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

    /**
     * Formats epoch milliseconds as dd/MM/yyyy HH:mm:ss in the default locale; unlike getTime it
     * writes no field.
     */
    public static String getDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return sdf.format(calendar.getTime());
    }

    private void startOtpTimer(TextView tv_timer, EditText otp, Button submit) {
        // Cancels any running countdown first so two timers never write to the same views.
        if (countDownTimer != null) countDownTimer.cancel();
        // The duration comes from LocationUtils.getExpireTime, using the stored expiry and the
        // current fix.
        Long time = LocationUtils.getExpireTime(SharedPreferenceWriter.getInstance(getActivity()).getLong("expire_time"), myLocation);
        // Ticks once per second and shows the remaining time. When it finishes, the expired text
        // appears and the OTP field and submit button are disabled until openOtpDialog re-enables
        // them.
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                tv_timer.setText(LocationUtils.getExpireTimeInFormat(timeLeftInMillis));
            }

            @Override
            public void onFinish() {
                tv_timer.setText(getActivity().getString(R.string.expired));
                otp.setEnabled(false);
                submit.setEnabled(false);
            }
        }.start();
    }

    /**
     * Requests a new end-trip OTP. On SUCCESS with request key "ResendOtp" it caches the OTP,
     * computes its expiry from the fix time, and opens the dialog. Example: an expiry of "5"
     * minutes stores 300000 ms plus myLocation.getTime(); a missing or empty expiry stores 0.
     */
    private void serviceResendOtp() throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
        } else {
            if (myLocation == null) {
                Toast.makeText(getActivity(), "Please wait for GPS initialization & Retry!", Toast.LENGTH_SHORT).show();
                ProgressHUD.cancelDialog();
            } else {
                SoapEnvelop envelop = new SoapEnvelop();
                SoapBody body = new SoapBody();

                SoapRequestData data = new SoapRequestData();
                data.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
                data.setBookingNo(booking_id);
                data.setType("EndTrip");

                body.setResendOtp(data);
                envelop.setBody(body);

                ClientConnection.getInstance().
                        createService(HttpLoggingInterceptor.Level.NONE).
                        resend(envelop)
                        .enqueue(new Callback<SoapResponseEnvelope>() {
                            @Override
                            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                                // Cancels the HUD on every response, whatever its content.
                                ProgressHUD.cancelDialog();

                                if (response != null && response.body() != null && response.body().getBody() != null && response.body().getBody().getResendOtpResponse() != null && response.body().getBody().getResendOtpResponse().getResendOtpResult() != null) {
                                    if (response.isSuccessful() && response.body().getBody().getResendOtpResponse().getResendOtpResult().getStatus() != null && response.body().getBody().getResendOtpResponse().getResendOtpResult().getStatus().equalsIgnoreCase("SUCCESS") && response.body().getBody().getResendOtpResponse().getResendOtpResult().getRequestkey().equalsIgnoreCase("ResendOtp")) {
                                        ProgressHUD.cancelDialog();
                                        Toast.makeText(getActivity(), "OTP sent", Toast.LENGTH_SHORT).show();
                                        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("otp", response.body().getBody().getResendOtpResponse().getResendOtpResult().getOtp());
                                        String expireTimeInMinutesStr = response.body().getBody().getResendOtpResponse().getResendOtpResult().getExpireTimeInMinutes();
                                        if (expireTimeInMinutesStr != null && !expireTimeInMinutesStr.isEmpty()) {
                                            long expireTimeInMillis = TimeUnit.MINUTES.toMillis(Long.parseLong(expireTimeInMinutesStr));
                                            SharedPreferenceWriter.getInstance(getActivity()).writeLongValue("expire_time", expireTimeInMillis + myLocation.getTime());
                                        } else {
                                            // An expiry of 0 makes the next long press on an
                                            // OTP-based duty request a new OTP instead of opening
                                            // the dialog.
                                            SharedPreferenceWriter.getInstance(getActivity()).writeLongValue("expire_time", 0);
                                        }
                                        openOtpDialog();
                                    } else {
                                        ProgressHUD.cancelDialog();
                                        Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                                ProgressHUD.cancelDialog();
                                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

    private void openOtpDialog() {
        // The first call builds and shows the dialog. Later calls re-enable the field and submit
        // button the countdown may have disabled, and restart the timer for server-sent OTPs.
        if (dialog == null) {
            dialogOTP();
        } else {
            EditText otp = dialog.findViewById(R.id.edt_otp);
            otp.setEnabled(true);
            Button submit = dialog.findViewById(R.id.btn_submit);
            submit.setEnabled(true);
            if (d.isOTPBased() && !d.isEndOTP()) {
                TextView tv_timer = dialog.findViewById(R.id.tv_timer);
                startOtpTimer(tv_timer, otp, submit);
            }
        }
    }
}
