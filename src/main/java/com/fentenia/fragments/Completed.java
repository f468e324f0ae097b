/*
 * Lists completed duties in a RecyclerView. The list is filled only by completeBooking, which
 * replaces its contents with the given duties (or empties it on null) and refreshes the adapter.
 * The adapter starts with the index last tapped, saved in shared preferences under "completed", or
 * -1 when none is saved. Tapping a row opens CompletedDuties for that duty, moves the selected
 * state to the tapped row and saves its index.
 */
package com.fentenia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentenia.R;
import com.fentenia.adapter.BookingDetailsAdapter;
import com.fentenia.adapter.CompletedDutyAdapter;
import com.fentenia.response.Duty;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Completed#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Completed extends Fragment implements Today.BookingServiceListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private CompletedDutyAdapter mAdapter;
    /**
     * The same list object is given to the adapter, so completeBooking changes it in place and
     * then calls notifyDataSetChanged.
     */
    private List<Duty> dutyList;
    private SharedPreferenceWriter writer;

    public Completed() {
        // Required empty public constructor
    }

    public static Completed newInstance(String param1, String param2) {
        Completed fragment = new Completed();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_completed_duties, container, false);
        // Created anew in each onCreateView, so completeBooking must not run before the view
        // exists, or dutyList and mAdapter are still null.
        dutyList = new ArrayList<>();
        RecyclerView duty_list = view.findViewById(R.id.duty_list);
        writer = SharedPreferenceWriter.getInstance(getActivity());
        // An empty stored value means no row was selected and maps to -1. Any other value is
        // parsed as an int, and non-numeric text throws.
        if (writer.getString("completed").equalsIgnoreCase(""))
            mAdapter = new CompletedDutyAdapter(dutyList, -1);
        else
            mAdapter = new CompletedDutyAdapter(dutyList, Integer.parseInt(writer.getString("completed")));
        duty_list.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        duty_list.setItemAnimator(new DefaultItemAnimator());
        duty_list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BookingDetailsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, View lastSelected, int index) {
                // The tapped index refers to dutyList, and the 2 passed along becomes
                // CompletedDuties' index argument.
                transactFragment(CompletedDuties.newInstance(dutyList.get(index), 2));
                if (lastSelected != null)
                    lastSelected.setSelected(false);
                v.setSelected(true);
                // Saved as text so the next onCreateView passes it to the adapter as the selected
                // row.
                writer.writeStringValue("completed", String.valueOf(index));
            }
        });

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void transactFragment(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        // Pushed onto the back stack under "Accepted", so pressing back returns to this list.
        transaction.addToBackStack("Accepted");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The accepted and not-accepted callbacks ignore their lists; only completeBooking changes
     * this screen.
     */
    @Override
    public void acceptedBooking(List<Duty> dutyList) {

    }

    @Override
    public void notAcceptedBooking(List<Duty> dutyList) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void completeBooking(List<Duty> dutyList) {
        // A null list is treated like an empty one: the rows are cleared and the adapter is
        // refreshed.
        if (dutyList == null) {
            this.dutyList.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            this.dutyList.clear();
            this.dutyList.addAll(dutyList);
            mAdapter.notifyDataSetChanged();
        }
    }
}
