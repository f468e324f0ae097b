/*
 * Receives Firebase Cloud Messaging data messages that announce duties, turns the JSON in their
 * "message" entry into a NotificationBean, and shows a system notification. Each message raises
 * the static pushId, which then serves as both the notification id and the PendingIntent request
 * code. What follows depends on the "login" preference. A logged-in driver gets Home brought
 * forward and the bean broadcast locally 1.5 seconds later. Otherwise the bean is stored in the
 * local database and its push id is saved. A refreshed registration token is saved under
 * "device_token".
 */
package com.fentenia.cloudMessaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentenia.R;
import com.fentenia.activity.Home;
import com.fentenia.activity.Login;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.models.NotificationBean;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  private static final String TAG = "MyFirebaseMsgService";
  /**
   * Counter shared by all messages in this process; it starts at 0, so the first data message uses
   * 1.
   */
  static int pushId = 0;


  @Override
  public void onNewToken(String token) {
    Log.d(TAG, "Refreshed token: " + token);
    // Overwrites any earlier value, so the stored token is the latest one the service received.
    SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("device_token", token);

  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.d(TAG, "From: " + remoteMessage.getFrom());
    // Both a non-empty data map and a "message" key are required; anything else, including
    // notification-only messages, goes to handleNow.
    if (remoteMessage.getData().size() > 0 && remoteMessage.getData().get("message") != null) {
      Log.d(TAG, "Message data payload: " + remoteMessage.getData());
      // Incremented before parsing, so a message whose JSON fails to parse still uses up an id.
      pushId++;
      // Only the "message" value is parsed as JSON. Any other keys are ignored.
      String json = remoteMessage.getData().get("message");
      try {
        JSONObject jsonObject = new JSONObject(json);
        final NotificationBean bean = new NotificationBean();
        bean.setPushId(pushId);


        // Every field is optional: isNull is true for both a missing key and a JSON null, so such
        // keys leave the bean field unset rather than throwing.
        if (!jsonObject.isNull("corporateName")) {
          bean.setCorporateName(jsonObject.getString("corporateName"));

        }
        if (!jsonObject.isNull("pickupTime")) {
          bean.setPickupTime(jsonObject.getString("pickupTime"));

        }
        if (!jsonObject.isNull("Message")) {
          bean.setMessage(jsonObject.getString("Message"));

        }
        if (!jsonObject.isNull("dispatchRemark")) {
          bean.setDispatchRemark(jsonObject.getString("dispatchRemark"));


        }
        if (!jsonObject.isNull("typeofService")) {
          bean.setTypeofService(jsonObject.getString("typeofService"));

        }
        if (!jsonObject.isNull("pickupLocation")) {
          bean.setPickupLocation(jsonObject.getString("pickupLocation"));


        }
        if (!jsonObject.isNull("time")) {
          bean.setTime(jsonObject.getString("time"));

        }
        if (!jsonObject.isNull("type")) {
          bean.setType(jsonObject.getString("type"));

        }
        if (!jsonObject.isNull("ItemId")) {
          bean.setItemId(jsonObject.getString("ItemId"));

        }

        if (!jsonObject.isNull("bookingID")) {
          bean.setBookingID(jsonObject.getString("bookingID"));

        }
        if (!jsonObject.isNull("driver_name")) {
          bean.setDriver_name(jsonObject.getString("driver_name"));

        }
        if (!jsonObject.isNull("car_name")) {
          bean.setCar_name(jsonObject.getString("car_name"));

        }
        if (!jsonObject.isNull("car_number")) {
          bean.setCar_number(jsonObject.getString("car_number"));

        }
        if (!jsonObject.isNull("car_type")) {
          bean.setCar_type(jsonObject.getString("car_type"));

        }

        // Logged-in path: a service must use FLAG_ACTIVITY_NEW_TASK to start an activity, and
        // SINGLE_TOP reuses a Home that is already on top.
        if (SharedPreferenceWriter.getInstance(this).getBoolean("login")) {

          Intent intent = new Intent(this, Home.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          // getString throws JSONException when "Message" is absent, so in that case the catch
          // below posts the fallback notification and no broadcast is scheduled.
          sendNotification(jsonObject.getString("Message"),bean);
          // Runs on the main thread 1500 ms after the start request, so the bean is broadcast
          // after Home has been asked to start, not at the same moment.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              broadcastBean(bean);
            }
          }, 1500);

        } else {
          // Without "Message", nothing is shown or stored for a logged-out driver.
          if (!jsonObject.isNull("Message")) {

            sendNotification(jsonObject.getString("Message"), bean);
            // Keeps the assignment in the local database, and "push_id" records the id of the
            // latest stored one.
            new DatabaseHandler(this).assignDuty(bean);
            SharedPreferenceWriter.getInstance(this).writeIntValue("push_id", pushId);
          }

        }

      } catch (JSONException e) {
        e.printStackTrace();
        // Malformed JSON still produces a notification, through the fallback.
        handleNow();
      }


    } else {

      handleNow();
    }

    // The notification payload is only logged; it plays no part in what is shown here.
    if (remoteMessage.getNotification() != null) {
      Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
    }

  }


  /**
   * Sends the parsed bean inside the app under action "send" with extra "driver_data"; only
   * receivers registered with LocalBroadcastManager get it.
   */
  private void broadcastBean(NotificationBean bean) {
    Log.d("sender", "Broadcasting message");
    Intent intent = new Intent("send");
    // You can also include some extra data.
    intent.putExtra("driver_data", bean);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  /**
   * Fallback used when the message lacks data or fails to parse: posts a notification with text
   * "Test" and an empty bean.
   */
  private void handleNow() {
    Log.d(TAG, "Short lived task is done.");
    sendNotification("Test",new NotificationBean());
  }

  /**
   * Builds and posts the notification; its tap target depends on the login state read when the
   * notification is posted, not when it is tapped.
   */
  private void sendNotification(String messageBody,NotificationBean bean) {
    Intent intent;
    PendingIntent pendingIntent;
    if (SharedPreferenceWriter.getInstance(this).getBoolean("login")) {
     // FLAG_UPDATE_CURRENT refreshes a matching PendingIntent; Android 12 and later require each
     // PendingIntent to state its mutability, and FLAG_IMMUTABLE does so.
     pendingIntent = PendingIntent.getActivity(this, pushId, new Intent(this, Home.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } else {

      // A tap while logged out opens Login with the bean attached; FLAG_ONE_SHOT lets the
      // PendingIntent fire only once.
      intent = new Intent(this, Login.class);
      intent.putExtra("driver_data", bean);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      pendingIntent = PendingIntent.getActivity(this, pushId, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

    }


    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    NotificationCompat.Builder notificationBuilder =
        new NotificationCompat.Builder(this, "duties")
            .setSmallIcon(R.drawable.push_car)
            .setColor(Color.RED)
            .setContentTitle("Hello " + SharedPreferenceWriter.getInstance(this).getString("driver_name"))

            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent);

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Android 8+ shows nothing posted to a channel that does not exist.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notificationManager.createNotificationChannel(new NotificationChannel("duties", "Duties", NotificationManager.IMPORTANCE_HIGH));
    }

    // Reusing an id would replace an earlier notification. Because pushId grows per message, each
    // one stays separate.
    notificationManager.notify(pushId, notificationBuilder.build());
  }
}
