/*
 * A dialog whose state comes only from newInstance's arguments, which onCreate reads into fields.
 * onCreateView uses them to pick the title and to decide whether the block box shows, and the
 * Report button checks the reason before handing it to reportApi. reportApi posts the report and,
 * for a room with the box ticked, goes on to blockRoomApi. Both requests go through addToQueue
 * onto one static Volley queue. The Report button stays disabled while a request is out and is
 * enabled again on every failure path; success paths dismiss the dialog only while it is still
 * attached.
 */
package com.ralvimex.messenger;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ralvimex.messenger.callbacks.DeleteInterface;
import com.ralvimex.messenger.constant.Constant;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog to report a message, a user or a chat room, by the arguments of newInstance:
 * a non-empty message reports that message (of userId, in roomId when in a room); otherwise a
 * non-empty userId reports the user; otherwise roomId is the room reported, which may also be
 * blocked. The chosen reason goes to the "report" request. The DeleteInterface, when set, hears
 * onReportSuccess(true) after a message report and onBlockSuccess(true) after a room was blocked.
 */
public class ReportFragment extends DialogFragment {
    private static final String TAG = "ReportFragment";

    /**
     * Argument keys shared by newInstance and onCreate; renaming a key on one side only leaves the
     * field at its "" default.
     */
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_ROOM_ID = "room_id";
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_NAME = "name";

    /**
     * The "" defaults keep the length() checks valid without arguments; getString(key, "") also
     * turns a missing key or a stored null into "".
     */
    private String message = "";
    private String roomId = "";
    private String userId = "";
    private String name = "";
    /**
     * Set only through setDeleteInterface and not kept in the arguments, so every use checks it
     * for null first.
     */
    private DeleteInterface deleteInterface;
    /**
     * The application context, taken in onCreateView, so toasts from responses that arrive after
     * the dialog closed still have a context.
     */
    private Context context;
    /**
     * Kept as a field so the response and error handlers can enable it again.
     */
    private Button reportBtn;
    /**
     * Static: made on the first request and shared by every ReportFragment, built on the
     * application context so it holds no dialog.
     */
    private static RequestQueue requestQueue;

    /**
     * For example, newInstance("", roomId, "", name) reports the room and shows the block box,
     * while a non-empty message reports that message whatever the ids hold.
     */
    public static ReportFragment newInstance(String message, String roomId, String userId, String name) {
        ReportFragment fragment = new ReportFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_ROOM_ID, roomId);
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDeleteInterface(DeleteInterface deleteInterface) {
        this.deleteInterface = deleteInterface;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all four fields stay "", which onCreateView treats as a room report.
        if (getArguments() != null) {
            message = getArguments().getString(ARG_MESSAGE, "");
            roomId = getArguments().getString(ARG_ROOM_ID, "");
            userId = getArguments().getString(ARG_USER_ID, "");
            name = getArguments().getString(ARG_NAME, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        context = getActivity().getApplicationContext();

        TextView title = view.findViewById(R.id.report_title);
        final RadioGroup reasonGroup = view.findViewById(R.id.report_reasons);
        final CheckBox blockCheck = view.findViewById(R.id.report_block);
        Button cancelBtn = view.findViewById(R.id.report_cancel);
        reportBtn = view.findViewById(R.id.report_send);

        // The name fills the placeholder of either title string.
        if (message.length() > 0) {
            title.setText(getString(R.string.report_message_title, name));
        } else {
            title.setText(getString(R.string.report_title, name));
        }

        // Only a room can be blocked from here.
        if (message.length() == 0 && userId.length() == 0) {
            blockCheck.setVisibility(View.VISIBLE);
        } else {
            blockCheck.setVisibility(View.GONE);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RadioGroup answers -1 when no button is checked; nothing is sent then.
                int checkedId = reasonGroup.getCheckedRadioButtonId();
                if (checkedId == -1) {
                    Toast.makeText(context, R.string.report_choose_reason, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reason sent is the text shown on the chosen button, not its id.
                String reason = ((RadioButton) reasonGroup.findViewById(checkedId)).getText().toString();
                // Disabled before the request so a second tap cannot post a duplicate report.
                reportBtn.setEnabled(false);
                // Block is true only when the box is both visible and ticked, so a hidden box that
                // is checked never blocks.
                reportApi(reason, blockCheck.getVisibility() == View.VISIBLE && blockCheck.isChecked());
            }
        });

        return view;
    }

    /**
     * POST report {token, from_id, user_id, room_id, message, reason}; "" stands for a part that is
     * not reported. On result "0" a room to block goes on to blockRoomApi.
     */
    private void reportApi(String reason, final boolean block) {
        // The keys are new, so accumulate works here like put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(context));
            jsonObject.accumulate("from_id", SharedPreferenceManager.getId(context));
            jsonObject.accumulate("user_id", userId);
            jsonObject.accumulate("room_id", roomId);
            jsonObject.accumulate("message", message);
            jsonObject.accumulate("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constant.APP_REPORT_URL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", response + "");
                        // optString turns a numeric 0 into "0" as well, so either form of result
                        // counts as success; a missing result gives "" and counts as failure.
                        if (response.optString("result").equals("0")) {
                            // This path shows no toast and leaves the dismissal and the button
                            // state to blockRoomApi.
                            if (block) {
                                blockRoomApi();
                                return;
                            }
                            Toast.makeText(context, response.optString("message"), Toast.LENGTH_SHORT).show();
                            // Only message reports notify the listener; user and room reports just
                            // close.
                            if (message.length() > 0 && deleteInterface != null) {
                                deleteInterface.onReportSuccess(true);
                            }
                            // Skips dismiss when the dialog is no longer attached, for example
                            // after Cancel was pressed while the request was running.
                            if (isAdded()) {
                                dismiss();
                            }
                        } else {
                            Toast.makeText(context, response.optString("message"), Toast.LENGTH_SHORT).show();
                            // Enabled again so the user can retry, perhaps with another reason.
                            reportBtn.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null)
                    Log.e(TAG, error.getMessage());
                // Network errors show no toast; only the button comes back.
                reportBtn.setEnabled(true);
            }
        }) {
            // The body is the JSON object given to the constructor, sent with this content type.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            // No form parameters; everything travels in the JSON body.
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }
        };
        addToQueue(request);
    }

    /**
     * POST block_unblock_room {token, room_id, type "1"}; on result 0 the room is blocked and the
     * DeleteInterface hears onBlockSuccess(true).
     */
    private void blockRoomApi() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(context));
            jsonObject.accumulate("room_id", roomId);
            jsonObject.accumulate("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constant.APP_BLOCK_URL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Toast.makeText(context, response.optString("message"), Toast.LENGTH_SHORT).show();
                        // optInt also parses a string "0", and a missing result gives -1, which
                        // counts as failure.
                        if (response.optInt("result", -1) == 0) {
                            if (deleteInterface != null) {
                                deleteInterface.onBlockSuccess(true);
                            }
                            if (isAdded()) {
                                dismiss();
                            }
                        } else {
                            // After a failed block, pressing Report again runs reportApi again, so
                            // the report is posted once more before the next block attempt.
                            reportBtn.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null)
                    Log.e(TAG, error.getMessage());
                reportBtn.setEnabled(true);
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
                return new HashMap<String, String>();
            }
        };
        addToQueue(request);
    }

    private void addToQueue(JsonObjectRequest request) {
        // Made lazily from the context set in onCreateView, which always runs before a request can
        // be sent.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        // No response cache, so each report reaches the server.
        request.setShouldCache(false);
        // Applies Utility's shared request settings before the request is queued.
        com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(request);
        requestQueue.add(request);
    }
}
