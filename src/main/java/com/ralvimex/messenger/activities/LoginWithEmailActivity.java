/*
 * Takes an e-mail address and posts it to the e-mail login endpoint through Volley, together with
 * the device id, the device type and the Firebase push token, then routes on the JSON reply.
 * onCreate fills the field from the stored address and starts the token fetch. onClick checks the
 * input and the network before it calls loginApi. The response listener hides the dialog and
 * passes the reply to responseImplement, which either finishes the login or moves to the
 * verification screen.
 */
package com.ralvimex.messenger.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.constant.Constant;
import com.ralvimex.messenger.fontutil.CustomEditText;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up and login with an e-mail address through user_add. An address not yet verified is kept
 * with its token (ForegroundService polls user_status with both) and the verification screen
 * follows; once ForegroundService sees it verified it reopens this screen, where the same address
 * (filled in from the preferences) now logs in.
 */
public class LoginWithEmailActivity extends AppCompatActivity implements View.OnClickListener {
    protected static final String TAG = "LoginWithEmailActivity";
    /**
     * Created on the first loginApi call and reused for later taps.
     */
    RequestQueue requestQueue;
    /**
     * Set by the token callback in onCreate, so it stays empty if that task fails or has not
     * finished by the time the user taps continue.
     */
    String fcmToken = "";
    private ProgressDialog pDialog;
    private CustomEditText emailEdit;
    private FontRegular continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_email);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        // Not cancelable, so the user cannot dismiss it while a request is in flight; both Volley
        // listeners close it through hideProgressDialog.
        pDialog.setCancelable(false);
        emailEdit = (CustomEditText) findViewById(R.id.email_edit);
        continueButton = (FontRegular) findViewById(R.id.email_continue);
        continueButton.setOnClickListener(this);

        // Reopened by ForegroundService after the verification: the address is already stored.
        String email = SharedPreferenceManager.getUserEmail(getApplicationContext());
        // A null or empty stored address leaves the field blank for a first sign-up.
        if (!TextUtils.isEmpty(email)) {
            emailEdit.setText(email);
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed task leaves fcmToken unchanged, so the request still goes out,
                        // with the empty token.
                        if (task.isSuccessful()) {
                            fcmToken = task.getResult();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        View parentView = findViewById(android.R.id.content);
        // Updated on each resume so the singleton holds this screen's content view rather than the
        // previous screen's.
        MySingleton.getInstance().setParentView(parentView);
    }

    @Override
    public void onClick(View v) {
        if (v == continueButton) {
            // Trimmed so that spaces around the address are not sent, and so that an address of
            // only spaces counts as empty.
            String email = emailEdit.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(getApplicationContext(), getString(R.string.login_enter_email), Toast.LENGTH_SHORT).show();
            } else if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                loginApi(email);
            } else {
                AppUtils.alertInternet(this, "", "Check your phone's connection and try again");
            }
        }
    }

    private void hideProgressDialog() {
        // Guarded because the error and success paths both call this, and the dialog may already
        // be closed.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void loginApi(final String email) {
        pDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            // The keys are distinct and the object is new, so accumulate stores each value as a
            // single entry, as put would.
            jsonObject.accumulate("email", email);
            jsonObject.accumulate("device_id", Utility.getDeviceId(this));
            jsonObject.accumulate("device_type", "Android");
            jsonObject.accumulate("device_token", fcmToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON body carries every field, so getParams below returns an empty map.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constant.LOGIN_URL_EMAIL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.e("response", "" + response);
                        responseImplement(email, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), getString(R.string.login_try_again), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares the body as JSON for the endpoint.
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

    /**
     * Result "0" with email_verified "1" logs in like verify_otp (the polling service is no longer
     * needed); "0" with the address unverified keeps e-mail and token for ForegroundService and
     * opens the verification screen. Anything else shows the server's message.
     */
    private void responseImplement(String email, JSONObject response) {
        // optString gives "" for a missing result and optJSONObject gives null for missing or
        // non-object data, so a malformed reply falls through to the message toast.
        String result = response.optString("result");
        JSONObject data = response.optJSONObject("data");
        // Success needs result exactly "0" and a data object; for example, result "1", or "0"
        // without data, shows the server message instead.
        if (!TextUtils.isEmpty(result) && result.equals("0") && data != null) {
            // Any value other than "1", including a missing field, is treated as unverified.
            if (data.optString("email_verified").equals("1")) {
                // Only the verified path saves the session, stops the polling service and replaces
                // the login stack.
                LoginOptionActivity.saveSession(getApplicationContext(), data);
                stopService(new Intent(this, ForegroundService.class));
                startActivity(LoginOptionActivity.nextScreen(this, data));
                // Clears the login screens left under this one (phone login, verification).
                finishAffinity();
            } else {
                SharedPreferenceManager.setUserEmail(getApplicationContext(), email);
                // A missing token is stored as "", so the stored e-mail is still kept for the
                // verification flow.
                SharedPreferenceManager.setUserToken(getApplicationContext(), data.optString("token"));
                startActivity(new Intent(this, VerificationMailActivity.class));
                finish();
            }
        } else {
            // When the reply has no message, the toast is empty.
            Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
        }
    }
}
