/*
 * Lets the user pick a country and returns that choice as the activity result. On create it
 * requests the country list over HTTP with Volley and shows it in a RecyclerView. Typing in the
 * search box filters or resets that list. Tapping a row sends back the entry's country code and
 * short code. Two lists are shared: searchlist keeps the full response, while list is whatever the
 * current adapter was built from. An adapter exists only after a successful, non-empty response or
 * once the user types.
 */
package com.ralvimex.messenger.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.adapter.AreaSelectionAdapter;
import com.ralvimex.messenger.fontutil.CustomEditText;
import com.ralvimex.messenger.model.CountryDetails;
import com.ralvimex.messenger.model.CountryModel;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryCodeActivity extends AppCompatActivity implements TextWatcher ,View.OnClickListener{
    protected static final String TAG = "LocationUpdateService";
    private CustomEditText searchEditText;
    RequestQueue requestQueue;
    /**
     * Holds the text of the last timeout or no-connection error, which is also shown as a toast.
     */
    String errorMessage="";
    AreaSelectionAdapter mAdapter;
    /**
     * Raw list of CountryDetails entries. After the search box is cleared it points to the same
     * object as searchlist.
     */
    private ArrayList list;

    /**
     * Filled once from a successful response and never replaced, so clearing the search can always
     * restore the full list from it.
     */
    private final  ArrayList searchlist= new ArrayList();
    RecyclerView recyclerView;
    AreaSelectionAdapter.MyClickListener myClickListener;
    private ProgressDialog pDialog;
    private ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_activity);
        // Keeps the soft keyboard closed when the picker first opens, even though the search field
        // is on screen.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        searchEditText = (CustomEditText)findViewById(R.id.searchEdit);

        recyclerView = (RecyclerView) findViewById(R.id.amigos_recycler_my);
        backImage=(ImageView)findViewById(R.id.back);
        pDialog = new ProgressDialog(this);
        // The listener is attached before any data arrives, so afterTextChanged has to cope with
        // mAdapter still being null.
        searchEditText.addTextChangedListener(this);
        pDialog.setMessage("Loading...");
        backImage.setOnClickListener(this);
        pDialog.setCancelable(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);



        // Built once and handed to every adapter this activity creates, both the first one and
        // those made after the search is reset.
        myClickListener = new AreaSelectionAdapter.MyClickListener() {
            @Override
            public void onItemClick1(int position, CountryDetails s_detail) {

                Intent returnIntent = new Intent();
                // These two extras are the picker's result. RESULT_OK followed by finish() closes
                // the picker and hands control back to the caller.
                returnIntent.putExtra("COUNTRYCODE", s_detail.getCountry_code());
                returnIntent.putExtra("SHORTCODE", s_detail.getShort_code());
                setResult(RESULT_OK, returnIntent);
                finish();

            }
        };

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Started last because the response handler needs recyclerView and myClickListener to be
        // set up already.
        getPincodeObjReq();

    }

    @Override
    protected void onResume() {
        super.onResume();
        View parentView = findViewById(android.R.id.content);
        // Each time the screen becomes visible, its root content view is registered with the
        // singleton.
        MySingleton.getInstance().setParentView(parentView);
    }

    private void hideProgressDialog()
    {
        if (pDialog.isShowing()){
            pDialog.hide();}
    }
    private void getPincodeObjReq() {
        // The dialog cannot be cancelled, so it stays up until the success or error handler closes
        // it.
        pDialog.show();

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                "https://app.example/api/user.php?activity=country_list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CountryModel main = new CountryModel();
                        main.responseParseMethod(response);
                        // Logs the second entry's name. The size > 1 check keeps get(1) inside
                        // bounds.
                        if (main.getCountryDetailsArrayList() != null && main.getCountryDetailsArrayList().size() > 1) Log.e("array",((CountryDetails) main.getCountryDetailsArrayList().get(1)).getCountry_name());
                        list= main.getCountryDetailsArrayList();
                        // A null or empty result creates no adapter, so the RecyclerView stays
                        // blank and mAdapter stays null.
                        if(list!=null && list.size()>0) {
                            searchlist.addAll(list);


                            mAdapter = new AreaSelectionAdapter(getApplicationContext(), list);
                            mAdapter.setMyClickListener(myClickListener);
                            recyclerView.setAdapter(mAdapter);
                        }

                        // Runs on every success path, including an empty list, so the dialog never
                        // stays open after a response.
                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;

                // Without a network response, only timeout and no-connection errors show a toast.
                // Any other error class just closes the dialog.
                if(networkResponse==null){
                    if (error.getClass().equals(TimeoutError.class)) {
                        // Show timeout error message
                        errorMessage="Slow internet connection";
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                    else if(error.getClass().equals(NoConnectionError.class)){
                        errorMessage="Check your internet connection";
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

                    }
                }
                else {
                    // A server error body is parsed as JSON and its "error" field is shown. A body
                    // that isn't JSON, or lacks that field, is dropped by the catch with no toast.
                    String srerror = new String(networkResponse.data);
                    if(networkResponse!=null) {
                        if (networkResponse.data != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(srerror);
                                String message = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();


                            } catch (JSONException e) {
                            }
                        }
                    }
                }
                // Reached on every error path, so the loading dialog closes whatever kind of error
                // occurred.
                hideProgressDialog();
            }
        }) {


            /**
             * Passing some request headers*
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // No parameters are sent. The request is a GET, and the list depends only on the
                // query in its URL.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };
        try{
            // A new queue is created on each call and kept in a field so onDestroy can stop it.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            // Caching is off, so each time the picker opens it fetches the list again.
            jsonObjReq.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
            requestQueue.add(jsonObjReq);
        }
        catch (NullPointerException e){

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString().toLowerCase(Locale.getDefault());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Lowercased with the default locale before being passed to the adapter's filter.
        String text = s.toString().toLowerCase(Locale.getDefault());
        // An empty box swaps in a new adapter over the full searchlist, which undoes any earlier
        // filter.
        if(text.length() == 0){
                list=searchlist;
                mAdapter = new AreaSelectionAdapter(getApplicationContext(), list);
                recyclerView.setAdapter(mAdapter);
                mAdapter.setMyClickListener(myClickListener);
                mAdapter.notifyDataSetChanged();

        }
            // Filtering begins at three characters. For example, "in" leaves the shown list as it
            // is, while "ind" calls filter("ind").
            if (text.length() >= 3) {

                // The user may type before the response arrives or after an empty result. In that
                // case an adapter is created over the current list first.
                if(mAdapter==null) {

                    mAdapter = new AreaSelectionAdapter(getApplicationContext(), list);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.setMyClickListener(myClickListener);

                   }
                mAdapter.filter(text);
                mAdapter.notifyDataSetChanged();

            }
        }


        @Override
        protected void onPause() {
            super.onPause();
            // The dialog is dismissed whenever the activity leaves the foreground, so it is not
            // left showing over another screen.
            pDialog.dismiss();
        }

    @Override
    protected void onDestroy() {
        // The null check covers the case where queue creation did not finish in getPincodeObjReq.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled here; other clicks are ignored.
        if(v==backImage){
            finish();
        }

    }
}
