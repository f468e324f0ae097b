/*
 * Shows a driver's duties for today as three pager tabs and lets a long press on one button switch
 * the driver between on and off duty. Each onResume starts a chain of booking requests. Type 0
 * asks for Accepted, and each reply handled in setResponse starts the next type before handing its
 * duty list, or null, to the matching child fragment. The chain ends after Completed. Two
 * SharedPreferenceWriter values are shared state: driver_status decides the button's look and the
 * status sent next, and location_out pins the pager to its second tab. The host activity must
 * implement HomeTitleChangeListener, which onAttach checks.
 */
package com.fentenia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fentenia.R;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.Duty;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.ProgressHUD;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Today#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Today extends Fragment implements View.OnLongClickListener {

    /**
     * Child pages built once in onCreate; setupViewPager hands these same instances to the
     * adapter, and setResponse feeds each its duty list.
     */
    Accepted accepted;
    NotAccepted notAccepted;
    Completed completed;

    private TabLayout tabs;
    private ViewPager pager;
    private HomeTitleChangeListener mListener;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Status sent on the next long press, set to the opposite of the stored driver_status; only
     * setDriverStatus assigns it.
     */
    private String sendStatus;

    private String mParam1;
    private String mParam2;
    /**
     * Inflated layout kept across onCreateView calls so the pager, tabs and listeners are set up
     * once per fragment instance.
     */
    private View view;



    public Today() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Today.
     */
    public static Today newInstance(String param1, String param2) {
        Today fragment = new Today();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement the title callback; any other host makes attachment
        // fail with a RuntimeException.
        if (context instanceof HomeTitleChangeListener) {
            mListener = (HomeTitleChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement HomeTitleChangeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Created once per Today instance, so setResponse and the pager adapter refer to the same
        // page objects.
        accepted = Accepted.newInstance("","");
        notAccepted = NotAccepted.newInstance("","");
        completed = Completed.newInstance("","");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so all three lists are fetched again each time the screen returns;
        // type 0 starts the Accepted, Not Accepted, Completed chain.
        mListener.onFragmentLoad("Today", null);
        callService(0);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view != null)
            return view;
        // A second call returns the cached view above, so everything from here on runs only for
        // the first inflation.
        view = inflater.inflate(R.layout.fragment_today, container, false);
        pager = view.findViewById(R.id.viewpager);

        // The adapter must be set before setupWithViewPager, which takes the tab titles from its
        // getPageTitle.
        setupViewPager(pager);
        tabs = view.findViewById(R.id.tabs);
        // These hand-added tabs are replaced when setupWithViewPager rebuilds the strip from the
        // adapter, so the visible titles come from setupViewPager.
        setupTabLayout();
        tabs.setupWithViewPager(pager);
        // Only a long press toggles duty; see onLongClick.
        view.findViewById(R.id.btn_go_off_duty).setOnLongClickListener(this);



        // Colours the button and sets sendStatus from the stored driver_status before any long
        // press can send it.
        setDriverStatus(view);

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });



        // With three pages, a limit of two keeps every page created whichever tab is shown.
        pager.setOffscreenPageLimit(2);


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // While location_out is set, any page change brings a message and a jump back to
                // tab index 1, the Not Accepted page.
                if(SharedPreferenceWriter.getInstance(getActivity()).getBoolean("location_out")){
                    Toast.makeText(getActivity(),"Please complete your current duty first.",Toast.LENGTH_SHORT).show();
                    tabs.getTabAt(1).select();

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        // Same lock applied at build time: the pager starts on index 1 and the tab strip ignores
        // taps; a missing tab or strip ends up in the catch below.
        if(SharedPreferenceWriter.getInstance(getActivity()).getBoolean("location_out")) {
            try {
                tabs.getTabAt(1).select();
                // Block touches on the tab strip while a duty is in progress
                LinearLayout linearLayout = (LinearLayout)tabs.getChildAt(0);
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    linearLayout.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning true consumes every touch event, so the tab view never
                            // handles the tap.
                            return true;
                        }
                    });
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }



        return view;
    }
    List<BookingServiceListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Maps a chain step to its status string: 0 Accepted, 1 Not Accepted, 2 Completed. Nothing is
     * sent once the fragment is detached or no longer added, and that also ends the chain.
     */
    private void callService(int type) {
        if (!isDetached() && isAdded()) {
            // A dialog is opened for each step and closed by the reply handlers or by setResponse.
            ProgressHUD.showDialog(getActivity(),getString(R.string.please_wait),true,false).show();
            if (type == 0) {
                try {
                    serviceBooking("Accepted",type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == 1){
                try {
                     serviceBooking("Not Accepted",type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (type == 2){
                try {
                    serviceBooking("Completed",type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Flips the stored status: OFF DUTY in any case becomes ON DUTY, and any other value becomes
     * OFF DUTY. It then refreshes the button. It is called only after the server accepts the
     * change.
     */
    private void setPreference(View view){
        if(SharedPreferenceWriter.getInstance(getActivity()).getString("driver_status").equalsIgnoreCase("OFF DUTY")){
            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("driver_status","ON DUTY");
        }
        else{
            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("driver_status","OFF DUTY");
        }
        setDriverStatus(view);
    }
    /**
     * Derives the button from driver_status. Stored OFF DUTY gives a green Go On Duty button and
     * sendStatus ON DUTY. Stored ON DUTY gives a black Go Off Duty button and sendStatus OFF DUTY.
     */
    private void setDriverStatus(View view){
        if(!SharedPreferenceWriter.getInstance(getActivity()).getString("driver_status").equalsIgnoreCase("") && SharedPreferenceWriter.getInstance(getActivity()).getString("driver_status").equalsIgnoreCase("OFF DUTY")){
            view.findViewById(R.id.btn_go_off_duty).setBackgroundResource(R.color.green_btn_color);
            ((Button)view.findViewById(R.id.btn_go_off_duty)).setText("Go On Duty");
            sendStatus ="ON DUTY";

        }
        else if(!SharedPreferenceWriter.getInstance(getActivity()).getString("driver_status").equalsIgnoreCase("") && SharedPreferenceWriter.getInstance(getActivity()).getString("driver_status").equalsIgnoreCase("ON DUTY")){
            view.findViewById(R.id.btn_go_off_duty).setBackgroundResource(R.color.black_btn_color);
            ((Button)view.findViewById(R.id.btn_go_off_duty)).setText("Go Off Duty");
            sendStatus="OFF DUTY";

        }
        else{
            // An empty or unrecognised value is stored as ON DUTY, with a black button and
            // sendStatus OFF DUTY; the button text stays as the layout has it.
            view.findViewById(R.id.btn_go_off_duty).setBackgroundResource(R.color.black_btn_color);
            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("driver_status","ON DUTY");
            sendStatus="OFF DUTY";
        }
    }
    /**
     * Sends sendStatus with the stored token. The preference only flips in the reply, so a failed
     * or offline request leaves the button and stored status unchanged.
     */
    private void serviceOnGoOffDuty(final View view) throws Exception{
        if(!ClientConnection.getInstance().isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData driverStatusData = new SoapRequestData();
        driverStatusData.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        driverStatusData.setStatus(sendStatus);
        soapBody.setDriverStatusData(driverStatusData);
        soapEnvelop.setBody(soapBody);
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestDriverStatus(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
               // The stored status changes only when the reply's request key is
               // Update_Driver_Status and the screen is still shown; any other reply leaves it as
               // it was.
               if(isAdded() && response.isSuccessful() && response.body().getBody().getDriverStatusData()!=null && response.body().getBody().getDriverStatusData().getDriverStatusResultData()!=null
                       && "Update_Driver_Status".equalsIgnoreCase(response.body().getBody().getDriverStatusData().getDriverStatusResultData().getRequestkey())){
                   Toast.makeText(getActivity(), response.body().getBody().getDriverStatusData().getDriverStatusResultData().getMessage(), Toast.LENGTH_SHORT).show();
                   setPreference(view);
               }
               // Runs whatever the reply was, closing any progress dialog still shown.
               ProgressHUD.cancelDialog();
            }
            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                ProgressHUD.cancelDialog();
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        if(v.getId()==R.id.btn_go_off_duty){
            try {
                // The root view is passed so that setPreference and setDriverStatus can find the
                // button by id from the top of the hierarchy.
                serviceOnGoOffDuty(v.getRootView());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    /**
     * Pager adapter over a fixed list of already-built fragments. Titles are kept in a parallel
     * list whose indices match, both filled in addFrag order.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed when the data set is notified,
         * so pages are rebuilt rather than kept.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
    private void setupViewPager(ViewPager viewPager) {
        // The order here fixes the indices used elsewhere: 0 Accepted, 1 Not Accepted, 2
        // Completed. These match the callService types and the lock on index 1.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
        adapter.addFrag(accepted, "Accepted");
        adapter.addFrag(notAccepted, "Not Accepted");
        adapter.addFrag(completed, "Completed");
        viewPager.setAdapter(adapter);
    }

    private void setupTabLayout() {
        tabs.addTab(tabs.newTab().setText("Accepted"),true);
        tabs.addTab(tabs.newTab().setText("NotAccepted"));
        tabs.addTab(tabs.newTab().setText("Completed"));
    }

    /**
     * Posts one booking query for the given status. Only SUCCESS or FAILURE replies keyed
     * Booking_info count as results. When offline or not added, it shows a message and closes the
     * dialog without calling setResponse, so the later tabs are not requested.
     */
    public void serviceBooking(String status,int type) throws Exception{

        if(isAdded() && ClientConnection.getInstance().isNetworkAvailable(getActivity())){
            SoapEnvelop soapEnvelop = new SoapEnvelop();
            SoapBody soapBody = new SoapBody();
            SoapRequestData bookingRequestData = new SoapRequestData();
            bookingRequestData.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
            bookingRequestData.setStatus(status);
            soapBody.setBookingRequestData(bookingRequestData);
            soapEnvelop.setBody(soapBody);
            ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestBooking(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
                @Override
                public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                    if(response.isSuccessful() && response.body().getBody().getBookingResponse().getBookingResultData()!=null && response.body().getBody().getBookingResponse().getBookingResultData().getStatus()!=null
                            && response.body().getBody().getBookingResponse().getBookingResultData().getRequestkey()!=null && response.body().getBody().getBookingResponse().getBookingResultData().getStatus().equalsIgnoreCase("SUCCESS") &&
                            response.body().getBody().getBookingResponse().getBookingResultData().getRequestkey().equalsIgnoreCase("Booking_info")){
                        // On SUCCESS with no current duties, the tab is emptied as for FAILURE
                        // and the later tabs are still requested.
                        if(response.body().getBody().getBookingResponse().getBookingResultData().getCurrentDuties()!=null){
                            setResponse(response, type);
                        } else {
                            setResponse(null, type);
                        }
                    }
                    else if(response.isSuccessful() && response.body().getBody().getBookingResponse().getBookingResultData()!=null && response.body().getBody().getBookingResponse().getBookingResultData().getStatus()!=null && response.body().getBody().getBookingResponse().getBookingResultData().getStatus().equalsIgnoreCase("FAILURE")
                            && response.body().getBody().getBookingResponse().getBookingResultData().getRequestkey()!=null && response.body().getBody().getBookingResponse().getBookingResultData().getRequestkey().equalsIgnoreCase("Booking_info")){
                        // The server message is shown with the status appended; a message M for
                        // status Completed reads "M in Completed".
                        if(response.body().getBody().getBookingResponse().getBookingResultData().getMessage()!=null && isAdded()){
                            Toast.makeText(getActivity(), response.body().getBody().getBookingResponse().getBookingResultData().getMessage()+" in "+status, Toast.LENGTH_SHORT).show();
                        }
                        setResponse(null, type);
                    }
                    else{
                        // Any other reply empties the tab and continues the chain, but only while
                        // the fragment is still added.
                        if(isAdded()){
                            Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                            setResponse(null, type);
                        }
                    }
                    ProgressHUD.cancelDialog();
                }
                @Override
                public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                    ProgressHUD.cancelDialog();
                    // The catch keeps a missing context from skipping the setResponse call below,
                    // so the chain still advances after a network failure.
                    try {
                        Toast.makeText(getContext(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    setResponse(null, type);
                }

            });

        }else {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
        }
    }
    void setListener(BookingServiceListener listener){
        listeners.add(listener);

    }
    // Delivers the result to the matching tab and chains the request for the next tab
    private void setResponse(Response<SoapResponseEnvelope> response,int type) {
        // Each step closes the previous dialog first, because callService opens a new one for the
        // next type.
        if (ProgressHUD.isRunning()) {
            ProgressHUD.cancelDialog();
        }
        // A null response means no list, and the tab receives null. Types 0 and 1 start the next
        // request before delivering, so an Accepted reply first sends Not Accepted, then fills the
        // Accepted tab. Type 2 starts nothing and ends the chain.
        if (response == null) {
            if(type == 0){
                callService(1);
                accepted.acceptedBooking(null);
            }else if (type == 1){
                callService(2);
                notAccepted.notAcceptedBooking(null);
            }else if (type == 2){
                completed.completeBooking(null);
            }
        } else {
            if(type == 0){
                callService(1);
                accepted.acceptedBooking(response.body().getBody().getBookingResponse().getBookingResultData().getCurrentDuties());
            }else if (type == 1){
                callService(2);
                notAccepted.notAcceptedBooking(response.body().getBody().getBookingResponse().getBookingResultData().getCurrentDuties());
            }else if (type == 2){
                completed.completeBooking(response.body().getBody().getBookingResponse().getBookingResultData().getCurrentDuties());
            }
        }
    }

    /**
     * Callbacks that receive a tab's duty list, or null when the request gave none.
     */
    interface BookingServiceListener {
        void acceptedBooking(List<Duty> duties);
        void notAcceptedBooking(List<Duty> duties);
        void completeBooking(List<Duty> duties);
    }
}
