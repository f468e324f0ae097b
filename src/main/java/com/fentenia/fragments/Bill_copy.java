/*
 * Shows the approximate bill for one booking and then decides where the driver goes next. Creating
 * the fragment starts the photo upload for the booking, and the new view at once requests the bill
 * over SOAP and fills its text views. Pressing close stops the upload callbacks, shows drawer
 * entries again and asks the server for the TNC status. An available or no_time duty opens the TNC
 * fragment, while no_booking offers to schedule one through a date picker and then a time picker.
 * The picked date and time are held in fields, sent as a new booking, and then the status check
 * runs again.
 */
package com.fentenia.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fentenia.R;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.response.SoapResponseResult;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.ProgressHUD;
import com.fentenia.utils.TimePickerDialogs;
import com.fentenia.utils.UploadImage;
import com.google.android.material.navigation.NavigationView;

import java.util.Calendar;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must implement HomeTitleChangeListener, or onAttach throws; it must also hold
 * the nav_view drawer and the container layout that transactFragment replaces.
 */
public class Bill_copy extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String reading;
    /**
     * Booking number from the arguments; it keys the photo upload, the bill request, the TNC
     * status check and the new booking request, and stays null when no arguments were set.
     */
    private String booking_id;
    private HomeTitleChangeListener mListener;
    /**
     * date and time are set by the picker callbacks in datePicker and read later by
     * serviceNextBooking; date looks like 7/03/ followed by the year, and time like 14:30.
     */
    private String date;
    private String time;

    public Bill_copy() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param reading Parameter 1.
     * @param booking_id Parameter 2.
     * @return A new instance of fragment Bill_copy.
     */
    public static Bill_copy newInstance(String reading, String booking_id) {
        // Values go in the arguments Bundle rather than constructor fields so they survive the
        // system recreating the fragment.
        Bill_copy fragment = new Bill_copy();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, reading);
        args.putString(ARG_PARAM2, booking_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reading = getArguments().getString(ARG_PARAM1);
            booking_id = getArguments().getString(ARG_PARAM2);
        }
        // Photo upload for the booking starts as soon as the fragment is created; the close button
        // later calls removeCallbacks on the same singleton instance.
        UploadImage.getInstance().uploadPhotos(booking_id, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bill_copy, container, false);


        // The bill is requested once per view creation; an exception while building the request is
        // only logged, and the text views are then left unfilled.
        try {
            callServiceBill(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog opened here is closed by serviceCallTNC, either on its
                // offline path or in one of its callbacks.
                ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
                UploadImage.getInstance().removeCallbacks();
                showItem();
                try {
                    serviceCallTNC();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Makes the logout, photos and extras entries of the host's drawer visible; it needs the host
     * layout to contain nav_view and those three menu items, or a NullPointerException follows.
     */
    private void showItem() {
        NavigationView nvDrawer = getActivity().findViewById(R.id.nav_view);
        Menu menu = nvDrawer.getMenu();
        menu.findItem(R.id.logout).setVisible(true);
        menu.findItem(R.id.photos).setVisible(true);
        menu.findItem(R.id.extras).setVisible(true);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener fails fast here, since onResume calls it with no null check.
        if (context instanceof HomeTitleChangeListener) {
            mListener = (HomeTitleChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    private void callServiceBill(final View view) throws Exception {
        // When offline, only a toast is shown and no progress dialog is opened, so there is
        // nothing to cancel.
        if (ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
            SoapEnvelop envelop = new SoapEnvelop();
            SoapBody body = new SoapBody();
            SoapRequestData data = new SoapRequestData();

            // The bill request carries the stored login token in the user_token field plus the
            // booking number, inside the Get_Customer_Bill body slot that matches the request key
            // checked in the reply.
            data.setUser_token(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
            data.setBooking_no(booking_id);
            body.setGet_Customer_Bill(data);

            envelop.setBody(body);

            // The call is asynchronous; the dialog opened above is cancelled in each branch of the
            // callbacks, including the early return after detaching.
            ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestBill(envelop).enqueue(new Callback<SoapResponseEnvelope>() {
                @Override
                public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                    // The driver may have left this screen before the answer came.
                    if (!isAdded()) {
                        ProgressHUD.cancelDialog();
                        return;
                    }
                    // Both checks ignore case; a reply with status SUCCESS but a different request
                    // key goes to the else branch and only shows its message.
                    if (response.isSuccessful() && response.body().getBody().getGet_Customer_BillResponse().getGet_Customer_BillResult().getRequestkey().equalsIgnoreCase("Get_Customer_Bill") && response.body().getBody().getGet_Customer_BillResponse().getGet_Customer_BillResult().getStatus().equalsIgnoreCase("SUCCESS")) {
                        Toast.makeText(getActivity(), response.body().getBody().getGet_Customer_BillResponse().getGet_Customer_BillResult().getMessage(), Toast.LENGTH_SHORT).show();

                        SoapResponseResult bill = response.body().getBody().getGet_Customer_BillResponse().getGet_Customer_BillResult();

                        ((TextView) view.findViewById(R.id.txt_booking_id)).setText(bill.getBooking_no());
                        ((TextView) view.findViewById(R.id.txt_date)).setText(bill.getDate());
                        ((TextView) view.findViewById(R.id.txt_toll)).setText(bill.getToll_Parking());
                        ((TextView) view.findViewById(R.id.txt_inter_state)).setText(bill.getInter_state_tax());
                        ((TextView) view.findViewById(R.id.txt_service_tax)).setText(bill.getService_tax());
                        ((TextView) view.findViewById(R.id.txt_amount)).setText("INR " + bill.getTotal_Amount());
                        ((TextView) view.findViewById(R.id.txt_basic_rate)).setText(bill.getBasic_Rate());
                        ((TextView) view.findViewById(R.id.txt_basic_amount)).setText(bill.getBasic_total_amount());
                        ((TextView) view.findViewById(R.id.txt_extra_hrs_rate)).setText(bill.getExtra_Hrs_Rate());
                        ((TextView) view.findViewById(R.id.txt_extra_hrs_amount)).setText(bill.getExtra_Hrs_total());
                        ((TextView) view.findViewById(R.id.txt_extra_kms_rate)).setText(bill.getExtra_Kms_Rate());
                        ((TextView) view.findViewById(R.id.txt_extra_kms_amount)).setText(bill.getExtra_Kms_total());
                        ((TextView) view.findViewById(R.id.txt_others_rate)).setText(bill.getOthers());

                        ProgressHUD.cancelDialog();
                    } else {
                        try {
                            // The dialog is cancelled before the message is read, so a reply with
                            // missing nested objects still dismisses it, and the
                            // NullPointerException from the chain is only logged.
                            ProgressHUD.cancelDialog();
                            Toast.makeText(getActivity(), response.body().getBody().getGet_Customer_BillResponse().getGet_Customer_BillResult().getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                    // A network failure only dismisses the dialog; no message is shown and the
                    // views stay unfilled.
                    ProgressHUD.cancelDialog();
                }
            });
        } else {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the host is not referenced after detaching; onResume runs only while
        // attached, so it does not see null here.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the host's title each time the fragment resumes, including on return from the back
        // stack.
        mListener.onFragmentLoad("Approx Bill Amount", null);
    }

    public void serviceCallTNC() throws Exception {

        // The caller has already shown a progress dialog, so the offline path must cancel it as
        // well as warn.
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }

        SoapEnvelop envelop = new SoapEnvelop();
        SoapBody body = new SoapBody();
        SoapRequestData data = new SoapRequestData();
        // The status request sends only the booking number, through setBookingNo rather than the
        // setBooking_no used by the bill request.
        data.setBookingNo(booking_id);
        body.setTncStatus(data);
        envelop.setBody(body);

        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestCheckTNC(envelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {

                // The result is read only when the HTTP call succeeded, the driver is still on this
                // screen, and both the TNC response and result objects are present.
                if (response.isSuccessful() && isAdded() && response.body().getBody().getTncStatusResponse() != null && response.body().getBody().getTncStatusResponse().getTncStatusResult() != null) {


                    SoapResponseResult tnc = response.body().getBody().getTncStatusResponse().getTncStatusResult();
                    // A new DatabaseHandler is made for each response and used only to store the
                    // first current duty.
                    DatabaseHandler handler = new DatabaseHandler(getActivity());

                    // Null checks come before equalsIgnoreCase, so a reply that lacks a status or
                    // request key reaches the else branch and shows its message or the fallback
                    // text instead of throwing.
                    if (tnc.getStatus() != null && tnc.getRequestkey() != null && tnc.getStatus().equalsIgnoreCase("SUCCESS") && tnc.getRequestkey().equalsIgnoreCase("TNC_Status")) {

                        // The size check guards get(0); an available or no_time status with an
                        // empty duty list falls through to the generic error toast. Both branches
                        // open the TNC screen first and then store the status, the duty's booking
                        // number and the duty row, only in a different order.
                        if (tnc.getBooking_status() != null && tnc.getBooking_status().equalsIgnoreCase("available") && tnc.getCurrentDuties().size() > 0) {
                            transactFragment(TNC.newInstance(tnc.getCurrentDuties().get(0),"available"));
                            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_status", "available");
                            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("tnc_booking_no",tnc.getCurrentDuties().get(0).getBooking_number() );
                            handler.addDuties(tnc.getCurrentDuties().get(0));
                        } else if (tnc.getBooking_status() != null && tnc.getBooking_status().equalsIgnoreCase("no_time") && tnc.getCurrentDuties().size() > 0) {
                            transactFragment(TNC.newInstance(tnc.getCurrentDuties().get(0),"no_time"));
                            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("tnc_booking_no",tnc.getCurrentDuties().get(0).getBooking_number() );
                            handler.addDuties(tnc.getCurrentDuties().get(0));
                            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_status", "no_time");

                        } else if (tnc.getBooking_status() != null && tnc.getBooking_status().equalsIgnoreCase("no_booking")) {
                            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_status", "no_booking");
                            showSetTimedDialog();
                        } else {
                            Toast.makeText(getContext(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), tnc.getMessage() != null ? tnc.getMessage() : "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    }

                }
                // Runs on every response, including unsuccessful or detached ones where nothing
                // above ran.
                ProgressHUD.cancelDialog();

            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                // getContext() is null after detaching, which makes the toast throw; catching it
                // lets the dialog still be cancelled below.
                try {
                    Toast.makeText(getContext(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                ProgressHUD.cancelDialog();
            }
        });

    }

    private void transactFragment(Fragment fragment) {
        // replace swaps whatever is in container for the new fragment, and the entry named
        // Bill_copy lets back return here. commitAllowingStateLoss commits even when the response
        // arrives after the activity saved its state, but that change is then lost on restore.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.addToBackStack("Bill_copy");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    private void datePicker() {
        // The pickers start at the current date and time, and the date dialog's minimum is set to
        // now, so past days cannot be picked.
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.add(Calendar.YEAR, 0);

        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        final TimePickerDialogs time_dialog = new TimePickerDialogs(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                // Accept minutes within the first five of each quarter hour
                if (minute % 15 == 0 || minute % 15 == 1 || minute % 15 == 2 || minute % 15 == 3 || minute % 15 == 4) {
                    // A zero minute becomes "00", so hour 14 with minute 0 gives 14:00, and hour
                    // 14 with minute 30 gives 14:30.
                    time = hour + ":" + (minute == 0 ? "00" : minute);

                    try {
                        // serviceNextBooking cancels this dialog on its offline path and in its
                        // callbacks.
                        ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
                        serviceNextBooking();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A rejected time restarts from the date dialog, so the driver picks both
                    // values again.
                    Toast.makeText(getActivity(), "Please select time in the multiple of 15", Toast.LENGTH_LONG).show();
                    Handler handler = new Handler();
                    // Posting defers reopening until this dialog callback has returned, instead of
                    // running it inside the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            datePicker();
                        }
                    });
                }
            }
        }, myCalendar.getTime().getHours(), myCalendar.getTime().getMinutes(), true);
        DatePickerDialog myDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                // Posting lets the date dialog finish its callback before the time dialog is
                // shown.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // DatePicker months start at zero, so index 2 maps to "03"; the day is not
                        // padded, so day 7 gives 7/03/ followed by the year.
                        String[] month_value = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
                        date = dayOfMonth + "/" + month_value[month] + "/" + year;
                        time_dialog.show();
                    }
                });
            }
        }, year, month, day);
        myDialog.getDatePicker().setMinDate(myCalendar.getTime().getTime());
        myDialog.show();
    }

    private void serviceNextBooking() throws Exception {

        // As in serviceCallTNC, the offline path closes the dialog that its caller opened.
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        SoapEnvelop envelop = new SoapEnvelop();
        SoapBody body = new SoapBody();
        SoapRequestData data = new SoapRequestData();

        // The create request carries the login token through setToken, the booking number, and the
        // date and time strings left in the fields by the pickers, so it must run only after both
        // pickers have set them.
        data.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        data.setBookingNo(booking_id);
        data.setPickupdate(date);
        data.setPickuptime(time);

        body.setTncCreateBooking(data);
        envelop.setBody(body);

        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestUpdateTimeDateTNC(envelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {

                if (response.isSuccessful() && response.body().getBody().getTncCreateBookingResponse() != null && response.body().getBody().getTncCreateBookingResponse().getTncCreateBookingResult() != null) {
                    SoapResponseResult booked = response.body().getBody().getTncCreateBookingResponse().getTncCreateBookingResult();

                    // On success the message is shown and the status check is sent again, which
                    // can now find the new duty and open the TNC screen; any other status only
                    // shows the message or the fallback text.
                    if (booked.getStatus() != null && booked.getStatus().equalsIgnoreCase("SUCCESS")) {
                        Toast.makeText(getContext(), booked.getMessage() != null ? booked.getMessage() : "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        try {
                            serviceCallTNC();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getContext(), booked.getMessage() != null ? booked.getMessage() : "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    }

                }
                // Runs on every response; on the success path this happens right after
                // serviceCallTNC has been enqueued.
                ProgressHUD.cancelDialog();

            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                // As in serviceCallTNC, the catch covers a null context after detaching so the
                // dialog is still cancelled.
                try {
                    Toast.makeText(getContext(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                ProgressHUD.cancelDialog();
            }
        });
    }



    private void showSetTimedDialog() {
        // Built from the dialog_trip layout with no title bar and a fully transparent window
        // background; it cannot be cancelled, so the driver must answer yes or no.
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_trip);

        ((TextView) dialog.findViewById(R.id.title)).setText("Set Time");
        ((TextView) dialog.findViewById(R.id.message)).setText("No next booking available, Please ask to the customer for next booking");

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        dialog.setCancelable(false);
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes closes this dialog and starts the date then time selection that leads to
                // serviceNextBooking.
                dialog.dismiss();
                datePicker();

            }
        });

        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // No sets location_out and is_trip_running to false and empties tnc_booking_no,
                // booking_status and booking_id. It then pops every back stack entry, since a null
                // name with POP_BACK_STACK_INCLUSIVE removes all of them.
                SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("location_out", false);
                SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("is_trip_running", false);
                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("tnc_booking_no", "");
                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_status", "");
                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_id", "");
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        dialog.show();
    }
}
