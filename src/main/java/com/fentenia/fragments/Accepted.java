/*
 * Fragment that lists the duties delivered through acceptedBooking, marks the last tapped row and
 * opens that row's details. acceptedBooking, the Today.BookingServiceListener callback, replaces
 * the list, refreshes the adapter and writes each duty with its GTrack data through
 * DatabaseHandler. The chosen row survives recreation through the "accepted" preference, which
 * stores the row position as a string and is read back when the adapter is built. Tapping a row
 * replaces the container with DutyDetails and keeps this screen on the back stack.
 */
package com.fentenia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentenia.R;
import com.fentenia.adapter.BookingDetailsAdapter;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.response.Duty;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;

import java.util.ArrayList;
import java.util.List;

public class Accepted extends Fragment implements Today.BookingServiceListener {
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  private String mParam1;
  private String mParam2;
  /**
   * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
   * keeps the same instance.
   */
  private List<Duty> dutyList;
  private BookingDetailsAdapter mAdapter;
  private SharedPreferenceWriter writer;
  public Accepted() {
    // Required empty public constructor
  }


  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param param1 Parameter 1.
   * @param param2 Parameter 2.
   * @return A new instance of fragment Accepted.
   */
  public static Accepted newInstance(String param1, String param2) {
    Accepted fragment = new Accepted();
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
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_duties, container, false);
    // A fresh empty list each time the view is created; rows appear only after acceptedBooking
    // fills it.
    dutyList = new ArrayList<>();
    RecyclerView recyclerView = view.findViewById(R.id.duty_list);
    writer = SharedPreferenceWriter.getInstance(getActivity());
    // An empty "accepted" value means no row has been tapped yet and is passed as -1; otherwise
    // the stored position, such as "2", is parsed to 2 for the adapter to highlight.
    if(writer.getString("accepted").equalsIgnoreCase("")) {
      mAdapter = new BookingDetailsAdapter(dutyList, -1);
    }else {

      mAdapter = new BookingDetailsAdapter(dutyList,Integer.parseInt(writer.getString("accepted")));
    }
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(mAdapter);
    mAdapter.setOnItemClickListener(new BookingDetailsAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, View previousView, int position) {
        // The position indexes dutyList directly, so it matches the list the adapter is showing.
        transactFragment(DutyDetails.newInstance(dutyList.get(position), 0));
        // previousView is null when no row was selected before; clearing it keeps a single row
        // selected.
        if (previousView != null) {
          previousView.setSelected(false);
        }
        view.setSelected(true);
        // Saved as a string so onCreateView can restore the highlight.
        writer.writeStringValue("accepted",String.valueOf(position));


      }
    });
    return view;
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);

  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Replaces the content container and records the step under the name "Accepted", so Back returns
   * here; commitAllowingStateLoss commits even after the activity has saved its state, at the cost
   * that the change is not kept across a state restore.
   */
  private void transactFragment(Fragment fragment) {
    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.container, fragment);
    transaction.addToBackStack("Accepted");

    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    transaction.commitAllowingStateLoss();
  }

  /**
   * Depends on onCreateView having run, since that is where dutyList and mAdapter are created.
   */
  @Override
  public void acceptedBooking(List<Duty> dutyList) {
    // null empties the screen; the database is left as it was.
    if (dutyList == null) {

      this.dutyList.clear();
      mAdapter.notifyDataSetChanged();
    } else {

      this.dutyList.clear();
      this.dutyList.addAll(dutyList);
      mAdapter.notifyDataSetChanged();
      // Only a non-null list is persisted; an empty list clears the screen and writes nothing.
      addDutyToLocalDB(dutyList);
    }
  }

  @Override
  public void completeBooking(List<Duty> dutyList) {

  }

  @Override
  public void notAcceptedBooking(List<Duty> dutyList) {

  }

  /**
   * Synchronized on this fragment, so two calls never write duties at the same time; the handler
   * is closed after all rows are written and the count is logged.
   */
  private synchronized void addDutyToLocalDB(List<Duty> dutyList) {
    DatabaseHandler handler = new DatabaseHandler(getActivity());
    for (Duty duty : dutyList) {
      handler.addDuties(duty);
      handler.insertGTrackData(duty.getBooking_number(), duty.getGTrack());
    }
    Log.e("Add Accepted Duty", "" + handler.getDutyCount());
    handler.close();
  }
}
