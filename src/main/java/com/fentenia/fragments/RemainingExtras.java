/*
 * Shows a list of bookings that still need extras, amenities or photos, loaded from a SOAP
 * service, and opens the matching detail screen when a row is tapped. The mode string in mParam1
 * ("Extras", "Amenities" or "Photos", compared case-insensitively) chooses both the request sent
 * and the fragment opened on a tap. onAttach requires a HomeTitleChangeListener host. onCreateView
 * then builds the RecyclerView over dutyList. onResume takes the mode from the "last_remaining"
 * preference, sets the title, shows a wait dialog and calls serviceBooking. The asynchronous
 * callback of serviceBooking refills dutyList and closes the dialog.
 */
package com.fentenia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentenia.R;
import com.fentenia.adapter.BookingDetailsAdapter;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.network.ClientConnection;
import com.fentenia.network.ClientService;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.Duty;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.ProgressHUD;

import java.util.ArrayList;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemainingExtras extends Fragment{

    /**
     * Bundle keys shared by newInstance and onCreate, so both must use the same strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Mode string. It is set from the arguments in onCreate, and onResume can overwrite it from
     * preferences.
     */
    private String mParam1;
    private String mParam2;

    private HomeTitleChangeListener mListener;
    private BookingDetailsAdapter mAdapter;
    /**
     * Rows shown by the list. The response callback empties and refills it in place, then calls
     * notifyDataSetChanged so the adapter redraws.
     */
    private ArrayList<Duty> dutyList;

    /**
     * Kept so onResume can pass the inflated layout to serviceBooking after onCreateView has run.
     */
    private View view;
    public RemainingExtras() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RemainingExtras.
     */
    public static RemainingExtras newInstance(String param1, String param2) {
        // For example, newInstance("Photos", null) leads onCreate to set mParam1 to "Photos" and
        // mParam2 to null.
        RemainingExtras fragment = new RemainingExtras();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and then both
        // fields keep their previous values.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_remaining_extras, container, false);
        // A new list is made each time the view is recreated, and the adapter below is built over
        // it.
        dutyList = new ArrayList<Duty>();

        RecyclerView mRecyclerView   = view.findViewById(R.id.duty_list);


        mAdapter = new BookingDetailsAdapter(dutyList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        // The position indexes dutyList, so the tapped row's booking number goes to the detail
        // fragment. The argument order differs by mode: Extras takes it as the second argument,
        // while Amenities and Photos take it as the first. Any other mode opens nothing but still
        // moves the highlight.
        mAdapter.setOnItemClickListener(new BookingDetailsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, View lastClickedView, int position) {
                // Process Layout Click
                if(mParam1.equalsIgnoreCase("Extras")){
                    transactFragment(Extras.newInstance("REMAINING_EXTRAS",dutyList.get(position).getBooking_number()));
                }else if(mParam1.equalsIgnoreCase("Amenities")){
                    transactFragment(Amenities.newInstance(dutyList.get(position).getBooking_number(),"REMAINING_AMENITIES"));
                }else if(mParam1.equalsIgnoreCase("Photos")){
                    transactFragment(Photo.newInstance(dutyList.get(position).getBooking_number(),"REMAINING_PHOTOS"));
                }
                // The adapter passes the row selected earlier, and it is cleared so only one row
                // stays highlighted.
                if(lastClickedView!=null)
                    lastClickedView.setSelected(false);

                itemView.setSelected(true);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface fails at once with this exception instead
        // of later in onResume.
        if (context instanceof HomeTitleChangeListener) {
            mListener = (HomeTitleChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement HomeTitleChangeListener");
        }
    }

    /**
     * Replaces the content of R.id.container and records the step on the back stack, so Back
     * returns to this list. commitAllowingStateLoss lets the commit go through even after the
     * activity has saved its state.
     */
    private void transactFragment(Fragment fragment){
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.container,fragment);
        fragmentTransaction.addToBackStack("from_welcome");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commitAllowingStateLoss();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment holds no reference to its host.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-empty "last_remaining" preference takes precedence over the creation argument.
        // When it is empty, no title is set, no request is sent and no dialog is shown.
        if(!SharedPreferenceWriter.getInstance(getActivity()).getString("last_remaining").equalsIgnoreCase("")){
            // This dialog is closed by serviceBooking when offline, or else from its onResponse and
            // onFailure callbacks.
            ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
            mParam1 = SharedPreferenceWriter.getInstance(getActivity()).getString("last_remaining");
            // The mode string itself is passed as the screen title.
            mListener.onFragmentLoad(mParam1,null);
            // An exception from serviceBooking is only printed and is not passed on to the
            // lifecycle.
            try {
                serviceBooking(view);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds a SOAP envelope whose request data carries only the stored token. The mode places the
     * data in the matching body slot and picks the matching service call, then the request is sent
     * asynchronously.
     */
    public void serviceBooking(final View view) throws Exception{

        // Without a network connection the method shows a toast, closes the wait dialog and returns
        // before any request is built.
        if(!ClientConnection.getInstance().isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(),"Please check your internet connection",Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        SoapEnvelop soapRequest = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData soapRequestData = new SoapRequestData();
        soapRequestData.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        // Mode to body slot: Extras goes to setBookingRequestData, Amenities to
        // setRequestRemainingAmenities and Photos to setRequestRemainingPhotos.
        if(mParam1.equalsIgnoreCase("Extras")){
            soapBody.setBookingRequestData(soapRequestData);
        }else if(mParam1.equalsIgnoreCase("Amenities")){
            soapBody.setRequestRemainingAmenities(soapRequestData);
        }else if(mParam1.equalsIgnoreCase("Photos")){
            soapBody.setRequestRemainingPhotos(soapRequestData);
        }
        soapRequest.setBody(soapBody);
        // A client is created on each call, with HTTP logging turned off.
        ClientService clientService = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE);
        Call<SoapResponseEnvelope> serviceBookingCall = null;
        // The same three-way choice as above picks the endpoint, so the body slot and the endpoint
        // always match.
        if(mParam1.equalsIgnoreCase("Extras")){
            serviceBookingCall =  clientService.requestRemainingExtras(soapRequest);
        }else if(mParam1.equalsIgnoreCase("Amenities")){
            serviceBookingCall =  clientService.requestRemainingAmenities(soapRequest);
        }else if(mParam1.equalsIgnoreCase("Photos")){
            serviceBookingCall =  clientService.requestRemainingPhotos(soapRequest);
        }
        // Retrofit on Android delivers these callbacks on the main thread, which lets them touch
        // the adapter and show toasts.
        serviceBookingCall.enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                // The driver may have left this screen before the answer came.
                if (!isAdded()) {
                    ProgressHUD.cancelDialog();
                    return;
                }

                // The old rows are removed before the reply is checked, so every branch except a
                // successful one with duties leaves the list empty.
                dutyList.clear();
                mAdapter.notifyDataSetChanged();
                // The branch is chosen by which response slot the reply fills, not by mParam1. For
                // example, a reply whose no-amenities result has status "success" and key
                // "No_Amenities_Booking" takes the second branch, and its current duties fill the
                // list.
                if(response.isSuccessful() && response.body().getBody().getBookingResponse()!=null &&
                        response.body().getBody().getBookingResponse().getBookingResultData().getStatus()!=null &&
                        response.body().getBody().getBookingResponse().getBookingResultData().getStatus().equalsIgnoreCase("SUCCESS")&&
                        response.body().getBody().getBookingResponse().getBookingResultData().getRequestkey()!=null &&
                        response.body().getBody().getBookingResponse().getBookingResultData().getRequestkey().equalsIgnoreCase("Booking_info")){
                    // A successful reply with null duties leaves the list empty and shows no
                    // message.
                    if(response.body().getBody().getBookingResponse().getBookingResultData().getCurrentDuties()!=null){
                        dutyList.addAll(response.body().getBody().getBookingResponse().getBookingResultData().getCurrentDuties());
                        mAdapter.notifyDataSetChanged();
                    }
                }else if(response.isSuccessful() && response.body().getBody().getNoAmenitiesBookingResponse()!=null &&
                        response.body().getBody().getNoAmenitiesBookingResponse().getNoAmenitiesBookingResult().getStatus()!=null &&
                        response.body().getBody().getNoAmenitiesBookingResponse().getNoAmenitiesBookingResult().getStatus().equalsIgnoreCase("SUCCESS")&&
                        response.body().getBody().getNoAmenitiesBookingResponse().getNoAmenitiesBookingResult().getRequestkey()!=null &&
                        response.body().getBody().getNoAmenitiesBookingResponse().getNoAmenitiesBookingResult().getRequestkey().equalsIgnoreCase("No_Amenities_Booking")){
                    if(response.body().getBody().getNoAmenitiesBookingResponse().getNoAmenitiesBookingResult().getCurrentDuties()!=null){
                        dutyList.addAll(response.body().getBody().getNoAmenitiesBookingResponse().getNoAmenitiesBookingResult().getCurrentDuties());
                        mAdapter.notifyDataSetChanged();
                    }
                }else if(response.isSuccessful() && response.body().getBody().getNoPicBookinginfoResponse()!=null &&
                        response.body().getBody().getNoPicBookinginfoResponse().getNoPicBookinginfoResult().getStatus()!=null &&
                        response.body().getBody().getNoPicBookinginfoResponse().getNoPicBookinginfoResult().getRequestkey()!=null &&
                        response.body().getBody().getNoPicBookinginfoResponse().getNoPicBookinginfoResult().getStatus().equalsIgnoreCase("SUCCESS")&&
                        response.body().getBody().getNoPicBookinginfoResponse().getNoPicBookinginfoResult().getRequestkey().equalsIgnoreCase("No_Pic_Booking_info")){
                    if(response.body().getBody().getNoPicBookinginfoResponse().getNoPicBookinginfoResult().getCurrentDuties()!=null){
                        dutyList.addAll(response.body().getBody().getNoPicBookinginfoResponse().getNoPicBookinginfoResult().getCurrentDuties());
                        mAdapter.notifyDataSetChanged();
                    }
                }else if(response.isSuccessful() && response.body().getBody().getBookingResponse()!=null &&
                        response.body().getBody().getBookingResponse().getBookingResultData().getStatus()!=null &&
                        response.body().getBody().getBookingResponse().getBookingResultData().getRequestkey()!=null &&
                        response.body().getBody().getBookingResponse().getBookingResultData().getStatus().equalsIgnoreCase("FAILURE")&&
                        response.body().getBody().getBookingResponse().getBookingResultData().getRequestkey().equalsIgnoreCase("Booking_info")){
                    Toast.makeText(getActivity(),response.body().getBody().getBookingResponse().getBookingResultData().getMessage(),Toast.LENGTH_SHORT).show();
                }else if(response.isSuccessful() && response.body().getBody().getNoAmenitiesBookingResponse()!=null &&
                        response.body().getBody().getNoAmenitiesBookingResponse().getNoAmenitiesBookingResult().getStatus()!=null &&
                        response.body().getBody().getNoAmenitiesBookingResponse().getNoAmenitiesBookingResult().getRequestkey()!=null &&
                        response.body().getBody().getNoAmenitiesBookingResponse().getNoAmenitiesBookingResult().getStatus().equalsIgnoreCase("FAILURE")&&
                        response.body().getBody().getNoAmenitiesBookingResponse().getNoAmenitiesBookingResult().getRequestkey().equalsIgnoreCase("No_Amenities_Booking")){
                    Toast.makeText(getActivity(),response.body().getBody().getNoAmenitiesBookingResponse().getNoAmenitiesBookingResult().getMessage(),Toast.LENGTH_SHORT).show();
                }else if(response.isSuccessful() && response.body().getBody().getNoPicBookinginfoResponse()!=null &&
                        response.body().getBody().getNoPicBookinginfoResponse().getNoPicBookinginfoResult().getStatus()!=null &&
                        response.body().getBody().getNoPicBookinginfoResponse().getNoPicBookinginfoResult().getRequestkey()!=null &&
                        response.body().getBody().getNoPicBookinginfoResponse().getNoPicBookinginfoResult().getStatus().equalsIgnoreCase("FAILURE")&&
                        response.body().getBody().getNoPicBookinginfoResponse().getNoPicBookinginfoResult().getRequestkey().equalsIgnoreCase("No_Pic_Booking_info")){
                    Toast.makeText(getActivity(),response.body().getBody().getNoPicBookinginfoResponse().getNoPicBookinginfoResult().getMessage(),Toast.LENGTH_SHORT).show();
                }else {

                    // Reached on an unsuccessful HTTP status, or when no slot matches the expected
                    // status and key. An example is status "PENDING".
                    Toast.makeText(getActivity(),"Something went wrong, Please try again !",Toast.LENGTH_SHORT).show();
                }
                // Every onResponse branch reaches this line, so the dialog closes whatever the
                // outcome.
                ProgressHUD.cancelDialog();
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {

                // Runs when no response was received at all, for example a network error or a body
                // that could not be parsed. The message is left out once the driver has left this screen.
                if (isAdded()) Toast.makeText(getActivity(),"Something went wrong, Please try again !",Toast.LENGTH_SHORT).show();
                ProgressHUD.cancelDialog();
            }
        });
    }
}
