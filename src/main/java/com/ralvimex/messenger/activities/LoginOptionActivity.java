/*
 * Runs a two-step phone login in which only one of phoneLayout and otpLayout is visible at a time.
 * Tapping send checks the country code, the number and the network, starts the SMS Retriever, then
 * calls loginApi either at once or after the RECEIVE_SMS request returns. Its reply switches the
 * view to the OTP step. Verify posts the OTP with the same countryCode and mobile that were kept
 * from the send step, and a good reply goes through saveSession and nextScreen before the screen
 * closes. Both requests share one lazily built Volley queue and take fcmToken, which is filled in
 * the background.
 */
package com.ralvimex.messenger.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralvimex.messenger.BottomNavigation;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.callbacks.OTPReceiveListener;
import com.ralvimex.messenger.constant.Constant;
import com.ralvimex.messenger.easypermissions.EasyPermissions;
import com.ralvimex.messenger.fontutil.CustomEditText;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.reciver.SmsBroadCastReciver;
import com.ralvimex.messenger.smsreceiver.SmsListener;
import com.ralvimex.messenger.smsreceiver.SmsReceiver;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with a phone number. The first group of views takes the country code (picked in
 * CountryCodeActivity) and the number and posts user_add_mobile, which sends an OTP by SMS. The
 * second group takes the OTP, typed or filled from the SMS by SmsReceiver or the SMS Retriever
 * (SmsBroadCastReciver), and posts verify_otp. On success the session is stored and the user goes on
 * to the first profile step (no name yet) or to the main screen.
 */
