/*
 * Holds the bar's views and a three-value recordingState (idle, recording, locked). Record-button
 * touches move the state through startRecording, lockRecording, completeRecording and
 * cancelRecording. Each of these first updates visibility and then notifies the RecordingListener.
 * resetInputBar and showInputButtons bring back the idle layout. The text watcher swaps the send
 * and record buttons and sends a typing status only when the field flips between blank and
 * non-blank. initView must run before any other view method, because the context and every view
 * field are set there.
 */
package com.ralvimex.messenger.audio_record_view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

/**
 * The chat input bar shared by the one-to-one chat and the chat rooms. initView() puts
 * layout_audio_record_view into the screen's frame, and setContainerView() places the screen's own
 * layout above the bar. The bar holds the emoji toggle, the message field, the attachment and
 * camera buttons, the record button and the send button.
 * <p>
 * Recording: pressing the record button starts a recording, sliding left cancels it, sliding up
 * locks it so the finger can be lifted, and releasing (or, when locked, the send button) completes
 * it; locked recordings are cancelled with the CANCEL text. Each step is reported to the
 * RecordingListener; the screen does the recording itself.
 * <p>
 * Typing: in a one-to-one chat (after setSearchDetails) the peer is sent a typing status message
 * (type 10, "0" when typing starts, "1" when the field is cleared).
 */
public class AudioRecordView {

    /**
     * After onRecordingStarted, at most one of completed or canceled follows for that recording.
     * Both reset the state to idle, and every handler that calls them checks the state first.
     */
    public interface RecordingListener {
        void onRecordingStarted();

        void onRecordingLocked();

        void onRecordingCompleted();

        void onRecordingCanceled();
    }

    /**
     * recordingState holds one of these three values. showInputButtons changes the buttons only in
     * STATE_IDLE.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_LOCKED = 2;

    private Context context;
    private RtmClient rtmClient;
    private ChatManager chatManager;
    private SearchDetails searchDetails;
    private RecordingListener recordingListener;
    private AttachmentOptionsListener attachmentOptionsListener;

    private View rootView;
    private ViewGroup layoutContainer;
    private LinearLayout layoutAttachmentOptions;
    private TextView textViewUploading;
    private View emojiView;
    private EmojiEditText messageView;
    private TextView textViewSlide;
    private TextView textViewCancelLock;
    private View attachmentView;
    private View cameraView;
    private ImageView imageViewAudio;
    private ImageView sendView;
    private EmojiPopup emojiPopup;

    private boolean removeAttachmentOptionAnimation;
    /**
     * Remembered so that showInputButtons brings the attachment button back only if
     * showAttachmentIcon has not hidden it.
     */
    private boolean showAttachment = true;
    /**
     * Records whether the last text seen was non-blank. A typing status is sent only when this
     * flips.
     */
    private boolean typing;
    private int recordingState = STATE_IDLE;
    /**
     * Raw screen coordinates of the ACTION_DOWN. Later raw coordinates are compared with them to
     * measure the slide.
     */
    private float firstX, firstY;
    /**
     * Set in initView to 80 dp in pixels. At density 2.75 it is 220 px, so a slide of more than
     * 220 px to the left cancels and more than 220 px upward locks.
     */
    private float slideDistance;

    public void setRtmClient(RtmClient rtmClient) {
        this.rtmClient = rtmClient;
    }

