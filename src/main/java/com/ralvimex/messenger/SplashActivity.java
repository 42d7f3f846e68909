/*
 * Shows the launch screen, decides which screen follows and, at the same time, registers the
 * device with the backend. onCreate loads the saved token and user name, plus two persisted sets
 * of permission names that the user allowed or denied through this screen's dialogs. It then
 * starts a worker thread and, one second later, runs startProcess on the main thread. startProcess
 * sends logged-in users, and all users below API 23, through moveForward; otherwise it runs a
 * location-then-contacts dialog flow whose answers return through onRequestPermissionsResult and
 * end at moveToLoginScreen. The worker thread fetches the push token and posts device details on a
 * fresh run; without location it also stores the public IP and an IP-based location in
 * MySingleton, and all network calls share one lazily created Volley queue.
 */
package com.ralvimex.messenger;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralvimex.messenger.activities.LoginOptionActivity;
import com.ralvimex.messenger.activities.PermissionActivity;
import com.ralvimex.messenger.circledialog.BaseCircleDialog;
import com.ralvimex.messenger.circledialog.CircleDialog;
import com.ralvimex.messenger.circledialog.view.listener.OnButtonClickListener;
import com.ralvimex.messenger.easypermissions.EasyPermissions;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.reciver.AppSignatureHashHelper;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Log tag for the hash-key and push-token messages; the network callbacks log under their own
     * tags.
     */
    protected static final String TAG = "LocationUpdateService";
    /**
     * Read once in onCreate; a non-null token together with a non-empty user name is what both
     * startProcess and moveForward treat as logged in.
     */
    String token = "";
    String userName = "";
    private CircleDialog.Builder builder;
    private BaseCircleDialog dialogFragment;
    /**
     * Filled on the main thread when the Firebase task succeeds and sent as device_token; it stays
     * empty if the fetch fails.
     */
    String fcm_token = "";
    /**
     * Permission names granted through this screen's dialogs, persisted under
     * PREF_STRING_SET_KEY_ALLOW. Only location and contacts are ever added, so the size is 0 to 2,
     * and onCreate leaves it null until the set has first been saved.
     */
    HashSet<String> mSetAllow = new HashSet<>();
    /**
     * Counterpart of mSetAllow for denied answers, persisted under PREF_STRING_SET_KEY_DENY, with
     * the same 0 to 2 range and the same null-until-saved state.
     */
    HashSet<String> mSetDeny = new HashSet<>();
    String app_version = "";
    /**
     * Scratch array, reassigned before each permission check or request.
     */
    String[] perms;
    /**
     * Created by whichever of makeJsonObjReq, getIP or getDetails runs first, then reused by the
     * others.
     */
    RequestQueue requestQueue;

    /**
     * True only for null or zero length; a whitespace-only string counts as non-empty.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Starts two independent tracks: the background registration thread, and the delayed
     * navigation in startProcess.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        token = SharedPreferenceManager.getToken(getApplicationContext());
        userName = SharedPreferenceManager.getUserName(getApplicationContext());

        AppSignatureHashHelper appSignatureHashHelper = new AppSignatureHashHelper(SplashActivity.this);
        String appHashKey = appSignatureHashHelper.getAppSignatures().get(0);
        Log.e(TAG, "HashKey: " + appHashKey);

        /* bring back from SharedPreference*/
        mSetAllow = getSavedStringSets(SplashActivity.this, "PREF_STRING_SET_KEY_ALLOW");
        // Either set comes back null if it was never saved; startProcess reads null as nothing
        // recorded yet and replaces it with an empty set before it shows a dialog.
        mSetDeny = getSavedStringSets(SplashActivity.this, "PREF_STRING_SET_KEY_DENY");

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, on each launch.
        notificationManager.cancelAll();
        // Started before the delay, so the push-token fetch and the IP lookup overlap the
        // one-second splash.
        backgroundThread();

        // The Handler is created on the UI thread and is bound to its looper, so startProcess, its
        // dialogs and startActivity all run there after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startProcess();
            }
        }, 1000);
    }

    /**
     * Picks the next screen from login state, the current grants and the saved allow/deny history.
     * Location is checked first, then contacts. For the first missing permission, two recorded
     * answers (2 allowed, 2 denied, or one of each) go straight to moveToLoginScreen. A single
     * recorded answer picks which dialog to show. A deny set that was never saved shows that
     * permission's own dialog. Example: allow={location}, deny={} with location since revoked
     * gives sizes 1 and 0; the allowed entry is location, so the contacts dialog is shown.
     */
    private void startProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the user name is tested for emptiness, so an empty but non-null token still
            // counts as logged in.
            if (token != null && !isNullOrEmpty(userName)) {
                moveForward();
            } else {
                String[] locationPerms = {Manifest.permission.ACCESS_FINE_LOCATION};
                if (!EasyPermissions.hasPermissions(SplashActivity.this, locationPerms)) {
                    // first check of first launch
                    if (mSetAllow != null) {
                        // Two allowed entries mean both dialogs were answered before, so neither
                        // prompt is repeated even though location is not granted now.
                        if (mSetAllow.size() == 2) {
                            moveToLoginScreen();
                            return;
                        }
                    } else {
                        // Never saved: start empty so the size checks below, and the add calls in
                        // onRequestPermissionsResult, have a set to work on.
                        mSetAllow = new HashSet<>();
                    }

                    if (mSetDeny != null) {
                        if (mSetDeny.size() == 2) {
                            moveToLoginScreen();
                            return;
                        }

                        // One allowed and one denied also means both questions were already
                        // answered.
                        if (mSetAllow.size() == 1 && mSetDeny.size() == 1) {
                            moveToLoginScreen();
                            return;
                        }
                        //if permission is denied first time.
                        if (mSetAllow.size() == 0 && mSetDeny.size() == 1) {
                            // Location was the answer denied, so the flow moves on to the contacts
                            // question.
                            if (mSetDeny.contains(locationPerms[0])) {
                                ContactDialog();
                            } else {
                                locationDialog();
                            }
                        }
                        if (mSetAllow.size() == 1 && mSetDeny.size() == 0) {
                            // Location was granted once but is not granted now, and contacts has
                            // no recorded answer, so the contacts dialog is offered.
                            if (mSetAllow.contains(locationPerms[0])) {
                                ContactDialog();
                            } else {
                                locationDialog();
                            }
                        }
                    } else {
                        // No denial was ever saved, so location is treated as not yet asked; from
                        // here on both sets are non-null.
                        mSetDeny = new HashSet<>();
                        locationDialog();
                    }
                } else {
                    // Location is granted, so the same bookkeeping is repeated for contacts, with
                    // the dialog choices mirrored.
                    String[] contactPerms = {Manifest.permission.READ_CONTACTS};
                    if (!EasyPermissions.hasPermissions(SplashActivity.this, contactPerms)) {
                        // first check of first launch
                        if (mSetAllow != null) {
                            if (mSetAllow.size() == 2) {
                                moveToLoginScreen();
                                return;
                            }
                        } else {
                            mSetAllow = new HashSet<>();
                        }

                        if (mSetDeny != null) {
                            if (mSetDeny.size() == 2) {
                                moveToLoginScreen();
                                return;
                            }

                            if (mSetAllow.size() == 1 && mSetDeny.size() == 1) {
                                moveToLoginScreen();
                                return;
                            }

                            //if permission is denied first time.
                            if (mSetAllow.size() == 0 && mSetDeny.size() == 1) {
                                // Contacts was the answer denied, so the location dialog is shown
                                // instead.
                                if (mSetDeny.contains(contactPerms[0])) {
                                    locationDialog();
                                } else {
                                    ContactDialog();
                                }
                            }
                            if (mSetAllow.size() == 1 && mSetDeny.size() == 0) {
                                if (mSetAllow.contains(contactPerms[0])) {
                                    locationDialog();
                                } else {
                                    ContactDialog();
                                }
                            }
                        } else {
                            // No denials saved: ask for contacts, leaving both sets non-null for
                            // the result handler.
                            mSetDeny = new HashSet<>();
                            ContactDialog();
                        }
                    } else {
                        // Both permissions are granted. moveForward then opens the login options
                        // screen directly for a user who is not logged in, without
                        // moveToLoginScreen's overlay check.
                        moveForward();
                    }
                }
            }
        } else {
            // Below API 23, permissions are granted at install time, so no runtime dialogs apply.
            moveForward();
        }
    }

    /**
     * Routes by login state and finishes the splash so Back does not return to it. For a logged-in
     * user the fresh-run flag is cleared first. A push-token callback that completes after this
     * point then skips makeJsonObjReq; one that completed earlier has already sent it.
     */
    private void moveForward() {
        if (token != null && !isNullOrEmpty(userName)) {
            MySingleton.getInstance().setFreshRun(false);
            startActivity(new Intent(SplashActivity.this, BottomNavigation.class));
            this.finish();
        } else {
            startActivity(new Intent(SplashActivity.this, LoginOptionActivity.class));
            this.finish();
        }
    }


    /**
     * Runs the launch-time network work on a new thread. If location is not granted, getIP queues
     * the public-IP lookup from this thread, and Volley still delivers its response on the main
     * thread. The Firebase listener is registered without an executor, so it too runs on the main
     * thread. There it stores the token and calls makeJsonObjReq only while the fresh-run flag is
     * still set.
     */
    private void backgroundThread() {
        Runnable r = new Runnable() {
            public void run() {
                String[] location_permission = {Manifest.permission.ACCESS_FINE_LOCATION};
                if (!EasyPermissions.hasPermissions(SplashActivity.this, location_permission)) {
                    getIP();
                }
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                // On failure fcm_token stays empty and no registration request is
                                // sent.
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                    return;
                                }

                                // Get new FCM registration token
                                fcm_token = task.getResult();

                                if (MySingleton.getInstance().isFreshRun()) {
                                    makeJsonObjReq();
                                }
                            }
                        });
            }
        };
        new Thread(r).start();
    }

    /* JSON POST Method: with Header */
    private void makeJsonObjReq() {
        // If the package lookup fails, app_version keeps its previous value, which is empty on a
        // fresh activity.
        PackageInfo pInfo = null;
        try {
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            app_version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // accumulate on a key that is not yet present stores a plain value, as put does, so each
        // field is single-valued. Latitude and longitude are fixed at 0.0 and the address fields
        // are sent empty.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.accumulate("device_id", Utility.getDeviceId(this));
            jsonObject.accumulate("lat", 0.0);
            jsonObject.accumulate("lang", 0.0);
            jsonObject.accumulate("device_type", "Android");
            jsonObject.accumulate("ads_type", "google");
            jsonObject.accumulate("app_version", app_version);
            jsonObject.accumulate("apn_or_gcm_id", "Cz4585478ckfkkll");
            jsonObject.accumulate("login_type", "1");
            jsonObject.accumulate("phone_brand", Build.MANUFACTURER);
            jsonObject.accumulate("android_version", Build.VERSION.RELEASE);
            jsonObject.accumulate("ui_version", Build.VERSION.SDK_INT);
            // Null when the phone-state permission is missing; see getOperator.
            jsonObject.accumulate("sim_network", getOperator());
            jsonObject.accumulate("signal_strength", "80");
            jsonObject.accumulate("city","");
            jsonObject.accumulate("country","");
            jsonObject.accumulate("state", "");
            jsonObject.accumulate("pincode", "");
            jsonObject.accumulate("address", "");
            // Set by the Firebase listener just before it calls this method, so it holds the fresh
            // token.
            jsonObject.accumulate("device_token", fcm_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Make request for JSONObject
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                "https://app-backend.example/api/user.php?activity=user_add_temp", jsonObject,
                new Response.Listener<JSONObject>() {

                    // Both the response and any error are ignored; the request is sent once with
                    // no follow-up.
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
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
                HashMap<String, String> jsonObject = new HashMap<>();
                return jsonObject;
            }
        };

        // A NullPointerException while setting up or queuing is swallowed, so the registration is
        // then simply not sent.
        try {
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonRequest);
            jsonRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonRequest);
        } catch (NullPointerException np) {
        }
    }

    /**
     * Returns a carrier name for the sim_network field. From API 23, it returns null without
     * READ_PHONE_STATE. With more than one active subscription it returns the display name of the
     * first entry in the active list; otherwise it returns the TelephonyManager's network operator
     * name. Example: with two SIMs active, the first SIM's display name is returned.
     */
    private String getOperator() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            SubscriptionManager subscriptionManager = SubscriptionManager.from(SplashActivity.this);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            if (subscriptionManager.getActiveSubscriptionInfoCount() > 1) {
                List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                SubscriptionInfo simInfo = subscriptionInfoList.get(0);
                SubscriptionInfo simInfo1 = subscriptionInfoList.get(1);


                String networkOperator1 = simInfo.getDisplayName().toString();
                String networkOperator2 = simInfo1.getDisplayName().toString();
                return networkOperator1;
            } else {
                TelephonyManager manager = ((TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE));
                String networkOperator = manager.getNetworkOperatorName();
                return networkOperator;
            }

        } else {
            TelephonyManager manager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = manager.getNetworkOperatorName();
            return networkOperator;
        }

    }

    /**
     * Walks every network interface and returns the host address of the first non-loopback address
     * found. That can be IPv4 or IPv6, and from Wi-Fi or mobile data, whichever the system lists
     * first. Returns null when only loopback addresses exist or enumeration throws.
     */
    public String GetDeviceipMobileData() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkinterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkinterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress().toString();
                        return ipaddress;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Current IP", ex.toString());
        }
        return null;
    }

    /*Get Ip Address from WIFI data*/
    public String GetDeviceIpWiFiData() {
        // Turns the integer address of the current Wi-Fi connection into dotted-quad text. With no
        // Wi-Fi connection the integer is 0 and the result is 0.0.0.0.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        return ip;
    }

    /**
     * Asks a public IP echo service for the device's public address as JSON, then stores the ip
     * field in MySingleton. It chains getDetails, which reads that address back to build its URL.
     * Called from the worker thread or from getIPMethod's thread, while the callbacks arrive on
     * the main thread.
     */
    private void getIP() {
        StringRequest postRequest = new StringRequest(Request.Method.GET, "https://api64.ipify.org/?format=json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.e("responseIP", response);
                        // Bodies of 10 characters or fewer are skipped without parsing, and
                        // getDetails is then never called.
                        if (response.length() > 10) {
                            try {
                                JSONObject jObject = new JSONObject(response);
                                String ip = jObject.getString("ip");
                                MySingleton.getInstance().setIpAddress(ip);
                                // Called only after the address is stored, because getDetails
                                // takes it from the singleton.
                                getDetails();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.e("VolleyError", error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Same lazily created queue; a NullPointerException here is swallowed and the lookup is
        // skipped.
        try {
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            postRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(postRequest);
            requestQueue.add(postRequest);
        } catch (NullPointerException np) {
        }
    }

    /**
     * Fetches an approximate location for the stored public IP and copies fields of the JSON reply
     * into MySingleton. It only runs after a successful getIP.
     */
    private void getDetails() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://ip-api.com/json/" + MySingleton.getInstance().getIpAddress(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            JSONObject jObject = new JSONObject(response);
                            // getString throws on a missing key, so values are applied in order up
                            // to the first absent one; setters already reached keep their values.
                            MySingleton.getInstance().setCity(jObject.getString("city"));
                            MySingleton.getInstance().setCountry(jObject.getString("country"));
                            MySingleton.getInstance().setRegion(jObject.getString("regionName"));
                            MySingleton.getInstance().setRegion(jObject.getString("zip"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.e("VolleyError", error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                return params;
            }
        };
        try {
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            postRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(postRequest);
            requestQueue.add(postRequest);
        } catch (NullPointerException np) {
        }

    }

    /**
     * Shows a prompt explaining location use that can be closed only with its buttons. Allow
     * requests ACCESS_FINE_LOCATION with request code 101, and the result decides the next step in
     * onRequestPermissionsResult. The builder lives in a field because the listeners dismiss it
     * through that field. ContactDialog assigns the same field, so it refers to whichever dialog
     * was built last.
     */
    private void locationDialog() {
        builder = new CircleDialog.Builder()
                .setText(getResources().getString(R.string.location_message))
                .setBodyView(R.layout.body_view)
                .setTextColor(Color.parseColor("#000000"))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNeutral("Allow", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(@NonNull View v) {
                        builder.dismiss();
                        perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                        // The rationale is empty; 101 must match the case in
                        // onRequestPermissionsResult.
                        EasyPermissions.requestPermissions(SplashActivity.this, "", 101, perms);
                        return false;
                    }
                })
                .setNegative("Not Now", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(@NonNull View v) {
                        // Declining location still moves on: contacts is asked if not yet granted,
                        // else the login screen follows, and location falls back to the IP lookup.
                        builder.dismiss();
                        perms = new String[]{Manifest.permission.READ_CONTACTS};
                        if (!EasyPermissions.hasPermissions(SplashActivity.this, perms)) {
                            ContactDialog();
                        } else {
                            moveToLoginScreen();
                        }
                        getIPMethod();
                        return false;
                    }
                });

        dialogFragment = builder.show(getSupportFragmentManager());
    }

    /**
     * Same pattern as locationDialog, for READ_CONTACTS with request code 102. Both the Allow
     * result and Not Now end at moveToLoginScreen.
     */
    private void ContactDialog() {
        builder = new CircleDialog.Builder()
                .setText(getResources().getString(R.string.contact_message))
                .setCancelable(false)
                .setBodyView(R.layout.body_view1)
                .setTextColor(Color.parseColor("#000000"))
                .setCanceledOnTouchOutside(false)
                .setNeutral("Allow", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(@NonNull View v) {
                        builder.dismiss();
                        perms = new String[]{Manifest.permission.READ_CONTACTS};
                        EasyPermissions.requestPermissions(SplashActivity.this, "", 102, perms);
                        return false;
                    }
                })
                .setNegative("Not Now", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(@NonNull View v) {

                        builder.dismiss();
                        // Declining adds nothing to mSetDeny, so the choice is not remembered
                        // across launches.
                        moveToLoginScreen();
                        return false;
                    }
                });

        dialogFragment = builder.show(getSupportFragmentManager());

    }

    /**
     * Records each answer in the allow or deny set, persists it, and moves on. Both sets are
     * non-null here, because startProcess replaces a null set before any dialog is shown. Sets
     * ignore duplicates, so each holds at most the two permission names. An empty grantResults
     * array, as after an interrupted request, is treated as a denial. Example: granting location,
     * then denying contacts, saves allow={location} and deny={contacts}, so a later launch sees
     * sizes 1 and 1 and skips the dialogs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mSetAllow.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    saveStringSet(SplashActivity.this, mSetAllow, "PREF_STRING_SET_KEY_ALLOW");
                    perms = new String[]{Manifest.permission.READ_CONTACTS};
                    if (!EasyPermissions.hasPermissions(SplashActivity.this, perms)) {
                        ContactDialog();
                    } else {
                        moveToLoginScreen();
                    }
                } else {
                    mSetDeny.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    saveStringSet(SplashActivity.this, mSetDeny, "PREF_STRING_SET_KEY_DENY");
                    perms = new String[]{Manifest.permission.READ_CONTACTS};
                    if (!EasyPermissions.hasPermissions(SplashActivity.this, perms)) {
                        ContactDialog();
                    } else {
                        moveToLoginScreen();
                    }
                    // Same IP-based fallback as the Not Now button of locationDialog, started
                    // after navigation has been requested.
                    getIPMethod();
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mSetAllow.add(Manifest.permission.READ_CONTACTS);
                    saveStringSet(SplashActivity.this, mSetAllow, "PREF_STRING_SET_KEY_ALLOW");
                    moveToLoginScreen();
                } else {
                    mSetDeny.add(Manifest.permission.READ_CONTACTS);
                    saveStringSet(SplashActivity.this, mSetDeny, "PREF_STRING_SET_KEY_DENY");
                    // Contacts does not gate anything here: both answers are recorded and lead to
                    // the same screen.
                    moveToLoginScreen();
                }
                break;
        }
    }

    /**
     * Moves only the queuing of getIP off the main thread; its Volley callbacks still return to
     * the main thread.
     */
    private void getIPMethod() {
        Runnable r = new Runnable() {
            public void run() {
                getIP();
            }
        };
        new Thread(r).start();
    }

    private void moveToLoginScreen() {

        // This is only reached on the API 23+ path, where canDrawOverlays exists. With overlay
        // permission already granted the login screen follows; without it, PermissionActivity asks
        // for phone state and the overlay first and then opens the login screen.
        if (Settings.canDrawOverlays(getApplicationContext())) {
            startActivity(new Intent(SplashActivity.this, LoginOptionActivity.class));
        } else {
            startActivity(new Intent(SplashActivity.this, PermissionActivity.class).putExtra("PermissionName", 103));
        }
        // Finishing after either startActivity keeps the splash out of the back stack.
        this.finish();
    }

    /**
     * Stores the set under the given key in the default preferences. apply updates the in-memory
     * copy at once and writes to disk asynchronously, so a read soon after in the same process
     * already sees the new set.
     */
    public void saveStringSet(Context context, HashSet<String> set, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, set);
        editor.apply();
    }

    /**
     * The null default separates a key that was never saved from one holding a set, and
     * startProcess relies on that distinction.
     */
    public static HashSet<String> getSavedStringSets(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> set = prefs.getStringSet(key, null);
        // copy, since the set returned by SharedPreferences must not be modified
        return set == null ? null : new HashSet<>(set);
    }

}
