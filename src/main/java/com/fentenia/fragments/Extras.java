/*
 * Collects receipt photos and amounts for trip extras (inter-state tax, toll and parking, tag,
 * RFID and a duty slip) and uploads each one as a Base64 JPEG inside a SOAP request. A section's
 * camera or gallery button launches an activity with a request code from 1 to 5. onActivityResult
 * turns the returned image into a file path, and callServiceWithData parks the details in the
 * UploadImage singleton before callServiceUploadExtras sends them. On a SUCCESS response
 * updateList reads those details back, clears the section's amount, adds an entry to its
 * horizontal list and sets uploadOk, which a long press on submit checks before leaving. A
 * separate chain (serviceCallTNC, showSetTimedDialog, datePicker, serviceNextBooking) checks the
 * next booking and lets the driver request one with a chosen date and time.
 */
package com.fentenia.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentenia.R;
import com.fentenia.adapter.ExtrasListAdapter;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.Duty;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.response.SoapResponseResult;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.ProgressHUD;
import com.fentenia.utils.TakeImage;
import com.fentenia.utils.TimePickerDialogs;
import com.fentenia.utils.UploadImage;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Extras extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys for newInstance's two strings: the first becomes reading (the mode), the second
     * booking_id.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Mode string from the arguments; "REMAINING_EXTRAS" in any case marks backlog mode, while
     * null or any other value sends finishExtras to the bill screen.
     */
    private String reading;
    /**
     * Booking the extras belong to, taken from the arguments or, when there are none, from shared
     * preferences, and sent with every request.
     */
    private String booking_id;
    private RecyclerView interStateList, parkingList, tagList, rfidList, slipList;
    private HomeTitleChangeListener mListener;
    private EditText edtInterState, edtParking, edtTag, edt_rfid;
    private View rootView;
    /**
     * date and time are filled in by datePicker's dialogs, for example "5/03/" plus the year and
     * "9:30", and are read by serviceNextBooking.
     */
    private String date;
    private String time;
    /**
     * Path, type and amount of the last upload started through callServiceWithData; the retry in
     * callServiceUploadExtras reads these rather than its own arguments.
     */
    private String file_path;
    private String file_type;
    private String file_amount;
    /**
     * Set by setDataToList after any successful upload and never cleared here; the submit checks
     * use it to tell "something uploaded" from "nothing uploaded".
     */
    private boolean uploadOk;

    /**
     * Backing lists for the five adapters; setDataToList appends to them in place, so adapters
     * rebuilt in onCreateView for the same fragment instance show the earlier entries again.
     */
    private ArrayList<Duty> interStateItems = new ArrayList<>();
    private ArrayList<Duty> parkingItems = new ArrayList<>();
    private ArrayList<Duty> tagItems = new ArrayList<>();
    private ArrayList<Duty> rfidItems = new ArrayList<>();
    private ArrayList<Duty> slipItems = new ArrayList<>();

    /**
     * The two values picConst can take besides its empty start.
     */
    private static final String GALLERY = "gallery";
    private static final String CAMERA = "camera";
    /**
     * Static, so it is shared by every instance and outlives the fragment; startCamera and
     * openGallery set it before launching so onActivityResult knows how to read the returned
     * Intent.
     */
    private static String picConst = "";

    public Extras() {
        // Required empty public constructor
    }

    /**
     * param1 is the mode stored in reading and param2 the booking id.
     */
    public static Extras newInstance(String param1, String param2) {
        Extras fragment = new Extras();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments reading stays null, so the fragment runs in the normal, non-backlog
        // mode.
        if (getArguments() != null) {
            reading = getArguments().getString(ARG_PARAM1);
            booking_id = getArguments().getString(ARG_PARAM2);
        } else {
            booking_id = SharedPreferenceWriter.getInstance(getActivity()).getString("booking_id");
        }
        // finishExtras later calls removeCallbacks on this same UploadImage singleton.
        UploadImage.getInstance().uploadPhotos(booking_id, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_extras, container, false);
        interStateList = rootView.findViewById(R.id.inter_state_list);
        parkingList = rootView.findViewById(R.id.parking_list);
        tagList = rootView.findViewById(R.id.tag_list);
        rfidList = rootView.findViewById(R.id.rfid_list);
        slipList = rootView.findViewById(R.id.slip_list);
        // Each section's list scrolls horizontally.
        interStateList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        parkingList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        tagList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rfidList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        slipList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Every section has a camera button and a button whose id ends in _gl that takes the
        // gallery path; all of them are routed to onClick.
        rootView.findViewById(R.id.img_inter_state).setOnClickListener(this);
        rootView.findViewById(R.id.img_inter_state_gl).setOnClickListener(this);
        rootView.findViewById(R.id.img_parking).setOnClickListener(this);
        rootView.findViewById(R.id.img_parking_gl).setOnClickListener(this);
        rootView.findViewById(R.id.img_tag).setOnClickListener(this);
        rootView.findViewById(R.id.img_tag_gl).setOnClickListener(this);
        rootView.findViewById(R.id.img_rfid).setOnClickListener(this);
        rootView.findViewById(R.id.img_rfid_gl).setOnClickListener(this);
        rootView.findViewById(R.id.img_slip).setOnClickListener(this);
        rootView.findViewById(R.id.img_slip_gl).setOnClickListener(this);

        // Guest name and last meter reading both come from the locally stored duty for booking_id.
        Duty mProfile = new DatabaseHandler(getActivity()).getDuty(booking_id);
        ((TextView) rootView.findViewById(R.id.txt_guest_name)).setText(mProfile.getGuest_name());
        edtInterState = rootView.findViewById(R.id.edt_inter_state);
        edtParking = rootView.findViewById(R.id.edt_parking);
        edtTag = rootView.findViewById(R.id.edt_tag);
        edt_rfid = rootView.findViewById(R.id.edt_rfid);

        // %d formats the stored meter reading as a whole number, so 45210 gives "Last meter
        // reading 45210".
        Duty mDuty = new DatabaseHandler(getActivity()).getDuty(booking_id);
        ((TextView) rootView.findViewById(R.id.txt_last_reading)).setText(String.format(Locale.getDefault(), "Last meter reading %d", mDuty.getMeterReading()));

        // The adapters wrap the same lists setDataToList appends to, so its notifyDataSetChanged
        // is enough to show new entries.
        interStateList.setAdapter(new ExtrasListAdapter(interStateItems));
        parkingList.setAdapter(new ExtrasListAdapter(parkingItems));
        tagList.setAdapter(new ExtrasListAdapter(tagItems));
        rfidList.setAdapter(new ExtrasListAdapter(rfidItems));
        slipList.setAdapter(new ExtrasListAdapter(slipItems));

        // Submit reacts only to a long press.
        rootView.findViewById(R.id.btn_submit).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_submit:
                        // Backlog mode with at least one upload and no amount pending just pops
                        // one back stack entry; because this branch is tested first, the next
                        // branch reaches finishExtras only outside backlog mode.
                        if (reading != null && reading.equalsIgnoreCase("REMAINING_EXTRAS") && uploadOk && edtParking.getText().toString().trim().isEmpty() && edtInterState.getText().toString().trim().isEmpty()
                                 && edt_rfid.getText().toString().trim().isEmpty() && edtTag.getText().toString().trim().isEmpty()) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else if (uploadOk && edtParking.getText().toString().trim().isEmpty() && edtInterState.getText().toString().trim().isEmpty()
                                 && edt_rfid.getText().toString().trim().isEmpty() && edtTag.getText().toString().trim().isEmpty()) {
                            // Something was uploaded and nothing is pending, so the screen is left
                            // through finishExtras.
                            finishExtras();
                        } else if (edtParking.getText().toString().trim().isEmpty() && edtInterState.getText().toString().trim().isEmpty()
                                 && edtTag.getText().toString().trim().isEmpty() && edt_rfid.getText().toString().trim().isEmpty()) {
                            // Nothing uploaded and nothing typed: ask whether to carry on without
                            // extras.
                            dialogWindow(rootView);
                        } else {
                            // An amount is typed but its photo was not uploaded; a field is
                            // cleared only by a successful upload, so it stays filled until then.
                            Toast.makeText(getActivity(), "Please click Photos to upload data on the Server or clear the amount", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement HomeTitleChangeListener; onResume calls it without a
        // null check.
        if (context instanceof HomeTitleChangeListener) {
            mListener = (HomeTitleChangeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so onResume may only run while the fragment is attached.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the host's title to "Extras" each time the fragment comes to the front.
        mListener.onFragmentLoad("Extras", null);
    }

    @Override
    public void onClick(View view) {
        // Request codes tie a picture to its section: 1 is inter-state, 2 toll and parking, 3 tag,
        // 4 RFID and 5 slip, and onActivityResult maps them back. Every section but the slip needs
        // its amount typed first, since that text is sent with the photo.
        switch (view.getId()) {
            case R.id.img_inter_state:
                if (!edtInterState.getText().toString().trim().isEmpty()) {
                    startCamera(1);
                } else {
                    Toast.makeText(getActivity(), "Please enter Inter State Tax amount", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_inter_state_gl:
                if (!edtInterState.getText().toString().trim().isEmpty()) {
                    openGallery(1);
                } else {
                    Toast.makeText(getActivity(), "Please enter Inter State Tax amount", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_parking:
                if (!edtParking.getText().toString().trim().isEmpty()) {
                    startCamera(2);
                } else {
                    Toast.makeText(getActivity(), "Please enter Parking Tax amount", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_parking_gl:
                if (!edtParking.getText().toString().trim().isEmpty()) {
                    openGallery(2);
                } else {
                    Toast.makeText(getActivity(), "Please enter Parking Tax amount", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_rfid:
                if (!edt_rfid.getText().toString().trim().isEmpty()) {
                    startCamera(4);
                } else {
                    Toast.makeText(getActivity(), "Please enter the RFID amount", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_rfid_gl:
                if (!edt_rfid.getText().toString().trim().isEmpty()) {
                    openGallery(4);
                } else {
                    Toast.makeText(getActivity(), "Please enter the RFID amount", Toast.LENGTH_SHORT).show();
                }
                break;
            // The slip has no amount field; its upload sends "0".
            case R.id.img_slip:
                startCamera(5);
                break;
            case R.id.img_slip_gl:
                openGallery(5);
                break;
            case R.id.img_tag:
                if (!edtTag.getText().toString().trim().isEmpty()) {
                    startCamera(3);
                } else {
                    Toast.makeText(getActivity(), "Please enter the FAST TAG amount", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_tag_gl:
                if (!edtTag.getText().toString().trim().isEmpty()) {
                    openGallery(3);
                } else {
                    Toast.makeText(getActivity(), "Please enter the FAST TAG amount", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: TakeImage returns the saved image's path in the "filePath" extra. A
        // missing path or a file that does not exist is skipped without any message.
        if (resultCode == Activity.RESULT_OK && picConst.equals(CAMERA)) {
            if (data.getStringExtra("filePath") != null) {
                File mFile = new File(data.getStringExtra("filePath"));
                if (mFile.exists()) {
                    // requestCode is the section code passed to startActivityForResult; any other
                    // code does nothing.
                    switch (requestCode) {
                        case 1:
                            // The amount is passed to the upload. Its field is cleared once the
                            // upload succeeds (updateList); the submit checks treat an empty field
                            // as "nothing pending".
                            callServiceWithData("InterState", R.id.img_inter_state, data.getStringExtra("filePath"), mFile, edtInterState.getText().toString());
                            break;
                        case 2:
                            callServiceWithData("Toll & Parking", R.id.img_parking, data.getStringExtra("filePath"), mFile, edtParking.getText().toString());
                            break;
                        case 3:
                            callServiceWithData("Fast Tag", R.id.img_tag, data.getStringExtra("filePath"), mFile, edtTag.getText().toString());
                            break;
                        case 4:
                            callServiceWithData("RFID", R.id.img_rfid, data.getStringExtra("filePath"), mFile, edt_rfid.getText().toString());
                            break;
                        case 5:
                            // Slip uploads carry a fixed amount of "0".
                            callServiceWithData("DutySlip", R.id.img_slip, data.getStringExtra("filePath"), mFile, "0");
                            break;
                    }
                }
            }
        }
        // Gallery result: the picked content Uri is resolved to a file path through MediaStore's
        // DATA column. picConst holds one value at a time, so at most one of these two branches
        // runs.
        if (resultCode == Activity.RESULT_OK && picConst.equals(GALLERY)) {
            Uri chosenUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // A picked item the resolver cannot query gives no cursor or no row, and then no path.
            Cursor cursor = getActivity().getContentResolver().query(chosenUri, filePathColumn, null, null, null);
            String picturePath = null;
            // moveToFirst is false for an empty cursor, which leaves picturePath null and skips
            // the upload.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            }
            // Closed whether or not a row was read.
            if (cursor != null) cursor.close();
            if (picturePath != null) {
                File mFile = new File(picturePath);
                if (mFile.exists()) {
                    switch (requestCode) {
                        case 1:
                            callServiceWithData("InterState", R.id.img_inter_state, picturePath, mFile, edtInterState.getText().toString());
                            break;
                        case 2:
                            callServiceWithData("Toll & Parking", R.id.img_parking, picturePath, mFile, edtParking.getText().toString());
                            break;
                        case 3:
                            callServiceWithData("Fast Tag", R.id.img_tag, picturePath, mFile, edtTag.getText().toString());
                            break;
                        case 4:
                            callServiceWithData("RFID", R.id.img_rfid, picturePath, mFile, edt_rfid.getText().toString());
                            break;
                        case 5:
                            callServiceWithData("DutySlip", R.id.img_slip, picturePath, mFile, "0");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Not cancellable, so the driver must choose. "Yes" leaves without extras through finishExtras();
     * "no" stays on this screen.
     */
    public void dialogWindow(View view) {
        // Reuses the dialog_trip layout and fills it with the no-upload title and message.
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_trip);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.message)).setText(R.string.no_upload);
        ((TextView) dialog.findViewById(R.id.title)).setText(R.string.to_upload);
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If finishExtras throws, the stack trace is printed and the dialog stays open.
                try {
                    finishExtras();
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Stores the image, section id, type, amount and path in the UploadImage singleton first,
     * because the asynchronous success callback reads them back from there rather than from this
     * call's arguments.
     */
    private void callServiceWithData(String type, int id, String path, File mFile, String amount) {
        UploadImage.getInstance().setImage(mFile);
        UploadImage.getInstance().setImage_id(id);
        UploadImage.getInstance().setImage_type(type);
        UploadImage.getInstance().setAmount(amount);
        UploadImage.getInstance().setFile_path(mFile.getPath());
        try {
            callServiceUploadExtras(path, type, amount, false);
            // Recorded only if the call returned without throwing. enqueue returns at once, so
            // these are set before the response arrives and the retry path reads this upload's
            // values. With no network the call only shows a toast, yet the values are still
            // stored.
            file_path = path;
            file_type = type;
            file_amount = amount;
        } catch (Exception e) {
            // An image that cannot be decoded fails before the upload is sent.
            ProgressHUD.cancelDialog();
            e.printStackTrace();
        }
    }

    /**
     * Runs on a SUCCESS response with the details kept in UploadImage; the cleared amount field is
     * what lets the submit checks pass.
     */
    private void updateList(int id, String rate, File file, String path) {
        switch (id) {
            // Inter-state and toll and parking stay open for more uploads and add one entry each
            // time.
            case R.id.img_inter_state:
                edtInterState.setText("");
                setDataToList(interStateList, path, rate, interStateItems);
                break;
            case R.id.img_parking:
                edtParking.setText("");
                setDataToList(parkingList, path, rate, parkingItems);
                break;
            // Tag, RFID and slip hide their input rows after one successful upload, so each of
            // these sections takes a single picture.
            case R.id.img_tag:
                edtTag.setText("");
                edtTag.setVisibility(View.GONE);
                rootView.findViewById(id).setVisibility(View.GONE);
                rootView.findViewById(R.id.tag_layout).setVisibility(View.GONE);
                setDataToList(tagList, path, rate, tagItems);
                break;
            case R.id.img_rfid:
                edt_rfid.setText("");
                edt_rfid.setVisibility(View.GONE);
                rootView.findViewById(id).setVisibility(View.GONE);
                rootView.findViewById(R.id.rfid_layout).setVisibility(View.GONE);
                setDataToList(rfidList, path, rate, rfidItems);
                break;
            case R.id.img_slip:
                rootView.findViewById(R.id.txt_slip).setVisibility(View.GONE);
                rootView.findViewById(id).setVisibility(View.GONE);
                rootView.findViewById(R.id.slip_layout).setVisibility(View.GONE);
                setDataToList(slipList, path, rate, slipItems);
                break;
        }
    }

    /**
     * Appends one Duty whose package holds the file path and whose rate holds the amount; for
     * example path P with amount "150" adds an entry (P, "150"). A list hidden as GONE becomes
     * visible with its first entry.
     */
    private void setDataToList(RecyclerView recyclerView, String path, String rate, ArrayList<Duty> items) {
        Duty mDuty = new Duty();
        mDuty.setPackage(path);
        mDuty.setRate(rate);
        items.add(mDuty);
        if (recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
        // A successful upload in any section sets this.
        uploadOk = true;
    }

    // On failure the upload is retried once without the image, using the last stored file data
    private void callServiceUploadExtras(String file_path, String file_type, String file_amount, boolean isRetry) throws Exception {
        // Without a network only a toast is shown; no request and no retry follow.
        if (ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            // The progress dialog opens before decoding; if decoding throws, the catch in
            // callServiceWithData closes it.
            ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
            // The file is decoded and re-encoded as a JPEG at quality 80, then as Base64 with the
            // DEFAULT flags, which break the output into lines.
            Bitmap bm = BitmapFactory.decodeFile(file_path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] b = baos.toByteArray();
            Log.e("the output is", b.length + "");
            String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            SoapEnvelop envelop = new SoapEnvelop();
            SoapBody body = new SoapBody();
            SoapRequestData data = new SoapRequestData();
            // The request carries the session token from shared preferences, the booking id, a
            // type label such as "Toll & Parking", the image and the amount.
            data.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
            data.setBookingNumber(booking_id);
            data.setType(file_type);
            // Set only on the single retry: the same type and amount go out with an empty image.
            // Every failure branch checks !isRetry, so a failed retry ends without another
            // attempt.
            if (isRetry) {
                data.setImage("");
            } else {
                data.setImage(encodedImage);
            }
            data.setAmount(file_amount);
            body.setExtras_Upload(data);
            envelop.setBody(body);
            // Retrofit's enqueue sends the request asynchronously; on Android its callbacks run
            // later on the main thread.
            ClientConnection.getInstance()
                    .createService(HttpLoggingInterceptor.Level.NONE)
                    .requestExtras(envelop).enqueue(new Callback<SoapResponseEnvelope>() {
                @Override
                public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                    // Success needs a successful HTTP response with an Extras_Upload result whose
                    // status is SUCCESS and whose request key is Extras_Upload; every other
                    // outcome gets one retry when isRetry is false.
                    if (response.isSuccessful() && response.body().getBody().getExtras_UploadData() != null && response.body().getBody().getExtras_UploadData().getExtrasUploadResult() != null) {
                        if (response.isSuccessful() && response.body().getBody().getExtras_UploadData() != null && response.body().getBody().getExtras_UploadData().getExtrasUploadResult() != null) {
                            SoapResponseResult result = response.body().getBody().getExtras_UploadData().getExtrasUploadResult();
                            if (result.getStatus() != null && result.getStatus().equalsIgnoreCase("SUCCESS") && result.getRequestkey() != null && result.getRequestkey().equalsIgnoreCase("Extras_Upload")) {
                                // Section, amount, file and path come from UploadImage, as stored
                                // by the latest callServiceWithData.
                                updateList(UploadImage.getInstance().getImage_id(), UploadImage.getInstance().getAmount(), UploadImage.getInstance().getImage(), UploadImage.getInstance().getFile_path());
                            } else {
                                if (!isRetry) {
                                    try {
                                        callServiceUploadExtras(Extras.this.file_path, Extras.this.file_type, Extras.this.file_amount, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            if (!isRetry) {
                                try {
                                    callServiceUploadExtras(Extras.this.file_path, Extras.this.file_type, Extras.this.file_amount, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        if (!isRetry) {
                            try {
                                callServiceUploadExtras(Extras.this.file_path, Extras.this.file_type, Extras.this.file_amount, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Closes the progress dialog after every response, whether or not a retry was
                    // started.
                    ProgressHUD.cancelDialog();
                }

                @Override
                public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                    // A transport failure also closes the dialog and gets the same single retry.
                    ProgressHUD.cancelDialog();
                    if (!isRetry) {
                        try {
                            callServiceUploadExtras(Extras.this.file_path, Extras.this.file_type, Extras.this.file_amount, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the activity's container with the given fragment and adds a back stack entry named
     * "from_welcome". commitAllowingStateLoss lets the commit run even after the activity has
     * saved its state, and the change can then be lost if that state is restored.
     */
    private void transactFragment(Fragment fragment) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.addToBackStack("from_welcome");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    /**
     * Launches TakeImage with "from" set to "camera"; value becomes the request code, which comes
     * back to this fragment's onActivityResult.
     */
    private void startCamera(int value) {
        picConst = CAMERA;
        Intent mIntent = new Intent(getActivity(), TakeImage.class);
        mIntent.putExtra("from", CAMERA);
        startActivityForResult(mIntent, value);
    }

    /**
     * ACTION_PICK on external images returns the chosen image's content Uri as the result's data.
     */
    private void openGallery(int value) {
        picConst = GALLERY;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, value);
    }

    /**
     * Stops UploadImage's pending callbacks and restores the navigation items. A finished trip then
     * shows its approximate bill; the backlog mode pops every back stack entry, since a null name
     * with POP_BACK_STACK_INCLUSIVE removes all of them.
     */
    private void finishExtras() {
        UploadImage.getInstance().removeCallbacks();
        showItem();
        if (!"REMAINING_EXTRAS".equalsIgnoreCase(reading)) transactFragment(Bill_copy.newInstance(reading, booking_id));
        else getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Makes logout, amenities, photos and extras visible again in the drawer menu.
     */
    private void showItem() {
        // Expects the host layout to hold a NavigationView with the id nav_view.
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.logout).setVisible(true);
        nav_Menu.findItem(R.id.amenities).setVisible(true);
        nav_Menu.findItem(R.id.photos).setVisible(true);
        nav_Menu.findItem(R.id.extras).setVisible(true);
    }

    /**
     * Asks the server for the booking's next-trip status (TNC_Status) and routes on the answer.
     * Only the booking number is sent, with no token.
     */
    public void serviceCallTNC() throws Exception {
        if (ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            SoapEnvelop envelop = new SoapEnvelop();
            SoapBody body = new SoapBody();
            SoapRequestData data = new SoapRequestData();
            data.setBookingNo(booking_id);
            body.setTncStatus(data);
            envelop.setBody(body);
            ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestCheckTNC(envelop).enqueue(new Callback<SoapResponseEnvelope>() {
                @Override
                public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                    // Only this branch closes the progress dialog.
                    if (response.isSuccessful() && response.body().getBody().getTncStatusResponse() != null && response.body().getBody().getTncStatusResponse().getTncStatusResult() != null) {
                        SoapResponseResult mResult = response.body().getBody().getTncStatusResponse().getTncStatusResult();
                        DatabaseHandler handler = new DatabaseHandler(getActivity());
                        if (mResult.getStatus() != null && mResult.getRequestkey() != null && mResult.getStatus().equalsIgnoreCase("SUCCESS") && mResult.getRequestkey().equalsIgnoreCase("TNC_Status")) {
                            // Both available and no_time need at least one current duty. The first
                            // duty opens in TNC, its booking number is stored as tnc_booking_no
                            // and it is saved to the local database.
                            if (mResult.getBooking_status() != null && mResult.getBooking_status().equalsIgnoreCase("available") && mResult.getCurrentDuties().size() > 0) {
                                transactFragment(TNC.newInstance(mResult.getCurrentDuties().get(0), "available"));
                                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_status", "available");
                                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("tnc_booking_no", mResult.getCurrentDuties().get(0).getBooking_number());
                                handler.addDuties(mResult.getCurrentDuties().get(0));
                            } else if (mResult.getBooking_status() != null && mResult.getBooking_status().equalsIgnoreCase("no_time") && mResult.getCurrentDuties().size() > 0) {
                                transactFragment(TNC.newInstance(mResult.getCurrentDuties().get(0), "no_time"));
                                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("tnc_booking_no", mResult.getCurrentDuties().get(0).getBooking_number());
                                handler.addDuties(mResult.getCurrentDuties().get(0));
                                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_status", "no_time");
                            } else if (mResult.getBooking_status() != null && mResult.getBooking_status().equalsIgnoreCase("no_booking")) {
                                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_status", "no_booking");
                                showSetTimedDialog();
                            } else {
                                // Any other status, or available or no_time with an empty duty
                                // list, ends here.
                                Toast.makeText(getContext(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Status not SUCCESS or request key not TNC_Status: shows the server's
                            // message when there is one.
                            Toast.makeText(getActivity(), mResult.getMessage() != null ? mResult.getMessage() : "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        }
                        ProgressHUD.cancelDialog();
                    }
                }

                @Override
                public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                    try {
                        // getContext() is null once the fragment is detached, and Toast then
                        // throws; the catch keeps that exception inside the callback.
                        Toast.makeText(getContext(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    ProgressHUD.cancelDialog();
                }
            });
        } else {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reuses dialog_trip and cannot be cancelled, so the driver must pick yes, which opens the
     * date and time pickers, or no.
     */
    private void showSetTimedDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_trip);
        ((TextView) dialog.findViewById(R.id.title)).setText("Set Time");
        ((TextView) dialog.findViewById(R.id.message)).setText("No next booking available, Please ask to the customer for next booking");
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.setCancelable(false);
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                datePicker();
            }
        });
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // No clears the trip state in shared preferences (the location and running flags,
                // booking status and both booking ids) and then pops every back stack entry.
                SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("location_out", false);
                SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("is_trip_running", false);
                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("tnc_booking_no", "");
                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_status", "");
                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("booking_id", "");
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        dialog.show();
    }

    private void datePicker() {
        // The current moment is the earliest date that can be picked and the time picker's
        // starting point.
        final Calendar myCalendar = Calendar.getInstance();
        myCalendar.add(Calendar.YEAR, 0);
        int mYear = myCalendar.get(Calendar.YEAR);
        int mMonth = myCalendar.get(Calendar.MONTH);
        int mDayOfMonth = myCalendar.get(Calendar.DAY_OF_MONTH);
        final TimePickerDialogs timePickerDialog = new TimePickerDialogs(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view1, int hourOfDay, int minute) {
                // Minutes pass when their remainder modulo 15 is 0 to 4: 30 and 47 pass
                // (remainders 0 and 2), while 40 fails (remainder 10).
                int remains = minute % 15;
                if (remains == 0 || remains == 1 || remains == 2 || remains == 3 || remains == 4) {
                    // Only a zero minute is padded: 9:30 gives "9:30" and 14:00 gives "14:00".
                    time = hourOfDay + ":" + (minute == 0 ? "00" : minute);
                    try {
                        // The progress dialog opened here is closed by serviceNextBooking's
                        // callbacks.
                        ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();
                        serviceNextBooking();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please select time in the multiple of 15", Toast.LENGTH_LONG).show();
                    // A rejected time starts again from the date picker; posting lets the current
                    // dialog callback finish first.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            datePicker();
                        }
                    });
                }
            }
        }, myCalendar.getTime().getHours(), myCalendar.getTime().getMinutes(), true);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                // Posting defers opening the time picker until the date dialog's callback has
                // returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // month is zero-based, so index 2 gives "03"; the day is not padded, so
                        // day 5 gives "5/03/" followed by the year.
                        String[] monthDigits = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
                        date = dayOfMonth + "/" + monthDigits[month] + "/" + year;
                        timePickerDialog.show();
                    }
                });

            }
        }, mYear, mMonth, mDayOfMonth);
        // Dates before the current moment cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(myCalendar.getTime().getTime());
        datePickerDialog.show();
    }

    /**
     * Sends the chosen date and time, together with the token and booking number, to create the
     * next booking.
     */
    private void serviceNextBooking() throws Exception {
        if (ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            SoapEnvelop envelop = new SoapEnvelop();
            SoapBody body = new SoapBody();
            SoapRequestData data = new SoapRequestData();
            data.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
            data.setBookingNo(booking_id);
            data.setPickupdate(date);
            data.setPickuptime(time);
            body.setTncCreateBooking(data);
            envelop.setBody(body);
            ClientConnection.getInstance()
                    .createService(HttpLoggingInterceptor.Level.NONE)
                    .requestUpdateTimeDateTNC(envelop).enqueue(new Callback<SoapResponseEnvelope>() {
                @Override
                public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                    if (response.isSuccessful() && response.body().getBody().getTncCreateBookingResponse() != null && response.body().getBody().getTncCreateBookingResponse().getTncCreateBookingResult() != null) {
                        SoapResponseResult mResult = response.body().getBody().getTncCreateBookingResponse().getTncCreateBookingResult();
                        // On SUCCESS the server message is shown and serviceCallTNC runs again, so
                        // the new status decides the next screen.
                        if (mResult.getStatus() != null && mResult.getStatus().equalsIgnoreCase("SUCCESS")) {
                            Toast.makeText(getContext(), mResult.getMessage() != null ? mResult.getMessage() : "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                            try {
                                serviceCallTNC();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getContext(), mResult.getMessage() != null ? mResult.getMessage() : "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        }
                        // Closes the dialog opened in onTimeSet; this line is reached only when
                        // the response carries a result.
                        ProgressHUD.cancelDialog();
                    }
                }

                @Override
                public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                    try {
                        Toast.makeText(getContext(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    ProgressHUD.cancelDialog();
                }
            });
        } else {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }
}
