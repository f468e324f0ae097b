/*
 * Home screen that shows the cab and driver details saved in preferences and a button that toggles
 * the driver between ON DUTY and OFF DUTY. setDriverStatus reads the stored "driver_status",
 * styles the button and sets sendStatus, the value the next long press sends. serviceOnGoOffDuty
 * sends that value. On a confirmed answer, setPreference flips the stored status and calls
 * setDriverStatus again, so the button and sendStatus follow the new state. A short tap on the
 * next duty button opens Today in the container.
 */
package com.fentenia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fentenia.R;
import com.fentenia.callbacks.DrawerLocker;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.response.SoapResponseResult;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.ProgressHUD;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeMainFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private HomeTitleChangeListener mListener;
    /**
     * Filled only by the newInstance overload that takes a result. The other overload leaves it
     * null.
     */
    private SoapResponseResult result;
    /**
     * Written only by setDriverStatus, which onCreateView runs before any long press, so it is set
     * before serviceOnGoOffDuty reads it.
     */
    private String sendStatus;
    private DrawerLocker drawerLocker;

    public HomeMainFragment() {
    }

    public static HomeMainFragment newInstance(SoapResponseResult result) {
        HomeMainFragment fragment = new HomeMainFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, result);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes an empty bundle, so getArguments is not null in onCreate and result ends up null.
     */
    public static HomeMainFragment newInstance() {
        HomeMainFragment fragment = new HomeMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            result = (SoapResponseResult) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_main_fragment, container, false);
        SharedPreferenceWriter preference = SharedPreferenceWriter.getInstance(getActivity());
        ((TextView) view.findViewById(R.id.txt_cab_no)).setText(preference.getString("cab_number"));
        ((TextView) view.findViewById(R.id.txt_cab_type)).setText(preference.getString("cab_type"));
        ((TextView) view.findViewById(R.id.txt_driver_name)).setText("Driver Name : " + preference.getString("driver_name"));
        // The duty toggle needs a long press, while the next duty button uses a normal tap.
        view.findViewById(R.id.btn_go_off_duty).setOnLongClickListener(this);
        view.findViewById(R.id.btn_next_duty).setOnClickListener(this);
        setDriverStatus(view);
        // drawerLocker is only assigned in onAttach when the host implements DrawerLocker. Any
        // host of this fragment must implement it as well as HomeTitleChangeListener.
        drawerLocker.setDrawerEnabled(true);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeTitleChangeListener)
            mListener = (HomeTitleChangeListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        if (context instanceof DrawerLocker) {
            drawerLocker = (DrawerLocker) context;
            // The drawer is enabled here at attach, and again each time the view is created.
            drawerLocker.setDrawerEnabled(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.onFragmentLoad("Home", null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next_duty:
                transactFragment(new Today());
                break;
        }
    }

    private void transactFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        // Adds the Today screen to the back stack, so Back returns to this home screen.
        fragmentTransaction.addToBackStack("from_welcome");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Sends sendStatus as it was set by the last setDriverStatus. The stored status and the button
     * change only after the server echoes the Update_Driver_Status request key to a screen still
     * shown. A failure just closes the dialog.
     */
    private void serviceOnGoOffDuty(final View view) throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        SoapEnvelop envelop = new SoapEnvelop();
        SoapBody body = new SoapBody();
        SoapRequestData data = new SoapRequestData();
        data.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        // ON DUTY when the stored status is OFF DUTY; otherwise OFF DUTY.
        data.setStatus(sendStatus);
        body.setDriverStatusData(data);
        envelop.setBody(body);
        Call<SoapResponseEnvelope> soapResponseEnvelopeCall = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestDriverStatus(envelop);
        soapResponseEnvelopeCall.enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                // isAdded guards against a response that arrives after the fragment has left,
                // since the toast and the preference writes need its activity.
                if (isAdded() && response.isSuccessful() && response.body().getBody().getDriverStatusData() != null && response.body().getBody().getDriverStatusData().getDriverStatusResultData() != null
                        && "Update_Driver_Status".equalsIgnoreCase(response.body().getBody().getDriverStatusData().getDriverStatusResultData().getRequestkey())) {
                    Toast.makeText(getActivity(), response.body().getBody().getDriverStatusData().getDriverStatusResultData().getMessage(), Toast.LENGTH_SHORT).show();
                    // The captured root view lets setDriverStatus restyle the button on the screen
                    // that sent the request.
                    setPreference(view);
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
     * Maps the stored status to the button. OFF DUTY gives a green "Go On Duty" that sends ON
     * DUTY. ON DUTY gives "Go Off Duty", which sends OFF DUTY. Any other value, including empty,
     * stores ON DUTY, leaves the button text as it was and sends OFF DUTY.
     */
    private void setDriverStatus(View view) {
        // The match ignores case, so a stored "off duty" also counts as OFF DUTY.
        if (!SharedPreferenceWriter.getInstance(getActivity()).getString("driver_status").equalsIgnoreCase("") &&
                SharedPreferenceWriter.getInstance(getActivity()).getString("driver_status").equalsIgnoreCase("OFF DUTY")) {
            view.findViewById(R.id.btn_go_off_duty).setBackgroundResource(R.color.green_btn_color);
            ((Button)view.findViewById(R.id.btn_go_off_duty)).setText("Go On Duty");
            sendStatus = "ON DUTY";
        }
        else if (!SharedPreferenceWriter.getInstance(getActivity()).getString("driver_status").equalsIgnoreCase("") &&
                SharedPreferenceWriter.getInstance(getActivity()).getString("driver_status").equalsIgnoreCase("ON DUTY")) {
            view.findViewById(R.id.btn_go_off_duty).setBackgroundResource(R.color.black_btn_color);
            ((Button)view.findViewById(R.id.btn_go_off_duty)).setText("Go Off Duty");
            sendStatus = "OFF DUTY";
        }
        else {
            view.findViewById(R.id.btn_go_off_duty).setBackgroundResource(R.color.black_btn_color);
            // Storing ON DUTY keeps the stored value consistent with sendStatus. After a confirmed
            // OFF DUTY, setPreference flips it to OFF DUTY and the button turns green.
            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("driver_status", "ON DUTY");
            sendStatus = "OFF DUTY";
        }
    }

    /**
     * Flips the stored value locally instead of reading it from the answer. For example, stored
     * OFF DUTY with ON DUTY sent becomes ON DUTY, and the button then reads "Go Off Duty" and will
     * send OFF DUTY. Any value other than OFF DUTY becomes OFF DUTY.
     */
    private void setPreference(View view) {
        if (SharedPreferenceWriter.getInstance(getActivity()).getString("driver_status").equalsIgnoreCase("OFF DUTY"))
            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("driver_status", "ON DUTY");
        else
            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("driver_status", "OFF DUTY");
        setDriverStatus(view);
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.btn_go_off_duty:
                try {
                    ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
                    // The root view is passed so the callback can find btn_go_off_duty by id when
                    // it restyles the button.
                    serviceOnGoOffDuty(view.getRootView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }
}
