/*
 * Full-screen dialog that runs three searches as the user types. Once the lowercased query has
 * more than one character, it searches local chats by name and local messages through
 * repositories. Once the query has more than three characters, it also POSTs to a user-search
 * endpoint. Each result set fills its own RecyclerView and label, and any set with more than three
 * hits shows a show more/less toggle that flips the adapter's isExpand flag. Results arrive on
 * callbacks and are applied on the UI thread, and all three sections share one no-data text.
 * Tapping a user or message result resolves a SearchDetails, stores it in MySingleton and starts
 * MessageActivity for that chat.
 */
package com.ralvimex.messenger.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.adapter.SearchChatAdapter;
import com.ralvimex.messenger.adapter.SearchMessagesAdapter;
import com.ralvimex.messenger.chatmodule.activity.MessageActivity;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.MessageRepository;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.model.search.SearchModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import io.agora.rtm.RtmClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChatSearchFragment is the full-screen dialog where the user searches local chats, messages and global users.
 */
public class ChatSearchFragment extends DialogFragment implements View.OnClickListener, TextWatcher {

    /**
     * Request code used when starting MessageActivity for a result.
     */
    private static final int CHAT_REQUEST_CODE = 1;
    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;
    private RelativeLayout imgLayout;
    /**
     * Holds the latest result list from either the local-chat lookup or the global search,
     * whichever callback ran last; the clear button empties it.
     */
    private ArrayList list;
    private String mLoginUserId;
    /*Local users*/
    SearchChatAdapter mAdapterChats;
    /*Global user*/
    SearchChatAdapter mAdapter;

    RequestQueue requestQueue;
    ProgressBar progressBar;
    /**
     * recyclerView shows global server results, recChats shows local chat matches, and recMessages
     * shows local message matches.
     */
    RecyclerView recyclerView, recChats, recMessages;
    /**
     * noDataTextView is shared by all three sections, so the last callback or reset to run decides
     * whether it shows.
     */
    TextView noDataTextView, mCancel, mChatExpand, mGlobalExpand;
    TextView mLabelChats, mLabelGlobal, mLabelMessages;
    RelativeLayout innerLayout;
    ImageView cancelImg;
    private ArrayList searchlist = new ArrayList<>();
    EditText searchEdit;
    boolean flag = false;
    LayoutInflater inflater;
    ViewGroup container;
    private SearchChatAdapter.MyClickListener myClickListener;
    private SearchMessagesAdapter.MyClickListener myMessageClickListener;
    protected static final String TAG = "ProfileActivity";
    private RtmClient mRtmClient;
    private HomeViewModel homeViewModel;
    private String photo = "";
    private String status_value = "";
    private String errorMessage = "";
    private UserSearchRepository userSearchRepo;
    /**
     * Current lowercased query. beforeTextChanged writes it from the old text and afterTextChanged
     * from the new text, and makeJsonObjReq reads it when it builds the request body.
     */
    private String changeName = "";
    private boolean mIsInChat = true;
    RadioGroup rg;
    /**
     * Expand flags for each section. Each is passed to the next adapter built for that section. A
     * result set of three or fewer items sets its flag to true, and the flag stays true for later
     * result sets until the matching toggle is tapped.
     */
    private boolean isGlobalExpand = false;
    private boolean isMessagesExpand = false;
    private boolean isChatExpand = false;
    SearchMessagesAdapter searchMessagesAdapter;
    /**
     * Returns true for null or a zero-length string; a string of spaces returns false.
     */
    public static boolean isNullOrEmpty(String s) {
        if (s == null || s.isEmpty()) {
            return true;
        }
        return false;
    }


    public ChatSearchFragment() {
        // Required empty public constructor
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens, so the result lists
        // stay above the keyboard.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @SuppressLint({"WrongConstant", "ClickableViewAccessibility"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogWithStatusBarColorAccent);

        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_chat_search, container, false);
        noDataTextView = root.findViewById(R.id.no_data_messages);
        recyclerView =  root.findViewById(R.id.amigos_recycler_my);
        recMessages = root.findViewById(R.id.chat_messages);

