/*
 * Screen where the driver ticks water, newspaper and tissue for a booking and sends the choice
 * with a long press on OK. The request carries the saved token, the booking number from the first
 * argument, and a "Yes" or "No" for each checkbox. It is wrapped in a SOAP envelope and sent
 * asynchronously through ClientConnection while a progress dialog shows. On success the second
 * argument picks the next step: "REMAINING_AMENITIES" pops back to the previous screen, and any
 * other value opens SpecialInstruction with the same two arguments. The host activity must
 * implement HomeTitleChangeListener, which receives the title on each resume.
 */
package com.fentenia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fentenia.R;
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

public class Amenities extends Fragment {


  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  /**
   * Booking number sent in the request and passed on to SpecialInstruction.
   */
  private String mParam1;
  /**
   * Flow marker, compared case-insensitively with "REMAINING_AMENITIES" to decide where a success
   * leads.
   */
  private String mParam2;
  private HomeTitleChangeListener mListener;
  /**
   * The inflated layout is kept so checkStatus can find the checkboxes when the request is built.
   */
  private View view;

  public Amenities() {

  }




  public static Amenities newInstance(String param1, String param2) {
    Amenities fragment = new Amenities();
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
    view = inflater.inflate(R.layout.fragment_amenities, container, false);
    // Only a long press sends. The dialog shown here is closed by serviceAmenitiesStatus when
    // there is no network, or when the call returns or fails.
    view.findViewById(R.id.btn_ok).setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        try {
          ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
          serviceAmenitiesStatus();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Returning false leaves the long press unconsumed.
        return false;
      }
    });
    return view;
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Fails at attach time if the host lacks the interface, so onResume can call mListener without
    // a null check.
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
    // Cleared so the fragment holds no reference to a detached activity.
    mListener = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    mListener.onFragmentLoad("Amenities",null);
  }

  private void serviceAmenitiesStatus() throws Exception {

    // No request is made offline, and the dialog opened by the caller is closed here.
    if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
      Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
      ProgressHUD.cancelDialog();
      return;
    }


    // The amenities data goes into the body and the body into the envelope; this is the object
    // requestAmenitiesStatus is given.
    SoapEnvelop envelop  = new SoapEnvelop();
    SoapBody body = new SoapBody();
    SoapRequestData soapRequestData = new SoapRequestData();
    soapRequestData.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
    soapRequestData.setBookingNo(mParam1);
    soapRequestData.setWater(checkStatus(R.id.chk_water));
    soapRequestData.setNewspaper(checkStatus(R.id.chk_news_paper));
    soapRequestData.setTissue(checkStatus(R.id.chk_tissue));

    body.setAmenitiesData(soapRequestData);
    envelop.setBody(body);




    // Logging level NONE keeps the request and response out of the HTTP log; enqueue runs the call
    // off the main thread, and Retrofit delivers the callbacks on it.
    Call<SoapResponseEnvelope> call = ClientConnection.getInstance().
        createService(HttpLoggingInterceptor.Level.NONE).requestAmenitiesStatus(envelop);
    call.enqueue(new Callback<SoapResponseEnvelope>() {
      @Override
      public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
        // The driver may have left this screen before the answer came.
        if (!isAdded()) {
          ProgressHUD.cancelDialog();
          return;
        }
        // An unsuccessful response has no body
        SoapResponseResult data = response.isSuccessful() && response.body() != null
            ? response.body().getBody().getAmenitiesResponseData().getAmenities_StatusResultData() : null;


        // Success needs both status "SUCCESS" and request key "Amenities_Status", ignoring case; a
        // SUCCESS answer with another key gets the generic message.
        if (response.isSuccessful() && data != null && data.getStatus().equalsIgnoreCase("SUCCESS") && data.getRequestkey().equalsIgnoreCase("Amenities_Status")) {
          Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT).show();

          // For example, "remaining_amenities" also matches and pops back, while "NEW" opens
          // SpecialInstruction.
          if(mParam2.equalsIgnoreCase("REMAINING_AMENITIES")) {
            getActivity().getSupportFragmentManager().popBackStack();


          }else {
            transactFragment(SpecialInstruction.newInstance(mParam1,mParam2));

          }
        } else {
          // FAILURE shows the server's own text; anything else, including an error code or an
          // empty body, gets the generic message.
          if (response.isSuccessful()&&data != null && data.getStatus().equalsIgnoreCase("FAILURE")) {
            Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT).show();

          } else {
            Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();

          }
        }
        ProgressHUD.cancelDialog();
      }

      @Override
      public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
        // On a network failure the dialog is closed and, while this screen is shown, the generic message follows.
        if (isAdded()) Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
        ProgressHUD.cancelDialog();
      }
    });


  }

  /**
   * Maps a checkbox to the strings sent in the request: checked gives "Yes", unchecked gives "No".
   * With only water ticked, the request carries Water "Yes", Newspaper "No" and Tissue "No".
   */
  private String checkStatus(int viewId) {
    CheckBox checkBox = view.findViewById(viewId);
    if (checkBox.isChecked()) {
      return "Yes";
    }
    return "No";
  }

  /**
   * Replaces the container and records the step as "from_amenities", so Back from
   * SpecialInstruction returns here; commitAllowingStateLoss commits even after state has been
   * saved.
   */
  private void transactFragment(Fragment fragment) {

    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.container, fragment);
    transaction.addToBackStack("from_amenities");
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    transaction.commitAllowingStateLoss();
  }
}
