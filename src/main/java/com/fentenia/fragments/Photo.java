/*
 * Runs a driver through a fixed check sequence for one booking: four camera photos in order, a
 * body temperature reading, then a self-declaration checkbox, each sent to a SOAP upload service
 * under the booking number. Tapping a photo tile opens TakeImage with request code 0 to 3;
 * onActivityResult maps the code to a photo type and image view, stages both in the UploadImage
 * singleton, and callServiceUploadPhoto sends the compressed image. The temperature and the
 * declaration go through callServiceSelfDeclaration instead. Each photo response or failure, and
 * each accepted temperature or declaration, calls setStep, whose value gates the next tile, the
 * checkbox and the long-press OK button. While the fragment is shown, the host's DrawerLocker
 * drawer stays disabled.
 */
package com.fentenia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fentenia.R;
import com.fentenia.callbacks.DrawerLocker;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.response.SoapResponseResult;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.ProgressHUD;
import com.fentenia.utils.TakeImage;
import com.fentenia.utils.UploadImage;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Photo#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Photo extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys for the two factory arguments, written in newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Sent as the booking number in every request this fragment makes.
     */
    private String mParam1;
    /**
     * Compared with "REMAINING_PHOTOS" when OK is long-pressed; that value drops the
     * temperature-text check and the move to Amenities.
     */
    private String mParam2;
    /**
     * Host activity, set in onAttach; onResume uses it to set the title to "Photos".
     */
    private HomeTitleChangeListener mListener;
    /**
     * Root view, kept so network callbacks can find image and temperature views after the request
     * returns.
     */
    private View view;
    private CheckBox checkBox;

    /**
     * Progress step, 0 to 6, set only by setStep. Each new fragment starts at 0 whatever
     * "photo_uploaded" holds. Photos unlock in order: self, front, interior, cabin, then
     * temperature, then self-declaration.
     */
    private int step = 0;
    /**
     * Host as DrawerLocker, set only if the host implements it; disables the drawer while this
     * fragment is shown.
     */
    private DrawerLocker lockeListener;
    /**
     * Input for the reading; it is hidden after a successful upload but keeps its text, which the
     * OK handler still checks.
     */
    private EditText edt_body_temperature;
    /**
     * Shows the accepted reading in place of the hidden input.
     */
    private TextView txt_body_temperature;
    /**
     * Fragments are recreated by the framework through this no-argument constructor, so arguments
     * must travel in the Bundle from newInstance.
     */
    public Photo() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *

     * @return A new instance of fragment Photo.
     */
    public static Photo newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields so they survive recreation; onCreate
        // copies them out.
        Photo fragment = new Photo();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the bare constructor has no arguments, and both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the layout, keeps the views that callbacks update later, and wires every tile, the
     * skip button, OK and the checkbox.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_photo, container, false);
        checkBox= view.findViewById(R.id.chk_self_declaration);


        // All four photo tiles and the temperature icon share onClick, which tells them apart by
        // view id.
        view.findViewById(R.id.rl_front_photo).setOnClickListener(this);
        view.findViewById(R.id.rl_cabin_photo).setOnClickListener(this);
        view.findViewById(R.id.rl_interior_photo).setOnClickListener(this);
        view.findViewById(R.id.rl_self_photo).setOnClickListener(this);
        view.findViewById(R.id.img_temperature).setOnClickListener(this);
        edt_body_temperature=view.findViewById(R.id.edt_temperature);
        txt_body_temperature=view.findViewById(R.id.txt_temperature);
        // OK acts only on a long press; no click listener is set on it, so a short tap does
        // nothing.
        view.findViewById(R.id.btn_ok).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_ok:
                        // step 5 or more means the temperature was accepted. In the
                        // remaining-photos case only the checkbox is checked, and the back stack
                        // pops without opening Amenities.
                        if(step>=5 && mParam2.equalsIgnoreCase("REMAINING_PHOTOS"))
                        {
                            if(!checkBox.isChecked())
                            {
                                Toast.makeText(getActivity(),"Please acknowledge self-declaration.",Toast.LENGTH_SHORT).show();
                            }
                            else{
                                // The drawer is re-enabled before leaving, because onAttach and
                                // onResume disabled it.
                                lockeListener.setDrawerEnabled(true);
                                getActivity().getSupportFragmentManager().popBackStack();
                            }


                        }
                        else if(step>=5){
                            // The temperature text is checked again here even though step 5
                            // already implies an accepted reading.
                            if(edt_body_temperature.getText()!=null && !edt_body_temperature.getText().toString().trim().equals(""))
                            {
                                if(!checkBox.isChecked())
                                {
                                    Toast.makeText(getActivity(),"Please acknowledge self-declaration.",Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    lockeListener.setDrawerEnabled(true);
                                    // The pop runs before the new transaction, so Amenities
                                    // replaces the container in place of this fragment.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    // Amenities, then special instructions, whose OK pops both back to the duty.
                                    transactFragment(Amenities.newInstance(mParam1, mParam2));
                                }
                            }
                            else{
                                Toast.makeText(getActivity(),"Please enter your body temperature",Toast.LENGTH_SHORT).show();
                            }

                        }
                        else{
                            // Any step from 0 to 4 lands here.
                            Toast.makeText(getActivity(),"Please upload all photos with body temperature & self declaration",Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        view.findViewById(R.id.btn_skip).setOnClickListener(this);
        // Checking the box sends the declaration only once step reaches 5. Below that, any change
        // shows a toast and forces the box back to unchecked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked && step>=5)
                {
                    try {
                        callServiceSelfDeclaration("Yes","self_declaration");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if(!isChecked && step>=5){
                    Toast.makeText(getActivity(),"Please acknowledge self-declaration.",Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getActivity(),"Please upload all photos with body temperature.",Toast.LENGTH_SHORT).show();
                    // This nested setChecked(false) runs the listener again with isChecked false
                    // and step below 5, so the toast shows a second time; that second setChecked
                    // changes nothing and stops the loop.
                    checkBox.setChecked(false);
                }
            }
        });
        return view;
    }

    /**
     * Throws if the host lacks HomeTitleChangeListener; the drawer is locked as soon as the
     * fragment attaches.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeTitleChangeListener) {
            mListener = (HomeTitleChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof DrawerLocker) {
            lockeListener = (DrawerLocker) context;
            lockeListener.setDrawerEnabled(false);
        }
    }

    /**
     * Clears the host reference and gives the drawer back to the host when the fragment leaves.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        lockeListener.setDrawerEnabled(true);

    }

    /**
     * Sets the title and locks the drawer again on every resume, including the return from the
     * TakeImage activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        mListener.onFragmentLoad("Photos", null);
        if (lockeListener != null) {
            lockeListener.setDrawerEnabled(false);
        }

    }

    /**
     * Dispatches by view id; each photo tile opens the camera only when the previous step is done.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Skipping needs no step; callServiceSkip handles the network check and the server
            // reply.
            case R.id.btn_skip:
                try {
                    callServiceSkip();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The self photo is always allowed; its request code 0 matches case 0 in
            // onActivityResult.
            case R.id.rl_self_photo:
                startCamera(0);
                break;
            case R.id.rl_front_photo:
                // Same as step >= 1. Any later step also passes, so an earlier photo can be
                // retaken and its upload resets step to that lower value.
                if(step==1 || step>1)
                    startCamera(1);
                else
                    Toast.makeText(getActivity(),"Please upload self photo first",Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_interior_photo:
                if(step==2 || step>2)
                    startCamera(2);
                else
                    Toast.makeText(getActivity(),"Please upload front photo first",Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_cabin_photo:
                if(step==3 || step>3)
                    startCamera(3);
                else
                    Toast.makeText(getActivity(),"Please upload interior photo first",Toast.LENGTH_SHORT).show();
                break;
            // The temperature needs step 4, set by the cabin photo upload.
            case R.id.img_temperature:
                if(step == 4 || step > 4)
                {
                    // A lone point, the one entry of this decimal field that is no number, counts as none.
                    if(edt_body_temperature.getText().toString()!=null && !edt_body_temperature.getText().toString().trim().equals("") && !edt_body_temperature.getText().toString().trim().equals(".")) {
                        // The reading must lie strictly between 0 and 1000. For example "36.8" is
                        // sent, while "0" or "1200" shows the ineligibility toast.
                        if((Float.parseFloat(edt_body_temperature.getText().toString())>0) && (Float.parseFloat(edt_body_temperature.getText().toString())<1000)) {
                            try {
                                callServiceSelfDeclaration(edt_body_temperature.getText().toString(),"body_temperature");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            Toast.makeText(getActivity(), "You are not eligible to start the trip", Toast.LENGTH_SHORT).show();
                        }

                    }
                    else{
                        Toast.makeText(getActivity(),"Please enter your body temperature",Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getActivity(),"Please upload interior photo first",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Asks the server to skip the photo sequence for this booking. On success it marks the stored
     * progress complete and leaves the fragment; the step field itself is not changed.
     */
    private void callServiceSkip() throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is shown only after the network check passes; each callback path closes it.
        ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData requestData = new SoapRequestData();
        SharedPreferenceWriter writer = SharedPreferenceWriter.getInstance(getActivity());
        requestData.setToken(writer.getString("token"));
        requestData.setBooking_no(mParam1);
        soapBody.setSkip_Photo(requestData);
        soapEnvelop.setBody(soapBody);
        Call<SoapResponseEnvelope> soapResponseEnvelopeCall = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestSkipPhoto(soapEnvelop);
        soapResponseEnvelopeCall.enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                // Success needs both the request key "Skip_Photo" and status "SUCCESS", compared
                // without regard to case.
                if (response.isSuccessful() && response.body().getBody().getSkip_PhotoResponse().getSkip_PhotoResult().getRequestkey().equalsIgnoreCase("Skip_Photo") && response.body().getBody().getSkip_PhotoResponse().getSkip_PhotoResult().getStatus().equalsIgnoreCase("SUCCESS")) {
                    Toast.makeText(getActivity(), response.body().getBody().getSkip_PhotoResponse().getSkip_PhotoResult().getMessage(), Toast.LENGTH_SHORT).show();
                    ProgressHUD.cancelDialog();
                    lockeListener.setDrawerEnabled(true);
                    // Stores 6, the value setStep writes after the self-declaration, so stored
                    // progress reads as fully done.
                    writer.writeIntValue("photo_uploaded", 6);
                    getActivity().getSupportFragmentManager().popBackStack();

                } else {
                    // An unsuccessful reply has no body, so the dialog closes before the message is read.
                    try {
                        ProgressHUD.cancelDialog();
                        Toast.makeText(getActivity(), response.body().getBody().getSkip_PhotoResponse().getSkip_PhotoResult().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                // A transport failure only closes the dialog; nothing is stored and the fragment
                // stays open.
                ProgressHUD.cancelDialog();
            }
        });
    }
    /**
     * The request code names the photo slot, 0 self to 3 cabin; onActivityResult receives it back
     * unchanged.
     */
    private void startCamera(int requestCode) {
        Intent intent = new Intent(getActivity(), TakeImage.class);
        intent.putExtra("from", "camera");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Acts only on RESULT_OK with a "filePath" extra that points to an existing file. Cancelled
     * captures, missing files and request codes other than 0 to 3 are ignored, and the step is
     * left as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("filePath") != null) {
                File file = new File(data.getStringExtra("filePath"));
                if (file.exists()) {
                    switch (requestCode) {
                        case 0:
                            callServiceWithData("Selfie Uniform", R.id.img_self, data, file);
                            break;
                        case 1:
                            callServiceWithData("Front Photo", R.id.img_front, data, file);
                            break;
                        case 2:
                            callServiceWithData("Interiors with Amenities", R.id.img_interior, data, file);
                            break;
                        case 3:
                            callServiceWithData("Cabin",R.id.img_cabin,data,file);
                            break;
                    }
                }
            }
        }
    }
    /**
     * Maps an upload type to the step it completes and stores that step under "photo_uploaded": 1
     * self, 2 front, 3 interior, 4 cabin, 5 body temperature, 6 self-declaration. The type strings
     * must match those passed from onActivityResult and callServiceSelfDeclaration exactly, or
     * the step does not advance.
     */
    private void setStep(String type) {
        switch (type) {
            case "Selfie Uniform":
                step = 1;
                SharedPreferenceWriter.getInstance(getActivity()).writeIntValue("photo_uploaded",step);
                break;
            case "Front Photo":
                step = 2;
                SharedPreferenceWriter.getInstance(getActivity()).writeIntValue("photo_uploaded",step);
                break;
            case "Interiors with Amenities":
                step = 3;
                SharedPreferenceWriter.getInstance(getActivity()).writeIntValue("photo_uploaded",step);
                break;
            case "Cabin":
                step=4;
                SharedPreferenceWriter.getInstance(getActivity()).writeIntValue("photo_uploaded",step);
                break;
            case "body_temperature":
                step = 5;
                SharedPreferenceWriter.getInstance(getActivity()).writeIntValue("photo_uploaded",step);
                break;
            case "self_declaration":
                step = 6;
                SharedPreferenceWriter.getInstance(getActivity()).writeIntValue("photo_uploaded",step);
                break;
        }

    }

    /**
     * Stages the file, target view id and type in the UploadImage singleton, because the upload
     * callback reads the view and image back from it rather than from these arguments. Any
     * exception from the upload is only printed.
     */
    private void callServiceWithData(String type, int img_id, Intent data, File file) {
        UploadImage.getInstance().setImage(file);
        UploadImage.getInstance().setImage_id(img_id);
        UploadImage.getInstance().setImage_type(type);
        try {
            callServiceUploadPhoto(data.getStringExtra("filePath"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the photo in its tile, removes the placeholder padding and adds a tick icon at the
     * right of the tile. The tile's parent must be a RelativeLayout for the cast to work, and each
     * call adds one more tick view.
     */
    private void setGraphic(int imgViewId, File file) {
        ImageView imageView = view.findViewById(imgViewId);
        Uri filePath = Uri.fromFile(file);
        imageView.setImageURI(filePath);
        imageView.setPadding(0, 0, 0, 0);
        ImageView img_tick = new ImageView(getActivity());
        img_tick.setImageResource(R.drawable.tick1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_10), getResources().getDimensionPixelSize(R.dimen.dp_10));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // setMargins takes pixels, so this right margin is 10 px, not 10 dp.
        params.setMargins(0, 0, 10, 0);
        img_tick.setLayoutParams(params);
        ((RelativeLayout) imageView.getParent()).addView(img_tick);
    }

    /**
     * Only calls through; the fragment keeps no state to save on pause.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Decodes the file, compresses it as JPEG and sends it Base64-encoded under the booking number
     * and photo type, with the data field empty.
     */
    private void callServiceUploadPhoto(String filePath, final String type) throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Quality 20 on the 0 to 100 scale keeps the payload small; the resulting byte count is
        // logged.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, outStream);
        byte[] imByteArray = outStream.toByteArray();
        Log.e("the output is", "" + imByteArray.length);
        // Base64.DEFAULT inserts line breaks into the output; the encoded string goes into the
        // request as is.
        String image_str = Base64.encodeToString(imByteArray, Base64.DEFAULT);
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        final SoapRequestData soapRequestData = new SoapRequestData();
        soapRequestData.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        soapRequestData.setBookingNumber(mParam1);
        soapRequestData.setPhoto_type(type);
        soapRequestData.setImage(image_str);
        soapRequestData.setData("");
        soapBody.setImageUploadData(soapRequestData);
        soapEnvelop.setBody(soapBody);
        Call<SoapResponseEnvelope> images_uploadsCall = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestUploadPhoto(soapEnvelop);
        images_uploadsCall.enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                // Accepted only when the reply parses, its status is "SUCCESS" and its request key
                // is "Upload_Car_Images".
                if (response.isSuccessful() && response.body().getBody() != null && response.body().getBody().getImage_uploadResponseData().getImage_uploadResultData().getStatus().equalsIgnoreCase("SUCCESS") && response.body().getBody().getImage_uploadResponseData().getImage_uploadResultData().getRequestkey().equalsIgnoreCase("Upload_Car_Images")) {
                    SoapResponseResult result = response.body().getBody().getImage_uploadResponseData().getImage_uploadResultData();
                    // The toast joins the staged photo type and the server's message with no
                    // separator.
                    Toast.makeText(getActivity(), UploadImage.getInstance().getImage_type() + result.getMessage(), Toast.LENGTH_SHORT).show();
                    setGraphic(UploadImage.getInstance().getImage_id(), UploadImage.getInstance().getImage());
                    setStep(type);

                } else {
                    // A rejected or unreadable reply still shows the photo and advances the step.
                    // The request data is stored through DatabaseHandler.uploadPhoto, so the
                    // driver is not blocked.
                    setGraphic(UploadImage.getInstance().getImage_id(), UploadImage.getInstance().getImage());
                    DatabaseHandler db = new DatabaseHandler(getActivity());
                    db.uploadPhoto(soapRequestData);
                    setStep(type);
                }
                ProgressHUD.cancelDialog();
            }
            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                // On transport failure the request is stored and the step advances as well, but
                // setGraphic is not called, so the tile shows no preview or tick.
                DatabaseHandler db = new DatabaseHandler(getActivity());
                db.uploadPhoto(soapRequestData);
                setStep(type);
                ProgressHUD.cancelDialog();
            }
        });
    }
    /**
     * Sends the temperature or the declaration through the photo upload endpoint, using the type
     * as the photo type. The step advances only on an accepted reply.
     */
    private void callServiceSelfDeclaration(final String value, final String type) throws Exception {
        if (type.equals("self_declaration") && !ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            // Unchecking here runs the checkbox listener with step 5 or more, which adds the
            // acknowledge toast.
            checkBox.setChecked(false);
            return;

        }
        else if (type.equals("body_temperature") && !ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;

        }

        ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();

        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        final SoapRequestData soapRequestData = new SoapRequestData();
        soapRequestData.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        soapRequestData.setBookingNumber(mParam1);
        soapRequestData.setPhoto_type(type);
        // For the temperature the image field is empty and the reading goes in data. For the
        // declaration both fields carry the value, "Yes" from the checkbox.
        if(type.equals("body_temperature")){
            soapRequestData.setImage("");
        }
        else
            soapRequestData.setImage(value);
        soapRequestData.setData(value);
        soapBody.setImageUploadData(soapRequestData);
        soapEnvelop.setBody(soapBody);
        Call<SoapResponseEnvelope> images_uploadsCall = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestUploadPhoto(soapEnvelop);
        images_uploadsCall.enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {

                // The declaration has its own branches so a failure can uncheck the box and the
                // driver can tick it again.
                if (type.equals("self_declaration")) {
                    if (response.isSuccessful() && response.body()!=null && response.body().getBody() != null && response.body().getBody().getImage_uploadResponseData().getImage_uploadResultData().getStatus().equalsIgnoreCase("SUCCESS") && response.body().getBody().getImage_uploadResponseData().getImage_uploadResultData().getRequestkey().equalsIgnoreCase("Upload_Car_Images")) {
                        Toast.makeText(getActivity(), "Self declaration acknowledged", Toast.LENGTH_SHORT).show();
                        // The box is already checked, so this raises no change event. Disabling it
                        // stops the declaration from being unchecked or sent again.
                        checkBox.setChecked(true);
                        checkBox.setEnabled(false);



                        setStep(type);
                    } else {
                        Toast.makeText(getActivity(), "Please acknowledge self-declaration again", Toast.LENGTH_SHORT).show();
                        checkBox.setChecked(false);
                    }


                } else if (response.isSuccessful() && response.body()!=null && response.body().getBody() != null && response.body().getBody().getImage_uploadResponseData().getImage_uploadResultData().getStatus().equalsIgnoreCase("SUCCESS") && response.body().getBody().getImage_uploadResponseData().getImage_uploadResultData().getRequestkey().equalsIgnoreCase("Upload_Car_Images")) {
                    Toast.makeText(getActivity(), "Breathalyzer Reading uploaded", Toast.LENGTH_SHORT).show();
                    edt_body_temperature.setVisibility(View.GONE);
                    view.findViewById(R.id.img_temperature).setVisibility(View.GONE);
                    txt_body_temperature.setText(value);
                    txt_body_temperature.setVisibility(View.VISIBLE);
                    setStep(type);
                } else {
                    // A rejected reading leaves the input and icon visible, so the same value can
                    // be resent.
                    Toast.makeText(getActivity(), "please upload breathalyzer Reading again", Toast.LENGTH_SHORT).show();

                }
                ProgressHUD.cancelDialog();
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                // A failed call leaves the step unchanged, so the same step can be retried.
                if (type.equals("self_declaration")){
                    Toast.makeText(getActivity(), "Please acknowledge self-declaration again", Toast.LENGTH_SHORT).show();
                    checkBox.setChecked(false);
                }
                else {
                    Toast.makeText(getActivity(), "please upload body temperature again", Toast.LENGTH_SHORT).show();
                }
                ProgressHUD.cancelDialog();
            }
        });
    }

    /**
     * Replaces the shared container and adds the change to the back stack under "from_welcome".
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state.
     */
    private void transactFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack("from_welcome");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
    }
}
