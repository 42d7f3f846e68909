package com.ralvimex.messenger.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.internal.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.adapter.ContactsAdapter;
import com.ralvimex.messenger.chatmodule.activity.MessageActivity;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.circledialog.BaseCircleDialog;
import com.ralvimex.messenger.circledialog.CircleDialog;
import com.ralvimex.messenger.circledialog.view.listener.OnButtonClickListener;
import com.ralvimex.messenger.easypermissions.EasyPermissions;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.contacts.Contacts;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.model.search.SearchModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This screen lists friends from the cached friends JSON. It then uploads the phone's contacts to
 * the friend-finder service and shows the matches it returns.
 */
public class FriendsFinderActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private static final int CHAT_REQUEST_CODE = 1;
    ImageView backImage;
    FontTextView headerText;
    FontRegular preTextview;
    ImageView cancelImg;
    private ArrayList<SearchDetails> list;
    boolean chatRequestFlag = false;
    EditText searchEdit;
    RequestQueue requestQueue;
    ArrayList<Contacts> selectUsers;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ContactsAdapter.MyClickListener myClickListener;
    ContactsAdapter adapter;
    private ProgressDialog pDialog;
    private String token;
    private String userId;
    private String userName;
    Cursor phones;
    ArrayList<Contacts> contacts;
    private CircleDialog.Builder builder;
    private BaseCircleDialog dialogFragment;
    TextView noDataTextView;
    private List<SearchDetails> blockList;
    private List<String> deletedList;
    UserSearchRepository userSearchRepo;
    private View callMinimiseView;
    private TextView callTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        userSearchRepo = new UserSearchRepository(getApplicationContext());

        callTimer = findViewById(R.id.call_duration);
        callMinimiseView = findViewById(R.id.call_minimise);
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }

        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallModel callModel = MySingleton.getInstance().getCallModel();
                // The call's search details are stored in the singleton before the call screen
                // opens. This mirrors what is passed as an extra.
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());

                Intent intent = new Intent(FriendsFinderActivity.this, VoiceChatViewActivity.class);
                intent.putExtra("chatMode", callModel.isPeerMode());
                intent.putExtra("targetName", callModel.getTargetName());
                intent.putExtra("userId", callModel.getUserId());
                intent.putExtra("imagePath", callModel.getImagePath());
                intent.putExtra("SearchDetails", callModel.getS_detail());
                intent.putExtra("callId", callModel.getCallId());
                intent.putExtra("type", callModel.getType());

                startActivity(intent);
            }
        });
        // The "call_timer" broadcasts drive both the elapsed time text and the visibility of the
        // minimised call bar.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                callTimerReceiver, new IntentFilter("call_timer")
        );
        recyclerView = findViewById(R.id.contacts_list);
        recyclerView.setHasFixedSize(true);
        backImage = findViewById(R.id.back);
        backImage.setOnClickListener(this);
        preTextview = findViewById(R.id.preText);
        preTextview.setText("Settings");
        headerText = findViewById(R.id.headerText);
        headerText.setText("Friend Finder");
        noDataTextView = findViewById(R.id.no_data_messages);
        recyclerView.setLayoutManager(layoutManager);
        selectUsers = new ArrayList<>();
        searchEdit = findViewById(R.id.searchEdit);
        cancelImg = findViewById(R.id.ivClear);
        cancelImg.setOnClickListener(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        token = SharedPreferenceManager.getToken(getApplicationContext());
        userId = SharedPreferenceManager.getId(getApplicationContext());
        userName = SharedPreferenceManager.getUserId(getApplicationContext());
        myClickListener = new ContactsAdapter.MyClickListener() {
            @Override
            public void onItemClick1(int position, SearchDetails s_detail) {
                MySingleton.getInstance().setSearchDetails(s_detail);
                // The flag lets only the first tap open MessageActivity, so a quick double tap
                // does not start it twice. It is cleared again in onResume.
                if (!chatRequestFlag) {
                    chatRequestFlag = true;
                    jumpToMessageActivity(userId, s_detail.get_id(), s_detail);
                }
            }

            @Override
            public void onItemClick2(int position, SearchDetails searchDetails) {
                final Intent intentInfo = new Intent(getApplicationContext(), UserInfoActicity.class);
                intentInfo.putExtra("SearchDetails", searchDetails);
                // Opened from the list, the info screen is told there are 0 messages.
                intentInfo.putExtra("MESSAGE_SIZE", 0);
                startActivity(intentInfo);
            }


        };

        updateUI();
        showContacts();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // The adapter is null until a list has loaded, so typing before then filters
                // nothing.
                if (adapter != null) {
                    if (cs.length() >= 1) {
                        adapter.getFilter().filter(cs.toString());
                        cancelImg.setVisibility(View.VISIBLE);
                    } else {
                        adapter.getFilter().filter("");
                        cancelImg.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }


    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen allows a contact to be tapped into a chat again.
        chatRequestFlag = false;
        View parentView = (View) findViewById((android.R.id.content));
        // The singleton is given this screen's root view while it is in the foreground.
        MySingleton.getInstance().setParentView(parentView);
        // A call may have started or ended while this screen was hidden, so the bar's visibility
        // is rechecked each time the screen comes forward.
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
    }

    /**
     * This builds the friend list from the cached JSON. It drops entries without a first name, the
     * signed-in user, duplicates, deleted friends, and marks blocked ones. An absent or empty
     * cache shows the no-data view.
     */
    private void updateUI() {

        if (!Utility.isNullOrEmpty(SharedPreferenceManager.getFriendsJson(getApplicationContext()))) {
            JSONArray array = null;
            try {
                array = new JSONArray(SharedPreferenceManager.getFriendsJson(getApplicationContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Type token = new TypeToken<List<SearchDetails>>() {
            }.getType();
            list = new Gson().fromJson(array.toString(), token);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ArrayList<SearchDetails> listNew = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Entries without a first name are skipped. So is the signed-in user, whose
                // username is compared case-insensitively with the stored user name.
                if (list.get(i).getFirstname() != null && !list.get(i).getUsername().equalsIgnoreCase(userName)) {
                    if (!listNew.contains(list)) {
                        // Duplicates by id are dropped, and the first occurrence is kept.
                        if (!containsId(listNew, list.get(i).get_id()))
                            listNew.add(list.get(i));
                    }
                }
            }
            // If filtering leaves no friends, the no-data view is shown and no adapter is built.
            if (listNew.size() > 0) {
                final ArrayList<SearchDetails> finalsDetailList = listNew;

                try {

                    // The two lookups are nested. Blocked flags are set first, then deleted
                    // friends are removed, and the adapter is built only after both have run on
                    // the list.
                    userSearchRepo.getAllBlockedUsers(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                            try {
                                blockList = (List) output;
                                runOnUiThread(() -> {
                                    if (blockList != null && blockList.size() > 0) {

                                        for (int i = 0; i < blockList.size(); i++) {
                                            for (int j = 0; j < finalsDetailList.size(); j++) {

                                                // Blocked friends stay in the list and are only
                                                // marked with blocked = 1. Deleted friends are
                                                // removed further down.
                                                if (finalsDetailList.get(j).get_id().equals(blockList.get(i).get_id())) {
                                                    finalsDetailList.get(j).setBlocked(1);
                                                }
                                            }
                                        }
                                    }
                                    userSearchRepo.getAllDeletedUsers(new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object output) {
                                            try {
                                                deletedList = (List) output;

                                                runOnUiThread(() -> {
                                                    if (deletedList != null && deletedList.size() > 0) {

                                                        for (int i = 0; i < deletedList.size(); i++) {
                                                            for (int j = 0; j < finalsDetailList.size(); j++) {

                                                                // deleted entries are stored as "D-<id>"
                                                                if (deletedList.get(i).contains("D-")) {
                                                                    String id = deletedList.get(i);
                                                                    // The first two characters are the "D-" prefix, so
                                                                    // "D-42" gives the id "42", which is then matched
                                                                    // against each friend's id.
                                                                    id = id.substring(2, id.length());
                                                                    if (finalsDetailList.get(j).get_id().equals(id)) {
                                                                        finalsDetailList.remove(j);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    noDataTextView.setVisibility(View.GONE);
                                                    // Both this path and the friend-finder response
                                                    // replace the adapter. Whichever finishes last is
                                                    // what the list shows.
                                                    adapter = new ContactsAdapter(inflater, finalsDetailList);
                                                    adapter.setMyClickListener(myClickListener);
                                                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                                    recyclerView.setAdapter(adapter);

                                                    // Every friend may have been removed as deleted,
                                                    // which leaves an empty adapter. The no-data view is
                                                    // then shown over it.
                                                    if (finalsDetailList.size() == 0)
                                                        noDataTextView.setVisibility(View.VISIBLE);
                                                });

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else noDataTextView.setVisibility(View.VISIBLE);
        } else noDataTextView.setVisibility(View.VISIBLE);
    }


    /**
     * This returns true when any entry has the given id. Both branches give the same answer for a
     * non-null id.
     */
    public boolean containsId(final List<SearchDetails> list, final String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return list.stream().map(SearchDetails::get_id).filter(id::equals).findFirst().isPresent();
        }
        for (SearchDetails details : list) {
            String detailsId = details.get_id();
            if (id == null ? detailsId == null : id.equals(detailsId)) {
                return true;
            }
        }
        return false;
    }

    private void jumpToMessageActivity(String mUserId, String mTargetName, SearchDetails s_detail) {

        final Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("chatMode", true);
        // The "targetName" extra carries the other user's id, not a display name.
        intent.putExtra("targetName", s_detail.get_id());
        intent.putExtra("userId", mUserId);
        intent.putExtra("imagePath", s_detail.getPhoto());
        intent.putExtra("SearchDetails", s_detail);

        startActivityForResult(intent, CHAT_REQUEST_CODE);

    }

    private void addDataToDatabaseForChat(String mLoginUserId, SearchDetails data) {

        try {
            userSearchRepo.insertTask(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Without the contacts permission this shows the explanation dialog. Otherwise it queries
     * phone rows and loads them in the background.
     */
    private void showContacts() {
        // Below API 23 the permission is granted at install, so the contacts are queried directly.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ContactDialog();
        } else {
            phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            new LoadContact().execute();
        }
    }

    /**
     * This reads every phone row into selectUsers, moves entries without a usable name to the end,
     * then posts the list to the friend-finder service.
     */
    class LoadContact extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... strings) {

            if (phones != null) {
                Log.e("count", "" + phones.getCount());
                while (phones.moveToNext()) {
                    phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Contacts model = new Contacts();
                    model.setName(name);
                    model.setPhone(phoneNumber);
                    selectUsers.add(model);
                }
                phones.close();

                // contacts whose name is empty or only a number are moved to the end
                ArrayList<Contacts> contactsReArrangeList = new ArrayList<>();
                contacts = new ArrayList<>();
                for (int i = 0; i < selectUsers.size(); i++) {
                    Contacts response = selectUsers.get(i);
                    // The regex matches names made only of digits, with at most one decimal part,
                    // such as "12345" or "12.5". Those names and blank names are set aside. The
                    // phone of each kept contact loses every space, so "+1 555 0100" becomes
                    // "+15550100". Set-aside contacts keep their spaces.
                    if (!response.getName().matches("\\d+(?:\\.\\d+)?") && response.getName().trim().length() != 0) {
                        response.setPhone(response.getPhone().replaceAll(" ", ""));
                        contacts.add(response);
                    } else {
                        contactsReArrangeList.add(response);
                        Log.d("Removed Contact", new Gson().toJson(response));
                    }
                }


                // The set-aside contacts are appended after the named ones. The named ones stay in
                // the cursor's display-name ascending order.
                contacts.addAll(contactsReArrangeList);
                selectUsers = contacts;


                // This runs on the background thread, but Volley delivers the response listener on
                // the main thread, so the adapter is set there.
                makeJsonObjReq();
            } else {
                Log.e("Cursor close 1", "----------------");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);

        }
    }

    /**
     * The dialog cannot be cancelled or dismissed by touching outside it. "Allow" asks for
     * READ_CONTACTS, and "Not Now" closes this screen.
     */
    private void ContactDialog() {
        builder = new CircleDialog.Builder()
                .setText(getResources().getString(R.string.contact_message))
                .setTextColor(Color.parseColor("#000000"))
                .setBodyView(R.layout.body_view1)

                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNeutral("Allow", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        builder.dismiss();
                        String[] perms = {Manifest.permission.READ_CONTACTS};
                        EasyPermissions.requestPermissions(FriendsFinderActivity.this, "", PERMISSIONS_REQUEST_READ_CONTACTS, perms);
                        return false;
                    }
                })
                .setNegative("Not Now", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        builder.dismiss();
                        finish();
                        return false;
                    }
                });
        dialogFragment = builder.show(getSupportFragmentManager());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    showContacts();
                else
                    Toast.makeText(this, "Until you grant the permission, we can not display the names", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Clearing the text also fires the text watcher with an empty string, so the clear button is
     * hidden again.
     */
    @Override
    public void onClick(View v) {
        if (v == backImage)
            finish();
        if (v == cancelImg) {
            adapter.getFilter().filter("");
            searchEdit.setText("");
        }
    }


    /**
     * This receives seconds of call time and formats them as mm:ss, or hh:mm:ss once an hour has
     * passed.
     */
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long timer = intent.getLongExtra("TIME", 0);
            String time = "";


            // A TIME of 0, which is also what a broadcast without the extra yields, does not touch
            // the timer text. It only rechecks whether the minimised call bar should be shown.
            if (timer == 0) {
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            } else {
                long hour, minute, second;
                // TIME is a count of seconds. For 3725 this gives hour 1, minute 2, second 5,
                // shown as "01:02:05". For 125 the hour is 0, so only "02:05" is shown.
                hour = timer / 3600;
                minute = (timer % 3600) / 60;
                second = timer % 60;
                if (hour > 0)
                    time = String.format("%02d:%02d:%02d", hour, minute, second);
                else time = String.format("%02d:%02d", minute, second);
                callTimer.setText(time);
            }

        }
    };

    /**
     * This posts the token, the user id and the contact list, then shows the returned matches in
     * place of the cached friends.
     */
    private void makeJsonObjReq() {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.accumulate("token", token);
            jsonBody.accumulate("contact_from_id", userId);
            // The whole reordered contact list is sent as the "data" array, with entries that have
            // no usable name at the end.
            String json = new Gson().toJson(contacts, new TypeToken<ArrayList<Contacts>>() {
            }.getType());
            jsonBody.put("data", new JSONArray(json));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://service.example/api/user.php?activity=friend_finder_new", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("response", "" + response);
                        Log.e("response", "" + response);

                        SearchModel searchModel = new SearchModel();
                        searchModel.responseParseMethod(response);
                        list = searchModel.getSearchDetailsArrayList();
                        // A null or empty result only shows the no-data view. Any adapter already
                        // set stays in place.
                        if (list != null) {
                            if (list.size() > 0) {
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                adapter = new ContactsAdapter(inflater, list);
                                adapter.setMyClickListener(myClickListener);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                recyclerView.setAdapter(adapter);
                                noDataTextView.setVisibility(View.GONE);
                            } else {
                                noDataTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            noDataTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The body is the JSON object built above, so the request declares a JSON content
                // type.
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
            requestQueue.add(jsonObjectRequest);
            jsonObjectRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);
        } catch (NullPointerException ex) {

        }
    }


    private void responseImplement(JSONObject response) {
        try {
            Log.i("response", response.toString());
            JSONObject object = new JSONObject(response.toString());
            if (object.has("result")) {
                String str = object.optString("result");
            }
            Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