    public void setChatManager(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    public void setSearchDetails(SearchDetails searchDetails) {
        this.searchDetails = searchDetails;
    }

    public void setRecordingListener(RecordingListener recordingListener) {
        this.recordingListener = recordingListener;
    }

    /**
     * Inflates the bar into the given frame and wires its views.
     */
    public void initView(ViewGroup view) {
        context = view.getContext();
        slideDistance = 80 * context.getResources().getDisplayMetrics().density;

        // Inflated with the frame as parent so its layout params resolve, but attached by the next
        // line.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_audio_record_view, view, false);
        view.addView(rootView);

        layoutContainer = rootView.findViewById(R.id.layoutContainer);
        layoutAttachmentOptions = rootView.findViewById(R.id.layoutAttachmentOptions);
        textViewUploading = rootView.findViewById(R.id.textViewUploading);
        emojiView = rootView.findViewById(R.id.textViewEmoji);
        messageView = rootView.findViewById(R.id.editTextMessage);
        textViewSlide = rootView.findViewById(R.id.textViewSlide);
        textViewCancelLock = rootView.findViewById(R.id.textViewCancelLock);
        attachmentView = rootView.findViewById(R.id.imageViewAttachment);
        cameraView = rootView.findViewById(R.id.imageViewCamera);
        imageViewAudio = rootView.findViewById(R.id.imageViewAudio);
        sendView = rootView.findViewById(R.id.imageViewSend);

        // The popup is anchored on the bar's root view and inserts into messageView.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(messageView);

        messageView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as blank. For example "" to "h" sends "0", "hi" to
                // "" sends "1", "h" to "hi" sends nothing, and "  " sends nothing.
                boolean hasText = s.toString().trim().length() > 0;
                if (hasText != typing) {
                    typing = hasText;
                    sendTypingStatus(hasText ? "0" : "1");
                }
                // Runs on every edit, even when the typing flag did not flip.
                showInputButtons();
            }
        });

        attachmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutAttachmentOptions.getVisibility() == View.VISIBLE) {
                    hideAttachmentOptionView();
                } else {
                    showAttachmentOptionView();
                }
            }
        });

        imageViewAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        firstX = event.getRawX();
                        firstY = event.getRawY();
                        startRecording();
                        // Returning true on ACTION_DOWN makes the rest of the gesture, MOVE and
                        // UP, come to this listener.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Acts only in STATE_RECORDING, so once the recording is locked or
                        // cancelled, later moves of the same gesture do nothing.
                        if (recordingState == STATE_RECORDING) {
                            // Negative deltas mean left and up on screen. Left is checked first,
                            // so a diagonal slide past both thresholds cancels rather than locks.
                            if (event.getRawX() - firstX < -slideDistance) {
                                cancelRecording();
                            } else if (event.getRawY() - firstY < -slideDistance) {
                                lockRecording();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    // A lift ends the recording only while unlocked. In STATE_LOCKED the record
                    // button is hidden and the recording keeps running after the finger lifts.
                    case MotionEvent.ACTION_CANCEL:
                        if (recordingState == STATE_RECORDING) {
                            completeRecording();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        // A locked recording is finished with the send button. The screen's own click listener on
        // the send button still runs afterwards.
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only an ACTION_UP in STATE_LOCKED completes. In idle the touch only passes
                // through to the send button's normal handling.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && recordingState == STATE_LOCKED) {
                    completeRecording();
                }
                return false;
            }
        });

        textViewCancelLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state check stops a tap that arrives after the recording has ended from
                // reporting a second cancel.
                if (recordingState == STATE_LOCKED) {
                    cancelRecording();
                }
            }
        });
    }

    /**
     * Inflates the screen's layout above the bar and returns it.
     */
    public View setContainerView(int layoutRes) {
        // Needs initView first for context and layoutContainer. The returned view lets the screen
        // find its own children.
        View view = LayoutInflater.from(context).inflate(layoutRes, layoutContainer, false);
        layoutContainer.addView(view);
        return view;
    }

    public View getRootView() {
        return rootView;
    }

    public EmojiEditText getMessageView() {
        return messageView;
    }

    public View getSendView() {
        return sendView;
    }

    public void setSendButtonImage(int imageResource) {
        sendView.setImageResource(imageResource);
    }

    public View getEmojiView() {
        return emojiView;
    }

    public EmojiPopup getEmojiPopup() {
        return emojiPopup;
    }

    public View getAttachmentView() {
        return attachmentView;
    }

    public View getCameraView() {
        return cameraView;
    }

    public View getImageViewAudio() {
        return imageViewAudio;
    }

    public TextView getUploadingFileView() {
        return textViewUploading;
    }

    public TextView getTextViewCancelLock() {
        return textViewCancelLock;
    }

    /**
     * Stored as well as applied, because otherwise showInputButtons would show the button again
     * when the field is cleared.
     */
    public void showAttachmentIcon(boolean show) {
        showAttachment = show;
        attachmentView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the attachment panel with one icon and title per option. A tap closes the panel and
     * passes the option to the listener.
     */
    public void setAttachmentOptions(List<AttachmentOption> options, AttachmentOptionsListener listener) {
        this.attachmentOptionsListener = listener;
        // Old items are removed first, so calling this again replaces the panel rather than adding
        // to it.
        layoutAttachmentOptions.removeAllViews();
        for (final AttachmentOption option : options) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(context);
            icon.setImageResource(option.getResourceImage());
            TextView title = new TextView(context);
            title.setText(option.getTitle());
            title.setGravity(Gravity.CENTER);
            item.addView(icon);
            item.addView(title);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel starts closing before the listener runs, so a listener that opens
                    // another screen returns to a closed panel.
                    hideAttachmentOptionView();
                    if (attachmentOptionsListener != null) {
                        attachmentOptionsListener.onClick(option);
                    }
                }
            });
            // Every option gets weight 1, so all options take equal shares of the panel.
            layoutAttachmentOptions.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * With true the attachment panel opens and closes at once instead of fading.
     */
    public void removeAttachmentOptionAnimation(boolean remove) {
        this.removeAttachmentOptionAnimation = remove;
    }

    private void showAttachmentOptionView() {
        layoutAttachmentOptions.setVisibility(View.VISIBLE);
        if (!removeAttachmentOptionAnimation) {
            // Alpha starts at 0 so the fade-in always runs from fully transparent, whatever alpha
            // a previous fade left behind.
            layoutAttachmentOptions.setAlpha(0f);
            layoutAttachmentOptions.animate().alpha(1f).setDuration(200).start();
        }
    }

    public void hideAttachmentOptionView() {
        // Returns early when the panel is already hidden, so startRecording and option taps can
        // call this without starting a fade.
        if (layoutAttachmentOptions.getVisibility() != View.VISIBLE) {
            return;
        }
        if (removeAttachmentOptionAnimation) {
            layoutAttachmentOptions.setVisibility(View.GONE);
        } else {
            // Visibility becomes GONE only when the 200 ms fade ends. Until then the panel still
            // reports VISIBLE, so tapping the attachment button during the fade runs hide again.
            layoutAttachmentOptions.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    layoutAttachmentOptions.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    // With text in the field the send button replaces the record button, and the attachment and
    // camera buttons make room for the text.
    private void showInputButtons() {
        // While recording or locked, the recording steps control the buttons. resetInputBar calls
        // this again once the state is back to idle.
        if (recordingState != STATE_IDLE) {
            return;
        }
        // Uses the same blank test as the text watcher, so both agree on when the field is empty.
        boolean hasText = messageView.getText() != null && messageView.getText().toString().trim().length() > 0;
        if (hasText) {
            imageViewAudio.setVisibility(View.GONE);
            attachmentView.setVisibility(View.GONE);
            cameraView.setVisibility(View.GONE);
            showSendView();
        } else {
            sendView.setVisibility(View.GONE);
            imageViewAudio.setVisibility(View.VISIBLE);
            attachmentView.setVisibility(showAttachment ? View.VISIBLE : View.GONE);
            cameraView.setVisibility(View.VISIBLE);
        }
    }

    private void showSendView() {
        // Animates only when the button was hidden, so repeated calls while it is showing do not
        // restart the scale.
        if (sendView.getVisibility() != View.VISIBLE) {
            sendView.setVisibility(View.VISIBLE);
            sendView.animate().scaleX(1f).scaleY(1f).setDuration(100).setInterpolator(new LinearInterpolator()).start();
        }
    }

    private void startRecording() {
        // The state changes first, so the MOVE and UP handlers treat the following events as part
        // of this recording.
        recordingState = STATE_RECORDING;
        hideAttachmentOptionView();
        messageView.setVisibility(View.GONE);
        // INVISIBLE keeps the emoji view's space in the layout, while the GONE views give theirs
        // up.
        emojiView.setVisibility(View.INVISIBLE);
        attachmentView.setVisibility(View.GONE);
        cameraView.setVisibility(View.GONE);
        textViewSlide.setVisibility(View.VISIBLE);
        if (recordingListener != null) {
            recordingListener.onRecordingStarted();
        }
    }

    private void lockRecording() {
        // Hiding the record button and showing send lets the finger lift without ending the
        // recording: ACTION_UP then finds STATE_LOCKED and does nothing.
        recordingState = STATE_LOCKED;
        textViewSlide.setVisibility(View.GONE);
        imageViewAudio.setVisibility(View.GONE);
        textViewCancelLock.setVisibility(View.VISIBLE);
        showSendView();
        if (recordingListener != null) {
            recordingListener.onRecordingLocked();
        }
    }

    private void completeRecording() {
        // Idle is set before resetInputBar, because showInputButtons returns early in any other
        // state.
        recordingState = STATE_IDLE;
        if (recordingListener != null) {
            recordingListener.onRecordingCompleted();
        }
        resetInputBar();
    }

    private void cancelRecording() {
        recordingState = STATE_IDLE;
        if (recordingListener != null) {
            recordingListener.onRecordingCanceled();
        }
        resetInputBar();
    }

    /**
     * Shared by complete and cancel. It hides both hints, restores the field and emoji view, then
     * lets showInputButtons pick record or send from the field's text.
     */
    private void resetInputBar() {
        textViewSlide.setVisibility(View.GONE);
        textViewCancelLock.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        emojiView.setVisibility(View.VISIBLE);
        showInputButtons();
    }

    /**
     * Tells the chat peer that this user started ("0") or stopped ("1") typing, unless messages to
     * that peer are not sent (the peer blocked this user or deleted the account).
     */
    private void sendTypingStatus(String status) {
        // Sends nothing until setSearchDetails, setRtmClient and setChatManager have all been
        // called, so a bar without search details never sends typing status.
        if (searchDetails == null || rtmClient == null || chatManager == null) {
            return;
        }
        // Any non-zero blocked or deleted flag suppresses the message.
        if (searchDetails.getBlocked() != 0 || searchDetails.getDeleted() != 0) {
            return;
        }
        RtmMessage message = rtmClient.createMessage();
        JSONObject json = new JSONObject();
        try {
            json.put("message", status);
            // The current time in milliseconds, so each status message gets a new id.
            json.put("message_id", System.currentTimeMillis());
            json.put("name", SharedPreferenceManager.getUserName(context));
            json.put("type", MessageBean.TYPING_STATUS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setText(json.toString());
        // Both results are ignored, so a failed status is not retried, and the typing flag has
        // already flipped.
        rtmClient.sendMessageToPeer(searchDetails.get_id(), message, chatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
            }
        });
    }
}