public class LoginOptionActivity extends AppCompatActivity implements View.OnClickListener {
    protected static final String TAG = "LoginOptionActivity";
    /**
     * Request code for CountryCodeActivity, which answers with COUNTRYCODE and SHORTCODE extras.
     */
    static final int REQUEST_COUNTRY_CODE = 200;
    /**
     * Request code for RECEIVE_SMS, without which SmsReceiver never gets the OTP's SMS.
     */
    static final int REQUEST_RECEIVE_SMS = 201;
    /**
     * Built on the first request and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Set only by a pick in CountryCodeActivity; while it is "" the send step goes no further.
     */
    String countryCode = "";
    String shortCode = "";
    /**
     * Taken from the box at each send tap and reused by verifyApi, so both requests name the same
     * number.
     */
    String mobile = "";
    /**
     * Each request carries whatever this holds at the moment it is built.
     */
    String fcmToken = "";
    private ProgressDialog pDialog;
    private LinearLayout phoneLayout, otpLayout;
    private FontRegular countryCodeText, sendOtpButton, verifyButton, otpInfoText, emailLoginText;
    private CustomEditText phoneEdit, otpEdit;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private SmsBroadCastReciver smsBroadCastReciver;
    /**
     * Built once here; bound to SmsReceiver in onResume and cleared in onPause.
     */
    private SmsListener smsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_option);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        otpLayout = (LinearLayout) findViewById(R.id.otp_layout);
        countryCodeText = (FontRegular) findViewById(R.id.country_code);
        phoneEdit = (CustomEditText) findViewById(R.id.phone_number);
        sendOtpButton = (FontRegular) findViewById(R.id.send_otp);
        otpInfoText = (FontRegular) findViewById(R.id.otp_info);
        otpEdit = (CustomEditText) findViewById(R.id.otp_edit);
        verifyButton = (FontRegular) findViewById(R.id.verify_otp);
        emailLoginText = (FontRegular) findViewById(R.id.email_login);

        countryCodeText.setOnClickListener(this);
        sendOtpButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        emailLoginText.setOnClickListener(this);
        // The screen opens on the number step.
        otpLayout.setVisibility(View.GONE);

        // The code from the operator's SMS (sender ending in GZCHAT) is put in the OTP box.
        smsListener = new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                // The text from the SMS replaces anything typed in the OTP box.
                otpEdit.setText(messageText);
            }

            @Override
            public void senderReceived(String senderNumber) {
                Log.e(TAG, "sms sender: " + senderNumber);
            }

            @Override
            public void errorwhilereceiving(String error) {
                Log.e(TAG, "sms: " + error);
            }
        };

        // The SMS Retriever's result arrives at this instance, which carries the listener.
        smsBroadCastReciver = new SmsBroadCastReciver();
        smsBroadCastReciver.setOTPListener(new OTPReceiveListener() {
            @Override
            public void onOTPReceived(String otp) {
                // The SMS Retriever's code also replaces the box's text; the user still taps
                // verify.
                otpEdit.setText(otp);
            }

            @Override
            public void onOTPTimeOut() {
                Log.e(TAG, "sms retriever: time out");
            }

            @Override
            public void onOTPReceivedError(String error) {
                Log.e(TAG, "sms retriever: " + error);
            }
        });
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // From Android 13 the export flag can be given; exported lets the SMS Retriever broadcast
        // from Google Play services reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsBroadCastReciver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsBroadCastReciver, filter);
        }

        // The FCM token goes with both requests as device_token; without it "" is sent.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            // A failed task leaves fcmToken as it was.
                            fcmToken = task.getResult();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        View parentView = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(parentView);
        // SmsReceiver's listener is static: bound while this screen is in front, so a newer login
        // screen's binding is not undone by this one closing.
        SmsReceiver.bindListener(smsListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SmsReceiver.bindListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the registration in onCreate.
        unregisterReceiver(smsBroadCastReciver);
        if (requestQueue != null)
            requestQueue.stop();
    }

    @Override
    public void onClick(View v) {
        if (v == countryCodeText) {
            // The chosen code comes back in onActivityResult.
            startActivityForResult(new Intent(this, CountryCodeActivity.class), REQUEST_COUNTRY_CODE);
        }
        if (v == sendOtpButton) {
            // Read before validation, so mobile holds the box's text even when a later check stops
            // the send.
            mobile = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(countryCode)) {
                Toast.makeText(getApplicationContext(), getString(R.string.login_select_country_code), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(mobile)) {
                Toast.makeText(getApplicationContext(), getString(R.string.login_enter_mobile), Toast.LENGTH_SHORT).show();
            } else if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                // Started before the request so the retriever is already listening when the OTP's
                // SMS arrives.
                startSmsRetriever();
                // With the permission granted the OTP is requested now; otherwise
                // onRequestPermissionsResult requests it after the user answers.
                if (EasyPermissions.hasPermissions(this, Manifest.permission.RECEIVE_SMS)) {
                    loginApi();
                } else {
                    EasyPermissions.requestPermissions(this, "", REQUEST_RECEIVE_SMS, Manifest.permission.RECEIVE_SMS);
                }
            } else {
                AppUtils.alertInternet(this, "", "Check your phone's connection and try again");
            }
        }
        if (v == verifyButton) {
            // The code is sent as typed after trimming; there is no length check here.
            String otp = otpEdit.getText().toString().trim();
            if (TextUtils.isEmpty(otp)) {
                Toast.makeText(getApplicationContext(), getString(R.string.login_enter_otp), Toast.LENGTH_SHORT).show();
            } else if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                // verifyApi reuses countryCode and mobile from the last send, not what the hidden
                // phone box holds now.
                verifyApi(otp);
            } else {
                AppUtils.alertInternet(this, "", "Check your phone's connection and try again");
            }
        }
        if (v == emailLoginText) {
            startActivity(new Intent(this, LoginWithEmailActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the list without a pick (RESULT_CANCELED) keeps the code shown before.
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == RESULT_OK && data != null) {
            countryCode = data.getStringExtra("COUNTRYCODE");
            shortCode = data.getStringExtra("SHORTCODE");
            // For example, SHORTCODE "IN" and COUNTRYCODE "91" show as "IN +91"; only the code is
            // sent to the server.
            countryCodeText.setText(shortCode + " +" + countryCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted or not, the OTP is sent; without the permission it is typed.
        if (requestCode == REQUEST_RECEIVE_SMS) {
            loginApi();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the OTP step returns to the number.
        if (otpLayout.getVisibility() == View.VISIBLE) {
            // The OTP box keeps its text, but the next successful send clears it.
            otpLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Listens for the next SMS holding this app's hash for five minutes; the answer comes to
     * smsBroadCastReciver.
     */
    private void startSmsRetriever() {
        SmsRetriever.getClient(this).startSmsRetriever()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed start is only logged; the code can still arrive through
                        // SmsReceiver or be typed.
                        Log.e(TAG, "sms retriever not started: " + e);
                    }
                });
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Posts the country code and number; the server sends the OTP by SMS.
     */
    private void loginApi() {
        // The dialog is not cancelable, so the screen waits for the reply or the error.
        pDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("country_code", countryCode);
            jsonObject.accumulate("mobile", mobile);
            // device_id comes from Utility, and device_type is always "Android".
            jsonObject.accumulate("device_id", Utility.getDeviceId(this));
            jsonObject.accumulate("device_type", "Android");
            jsonObject.accumulate("device_token", fcmToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constant.LOGIN_URL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.e("response", "" + response);
                        responseImplementLogin(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                // On error the screen stays on the number step so the user can send again.
                Toast.makeText(getApplicationContext(), getString(R.string.login_try_again), Toast.LENGTH_SHORT).show();
            }
        }) {

            // The body is the JSON object, sent with this content type.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // No form parameters; everything travels in the JSON body.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        try {
            // The first of the two requests builds the queue, on the application context.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Result "0" switches to the OTP step and shows the server's message ("OTP sent to ...");
     * anything else shows the message and stays on the number.
     */
    private void responseImplementLogin(JSONObject response) {
        String result = response.optString("result");
        String message = response.optString("message");
        if (!TextUtils.isEmpty(result) && result.equals("0")) {
            phoneLayout.setVisibility(View.GONE);
            otpLayout.setVisibility(View.VISIBLE);
            // Clears any code left from an earlier attempt so it is not verified by mistake.
            otpEdit.setText("");
            // The server's message becomes the hint above the OTP box.
            otpInfoText.setText(message);
        } else {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the same device fields as loginApi, plus the OTP.
     */
    private void verifyApi(String otp) {
        pDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("country_code", countryCode);
            jsonObject.accumulate("mobile", mobile);
            jsonObject.accumulate("otp", otp);
            jsonObject.accumulate("device_id", Utility.getDeviceId(this));
            jsonObject.accumulate("device_type", "Android");
            jsonObject.accumulate("device_token", fcmToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constant.VERIFY_URL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.e("response", "" + response);
                        responseImplementVerify(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                // On error the OTP step stays visible, so verify can be tapped again.
                Toast.makeText(getApplicationContext(), getString(R.string.login_try_again), Toast.LENGTH_SHORT).show();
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
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {
        }
    }

    private void responseImplementVerify(JSONObject response) {
        String result = response.optString("result");
        JSONObject data = response.optJSONObject("data");
        // A result of "0" without a data object is treated as a failure and only shows the
        // message.
        if (!TextUtils.isEmpty(result) && result.equals("0") && data != null) {
            // The session is stored before the next screen starts, so that screen already finds
            // the stored values.
            saveSession(getApplicationContext(), data);
            startActivity(nextScreen(this, data));
            // finish takes the login screen off the back stack.
            finish();
        } else {
            Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the logged-in user from the "data" of verify_otp or of a verified user_add: token,
     * numeric id, name, @handle, photo URL, gender, phone, e-mail, login type, presence and bio.
     */
    public static void saveSession(Context context, JSONObject data) {
        // optString gives "" for a missing key, so an absent field overwrites the stored value
        // with "".
        SharedPreferenceManager.setUserToken(context, data.optString("token"));
        // The keys do not match the setter names: userid goes to setId, firstname to setUserName
        // and username, the handle, to setUserId.
        SharedPreferenceManager.setId(context, data.optString("userid"));
        SharedPreferenceManager.setUserName(context, data.optString("firstname"));
        SharedPreferenceManager.setUserId(context, data.optString("username"));
        SharedPreferenceManager.setUserPhoto(context, data.optString("photo"));
        SharedPreferenceManager.setGender(context, data.optString("gender"));
        SharedPreferenceManager.setUserEmail(context, data.optString("email"));
        SharedPreferenceManager.setUserPhone(context, data.optString("phone"));
        SharedPreferenceManager.setLoginType(context, data.optString("login_type"));
        // online_status goes to setStatusID, and updated is stored as the bio date.
        SharedPreferenceManager.setStatusID(context, data.optString("online_status"));
        SharedPreferenceManager.setUserBio(context, data.optString("about"));
        SharedPreferenceManager.setBioDate(context, data.optString("updated"));
    }

    /**
     * A user without a name goes to the first profile step (IsFirst: back from there opens the
     * main screen); anyone else straight to the main screen.
     */
    static Intent nextScreen(Context context, JSONObject data) {
        // For example, data with "firstname": "" or no firstname at all opens ProfileActivity with
        // IsFirst true; "firstname": "Ana" opens BottomNavigation.
        if (TextUtils.isEmpty(data.optString("firstname"))) {
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("IsFirst", true);
            return intent;
        }
        return new Intent(context, BottomNavigation.class);
    }
}
