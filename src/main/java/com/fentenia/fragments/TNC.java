/*
 * Shows the details of one booking (a Duty) to the driver, lets them close it, and lets them set a
 * pickup time when the status is "no_time". newInstance packs the Duty and status into the
 * arguments Bundle, and onCreate reads them back. onCreateView wires the OK button and the
 * date/time text, then setDetails fills the text views and opens the set-time dialog when no time
 * is set. A time accepted in that dialog is stored in the time field, and serviceTimeUpdate sends
 * it as a SOAP request whose result is shown in a toast. The host activity must implement
 * HomeTitleChangeListener, which onAttach checks and onResume uses.
 */
package com.fentenia.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fentenia.R;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.Duty;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.response.SoapResponseResult;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.ProgressHUD;
import com.fentenia.utils.TimePickerDialogs;

import java.util.Calendar;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TNC#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TNC extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same key or onCreate reads
     * null for that value.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * duty and status are filled only from the arguments in onCreate, and later methods read them
     * directly, so the fragment needs to be created through newInstance.
     */
    private Duty duty;
    private String status;
    private AlertDialog mGPSDialog;
    /**
     * Set in onAttach and cleared in onDetach; onResume reads it while the fragment is attached.
     */
    private HomeTitleChangeListener mListener;
    /**
     * Written by the time picker callback just before serviceTimeUpdate reads it, as hours and
     * minutes joined by a colon.
     */
    private String time;

    /**
     * The framework recreates fragments through this no-argument constructor and restores the
     * arguments Bundle, which is why the data travels through setArguments.
     */
    public TNC() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TNC.
     */
    public static TNC newInstance(Duty duty, String status) {
        TNC fragment = new TNC();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, duty);
        args.putString(ARG_PARAM2, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The cast matches the putSerializable call in newInstance under the same key.
            duty = (Duty) getArguments().getSerializable(ARG_PARAM1);
            status = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tnc, container, false);
        // Clears the trip-state preferences (two flags set false, three booking strings set
        // empty), deletes the stored duty by its booking number, then leaves the screen.
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("location_out", false);
                SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("is_trip_running", false);
                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("tnc_booking_no", "");
                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_status", "");
                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_id", "");
                DatabaseHandler db = new DatabaseHandler(getActivity());
                db.deleteDuty(duty.getBooking_number());
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, including
                // this fragment.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        // Tapping the date/time text reopens the set-time dialog only while status is "no_time"
        // (any case), so the driver can retry after a rejected minute or after pressing No.
        view.findViewById(R.id.txt_date_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status.equalsIgnoreCase("no_time")) showSetTimedDialog();
            }
        });
        setDetails(view);
        return view;
    }

    /**
     * Fills each text view by string concatenation, so a null Duty field shows up as the text
     * "null".
     */
    private void setDetails(View view) {
        TextView txt_booking_package = view.findViewById(R.id.txt_booking_package);
        txt_booking_package.setText(duty.getBooking_number() + "\n" + duty.getPackage());

        TextView txt_location_address = view.findViewById(R.id.txt_location_address);
        txt_location_address.setText(duty.getCity() + " " + duty.getPickup_place());

        TextView txt_date_time = view.findViewById(R.id.txt_date_time);
        // Keeps only the first ten characters of the pickup date string, which must be at least
        // that long, and appends the pickup time after a space.
        txt_date_time.setText(duty.getPickup_date().substring(0, 10) + " " + duty.getPickup_time());

        TextView txt_name_company_name = view.findViewById(R.id.txt_name_company_name);
        txt_name_company_name.setText(duty.getGuest_name() + " " + duty.getCompany_name());

        TextView txt_instrunctions = view.findViewById(R.id.txt_instrunctions);
        txt_instrunctions.setText(duty.getSpecial_instruction());

        TextView txt_route = view.findViewById(R.id.txt_route);
        txt_route.setText(duty.getRoute());

        TextView txt_booker_name = view.findViewById(R.id.txt_booker_name);
        txt_booker_name.setText(duty.getBooker_name());

        // For "no_time" the time row is highlighted and the dialog opens as soon as the view is
        // built; for any other status the row is disabled.
        if (status.equalsIgnoreCase("no_time")) {
            view.findViewById(R.id.ll_time).setBackgroundColor(getResources().getColor(R.color.star_activated));
            showSetTimedDialog();
        } else {
            view.findViewById(R.id.ll_time).setEnabled(false);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here at attach time surfaces a host without the listener at once, before
        // onResume would need it.
        if (context instanceof HomeTitleChangeListener) {
            mListener = (HomeTitleChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the title to the host each time the fragment resumes, so it is restored after
        // returning from another screen.
        mListener.onFragmentLoad("Next Booking", null);
    }

    private void showSetTimedDialog() {
        // The dialog is not cancelable, so only the Yes or No buttons close it.
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_trip);
        TextView title = dialog.findViewById(R.id.title);
        title.setText("Set Time");
        TextView message = dialog.findViewById(R.id.message);
        message.setText("No time is set for this booking, Please ask to the customer and update Time");
        // A fully transparent window background lets the dialog layout's own shape show without
        // the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.setCancelable(false);
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add(YEAR, 0) leaves the calendar unchanged; it only supplies the current hour
                // and minute to start the picker, which runs in 24-hour mode.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.YEAR, 0);
                new TimePickerDialogs(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, final int hours, final int minutes) {
                        // Minutes up to 4 past a quarter hour are accepted
                        if (minutes % 15 == 0 || minutes % 15 == 1 || minutes % 15 == 2 || minutes % 15 == 3 || minutes % 15 == 4) {
                            // Example: 32 minutes gives 32 % 15 = 2 and is accepted as picked,
                            // without rounding; 37 gives 7 and is rejected.
                            dialog.dismiss();
                            // No zero padding is applied, so 9 hours and 5 minutes become "9:5".
                            time = hours + ":" + minutes;
                            // Exceptions from building or sending the request are caught and
                            // printed, so they do not escape the picker callback.
                            try {
                                serviceTimeUpdate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please select time in the multiple of 15", Toast.LENGTH_SHORT).show();
                            // Posting the dismissal runs it after the current picker callback has
                            // returned; the driver must then tap the date/time text to try again.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(),
                                            "Please click on the Date & Time to set the Time Again",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }, c.getTime().getHours(), c.getTime().getMinutes(), true).show();
            }
        });
        // No closes the dialog without setting a time; the request is never sent on this path.
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns early with a toast when there is no network. Otherwise it nests the booking number
     * and time into request data, body and envelope, and sends them asynchronously.
     */
    private void serviceTimeUpdate() throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody body = new SoapBody();
        SoapRequestData updatePickup = new SoapRequestData();
        updatePickup.setBookingNo(duty.getBooking_number());
        updatePickup.setPickUpTime(time);
        body.setUpdatePickup(updatePickup);
        soapEnvelop.setBody(body);

        Call<SoapResponseEnvelope> call = ClientConnection
                .getInstance()
                .createService(HttpLoggingInterceptor.Level.NONE)
                .requestUpdateTimeTNC(soapEnvelop);

        // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure on the
        // main thread, so the toasts can be shown directly.
        call.enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                // Nothing is shown once the driver has left this screen.
                if (response.isSuccessful() && isAdded()) {
                    // Each level of the response is checked before it is read; if the update
                    // response or its result is missing, no toast is shown.
                    if (response.body().getBody().getUpdateTimeResponse() != null) {
                        if (response.body().getBody().getUpdateTimeResponse().getUpdateTimeResult() != null) {
                            SoapResponseResult result = response.body().getBody().getUpdateTimeResponse().getUpdateTimeResult();
                            // All three branches show the server message, or the same fallback
                            // text when it is null; neither the stored duty nor the on-screen time
                            // is updated here.
                            if (result.getBooking_status() == null) {
                                Toast.makeText(getContext(),
                                        result.getMessage() != null ? result.getMessage() : "Something went wrong, Please try again",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else if (response.body().getBody().getUpdateTimeResponse().getUpdateTimeResult()
                                    .getBooking_status().equalsIgnoreCase("SUCCESS")) {
                                Toast.makeText(getContext(),
                                        result.getMessage() != null ? result.getMessage() : "Something went wrong, Please try again",
                                        Toast.LENGTH_SHORT)
                                        .show();

                            } else {
                                Toast.makeText(getContext(),
                                        result.getMessage() != null ? result.getMessage() : "Something went wrong, Please try again",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
                // Reached after every branch of onResponse, so any progress dialog is closed
                // whatever the outcome.
                ProgressHUD.cancelDialog();
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                // Once the fragment is detached, getContext() returns null; catching the
                // NullPointerException lets cancelDialog still run.
                try {
                    Toast.makeText(getContext(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
                ProgressHUD.cancelDialog();
            }
        });

    }

}
