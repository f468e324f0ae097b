/*
 * Runs the customer sign-off screen at the end of a trip: onCreate loads the current duty for the
 * booking id held in preferences, and onCreateView shows either a signature pad or a no-signature
 * text, along with the charged kilometres and the time since the last stored location. The "skip"
 * preference forces the pad even for duties that need no signature. A long press on submit checks
 * the pad and sends the signature, distance and time in a SOAP request. A successful reply deletes
 * the duty, clears the trip preferences and moves on to the Extras screen. The signature is also
 * kept in the "sign" preference each time the screen pauses.
 */
package com.fentenia.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fentenia.R;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.callbacks.MyLocationListener;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.CustomerSignature;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.response.Duty;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.ProgressHUD;
import com.fentenia.utils.SignatureView;
import com.fentenia.utils.UploadImage;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Customer_Sign extends Fragment implements View.OnLongClickListener, MyLocationListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private String reading;
    private View sign_view;
    private HomeTitleChangeListener mListener;
    private Location myLocation;
    private String booking_id;
    private Duty duty;
    private String time;
    private double distance;

    /**
     * Only arguments one and three are read back, in onCreate: the meter reading is later passed
     * on to Extras, and the time is sent as the actual trip time.
     */
    public static Customer_Sign newInstance(String param1, String param2, String param3) {
        Customer_Sign fragment = new Customer_Sign();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reading = getArguments().getString(ARG_PARAM1);
            time = getArguments().getString(ARG_PARAM3);
        }

        // The booking id comes from preferences, not from the arguments, so the duty and the photo
        // upload both follow whichever trip is stored as running.
        booking_id = SharedPreferenceWriter.getInstance(getActivity()).getString("booking_id");
        DatabaseHandler handler = new DatabaseHandler(getActivity());
        duty = handler.getDuty(booking_id);
        UploadImage.getInstance().uploadPhotos(booking_id, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_customer__sign, container, false);

        LinearLayout sign_layout = root.findViewById(R.id.sign_layout);
        // Both views are inflated, but only one is added to the layout; sign_view is kept in a
        // field because signature() and onLongClick cast it to SignatureView.
        sign_view = LayoutInflater.from(getActivity()).inflate(R.layout.sign_layout, null);
        View no_sign_view = LayoutInflater.from(getActivity()).inflate(R.layout.text_view, null);
        if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean("skip")) {
            sign_layout.addView(sign_view);
        } else {
            if (duty.noSignature()) {
                sign_layout.addView(no_sign_view);
                root.findViewById(R.id.btn_clear).setVisibility(View.INVISIBLE);
            } else {
                sign_layout.addView(sign_view);
            }
        }

        root.findViewById(R.id.btn_submit).setOnLongClickListener(this);
        root.findViewById(R.id.btn_clear).setOnLongClickListener(this);
        DatabaseHandler handler = new DatabaseHandler(getActivity());
        // The last stored location for this booking supplies both the distance, treated as metres,
        // and the timestamp used for the waiting time below.
        distance = handler.getLastLocation(booking_id).getDistance();
        long km;

        // Whole kilometres plus an allowance of 10% (app-based) or 15%, in integer arithmetic
        String total_km = "1";
        // At 1000 or less, the text stays "1". For 25,600: km = 26, the app-based extra is 260/100
        // = 2, giving 28, and the other extra is 390/100 = 3, giving 29.
        if (distance > 1000) {
            km = Math.round(distance / 1000);
            long km_extra;
            if (duty.isAppBased()) {
                km_extra = (km * 10) / 100;
            } else {
                km_extra = (km * 15) / 100;
            }
            total_km = String.valueOf(Math.round(km + km_extra));
        }

        if (duty.isGarageCustomer()) {
            total_km = total_km + " + Garage Kms";
        }


        // This is the elapsed time since the last location was saved. For 3,725,000 ms, hours = 1,
        // minutes = 62 - 60 = 2 and seconds = 3725 - 3720 = 5, shown as "01:02:05"; hours past 99
        // take more digits.
        long time_diff = System.currentTimeMillis() - handler.getLastLocation(booking_id).getMillis();
        String waiting_time = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(time_diff),
                TimeUnit.MILLISECONDS.toMinutes(time_diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time_diff)),
                TimeUnit.MILLISECONDS.toSeconds(time_diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time_diff)));


        try {
            ((TextView) root.findViewById(R.id.txt_total_km)).setText(total_km);

            ((TextView) root.findViewById(R.id.txt_total_hrs)).setText(waiting_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) root.findViewById(R.id.txt_booking_id)).setText(duty.getBooking_number());

        return root;
    }

    @Override
    public void onResume() {
        // This tells the host to show this screen's title; onPause sends the same title with null
        // to release it.
        mListener.onFragmentLoad("Customer Sign", this);
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        // Attaching to a host that does not implement HomeTitleChangeListener throws, so mListener
        // is set whenever the fragment is attached.
        if (context instanceof HomeTitleChangeListener)
            mListener = (HomeTitleChangeListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        mListener.onFragmentLoad("Customer Sign", null);
        super.onPause();
        try {
            // Saving on pause keeps the drawn signature in preferences; a pad not signed is not kept,
            // or it would come back as signed. Any encoding failure is rethrown and crashes.
            if (!(sign_view instanceof SignatureView) || ((SignatureView) sign_view).isSigned())
                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("sign", signature());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The pad is compressed to JPEG at quality 20 and Base64-encoded with DEFAULT flags, which
     * inserts line breaks. The only case that returns an empty string is a duty needing no
     * signature while "skip" is off. This mirrors the view choice in onCreateView, so the cast
     * only runs when the pad was added.
     */
    private String signature() throws Exception {
        if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean("skip")) {
            Bitmap bitmap = ((SignatureView) sign_view).getSignatureBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
            byte[] byte_arr = stream.toByteArray();
            Log.e("the output is", "" + byte_arr.length);
            return Base64.encodeToString(byte_arr, Base64.DEFAULT);


        } else {
            if (duty.noSignature()) {
                return "";
            } else {
                Bitmap bitmap = ((SignatureView) sign_view).getSignatureBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                byte[] byte_arr = stream.toByteArray();
                Log.e("the output is", "" + byte_arr.length);
                return Base64.encodeToString(byte_arr, Base64.DEFAULT);
            }
        }

    }

    /**
     * The simple name of the new screen is saved under "eco_fragment". Because the commit allows
     * state loss, it does not throw when it runs from a network callback after the activity has
     * saved its state.
     */
    private void transactFragment(Fragment fragment) {
        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("eco_fragment", fragment.getClass().getSimpleName());
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack("from_welcome");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onLongClick(View v) {
        // Both buttons react to long presses only. Returning false leaves the long click
        // unconsumed.
        switch (v.getId()) {
            case R.id.btn_clear:
                // The stored copy is cleared along with the canvas, so a later pause saves nothing
                // until the pad is signed again.
                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("sign", "");
                ((SignatureView) sign_view).clearCanvas();
                break;
            case R.id.btn_submit:
                // The cases follow the same rules as onCreateView. With "skip" on, or with a duty
                // that needs a signature, the pad must be signed. A duty that needs no signature
                // sends at once.
                if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean("skip")) {
                    if (!((SignatureView) sign_view).isSigned()) {
                        Toast.makeText(getActivity(), "Please take Customer Sing", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            sendSignature(String.valueOf(distance));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (duty.noSignature()) {
                        try {
                            sendSignature(String.valueOf(distance));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!((SignatureView) sign_view).isSigned()) {
                            Toast.makeText(getActivity(), "Please take Customer Sing", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                sendSignature(String.valueOf(distance));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onLocationUpdate(Location location) {
        // This keeps the latest location given by the MyLocationListener callback.
        myLocation = location;
    }

    private void sendSignature(String distance) throws Exception {
        // When there is no network, a toast is shown and nothing is sent or shown as progress.
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        Dialog dialog = ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, false);
        dialog.show();
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody body = new SoapBody();
        // The rating is always sent as "3". The distance is the raw double as text, for example
        // "25600.0", not the rounded kilometres shown on screen.
        CustomerSignature customerSignature = new CustomerSignature()
                .setBookingNumber(booking_id)
                .setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"))
                .setRating("3")
                .setGpsPickUPToEndKM(distance)
                .setImage(signature())
                .setActual_time(time);

        body.setCustomerSignature(customerSignature);
        soapEnvelop.setBody(body);
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestCustomerSign(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                // The screen may be gone by now (the phone turned): the one that replaced it is signed again.
                if (!isAdded()) return;
                // Only a reply whose nested status equals "SUCCESS", ignoring case, ends the trip.
                // Any other reply, or a missing level, shows a retry toast and leaves the duty and
                // preferences unchanged.
                if (response.isSuccessful() && response != null && response.body() != null && response.body().getBody() != null &&
                        response.body().getBody().getSignatureUploadData() != null &&
                        response.body().getBody().getSignatureUploadData().getSignatureUploadResultData() != null &&
                        response.body().getBody().getSignatureUploadData().getSignatureUploadResultData().getStatus() != null &&
                        response.body().getBody().getSignatureUploadData().getSignatureUploadResultData().getStatus().equalsIgnoreCase("SUCCESS")) {
                    ProgressHUD.cancelDialog();
                    DatabaseHandler handler = new DatabaseHandler(getActivity());
                    handler.deleteDuty(booking_id);
                    handler.close();
                    SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("is_trip_running", false);
                    SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_id", "");
                    SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("sign", "");

                    // The host is told the trip is complete only when no end-trip record with a
                    // booking number remains and "location_out" is false.
                    if (new DatabaseHandler(getActivity()).getEndTrip().getBookingNo() == null) {
                        if (!SharedPreferenceWriter.getInstance(getActivity()).getBoolean("location_out")) {
                            mListener.onTripComplete();
                        }
                    }
                    // The booking_id field still holds the id here even though the preference was
                    // just cleared, so Extras receives the finished booking.
                    transactFragment(Extras.newInstance(String.valueOf(reading), booking_id));

                } else {
                    ProgressHUD.cancelDialog();
                    Toast.makeText(getActivity(), "Please try again!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                // A failed call, such as a network error, hides the progress dialog and asks the
                // user to retry; the duty stays stored.
                if (!isAdded()) return;
                ProgressHUD.cancelDialog();
                Toast.makeText(getActivity(), "Please try again!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
