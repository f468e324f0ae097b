/*
 * Runs the start-of-trip screen for one booking, taking the driver from entering an odometer
 * reading to a server-confirmed trip start. A start-trip tap checks network, location and a
 * reading higher than the stored one. It then opens either an OTP dialog or a confirm dialog, and
 * the confirm dialog leads to `getDistance`. `getDistance` calls the Distance Matrix API on a
 * worker thread and hands the result to `serviceStartTrip`, which sends the SOAP request. On
 * success, `serviceStartTrip` writes trip state to shared preferences and the local database and
 * swaps in `TripOnGoing`. Location updates arrive through `onLocationUpdate`, which keeps
 * `myLocation` current and logs reach points that `calculateDistanceFromReach` later sums.
 */
package com.fentenia.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fentenia.R;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.callbacks.MyLocationListener;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.Duty;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.LocationUtils;
import com.fentenia.utils.ProgressHUD;
import com.fentenia.utils.UploadImage;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartTrip extends Fragment implements View.OnClickListener, MyLocationListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private static final String ARG_PARAM4 = "param4";
    /**
     * `reading` comes only from the `param1` argument and is passed on unchanged to `NoShow` and
     * `TripOnGoing`. `booking_id` keys every database and SOAP call here.
     */
    private String reading, booking_id;
    private Duty duty;
    /**
     * Latest fix from `onLocationUpdate`. It stays null until the first update, so each path that
     * sends a request checks it first.
     */
    private Location myLocation;
    private HomeTitleChangeListener mListener;
    private Menu menu;
    /**
     * Duty row loaded in `onCreateView`, read by `onClick` and the OTP dialogs for the meter
     * reading and OTP flags.
     */
    private Duty d;
    private DatabaseHandler db;

    /**
     * Remaining OTP time, refreshed on each timer tick.
     */
    private long timeLeftInMillis;

    /**
     * Only one timer may run. `startOtpTimer` cancels the previous one before creating a new one,
     * and `onDestroy` cancels it so a tick never touches a dead view.
     */
    private CountDownTimer countDownTimer;


    public StartTrip() {
    }


    /**
     * `param1` becomes `reading` and `param2` becomes `booking_id`, as read back in `onCreate`.
     */
    public static StartTrip newInstance(String param1, String param2) {
        StartTrip fragment = new StartTrip();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that `onPrepareOptionsMenu` is called and can show the SOS item.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            reading = getArguments().getString(ARG_PARAM1);
            booking_id = getArguments().getString(ARG_PARAM2);
        } else {
            booking_id = SharedPreferenceWriter.getInstance(getActivity()).getString("booking_id");
        }
        // Starts the photo upload for this booking as soon as the fragment is created.
        UploadImage.getInstance().uploadPhotos(booking_id, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trip, container, false);
        db = new DatabaseHandler(getActivity());
        // The duty must already exist in the local database for this booking, because its fields
        // are read straight away below.
        d = db.getDuty(booking_id);
        TextView last_reading = v.findViewById(R.id.txt_last_reading);
        last_reading.setText(String.format("%s %s", getString(R.string.last_meter_reading), d.getMeterReading()));
        v.findViewById(R.id.btn_no_show).setOnClickListener(this);
        v.findViewById(R.id.btn_start_trip).setOnClickListener(this);
        // For a start-OTP duty, the OTP is stored under the `otp` key. Both `onClick` and the OTP
        // dialog's submit button read that key.
        if (d.isOTPBased() && d.isStartOTP()) {
            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("otp", d.getStartOtp());
        }
        return v;
    }

    /**
     * Looks up the road distance from the current fix to the duty's garage, then calls
     * `serviceStartTrip` with that distance and the resolved origin address. Without a fix or
     * garage coordinates it only shows a toast. In that case the progress dialog opened by
     * `dialogWindow` is left as it is.
     */
    public void getDistance(final View rootView, final String meterReading) {

        DatabaseHandler db = new DatabaseHandler(getActivity());

        final Duty duty = db.getDuty(booking_id);
        if (myLocation == null || duty.getGarageLat() == null || duty.getGarageLon() == null) {
            Toast.makeText(getActivity(), "Something went wrong, Please try again!", Toast.LENGTH_SHORT).show();
        } else {
            // The HTTP call runs on a separate thread because Android forbids network I/O on the
            // main thread. `serviceStartTrip` therefore also begins on this worker thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        URL url = new URL(LocationUtils.mapsApi() + "distancematrix/json?units=metric" +
                                "&origins=" + myLocation.getLatitude() + "," + myLocation.getLongitude() +
                                "&destinations=" + duty.getGarageLat() + "," + duty.getGarageLon() +
                                "&key=YOUR_API_KEY");


                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        // The whole response body is read into one string before parsing.
                        BufferedReader reader_details = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String line_details, outputString_details = "";
                        while ((line_details = reader_details.readLine()) != null) {
                            outputString_details += line_details;
                        }
                        JSONObject jsonObject_details = new JSONObject(outputString_details);

                        JSONArray destination_addresses = jsonObject_details.getJSONArray("destination_addresses");
                        JSONArray origin_addresses = jsonObject_details.getJSONArray("origin_addresses");
                        JSONArray rows = jsonObject_details.getJSONArray("rows");
                        // Only the first row and its first element are used, matching the single
                        // origin and single destination sent.
                        JSONArray elements = rows.getJSONObject(0).getJSONArray("elements");
                        JSONObject distance = elements.getJSONObject(0).getJSONObject("distance");
                        JSONObject duration = elements.getJSONObject(0).getJSONObject("duration");
                        // The distance in metres becomes whole kilometres, at least 1. For
                        // example, 2500 m gives "2", 800 m gives "1", and exactly 1000 m also
                        // gives "1", because the test is strictly greater than.
                        String dis = "1";
                        if (distance.getInt("value") > 1000) {
                            dis = String.valueOf(distance.getInt("value") / 1000);
                        }
                        // The first origin address is the street address for the current position,
                        // later stored as `local_address`.
                        String address = origin_addresses.getString(0);
                        Log.e("DISTANCE", dis);
                        serviceStartTrip(rootView, meterReading, address, dis);
                    } catch (Exception e) {
                        // Any failure in the request or JSON parsing ends here. The progress
                        // dialog and toast are handled on the UI thread because this code runs on
                        // the worker thread.
                        getActivity().runOnUiThread(() -> {
                            ProgressHUD.cancelDialog();
                            Toast.makeText(getActivity(), "Something went wrong, Please try again!", Toast.LENGTH_SHORT).show();
                        });
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement `HomeTitleChangeListener`, or attaching fails with a
        // `RuntimeException`.
        if (context instanceof HomeTitleChangeListener) {
            mListener = (HomeTitleChangeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement HomeTitleChangeListener");
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        // Hides the SOS item that `onPrepareOptionsMenu` made visible, so it does not stay shown
        // after this fragment leaves.
        if (menu != null) {
            if (menu.findItem(R.id.sos) != null) {
                menu.findItem(R.id.sos).setVisible(false);
            }

        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        // The host gets this fragment while it is resumed and null on pause, so the host holds a
        // reference only while the screen is visible.
        mListener.onFragmentLoad("Start Trip", this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mListener.onFragmentLoad("Start Trip", null);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // Keeps the menu so that `onDetach` can hide the SOS item again.
            this.menu = menu;
            if (menu.findItem(R.id.sos) != null) {
                menu.findItem(R.id.sos).setVisible(true);
            }
            super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * Replaces the `container` view with the given fragment. It first saves the fragment's simple
     * class name under `eco_fragment`. The back stack entry is named `from_welcome`.
     * `commitAllowingStateLoss` lets the commit go through even after the activity has saved its
     * state, for example when a network callback returns late, at the cost of losing it on
     * restore.
     */
    private void transactFragment(Fragment fragment) {
        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("eco_fragment", fragment.getClass().getSimpleName());
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.addToBackStack("from_welcome");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_no_show:
                // No-show does no checks and moves straight to the `NoShow` screen with the same
                // reading and booking.
                transactFragment(NoShow.newInstance(reading, booking_id));
                break;

            case R.id.btn_start_trip:

                if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    // A latitude of exactly 0 counts as no usable fix, the same as a null
                    // location.
                    if (myLocation != null && myLocation.getLatitude() != 0) {
                        if (!((EditText) v.getRootView().findViewById(R.id.edt_meter_reading)).getText().toString().isEmpty()) {
                            // The new reading must be strictly greater than the stored one. With a
                            // stored 12000, an entry of 12000 is rejected and 12001 goes ahead.
                            if (d.getMeterReading() < Integer.parseInt(((EditText) v.getRootView().findViewById(R.id.edt_meter_reading)).getText().toString())) {
                                db.close();

                                // A start-OTP duty always asks for the OTP.
                                if (d.isOTPBased() && d.isStartOTP()) {
                                    dialogOTP(v.getRootView(), ((EditText) v.getRootView().findViewById(R.id.edt_meter_reading)).getText().toString());

                                } else if (d.isOTPBased() && !SharedPreferenceWriter.getInstance(getActivity()).getString("otp").equalsIgnoreCase("0")) {
                                    dialogOTP(v.getRootView(), ((EditText) v.getRootView().findViewById(R.id.edt_meter_reading)).getText().toString());
                                } else {
                                    dialogWindow(v.getRootView(), ((EditText) v.getRootView().findViewById(R.id.edt_meter_reading)).getText().toString());
                                }

                            } else {
                                Toast.makeText(getActivity(), "Please enter correct meter reading", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please enter meter reading", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please check your location service", Toast.LENGTH_SHORT).show();
                    }
                }

                break;

        }
    }

    /**
     * Formats epoch milliseconds as `dd/MM/yyyy HH:mm:ss` in the device's default time zone and
     * locale. It is used for the `actual_time` sent to the server, taken from the location fix
     * time, not the wall clock.
     */
    public static String getDate(long milliSeconds) {
        String dateTimeFormat = "dd/MM/yyyy HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }


    private void serviceStartTrip(final View rootView, final String meter_reading, final String address, final String distance) throws Exception {


        // These guards run again here because time has passed since the checks in `onClick` and
        // `dialogWindow`.
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        if (myLocation == null) {
            Toast.makeText(getActivity(), "Please wait for GPS initialization & Retry!", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }

        SoapEnvelop mSoapEnvelop = new SoapEnvelop();
        SharedPreferenceWriter preference = SharedPreferenceWriter.getInstance(getActivity());
        SoapBody soapBody = new SoapBody();
        SoapRequestData mSoapRequestData = new SoapRequestData();
        mSoapRequestData.setToken(preference.getString("token"));
        mSoapRequestData.setBookingNo(booking_id);
        // The one garage distance from `getDistance` is sent as both the GPS start km and the
        // garage start km.
        mSoapRequestData.setSatrtGpsKM(distance);
        mSoapRequestData.setGaragestartKM(distance);
        mSoapRequestData.setStart_trip_lat(String.valueOf(myLocation.getLatitude()));
        mSoapRequestData.setStart_trip_lon(String.valueOf(myLocation.getLongitude()));
        // The reading is read again from the edit text, while the `meter_reading` parameter is
        // stored locally only after success.
        mSoapRequestData.setMeterreading(((EditText) rootView.getRootView().findViewById(R.id.edt_meter_reading)).getText().toString());
        mSoapRequestData.setAddress(address);
        // The distance covered to reach the pickup point comes from the logged reach points, as a
        // kilometre string with two decimals.
        mSoapRequestData.setLoctoreachedKM(calculateDistanceFromReach());
        mSoapRequestData.setActual_time(getDate(myLocation.getTime()));


        // The pickup position is saved before the request is sent, so it is written even if the
        // start fails.
        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("pickup_lat", String.valueOf(myLocation.getLatitude()));
        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("pickup_lng", String.valueOf(myLocation.getLongitude()));


        soapBody.setStartTripStatus(mSoapRequestData);
        mSoapEnvelop.setBody(soapBody);


        Call<SoapResponseEnvelope> startTripCall = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestStartTripStatus(mSoapEnvelop);

        startTripCall.enqueue(new Callback<SoapResponseEnvelope>() {

            @Override

            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                // Each link of the SOAP response chain is null-checked. A missing link leads to
                // the generic error toast in the outer else branch.
                if (response != null && response.body() != null && response.body().getBody() != null && response.body().getBody().getStartTripData() != null
                        && response.body().getBody().getStartTripData().getStartTripResultData() != null) {
                    if (response.isSuccessful() && response.body().getBody().getStartTripData().getStartTripResultData().getStatus() != null
                            && response.body().getBody().getStartTripData().getStartTripResultData().getStatus().equalsIgnoreCase("SUCCESS")
                            && response.body().getBody().getStartTripData().getStartTripResultData().getRequestkey().equalsIgnoreCase("StartTripReading")) {

                        if (distance != null && !distance.trim().equalsIgnoreCase("")) {
                            // The whole-kilometre string is rounded into an int for the database.
                            // For example, "2" becomes 2.0f and then 2.
                            Float f_dist=Float.parseFloat(distance);
                            int value=Math.round(f_dist);
                            new DatabaseHandler(getActivity()).updateDistanceReading(value, booking_id);
                            Log.e(" Garage Distance", distance);
                        }
                        // Clears the OTP expiry and resets `otp` to "0", ending the OTP state for
                        // this start.
                        SharedPreferenceWriter.getInstance(getActivity()).writeLongValue("expire_time", 0);
                        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("otp", "0");
                        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("trip_status", "StartTrip");
                        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("local_address", address);
                        // These preference flags record that the trip has started and that path
                        // recording is on. `interval` stores the current wall-clock time.
                        SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("path_recording", true);
                        SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("g_track", new DatabaseHandler(getActivity()).getGtrack(booking_id));
                        SharedPreferenceWriter.getInstance(getActivity()).writeLongValue("interval", System.currentTimeMillis());
                        SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("travelled", true);

                        // The from-garage km stored locally is the server's value, not the one
                        // computed here.
                        new DatabaseHandler(getActivity()).updateLocationOutDistance(response.body().getBody().getStartTripData().getStartTripResultData().getFromGarageKM(), booking_id);

                        Toast.makeText(getActivity(), response.body().getBody().getStartTripData().getStartTripResultData().getMessage(), Toast.LENGTH_SHORT).show();

                        try {
                            // G-Track notification is fire-and-forget. Any exception while
                            // building it is logged so it cannot stop the steps that follow.
                            callGTrackService(booking_id, "StartTrip");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new DatabaseHandler(getActivity()).updateMeterReading(meter_reading, booking_id);

                        new DatabaseHandler(getActivity()).insertTripData(0.0, booking_id, myLocation.getLatitude(), myLocation.getLongitude());


                        // Clears the whole back stack before adding `TripOnGoing`, so Back cannot
                        // return to this screen or earlier ones.
                        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        transactFragment(TripOnGoing.newInstance(reading, booking_id));
                        // The reach points logged before the start are deleted only after the trip
                        // has started. Until then, `calculateDistanceFromReach` can still use them
                        // on a retry.
                        new DatabaseHandler(getActivity()).deleteRecordedReach(booking_id);
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "startTrip");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, booking_id);
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        ProgressHUD.cancelDialog();
                    } else {
                        ProgressHUD.cancelDialog();
                        Toast.makeText(getActivity(), response.body().getBody().getStartTripData().getStartTripResultData().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ProgressHUD.cancelDialog();
                    Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }

                // The progress dialog is cancelled again here so it closes on every response path.
                ProgressHUD.cancelDialog();
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                ProgressHUD.cancelDialog();
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }

        });
    }


    /**
     * Sends the given trip status for the booking to the G-Track service. Both callbacks are
     * empty, so the result is ignored.
     */
    private void callGTrackService(final String booking_no, String tripStatus) throws Exception {

        SoapEnvelop mSoapEnvelop = new SoapEnvelop();

        SoapBody soapBody = new SoapBody();
        SoapRequestData mSoapRequestData = new SoapRequestData();
        mSoapRequestData.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        mSoapRequestData.setBookingNo(booking_no);
        mSoapRequestData.setTripstatus(tripStatus);

        soapBody.setSendData(mSoapRequestData);
        mSoapEnvelop.setBody(soapBody);


        Call<SoapResponseEnvelope> gTrackCall = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).gTrack(mSoapEnvelop);

        gTrackCall.enqueue(new Callback<SoapResponseEnvelope>() {

            @Override

            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {


            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {

            }

        });
    }

    /**
     * Non-cancelable confirm dialog. "No" only closes it. "Yes" checks network and location again,
     * closes the dialog, and after 500 ms shows the progress dialog and starts `getDistance`. The
     * try/catch around `getDistance` catches only errors thrown while the worker thread is set up.
     * Errors in the request itself are handled inside that thread.
     */
    public void dialogWindow(final View rootView, final String meter_readings) {
        final Dialog dialog;
        dialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_trip);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#00000000")));
        dialog.setCancelable(false);
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    if (myLocation != null && myLocation.getLatitude() != 0) {
                        dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
                                try {
                                    getDistance(rootView, meter_readings);
                                } catch (Exception e) {
                                    ProgressHUD.cancelDialog();
                                    Toast.makeText(getActivity(), "Please try again!", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        }, 500);

                    } else {
                        Toast.makeText(getActivity(), "Please check your location service", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        dialog.show();
    }

    /**
     * Non-cancelable OTP dialog for starting the trip. A correct entry leads on to `dialogWindow`.
     */
    public void dialogOTP(final View rootView, final String meter_reading) {
        final Dialog dialog;
        dialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.start_otp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.setCancelable(false);

        TextView otp_title = dialog.findViewById(R.id.otp_title);
        otp_title.setText(R.string.start_otp);
        // The skip button is hidden, so its listener below runs only if something makes it visible
        // again.
        dialog.findViewById(R.id.btn_skip_otp).setVisibility(View.GONE);

        final EditText otp = dialog.findViewById(R.id.edt_otp);
        final TextView timer = dialog.findViewById(R.id.tv_timer);
        // For a start-OTP duty, the code was fixed at load time, so the timer and resend button
        // are hidden. For other OTP duties both are shown.
        timer.setVisibility(d.isStartOTP() ? View.GONE : View.VISIBLE);
        dialog.findViewById(R.id.btn_resend).setVisibility(d.isStartOTP() ? View.GONE : View.VISIBLE);
        final Button btn_submit = dialog.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is against the `otp` preference, trimmed and case-insensitive. A wrong
                // entry clears the field so the driver can try again.
                if (otp.getText().toString().trim().equalsIgnoreCase(SharedPreferenceWriter.getInstance(getActivity()).getString("otp"))) {
                    dialog.dismiss();
                    dialogWindow(rootView, meter_reading);
                } else {
                    otp.setText("");
                    Toast.makeText(getActivity(), "Please enter the correct OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.findViewById(R.id.btn_skip_otp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
                    serviceSkipOtp(rootView, meter_reading);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        dialog.findViewById(R.id.btn_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
                    serviceResendOtp(timer, otp, dialog.findViewById(R.id.btn_submit));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The countdown runs only for OTP-based duties that have no fixed start OTP. This matches
        // the case where the timer is visible.
        if (d.isOTPBased() && !d.isStartOTP()) {
            startOtpTimer(timer, otp, dialog.findViewById(R.id.btn_submit));
        }
        dialog.show();
    }

    @Override
    public void onLocationUpdate(Location location) {
        myLocation = location;
        if (location != null) {
            new DatabaseHandler(getActivity()).recordReach(booking_id, location.getLatitude(), location.getLongitude(), "0");
        }
    }

    /**
     * Adds up the straight-line distances between consecutive logged reach points and returns
     * kilometres with two decimals. For example, segments of 400 m and 850 m sum to 1250 m, which
     * gives "1.25". With fewer than two points the loop does not run and the result is "0.00".
     * When offline, the result is "0".
     */
    private String calculateDistanceFromReach() {

        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return "0";

        } else {
            DatabaseHandler db = new DatabaseHandler(getActivity());

            ArrayList<Duty> duties = db.getRecodedReach(booking_id);
            float[] results = new float[1];
            float sum = 0;
            double totalKm = 0;
            for (int i = 0; i < duties.size() - 1; i++) {
                Location.distanceBetween(Double.parseDouble(duties.get(i).getService_location_lat()),
                        Double.parseDouble(duties.get(i).getService_location_long()),
                        Double.parseDouble(duties.get(i + 1).getService_location_lat()),
                        Double.parseDouble(duties.get(i + 1).getService_location_long()), results);

                sum = sum + results[0];


            }
            db.close();
            // `sum` is a float, so this division keeps the fraction instead of truncating.
            totalKm = sum / 1000;
            DecimalFormat df = new DecimalFormat("#0.00");
            String value = df.format(totalKm);
            Log.e("Distance", String.valueOf(totalKm));
            return value;
        }
    }

    /**
     * Asks the server to resend the start-trip OTP. On success it stores the new OTP and its
     * expiry, enables the input and submit button again (the timer's `onFinish` disables them),
     * and restarts the countdown.
     */
    private void serviceResendOtp(TextView otp_timer, EditText edt_otp, Button btn_submit) throws Exception {


        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        if (myLocation == null) {
            Toast.makeText(getActivity(), "Please wait for GPS initialization & Retry!", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();

            return;
        }

        SoapEnvelop mSoapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData mSoapRequestData = new SoapRequestData();
        mSoapRequestData.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        mSoapRequestData.setBookingNo(booking_id);
        mSoapRequestData.setType("StartTrip");

        soapBody.setResendOtp(mSoapRequestData);
        mSoapEnvelop.setBody(soapBody);

        Call<SoapResponseEnvelope> resendCall = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).resend(mSoapEnvelop);

        resendCall.enqueue(new Callback<SoapResponseEnvelope>() {

            @Override

            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                // The progress dialog is cancelled as soon as any response arrives. A response
                // missing the result chain shows no toast at all.
                ProgressHUD.cancelDialog();

                if (response != null && response.body() != null && response.body().getBody() != null && response.body().getBody().getResendOtpResponse() != null
                        && response.body().getBody().getResendOtpResponse().getResendOtpResult() != null) {
                    if (response.isSuccessful() && response.body().getBody().getResendOtpResponse().getResendOtpResult().getStatus() != null
                            && response.body().getBody().getResendOtpResponse().getResendOtpResult().getStatus().equalsIgnoreCase("SUCCESS")
                            && response.body().getBody().getResendOtpResponse().getResendOtpResult().getRequestkey().equalsIgnoreCase("ResendOtp")) {
                        ProgressHUD.cancelDialog();
                        Toast.makeText(getActivity(), response.body().getBody().getResendOtpResponse().getResendOtpResult().getMessage(), Toast.LENGTH_SHORT).show();
                        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("otp", response.body().getBody().getResendOtpResponse().getResendOtpResult().getOtp());
                        String expireTime=response.body().getBody().getResendOtpResponse().getResendOtpResult().getExpireTimeInMinutes();
                        if (expireTime != null && !expireTime.isEmpty()){
                            // The expiry is measured from the location fix time, not the wall
                            // clock. For example, "5" minutes stores 300000 ms added to
                            // `myLocation.getTime()`.
                            SharedPreferenceWriter.getInstance(getActivity()).writeLongValue("expire_time", TimeUnit.MINUTES.toMillis(Long.parseLong(expireTime)) + myLocation.getTime());
                        }else {
                            SharedPreferenceWriter.getInstance(getActivity()).writeLongValue("expire_time",0);

                        }
                        edt_otp.setEnabled(true);
                        btn_submit.setEnabled(true);
                        if (d.isOTPBased() && !d.isStartOTP()) {
                            startOtpTimer(otp_timer, edt_otp, btn_submit);
                        }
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

    /**
     * Asks the server to skip the OTP for this start, sending the fix time as `actual_time`. On
     * success, the flow goes on to the normal confirm dialog.
     */
    private void serviceSkipOtp(final View rootView, final String meter_reading) throws Exception {


        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        if (myLocation == null) {
            Toast.makeText(getActivity(), "Please wait for GPS initialization & Retry!", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();

            return;
        }

        SoapEnvelop mSoapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData mSoapRequestData = new SoapRequestData();
        mSoapRequestData.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        mSoapRequestData.setBookingNo(booking_id);
        mSoapRequestData.setTripstatus("StartTrip");
        mSoapRequestData.setActual_time(getDate(myLocation.getTime()));
        soapBody.setSkip_OTP(mSoapRequestData);
        mSoapEnvelop.setBody(soapBody);

        Call<SoapResponseEnvelope> skipOtpCall = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).skipOtp(mSoapEnvelop);

        skipOtpCall.enqueue(new Callback<SoapResponseEnvelope>() {

            @Override

            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {


                if (response != null && response.body() != null && response.body().getBody() != null && response.body().getBody().getSkip_OTPResponse() != null
                        && response.body().getBody().getSkip_OTPResponse().getSkip_OTPResult() != null) {
                    if (response.isSuccessful() && response.body().getBody().getSkip_OTPResponse().getSkip_OTPResult().getStatus() != null
                            && response.body().getBody().getSkip_OTPResponse().getSkip_OTPResult().getStatus().equalsIgnoreCase("SUCCESS")
                            && response.body().getBody().getSkip_OTPResponse().getSkip_OTPResult().getRequestkey().equalsIgnoreCase("Skip_OTPResponse")) {
                        ProgressHUD.cancelDialog();
                        dialogWindow(rootView, meter_reading);
                        return;
                    }
                    ProgressHUD.cancelDialog();
                    Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                ProgressHUD.cancelDialog();
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Runs a one-second countdown over `timer` for the time left on the OTP.
     * `LocationUtils.getExpireTime` derives that time from the stored `expire_time` and the
     * current location. Each tick writes the formatted remaining time. When time runs out, the
     * label shows the expired text and both the OTP input and submit button are disabled until a
     * resend turns them back on.
     */
    private void startOtpTimer(final TextView timer, final EditText edt_otp, final Button btn_submit) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        Long expireTime= LocationUtils.getExpireTime(SharedPreferenceWriter.getInstance(getActivity()).getLong("expire_time"), myLocation);
        countDownTimer = new CountDownTimer(expireTime, 1000) {
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                String text = LocationUtils.getExpireTimeInFormat(timeLeftInMillis);
                timer.setText(text);
            }

            public void onFinish() {
                timer.setText(getString(R.string.expired));
                edt_otp.setEnabled(false);
                btn_submit.setEnabled(false);
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops any running OTP timer from updating the dialog's views after the
        // fragment is destroyed.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
