/*
 * Lets the driver mark a booking as a no-show. Five radio groups pick a reason, and a long press
 * on the no-show button opens a confirmation dialog. One shared checked-change listener keeps at
 * most one "yes" answer across the groups and stores the matching text in reason. The free-text
 * Other answer is read only at long-press time. Confirming sends a TripStatus update with the
 * booking id, current location and reason. A confirmed No Show reply clears the trip flags in
 * shared preferences, tells the host activity the trip is complete and empties the back stack.
 */
package com.fentenia.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fentenia.R;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.response.SoapResponseResult;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.LocationUtils;
import com.fentenia.utils.ProgressHUD;
import com.fentenia.utils.TripStatus;
import com.fentenia.utils.UploadImage;

import retrofit2.Call;

public class NoShow extends Fragment implements View.OnLongClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * booking_id comes from the second factory argument and is the booking sent with the status
     * update; reading holds the first argument.
     */
    private String reading, booking_id;
    /**
     * Reason sent with the No Show update. Null means no reason is chosen, and in that state
     * onLongClick opens the dialog only if Other is chosen and its text is filled in.
     */
    private String reason=null;

    /**
     * Host activity, set in onAttach and cleared in onDetach; used for the screen title and to
     * report that the trip is complete.
     */
    private HomeTitleChangeListener mListener;

    public NoShow() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NoShow.
     */
    public static NoShow newInstance(String param1, String param2) {
        NoShow fragment = new NoShow();
        Bundle args = new Bundle();
        // onCreate reads param1 back as reading and param2 as booking_id. Arguments survive
        // fragment recreation, unlike values set on fields through a constructor.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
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
        // Runs on every creation, including recreation. It passes booking_id, which is null if no
        // arguments were set, to UploadImage together with the hosting activity.
        UploadImage.getInstance().uploadPhotos(booking_id, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_no_show, container, false);
        // The no-show action is bound to a long press, handled by onLongClick below.
        rootView.findViewById(R.id.btn_no_show).setOnLongClickListener(this);

        RadioGroup radioGroupGuestNotCome = rootView.findViewById(R.id.radio_no_show);
        RadioGroup radioGroupBookingCancel = rootView.findViewById(R.id.radio_no_showw);
        RadioGroup radioGroupGoWithOther = rootView.findViewById(R.id.radio_no_showww);
        RadioGroup radioGroupLate = rootView.findViewById(R.id.radio_no_showwww);
        RadioGroup radioGroupOther = rootView.findViewById(R.id.radio_no_other);

        // All five groups share one listener so that a choice in any group can reset the others.
        radioGroupGuestNotCome.setOnCheckedChangeListener(listener);
        radioGroupBookingCancel.setOnCheckedChangeListener(listener);
        radioGroupGoWithOther.setOnCheckedChangeListener(listener);
        radioGroupLate.setOnCheckedChangeListener(listener);
        radioGroupOther.setOnCheckedChangeListener(listener);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mListener is non-null here because onAttach throws unless the host implements
        // HomeTitleChangeListener.
        mListener.onFragmentLoad("No Show", null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so later calls through mListener need no type check while the
        // fragment is attached.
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

    /**
     * Shows a confirmation dialog. No leaves the screen by popping one back-stack entry; Yes sends
     * the status update using the reason field as it stands when tapped.
     */
    public void dialogWindow(final View view) {
        //Create the Dialog here
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_trip);

        TextView heading = dialog.findViewById(R.id.title);
        heading.setText("No Show");
        TextView message = dialog.findViewById(R.id.message);
        message.setText("Are you sure?");

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        // Back presses and outside taps cannot dismiss the dialog, so the user must choose Yes or
        // No.
        dialog.setCancelable(false); //Optional
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Popping the back stack returns to the previous screen without sending any
                // update.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
                    SharedPreferenceWriter writer = SharedPreferenceWriter.getInstance(getActivity());
                    // Reads reason at tap time, so the Other text captured in onLongClick is
                    // included. The location is whatever LocationUtils holds at this moment.
                    new TripStatus(getActivity(), writer.getString("token"), booking_id, "No Show", LocationUtils.getInstance().getLocation(), reason, new TripStatus.OnResponseListener() {
                        @Override
                        public void onSuccess(SoapResponseResult result) {
                            ProgressHUD.cancelDialog();
                            // Only a SUCCESS reply to the UpdateTripStatus request counts. A
                            // SUCCESS whose trip status is not No Show just closes the progress
                            // dialog, with no message.
                            if (result.getStatus().equalsIgnoreCase("SUCCESS") && result.getRequestkey().equalsIgnoreCase("UpdateTripStatus")) {
                                if (result.getTripstatus().equalsIgnoreCase("No Show")) {
                                    // Clearing these three flags marks no duty as accepted or
                                    // running, before the host is told the trip is complete.
                                    SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("duty_accepted", false);
                                    SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("location_out", false);
                                    SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("is_trip_running", false);
                                    mListener.onTripComplete();
                                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry
                                    // on the back stack, not just this screen.
                                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                            } else {
                                Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Call<SoapResponseEnvelope> call, Throwable t) {
                            ProgressHUD.cancelDialog();
                            // Skips the toast if the fragment was detached while the request was
                            // pending, since getActivity may then be null.
                            if (isAdded())
                                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(SoapResponseResult result) {
                            ProgressHUD.cancelDialog();
                            if (isAdded())
                                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    // Any exception while starting the request is only logged, and the dialog is
                    // still dismissed below.
                    e.printStackTrace();
                }
                // Dismisses as soon as the request is started, without waiting for the reply.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.btn_no_show) {
            // Case one: a preset reason is stored and Other is not chosen.
            if (reason != null && !((RadioButton) view.getRootView().findViewById(R.id.rd_yes_other)).isChecked()) {
                dialogWindow(view.getRootView());
            } else if (((RadioButton) view.getRootView().findViewById(R.id.rd_yes_other)).isChecked() && !((EditText) view.getRootView().findViewById(R.id.edt_no_show)).getText().toString().isEmpty()) {
                // Other with non-empty text: the dialog opens and reason is filled from the text
                // right after. Yes can only be tapped later, so the text is in place when the
                // update is sent.
                dialogWindow(view.getRootView());
                reason = ((EditText) view.getRootView().findViewById(R.id.edt_no_show)).getText().toString();
            } else if (((RadioButton) view.getRootView().findViewById(R.id.rd_yes_other)).isChecked()) {
                // Other is chosen but its text box is empty.
                Toast.makeText(getActivity(), "Please enter your reason", Toast.LENGTH_SHORT).show();
            } else {
                // No reason is chosen at all.
                Toast.makeText(getActivity(), "Please select reason", Toast.LENGTH_SHORT).show();
            }
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * Treats the five groups as one choice. Picking a "yes" sets the "no" button in every other
     * group and clears the text box, then stores that reason.
     */
    RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final RadioGroup radioGroup, int checkedId) {
            switch (checkedId) {
                case R.id.rd_yes:
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_noo)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_nooo)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_noooo)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_no_other)).setChecked(true);
                    ((EditText) radioGroup.getRootView().findViewById(R.id.edt_no_show)).setText("");
                    // Set after the resets because each setChecked that changes a group fires this
                    // listener with a "no" id, which nulls reason. E.g. with Late chosen, picking
                    // rd_yes resets rd_noooo, which nulls reason, and then this line stores the
                    // guest-not-come text.
                    reason = getString(R.string.guest_not_come);
                    break;
                case R.id.rd_yess:
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_no)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_nooo)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_noooo)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_no_other)).setChecked(true);
                    ((EditText) radioGroup.getRootView().findViewById(R.id.edt_no_show)).setText("");
                    reason = getString(R.string.booking_cancel);
                    break;
                case R.id.rd_yesss:
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_no)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_noo)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_noooo)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_no_other)).setChecked(true);
                    ((EditText) radioGroup.getRootView().findViewById(R.id.edt_no_show)).setText("");
                    reason = getString(R.string.go_with_other);
                    break;
                case R.id.rd_yessss:
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_no)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_noo)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_nooo)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_no_other)).setChecked(true);
                    ((EditText) radioGroup.getRootView().findViewById(R.id.edt_no_show)).setText("");
                    reason = getString(R.string.late);
                    break;
                // Other keeps no preset text; onLongClick reads the reason from the now-visible
                // text box. The resets below may null an earlier reason through the "no" cases.
                case R.id.rd_yes_other:
                    radioGroup.getRootView().findViewById(R.id.edt_no_show).setVisibility(View.VISIBLE);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_no)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_noo)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_nooo)).setChecked(true);
                    ((RadioButton) radioGroup.getRootView().findViewById(R.id.rd_noooo)).setChecked(true);
                    break;
                case R.id.rd_no_other:
                    // Reached directly or through the resets above; hides the text box and clears
                    // reason.
                    radioGroup.getRootView().findViewById(R.id.edt_no_show).setVisibility(View.GONE);
                    reason = null;
                    break;
                // Any "no" answer clears reason, whether the user chose it or a reset above set
                // it.
                case R.id.rd_no:
                    reason=null;
                    break;
                case R.id.rd_noo:
                    reason=null;
                    break;
                case R.id.rd_nooo:
                    reason=null;
                    break;
                case R.id.rd_noooo:
                    reason=null;
                    break;
            }
        }
    };
}
