/*
 * Runs the driver's main screen: a navigation drawer and toolbar around one fragment container,
 * dialogs for duty notices, and envelope requests sent through ClientConnection's Retrofit service
 * for trip steps, driver status and support actions. Trip state lives in SharedPreferenceWriter
 * keys such as booking_id, location_out, is_trip_running, void and eco_fragment, and in the local
 * DatabaseHandler. onCreate, onResume, the request callbacks and onDutyStatusChange all read and
 * rewrite these keys. Location updates arrive as local broadcasts handled by MyReceiver, go
 * through onLocationUpdate into myLocation, and are passed on to the fragment that last registered
 * through onFragmentLoad. Requests that need a position check myLocation first. onCreate starts
 * the two worker threads and registers the receivers that onDestroy stops, while onResume creates
 * the location helper and database handler that onPause and onDestroy release.
 */
package com.fentenia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentenia.R;
import com.fentenia.adapter.BookingDetailsAdapter;
import com.fentenia.callbacks.DrawerLocker;
import com.fentenia.callbacks.HomeTitleChangeListener;
import com.fentenia.callbacks.MyLocationListener;
import com.fentenia.callbacks.StatusResponseListener;
import com.fentenia.callbacks.UploadResponseListener;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.fab.FloatingActionMenu;
import com.fentenia.fragments.ClientLocation;
import com.fentenia.fragments.HomeMainFragment;
import com.fentenia.fragments.NoShow;
import com.fentenia.fragments.PendingFragment;
import com.fentenia.fragments.RemainingExtras;
import com.fentenia.fragments.Today;
import com.fentenia.fragments.TripOnGoing;
import com.fentenia.gpsTracker.LocationUpdatesService;
import com.fentenia.models.NotificationBean;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.Duty;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.response.SoapResponseResult;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.DutyStatusThread;
import com.fentenia.utils.Foreground;
import com.fentenia.utils.LocationUtils;
import com.fentenia.utils.ProgressHUD;
import com.fentenia.utils.SlideToActView;
import com.fentenia.utils.TripStatus;
import com.fentenia.utils.UploadImage;
import com.fentenia.utils.UploadLocationThread;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Objects;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Through the interfaces it implements, other components call back into this activity for title
 * changes, location-out, trip completion, drawer locking, foreground changes, upload results and
 * duty status changes.
 */
