/*
 * Shows the splash layout, starts fetching the Firebase messaging token into shared preferences,
 * starts MyWebService with a "version" request, and asks Play for update info three seconds later.
 * If an immediate update is available and allowed, the Play update flow starts and routing waits
 * for onActivityResult. Otherwise, or if the lookup fails, the "login" preference picks Home or
 * ConsentActivity. Every route goes through gotoNextActivity, which stays on the splash with a
 * toast unless the mock location setting reads "0".
 */
package com.fentenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fentenia.R;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.MyWebService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

public class Splash extends AppCompatActivity {
    /**
     * Tag for every log line in this activity, including the device token messages.
     */
    private static final String TAG = "MyFirebaseIIDService";
    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult, so it must differ from
     * any other request code this activity uses.
     */
    private static final int MY_REQUEST_CODE = 498;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The token arrives asynchronously; getResult throws if the task failed, and the catch
        // turns that into a log line, so a failed fetch leaves any earlier stored token in place.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                try {
                    String token = task.getResult();
                    Log.d(TAG, "Found Device token: " + token);
                    SharedPreferenceWriter.getInstance(Splash.this.getApplicationContext()).writeStringValue("device_token", token);
                } catch (Exception e) {
                    Log.d(TAG, "Failed Device token");
                }
            }
        });
        // The completion listener runs on the main thread only after onCreate returns, so this
        // check can only see a token stored by an earlier launch.
        if (SharedPreferenceWriter.getInstance(getApplicationContext()).getString("device_token") != null
                && !SharedPreferenceWriter.getInstance(getApplicationContext()).getString("device_token").equals("")) {
            Log.d(TAG, "Device token: " + SharedPreferenceWriter.getInstance(getApplicationContext()).getString("device_token"));
        }
        // The server's version check runs alongside the Play update check below.
        startService(new Intent(this, MyWebService.class).putExtra(MyWebService.REQUEST_STRING, "version"));
        // The handler posts to the main looper, so the update check, and with it all navigation,
        // starts no sooner than 3000 ms after launch.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                checkUpdate();
            }
        }, 3000);
    }

    /**
     * clz is the activity to open. Every route out of the splash comes through here.
     */
    private void gotoNextActivity(Class clz) {
        // When the check fails, only the toast below shows. Nothing here retries, so the user
        // stays on the splash.
        if (isMockSettingsOff(this)) {
            // The new task clears the old one, so Back cannot return to the splash.
            startActivity(new Intent(this, clz).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            finish();
            return;
        }
        Toast.makeText(this, "Please remove all FAKE GPS Apps & turn off mock location setting to use this app.", Toast.LENGTH_LONG).show();
    }

    /**
     * A new AppUpdateManager is created per call. Both the success and the failure listener can
     * end in the same login-based routing.
     */
    private void checkUpdate() {
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // For an immediate update, navigation is left to onActivityResult instead of
                // happening here, unless the update flow cannot start.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, Splash.this, Splash.MY_REQUEST_CODE);
                        return;
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when no immediate update applies or the flow could not start. It uses
                // the same choice as onFailure and onActivityResult.
                boolean isLogged_in = SharedPreferenceWriter.getInstance(Splash.this).getBoolean("login");
                if (isLogged_in) {
                    Splash.this.gotoNextActivity(Home.class);
                } else {
                    Splash.this.gotoNextActivity(ConsentActivity.class);
                }
            }
        });
        // If update info cannot be fetched, the error is printed and routing proceeds as if no
        // update were available.
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception e) {
                e.printStackTrace();
                boolean isLogged_in = SharedPreferenceWriter.getInstance(Splash.this).getBoolean("login");
                if (isLogged_in) {
                    Splash.this.gotoNextActivity(Home.class);
                } else {
                    Splash.this.gotoNextActivity(ConsentActivity.class);
                }
            }
        });
    }

    /**
     * Only a non-OK result for the update request routes onward. On OK this
     * method does not navigate.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, request 498 with RESULT_CANCELED routes onward. Results for other request
        // codes go straight to super.
        if (requestCode == MY_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            boolean isLogged_in = SharedPreferenceWriter.getInstance(this).getBoolean("login");
            if (isLogged_in) {
                gotoNextActivity(Home.class);
            } else {
                gotoNextActivity(ConsentActivity.class);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when the stored setting string is exactly "0".
     */
    public boolean isMockSettingsOff(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
    }
}
