/*
 * Lists end-of-trip records saved in the local database and, when the user taps one, uploads it to
 * the server. A tap goes through sendEndTripData, which picks one of three paths by what the
 * record already holds. It can send the record as is, compute only the garage distance, or first
 * build the running-details text from recorded waypoints and stops and then compute the distance.
 * getAddresses and getDistance run on worker threads and end in serviceEndTripStatus, whose
 * success callback deletes the booking's local rows, drops it from the adapter's list and then
 * notifies the GTrack service. A wait dialog is shown when work starts and cancelled on the finish
 * and failure paths.
 */
package com.fentenia.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentenia.R;
import com.fentenia.adapter.PendingDutyAdapter;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.EndTrip;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.LocationUtils;
import com.fentenia.utils.ProgressHUD;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PendingFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * listData is the same list object handed to this adapter, so removing a trip from it and
     * calling notifyDataSetChanged updates the screen.
     */
    private PendingDutyAdapter mAdapter;
    private ArrayList<EndTrip> listData;

    public static PendingFragment newInstance(String param1, String param2) {
        PendingFragment fragment = new PendingFragment();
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
        View view = inflater.inflate(R.layout.fragment_pending, container, false);

        // Loaded once per view creation; a sent trip is later removed from this in-memory list
        // instead of reloading it from the database.
        listData = new DatabaseHandler(getActivity()).getAllEndTrip();

        RecyclerView recyclerView = view.findViewById(R.id.pending_duty_list);
        mAdapter = new PendingDutyAdapter(listData);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Each tap starts an upload attempt for the tapped row's trip.
        mAdapter.setOnItemClickListener(new PendingDutyAdapter.OnPendingItemClickListener() {
            @Override
            public void onItemClick(EndTrip endTrip) {
                sendEndTripData(endTrip);
            }
        });
        return view;
    }


    /**
     * Send the stored end trip data to server in background.
     *
     * @param endTrip end trip data
     */
    private void sendEndTripData(EndTrip endTrip) {
        // Does nothing when the trip has no booking number or the network is unavailable; the
        // booking number keys every database lookup and delete that follows.
        if (endTrip.getBookingNo() != null && ClientConnection.getInstance().isNetworkAvailable(getActivity())) {

            // The current token from shared preferences is written into the trip before any of the
            // paths below sends it.
            endTrip.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));

            // if running details found post the endTrip data, else compute the running details.
            if (endTrip.hasRunningDetails()) {
                // if endtrip has data send it to server else compute the data info

                if (endTrip.hasData()) {
                    // The record is complete, so it goes straight to the SOAP call; if building or
                    // enqueueing the request throws, no callback will run, so the dialog is
                    // cancelled here.
                    try {
                        ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, false).show();
                        serviceEndTripStatus(endTrip);
                    } catch (Exception e) {
                        ProgressHUD.cancelDialog();
                        e.printStackTrace();
                    }
                } else {
                    // Running details exist but the computed fields do not, so only the waypoint
                    // count is read from the database and getDistance keeps the stored running
                    // details.
                    ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, false).show();
                    DatabaseHandler dbHandler = new DatabaseHandler(getActivity());
                    ArrayList<Location> dbLocationData = dbHandler.getRecodedWayPoints(endTrip.getBookingNo());
                    String dataCount = String.valueOf(dbLocationData.size());
                    getDistance(endTrip
                            , endTrip.getRunning_details(), dataCount);
                }
            } else {
                // The geocoder lookups go over the network, so they run off the UI thread, behind the wait dialog.
                ProgressHUD.showDialog(getActivity(), getString(R.string.please_wait), true, false).show();
                new Thread(() -> getAddresses(endTrip)).start();
            }
        }
    }

    /**
     * Compute the running details of the driver.
     *
     * @param endTrip endTrip
     */
    private void getAddresses(final EndTrip endTrip) {
        // Runs on a worker thread and builds the running-details text and static-map marker string
        // from recorded waypoints plus stops, then hands off to getDistance.
        StringBuilder runningDetail = new StringBuilder();

        DatabaseHandler dataBaseHandler = new DatabaseHandler(getActivity());
        List<Location> dbData = dataBaseHandler.getRecodedWayPoints(endTrip.getBookingNo());
        List<Location> selectedLocationData = new ArrayList<>();
        int size = dbData.size();
        String dataCount = String.valueOf(size);

        // With more than 15 waypoints, 14 are sampled at index round(size * i / 17) for i from 2
        // to 15; with 34 points that gives indices 4, 6, ..., 30, spread across the trip. With 15
        // or fewer, all are used.
        if (size > 15) {   //get the limited number of locations data as per required.
            for (int i = 2; i <= 15; i++) {
                float position = (float) size / (17f / i);
                int index = Math.round(position);
                // keep the index inside the list
                if (index == size) {
                    index -= 1;
                }
                Location location = dbData.get(index);
                selectedLocationData.add(location);
            }
        } else {
            selectedLocationData.addAll(dbData);
        }


        // remove the duplicate locations
        Set<Location> uniqueLocation = new HashSet<>(selectedLocationData);
        // Going through the HashSet loses the time order; the sort below restores it.
        selectedLocationData.clear();
        selectedLocationData.addAll(uniqueLocation);


        //add the stop location into the data
        ArrayList<Location> stopLocation = dataBaseHandler.getStops(endTrip.getBookingNo());
        // Stops are added after sampling, so sampling never drops a stop.
        selectedLocationData.addAll(stopLocation);

        // sort the locations data based on time
        Collections.sort(selectedLocationData, new Comparator<Location>() {
            @Override
            public int compare(Location left, Location right) {
                // Orders by fix time, earliest first, so the symbol numbering below follows the
                // trip's order.
                return (int) (left.getTime() - right.getTime());
            }
        });

        // finally get addresses
        Geocoder geocoder = new Geocoder(getActivity());
        // i is 1-based because it is passed to LocationUtils.getSymbol and decides whether an
        // entry opens the text.
        for (int i = 1; i <= selectedLocationData.size(); i++) {
            Location location = selectedLocationData.get(i - 1);

            List<Address> addresses = new ArrayList<>();
            // A geocoder failure is only logged; the empty list then makes the code fall back to
            // LocationUtils.getAddress.
            try {
                addresses = geocoder.
                        getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String address;
            // Commas are stripped from the geocoded address so they do not mix with the ",\n"
            // separators between entries.
            if (addresses != null && addresses.size() > 0)
                address = addresses.get(0).getAddressLine(0).replaceAll(",", "");
            else
                address = LocationUtils.getAddress(location);


            // show the stops as per requirements
            String stopName = "";
            // Locations whose provider is "Stop" get a "*" before their address in the text and
            // get a map marker.
            if (location.getProvider().equals("Stop")) {

                stopName = "*";
            }

            String timeStamp = LocationUtils.getDateTime(location.getTime());

            // Each entry reads symbol, ": ", timestamp, "- ", an optional "*", then the address;
            // every later entry is preceded by ",\n".
            if (i == 1) {
                runningDetail = new StringBuilder(LocationUtils.getSymbol(i) + ": " + timeStamp + "- " + stopName + address);
            } else {
                runningDetail.append(",\n").append(LocationUtils.getSymbol(i)).append(": ").append(timeStamp).append("- ").append(stopName).append(address);
            }

            // set the google static map markers for the stops and their indicative alphabets.
            String marker = "color:yellow|label:" + LocationUtils.getSymbol(i) + "|" + location.getLatitude() + "," + location.getLongitude();
            String stop = "";
            if (!stopName.equals("")) {
                stop = marker;
            }
            // Every processed location appends "&markers=" to the trip's map string, followed by
            // the marker spec only for stops, so non-stop locations add an empty markers
            // parameter.
            endTrip.setMap(endTrip.getMap() + "&markers=" + stop);
            // Stops after the 62nd entry, so at most 62 locations are geocoded and written into
            // the text.
            if (i >= 62) break;
        }

        dataBaseHandler.close();
        // dataCount is the full recorded waypoint count, not the number sampled or written.
        getDistance(endTrip, runningDetail.toString(), dataCount);
    }


    /**
     * Compute the distance between the driver
     * current location and garage location using
     * google distance matrix API.
     */
    private void getDistance(final EndTrip endTrip, final String runningDetails, final String dataCount) {
        // The HTTP request is blocking I/O, which Android does not allow on the main thread, so
        // the lookup and everything after it run on a new thread.
        Thread distanceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String fromGarageKm;
                String inTime;
                String address;
                try {
                    // Origin is the trip's end coordinates and destination the garage; one origin
                    // and one destination give a single row with a single element, read at index 0
                    // below.
                    URL url = new URL(LocationUtils.mapsApi() + "distancematrix/json?units=metric&origins=" + endTrip.getLat() + "," + endTrip.getLon() + "&destinations=" + endTrip.getGarageLat() + "," + endTrip.getGarageLng() + "&key=YOUR_GOOGLE_MAPS_API_KEY");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        result.append(line);
                    }
                    JSONObject jsonObject = new JSONObject(result.toString());
                    jsonObject.getJSONArray("destination_addresses");
                    JSONArray originAddresses = jsonObject.getJSONArray("origin_addresses");
                    JSONArray rows = jsonObject.getJSONArray("rows");
                    JSONArray elements = rows.getJSONObject(0).getJSONArray("elements");

                    JSONObject distance = elements.getJSONObject(0).getJSONObject("distance");
                    JSONObject duration = elements.getJSONObject(0).getJSONObject("duration");
                    // Metres become whole kilometres by integer division: 2500 gives "2" and 1999
                    // gives "1"; 1000 or less is reported as "1".
                    if (distance.getInt("value") > 1000) {
                        fromGarageKm = String.valueOf(distance.getInt("value") / 1000);
                    } else {
                        fromGarageKm = "1";
                    }
                    // The distance matrix's resolved origin address becomes the trip's address.
                    address = originAddresses.getString(0);
                    // duration is given in seconds, stored in minutes
                    inTime = String.valueOf(duration.getInt("value") / 60);

                    endTrip.setFromgaragekm(fromGarageKm);
                    endTrip.setGarageInTime(inTime);
                    endTrip.setAddress(address);
                    endTrip.setRunning_details(runningDetails);
                    endTrip.setCount(dataCount);

                    // Replaces the stored trip with the updated one, first deleting and then
                    // inserting by booking number, so the computed fields are saved before the
                    // upload is attempted.
                    DatabaseHandler handler = new DatabaseHandler(getActivity());
                    handler.deleteEndTrip(endTrip.getBookingNo());
                    handler.recordEndTrip(endTrip);
                    handler.close();

                    // Clears the "local_address" preference once the trip's address has been set
                    // from the lookup.
                    SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("local_address", "");

                    serviceEndTripStatus(endTrip);
                } catch (Exception ex) {
                    // This runs on the worker thread, so any network, JSON or enqueue error
                    // cancels the dialog through the UI thread.
                    getActivity().runOnUiThread(ProgressHUD::cancelDialog);
                    ex.printStackTrace();
                }
            }
        });
        distanceThread.start();
    }

    /**
     * Service call to send the end trip details Asynchronously.
     *
     * @param endTrip end trip data
     */
    private void serviceEndTripStatus(final EndTrip endTrip) throws Exception {
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        soapBody.setEndTrip(endTrip);
        soapEnvelop.setBody(soapBody);

        ClientConnection connection = ClientConnection.getInstance();
        // enqueue is asynchronous even when called from getDistance's worker thread; Retrofit on
        // Android delivers the callback on the main thread, where the adapter can be notified.
        connection.createService(HttpLoggingInterceptor.Level.BODY).endTheTrip(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {

                // Only a result status equal to SUCCESS, ignoring case, counts; any other response
                // just cancels the dialog and keeps the local records for another attempt.
                if (response.isSuccessful() && response != null && response.body() != null
                        && response.body().getBody() != null && response.body().getBody().getEndTripReadingResponse() != null
                        && response.body().getBody().getEndTripReadingResponse().getEndTripReadingResult() != null &&
                        response.body().getBody().getEndTripReadingResponse().getEndTripReadingResult().getStatus() != null &&
                        response.body().getBody().getEndTripReadingResponse().getEndTripReadingResult().getStatus().equalsIgnoreCase("SUCCESS")) {
                    // Removes the trip row, its recorded path and its stops for this booking, so
                    // nothing for a sent trip stays on the device.
                    new DatabaseHandler(getActivity()).deleteEndTrip(endTrip.getBookingNo());
                    new DatabaseHandler(getActivity()).deleteRecordedPath(endTrip.getBookingNo());
                    new DatabaseHandler(getActivity()).deleteStops(endTrip.getBookingNo());
                    // A sent trip leaves the list, so it cannot be sent again.
                    listData.remove(endTrip);
                    mAdapter.notifyDataSetChanged();
                    try {
                        callGTrackService(endTrip.getBookingNo());  // send the data to the GTrack Server
                    } catch (Exception e) {
                        ProgressHUD.cancelDialog();
                        e.printStackTrace();
                    }
                }
                // Reached on every response, so the dialog is cancelled whether or not the GTrack
                // call was queued; the GTrack callbacks cancel it again.
                ProgressHUD.cancelDialog();
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                ProgressHUD.cancelDialog();
            }
        });
    }

    /**
     * Service call to send the end trip details to gTrack Async.
     *
     * @param bookingNo booking no
     */
    private void callGTrackService(String bookingNo) throws Exception {
        // Sends only the token, booking number and the end-the-trip status string; the response is
        // not inspected, and both outcomes just cancel the dialog.
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData soapRequestData = new SoapRequestData();
        soapRequestData.setToken(SharedPreferenceWriter.getInstance(getActivity()).getString("token"));
        soapRequestData.setBookingNo(bookingNo);
        soapRequestData.setTripstatus(getString(R.string.end_the_trip));
        soapBody.setSendData(soapRequestData);
        soapEnvelop.setBody(soapBody);

        ClientConnection connection = ClientConnection.getInstance();
        // Uses logging level NONE, while the end-trip call logs the full body.
        connection.createService(HttpLoggingInterceptor.Level.NONE).gTrack(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                ProgressHUD.cancelDialog();
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                ProgressHUD.cancelDialog();
            }
        });
    }
}
