/*
 * Shows the bookings not yet accepted in a list, filled through the BookingServiceListener
 * callback notAcceptedBooking. The adapter is built from dutyList, and the callback refills that
 * same list and then notifies the adapter. The highlighted row's position is kept in shared
 * preferences under not_accepted and restored when the view is rebuilt. Tapping a row opens
 * DutyDetails for that duty and adds the step to the back stack.
 */
package com.fentenia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentenia.R;
import com.fentenia.adapter.BookingDetailsAdapter;
import com.fentenia.response.Duty;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NotAccepted#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NotAccepted extends Fragment implements Today.BookingServiceListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Created in onCreateView and handed to the adapter; later updates change its contents rather
     * than replacing the list.
     */
    private List<Duty> dutyList;
    private BookingDetailsAdapter mAdapter;
    private SharedPreferenceWriter writer;

    public NotAccepted() {
        // Required empty public constructor
    }

    @SuppressWarnings("unused")
    public static NotAccepted newInstance(String param1, String param2) {
        NotAccepted fragment = new NotAccepted();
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

        View view = inflater.inflate(R.layout.fragment_duties, container, false);
        dutyList = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.duty_list);
        writer = SharedPreferenceWriter.getInstance(getActivity());
        // An empty stored value means no row is selected and is passed as -1. Otherwise the text
        // is the position written in onItemClick; e.g. tapping the third row stores "2", and the
        // next build highlights position 2.
        if (writer.getString("not_accepted").equalsIgnoreCase("")) {
            mAdapter = new BookingDetailsAdapter(dutyList, -1);
        } else {
            mAdapter = new BookingDetailsAdapter(dutyList, Integer.parseInt(writer.getString("not_accepted")));
        }
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BookingDetailsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, View oldView, int pos) {
                transactFragment(DutyDetails.newInstance(dutyList.get(pos), 1));
                // oldView is the previously selected row, or null when there is none. Deselecting
                // it first keeps a single row highlighted.
                if (oldView != null) {
                    oldView.setSelected(false);
                }
                view.setSelected(true);
                // Stored as text so that onCreateView can parse it back when the list is rebuilt.
                writer.writeStringValue("not_accepted", String.valueOf(pos));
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

    @Override
    public void notAcceptedBooking(List<Duty> list) {
        // A null list counts as no bookings: the list is emptied and the adapter is still
        // notified.
        if (list != null) {
            dutyList.clear();
            dutyList.addAll(list);
            mAdapter.notifyDataSetChanged();
        } else {
            dutyList.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void acceptedBooking(List<Duty> list) {

    }

    @Override
    public void completeBooking(List<Duty> list) {

    }

    /**
     * Replaces the container's content and records the step under the name NotAccepted, so Back
     * returns to this list. commitAllowingStateLoss commits even after the activity has saved its
     * state, but the change may then be lost when that state is restored.
     */
    private void transactFragment(Fragment fragment) {
        FragmentTransaction fragTrans = getActivity().getSupportFragmentManager().beginTransaction();
        fragTrans.replace(R.id.container, fragment);
        fragTrans.addToBackStack("NotAccepted");
        fragTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragTrans.commitAllowingStateLoss();
    }
}