        searchEdit = root.findViewById(R.id.searchEdit);
        cancelImg = root.findViewById(R.id.ivClear);
        mLabelGlobal = root.findViewById(R.id.label_global);
        // This one repository instance serves message-result taps and is passed to the message
        // adapter; the local chat search builds a fresh instance on each call.
        userSearchRepo = new UserSearchRepository(FacebookSdk.getApplicationContext());
        mLabelMessages = root.findViewById(R.id.label_messages);
        mLabelChats = root.findViewById(R.id.label_users);
        mCancel = root.findViewById(R.id.cancel);
        mGlobalExpand = root.findViewById(R.id.label_global_expand);
        mGlobalExpand.setOnClickListener(this);
        mChatExpand = root.findViewById(R.id.label_users_expand);
        mChatExpand.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        progressBar = root.findViewById(R.id.progressBar);
        // Logged-in user id, read once here and reused as the userId extra whenever a chat is
        // opened.
        mLoginUserId = SharedPreferenceManager.getId(getActivity());
        cancelImg.setOnClickListener(this);
        // The fragment itself is the TextWatcher, so every edit drives the three searches through
        // afterTextChanged.
        searchEdit.addTextChangedListener(this);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        // Nested scrolling is off on all three lists, so they scroll with their parent container
        // instead of on their own.
        recyclerView.setNestedScrollingEnabled(false);
        recChats = root.findViewById(R.id.rec_chats);

        LinearLayoutManager llmMesasges = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recMessages.setLayoutManager(llmMesasges);
        recMessages.setNestedScrollingEnabled(false);

