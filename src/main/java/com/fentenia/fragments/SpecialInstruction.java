/*
 * Shows the special instructions for one booking, whose number arrives as the first argument.
 * onCreate starts a photo upload for that booking through UploadImage. onCreateView shows a wait
 * dialog and asks the SOAP service for the instructions, and the callback writes the text into
 * txt_instructions and closes the dialog. onResume sets the title through the host listener. The
 * OK button pops two back-stack entries.
 */
package com.fentenia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fentenia.R;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.network.ClientConnection;
import com.fentenia.network.ClientService;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.ProgressHUD;
import com.fentenia.utils.UploadImage;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpecialInstruction extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Booking number, used both for the photo upload and as the request's booking number.
     */
    private String mParam1;
    private String mParam2;

    private HomeTitleChangeListener mListener;

    public SpecialInstruction() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SpecialInstruction.
     */
    public static SpecialInstruction newInstance(String param1, String param2) {
        SpecialInstruction fragment = new SpecialInstruction();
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
        // Runs each time the fragment is created, including when it is recreated, and it passes
        // the booking number and the activity.
        UploadImage.getInstance().uploadPhotos(mParam1,getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_special_instrunction, container, false);
        // The fragment itself handles the click, through onClick below.
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        try {
            // The dialog is shown before the request and is closed in the request callbacks, or at
            // once without a network connection.
            ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
            serviceSpecialInstructions(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeTitleChangeListener) {
            mListener = (HomeTitleChangeListener) context;
        } else {
            // Attaching to a host without HomeTitleChangeListener fails at once with this
            // exception.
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
        // The title is reset on each resume, for example after returning from another screen.
        mListener.onFragmentLoad("Special Instructions",null);
    }

    /**
     * Builds a request carrying the stored token and the booking number, sends it asynchronously
     * and handles the reply in the callback below.
     */
    private void serviceSpecialInstructions(final View view) throws Exception{

        // Without a network connection the method shows a toast, closes the dialog and returns
        // before any request is built.
        if(!ClientConnection.getInstance().isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(),"Please check your internet connection",Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }

        SoapEnvelop soapRequest = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData soapRequestData = new SoapRequestData();
        // The request data is attached to the body before its fields are set, and the fields are
        // filled in before the call is built.
        soapBody.setSpecialInstructionData(soapRequestData);
        soapRequest.setBody(soapBody);
        soapRequestData.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        soapRequestData.setBookingNo(mParam1);

        ClientService clientService = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE);

        // Nothing is sent until enqueue. The callbacks then run on the main thread.
        Call<SoapResponseEnvelope> specialInstructionCall  =   clientService.requestGetSpecialInstruction(soapRequest);

        specialInstructionCall.enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {

                // Display requires request key "Special_Instruction", status "SUCCESS" and
                // non-null text. Otherwise a successful reply's message is shown in a toast while
                // the screen is still shown.
                if(response.isSuccessful() &&
                        response.body().getBody().getSpecialInstructionResponseData().getSpecialInstructionResultData().getRequestkey().equalsIgnoreCase("Special_Instruction") &&
                        response.body().getBody().getSpecialInstructionResponseData().getSpecialInstructionResultData().getStatus().equalsIgnoreCase("SUCCESS") &&
                        response.body().getBody().getSpecialInstructionResponseData().getSpecialInstructionResultData().getSpecialInstruction() != null){
                    ((TextView)view.findViewById(R.id.txt_instructions)).setText(response.body().getBody().getSpecialInstructionResponseData().getSpecialInstructionResultData().getSpecialInstruction());
                }else if (response.isSuccessful() && isAdded()) {
                    Toast.makeText(getActivity(),response.body().getBody().getSpecialInstructionResponseData().getSpecialInstructionResultData().getMessage(),Toast.LENGTH_SHORT).show();
                }
                ProgressHUD.cancelDialog();
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {

                // A transport or parse failure only closes the dialog, and it shows no message.
                ProgressHUD.cancelDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                // Two pops undo the last two back-stack transactions, which leaves both this
                // screen and the one it was opened from.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
