/*
 * Shows read-only details of one completed duty passed in the arguments as a Serializable: guest
 * and company names, pickup date and time, toll, inter-state tax, total kilometres and total
 * hours. A long press on the cancel button pops one back-stack entry. The host activity must
 * implement HomeTitleChangeListener, which receives the "Completed Duty" title on each resume.
 */
package com.fentenia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentenia.R;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.response.Duty;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CompletedDuties#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CompletedDuties extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private HomeTitleChangeListener mListener;
    private String mParam1;
    private String mParam2;
    private Duty duty;
    private int index;

    public CompletedDuties() {
        // Required empty public constructor
    }

    /**
     * The duty is stored under param2 and the index under param1, and onCreate reads them back
     * with the same keys.
     */
    public static CompletedDuties newInstance(Duty param1, int index) {
        CompletedDuties fragment = new CompletedDuties();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM2, param1);
        args.putInt(ARG_PARAM1, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, duty stays null, and setDetails then throws on its first getter
            // call.
            duty = (Duty) getArguments().getSerializable(ARG_PARAM2);
            index = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_completed, container, false);
        setDetails(v);
        return v;
    }


    /**
     * The date text keeps the first ten characters of the pickup date, enough for dd/MM/yyyy, and
     * a shorter value makes substring throw.
     */
    private void setDetails(View v) {
        ((TextView) v.findViewById(R.id.txt_guest_name)).setText(duty.getGuest_name());
        ((TextView) v.findViewById(R.id.txt_company_name)).setText(duty.getCompany_name());
        ((TextView) v.findViewById(R.id.txt_date_time)).setText(duty.getPickup_date().substring(0, 10) + " " + duty.getPickup_time());
        ((TextView) v.findViewById(R.id.txt_toll)).setText(duty.getToll());
        ((TextView) v.findViewById(R.id.txt_inter_state_tax)).setText(duty.getInterStateTax());
        ((TextView) v.findViewById(R.id.txt_total_km)).setText(duty.getTotal_KM());
        ((TextView) v.findViewById(R.id.txt_total_hrs)).setText(duty.getTotal_HRS());


        View btn_cancel = v.findViewById(R.id.btn_cancel);
        btn_cancel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Pops a single entry, returning to the screen that pushed this one.
                getActivity().getSupportFragmentManager().popBackStack();
                return false;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener fails immediately, which onResume relies on
        // when it calls mListener.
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
        // Cleared after detaching; onResume always runs while attached, so it sees a non-null
        // listener.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.onFragmentLoad("Completed Duty", null);
    }
}
