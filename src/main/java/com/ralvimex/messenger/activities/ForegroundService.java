/*
 * Polls the server from a foreground service until it reports the account as signed out. onCreate
 * reads the stored email and token once and starts a 25-second schedule. onStartCommand posts the
 * required notification and adds a 5-second schedule on the same Timer, and each later start
 * command adds another. Each tick queues one POST on a shared Volley queue, and its response goes
 * to responseImplement, where the polling flag lets only the first "0" act.
 */
package com.ralvimex.messenger.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Foreground service that polls the user_status endpoint with the stored email and token. A result
 * of "0" opens LoginWithEmailActivity, cancels the polling timer and stops the service.
 */
public class ForegroundService extends Service {
    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    protected static final String TAG = "LocationUpdateService";
    /**
     * Each instance of the service polls on its own Timer, so a later sign-up starts a fresh one
     * after an earlier instance cancelled its own.
     */
    private final Timer timer = new Timer();
    /**
     * Cleared by the first "0". Two polls can be in flight at once (see startService1), and the
     * other's answer then opens nothing more.
     */
    private boolean polling = true;
    RequestQueue requestQueue;
    /**
     * email and token are read once in onCreate, so a running service does not pick up later
     * changes to the stored values.
     */
    String email = "";
    String token = "";
    private ProgressDialog pDialog;

    @Override
    public void onCreate() {
        super.onCreate();

        email = SharedPreferenceManager.getUserEmail(this);
        token = SharedPreferenceManager.getToken(this);
        // The queue must exist before polling starts, because the first timer tick fires
        // immediately with a delay of 0.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        startService1();
    }

    /**
     * Runs on the Timer's background thread and only builds and queues the request; Volley
     * delivers the response on the main thread. A network error is only logged, and the next tick
     * tries again.
     */
    private void makeJsonObjReq() {
        JSONObject object = new JSONObject();
        try {


            object.accumulate("email", email);
            object.accumulate("token", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://app-backend.example/api/user.php?activity=user_status", object,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("response", "" + response);
                        responseImplement(response);


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");

                return headers;

            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                return params;
            }


        };

        try {
            // Adding request to request queue
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);

        } catch (NullPointerException e) {
        }
    }

    private void startService1() {
        // The first run is immediate, then it repeats every 25000 ms at a fixed rate on the
        // Timer's own thread.
        timer.scheduleAtFixedRate(new mainTask(), 0, 25000);

    }

    /**
     * Only a "result" field equal to the string "0" ends polling. Missing fields, other values and
     * parse errors change nothing, and polling continues.
     */
    private void responseImplement(JSONObject response) {
        String result = null;

        try {
            JSONObject jsonObject = new JSONObject(response.toString());

            if (jsonObject.has("result")) {
                result = jsonObject.optString("result");

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (polling && !TextUtils.isEmpty(result) && result.equals("0")) {
            polling = false;

            Intent intent = new Intent(this, LoginWithEmailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // Cancelling the Timer stops every schedule on it. stopSelf then leads to onDestroy,
            // whose second cancel has no further effect.
            timer.cancel();
            stopSelf();
            Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();


        }

    }

    /**
     * Builds a notification on CHANNEL_ID whose tap opens VerificationMailActivity, moves the
     * service to the foreground with id 1, then adds a 5-second poll. The intent is read without a
     * null check; with START_NOT_STICKY the system does not restart the service with a null intent
     * after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String input = intent.getStringExtra("inputExtra");
        createNotificationChannel();
        Intent notificationIntent = new Intent(this, VerificationMailActivity.class);
        int pendingFlags = 0;
        // FLAG_IMMUTABLE exists from API 23, so older versions create the PendingIntent with no
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, pendingFlags);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)

                .setContentTitle("Foreground Service")
                .setContentText(input)
                .setSmallIcon(R.drawable.save_chatroom_blue)
                .setContentIntent(pendingIntent)
                .build();
        startForeground(1, notification);
        timer.scheduleAtFixedRate(new mainTask(), 0, 5000);

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android O; on earlier versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each tick issues one status request. Ticks from all schedules run one after another on the
     * Timer's single thread.
     */
    private class mainTask extends TimerTask {
        @Override
        public void run() {
            makeJsonObjReq();
            Log.e("Timer>>>", "dddd");

        }
    }
}
