/*
 * Shows one booked duty and lets the driver act on it through long presses, with the buttons shown
 * depending on the position given to newInstance. Position 0 shows the location-out button and at
 * once asks the server whether location out is allowed; the button is enabled only when the server
 * answers SUCCESS and the duty is selectable. Accepting first sets the driver ON DUTY with the
 * server, then sends the "Driver Accept Duty" trip status through TripStatus. A problem report
 * sends its trip status directly. Location out asks the server about the booking's photos, then
 * either hands the booking to the host or opens the Photo screen.
 */
package com.fentenia.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fentenia.R;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.Duty;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.response.SoapResponseResult;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.LocationUtils;
import com.fentenia.utils.ProgressHUD;
import com.fentenia.utils.TripStatus;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DutyDetails extends Fragment implements View.OnLongClickListener {
    /**
     * The keys are crossed against the factory's parameter names: ARG_PARAM2 carries the Duty and
     * ARG_PARAM1 the position.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments in onCreate and dereferenced by setDetails and by every request, so
     * the fragment has to be built through newInstance.
     */
    private Duty duty;
    /**
     * 0 shows location out and starts its check, 1 shows accept, 2 hides the problem button. Any
     * other value leaves the layout's defaults.
     */
    private int position;
    private HomeTitleChangeListener mListener;
    /**
     * Holds the last value passed to tripStatus, set only when that call actually makes a request.
     */
    private String status = "";

    public DutyDetails() {
    }

    public static DutyDetails newInstance(Duty param1, int position) {
        DutyDetails fragment = new DutyDetails();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM2, param1);
        args.putInt(ARG_PARAM1, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, duty stays null and position keeps its default of 0.
        if (getArguments() != null) {
            duty = (Duty) getArguments().getSerializable(ARG_PARAM2);
            position = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_duty_details, container, false);
        // Fills the text fields first. For position 0, the call after it opens the wait dialog and
        // starts a request.
        setDetails(view);
        setButtonPreference(view, position);
        view.findViewById(R.id.btn_accept).setOnLongClickListener(this);
        view.findViewById(R.id.btn_problem).setOnLongClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnLongClickListener(this);
        // Starts disabled. Only a SUCCESS answer from serviceLocationOut for a selectable duty
        // enables it, so a long press cannot reach the photo check before the server allows it.
        view.findViewById(R.id.btn_location_out).setEnabled(false);
        view.findViewById(R.id.btn_location_out).setOnLongClickListener(this);
        view.findViewById(R.id.ll_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the dialer, so no call permission is needed and the
                // user still places the call.
                startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:01100000000")));
            }
        });
        return view;
    }

    private void setButtonPreference(View view, int position) {
        switch (position) {
            case 0:
                view.findViewById(R.id.btn_location_out).setVisibility(View.VISIBLE);
                // The dialog stays open until serviceLocationOut's network check, response or
                // failure closes it.
                ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, false).show();
                try {
                    serviceLocationOut(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                view.findViewById(R.id.btn_accept).setVisibility(View.VISIBLE);
                break;
            case 2:
                view.findViewById(R.id.btn_problem).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeTitleChangeListener, because mListener is used without a null
        // check in onResume and in the photo check callback.
        if (context instanceof HomeTitleChangeListener)
            mListener = (HomeTitleChangeListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onResume() {
        // Sets the host's title every time the fragment comes back to the foreground.
        mListener.onFragmentLoad("Next Booking", null);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * This always sends "ON DUTY". Only after the server echoes the
     * Update_Driver_Status request key does it store the status and send the "Driver Accept Duty"
     * trip status.
     */
    private void serviceGoOnDuty() throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        SoapEnvelop envelop = new SoapEnvelop();
        SoapBody body = new SoapBody();
        SoapRequestData data = new SoapRequestData();
        // The token saved in preferences identifies the driver. This request carries no booking
        // number.
        data.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        data.setStatus("ON DUTY");
        body.setDriverStatusData(data);
        envelop.setBody(body);
        Call<SoapResponseEnvelope> soapResponseEnvelopeCall = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestDriverStatus(envelop);
        soapResponseEnvelopeCall.enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                if (response.isSuccessful() && response.body().getBody().getDriverStatusData() != null && response.body().getBody().getDriverStatusData().getDriverStatusResultData() != null
                        && "Update_Driver_Status".equalsIgnoreCase(response.body().getBody().getDriverStatusData().getDriverStatusResultData().getRequestkey())) {
                    // Stored before the trip status is attempted, so the local status is already
                    // ON DUTY even if tripStatus then makes no request for lack of network or
                    // location.
                    SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("driver_status", "ON DUTY");
                    try {
                        tripStatus("Driver Accept Duty");
                    } catch (Exception e) {
                        ProgressHUD.cancelDialog();
                        e.printStackTrace();
                    }
                }
                // Runs right after tripStatus starts its request, so the dialog can close before
                // the trip status answer arrives. The trip status listeners close it again.
                ProgressHUD.cancelDialog();
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                ProgressHUD.cancelDialog();
            }
        });
    }

    private void serviceLocationOut(View view) throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        SoapEnvelop envelop = new SoapEnvelop();
        SoapBody body = new SoapBody();
        SoapRequestData data = new SoapRequestData();
        data.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        // The location-out check is made per booking, so the server judges this duty only.
        data.setBookink_no(duty.getBooking_number());
        body.setLocationOutTwoHour(data);
        envelop.setBody(body);
        Call<SoapResponseEnvelope> soapResponseEnvelopeCall = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestCheckLocationOut(envelop);
        soapResponseEnvelopeCall.enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                // A failed HTTP answer or a missing result shows nothing; the dialog just closes
                // at the end.
                if (response.isSuccessful() && response.body().getBody().getLocationOutStatusResponse()!=null
                        && response.body().getBody().getLocationOutStatusResponse().getLocationOutStatusResult()!=null) {
                    SoapResponseResult result = response.body().getBody().getLocationOutStatusResponse().getLocationOutStatusResult();
                    // The match ignores case. A null status falls to the else branch and shows the
                    // server's message.
                    if (result.getStatus()!=null && result.getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (duty.isSelectable())
                            view.findViewById(R.id.btn_location_out).setEnabled(true);
                        else {
                            // The toast is skipped when the activity is finishing, because the
                            // answer can arrive after the user has left.
                            if (!getActivity().isFinishing()) {
                                Toast.makeText(getActivity(), "Please start with first duty.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Any status other than SUCCESS shows the server's message, or a generic
                        // one when that message is null.
                        String message = response.body().getBody().getLocationOutStatusResponse().getLocationOutStatusResult().getMessage();
                        if (message == null)
                            message = "Something went wrong, please try again";
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
                ProgressHUD.cancelDialog();
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                ProgressHUD.cancelDialog();
            }
        });

    }

    /**
     * The trip status is only sent with a known location whose latitude is non-zero. Otherwise
     * only a toast is shown, the wait dialog closes and no request is made.
     */
    private void tripStatus(String value) throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        if (LocationUtils.getInstance().getLocation() != null && LocationUtils.getInstance().getLocation().getLatitude() != 0) {
            // Recorded only on this branch, after the network and location checks pass.
            status = value;
            // TripStatus gets this fragment, the token, the booking number, the status text and
            // the current location. It answers through onError on a transport error, and through
            // onSuccess or onFailure.
            new TripStatus(this, SharedPreferenceWriter.getInstance(getActivity()).getString("token"), duty.getBooking_number(), value, LocationUtils.getInstance().getLocation(), new TripStatus.OnResponseListener() {
                @Override
                public void onError(Call<SoapResponseEnvelope> call, Throwable t) {
                    // A transport error is reported as a GPS problem, and the dialog closes.
                    Toast.makeText(getActivity(), "Please check your GPS setting", Toast.LENGTH_SHORT).show();
                    ProgressHUD.cancelDialog();
                }

                @Override
                public void onSuccess(SoapResponseResult result) {
                    // Both the status and the request key must match, ignoring case. Any other
                    // answer shows the server's message and leaves the screen open.
                    if (result.getStatus().equalsIgnoreCase("SUCCESS") && result.getRequestkey().equalsIgnoreCase("UpdateTripStatus")) {
                        // Each trip status this fragment sends leaves the screen by popping the
                        // back stack. Accept sets duty_accepted true and saves the pickup place;
                        // cancel and problem set it false.
                        if (result.getTripstatus().equalsIgnoreCase("Driver Accept Duty")) {
                            SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("duty_accepted", true);
                            getActivity().getSupportFragmentManager().popBackStack();
                            // Saved after the pop is requested. The pop is queued, not run at
                            // once, so getActivity is still valid here.
                            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("pick_up", duty.getPickup_place());
                        } else if (result.getTripstatus().equalsIgnoreCase("Driver Cancel Duty")) {
                            SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("duty_accepted", false);
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else if (result.getTripstatus().equalsIgnoreCase("Driver Have A Problem")) {
                            SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("duty_accepted", false);
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                    } else {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    ProgressHUD.cancelDialog();
                }

                @Override
                public void onFailure(SoapResponseResult result) {
                    ProgressHUD.cancelDialog();
                }
            }
            );
        } else {
            Toast.makeText(getActivity(), "Please check your location service", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
        }
    }

    private void serviceGTrack(String km) throws Exception {
    }

    /**
     * Used from the photo check callback, which can run after state is saved.
     * commitAllowingStateLoss lets the replace go through then, and the "from_welcome" back stack
     * entry lets Back return here.
     */
    private void transactFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack("from_welcome");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Keeps only the first ten characters of the pickup date. A date shorter than ten characters
     * throws StringIndexOutOfBoundsException. A null field in the concatenated lines is shown as
     * the text "null".
     */
    private void setDetails(View view) {
        ((TextView) view.findViewById(R.id.txt_booking_package)).setText(duty.getBooking_number() + "\n" + duty.getPackage());
        ((TextView) view.findViewById(R.id.txt_slip_no)).setText(duty.getDsNo());
        ((TextView) view.findViewById(R.id.txt_guest_mobile)).setText(duty.getGuest_mobile());
        ((TextView) view.findViewById(R.id.txt_location_address)).setText(duty.getCity() + " " + duty.getPickup_place());
        ((TextView) view.findViewById(R.id.txt_date_time)).setText(duty.getPickup_date().substring(0, 10) + " " + duty.getPickup_time());
        ((TextView) view.findViewById(R.id.txt_name_company_name)).setText(
                duty.getGuest_name() + " " + duty.getCompany_name()
        );
        ((TextView) view.findViewById(R.id.txt_instrunctions)).setText(duty.getSpecial_instruction());
        ((TextView) view.findViewById(R.id.txt_route)).setText(duty.getRoute());
        ((TextView) view.findViewById(R.id.txt_booker_name)).setText(duty.getBooker_name());
        ((TextView) view.findViewById(R.id.txt_location_out_time)).setText(duty.getLocatiot_out_time());
    }

    /**
     * Every action needs a long press. Returning false reports the long press as not consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.btn_accept:
                ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, false).show();
                try {
                    // serviceGoOnDuty closes the dialog on each of its paths, including the trip
                    // status it starts.
                    serviceGoOnDuty();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_problem:
                ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, false).show();
                try {
                    tripStatus("Driver Have A Problem");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_cancel:
                // Cancel makes no request; it only leaves the screen.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_location_out:
                ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
                try {
                    callServicePhotosUploaded();
                } catch (Exception e) {
                    // Closes the dialog if the call throws before its request is queued, since no
                    // callback will close it then.
                    ProgressHUD.cancelDialog();
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }

    /**
     * Sends only the booking number, with no token, to ask whether this booking's photos are
     * complete.
     */
    private void callServicePhotosUploaded() throws Exception {

        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        SoapEnvelop envelop = new SoapEnvelop();
        SoapBody body = new SoapBody();
        SoapRequestData data = new SoapRequestData();
        data.setBookingNo(duty.getBooking_number());
        body.setPhotosCheck(data);
        envelop.setBody(body);
        Call<SoapResponseEnvelope> checkPhotosResponse = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestCheckPhoto(envelop);
        checkPhotosResponse.enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getBody() != null && response.body().getBody().getCheckPhotosUploadResponse() != null &&
                        response.body().getBody().getCheckPhotosUploadResponse().getCheckPhotosUploadResult() != null) {
                    // Location out needs three things: the server says SUCCESS, the booking number
                    // is present, and the locally counted photo_uploaded is at least 5. The host
                    // then gets the booking number with the value 1.
                    if ("SUCCESS".equalsIgnoreCase(response.body().getBody().getCheckPhotosUploadResponse().getCheckPhotosUploadResult().getStatus())
                            && duty != null && duty.getBooking_number() != null && SharedPreferenceWriter.getInstance(getActivity()).getInt("photo_uploaded") >= 5
                    )
                    {
                        mListener.onLocationOut(duty.getBooking_number(), 1);
                    } else {

                        // An explicit FAILURE sends the driver to the Photo screen for this
                        // booking, after showing the server's message.
                        if(response.body().getBody().getCheckPhotosUploadResponse().getCheckPhotosUploadResult().getStatus() != null && response.body().getBody().getCheckPhotosUploadResponse().getCheckPhotosUploadResult().getStatus().equalsIgnoreCase("FAILURE")
                                && duty != null && duty.getBooking_number() != null) {
                            String message = response.body().getBody().getCheckPhotosUploadResponse().getCheckPhotosUploadResult().getMessage();
                            if (message == null)
                                message = "Something went wrong, please try again";
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            transactFragment(Photo.newInstance(duty.getBooking_number(),""));
                        }
                        else if(SharedPreferenceWriter.getInstance(getActivity()).getInt("photo_uploaded") != 5){
                            Toast.makeText(getActivity(), "Please upload all photos, body temperature & self declaration !", Toast.LENGTH_SHORT).show();
                            transactFragment(Photo.newInstance(duty.getBooking_number(),""));
                        }
                        else{
                            // Reached when the count is exactly 5 but neither branch above
                            // applies, such as an unknown status. It shows a message and stays on
                            // this screen.
                            String message = response.body().getBody().getCheckPhotosUploadResponse().getCheckPhotosUploadResult().getMessage();
                            if (message == null)
                                message = "Something went wrong, please try again";
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                ProgressHUD.cancelDialog();
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                // Unlike the other requests here, a transport failure in the photo check also
                // shows a message.
                Toast.makeText(getActivity(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                ProgressHUD.cancelDialog();
            }
        });
    }
}