public class Home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        HomeTitleChangeListener, DrawerLocker, UploadResponseListener, Foreground.ForegroundListener,
        StatusResponseListener {
    private static final String TAG = "HomeActivity";
    /**
     * Request code for the location settings check. When a result with this code comes back
     * cancelled, onActivityResult asks LocationUtils for the settings request again, so the prompt
     * returns after each cancel.
     */
    public static final int REQUEST_CHECK_SETTINGS = 0x38;
    /**
     * Request code for the draw-over-other-apps screen. On its result onActivityResult only checks
     * Settings.canDrawOverlays and shows a toast while the permission is still missing.
     */
    public static final int PERM_REQUEST_CODE_DRAW_OVERLAYS = 1234;
    /**
     * Request code used when the no-internet dialog opens the system settings. On return
     * onActivityResult runs the connection check again instead of passing the result to the
     * superclass.
     */
    private static final int WIFI_ENABLE_REQUEST = 0x1006;
    /**
     * Passed with every permission request from checkPermission. onRequestPermissionsResult does
     * not compare it, so every permission result reaching this activity is handled the same way.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Status text that the next camera report sends. It flips between the two texts after each
     * successful report, and each new activity instance starts again with Camera Not Working
     * because the value is not stored anywhere.
     */
    private String camera_problem = "Camera Not Working";
    /**
     * bookingId is the trip in progress: onResume loads it from the booking_id preference,
     * onLocationOut sets it, and onDutyStatusChange sets it to null. phone is the guest's number,
     * filled in when a trip is out; the drawer's call item dials it.
     */
    private String bookingId, phone, reading;
    private DrawerLayout drawer;
    /**
     * Fragment rebuilt by onCreate from the eco_fragment preference. It is shown only when a trip
     * is running and a booking id is stored.
     */
    private Fragment fragment;
    /**
     * The drawer's menu, not the toolbar's. It is captured in onCreateOptionsMenu and stays null
     * until the options menu is built; serviceLocationOut and onTripComplete toggle its call and
     * extras items.
     */
    private Menu call_menu;
    private MenuItem item;
    /**
     * Kept so showNoInternetDialog can return while an earlier dialog is still showing, which
     * stops repeated connectivity broadcasts from stacking dialogs.
     */
    private AlertDialog mInternetDialog;
    /**
     * Set to the newest instance in onCreate and returned by getHomeInstance. Several catch blocks
     * also use it as the Context for their toasts.
     */
    private static Home home;
    /**
     * Kept so setDrawerEnabled can hide the drawer indicator whenever the drawer is locked.
     */
    private ActionBarDrawerToggle toggle;
    public static Home getHomeInstance() {
        return home;
    }

    /**
     * Registered for connectivity changes in onCreate and removed in onDestroy. Each change runs
     * checkInternetConnection, which shows the dialog only when there is no usable network.
     */
    private final BroadcastReceiver mNetworkDetectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkInternetConnection();
        }
    };
    private SharedPreferenceWriter writer;
    /**
     * Created in the first onResume and closed in onDestroy. onResume and onTripComplete read the
     * current duty through it.
     */
    private DatabaseHandler db_handler;
    /**
     * Both worker threads start in onCreate and are stopped with quitSafely in onDestroy.
     * statusThread must exist before the delayed status poll in onCreate and before
     * onBecameForeground calls getStatus.
     */
    private UploadLocationThread locationThread;
    private DutyStatusThread statusThread;
    /**
     * Each start method creates a new Handler on the calling thread and stores it here. After
     * onCreate this field holds the handler given to the upload thread, the second one started.
     */
    private Handler responseHandler;
    /**
     * Fragment that receives each location update from onLocationUpdate. onFragmentLoad replaces
     * it only with a non-null fragment, so a screen that passes null keeps the previous receiver.
     */
    private MyLocationListener listener;
    /**
     * Latest location from MyReceiver. It stays null until the first broadcast. Location-out, home
     * location, duty accept and both call buttons refuse to act while it is null or its latitude
     * is zero.
     */
    private Location myLocation = null;
    /**
     * Registered in onResume and unregistered in onPause, so myLocation only advances while the
     * activity is resumed.
     */
    private MyReceiver myReceiver;
    /**
     * Recreated on every onResume and disconnected in onPause and onDestroy.
     */
    private LocationUtils locationUtils;
    /**
     * True for two seconds after the first Back press on the home fragment; a second press inside
     * that window closes the task.
     */
    private boolean doubleBackToExitPressedOnce;

    /**
     * Builds the screen, decides from stored trip state which fragments to show, then starts the
     * background work. The content view and toolbar must be set before the drawer toggle and any
     * findViewById call, and the status thread is started before the delayed status poll that uses
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myReceiver = new MyReceiver();
        home = this;
        writer = SharedPreferenceWriter.getInstance(this);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer; syncState, called after the
        // listener is added, draws the icon to match the drawer's current state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // The toolbar's own title is hidden; onFragmentLoad writes screen titles into the
        // home_title view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toggle.syncState();
        NavigationView navigationMenu = findViewById(R.id.nav_view);
        TextView txtVersion = navigationMenu.findViewById(R.id.txt_app_version);
        try {
            // Writes the installed versionName into the drawer header. If the package lookup
            // fails, only the stack trace is printed and the label keeps its layout text.
            txtVersion.setText(String.format("App version %s", getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SERVICES).versionName));
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // Drawer item taps are handled by onNavigationItemSelected.
        navigationMenu.setNavigationItemSelectedListener(this);
        // This local bookingId shadows the field of the same name; the delayed poll below reads
        // the field, not this value.
        String bookingId = SharedPreferenceWriter.getInstance(this).getString("booking_id");
        boolean isLocationOut = SharedPreferenceWriter.getInstance(this).getBoolean("location_out");
        boolean isTripRunning = SharedPreferenceWriter.getInstance(this).getBoolean("is_trip_running");
        boolean isVoid = SharedPreferenceWriter.getInstance(this).getBoolean("void");
        // An empty eco_fragment value means transactFragment has not recorded a screen, so no
        // fragment is rebuilt.
        if (!writer.getString("eco_fragment").equals("")) {
            try {
                // Restores the fragment whose simple class name transactFragment last stored under
                // "eco_fragment". It only works for classes in com.fentenia.fragments that
                // have a public no-argument constructor, and arguments given at first creation are
                // not restored. If reflection fails, fragment stays null and only the home
                // fragment is shown below.
                fragment = (Fragment) Class.forName("com.fentenia.fragments."+ writer.getString("eco_fragment")).newInstance();
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        startDutyStatusThread();
        // Three cases: a trip that is out and not voided gets its status polled after 500 ms; a
        // voided trip has its flag cleared and the back stack emptied; any other state runs
        // nothing here.
        if (isLocationOut && !isVoid) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Home.this.bookingId is the field, which onResume fills from the booking_id
                    // preference. The 500 ms delay lets onResume run first.
                    statusThread.getStatus(Home.this.bookingId);
                }
            },500);
        }else if (isVoid) {
            // void is set by onDutyStatusChange when a duty ended while the app was in the
            // background. The back stack pop that could not happen then is done here.
            SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("void",false);
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Log.e("OnDutyVoid","POP BACK STACK");
        }
        // With a running trip and a rebuilt fragment, the home fragment goes in first without a
        // back stack entry, and the rebuilt fragment is pushed on top under the name back, so Back
        // from it returns to the home screen. commitAllowingStateLoss lets both commits go through
        // even if state was already saved.
        if (isTripRunning && (bookingId!=null && !bookingId.equalsIgnoreCase("")) && fragment !=null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    new HomeMainFragment(),"Main").commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().addToBackStack("back")
                    .replace(R.id.container, fragment).commitAllowingStateLoss();
        } else if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    new HomeMainFragment(),"Main").commitAllowingStateLoss();
        }

        // Push notices arrive as local broadcasts with the action send and are turned into dialogs
        // by the message receiver. It stays registered until onDestroy, not only while resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(message, new IntentFilter("send"));
        registerReceiver(mNetworkDetectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Shows a notice that launched this activity, or one stored in the database, about 100 ms
        // from now.
        scheduleJob();
        checkPermission();
        startUploadLocationThread();
        // Lets onBecameForeground poll the trip status each time the app returns to the
        // foreground.
        Foreground.get().addListener(this);
        // Reports that the driver is calling the guest. The gate checks myLocation, but the
        // position sent is whatever LocationUtils.getInstance().getLocation() returns at that
        // moment.
        findViewById(R.id.fab_call_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClientConnection.getInstance().isNetworkAvailable(Home.this)) {
                    Toast.makeText(Home.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (myLocation != null && myLocation.getLatitude() != 0.0) {
                    ProgressHUD.showDialog(Home.this, getString(R.string.please_wait), true, true).show();
                    try {
                        new TripStatus(Home.this,
                                writer.getString("token"),
                                Home.this.bookingId, "CallGuest",
                                LocationUtils.getInstance().getLocation(), new TripStatus.OnResponseListener() {
                            @Override
                            public void onError(Call<SoapResponseEnvelope> call, Throwable t) {
                                ((FloatingActionMenu) findViewById(R.id.call_fab_menu)).close(true);
                            }

                            @Override
                            public void onSuccess(SoapResponseResult body) {
                                // Both outcomes show the server's message. Every callback closes
                                // the floating call menu so it does not stay open after the
                                // request.
                                if (body.getStatus().equalsIgnoreCase("SUCCESS") &&
                                        body.getRequestkey().equalsIgnoreCase("UpdateTripStatus")) {
                                    Toast.makeText(Home.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(Home.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                ((FloatingActionMenu) findViewById(R.id.call_fab_menu)).close(true);
                            }

                            @Override
                            public void onFailure(SoapResponseResult responseBody) {
                                Toast.makeText(Home.this, "Please try again!", Toast.LENGTH_SHORT).show();
                                ((FloatingActionMenu) findViewById(R.id.call_fab_menu)).close(true);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(Home.this, "Please check your location service", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the guest button, but reports CallTPT as the trip status.
        findViewById(R.id.fab_call_tpt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClientConnection.getInstance().isNetworkAvailable(Home.this)) {
                    Toast.makeText(Home.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (myLocation != null && myLocation.getLatitude() != 0.0) {
                    ProgressHUD.showDialog(Home.this, getString(R.string.please_wait), true, true).show();
                    try {
                        new TripStatus(Home.this,
                                writer.getString("token"),
                                Home.this.bookingId, "CallTPT",
                                LocationUtils.getInstance().getLocation(),new TripStatus.OnResponseListener() {
                            @Override
                            public void onError(Call<SoapResponseEnvelope> call, Throwable t) {
                                ((FloatingActionMenu) findViewById(R.id.call_fab_menu)).close(true);

                            }

                            @Override
                            public void onSuccess(SoapResponseResult body) {
                                if (body.getStatus().equalsIgnoreCase("SUCCESS") &&
                                        body.getRequestkey().equalsIgnoreCase("UpdateTripStatus")) {
                                    Toast.makeText(Home.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(Home.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                ((FloatingActionMenu) findViewById(R.id.call_fab_menu)).close(true);
                            }

                            @Override
                            public void onFailure(SoapResponseResult responseBody) {
                                Toast.makeText(Home.this, "Please try again!", Toast.LENGTH_SHORT).show();
                                ((FloatingActionMenu) findViewById(R.id.call_fab_menu)).close(true);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(Home.this, "Please check your location service", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Looks for a duty notice to show once the activity is running. The launching intent's
     * driver_data extra wins; only when it is missing is the database asked for the assignment
     * stored under the push_id preference, converted to a string key. Item id 1 opens the accept
     * dialog and every other non-null item id opens the plain duty dialog; a null item id or no
     * stored assignment shows nothing. For example, a stored assignment with item id 3 opens
     * dialogDuty.
     */
    private void scheduleJob() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // While the activity is finishing, the check is re-posted every 100 ms instead of
                // showing a dialog, until the activity is destroyed.
                if (!isFinishing()) {
                    if (getIntent().getSerializableExtra("driver_data") != null) {
                        NotificationBean bean = (NotificationBean) getIntent().getSerializableExtra("driver_data");
                        if (bean.getItemId() != null && bean.getItemId().equalsIgnoreCase("1")) {
                            dialogDutyAccept(bean);
                            return;
                        } else if (bean.getItemId() != null && bean.getItemId().equalsIgnoreCase("3")) {
                            dialogDuty(bean);
                            return;
                        } else if (bean.getItemId() != null) {
                            dialogDuty(bean);
                            return;
                        }
                    } else {
                        DatabaseHandler handler = new DatabaseHandler(Home.this);
                        if (handler.getAssignment(String.valueOf(SharedPreferenceWriter.getInstance(Home.this).getInt("push_id"))) != null) {
                            NotificationBean bean = handler.getAssignment(String.valueOf(SharedPreferenceWriter.getInstance(Home.this).getInt("push_id")));
                            if (bean.getItemId() != null && bean.getItemId().equalsIgnoreCase("1")) {
                                dialogDutyAccept(bean);
                                return;
                            } else if (bean.getItemId() != null && bean.getItemId().equalsIgnoreCase("3")) {
                                dialogDuty(bean);
                                return;
                            } else if (bean.getItemId() != null) {
                                dialogDuty(bean);
                            }
                        }
                    }
                } else if (!isDestroyed()) {
                    scheduleJob();
                }
            }

        }, 100);
    }

    /**
     * Returns true only when location (fine or coarse), CALL_PHONE, and storage or camera are all
     * granted; otherwise it asks for all five permissions in one request and returns false. For
     * example, with fine location denied but coarse granted, phone granted, camera granted and
     * storage denied, every group is met and nothing is requested. The call menu item dials only
     * when this returns true; every other caller ignores the result.
     */
    private boolean checkPermission() {
        int accessFineLocationResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int callPhonePermissionResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int writeExternalStorageResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermissionResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (((accessFineLocationResult != PackageManager.PERMISSION_GRANTED) && (coarseLocationResult != PackageManager.PERMISSION_GRANTED)) ||
                (callPhonePermissionResult != PackageManager.PERMISSION_GRANTED) ||
                ((writeExternalStorageResult != PackageManager.PERMISSION_GRANTED) && (cameraPermissionResult != PackageManager.PERMISSION_GRANTED))) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is fine location since it is first in the
        // request array. A denial there runs checkPermission again, which asks for the whole set
        // again, unless it is denied for good ("don't ask again"), where asking again is refused at once.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && shouldShowRequestPermissionRationale(permissions[0])) {
            checkPermission();
        }
    }

    /**
     * Order matters: an open drawer is closed first, then an armed double-back exits, then the
     * fragment in the container decides. The armed check comes before the fragment check, so a
     * second press within two seconds exits whatever fragment is showing. The listed fragment
     * types pop one back stack entry; other fragment types get no action here.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (doubleBackToExitPressedOnce) {
            // finishAndRemoveTask also removes the task from the recent apps list.
            finishAndRemoveTask();
            super.onBackPressed();
            return;
        } else if (fragment instanceof HomeMainFragment) {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // Disarms the exit after 2000 ms, so a later single press only arms it again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else if (fragment instanceof RemainingExtras) {
            getSupportFragmentManager().popBackStack();
        } else if (fragment instanceof Today) {
            getSupportFragmentManager().popBackStack();
        } else if (fragment instanceof NoShow || fragment instanceof PendingFragment) {
            getSupportFragmentManager().popBackStack();
        }
    }
    @Override
    protected void onDestroy() {
        // Undoes the work started in onCreate and onResume. The receivers registered there are
        // unregistered, worker threads stop after their queued messages, and the location helper
        // disconnects.
        unregisterReceiver(mNetworkDetectReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(message);
        locationUtils.disconnect();
        UploadImage.getInstance().removeCallbacks();
        if (db_handler != null) {
            db_handler.close();
        }
        locationThread.quitSafely();
        statusThread.quitSafely();
        responseHandler.removeCallbacks(null);
        super.onDestroy();
    }

    /**
     * Starts the location upload worker with a Handler bound to the calling thread, the main
     * thread when called from onCreate, and this activity. getLooper's return value is not kept.
     */
    public void startUploadLocationThread() {
        responseHandler = new Handler();
        locationThread = new UploadLocationThread(responseHandler, this);
        locationThread.start();
        locationThread.getLooper();
    }

    /**
     * Starts the duty status worker that onCreate and onBecameForeground ask for the current trip
     * status through getStatus; it has to be running before either of them asks.
     */
    public void startDutyStatusThread() {
        responseHandler = new Handler();
        statusThread = new DutyStatusThread(responseHandler, this, this);
        statusThread.start();
        statusThread.getLooper();
    }
    @Override
    protected void onStart() {
        // Binds on every start; BIND_AUTO_CREATE creates the service if needed. mBound turns true
        // only once onServiceConnected runs, and onStop unbinds only in that case.
        bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }

    private void checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // The dialog is shown when there is no active network (a phone without connection reports
        // none) or the active one is in the DISCONNECTED state.
        if (activeNetwork == null || activeNetwork.getState() == NetworkInfo.State.DISCONNECTED) {
                // Posting puts the dialog on a later pass of the main loop rather than inside the
                // receiver or result callback that asked for the check.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showNoInternetDialog();
                    }
                });
        }
    }

    /**
     * Besides inflating the toolbar menu, this adjusts the drawer's menu for a trip that is out:
     * the call item appears only when the stored duty has a guest number, and amenities, photos
     * and extras are hidden. Both toolbar actions are hidden at the end; while the SOS item stays
     * hidden its long press cannot be reached.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            call_menu = navigationView.getMenu();
            if (SharedPreferenceWriter.getInstance(this).getBoolean("location_out") &&
                    SharedPreferenceWriter.getInstance(this).getString("booking_id") != null &&
                    !SharedPreferenceWriter.getInstance(this).getString("booking_id").equalsIgnoreCase("")) {
                DatabaseHandler handler = new DatabaseHandler(this);
                // The phone is read from the local duty for the stored booking; serviceLocationOut
                // fills it the same way when a new trip goes out.
                phone = handler.getDuty(SharedPreferenceWriter.getInstance(this).getString("booking_id")).getGuest_mobile().trim();
                if (phone != null && !phone.equalsIgnoreCase("")) {
                    call_menu.findItem(R.id.call).setVisible(true);
                }
                call_menu.findItem(R.id.amenities).setVisible(false);
                call_menu.findItem(R.id.photos).setVisible(false);
                call_menu.findItem(R.id.extras).setVisible(false);
            }
        }
        View root = menu.findItem(R.id.sos).getActionView();
        if (root != null) {
            ImageView imageView = root.findViewById(R.id.custom_item_icon);
            if (imageView != null) {
                // SOS is sent on a long press only; returning true consumes the event, so no click
                // follows it.
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            serviceSos();
                        }catch (Exception e){
                            Log.e(TAG,e.getMessage());
                        }
                        return true;
                    }
                });

            }
        }
        MenuItem tripMenuItem = menu.findItem(R.id.trip);
        MenuItem sosMenuItem = menu.findItem(R.id.sos);
        tripMenuItem.setVisible(false);
        sosMenuItem.setVisible(false);
        return true;
    }

    /**
     * Only the trip item is handled here: it lists the accepted duties through serviceBooking.
     * Every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.trip) {
            try {
                serviceBooking();
            }catch (Exception e){
                Log.e(TAG,e.getMessage());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Each drawer item maps to one action, and the drawer is closed afterwards in every case,
     * including feedback, which does nothing. Amenities, photos, extras and pending first clear
     * the whole back stack and record the chosen section under last_remaining before pushing the
     * new screen, so these screens never pile up on one another.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.amenities) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            SharedPreferenceWriter.getInstance(this).writeStringValue("last_remaining", "Amenities");
            transactFragment(RemainingExtras.newInstance("Amenities", ""));
        } else if (id == R.id.photos) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            SharedPreferenceWriter.getInstance(this).writeStringValue("last_remaining", "Photos");
            transactFragment(RemainingExtras.newInstance("Photos", ""));
        } else if (id == R.id.duties) {
            // Today is pushed only when it is not already in the container, so repeated taps do
            // not add duplicate back stack entries.
            if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof Today)) {
                transactFragment(new Today());
            }
        } else if (id == R.id.home_location) {
            // The progress dialog shows first and the request starts 300 ms later;
            // serviceSaveHomeLocation cancels the dialog on each of its outcomes.
            ProgressHUD.showDialog(Home.this, "Please wait...", true, true).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        serviceSaveHomeLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        } else if (id == R.id.extras) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            SharedPreferenceWriter.getInstance(this).writeStringValue("last_remaining", "Extras");
            transactFragment(RemainingExtras.newInstance("Extras", ""));
        } else if (id == R.id.feedback) {

        } else if (id == R.id.camera_problem) {
            try {
                // The clicked item is passed in so the callback can switch its icon and title
                // after the server accepts the report.
                callServiceCameraProb(camera_problem,item);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (id == R.id.call) {
            if (phone != null && !phone.equalsIgnoreCase("")) {
                // Dialling needs CALL_PHONE. When checkPermission returns false it has just
                // started a permission request, and this tap does nothing more.
                if (checkPermission())
                    callCustomer(phone);
            } else {
                Toast.makeText(Home.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.call_me) {
            try {
                serviceCallME();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.pending) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            SharedPreferenceWriter.getInstance(this).writeStringValue("last_remaining", "Pending Duties");
            transactFragment(PendingFragment.newInstance("Pending Duties",""));
        } else if (id == R.id.logout) {
            // Logout takes two requests: serviceOnGoOffDuty sets the driver OFF DUTY first and
            // calls serviceLogout only when that is confirmed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressHUD.showDialog(Home.this, "Please wait...", true, true).show();
                    try {
                        serviceOnGoOffDuty();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);

        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Each screen pushed here is remembered by simple class name so a later onCreate can rebuild
     * it. For example, transactFragment(new Today()) stores Today, and onCreate then instantiates
     * com.fentenia.fragments.Today. The screen replaces the container's content and is added to
     * the back stack under from_welcome, so Back pops it.
     */
    private void transactFragment(Fragment fragment) {
        SharedPreferenceWriter.getInstance(Home.this).writeStringValue("eco_fragment", fragment.getClass().getSimpleName());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack("from_welcome");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The caller passes a title and an optional fragment: the title goes into home_title, and a
     * non-null fragment becomes the location listener. A TripOnGoing fragment turns on
     * path_recording, which onLocationUpdate reads and onDutyStatusChange turns off. A missing
     * title view raises the NullPointerException caught here.
     */
    @Override
    public void onFragmentLoad(String title, MyLocationListener fragment) {
        if (fragment != null) {
            listener = fragment;
        }
        try {
            ((TextView) findViewById(R.id.home_title)).setText(title);
            if (fragment instanceof TripOnGoing) {
                writer.writeBooleanValue("path_recording",true);
            }
        }catch (NullPointerException e){
            Toast.makeText(home, "Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the service's location updates, hides the drawer's call item, marks the call button
     * off for the duty in the database, then reads the visibility back from that duty for the
     * floating call menu so the screen follows the stored value. The drawer is unlocked last,
     * ending the lock set when the trip went out.
     */
    @Override
    public void onTripComplete() {
        mService.removeLocationUpdates();
        try {
            call_menu.findItem(R.id.call).setVisible(false);
            db_handler.updateCallButton("No",bookingId);
            findViewById(R.id.call_fab_menu).setVisibility(db_handler.getDuty(bookingId).getCallButtonVisibility());
        }catch (NullPointerException e){
            Toast.makeText(home, "Please try again", Toast.LENGTH_SHORT).show();
        }
        setDrawerEnabled(true);
    }

    @Override
    public void onLocationOut(String _id, int meter_reading) {
        // The booking id is stored before the acceptance check. A booking that has not been
        // accepted still becomes the current id even though no location-out request is sent.
        bookingId = _id;
        try {
            SharedPreferenceWriter.getInstance(this).writeStringValue("booking_id", _id);
            DatabaseHandler handler = new DatabaseHandler(this);
            if (!handler.isDutyAccepted(bookingId)) {
                Toast.makeText(this, "This booking not accepted by you, Please Accept Duty first", Toast.LENGTH_SHORT).show();
                return;
            }
            // Here both latitude and longitude must be non-zero, which is stricter than the call
            // buttons and duty accept, where only latitude is tested. serviceLocationOut cancels
            // the progress dialog on its early return and in both callbacks.
            if (myLocation != null && myLocation.getLatitude() != 0.0 && myLocation.getLongitude() != 0.0) {
                ProgressHUD.showDialog(Home.this, getString(R.string.please_wait), true, true).show();
                serviceLocationOut(_id);
            } else {
                Toast.makeText(this, "Please check your GPS setting", Toast.LENGTH_SHORT).show();
                // A missing location also runs the permission check again; it asks only when one
                // of the permission groups is still denied.
                checkPermission();
            }
        }catch (NullPointerException e){
            Toast.makeText(home, "Please try again", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the OFF DUTY status and, when the reply carries the Update_Driver_Status request key,
     * stores driver_status and chains into serviceLogout. Success is judged by the request key
     * alone; the status field is not read. The progress dialog is cancelled at the end of
     * onResponse, right after the logout request is queued, so it does not cover the wait for
     * logout.
     */
    private void serviceOnGoOffDuty() throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(Home.this)) {
            Toast.makeText(Home.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData soapRequestData = new SoapRequestData();
        soapRequestData.setToken(SharedPreferenceWriter.getInstance(this).getString("token"));
        soapRequestData.setStatus("OFF DUTY");
        soapBody.setDriverStatusData(soapRequestData);
        soapEnvelop.setBody(soapBody);
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestDriverStatus(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getBody() != null && response.body().getBody().getDriverStatusData() != null &&
                        response.body().getBody().getDriverStatusData().getDriverStatusResultData().getRequestkey().equalsIgnoreCase("Update_Driver_Status")) {
                    // driver_status is written before logout starts, so it reads OFF DUTY even if
                    // the logout request then fails.
                    SharedPreferenceWriter.getInstance(Home.this).writeStringValue("driver_status", "OFF DUTY");
                    try {
                        serviceLogout();
                    } catch (Exception e) {
                        ProgressHUD.cancelDialog();
                        e.printStackTrace();
                    }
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
     * Two replies count as logged out: status SUCCESS with request key Log_out, and FAILURE with
     * the message Invalid Token Number. Both clear the login flag, open Login with a slide
     * transition and finish this activity. Any other reply shows the server's message and keeps
     * the driver on this screen.
     */
    public void serviceLogout() throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(Home.this)) {
            Toast.makeText(Home.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData soapRequestData = new SoapRequestData();
        soapRequestData.setToken(SharedPreferenceWriter.getInstance(Home.this).getString("token"));
        soapBody.setLogOutData(soapRequestData);
        soapEnvelop.setBody(soapBody);
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestLogout(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                if (response != null && response.isSuccessful() && response.body() != null &&
                        response.body().getBody() != null && response.body().getBody().getLogOutResponseData() != null
                        && response.body().getBody().getLogOutResponseData().getLog_outResultData() != null) {
                    if (response.isSuccessful() && response.body().getBody().getLogOutResponseData().getLog_outResultData().getStatus().equalsIgnoreCase("SUCCESS") &&
                            response.body().getBody().getLogOutResponseData().getLog_outResultData().getRequestkey().equalsIgnoreCase("Log_out")) {
                        SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("login", false);
                        Toast.makeText(Home.this, response.body().getBody().getLogOutResponseData().getLog_outResultData().getMessage(), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(Home.this, Login.class).setFlags(0));
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                        finish();
                        ProgressHUD.cancelDialog();
                    } else if (response.body().getBody().getLogOutResponseData().getLog_outResultData().getRequestkey().equalsIgnoreCase("Log_out") &&
                            response.body().getBody().getLogOutResponseData().getLog_outResultData().getStatus().equalsIgnoreCase("FAILURE") &&
                            response.body().getBody().getLogOutResponseData().getLog_outResultData().getMessage().equalsIgnoreCase("Invalid Token Number.")) {
                        SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("login", false);
                        Toast.makeText(Home.this, response.body().getBody().getLogOutResponseData().getLog_outResultData().getMessage(), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(Home.this, Login.class).setFlags(0));
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                        finish();
                        ProgressHUD.cancelDialog();
                    } else {
                        Toast.makeText(Home.this, response.body().getBody().getLogOutResponseData().getLog_outResultData().getMessage(), Toast.LENGTH_SHORT).show();
                        ProgressHUD.cancelDialog();
                    }
                } else {
                    Toast.makeText(Home.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                ProgressHUD.cancelDialog();
                Toast.makeText(Home.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Only WIFI_ENABLE_REQUEST results skip the superclass; the settings and overlay checks then
     * run on every result, whichever branch was taken.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WIFI_ENABLE_REQUEST) {
            checkInternetConnection();
        }else super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_CANCELED) {
            if (LocationUtils.getInstance() != null)
                LocationUtils.getInstance().settingRequest();
        }
        if (requestCode == PERM_REQUEST_CODE_DRAW_OVERLAYS) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "Please check your connection setting!", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Settings.Secure.ANDROID_ID identifies the device; serviceLocationOut sends it as Device_Id.
     */
    private String getDeviceDetails(){
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * The request carries the current location from myLocation, the device id and the app version;
     * the meter reading is fixed at 0 and the address and GPS km go out empty. The caller has
     * already checked myLocation, so it is read here without a null test. Success needs both the
     * UpdateLocationOutStatus request key and SUCCESS status; any other reply shows the server's
     * message if it sent one, else a generic error.
     */
    private void serviceLocationOut(String booking_id) throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData soapRequestData = new SoapRequestData();
        soapRequestData.setToken(SharedPreferenceWriter.getInstance(this).getString("token"));
        soapRequestData.setBookingNo(booking_id);
        soapRequestData.setMeterreading("0");
        soapRequestData.setLocation_out_lat(String.valueOf(myLocation.getLatitude()));
        soapRequestData.setLocation_out_lon(String.valueOf(myLocation.getLongitude()));
        soapRequestData.setAddress("");
        soapRequestData.setDevice_Id(getDeviceDetails());
        soapRequestData.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SERVICES).versionName);
        soapRequestData.setGpsKM("");
        soapBody.setLocationOutData(soapRequestData);
        soapEnvelop.setBody(soapBody);
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestLocationOut(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                if (response != null && response.isSuccessful() && response.body() != null && response.body().getBody() != null &&
                        (response.body().getBody().getUpdateLocationOutStatusResponseData() != null &&
                                response.body().getBody().getUpdateLocationOutStatusResponseData().getUpdateLocationOutStatusResultData() != null
                                && response.body().getBody().getUpdateLocationOutStatusResponseData().getUpdateLocationOutStatusResultData().getRequestkey() != null &&
                                response.body().getBody().getUpdateLocationOutStatusResponseData().getUpdateLocationOutStatusResultData().getRequestkey().equalsIgnoreCase("UpdateLocationOutStatus") &&
                                response.body().getBody().getUpdateLocationOutStatusResponseData().getUpdateLocationOutStatusResultData().getStatus().equalsIgnoreCase("SUCCESS"))) {
                    // The duty for this booking is read from the local database; its settings and
                    // guest phone feed the steps below.
                    DatabaseHandler handler = new DatabaseHandler(Home.this);
                    Duty duty = handler.getDuty(booking_id);
                    // The trip step flags are reset for the new trip: trip status becomes
                    // LocationOut; out, running and started become true; the pick-up, drop and
                    // skip flags become false; the signature and photo count are cleared.
                    SharedPreferenceWriter.getInstance(Home.this).writeStringValue("trip_status", "LocationOut");
                    SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("location_out", true);
                    SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("is_trip_running", true);
                    SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("trip_started", true);
                    SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("pick_up_in", false);
                    SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("pick_up_out", false);
                    SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("drop_up_in", false);
                    SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("drop_up_out", false);
                    SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("skip", false);
                    SharedPreferenceWriter.getInstance(Home.this).writeStringValue("sign", "");
                    SharedPreferenceWriter.getInstance(Home.this).writeIntValue("photo_uploaded", 0);
                    // Location updates run from here until onTripComplete removes them. The drawer
                    // stays locked for the same span (locked below).
                    mService.requestLocationUpdates();
                    // Whether this duty needs coordinates and running details is copied from the
                    // stored duty into preferences.
                    SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("is_lat_long", duty.isLatLongRequired());
                    SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("is_running_details_required", duty.isRunningDetailsRequired());
                    phone = duty.getGuest_mobile().trim();
                    if (phone != null && !phone.equalsIgnoreCase("")) {
                        call_menu.findItem(R.id.call).setVisible(true);
                    }
                    call_menu.findItem(R.id.amenities).setVisible(false);
                    call_menu.findItem(R.id.photos).setVisible(false);
                    call_menu.findItem(R.id.extras).setVisible(false);
                    // The floating call menu's visibility is taken from the duty record.
                    findViewById(R.id.call_fab_menu).setVisibility(duty.getCallButtonVisibility());
                    Toast.makeText(Home.this, response.body().getBody().getUpdateLocationOutStatusResponseData().getUpdateLocationOutStatusResultData().getMessage(), Toast.LENGTH_SHORT).show();
                    // Logs a SELECT_CONTENT analytics event with item id locationOut and the
                    // booking number as item name.
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Home.this);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "locationOut");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, booking_id);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    try {
                        // Sends the LocationOut step through the gTrack call; an exception while
                        // building it only prints a stack trace and does not stop the steps below.
                        callGTrackService(booking_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DatabaseHandler db = new DatabaseHandler(Home.this);
                    // Saves reading for the booking; the stack is then cleared and ClientLocation
                    // is pushed with the same reading and booking id.
                    db.updateMeterReading(reading,booking_id);
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    transactFragment(ClientLocation.newInstance(reading, booking_id));
                    // After the home screen passed through on the way, which unlocks the drawer.
                    getSupportFragmentManager().executePendingTransactions();
                    setDrawerEnabled(false);
                } else {
                    if (response != null && response.body() != null && response.isSuccessful() && response.body().getBody() != null
                            && response.body().getBody().getUpdateLocationOutStatusResponseData() != null
                            && response.body().getBody().getUpdateLocationOutStatusResponseData().getUpdateLocationOutStatusResultData() != null
                            && response.body().getBody().getUpdateLocationOutStatusResponseData().getUpdateLocationOutStatusResultData().getMessage() != null) {
                        Toast.makeText(Home.this, response.body().getBody().getUpdateLocationOutStatusResponseData().getUpdateLocationOutStatusResultData().getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Home.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    }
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
     * ACTION_CALL places the call directly instead of opening the dialler, and it needs
     * CALL_PHONE, which the caller checks first.
     */
    private void callCustomer(String phn) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phn));
        startActivity(intent);
    }

    /**
     * Sets up what onPause and onDestroy release: a new LocationUtils, the location receiver and
     * the keep-screen-on flag. While a trip is out, the drawer is locked and the floating call
     * menu follows the stored duty, so the lock holds again each time the activity resumes.
     */
    @Override
    protected void onResume() {
        locationUtils = new LocationUtils(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver,
                new IntentFilter("com.fentenia.broadcast"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (db_handler==null) {
            db_handler = new DatabaseHandler(this);
        }
        // bookingId is refreshed from preferences only when the stored value is non-empty; an
        // empty value leaves the field as it was.
        if (writer != null && !writer.getString("booking_id").equalsIgnoreCase("") && writer.getString("booking_id")!=null) {
            bookingId = writer.getString("booking_id");
        }
        if (writer!=null && writer.getBoolean("location_out")) {
            setDrawerEnabled(false);
            findViewById(R.id.call_fab_menu).setVisibility(db_handler.getDuty(bookingId).getCallButtonVisibility());
        }
        Log.e("rTime", "" + System.currentTimeMillis());
        super.onResume();
    }
    /**
     * Undoes onResume's setup: the screen may sleep again, location broadcasts stop reaching this
     * activity and the location helper disconnects.
     */
    @Override
    protected void onPause() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        locationUtils.disconnect();
        super.onPause();
    }

    /**
     * Shows a notice that must be slid to accept or to dismiss; setCancelable(false) blocks Back
     * and outside taps. push_id is read once, when the dialog is built. The accept slide deletes
     * that stored record before sending its request and the cancel slide deletes it too, so
     * scheduleJob does not show it again whatever the request's outcome. The system notification
     * with the bean's own push id is cleared in both cases.
     */
    public void dialogDutyAccept(final NotificationBean bean) {
        final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notification_dialog);
        dialog.getWindow().
                setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.setCancelable(false);
        final int pushId = SharedPreferenceWriter.getInstance(this).getInt("push_id");
        ((TextView) dialog.findViewById(R.id.txt_booking_id)).setText(bean.getBookingID());
        ((TextView) dialog.findViewById(R.id.txt_company_name)).setText(bean.getCorporateName());
        ((TextView) dialog.findViewById(R.id.txt_location)).setText(bean.getPickupLocation());
        ((TextView) dialog.findViewById(R.id.txt_time)).setText(bean.getTime());
        ((TextView) dialog.findViewById(R.id.txt_service)).setText(bean.getTypeofService());
        ((TextView) dialog.findViewById(R.id.txt_package)).setText("N/A");
        ((TextView) dialog.findViewById(R.id.title)).setText(bean.getMessage());

        ((SlideToActView) dialog.findViewById(R.id.notification_ok)).setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideToActView slideToActView) {
                // Only item id 1 is accepted. An exception while starting the request resets the
                // slider so the driver can slide again; the dialog itself closes in tripStatus
                // once the server answers.
                if (bean.getItemId().equalsIgnoreCase("1")) {
                    // Only a positive push_id is treated as a stored record.
                    if (pushId > 0) {
                        DatabaseHandler handler = new DatabaseHandler(Home.this);
                        handler.deleteRecord(String.valueOf(pushId));
                    }
                    try {
                        tripStatus("Driver Accept Duty", bean, slideToActView, dialog);
                    } catch (Exception e) {
                        slideToActView.resetSlider();
                        e.printStackTrace();
                    }
                    clearNotification(bean.getPushId());
                }
            }
        });
        ((SlideToActView) dialog.findViewById(R.id.notification_cancel)).setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideToActView slideToActView) {
                if (pushId > 0) {
                    DatabaseHandler handler = new DatabaseHandler(Home.this);
                    handler.deleteRecord(String.valueOf(pushId));
                }
                dialog.dismiss();
                clearNotification(bean.getPushId());
            }
        });
        try {
            // Showing on a window that is no longer valid throws BadTokenException; the notice is
            // then dropped without a crash.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the given trip status for the notice's booking through TripStatus. When the server
     * answers, the dialog closes; an accepted Driver Accept Duty also sets duty_accepted, and any
     * other answer shows the server's message. Errors and failures keep the dialog open and reset
     * the slider for another try.
     */
    private void tripStatus(String status, final NotificationBean bean, final SlideToActView slideToActView, final Dialog dialog) throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(Home.this)) {
            Toast.makeText(Home.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            slideToActView.resetSlider();
            return;
        }
        // The accept request needs a fix with non-zero latitude. Without one, nothing is sent and
        // the slider goes back so the driver can slide again.
        if (myLocation != null && myLocation.getLatitude() != 0.0) {
            final SharedPreferenceWriter writer = SharedPreferenceWriter.getInstance(this);
            new TripStatus(Home.this,
                    writer.getString("token"),
                    bean.getBookingID(), status,
                    LocationUtils.getInstance().getLocation(), new TripStatus.OnResponseListener() {
                @Override
                public void onError(Call<SoapResponseEnvelope> call, Throwable t) {
                    Toast.makeText(Home.this, "Please check your GPS setting", Toast.LENGTH_SHORT).show();
                    ProgressHUD.cancelDialog();
                    slideToActView.resetSlider();
                }

                @Override
                public void onSuccess(SoapResponseResult responseBody) {
                    if (responseBody.getStatus().equalsIgnoreCase("SUCCESS") &&
                            responseBody.getRequestkey().equalsIgnoreCase("UpdateTripStatus")) {
                        if (responseBody.getTripstatus().equalsIgnoreCase("Driver Accept Duty")) {
                            SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("duty_accepted", true);
                        }
                    } else {
                        Toast.makeText(Home.this, responseBody.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    ProgressHUD.cancelDialog();
                }

                @Override
                public void onFailure(SoapResponseResult responseBody) {
                    ProgressHUD.cancelDialog();
                    slideToActView.resetSlider();
                }
            });
        } else {
            Toast.makeText(Home.this, "Please check your location service", Toast.LENGTH_SHORT).show();
            slideToActView.resetSlider();
        }
    }

    /**
     * Shows a duty notice with a single confirm button. Item ids 6 and 7 show the driver, car
     * name, car number, type and car type rows and hide the booking rows; every other id does the
     * opposite. For example, item id 7 hides booking id, company, location, time and service, and
     * shows the five driver and car rows.
     */
    public void dialogDuty(final NotificationBean bean) {
        final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_duty_allotted);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.setCancelable(false);
        final int pushId = SharedPreferenceWriter.getInstance(this).getInt("push_id");
        dialog.findViewById(R.id.ll_booking_id).setVisibility((bean.getItemId().equalsIgnoreCase("6") || bean.getItemId().equalsIgnoreCase("7") ? View.GONE : View.VISIBLE));
        dialog.findViewById(R.id.ll_company_name).setVisibility((bean.getItemId().equalsIgnoreCase("6") || bean.getItemId().equalsIgnoreCase("7") ? View.GONE : View.VISIBLE));
        dialog.findViewById(R.id.ll_location).setVisibility((bean.getItemId().equalsIgnoreCase("6") || bean.getItemId().equalsIgnoreCase("7") ? View.GONE : View.VISIBLE));
        dialog.findViewById(R.id.ll_time).setVisibility((bean.getItemId().equalsIgnoreCase("6") || bean.getItemId().equalsIgnoreCase("7") ? View.GONE : View.VISIBLE));
        dialog.findViewById(R.id.ll_service).setVisibility((bean.getItemId().equalsIgnoreCase("6") || bean.getItemId().equalsIgnoreCase("7") ? View.GONE : View.VISIBLE));
        dialog.findViewById(R.id.ll_driver).setVisibility((bean.getItemId().equalsIgnoreCase("6") || bean.getItemId().equalsIgnoreCase("7") ? View.VISIBLE : View.GONE));
        dialog.findViewById(R.id.ll_car_name).setVisibility((bean.getItemId().equalsIgnoreCase("6") || bean.getItemId().equalsIgnoreCase("7") ? View.VISIBLE : View.GONE));
        dialog.findViewById(R.id.ll_car_number).setVisibility((bean.getItemId().equalsIgnoreCase("6") || bean.getItemId().equalsIgnoreCase("7") ? View.VISIBLE : View.GONE));
        dialog.findViewById(R.id.ll_type).setVisibility((bean.getItemId().equalsIgnoreCase("6") || bean.getItemId().equalsIgnoreCase("7") ? View.VISIBLE : View.GONE));
        dialog.findViewById(R.id.ll_car_type).setVisibility((bean.getItemId().equalsIgnoreCase("6") || bean.getItemId().equalsIgnoreCase("7") ? View.VISIBLE : View.GONE));
        ((TextView) dialog.findViewById(R.id.txt_booking_id)).setText(bean.getBookingID());
        ((TextView) dialog.findViewById(R.id.txt_company_name)).setText(bean.getCorporateName());
        ((TextView) dialog.findViewById(R.id.txt_location)).setText(bean.getPickupLocation());
        ((TextView) dialog.findViewById(R.id.txt_time)).setText(bean.getTime());
        ((TextView) dialog.findViewById(R.id.txt_service)).setText(bean.getTypeofService());
        ((TextView) dialog.findViewById(R.id.txt_package)).setText("N/A");
        ((TextView) dialog.findViewById(R.id.title)).setText(bean.getMessage());
        ((TextView) dialog.findViewById(R.id.txt_driver_name)).setText(bean.getDriver_name());
        ((TextView) dialog.findViewById(R.id.txt_car_name)).setText(bean.getCar_name());
        ((TextView) dialog.findViewById(R.id.txt_car_number)).setText(bean.getCar_number());
        ((TextView) dialog.findViewById(R.id.txt_type)).setText(bean.getType());
        ((TextView) dialog.findViewById(R.id.txt_car_type)).setText(bean.getCar_type());

        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm depends on the item id. 1 and 2 delete the stored record and close. 10
                // ends the current duty only when its booking id matches bookingId; with no trip,
                // bookingId is null and the match fails. 6 refreshes the login. Every other id,
                // including a 10 for another booking, just closes; for example, a 10 for booking B
                // while booking A is running only dismisses.
                if (bean.getItemId().equalsIgnoreCase("1")) {
                    if (pushId > 0) {
                        DatabaseHandler handler = new DatabaseHandler(Home.this);
                        handler.deleteRecord(String.valueOf(pushId));
                    }
                    dialog.dismiss();
                } else if (bean.getItemId().equalsIgnoreCase("2")) {
                    if (pushId > 0) {
                        DatabaseHandler handler = new DatabaseHandler(Home.this);
                        handler.deleteRecord(String.valueOf(pushId));
                    }
                    dialog.dismiss();
                }else if (bean.getItemId().trim().equalsIgnoreCase("10") && bean.getBookingID().equalsIgnoreCase(bookingId)) {
                    // FOR ON DUTY STATUS
                    dialog.dismiss();
                    ProgressHUD.showDialog(Home.this,getString(R.string.please_wait),true,true).show();
                    // onDutyStatusChange runs one second after the dialog closes, behind a
                    // progress dialog that it cancels.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onDutyStatusChange();
                        }
                    }, 1000);
                }else if (bean.getItemId().trim().equalsIgnoreCase("6")) {
                    try {
                        serviceRefreshLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();

                } else {
                    dialog.dismiss();
                }
                // A stored notice of any item is done once confirmed, or Home shows it on every start.
                new DatabaseHandler(Home.this).deleteRecord(String.valueOf(pushId));
                clearNotification(bean.getPushId());
            }
        });
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reports camera_problem and, on SUCCESS, flips the state. For example, the first report sends
     * Camera Not Working; on success the field becomes Camera Working Now and the item shows the
     * enabled icon titled Camera Working, so the next tap sends Camera Working Now and flips it
     * back. A FAILURE reply only shows its message, and a network failure shows nothing.
     */
    private void callServiceCameraProb(String camera_prob, MenuItem item) throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData soapRequestData = new SoapRequestData();
        soapRequestData.setToken(SharedPreferenceWriter.getInstance(this).getString("token"));
        soapRequestData.setCamera_status(camera_prob);
        soapBody.setRequestCameraProblem(soapRequestData);
        soapEnvelop.setBody(soapBody);
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestCameraProblem(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getBody().getDriverCameraProb() != null
                        && response.body().getBody().getDriverCameraProb().getDriver_Camera_ProbResult() != null &&
                        response.body().getBody().getDriverCameraProb().getDriver_Camera_ProbResult().getStatus().equalsIgnoreCase("SUCCESS") &&
                        response.body().getBody().getDriverCameraProb().getDriver_Camera_ProbResult().getRequestkey().equalsIgnoreCase("Driver_Camera_Prob")) {
                    if (camera_problem.equalsIgnoreCase("Camera Not Working")) {
                        camera_problem = "Camera Working Now";
                        item.setIcon(R.drawable.enabled);
                        item.setTitle("Camera Working");
                    } else {
                        camera_problem = "Camera Not Working";
                        item.setIcon(R.drawable.disabled);
                        item.setTitle("Camera Problem");
                    }
                    Toast.makeText(Home.this, response.body().getBody().getDriverCameraProb().getDriver_Camera_ProbResult().getMessage(), Toast.LENGTH_SHORT).show();
                } else if (response.isSuccessful() && response.body().getBody().getDriverCameraProb() != null
                        && response.body().getBody().getDriverCameraProb().getDriver_Camera_ProbResult() != null &&
                        response.body().getBody().getDriverCameraProb().getDriver_Camera_ProbResult().getStatus().equalsIgnoreCase("FAILURE") &&
                        response.body().getBody().getDriverCameraProb().getDriver_Camera_ProbResult().getRequestkey().equalsIgnoreCase("Driver_Camera_Prob")) {
                    Toast.makeText(Home.this, response.body().getBody().getDriverCameraProb().getDriver_Camera_ProbResult().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Home.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {

            }
        });
    }

    // Receives location updates broadcast by the location service
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The location travels in the com.fentenia.location extra; a broadcast without it is
            // ignored.
            Location location = intent.getParcelableExtra("com.fentenia.location");
            if (location != null) {
                onLocationUpdate(location);
            }
        }
    }

    /**
     * Cancels the system notification with this id; nothing happens if no notification service is
     * returned.
     */
    private void clearNotification(int notify_id) {
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notify_id);
        }
    }

    // Broadcast receiver for push notifications
    private final BroadcastReceiver message = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // If this instance is finishing, the same notice is handled once more after 2 s
            // instead of right away.
            if (!Home.this.isFinishing()) {
                if (intent.getExtras() != null && ((NotificationBean) intent.getSerializableExtra("driver_data")).getItemId() != null) {
                    NotificationBean bean = (NotificationBean) intent.getSerializableExtra("driver_data");
                    // Item id "1" opens the accept dialog. All other item ids, including "3", open
                    // the plain duty dialog; a null item id shows nothing, as in scheduleJob.
                    if (bean.getItemId().equalsIgnoreCase("1")) {
                        dialogDutyAccept(bean);
                    } else if (bean.getItemId().equalsIgnoreCase("3")) {
                        dialogDuty(bean);
                    } else {
                        dialogDuty(bean);
                    }
                }
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed run repeats the same checks against the same intent.
                        if (intent.getExtras() != null && ((NotificationBean) intent.getSerializableExtra("driver_data")).getItemId() != null) {
                            NotificationBean bean = (NotificationBean) intent.getSerializableExtra("driver_data");
                            if (bean.getItemId().equalsIgnoreCase("1")) {
                                dialogDutyAccept(bean);
                            } else if (bean.getItemId().equalsIgnoreCase("3")) {
                                dialogDuty(bean);
                            } else {
                                dialogDuty(bean);
                            }
                        }
                        Log.e("dTime", "" + System.currentTimeMillis());
                    }
                }, 2000);
            }
        }
    };

    /**
     * Turn On opens the general settings screen with WIFI_ENABLE_REQUEST, so onActivityResult
     * checks again on return. The negative button also runs the check again, which posts a fresh
     * dialog while still offline; it does not close the app.
     */
    private void showNoInternetDialog() {
        if (this.mInternetDialog != null && this.mInternetDialog.isShowing()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Internet Disabled!");
        builder.setMessage("No active Internet connection found.");
        builder.setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(intent, WIFI_ENABLE_REQUEST);
            }
        }).setNegativeButton("No, Just Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                checkInternetConnection();
            }
        });
        mInternetDialog = builder.create();
        mInternetDialog.show();
    }

    /**
     * Sends a Call Me request. When the reply holds a result, its message is shown, or a generic
     * error if it has none; a missing result or a network failure shows nothing.
     */
    private void serviceCallME() throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData soapRequestData = new SoapRequestData();
        soapRequestData.setToken(SharedPreferenceWriter.getInstance(this).getString("token"));
        soapRequestData.setCall_status("Call Me");
        soapBody.setCallMe(soapRequestData);
        soapEnvelop.setBody(soapBody);
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestCallME(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                if (response.body() != null && response.body().getBody().getCallMe_StatusResponse() != null &&
                        response.body().getBody().getCallMe_StatusResponse().getCallMe_StatusResult() != null) {

                    SoapResponseResult data = response.body().getBody().getCallMe_StatusResponse().getCallMe_StatusResult();
                    if (data.getStatus() != null && data.getStatus().equalsIgnoreCase("SUCCESS")){
                        Toast.makeText(Home.this, (data.getMessage()!=null?data.getMessage():"Something went wrong, Please try again"), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(Home.this, (data.getMessage()!=null?data.getMessage():"Something went wrong, please try again"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {

            }
        });
    }

    /**
     * Called for item id 6: the current token goes out as the user token together with the app
     * version. On SUCCESS the returned token, cab number, cab type and driver name replace the
     * stored ones, and the Main fragment is detached and attached again so its view is rebuilt. If
     * no Main fragment exists, the transaction is never committed and nothing changes on screen.
     */
    private void serviceRefreshLogin() throws Exception {
        if (!ClientConnection.getInstance().isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData soapRequestData = new SoapRequestData();
        soapRequestData.setUser_token(SharedPreferenceWriter.getInstance(this).getString("token"));
        soapRequestData.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SERVICES).versionName);
        soapBody.setRefreshLogin(soapRequestData);
        soapEnvelop.setBody(soapBody);
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).refreshLogin(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getBody() != null
                        && response.body().getBody().getRefreshLoginResponse() != null
                        && response.body().getBody().getRefreshLoginResponse().getDriverCarValidateResult() != null
                        && response.body().getBody().getRefreshLoginResponse().getDriverCarValidateResult().getStatus() != null &&
                        response.body().getBody().getRefreshLoginResponse().getDriverCarValidateResult().getStatus().equalsIgnoreCase("SUCCESS")) {
                    SharedPreferenceWriter.getInstance(Home.this).writeStringValue("token",
                            response.body().getBody().getRefreshLoginResponse().getDriverCarValidateResult().getToken());
                    SharedPreferenceWriter.getInstance(Home.this).writeStringValue("cab_number",
                            response.body().getBody().getRefreshLoginResponse().getDriverCarValidateResult().getCab_Number());
                    SharedPreferenceWriter.getInstance(Home.this).writeStringValue("cab_type",
                            response.body().getBody().getRefreshLoginResponse().getDriverCarValidateResult().getCab_Type());
                    SharedPreferenceWriter.getInstance(Home.this).writeStringValue("driver_name",
                            response.body().getBody().getRefreshLoginResponse().getDriverCarValidateResult().getDriver_Name());
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("Main");
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (fragment != null) {
                        transaction.detach(fragment);
                        transaction.attach(fragment);
                        transaction.commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {

            }
        });
    }

    /**
     * Locking uses LOCK_MODE_LOCKED_CLOSED, which keeps the drawer shut and ignores swipes, and
     * the toggle's indicator is hidden at the same time. Before onCreate sets drawer, calls are
     * ignored; runtime errors from either call only print a stack trace.
     */
    @Override
    public void setDrawerEnabled(boolean enabled) {
        if (drawer != null) {
            int lockMode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
            try {
                drawer.setDrawerLockMode(lockMode);
                toggle.setDrawerIndicatorEnabled(enabled);
            }catch (RuntimeException e){e.printStackTrace();}

        }
    }

    /**
     * Called from MyReceiver for each location update. It stores the location for the request
     * gates, logs updates with accuracy under 30 m while path_recording is on, and forwards every
     * update to the registered fragment.
     */
    public synchronized void onLocationUpdate(Location location) {
        myLocation = location;
        if (SharedPreferenceWriter.getInstance(this).getBoolean("path_recording") && location.getAccuracy() < 30f) {
            Log.e(TAG, "From Home :" + location.getAccuracy());
        }
        if (listener != null) {
            listener.onLocationUpdate(location);
        }
    }

    // Saves the driver's current address as the home location
    private void serviceSaveHomeLocation() throws Exception {
        // Needs network, a location with non-zero latitude and longitude, and an address from
        // LocationUtils that is neither null nor 0; only the address text is sent, not the
        // coordinates. Every exit, including the early ones, cancels the progress dialog shown by
        // the drawer handler.
        if (!ClientConnection.getInstance().isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        if (myLocation != null && myLocation.getLatitude() != 0.0 && myLocation.getLongitude() != 0.0) {
            String address = null;
            if (LocationUtils.getInstance() != null)
                address = LocationUtils.getInstance().getCurrentAddress();
            if (address != null && !address.equalsIgnoreCase("0")) {
                SoapEnvelop soapEnvelop = new SoapEnvelop();
                SoapBody soapBody = new SoapBody();
                SoapRequestData soapRequestData = new SoapRequestData();
                soapRequestData.setToken(SharedPreferenceWriter.getInstance(this).getString("token"));
                soapRequestData.setHomeLocation(address);
                soapBody.setSaveHomeRequest(soapRequestData);
                soapEnvelop.setBody(soapBody);
                ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestHomeLocation(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
                    @Override
                    public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().getBody() != null
                                && response.body().getBody().getSaveDriverHomeResponse() != null
                                && response.body().getBody().getSaveDriverHomeResponse().getSaveDriverHomeResult() != null) {
                            // Only the status is checked here; the server's own message is never
                            // shown, a fixed text is used either way.
                            if (response.body().getBody().getSaveDriverHomeResponse().getSaveDriverHomeResult().getStatus().equalsIgnoreCase("SUCCESS")) {
                                Toast.makeText(Home.this, "Home location saved successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Home.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Home.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        }
                        ProgressHUD.cancelDialog();
                    }

                    @Override
                    public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                        Toast.makeText(Home.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        ProgressHUD.cancelDialog();
                    }
                });
            } else {
                Toast.makeText(home, "Address Not Found, Please try again", Toast.LENGTH_SHORT).show();
                ProgressHUD.cancelDialog();
            }
        } else {
            Toast.makeText(this, "Please check your GPS setting", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            checkPermission();
        }
    }
    // A reference to the service used to get location updates.
    private LocationUpdatesService mService = null;
    // Tracks the bound state of the service.
    private boolean mBound = false;
    // Monitors the state of the connection to the service.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // When a trip is already out at connect time, location updates are requested again, so
            // tracking resumes after the activity binds once more.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            if (SharedPreferenceWriter.getInstance(Home.this).getBoolean("location_out"))
                mService.requestLocationUpdates();
            // mBound is set after any update request; onStop reads it to decide whether to unbind.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // onServiceDisconnected runs when the connection to the service is lost, not on
            // unbindService, which is why onStop clears mBound itself.
            mService = null;
            mBound = false;
        }
    };


    /**
     * The upload callbacks take no action in this activity.
     */
    @Override
    public void onSuccess(String message) {

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onSignatureUpload() {

    }

    /**
     * Each return to the foreground during a trip asks the status thread for the current booking's
     * status.
     */
    @Override
    public void onBecameForeground() {
        if (SharedPreferenceWriter.getInstance(this).getBoolean("location_out")) {
            Log.e("ON_BECOME_FOREGROUND", "still foreground");
            statusThread.getStatus(bookingId);
        }
    }

    @Override
    public void onBecameBackground() {

    }

    /**
     * Ends the current trip locally. The meter reading is saved and the path, stops and duty for
     * bookingId are deleted before bookingId is set to null, so the order matters: these calls
     * need the id. All trip flags and stored booking ids are cleared. In the foreground the back
     * stack is emptied now; in the background void is set and the next onCreate empties it.
     */
    @Override
    public void onDutyStatusChange() {
        Log.e("onDutyStatusChange","status changed");
        DatabaseHandler db = new DatabaseHandler(this);
        db.updateMeterReading(reading,bookingId);
        SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("path_recording", false);
        SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("trip_started", false);
        SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("location_out", false);
        SharedPreferenceWriter.getInstance(Home.this).writeBooleanValue("is_trip_running", false);
        SharedPreferenceWriter.getInstance(Home.this).writeStringValue("tnc_booking_no", "");
        SharedPreferenceWriter.getInstance(Home.this).writeStringValue("booking_status", "");
        SharedPreferenceWriter.getInstance(Home.this).writeStringValue("booking_id", "");
        DatabaseHandler handler = new DatabaseHandler(Home.this);
        handler.deleteRecordedPath(bookingId);
        handler.deleteStops(bookingId);
        handler.deleteDuty(bookingId);
        handler.close();
        bookingId = null;
        // The progress dialog is cancelled only if showing, which covers the path from the duty
        // dialog that opens one first.
        if (ProgressHUD.isRunning())
            ProgressHUD.cancelDialog();
        if (Foreground.get().isForeground()) {
            SharedPreferenceWriter.getInstance(this).writeBooleanValue("void",false);
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Log.e("OnDutyVoid","POP BACK STACK");
        } else {
            SharedPreferenceWriter.getInstance(this).writeBooleanValue("void",true);
            Log.e("OnDutyVoid", "VOID");
        }
    }
    /**
     * Sends the booking number with trip status LocationOut; neither callback reads the outcome,
     * so it never changes the trip flow.
     */
    private void callGTrackService(String bookingNo) throws Exception {
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData soapRequestData = new SoapRequestData();
        soapRequestData.setToken(SharedPreferenceWriter.getInstance(this).getString("token"));
        soapRequestData.setBookingNo(bookingNo);
        soapRequestData.setTripstatus("LocationOut");
        soapBody.setSendData(soapRequestData);
        soapEnvelop.setBody(soapBody);
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).gTrack(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {}

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {}
        });
    }

    // Service method to fetch booking information
    public void serviceBooking() throws Exception {
        // The progress dialog is shown before the network check, so the early return cancels it.
        // Only a SUCCESS reply with request key Booking_info and a duty list opens the list
        // dialog; every other reply just closes the progress.
        ProgressHUD.showDialog(this, getString(R.string.please_wait), true, true).show();
        if (!ClientConnection.getInstance().isNetworkAvailable(Home.this)) {
            Toast.makeText(Home.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData soapRequestData = new SoapRequestData();
        soapRequestData.setToken(SharedPreferenceWriter.getInstance(Home.this).getString("token"));
        soapRequestData.setStatus("Accepted");
        soapBody.setBookingRequestData(soapRequestData);
        soapEnvelop.setBody(soapBody);
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestBooking(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                if (response.isSuccessful() && response.body().getBody().getBookingResponse().getBookingResultData() != null &&
                        response.body().getBody().getBookingResponse().getBookingResultData().getStatus() != null &&
                        response.body().getBody().getBookingResponse().getBookingResultData().getRequestkey() != null &&
                        response.body().getBody().getBookingResponse().getBookingResultData().getStatus().equalsIgnoreCase("SUCCESS") &&
                        response.body().getBody().getBookingResponse().getBookingResultData().getRequestkey().equalsIgnoreCase("Booking_info") &&
                        response.body().getBody().getBookingResponse().getBookingResultData().getCurrentDuties() != null) {
                    dialogAcceptedTrips(response.body().getBody().getBookingResponse().getBookingResultData().getCurrentDuties());
                }

                ProgressHUD.cancelDialog();
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                ProgressHUD.cancelDialog();
                try {
                    Toast.makeText(Home.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lists the accepted duties with BookingDetailsAdapter in a vertical list. The dialog is not
     * cancelable, so its back button is the only way to close it.
     */
    public void dialogAcceptedTrips(List<Duty> duties) {
        final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_trips);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.setCancelable(false);

        RecyclerView recyclerView = dialog.findViewById(R.id.dialog_duty_list);
        writer = SharedPreferenceWriter.getInstance(this);
        BookingDetailsAdapter adapter = new BookingDetailsAdapter(duties);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        dialog.findViewById(R.id.dialog_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Service method to send SOS status
    public void serviceSos() throws Exception {
        // With no current trip the booking number is sent as NA. On success the toast shows the
        // status field, which at that point equals SUCCESS apart from letter case; any other reply
        // shows a generic error.
        ProgressHUD.showDialog(this, getString(R.string.please_wait), true, true).show();
        if (!ClientConnection.getInstance().isNetworkAvailable(Home.this)) {
            Toast.makeText(Home.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            ProgressHUD.cancelDialog();
            return;
        }
        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();
        SoapRequestData soapRequestData = new SoapRequestData();
        soapRequestData.setToken(SharedPreferenceWriter.getInstance(Home.this).getString("token"));
        soapRequestData.setStatus("SOS");
        soapRequestData.setBookingNumber(bookingId == null ? "NA" : bookingId);
        soapBody.setSOSStatus(soapRequestData);
        soapEnvelop.setBody(soapBody);
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).sos(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getBody() != null
                        && response.body().getBody().getSOSStatusResponse().getSOSStatusResult() != null
                        && response.body().getBody().getSOSStatusResponse().getSOSStatusResult().getStatus() != null
                        && response.body().getBody().getSOSStatusResponse().getSOSStatusResult().getRequestkey() != null &&
                        response.body().getBody().getSOSStatusResponse().getSOSStatusResult().getStatus().equalsIgnoreCase("SUCCESS") &&
                        response.body().getBody().getSOSStatusResponse().getSOSStatusResult().getRequestkey().equalsIgnoreCase("SOS_Status")) {
                    Toast.makeText(Home.this, response.body().getBody().getSOSStatusResponse().getSOSStatusResult().getStatus(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Home.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
                ProgressHUD.cancelDialog();
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                ProgressHUD.cancelDialog();
                try {
                    Toast.makeText(Home.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }
}
