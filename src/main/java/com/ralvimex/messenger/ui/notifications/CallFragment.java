/*
 * Shows the call log list in a RecyclerView, with an All/Missed filter, a text search and an edit
 * mode for selecting and deleting entries. Entries are loaded through CallLogsRepository callbacks
 * into the list field, and updateAdapter then pushes them into the adapter on the main thread. A
 * local "call_logs_update" broadcast triggers the same reload of all entries. The selection is
 * kept as timestamps in selectedIDList, which every adapter instance is given. Edit mode is
 * switched by replacing the adapter with one whose checkbox flag differs. sendAudioCallMessage
 * sends a JSON call signal to a peer over RtmClient, records an outgoing log and opens the voice
 * or video call screen.
 */
package com.ralvimex.messenger.ui.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.activities.CallLogActivity;
import com.ralvimex.messenger.adapter.CallLogsAdapter;
import com.ralvimex.messenger.callbacks.UpdateInterface;
import com.ralvimex.messenger.chatmodule.activity.VideoChatViewActivity;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.model.CallLogs;
import com.ralvimex.messenger.chatmodule.model.CallLogsRepository;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallFragment extends Fragment implements View.OnClickListener {

    private NotificationsViewModel notificationsViewModel;
    View root;
    private RecyclerView recyclerView;
    CallLogsAdapter mAdapter;
    private String photo = "";
    /**
     * Timestamps of the entries checked in edit mode; each entry is identified by its timestamp,
     * and the same list object is handed to every adapter created here.
     */
    ArrayList<Long> selectedIDList = new ArrayList<>();

    /**
     * True while the label reads "Edit" and no checkboxes are shown; false while in selection mode
     * with the label "Done".
     */
    private boolean isEditVisible = true;

    TextView mTextEdit;

    RelativeLayout mEditLayout, mDeleteLayout;

    RadioGroup filterRadioGroup;
    private RadioButton allRadio, missedRadio;

    EditText searchEdit;

    private CallLogsRepository callLogsRepository;
    ImageView cancelImg;

    private UserSearchRepository userSearchRepo;
    private RtmClient mRtmClient;
    private ChatManager mChatManager;

    UpdateInterface updateInterface;

    /**
     * Current entries for the active filter; each load replaces this reference with the
     * repository's result.
     */
    private ArrayList<CallLogs> list = new ArrayList<>();

    /**
     * Returns true for null or "" only; a blank string such as " " gives false.
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement UpdateInterface, otherwise this cast throws
        // ClassCastException.
        updateInterface = (UpdateInterface) getActivity();
        updateInterface.manageAppBar(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        notificationsViewModel =
                ViewModelProviders.of(this).get(NotificationsViewModel.class);
        // Registered here and unregistered in onDestroyView, so reloads on broadcast happen only
        // while this fragment's view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("call_logs_update"));

        root = inflater.inflate(R.layout.fragment_notifications, container, false);
        allRadio = root.findViewById(R.id.all);
        missedRadio = root.findViewById(R.id.missed);

        userSearchRepo = new UserSearchRepository(FacebookSdk.getApplicationContext());
        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();

        searchEdit = root.findViewById(R.id.searchEdit);

        callLogsRepository = new CallLogsRepository(FacebookSdk.getApplicationContext());

        filterRadioGroup = root.findViewById(R.id.call_logs_filter);
        allRadio = root.findViewById(R.id.all);
        missedRadio = root.findViewById(R.id.missed);
        mEditLayout = root.findViewById(R.id.edit_layout);
        mDeleteLayout = root.findViewById(R.id.delete_layout);
        mTextEdit = root.findViewById(R.id.text_edit);

        cancelImg = root.findViewById(R.id.ivClear);
        cancelImg.setOnClickListener(this);

        recyclerView = (RecyclerView) root.findViewById(R.id.call_logs_recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new CallLogsAdapter(getActivity(), list, false, selectedIDList);
        recyclerView.setAdapter(mAdapter);

        // Outside edit mode a tap opens the entry's detail screen; in edit mode it toggles the
        // entry's timestamp in the selection.
        mAdapter.setOnItemClickListener(new CallLogsAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v, boolean isCheckVisible) {
                if (!isCheckVisible) {
                    Intent i = new Intent(getActivity(), CallLogActivity.class);
                    // The extra only works if CallLogs is Serializable at runtime, since the cast
                    // is checked when the line runs.
                    i.putExtra("CallLogs", (Serializable) list.get(position));
                    startActivity(i);
                } else {
                    if (!selectedIDList.contains(list.get(position).getTimeStamp())) {
                        selectedIDList.add(list.get(position).getTimeStamp());
                        mDeleteLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The timestamp is boxed, so this removes by value rather than by index;
                        // the delete bar is hidden again once the last selection is removed.
                        selectedIDList.remove(list.get(position).getTimeStamp());
                        if (selectedIDList.size() == 0) {
                            mDeleteLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });

        mEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditVisible) {
                    // Entering edit mode starts from an empty selection; leaving it does not clear
                    // the list, so it is only reset the next time edit mode is entered.
                    selectedIDList.clear();
                    mAdapter = new CallLogsAdapter(getActivity(), list, true, selectedIDList);
                    recyclerView.setAdapter(mAdapter);
                    mTextEdit.setText("Done");
                    mTextEdit.setTextColor(getResources().getColor(R.color.colorPrimary));
                    isEditVisible = false;
                    mTextEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                } else {
                    mAdapter = new CallLogsAdapter(getActivity(), list, false, selectedIDList);
                    recyclerView.setAdapter(mAdapter);
                    mTextEdit.setText("Edit");
                    mTextEdit.setTextColor(getResources().getColor(R.color.colorPrimary));
                    isEditVisible = true;
                    mDeleteLayout.setVisibility(View.INVISIBLE);
                    mTextEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                }
            }
        });

        mDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting also leaves edit mode, so the view is rebuilt as a non-selectable list
                // before the matching entries are removed.
                mAdapter = new CallLogsAdapter(getActivity(), list, false, selectedIDList);
                recyclerView.setAdapter(mAdapter);
                mTextEdit.setText("Edit");
                mTextEdit.setTextColor(getResources().getColor(R.color.colorPrimary));
                isEditVisible = true;
                mDeleteLayout.setVisibility(View.INVISIBLE);
                mTextEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                for (int i = 0; i < selectedIDList.size(); i++) {
                    // Scans from the end so that removing index j does not shift the entries still
                    // to be checked. For example, timestamps [5, 7, 5] with 5 selected: j=2 is
                    // removed, j=1 is kept, j=0 is removed, leaving [7]. Every entry sharing a
                    // selected timestamp is deleted, both from the repository and from the list.
                    for (int j = list.size() - 1; j >= 0; j--) {
                        if (list.get(j).getTimeStamp() == (selectedIDList.get(i))) {
                            callLogsRepository.deleteTask(list.get(j));
                            list.remove(j);
                        }
                    }
                }
                // selectedIDList is not cleared here, so it still holds the deleted timestamps
                // until edit mode is entered again.
                mAdapter = new CallLogsAdapter(getActivity(), list, false, selectedIDList);
                recyclerView.setAdapter(mAdapter);
            }
        });

        filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch highlights the chosen radio (white text, the other black) and then
                // reloads the list from the matching repository query.
                if (checkedId == R.id.all) {
                    allRadio.setTextColor(getResources().getColor(R.color.white));
                    missedRadio.setTextColor(getResources().getColor(R.color.black));
                    callLogsRepository.getAllMessage(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            list.clear();
                            // The repository result replaces the list reference; the unchecked
                            // cast expects the callback output to be an ArrayList of CallLogs.
                            list = (ArrayList<CallLogs>) output;
                            updateAdapter();
                        }
                    });
                }
                if (checkedId == R.id.missed) {
                    missedRadio.setTextColor(getResources().getColor(R.color.white));
                    allRadio.setTextColor(getResources().getColor(R.color.black));
                    callLogsRepository.getMissedMessage(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            list.clear();
                            list = (ArrayList<CallLogs>) output;
                            updateAdapter();
                        }
                    });
                }
            }
        });

        // Must come after the listener is set, because checking "all" here is what triggers the
        // first load of all entries.
        allRadio.setChecked(true);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text filters the adapter and shows the clear icon; clearing the
                // text resets the filter and hides the icon.
                if (mAdapter != null) {
                    if (s.length() >= 1) {
                        mAdapter.getFilter().filter(s.toString());
                        cancelImg.setVisibility(View.VISIBLE);
                    } else {
                        mAdapter.getFilter().filter("");
                        cancelImg.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opening this screen resets the missed-call count held in MySingleton to zero before the
        // app bar is redrawn.
        MySingleton.getInstance().setMissCall(0);

        if (updateInterface != null)
            updateInterface.refreshAppBar();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    /**
     * Any "call_logs_update" broadcast reloads all entries, whichever filter radio is currently
     * selected.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            callLogsRepository.getAllMessage(new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    list.clear();
                    list = (ArrayList<CallLogs>) output;
                    updateAdapter();
                }
            });
        }
    };

    /**
     * If the list is null, only the Edit label is hidden. Otherwise the work is posted to the UI
     * thread, so the adapter and views are touched on the main thread whichever thread delivered
     * the repository result. Nothing happens if the fragment is no longer attached to an activity.
     */
    private void updateAdapter() {
        if (list != null) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mAdapter.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            // The Edit label is shown only when there is at least one entry to
                            // select.
                            if (list.size() > 0) {
                                mTextEdit.setVisibility(View.VISIBLE);
                            } else {
                                mTextEdit.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            mTextEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Starts an outgoing call to the user of the given log entry.
     */
    private void sendAudioCallMessage(final CallLogs _callLogs) {
        RtmMessage message = mRtmClient.createMessage();
        // This one timestamp serves as the message_id in the signal, the Call_Id of the new log
        // entry and the callId extra, which ties the three together.
        long callId = System.currentTimeMillis();
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 9);
            json.put("sender", SharedPreferenceManager.getId(getActivity()));
            json.put("receiver", _callLogs.getUserId());
            json.put("message_id", callId);
            json.put("call_type", _callLogs.getCall_type());
            json.put("call_state", 1);

            // The signal travels as the JSON text of the RTM message; it is sent to the peer
            // through sendPeerMessage below.
            message.setText(String.valueOf(json));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageBean messageBean = new MessageBean(SharedPreferenceManager.
                getId(getActivity()), message, true);
        messageBean.setTimestamp(System.currentTimeMillis());

        messageBean.setChat_id(_callLogs.getUserId());
        sendPeerMessage(message, _callLogs.getUserId());

        // Records the outgoing attempt locally with a fresh timestamp, copying the user and call
        // type from the entry that was tapped.
        CallLogs call_logs = new CallLogs();
        call_logs.setUserId(_callLogs.getUserId());
        call_logs.setCall_status(1);
        call_logs.setCall_direction(8);
        call_logs.setTimeStamp(System.currentTimeMillis());
        call_logs.setCall_Id(callId);
        call_logs.setBeSelf(true);
        call_logs.setCall_type(_callLogs.getCall_type());
        callLogsRepository.insertTask(call_logs);
        // The peer's SearchDetails are looked up first, because the call screen needs them along
        // with the photo, and MySingleton keeps them as the current peer.
        userSearchRepo.getUserByPeerTask(_callLogs.getUserId(), new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                SearchDetails recentChat = (SearchDetails) output;
                MySingleton.getInstance().setSearchDetails(recentChat);
                MySingleton.getInstance().setCurrentPeerID(recentChat.get_id());
                Intent i;
                // call type 2 is a voice call, anything else opens the video screen
                if (_callLogs.getCall_type() == 2) {
                    i = new Intent(getActivity(), VoiceChatViewActivity.class);
                } else {
                    i = new Intent(getActivity(), VideoChatViewActivity.class);
                }
                i.putExtra("chatMode", true);
                i.putExtra("targetName", _callLogs.getUserId());
                i.putExtra("userId", SharedPreferenceManager.getId(getActivity()));
                i.putExtra("imagePath", recentChat.getPhoto());
                i.putExtra("SearchDetails", recentChat);
                i.putExtra("callId", callId);
                i.putExtra("type", "Outgoing");
                startActivity(i);
            }
        });
    }

    /**
     * API CALL: send message to a peer/user
     */
    private void sendPeerMessage(final RtmMessage message, String mPeerId) {

        // Delivery is asynchronous: success is ignored and failure only logs the error
        // description, so the caller continues either way.
        mRtmClient.sendMessageToPeer(mPeerId, message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("ErrorInfo", errorInfo.getErrorDescription());
                errorInfo.getErrorCode();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clearing the search text also fires onTextChanged, which resets the filter again and
        // hides this clear icon.
        if (v == cancelImg) {
            mAdapter.getFilter().filter("");
            searchEdit.setText("");
        }
    }
}
