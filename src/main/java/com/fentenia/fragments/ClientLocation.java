/*
 * Shows the pickup map for one booking. On creation it loads the stored duty for the booking id
 * from the local database, derives the address, contact, name and a parsed pickup date and time
 * from it, and starts a photo upload for that booking. Once the map is ready and a location
 * permission is held, a destination flag is placed from the duty's coordinates. Each location
 * update records the position, moves a current-position marker and fits the camera around both
 * markers. A long press on the reach button sends a "Reached pickup point" status using the last
 * location, and on success clears the back stack and opens StartTrip. The host activity must
 * implement HomeTitleChangeListener.
 */
package com.fentenia.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fentenia.R;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.callbacks.MyLocationListener;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.network.ClientConnection;
import com.fentenia.response.Duty;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.response.SoapResponseResult;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.ProgressHUD;
import com.fentenia.utils.TripStatus;
import com.fentenia.utils.UploadImage;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class ClientLocation extends Fragment implements OnMapReadyCallback, MyLocationListener {

    /**
     * Only this request code is acted on in onActivityResult, where RESULT_OK re-runs onMapReady
     * with the stored map.
     */
    public static final int REQUEST_CHECK_SETTINGS = 55;

    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Passed to requestPermissions in onMapReady and matched again in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 111;
    /**
     * Argument keys: param1 carries reading and param2 carries the booking id, as written by
     * newInstance and read in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Only handed on to StartTrip.newInstance after the reach status is sent.
     */
    private String reading;
    private Duty duty;
    private GoogleMap googleMap;
    private Menu menu;
    private HomeTitleChangeListener mListener;
    /**
     * Taken from the arguments, or from shared preferences when there are none. It keys the duty
     * lookup, photo upload, reach recording and trip status call.
     */
    private String booking_id;
    private Bundle bundle;
    private String location;

    /**
     * Starts empty, so the contact view shows nothing when no duty is stored.
     */
    private String contact = "";

    private String pickup_date;
    private String formated_time;
    private String name;

    /**
     * Pickup moment parsed from the duty's date and time. It stays null when no duty exists or
     * parsing fails, and minutesToPickup reads it.
     */
    private Date pickupDate;

    /**
     * Removed and re-added on every location update, so at most one current-position marker is on
     * the map.
     */
    Marker currLocationMarker;
    LatLng latLng;
    /**
     * Last fix from onLocationUpdate. tripStatus needs it to be non-null with a non-zero latitude,
     * and its time is the base for the stored OTP expiry.
     */
    private Location myLocation;
    Marker destinationMarker;
    private SupportMapFragment supportMapFragment;
    /**
     * Kept across onCreateView calls, so a recreated view reuses the first inflated layout instead
     * of inflating again.
     */
    View view;

    public static ClientLocation newInstance(String reading, String booking_id) {
        ClientLocation fragment = new ClientLocation();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, reading);
        args.putString(ARG_PARAM2, booking_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            reading = getArguments().getString(ARG_PARAM1);
            booking_id = getArguments().getString(ARG_PARAM2);
        } else {
            // With no arguments, the booking id last written to shared preferences is used
            // instead.
            booking_id = SharedPreferenceWriter.getInstance(getActivity()).getString("booking_id");
        }

        // If no duty is stored for booking_id, duty and all the fields derived from it stay null.
        // onMapReady checks duty; tripStatus reads it, and is reached only with a pickup date from it.
        if (new DatabaseHandler(getActivity()).getDuty(booking_id) != null) {
            // The duty is read a second time here; the result of the check above is not kept.
            duty = new DatabaseHandler(getActivity()).getDuty(booking_id);
            // The address is shown on two lines: the city, then the pickup place.
            location = duty.getCity() + "\n" + duty.getPickup_place();
            contact = duty.getGuest_mobile();
            name = duty.getGuest_name();
            // Keeps only the text before the first space, so a date followed by a time yields just
            // the date, which is later parsed as dd/MM/yyyy.
            pickup_date = duty.getPickup_date().split(" ")[0];
            // Turns the stored "hrs" separator into a colon, for example "14hrs30" becomes
            // "14:30", so that HH:mm can parse it.
            String pickupTime = duty.getPickup_time().replace("hrs", ":");

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

            try {

                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                // Reformats the time to 12-hour form, for example "14:30" becomes "02:30 PM" in an
                // English locale.
                formated_time = displayFormat.format(format.parse(pickupTime));
                pickupDate = simpleDateFormat.parse(pickup_date + " " + pickupTime);
            } catch (Exception e) {
                System.out.println("Excep" + e);
            }
        }

        // Runs on every create of this fragment, for whatever booking id was resolved above.
        UploadImage.getInstance().uploadPhotos(booking_id, getActivity());
    }

    /**
     * Converts the millisecond gap to whole minutes, truncating toward zero, so 20 min 30 s ahead
     * gives 20 and a passed pickup gives a negative value. A null pickupDate makes this throw.
     */
    private long minutesToPickup() {

        return TimeUnit.MILLISECONDS.toMinutes(pickupDate.getTime() - System.currentTimeMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_client_location, container, false);
        }
        TextView txt_pickup_name = view.findViewById(R.id.txt_client_address);
        txt_pickup_name.setText(SharedPreferenceWriter.getInstance(getActivity()).getString("pick_up"));
        // The map fragment lives in this fragment's child manager. getMapAsync later calls
        // onMapReady with the map.
        supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.navigation_map);
        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(this);
        }



        ((TextView) view.findViewById(R.id.txt_client_address)).setText(location);
        ((TextView) view.findViewById(R.id.txt_client_contact)).setText(contact);
        ((TextView) view.findViewById(R.id.txt_client_name)).setText(name);
        ((TextView) view.findViewById(R.id.txt_pickup_time)).setText(String.format("Pickup Time %s %s", pickup_date, formated_time));

        View btn_reach = view.findViewById(R.id.btn_reach);
        btn_reach.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Any value up to 15 is accepted, including negatives after the pickup time,
                    // so 15 proceeds and 16 shows the toast.
                    if (minutesToPickup() <= 15) {
                        tripStatus("Reached pickup point");
                    } else {
                        Toast.makeText(getActivity(), "Reach before 15 minute only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without this listener fails immediately, so onPause, onResume and
        // onDestroy can call mListener without a null check.
        if (context instanceof HomeTitleChangeListener) {
            mListener = (HomeTitleChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        // The listener receives null here and this fragment on resume, so the host holds a
        // reference only while the fragment is resumed.
        mListener.onFragmentLoad("Location Out", null);
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Hides the SOS item that onPrepareOptionsMenu made visible, using the menu saved there.
        if (menu != null) {
            if (menu.findItem(R.id.sos) != null) {
                menu.findItem(R.id.sos).setVisible(false);
            }
        }
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        mListener.onFragmentLoad("Location Out", this);
        super.onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // Saved so that onDetach can hide the SOS item again.
            this.menu = menu;
            if (menu.findItem(R.id.sos) != null) {
                menu.findItem(R.id.sos).setVisible(true);
            }
            super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Either fine or coarse location is enough to proceed.
        boolean isLocationPermissionAvailable = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (isLocationPermissionAvailable) {
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            googleMap.getUiSettings().setMapToolbarEnabled(true);

            // The destination marker is added only when a duty is stored and both coordinates
            // are non-empty. Non-numeric text makes Double.parseDouble throw.
            if (duty != null && duty.getService_location_lat() != null && !duty.getService_location_lat().equalsIgnoreCase("") && duty.getService_location_long() != null && !duty.getService_location_long().equalsIgnoreCase("")) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(Double.parseDouble(duty.getService_location_lat()), Double.parseDouble(duty.getService_location_long())));
                markerOptions.title("Destination");
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.flag));

                // Kept so that onLocationUpdate can include the destination in the camera bounds.
                destinationMarker = googleMap.addMarker(markerOptions);

            } else {
                // Also shown when no duty was found for the booking.
                Toast.makeText(getActivity(), "No pickup geo location found", Toast.LENGTH_SHORT).show();
            }

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // This branch runs when the user denied before and an explanation is due; it opens the
            // app's system settings page.
            Toast.makeText(getActivity(),
                    "Location permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
                    "package", getActivity().getPackageName(), null));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(i, 123);
        } else {
            // onRequestPermissionsResult re-runs onMapReady for this code when permission was
            // granted or a denial may still be explained, never after a denial for good.
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // The two grant results match the two permissions requested, and either grant is
            // enough. Because && binds tighter than ||, a pending rationale alone also re-runs
            // onMapReady.
            case LOCATION_PERMISSION_REQUEST_CODE:
                // A refusal for good (or while another request is open) answers a new request at
                // once, so asking again from here would never end.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) || grantResults.length == 2
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED))
                    onMapReady(googleMap);
                break;

            default:
                break;
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        myLocation = location;

        if (myLocation != null) {
            // Each non-null fix is stored against the booking, with "0" as the last argument.
            new DatabaseHandler(getActivity()).recordReach(booking_id, location.getLatitude(), location.getLongitude(), "0");
        }

        if (googleMap != null) {
            if (currLocationMarker != null) {
                currLocationMarker.remove();
            }
            latLng = new LatLng(location.getLatitude(), location.getLongitude());

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title("Current Position");
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_two));
            currLocationMarker = googleMap.addMarker(markerOptions);

            // Bounds cover the current position and, once it exists, the destination. With no
            // destination they shrink to a single point.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(currLocationMarker.getPosition());
            if (destinationMarker != null)
                builder.include(destinationMarker.getPosition());

            LatLngBounds bounds = builder.build();
            // Width is the full screen width, while height is the measured height of the map view,
            // which is 0 before layout.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = supportMapFragment.requireView().getHeight();
            int padding = (int) (width * 0.12); // offset from edges of the map, 12% of screen width
            // Skips the sized update while any dimension is 0. For example, a width of 1080 gives
            // a padding of 129 px.
            if (width != 0 && height != 0 && padding != 0) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                googleMap.animateCamera(cu);
            }

            // Runs whether or not the sized update above ran, with a fixed 80 px padding and the
            // map's own size.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy comes before onDetach, so mListener is still set at this point.
        mListener.onFragmentLoad("Location Out", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        onMapReady(googleMap);
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Declared to throw, and its only caller catches everything. Each TripStatus callback closes
     * the progress dialog opened here.
     */
    private void tripStatus(String status) throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        // A latitude of exactly 0 is treated as having no location fix.
        if (myLocation != null && myLocation.getLatitude() != 0) {
            ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, true).show();

            new TripStatus(this, SharedPreferenceWriter.getInstance(getActivity()).getString("token"), booking_id, status, myLocation, new TripStatus.OnResponseListener() {
                @Override
                public void onError(Call<SoapResponseEnvelope> call, Throwable t) {
                    ProgressHUD.cancelDialog();
                }

                @Override
                public void onSuccess(SoapResponseResult result) {
                    // All three fields must match, ignoring case. Any other result only closes the
                    // dialog and leaves this screen open.
                    if (result.getStatus().equalsIgnoreCase("SUCCESS") && result.getRequestkey().equalsIgnoreCase("UpdateTripStatus")
                            && result.getTripstatus().equalsIgnoreCase("Reached pickup point")) {

                        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("trip_status", "Reached pickup point");

                        // Reached only after pickupDate was parsed from a duty, so duty is
                        // non-null here. The OTP and its expiry are stored only for OTP-based
                        // duties whose isStartOTP is false.
                        if(duty.isOTPBased() && !duty.isStartOTP()) {
                            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("otp", result.getOtp());

                            if(result.getExpireTimeInMinutes() != null && !result.getExpireTimeInMinutes().isEmpty())
                                SharedPreferenceWriter.getInstance(getActivity()).writeLongValue("expire_time", TimeUnit.MINUTES.toMillis(Long.parseLong(result.getExpireTimeInMinutes())) + myLocation.getTime());
                            else
                                SharedPreferenceWriter.getInstance(getActivity()).writeLongValue("expire_time", 0);
                        }



                        // Pops every back-stack entry, so StartTrip becomes the only entry pushed
                        // afterwards.
                        requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        transactFragment(StartTrip.newInstance(reading, booking_id));
                    }
                    ProgressHUD.cancelDialog();

                }

                @Override
                public void onFailure(SoapResponseResult result) {
                    ProgressHUD.cancelDialog();
                    transactFragment(StartTrip.newInstance(reading, booking_id));
                }
            });


        } else {
            Toast.makeText(getActivity(), "Please check your location service", Toast.LENGTH_SHORT).show();
        }
    }

    private void transactFragment(Fragment fragment) {
        // The shown fragment's simple class name is recorded under "eco_fragment" before the
        // switch.
        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("eco_fragment", fragment.getClass().getSimpleName());
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack("from_welcome");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Allows the commit even after the activity's state was saved; the change is then lost if
        // that state is restored.
        transaction.commitAllowingStateLoss();
    }
}