        LinearLayoutManager llmChats = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recChats.setLayoutManager(llmChats);
        recChats.setNestedScrollingEnabled(false);
        // Tapping a user result, local or global, stamps it with the user type held in
        // MySingleton, stores it there and opens the chat with that user's id.
        myClickListener = new SearchChatAdapter.MyClickListener() {
            @Override
            public void onItemClick1(int position, SearchDetails s_detail) {

                s_detail.setUser_type(MySingleton.getInstance().getUserTypeForSearch());
                MySingleton.getInstance().setSearchDetails(s_detail);
                jumpToMessageActivity(mLoginUserId, s_detail.get_id(), s_detail);
            }

        };
        // Tapping a message result first looks up the chat's user by chat id through the
        // repository callback, then switches to the UI thread to open the chat. If the fragment is
        // detached by then, nothing happens.
        myMessageClickListener = new SearchMessagesAdapter.MyClickListener() {

            @Override
            public void onItemClick1(int position, MessageBean s_detail) {
                userSearchRepo.getUserByPeerTask(s_detail.getChat_id(), new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        SearchDetails details = (SearchDetails) output;
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MySingleton.getInstance().setSearchDetails(details);
                                jumpToMessageActivity(mLoginUserId, details.get_id(), details);
                            }
                        });


                    }
                });

            }
        };

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mRtmClient = AGApplication.the().getChatManager().getRtmClient();
        return root;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {

        // Builds a plain dialog without a title, with an empty full-size container and a
        // transparent background, so only the fragment's own inflated layout is visible.
        RelativeLayout container = new RelativeLayout(getActivity());
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(container);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


        return alertDialog;
    }



    /**
     * Posts the current query, the stored token and the user's own id (as exclude_id) to the
     * user-search endpoint. SearchModel parses the response into the global result list.
     */
    private void makeJsonObjReq() {

        JSONObject jsonObject = new JSONObject();

        try {
            // accumulate on a fresh object works like put. A JSONException is only printed, and
            // the request is still sent with whatever fields were added.
            jsonObject.accumulate("userwildcard", changeName);
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getActivity()));
            jsonObject.accumulate("exclude_id", SharedPreferenceManager.getId(getActivity()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://app-backend.example/api/user.php?activity=user_search", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        Log.e("response", "" + response);

                        SearchModel searchModel = new SearchModel();
                        searchModel.responseParseMethod(response);
                        list = searchModel.getSearchDetailsArrayList();

                        // With more than three hits the toggle is shown and the adapter gets the
                        // current isGlobalExpand. With one to three hits the toggle is hidden and
                        // isGlobalExpand is forced true before the adapter is built.
                        if (list != null && list.size() > 0) {
                            mLabelGlobal.setVisibility(View.VISIBLE);
                            if (list.size() > 3) {
                                mGlobalExpand.setVisibility(View.VISIBLE);
                                mAdapter = new SearchChatAdapter(getActivity(), list, isGlobalExpand);
                                mAdapter.setMyClickListener(myClickListener);
                            } else {
                                mGlobalExpand.setVisibility(View.GONE);
                                isGlobalExpand = true;
                                mAdapter = new SearchChatAdapter(getActivity(), list, isGlobalExpand);
                                mAdapter.setMyClickListener(myClickListener);
                            }
                            recyclerView.setAdapter(mAdapter);
                            noDataTextView.setVisibility(View.GONE);
                        } else {
                            mLabelGlobal.setVisibility(View.GONE);
                            recyclerView.setAdapter(null);
                            noDataTextView.setVisibility(View.VISIBLE);
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }

            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only a JSON content-type header is sent; the token travels in the body instead.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Empty form params: the JSONObject given to the constructor is the request body.
                return new HashMap<String, String>();
            }

        };

        // Only a NullPointerException is caught, and silently. For example, if getActivity()
        // returns null after a detach, creating the queue fails and no request is sent.
        try {
            progressBar.setVisibility(View.VISIBLE);
            // Searches share one queue and earlier requests are left running, so responses
            // can arrive out of order and the last one to arrive fills the list.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }
            // Caching is off so each query reaches the server; the shared utility then adjusts the
            // request's timeout policy before it is queued.
            jsonObjectRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);
            requestQueue.add(jsonObjectRequest);
        } catch (NullPointerException e) {

        }

    }



    /*onResume to get focus on EditText */
    @Override
    public void onResume() {
        super.onResume();
        // Posted so focus and the soft keyboard are requested after the current layout pass, when
        // the field can take focus.
        searchEdit.post(new Runnable() {
            @Override
            public void run() {
                searchEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Clear button: setting empty text also fires afterTextChanged, which resets any section
        // that has an adapter. The shared list is then cleared and the global adapter refreshed.
        if (view == cancelImg) {
            searchEdit.setText("");
            if (list != null) {
                // list may hold local-chat results rather than global ones, because both callbacks
                // assign it.
                list.clear();
                mLabelGlobal.setVisibility(View.GONE);

            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        }

        if (view == mCancel) {
            getDialog().dismiss();
        }

        // The toggle flips both the fragment's flag, so the next adapter built starts in the same
        // state, and the current adapter's isExpand, then rebinds the rows.
        if (view == mGlobalExpand) {
            if (mAdapter != null) {
                if (!isGlobalExpand) {
                    isGlobalExpand = true;
                    mAdapter.isExpand = true;
                    mAdapter.notifyDataSetChanged();
                    mGlobalExpand.setText("show less");
                } else {
                    isGlobalExpand = false;
                    mAdapter.isExpand = false;
                    mAdapter.notifyDataSetChanged();
                    mGlobalExpand.setText("show more");
                }
            }
        }

        // Same toggle for the local-chat section. The messages section has no toggle, so only its
        // result callback sets isMessagesExpand.
        if (view == mChatExpand) {
            if (mAdapterChats != null) {
                if (!isChatExpand) {
                    isChatExpand = true;
                    mAdapterChats.isExpand = true;
                    mAdapterChats.notifyDataSetChanged();
                    mChatExpand.setText("show less");
                } else {
                    isChatExpand = false;
                    mAdapterChats.isExpand = false;
                    mAdapterChats.notifyDataSetChanged();
                    mChatExpand.setText("show more");
                }
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This sees the text before the edit, so the clear icon briefly follows the old text;
        // afterTextChanged sets it again from the new text.
        changeName = s.toString().toLowerCase(Locale.getDefault());
        if (changeName.length() <1) {
            cancelImg.setVisibility(View.GONE);
        } else {
            cancelImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        s = s.toString().toLowerCase(Locale.getDefault());
        flag = true;
        // Keeps the cursor shown while typing; afterTextChanged does the same.
        searchEdit.setCursorVisible(true);
    }

    @Override
    public void afterTextChanged(Editable s) {


        // Thresholds on the lowercased query: two or more characters run the local chat and
        // message searches, and four or more also run the server search. For example, "abc"
        // searches only locally, while "abcd" runs all three.
        changeName = s.toString().toLowerCase(Locale.getDefault());
        searchEdit.setCursorVisible(true);
        if (changeName.length() > 1) {
            progressBar.setVisibility(View.VISIBLE);
            getAllLocalUserChat(changeName);
        } else {
            progressBar.setVisibility(View.GONE);
            // A section is reset only if its adapter was created before; if there were never
            // results, its views stay as they were.
            if (mAdapterChats != null) {
                recChats.setAdapter(null);
                noDataTextView.setVisibility(View.VISIBLE);
                mChatExpand.setVisibility(View.GONE);
                mLabelChats.setVisibility(View.GONE);

            }
        }

        if (changeName.length() >1) {
            progressBar.setVisibility(View.VISIBLE);
            messageSearchMethod(changeName);

        } else {
            if (searchMessagesAdapter != null) {
                recMessages.setAdapter(null);
                noDataTextView.setVisibility(View.VISIBLE);
                mLabelMessages.setVisibility(View.GONE);

            }
        }
        if (changeName.length() > 3) {
            progressBar.setVisibility(View.VISIBLE);
            makeJsonObjReq();

        } else {
            if (mAdapter != null) {
                recyclerView.setAdapter(null);
                noDataTextView.setVisibility(View.VISIBLE);
                mLabelGlobal.setVisibility(View.GONE);

            }
        }

        if (changeName.length() >= 1) {
            cancelImg.setVisibility(View.VISIBLE);
        } else {
            cancelImg.setVisibility(View.GONE);
        }
    }

    /**
     * The targetName extra and the whole SearchDetails both come from s_detail. Because the object
     * itself is put as an extra, its class must be Serializable or Parcelable for putExtra to
     * accept it.
     */
    private void jumpToMessageActivity(String mUserId, String mTargetName, SearchDetails s_detail) {
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        intent.putExtra("chatMode", true);
        intent.putExtra("targetName", s_detail.get_id());
        intent.putExtra("userId", mUserId);
        intent.putExtra("imagePath", s_detail.getPhoto());
        intent.putExtra("SearchDetails", s_detail);
        startActivityForResult(intent, CHAT_REQUEST_CODE);
    }

    /**
     * Inserts the user into the local search store through a new repository; any exception is only
     * printed.
     */
    private void addDataToDatabaseForChat(String mLoginUserId, SearchDetails data) {

        try {
            new UserSearchRepository(FacebookSdk.getApplicationContext()).insertTask(data);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Queries local chats whose name matches the query, then builds the chat section on the UI
     * thread. Output that is not an ArrayList fails the cast, and that exception is only printed.
     */
    private void getAllLocalUserChat(String changedName) {
        try {
            new UserSearchRepository(FacebookSdk.getApplicationContext()).getAllMessagebyName(changedName, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    try {
                        final ArrayList chats = (ArrayList) output;
                        list = chats;
                        // If the fragment is detached, getActivity() returns null and the
                        // resulting exception lands in the catch below, so the result is dropped.
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            if (chats != null && chats.size() > 0) {
                                mLabelChats.setVisibility(View.VISIBLE);
                                // Same rule as the global section: more than three hits keep the
                                // current expand flag and show the toggle, while fewer force the
                                // flag to true.
                                if (chats.size() > 3) {
                                    mChatExpand.setVisibility(View.VISIBLE);
                                    mAdapterChats = new SearchChatAdapter(getActivity(), chats, isChatExpand);
                                    mAdapterChats.setMyClickListener(myClickListener);
                                } else {
                                    mChatExpand.setVisibility(View.GONE);
                                    isChatExpand = true;
                                    mAdapterChats = new SearchChatAdapter(getActivity(), chats, isChatExpand);
                                    mAdapterChats.setMyClickListener(myClickListener);
                                }
                                recChats.setAdapter(mAdapterChats);
                                noDataTextView.setVisibility(View.GONE);
                            } else {
                                mLabelChats.setVisibility(View.GONE);

                                noDataTextView.setVisibility(View.VISIBLE);
                                recChats.setAdapter(null);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*Local DataBase for Message List*/
    public void messageSearchMethod(String query) {
        // Repeats the caller's length check, so a direct call with zero or one character does
        // nothing.
        if (query.length() < 2) {
            return;
        }
        MessageRepository messageRepository = new MessageRepository(FacebookSdk.getApplicationContext());
        messageRepository.searchMessage(query,new AsyncResponse(){
                @Override
                public void processFinish(Object output) {
                    // The output is cast unchecked to a list of MessageBean, and the JSON dump and
                    // per-item logging both run on the callback thread before the detach check.
                    List<MessageBean> data= (List<MessageBean>) output;
                    JSONArray result = new JSONArray(data);
                    System.out.println(result);
                    for (MessageBean b:data ) {
                        Log.e("Searched: ",b.getTxt_message()+", "+b.getThumbnailFile()+", "+b.getTimestamp());
                    }
                    // Detached fragment: the result is dropped instead of touching views.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null && data.size() > 0) {
                                mLabelMessages.setVisibility(View.VISIBLE);
                                if (data.size() > 3) {
                                    // The adapter also receives the query and userSearchRepo. More
                                    // than three hits keep isMessagesExpand as it is; three or
                                    // fewer force it true.
                                    searchMessagesAdapter=new SearchMessagesAdapter(getActivity(), data,isMessagesExpand, userSearchRepo,query);
                                    recMessages.setAdapter(searchMessagesAdapter);
                                    noDataTextView.setVisibility(View.GONE);
                                    searchMessagesAdapter.setMyClickListener(myMessageClickListener);
                                } else {
                                    isMessagesExpand = true;
                                    noDataTextView.setVisibility(View.GONE);
                                    searchMessagesAdapter=new SearchMessagesAdapter(getActivity(), data,isMessagesExpand, userSearchRepo,query);
                                    recMessages.setAdapter(searchMessagesAdapter);
                                    searchMessagesAdapter.setMyClickListener(myMessageClickListener);
                                }
                            } else {

                                mLabelMessages.setVisibility(View.GONE);
                                noDataTextView.setVisibility(View.VISIBLE);
                                recMessages.setAdapter(null);
                            }
                        }
                    });



                }
            });

    }



    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onStart() {
        super.onStart();
        // getDialog() can be null when the fragment is shown without a dialog, hence the check.
        // Full-screen size is applied again on every start.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
    }

    private void saveMessageUserToDb(SearchDetails s_detail) {
    }
}
