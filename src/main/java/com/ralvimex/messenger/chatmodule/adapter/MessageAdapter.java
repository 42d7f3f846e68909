/*
 * Binds a chat message list to a RecyclerView, picking one of six layouts from each message's type
 * number: text, image, video, audio, call notice and room or block notice. Every bind compares the
 * message with the item just before it to decide whether to show a day header and an "unread"
 * banner, and places the bubble left or right by whether the message is the user's own. When
 * callFrom is not 0, received text, audio, image and video items read the sender's name, color
 * index and photo from the message text as JSON. Taps go to an optional OnItemClickListener, and
 * audio playback runs through one MediaPlayer that is also handed to MySingleton, so a new clip
 * stops the one playing before it starts.
 */
package com.ralvimex.messenger.chatmodule.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.facebook.internal.Utility;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.utility.DownloadButtonProgress;
import com.ralvimex.messenger.utility.MySingleton;
import com.vanniktech.emoji.EmojiTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a caller-owned list of MessageBean. The view type of each row is the bean's message
 * type. Each bind also reads the previous item, so headers and banners depend on list order.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the owner's list as given, not a copy, so changes the owner makes show up once the
     * owner notifies the adapter. Entries may be null: getItemViewType then reports 0 and binding
     * skips the row.
     */
    private final List<MessageBean> messageBeanList;
    /**
     * May be null. Every callback site checks for null first, so an adapter built without a
     * listener still draws rows but ignores taps and long presses.
     */
    private final OnItemClickListener listener;
    private final LayoutInflater inflater;
    /**
     * The current audio player. A new one is made for each new clip and also stored in
     * MySingleton. It is set to null when a clip finishes or when starting a clip fails.
     */
    MediaPlayer mPlayer;
    /**
     * Cache-file path of the clip started last. A tap whose file matches it while the player is
     * playing stops playback instead of starting it again.
     */
    private String mLastFilePLaying = "";
    /**
     * Play button of the clip now playing. It is kept so its icon can go back to the play image
     * when that clip is stopped, replaced by another clip or reaches its end.
     */
    private ImageView lastAudioView;
    /**
     * Color table loaded from the name_array resource on every bind. The sender JSON's "color"
     * value is used as an index into it, for the name text and the letter avatar.
     */
    int[] allColors;
    /**
     * Display mode. 0 hides sender avatars on received items. Any other value shows the sender
     * name and avatar, and the value 1 also bolds parts of notice text in type-18 rows.
     */
    private int callFrom;
    /**
     * Source of the layout inflater, drawables, the color array and the Toast context.
     */
    private final Activity activity;

    /**
     * Takes the inflater from the activity once and keeps the activity for resources. It stores
     * the list, the listener and the mode flag without checking them.
     */
    public MessageAdapter(Activity context, int callFrom, List<MessageBean> messageBeanList,
                          OnItemClickListener listener) {
        this.inflater = context.getLayoutInflater();
        this.messageBeanList = messageBeanList;
        this.listener = listener;
        this.activity = context;
        this.callFrom = callFrom;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps type numbers to layouts: 1 text, 4 image, 5 video, 7 audio, 9 call, 18 notice.
        // These numbers must match the cases in onBindViewHolder, which casts the holder using the
        // same number. A mismatch there would throw ClassCastException.
        switch (viewType) {
            case 1:
                View v1 = inflater.inflate(R.layout.text_view_layout, parent, false);
                return new TextViewHolder(v1);
            case 9: {
                View view = inflater.inflate(R.layout.call_view, parent, false);
                return new CallViewHolder(view);
            }
            case 18: {
                View view = inflater.inflate(R.layout.blocked_view, parent, false);
                return new BlockedViewHolder(view);
            }
            case 7: {
                View view = inflater.inflate(R.layout.audio_view_layout, parent, false);
                return new AudioViewHolder(view);
            }
            case 5: {
                View view = inflater.inflate(R.layout.video_view_layout, parent, false);
                return new VideoViewHolder(view);
            }
            case 4: {
                View view = inflater.inflate(R.layout.image_view_layout, parent, false);
                return new ImageViewHolder(view);
            }
            // Any other number, including the 0 that getItemViewType returns for a null entry,
            // gets the text layout. onBindViewHolder has no case for such numbers, so the row
            // keeps its inflated defaults.
            default:
                View vo = inflater.inflate(R.layout.text_view_layout, parent, false);
                return new TextViewHolder(vo);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Reads the bean at the adapter position. The rows below also read the item at position -
        // 1, which must be non-null whenever position is above 0.
        final MessageBean bean = messageBeanList.get(position);
        // Null entries get no binding at all.
        if (bean != null) {
            // Keeps this holder out of RecyclerView's reuse pool. Some views are only ever made
            // visible below and never hidden again, such as the unread banner, the name label and
            // the avatars. A reused holder could carry those into another message.
            holder.setIsRecyclable(false);
            final RtmMessage message = bean.getMessage();
            // Day-only pattern. It is used only to test whether this message and the previous one
            // fall on the same calendar day. The visible header text comes from showDate.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy");
            final Date date = new Date();

            // Reloaded on every bind and kept in the field, so the JSON color index always refers
            // to the current resource array.
            allColors = activity.getResources().getIntArray(R.array.name_array);
            // Binding any received message turns on the singleton's show-user-status flag. Own
            // messages leave the flag as it is.
            if (!bean.isBeSelf()) {
                MySingleton.getInstance().setShowUserStatus(true);
            }
            // Switches on the same number that chose the layout, so each cast below matches the
            // holder built in onCreateViewHolder.
            switch (getItemViewType(position)) {

                case 1: {

                    // The header and banner rule, the same in every case. The first row always
                    // gets a header and, if unread, the banner. A later row gets a header only
                    // when its day differs from the previous row's. It gets the banner only where
                    // the previous row has reading status 1 and this one has 0. With statuses
                    // 1,1,0,0 only the third row shows the banner.
                    date.setTime(bean.getTimestamp());
                    if (position == 0) {
                        // The banner shows MySingleton's unread count in front of fixed text, so a
                        // count of 3 reads "3 UNREAD MESSAGES".
                        showDate(((TextViewHolder) holder).dateTextView, date);
                        if (bean.getReading_status() == 0) {
                            ((TextViewHolder) holder).unReadTextView.setText(MySingleton.getInstance().getUnreadCount() + " UNREAD MESSAGES");
                            ((TextViewHolder) holder).unReadTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Reads the previous row's timestamp and, further down, its reading
                        // status. Both are called directly, so a null entry just before a bound
                        // row throws here.
                        final Date date1 = new Date();
                        date1.setTime(messageBeanList.get(position - 1).getTimestamp());

                        // Compares the two rows as formatted day strings. For example, 23:50 on
                        // one day and 00:10 on the next format differently, so the later message
                        // gets a header even though the two are minutes apart.
                        if (!dateFormat.format(date).equals(dateFormat.format(date1))) {
                            showDate(((TextViewHolder) holder).dateTextView, date);
                        } else
                            ((TextViewHolder) holder).dateTextView.setVisibility(View.GONE);

                        if (messageBeanList.get(position - 1).getReading_status() == 1 && bean.getReading_status() == 0) {
                            ((TextViewHolder) holder).unReadTextView.setText(MySingleton.getInstance().getUnreadCount() + " UNREAD MESSAGES");
                            ((TextViewHolder) holder).unReadTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Own messages put their time in the right-side label, and received ones in
                    // the left-side label. Both use the short clock format from
                    // convertDateTimeToTimeline.
                    if (bean.isBeSelf()) {

                        ((TextViewHolder) holder).itemTimeR.setText(convertDateTimeToTimeline(bean.getTimestamp()));

                    } else {
                        ((TextViewHolder) holder).itemTimeL.setText(convertDateTimeToTimeline(bean.getTimestamp()));
                    }

                    if (bean.isBeSelf()) {
                        // Own text longer than 25 characters stacks the text and the time
                        // vertically; shorter text keeps them on one row. For received text the
                        // limit is 40, so a 30-character message stacks when sent but stays on one
                        // row when received.
                        if (bean.getTxt_message().length() > 25) {
                            ((TextViewHolder) holder).textLinearLayoutRight.setOrientation(LinearLayout.VERTICAL);
                        } else {
                            ((TextViewHolder) holder).textLinearLayoutRight.setOrientation(LinearLayout.HORIZONTAL);

                        }

                        ((TextViewHolder) holder).textViewSelfMsg.setText(bean.getTxt_message());

                        // Icon shown after the own time label: status 3 gives the clock, 2 the
                        // double tick, and 4 or any other value the single tick.
                        if (bean.getMessage_status() == 3) {

                            ((TextViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_baseline_access_time_24), null);

                        } else if (bean.getMessage_status() == 2) {
                            ((TextViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_double_tick), null);

                        } else if (bean.getMessage_status() == 4) {
                            ((TextViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_tick), null);
                        } else {

                            ((TextViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_tick), null);
                        }

                    } else {

                        // Received text uses the wider 40-character limit before switching to a
                        // vertical layout.
                        if (bean.getTxt_message().length() > 40) {
                            ((TextViewHolder) holder).textLinearLayoutLeft.setOrientation(LinearLayout.VERTICAL);
                        } else {
                            ((TextViewHolder) holder).textLinearLayoutLeft.setOrientation(LinearLayout.HORIZONTAL);

                        }

                        ((TextViewHolder) holder).textViewOtherMsg.setText(bean.getTxt_message());
                        // Mode 0 hides both the photo avatar and the letter avatar. Any other mode
                        // shows the name label and fills it from the sender JSON.
                        if (callFrom == 0) {
                            ((TextViewHolder) holder).user_pic.setVisibility(View.GONE);
                            ((TextViewHolder) holder).userImage.setVisibility(View.GONE);

                        } else {
                            ((TextViewHolder) holder).user_pic.setVisibility(View.VISIBLE);

                            ((TextViewHolder) holder).name_textView.setVisibility(View.VISIBLE);
                            // Everything from here to the photo load depends on parsing the
                            // message text. A JSONException stops at the first missing key,
                            // leaving whatever was already set.
                            try {
                                // Parses the message text as JSON. Here "color" and "name" are
                                // read before "photo", so a message without a photo still gets its
                                // colored name before the exception stops the rest.
                                final JSONObject jsonObject = new JSONObject(message.getText());
                                ((TextViewHolder) holder).name_textView.setTextColor(allColors[jsonObject.getInt("color")]);
                                ((TextViewHolder) holder).name_textView.setText(jsonObject.getString("name"));
                                ((TextViewHolder) holder).name_textView.setOnClickListener(v -> {
                                    // A tap on the name reports the whole row view, not the label,
                                    // together with the bean.
                                    if (listener != null)
                                        listener.onNameClick(holder.itemView, bean);
                                });
                                // The photo value is a file name. It is appended to the fixed
                                // thumbnail base address in the other branch.
                                String url = jsonObject.getString("photo");
                                // An empty photo value or the text "null" in any letter case
                                // selects the letter avatar. Any other value is fetched over the
                                // network.
                                if (Utility.isNullOrEmpty(url) || url.equalsIgnoreCase("null")) {
                                    // Both exceptions caught below skip the rest of the letter
                                    // avatar. Setup already done by this point, such as hiding the
                                    // photo view, stays as it is.
                                    try {
                                        ((TextViewHolder) holder).user_pic.setVisibility(View.INVISIBLE);
                                        // charAt(0) needs a non-empty name; an empty or
                                        // missing name is caught below and skips the circle.
                                        char fisrtWord = jsonObject.getString("name").charAt(0);
                                        ((TextViewHolder) holder).userImage.setText("" + fisrtWord);
                                        ((TextViewHolder) holder).userImage.setVisibility(View.VISIBLE);
                                        // Builds the letter avatar's background from the circle
                                        // drawable. mutate() gives this view its own drawable
                                        // state, so tinting does not change the circle used by
                                        // other rows.
                                        Drawable unwrappedDrawable;
                                        Drawable wrappedDrawable;
                                        unwrappedDrawable = AppCompatResources.getDrawable(activity, R.drawable.circle);
                                        wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable).mutate();
                                        DrawableCompat.setTint(wrappedDrawable, R.drawable.circle);
                                        ((TextViewHolder) holder).userImage.setBackground(wrappedDrawable);
                                        // Reads back the background just set and tints it with the
                                        // sender's color from allColors. An index outside the
                                        // array throws IndexOutOfBoundsException before the second
                                        // setBackground, and the inner catch swallows it.
                                        unwrappedDrawable = ((TextViewHolder) holder).userImage.getBackground();
                                        wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                                        DrawableCompat.setTint(wrappedDrawable, allColors[jsonObject.getInt("color")]);
                                        ((TextViewHolder) holder).userImage.setBackground(wrappedDrawable);
                                    } catch (NullPointerException | IndexOutOfBoundsException ignored) {
                                    }
                                } else {
                                    // Whitespace around the finished address is trimmed before
                                    // loading.
                                    String url_full = "https://media-host.example/uploads/userpic/thumb/" + url;
                                    ((TextViewHolder) holder).userImage.setVisibility(View.GONE);
                                    // Glide is bound to the application context, so the request
                                    // does not follow the activity's lifecycle. It runs at
                                    // immediate priority, and a failed load shows the user_dp
                                    // drawable.
                                    Glide.with(activity.getApplicationContext()).load(url_full.trim()).priority(Priority.IMMEDIATE)
                                            .error(R.drawable.user_dp).into(((TextViewHolder) holder).user_pic);

                                    ((TextViewHolder) holder).user_pic.setOnClickListener(v -> {
                                        // A tap on a photo avatar goes to onImageClick. Letter
                                        // avatars get no click listener.
                                        if (listener != null)
                                            listener.onImageClick(bean);
                                    });
                                }
                            } catch (JSONException e) {
                                // A malformed sender JSON only prints the stack trace, and the row
                                // still draws with the fields set so far.
                                e.printStackTrace();

                            }

                        }

                    }

                    ((TextViewHolder) holder).layoutRight.setOnLongClickListener(view -> {
                        // A long press on either bubble forwards the pressed view and the bean.
                        // Which bubble is visible is settled by the visibility lines after these
                        // listeners.
                        if (listener != null)
                            listener.onItemLongClick(view, bean);


                        // Returning false leaves the long press unconsumed, so the view's own
                        // long-press handling is not cancelled.
                        return false;
                    });
                    ((TextViewHolder) holder).layoutLeft.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (listener != null)
                                listener.onItemLongClick(view, bean);


                            return false;
                        }
                    });
                    ((TextViewHolder) holder).layoutRight.setVisibility(bean.isBeSelf() ? View.VISIBLE : View.GONE);
                    ((TextViewHolder) holder).layoutLeft.setVisibility(bean.isBeSelf() ? View.GONE : View.VISIBLE);
                }
                break;
                // Audio rows use the same header and banner rule. Unlike text, both sides always
                // keep time and text on one row, whatever the text length.
                case 7: {

                    date.setTime(bean.getTimestamp());

                    if (position == 0) {
                        showDate(((AudioViewHolder) holder).dateTextView, date);
                        if (bean.getReading_status() == 0) {
                            ((AudioViewHolder) holder).unReadTextView.setText(MySingleton.getInstance().getUnreadCount() + " UNREAD MESSAGES");
                            ((AudioViewHolder) holder).unReadTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        final Date date1 = new Date();
                        date1.setTime(messageBeanList.get(position - 1).getTimestamp());

                        if (!dateFormat.format(date).equals(dateFormat.format(date1))) {
                            showDate(((AudioViewHolder) holder).dateTextView, date);
                        } else
                            ((AudioViewHolder) holder).dateTextView.setVisibility(View.GONE);

                        if (messageBeanList.get(position - 1).getReading_status() == 1 && bean.getReading_status() == 0) {
                            ((AudioViewHolder) holder).unReadTextView.setText(MySingleton.getInstance().getUnreadCount() + " UNREAD MESSAGES");
                            ((AudioViewHolder) holder).unReadTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Own audio shows time and status icon the same way as own text. A tap on the
                    // right play button toggles playback of the bean's cache file through
                    // showAudioPlayViews.
                    if (bean.isBeSelf()) {

                        ((AudioViewHolder) holder).textLinearLayoutRight.setOrientation(LinearLayout.HORIZONTAL);
                        ((AudioViewHolder) holder).textViewSelfMsg.setText(bean.getTxt_message());
                        ((AudioViewHolder) holder).itemTimeR.setText(convertDateTimeToTimeline(bean.getTimestamp()));
                        if (bean.getMessage_status() == 3) {
                            ((AudioViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_baseline_access_time_24), null);

                        } else if (bean.getMessage_status() == 2) {
                            ((AudioViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_double_tick), null);

                        } else if (bean.getMessage_status() == 4) {
                            ((AudioViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_tick), null);
                        } else {

                            ((AudioViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_tick), null);
                        }

                        ((AudioViewHolder) holder).playAudio_r.setOnClickListener(view -> showAudioPlayViews(view, bean.getCacheFile()));

                        ((AudioViewHolder) holder).playAudio_r.setOnLongClickListener(view -> {
                            // A long press on the play button goes to the listener, so the button
                            // takes both tap-to-play and long-press actions.
                            if (listener != null)
                                listener.onItemLongClick(view, bean);

                            return false;
                        });


                    } else {

                        ((AudioViewHolder) holder).itemTimeL.setText(convertDateTimeToTimeline(bean.getTimestamp()));
                        ((AudioViewHolder) holder).textLinearLayoutLeft.setOrientation(LinearLayout.HORIZONTAL);
                        ((AudioViewHolder) holder).textViewOtherMsg.setText(bean.getTxt_message());
                        ((AudioViewHolder) holder).textViewOtherMsg.setText(bean.getTxt_message());
                        ((AudioViewHolder) holder).playAudio_l.setOnClickListener(view -> showAudioPlayViews(view, bean.getCacheFile()));
                        ((AudioViewHolder) holder).playAudio_l.setOnLongClickListener(view -> {
                            // Same long-press forwarding for the received side's play button.
                            if (listener != null)
                                listener.onItemLongClick(view, bean);


                            return false;
                        });
                        // Same avatar rule as text rows. 0 hides both avatar views, and any other
                        // mode reads the sender JSON.
                        if (callFrom == 0) {
                            ((AudioViewHolder) holder).user_pic.setVisibility(View.GONE);
                            ((AudioViewHolder) holder).userImage.setVisibility(View.GONE);

                        } else {
                            ((AudioViewHolder) holder).user_pic.setVisibility(View.VISIBLE);

                            ((AudioViewHolder) holder).name_textView.setVisibility(View.VISIBLE);
                            try {
                                // Unlike the text row, "photo" is read before the color and name.
                                // A message without a photo key therefore throws before the name
                                // label gets its text and color.
                                final JSONObject jsonObject = new JSONObject(message.getText());
                                String url = jsonObject.getString("photo");
                                ((AudioViewHolder) holder).name_textView.setTextColor(allColors[jsonObject.getInt("color")]);
                                ((AudioViewHolder) holder).name_textView.setText(jsonObject.getString("name"));
                                ((AudioViewHolder) holder).name_textView.setOnClickListener(v -> {
                                    if (listener != null)
                                        listener.onNameClick(holder.itemView, bean);
                                });
                                // Letter avatar for an empty or "null" photo, built exactly as in
                                // the text row.
                                if (Utility.isNullOrEmpty(url) || url.equalsIgnoreCase("null")) {
                                    // Swallows NullPointerException and IndexOutOfBoundsException,
                                    // for example from a bad color index, so the row still draws.
                                    try {
                                        ((AudioViewHolder) holder).user_pic.setVisibility(View.INVISIBLE);
                                        char fisrtWord = jsonObject.getString("name").charAt(0);
                                        ((AudioViewHolder) holder).userImage.setText("" + fisrtWord);
                                        ((AudioViewHolder) holder).userImage.setVisibility(View.VISIBLE);
                                        Drawable unwrappedDrawable;
                                        Drawable wrappedDrawable;
                                        // Mutated copy of the circle, tinted with the sender color
                                        // below.
                                        unwrappedDrawable = AppCompatResources.getDrawable(activity, R.drawable.circle);
                                        wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable).mutate();
                                        DrawableCompat.setTint(wrappedDrawable, R.drawable.circle);
                                        ((AudioViewHolder) holder).userImage.setBackground(wrappedDrawable);
                                        unwrappedDrawable = ((AudioViewHolder) holder).userImage.getBackground();
                                        wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                                        DrawableCompat.setTint(wrappedDrawable, allColors[jsonObject.getInt("color")]);
                                        ((AudioViewHolder) holder).userImage.setBackground(wrappedDrawable);
                                    } catch (NullPointerException | IndexOutOfBoundsException ignored) {
                                    }
                                } else {
                                    // Remote avatar address is built from the photo file name, as
                                    // in the text row.
                                    String url_full = "https://media-host.example/uploads/userpic/thumb/" + url;
                                    ((AudioViewHolder) holder).userImage.setVisibility(View.GONE);
                                    // Glide request with the application context and the user_dp
                                    // fallback.
                                    Glide.with(activity.getApplicationContext()).load(url_full.trim()).priority(Priority.IMMEDIATE)
                                            .error(R.drawable.user_dp).into(((AudioViewHolder) holder).user_pic);

                                    ((AudioViewHolder) holder).user_pic.setOnClickListener(v -> {
                                        if (listener != null)
                                            listener.onImageClick(bean);
                                    });
                                }
                            } catch (JSONException e) {
                                // JSON errors are only printed.
                                e.printStackTrace();

                            }

                        }

                    }

                    ((AudioViewHolder) holder).layoutRight.setVisibility(bean.isBeSelf() ? View.VISIBLE : View.GONE);
                    ((AudioViewHolder) holder).layoutLeft.setVisibility(bean.isBeSelf() ? View.GONE : View.VISIBLE);
                }
                break;
                // Call notices have no left or right side. Any "Video" in the text picks the
                // video-missed icon, and any other text picks the missed-call icon. The row has no
                // click or long-press handling.
                case 9: {

                    if (bean.getTxt_message().contains("Video")) {
                        ((CallViewHolder) holder).textViewMissed.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity,
                                R.drawable.video_missed), null, null, null);
                    } else {
                        ((CallViewHolder) holder).textViewMissed.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity,
                                R.drawable.missed_call), null, null, null);
                    }
                    ((CallViewHolder) holder).textViewMissed.setText(bean.getTxt_message());
                    ((CallViewHolder) holder).textViewMissedTime.setText(convertDateTimeToTimeline(bean.getTimestamp()));

                    // Day header and unread banner follow the shared rule. Here they are set after
                    // the notice text and time rather than before.
                    date.setTime(bean.getTimestamp());
                    if (position == 0) {
                        showDate(((CallViewHolder) holder).dateTextView, date);
                        if (bean.getReading_status() == 0) {
                            ((CallViewHolder) holder).unReadTextView.setText(MySingleton.getInstance().getUnreadCount() + " UNREAD MESSAGES");
                            ((CallViewHolder) holder).unReadTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        final Date date1 = new Date();
                        date1.setTime(messageBeanList.get(position - 1).getTimestamp());

                        if (!dateFormat.format(date).equals(dateFormat.format(date1))) {
                            showDate(((CallViewHolder) holder).dateTextView, date);
                        } else
                            ((CallViewHolder) holder).dateTextView.setVisibility(View.GONE);

                        if (messageBeanList.get(position - 1).getReading_status() == 1 && bean.getReading_status() == 0) {
                            ((CallViewHolder) holder).unReadTextView.setText(MySingleton.getInstance().getUnreadCount() + " UNREAD MESSAGES");
                            ((CallViewHolder) holder).unReadTextView.setVisibility(View.VISIBLE);
                        }
                    }

                }
                break;
                // Image rows: header and banner first, then the side-specific image, status and
                // tap handling.
                case 4: {
                    date.setTime(bean.getTimestamp());

                    if (position == 0) {
                        showDate(((ImageViewHolder) holder).dateTextView, date);
                        if (bean.getReading_status() == 0) {
                            ((ImageViewHolder) holder).unReadTextView.setText(MySingleton.getInstance().getUnreadCount() + " UNREAD MESSAGES");
                            ((ImageViewHolder) holder).unReadTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        final Date date1 = new Date();
                        date1.setTime(messageBeanList.get(position - 1).getTimestamp());

                        if (!dateFormat.format(date).equals(dateFormat.format(date1))) {
                            showDate(((ImageViewHolder) holder).dateTextView, date);
                        } else
                            ((ImageViewHolder) holder).dateTextView.setVisibility(View.GONE);

                        if (messageBeanList.get(position - 1).getReading_status() == 1 && bean.getReading_status() == 0) {
                            ((ImageViewHolder) holder).unReadTextView.setText(MySingleton.getInstance().getUnreadCount() + " UNREAD MESSAGES");
                            ((ImageViewHolder) holder).unReadTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Path of the thumbnail, loaded with Glide into whichever side's image view
                    // this row uses.
                    final String thumbnailFile = bean.getThumbnailFile();

                    final RtmImageMessage iconImageMessage = (RtmImageMessage) message;
                    // Own images always stack vertically and show the time with the same status
                    // icons as text.
                    if (bean.isBeSelf()) {

                        ((ImageViewHolder) holder).textLinearLayoutRight.setOrientation(LinearLayout.VERTICAL);
                        ((ImageViewHolder) holder).itemTimeR.setText(convertDateTimeToTimeline(bean.getTimestamp()));
                        // Status 3 shows an indeterminate progress button over the own image.
                        // Every other status marks the button finished and hides it.
                        if (bean.getMessage_status() == 3) {

                            ((ImageViewHolder) holder).progressButtonRight.setVisibility(View.VISIBLE);
                            ((ImageViewHolder) holder).progressButtonRight.setIndeterminate();

                            ((ImageViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_baseline_access_time_24), null);

                        } else if (bean.getMessage_status() == 2) {
                            ((ImageViewHolder) holder).progressButtonRight.setFinish();
                            ((ImageViewHolder) holder).progressButtonRight.setVisibility(View.GONE);
                            ((ImageViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_double_tick), null);

                        } else if (bean.getMessage_status() == 4) {
                            ((ImageViewHolder) holder).progressButtonRight.setFinish();
                            ((ImageViewHolder) holder).progressButtonRight.setVisibility(View.GONE);
                            ((ImageViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_tick), null);

                        } else {
                            ((ImageViewHolder) holder).progressButtonRight.setFinish();
                            ((ImageViewHolder) holder).progressButtonRight.setVisibility(View.GONE);
                            ((ImageViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_tick), null);
                        }

                        // Loads the own thumbnail with no error fallback. A tap goes to
                        // onItemClick and a long press to onItemLongClick.
                        Glide.with(activity.getApplicationContext()).load(thumbnailFile).priority(Priority.IMMEDIATE).into(((ImageViewHolder) holder).imageViewSelfImg);

                        ((ImageViewHolder) holder).imageViewSelfImg.setOnClickListener(view -> {
                            if (listener != null)
                                listener.onItemClick(bean);
                        });

                        ((ImageViewHolder) holder).imageViewSelfImg.setOnLongClickListener(view -> {
                            // Long press is forwarded without being consumed, the same as the
                            // other bubbles.
                            if (listener != null)
                                listener.onItemLongClick(view, bean);
                            return false;
                        });

                    } else {


                        ((ImageViewHolder) holder).textLinearLayoutLeft.setOrientation(LinearLayout.VERTICAL);

                        ((ImageViewHolder) holder).itemTimeL.setText(convertDateTimeToTimeline(bean.getTimestamp()));

                        // Received images load their thumbnail the same way and forward taps and
                        // long presses the same way.
                        Glide.with(activity.getApplicationContext()).load(thumbnailFile).priority(Priority.IMMEDIATE).into(((ImageViewHolder) holder).imageViewOtherImg);
                        ((ImageViewHolder) holder).imageViewOtherImg.setOnClickListener(view -> {
                            if (listener != null)
                                listener.onItemClick(bean);
                        });

                        ((ImageViewHolder) holder).imageViewOtherImg.setOnLongClickListener(view -> {
                            if (listener != null)
                                listener.onItemLongClick(view, bean);
                            return false;
                        });

                        // A received image with no cache file shows the progress button:
                        // indeterminate while the bean is downloading, idle otherwise. Once a
                        // cache file is set, the button is hidden.
                        if (TextUtils.isEmpty(bean.getCacheFile())) {
                            if (bean.isDownloading()) {
                                ((ImageViewHolder) holder).progressButtonLeft.setVisibility(View.VISIBLE);
                                ((ImageViewHolder) holder).progressButtonLeft.setIndeterminate();
                            } else {
                                ((ImageViewHolder) holder).progressButtonLeft.setIdle();
                                ((ImageViewHolder) holder).progressButtonLeft.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ((ImageViewHolder) holder).progressButtonLeft.setVisibility(View.GONE);
                        }
                        // Same avatar rule as the other received bubbles.
                        if (callFrom == 0) {
                            ((ImageViewHolder) holder).user_pic.setVisibility(View.GONE);
                            ((ImageViewHolder) holder).userImage.setVisibility(View.GONE);

                        } else {
                            ((ImageViewHolder) holder).user_pic.setVisibility(View.VISIBLE);

                            ((ImageViewHolder) holder).name_textView.setVisibility(View.VISIBLE);
                            try {
                                final JSONObject jsonObject = new JSONObject(message.getText());
                                // As in audio rows, the photo key is read first, so without it
                                // neither the name nor its color is set.
                                String url = jsonObject.getString("photo");
                                ((ImageViewHolder) holder).name_textView.setTextColor(allColors[jsonObject.getInt("color")]);
                                ((ImageViewHolder) holder).name_textView.setText(jsonObject.getString("name"));
                                ((ImageViewHolder) holder).name_textView.setOnClickListener(v -> {
                                    if (listener != null)
                                        listener.onNameClick(holder.itemView, bean);
                                });
                                // Letter avatar branch, the same as the other row types.
                                if (Utility.isNullOrEmpty(url) || url.equalsIgnoreCase("null")) {

                                    try {
                                        ((ImageViewHolder) holder).user_pic.setVisibility(View.INVISIBLE);
                                        char fisrtWord = jsonObject.getString("name").charAt(0);
                                        ((ImageViewHolder) holder).userImage.setText("" + fisrtWord);
                                        ((ImageViewHolder) holder).userImage.setVisibility(View.VISIBLE);
                                        Drawable unwrappedDrawable;
                                        Drawable wrappedDrawable;
                                        // Circle copy mutated before tinting so other rows keep
                                        // their own colors.
                                        unwrappedDrawable = AppCompatResources.getDrawable(activity, R.drawable.circle);
                                        wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable).mutate();
                                        DrawableCompat.setTint(wrappedDrawable, R.drawable.circle);
                                        ((ImageViewHolder) holder).userImage.setBackground(wrappedDrawable);
                                        unwrappedDrawable = ((ImageViewHolder) holder).userImage.getBackground();
                                        wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                                        DrawableCompat.setTint(wrappedDrawable, allColors[jsonObject.getInt("color")]);
                                        ((ImageViewHolder) holder).userImage.setBackground(wrappedDrawable);
                                    } catch (NullPointerException | IndexOutOfBoundsException ignored) {
                                    }
                                } else {
                                    // Remote avatar address is built from the photo file name.
                                    String url_full = "https://media-host.example/uploads/userpic/thumb/" + url;
                                    ((ImageViewHolder) holder).userImage.setVisibility(View.GONE);
                                    Glide.with(activity.getApplicationContext()).load(url_full.trim()).priority(Priority.IMMEDIATE)
                                            .error(R.drawable.user_dp).into(((ImageViewHolder) holder).user_pic);

                                    ((ImageViewHolder) holder).user_pic.setOnClickListener(v -> {
                                        if (listener != null)
                                            listener.onImageClick(bean);
                                    });
                                }
                            } catch (JSONException e) {
                                // Parse failures are printed and the row continues.
                                e.printStackTrace();

                            }

                        }

                    }

                    ((ImageViewHolder) holder).textViewSelfMsg.setVisibility(View.GONE);
                    ((ImageViewHolder) holder).textViewOtherMsg.setVisibility(View.GONE);

                    ((ImageViewHolder) holder).layoutRight.setVisibility(bean.isBeSelf() ? View.VISIBLE : View.GONE);
                    ((ImageViewHolder) holder).layoutLeft.setVisibility(bean.isBeSelf() ? View.GONE : View.VISIBLE);
                }

                break;
                // Video rows follow the image layout. They add play icons and a thumbnail taken
                // from the cached video file.
                case 5: {
                    date.setTime(bean.getTimestamp());
                    if (position == 0) {
                        showDate(((VideoViewHolder) holder).dateTextView, date);
                        if (bean.getReading_status() == 0) {
                            ((VideoViewHolder) holder).unReadTextView.setText(MySingleton.getInstance().getUnreadCount() + " UNREAD MESSAGES");
                            ((VideoViewHolder) holder).unReadTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        final Date date1 = new Date();
                        date1.setTime(messageBeanList.get(position - 1).getTimestamp());

                        if (!dateFormat.format(date).equals(dateFormat.format(date1))) {
                            showDate(((VideoViewHolder) holder).dateTextView, date);
                        } else
                            ((VideoViewHolder) holder).dateTextView.setVisibility(View.GONE);

                        if (messageBeanList.get(position - 1).getReading_status() == 1 && bean.getReading_status() == 0) {
                            ((VideoViewHolder) holder).unReadTextView.setText(MySingleton.getInstance().getUnreadCount() + " UNREAD MESSAGES");
                            ((VideoViewHolder) holder).unReadTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Thumbnail path loaded through Glide before any locally made thumbnail
                    // replaces it.
                    final String thumbnailFile = bean.getThumbnailFile();

                    final RtmImageMessage iconImageMessage = (RtmImageMessage) message;
                    if (bean.isBeSelf()) {

                        ((VideoViewHolder) holder).textLinearLayoutRight.setOrientation(LinearLayout.VERTICAL);
                        ((VideoViewHolder) holder).itemTimeR.setText(convertDateTimeToTimeline(bean.getTimestamp()));
                        // Status 3 shows an indeterminate progress button. Statuses 2, 4 and
                        // others hide it and set the matching tick icon.
                        if (bean.getMessage_status() == 3) {

                            ((VideoViewHolder) holder).progressButtonRight.setVisibility(View.VISIBLE);
                            ((VideoViewHolder) holder).progressButtonRight.setIndeterminate();

                            ((VideoViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_baseline_access_time_24), null);

                        } else if (bean.getMessage_status() == 2) {
                            ((VideoViewHolder) holder).progressButtonRight.setVisibility(View.GONE);
                            ((VideoViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_double_tick), null);

                        } else if (bean.getMessage_status() == 4) {
                            ((VideoViewHolder) holder).progressButtonRight.setFinish();
                            ((VideoViewHolder) holder).progressButtonRight.setVisibility(View.GONE);
                            ((VideoViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_tick), null);

                        } else {
                            ((VideoViewHolder) holder).progressButtonRight.setFinish();
                            ((VideoViewHolder) holder).progressButtonRight.setVisibility(View.GONE);
                            ((VideoViewHolder) holder).itemTimeR.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.ic_tick), null);

                        }

                        // Loads the thumbnail first. checkIfVideoMessage may then set a bitmap
                        // taken from the cache file on the same view.
                        Glide.with(activity.getApplicationContext()).load(thumbnailFile).priority(Priority.IMMEDIATE).into(((VideoViewHolder) holder).imageViewSelfImg);
                        // Own videos always go through checkIfVideoMessage, which sets up the play
                        // icons and their click handlers.
                        checkIfVideoMessage(message, bean, ((VideoViewHolder) holder));

                    } else {


                        ((VideoViewHolder) holder).textLinearLayoutLeft.setOrientation(LinearLayout.VERTICAL);

                        ((VideoViewHolder) holder).itemTimeL.setText(convertDateTimeToTimeline(bean.getTimestamp()));

                        // Received videos load the remote thumbnail first, the same as own ones.
                        Glide.with(activity.getApplicationContext()).load(thumbnailFile).priority(Priority.IMMEDIATE).into(((VideoViewHolder) holder).imageViewOtherImg);

                        // Without a cache file the progress button shows a download state:
                        // spinning while downloading, idle otherwise. The play icons get their
                        // handlers only when a cache file exists.
                        if (TextUtils.isEmpty(bean.getCacheFile())) {
                            if (bean.isDownloading()) {
                                ((VideoViewHolder) holder).progressButtonLeft.setVisibility(View.VISIBLE);
                                ((VideoViewHolder) holder).progressButtonLeft.setIndeterminate();
                            } else {
                                ((VideoViewHolder) holder).progressButtonLeft.setIdle();
                                ((VideoViewHolder) holder).progressButtonLeft.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ((VideoViewHolder) holder).progressButtonLeft.setVisibility(View.GONE);
                            // Called only once the file is cached, because the thumbnail it makes
                            // is read from that local file.
                            checkIfVideoMessage(message, bean, ((VideoViewHolder) holder));

                        }

                        // Same avatar rule as the other received bubbles.
                        if (callFrom == 0) {
                            ((VideoViewHolder) holder).user_pic.setVisibility(View.GONE);
                            ((VideoViewHolder) holder).userImage.setVisibility(View.GONE);

                        } else {
                            ((VideoViewHolder) holder).user_pic.setVisibility(View.VISIBLE);

                            ((VideoViewHolder) holder).name_textView.setVisibility(View.VISIBLE);
                            try {
                                final JSONObject jsonObject = new JSONObject(message.getText());
                                // Photo key read first, as in image and audio rows.
                                String url = jsonObject.getString("photo");
                                ((VideoViewHolder) holder).name_textView.setTextColor(allColors[jsonObject.getInt("color")]);
                                ((VideoViewHolder) holder).name_textView.setText(jsonObject.getString("name"));
                                ((VideoViewHolder) holder).name_textView.setOnClickListener(v -> {
                                    if (listener != null)
                                        listener.onNameClick(holder.itemView, bean);
                                });
                                // Letter avatar for an empty or "null" photo.
                                if (Utility.isNullOrEmpty(url) || url.equalsIgnoreCase("null")) {
                                    try {
                                        ((VideoViewHolder) holder).user_pic.setVisibility(View.INVISIBLE);
                                        char fisrtWord = jsonObject.getString("name").charAt(0);
                                        ((VideoViewHolder) holder).userImage.setText("" + fisrtWord);
                                        ((VideoViewHolder) holder).userImage.setVisibility(View.VISIBLE);
                                        Drawable unwrappedDrawable;
                                        Drawable wrappedDrawable;
                                        // Mutated circle copy so the tint stays local to this
                                        // view.
                                        unwrappedDrawable = AppCompatResources.getDrawable(activity, R.drawable.circle);
                                        wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable).mutate();
                                        DrawableCompat.setTint(wrappedDrawable, R.drawable.circle);
                                        ((VideoViewHolder) holder).userImage.setBackground(wrappedDrawable);
                                        unwrappedDrawable = ((VideoViewHolder) holder).userImage.getBackground();
                                        wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                                        DrawableCompat.setTint(wrappedDrawable, allColors[jsonObject.getInt("color")]);
                                        ((VideoViewHolder) holder).userImage.setBackground(wrappedDrawable);
                                    } catch (NullPointerException | IndexOutOfBoundsException ignored) {
                                    }
                                } else {
                                    // Remote avatar address is built from the photo file name.
                                    String url_full = "https://media-host.example/uploads/userpic/thumb/" + url;
                                    ((VideoViewHolder) holder).userImage.setVisibility(View.GONE);
                                    Glide.with(activity.getApplicationContext()).load(url_full.trim()).priority(Priority.IMMEDIATE)
                                            .error(R.drawable.user_dp).into(((VideoViewHolder) holder).user_pic);

                                    ((VideoViewHolder) holder).user_pic.setOnClickListener(v -> {
                                        if (listener != null)
                                            listener.onImageClick(bean);
                                    });
                                }
                            } catch (JSONException e) {
                                // Parse failures are printed and the row continues.
                                e.printStackTrace();

                            }

                        }

                    }

                    ((VideoViewHolder) holder).textViewSelfMsg.setVisibility(View.GONE);
                    ((VideoViewHolder) holder).textViewOtherMsg.setVisibility(View.GONE);

                    ((VideoViewHolder) holder).layoutRight.setVisibility(bean.isBeSelf() ? View.VISIBLE : View.GONE);
                    ((VideoViewHolder) holder).layoutLeft.setVisibility(bean.isBeSelf() ? View.GONE : View.VISIBLE);
                }

                break;
                // Notice rows (type 18) show the message text as is, unless the mode is 1. Day
                // header and banner are handled after the text.
                case 18: {
                    ((BlockedViewHolder) holder).textViewMissed.setText(bean.getTxt_message());
                    // Only this exact sentence becomes tappable, and the tap goes to onItemClick.
                    // Every other notice gets no click listener.
                    if (bean.getTxt_message().equals("You blocked this user. Tap to unblock."))
                        ((BlockedViewHolder) holder).textViewMissed.setOnClickListener(view -> {
                            if (listener != null)
                                listener.onItemClick(bean);
                        });

                    // In mode 1 the plain text is replaced by a spannable copy, with the actor's
                    // name and the duration or remover in bold.
                    if (callFrom == 1) {
                        String text = bean.getTxt_message();
                        Spannable spannable = new SpannableString(bean.getTxt_message());
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

                        // Bolds everything before the phrase. In "Guest joined the room", indexOf
                        // gives 6, so "Guest " is bold.
                        if (text.contains("joined the room")) {
                            spannable.setSpan(boldSpan, 0, text.indexOf("joined the room"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        } else if (text.contains("left the room")) {
                            spannable.setSpan(boldSpan, 0, text.indexOf("left the room"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        } else if (text.contains("muted for")) {
                            // "unmuted for" contains "muted for", so both land in this outer
                            // branch and this test tells them apart. Texts containing "muted for"
                            // are matched here before the "blocked for" test is reached.
                            if (text.contains("unmuted for")) {
                                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf("unmuted for"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // The second bold span runs from just after the first "for " in
                                // the whole text to the end.
                                spannable.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("for ") + 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            } else {
                                // For "Guest muted for 10 minutes", the first span covers indexes
                                // 0 to 6 ("Guest "). "for " starts at 12, so the second span runs
                                // from 16 and bolds "10 minutes".
                                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf("muted for"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                spannable.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("for ") + 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            }
                        } else if (text.contains("blocked for")) {
                            // Same split as muting: "unblocked for" also contains "blocked for",
                            // so it is checked first.
                            if (text.contains("unblocked for")) {
                                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf("unblocked for"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // Bolds from the first "for " plus four to the end, the same as
                                // for muting.
                                spannable.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("for ") + 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            } else {
                                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf("blocked for"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                spannable.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("for ") + 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            }
                        } else if (text.contains("removed by")) {
                            // Removal notices bold the name before "removed by" and the text
                            // after "by ". Any other text stays plain.
                            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf("removed by"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // The first "by " in the text sets where the second span starts. Three
                            // characters are added to skip past it.
                            spannable.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("by ") + 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }
                        ((BlockedViewHolder) holder).textViewMissed.setText(spannable);
                    }

                    // Header and banner use the shared rule, with one extra case for a single-item
                    // list.
                    date.setTime(bean.getTimestamp());
                    if (position == 0) {
                        showDate(((BlockedViewHolder) holder).dateTextView, date);
                        if (bean.getReading_status() == 0) {
                            ((BlockedViewHolder) holder).unReadTextView.setText(MySingleton.getInstance().getUnreadCount() + " UNREAD MESSAGES");
                            ((BlockedViewHolder) holder).unReadTextView.setVisibility(View.VISIBLE);
                        }
                        // When this notice is the only item in the list, the header just shown is
                        // hidden again.
                        if (messageBeanList.size() == 1)
                            ((BlockedViewHolder) holder).dateTextView.setVisibility(View.GONE);

                    } else {
                        final Date date1 = new Date();
                        date1.setTime(messageBeanList.get(position - 1).getTimestamp());

                        if (!dateFormat.format(date).equals(dateFormat.format(date1))) {
                            // Later notices get a header only when the day changes from the
                            // previous row.
                            showDate(((BlockedViewHolder) holder).dateTextView, date);
                        } else
                            ((BlockedViewHolder) holder).dateTextView.setVisibility(View.GONE);

                        if (messageBeanList.get(position - 1).getReading_status() == 1 && bean.getReading_status() == 0) {
                            ((BlockedViewHolder) holder).unReadTextView.setText(MySingleton.getInstance().getUnreadCount() + " UNREAD MESSAGES");
                            ((BlockedViewHolder) holder).unReadTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

            }

        }
    }

    /**
     * Returns the bean's message type unchanged. onCreateViewHolder and onBindViewHolder both
     * switch on this number.
     */
    @Override
    public int getItemViewType(int position) {
        // The entry is read twice, so a list changed between the two reads could give a different
        // result. A null entry gives 0.
        if (messageBeanList.get(position) != null) {
            return messageBeanList.get(position).getMessage_type();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Counts null entries too, so they take up positions with an unbound text layout.
        return messageBeanList.size();
    }

    /**
     * With no cache file, shows a "Download" toast and a visible download icon. With a cache file,
     * hides the icon and switches its image to the play image.
     */
    private void checkForFileDownload(MessageBean beanMessage, ImageView video_icon_l) {
        if (TextUtils.isEmpty(beanMessage.getCacheFile())) {
            Toast.makeText(activity, "Download", Toast.LENGTH_SHORT).show();
            video_icon_l.setVisibility(View.VISIBLE);
            video_icon_l.setImageResource(R.drawable.ic_download);
        } else {
            video_icon_l.setVisibility(View.GONE);
            video_icon_l.setImageResource(R.drawable.ic_play_green);
        }
    }

    /**
     * Toggles audio for one cache file. Tapping clip A plays it, tapping A again stops it, and
     * tapping B while A plays stops A, resets A's button and starts B.
     */
    private void showAudioPlayViews(View view, String beanFile) {
        try {
            // Same file tapped while it plays: stops and releases the player, clears the
            // remembered file and resets that button to play.
            if (beanFile.equals(mLastFilePLaying) && mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
                mLastFilePLaying = "";
                lastAudioView.setImageResource(R.drawable.ic_play_green);
            } else {
                try {
                    // A different file: any clip still playing is stopped and released first, and
                    // the singleton's reference is cleared. An IllegalStateException from a player
                    // in the wrong state is ignored so the new clip can still start.
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.stop();
                        mPlayer.release();
                        MySingleton.getInstance().setMediaPlayer(null);
                        lastAudioView.setImageResource(R.drawable.ic_play_green);
                    }
                } catch (IllegalStateException ignored) {
                }
                // Fresh player for each new clip. prepare() is synchronous, so the file is loaded
                // on the calling thread before start().
                mPlayer = new MediaPlayer();
                try {
                    mPlayer.setDataSource(beanFile);
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (Exception e) {
                    mPlayer.release();
                    mPlayer = null;
                    throw e;
                }
                // The player is shared with MySingleton only after it has started.
                MySingleton.getInstance().setMediaPlayer(mPlayer);

                // The tapped view becomes the current play button and shows the pause image. Both
                // play buttons are ImageViews, so the cast holds for the callers here.
                lastAudioView = (ImageView) view;
                lastAudioView.setImageResource(R.drawable.ic_pause_red);

                // Remembered so the next tap on the same file stops playback.
                mLastFilePLaying = beanFile;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Attaches a completion handler to whatever player the field holds now. When a clip ends
        // by itself, the handler releases the player, clears the field and the remembered file,
        // and resets the button to play.
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(mediaPlayer -> {
                mPlayer.release();
                mPlayer = null;
                mLastFilePLaying = "";
                lastAudioView.setImageResource(R.drawable.ic_play_green);
            });
        }
    }


    /**
     * Holds both sides of an image bubble in one layout, and binding shows just one side. The two
     * progress buttons get listeners that change only their own visual state. Nothing here starts
     * or cancels a transfer.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageViewSelfImg;
        private final ImageView imageViewOtherImg;
        private final LinearLayout textLinearLayoutLeft;
        private final LinearLayout textLinearLayoutRight;
        private final RelativeLayout layoutRight;
        private final RelativeLayout layoutLeft;
        private final TextView itemTimeR;
        private final TextView itemTimeL;
        private final TextView textViewOtherMsg;
        private final TextView textViewSelfMsg;
        private final DownloadButtonProgress progressButtonRight, progressButtonLeft;

        /**
         * Day header, unread banner, and the text view used as a letter avatar.
         */
        private final TextView dateTextView, unReadTextView, userImage;
        private final EmojiTextView name_textView;
        private CircleImageView user_pic;

        ImageViewHolder(View v) {
            super(v);
            userImage = v.findViewById(R.id.user_image1);
            itemTimeR = v.findViewById(R.id.item_time_r);
            itemTimeL = v.findViewById(R.id.item_time_l);
            textLinearLayoutRight = v.findViewById(R.id.text_layout_right);

            textLinearLayoutLeft = v.findViewById(R.id.text_layout_left);
            layoutLeft = v.findViewById(R.id.item_layout_l);

            layoutRight = v.findViewById(R.id.item_layout_r);
            imageViewOtherImg = v.findViewById(R.id.item_img_l);
            imageViewSelfImg = v.findViewById(R.id.item_img_r);
            textViewOtherMsg = v.findViewById(R.id.item_msg_l);
            textViewSelfMsg = v.findViewById(R.id.item_msg_r);
            progressButtonRight = v.findViewById(R.id.progressView_right);
            progressButtonLeft = v.findViewById(R.id.progressView_left);
            dateTextView = v.findViewById(R.id.date_textView);
            unReadTextView = v.findViewById(R.id.unread_count);
            user_pic = v.findViewById(R.id.user_pic);

            name_textView = v.findViewById(R.id.name_textView);
            // An idle tap turns the right button to indeterminate, and a cancel tap returns it to
            // idle.
            progressButtonRight.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
                @Override
                public void onIdleButtonClick(View view) {
                    progressButtonRight.setIndeterminate();
                }

                @Override
                public void onCancelButtonClick(View view) {
                    progressButtonRight.setIdle();
                }

                // A tap on the finished state does nothing.
                @Override
                public void onFinishButtonClick(View view) {

                }
            });


            // Same two-state toggle for the received side's button.
            progressButtonLeft.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
                @Override
                public void onIdleButtonClick(View view) {
                    progressButtonLeft.setIndeterminate();
                }

                @Override
                public void onCancelButtonClick(View view) {
                    progressButtonLeft.setIdle();
                }

                @Override
                public void onFinishButtonClick(View view) {

                }
            });
        }
    }

    /**
     * Same views as the image holder, plus one play icon for each side. checkIfVideoMessage shows
     * those icons and wires their taps.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageViewSelfImg;
        private final ImageView imageViewOtherImg;
        private final ImageView video_icon_l;
        private final ImageView video_icon_r;
        private final LinearLayout textLinearLayoutLeft;
        private final LinearLayout textLinearLayoutRight;
        private final RelativeLayout layoutRight;
        private final RelativeLayout layoutLeft;
        private final TextView itemTimeR;
        private final TextView itemTimeL;
        private final TextView textViewOtherMsg;
        private final TextView textViewSelfMsg;
        private final TextView dateTextView, unReadTextView, userImage;
        private final EmojiTextView name_textView;
        private final DownloadButtonProgress progressButtonRight, progressButtonLeft;
        private CircleImageView user_pic;

        VideoViewHolder(View v) {
            super(v);
            userImage = v.findViewById(R.id.user_image1);
            itemTimeR = v.findViewById(R.id.item_time_r);
            itemTimeL = v.findViewById(R.id.item_time_l);
            textLinearLayoutRight = v.findViewById(R.id.text_layout_right);

            textLinearLayoutLeft = v.findViewById(R.id.text_layout_left);
            layoutLeft = v.findViewById(R.id.item_layout_l);

            layoutRight = v.findViewById(R.id.item_layout_r);
            // Play icon shown over the received thumbnail when the message JSON says type 5.
            video_icon_l = v.findViewById(R.id.video_icon_l);
            video_icon_r = v.findViewById(R.id.video_icon_r);
            user_pic = v.findViewById(R.id.user_pic);
            imageViewOtherImg = v.findViewById(R.id.item_img_l);
            imageViewSelfImg = v.findViewById(R.id.item_img_r);
            textViewOtherMsg = v.findViewById(R.id.item_msg_l);
            textViewSelfMsg = v.findViewById(R.id.item_msg_r);
            progressButtonRight = v.findViewById(R.id.progressView_right);
            progressButtonLeft = v.findViewById(R.id.progressView_left);
            dateTextView = v.findViewById(R.id.date_textView);
            unReadTextView = v.findViewById(R.id.unread_count);
            name_textView = v.findViewById(R.id.name_textView);
            // Progress button listeners only switch between idle and indeterminate, the same as in
            // the image holder.
            progressButtonRight.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
                @Override
                public void onIdleButtonClick(View view) {
                    progressButtonRight.setIndeterminate();
                }

                @Override
                public void onCancelButtonClick(View view) {
                    progressButtonRight.setIdle();
                }

                @Override
                public void onFinishButtonClick(View view) {

                }
            });
            // Received-side button uses the same visual-only toggle.
            progressButtonLeft.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
                @Override
                public void onIdleButtonClick(View view) {
                    progressButtonLeft.setIndeterminate();
                }

                @Override
                public void onCancelButtonClick(View view) {
                    progressButtonLeft.setIdle();
                }

                @Override
                public void onFinishButtonClick(View view) {

                }
            });
        }
    }

    /**
     * Views for a text bubble on either side. The message views are EmojiTextViews, so emoji in
     * the text render with that library.
     */
    static class TextViewHolder extends RecyclerView.ViewHolder {
        private final EmojiTextView textViewSelfMsg;
        private final EmojiTextView textViewOtherMsg;
        private final LinearLayout textLinearLayoutLeft;
        private final LinearLayout textLinearLayoutRight;
        private final TextView itemTimeR;
        private final TextView itemTimeL;
        private final RelativeLayout layoutRight;
        private final RelativeLayout layoutLeft;

        private final TextView dateTextView, unReadTextView, userImage;
        private final EmojiTextView name_textView;
        private CircleImageView user_pic;

        TextViewHolder(View v) {
            super(v);
            userImage = v.findViewById(R.id.user_image1);
            itemTimeR = v.findViewById(R.id.item_time_r);
            itemTimeL = v.findViewById(R.id.item_time_l);
            textLinearLayoutRight = v.findViewById(R.id.text_layout_right);

            textLinearLayoutLeft = v.findViewById(R.id.text_layout_left);

            layoutLeft = v.findViewById(R.id.item_layout_l);

            layoutRight = v.findViewById(R.id.item_layout_r);

            textViewOtherMsg = v.findViewById(R.id.item_msg_l);
            textViewSelfMsg = v.findViewById(R.id.item_msg_r);
            dateTextView = v.findViewById(R.id.date_textView);
            unReadTextView = v.findViewById(R.id.unread_count);
            // Photo avatar. It shares its place with the letter-avatar text view, and binding
            // shows at most one of the two.
            user_pic = v.findViewById(R.id.user_pic);

            name_textView = v.findViewById(R.id.name_textView);


        }
    }

    /**
     * Views for a call notice row: notice text with its icon, the time, the day header and the
     * unread banner.
     */
    static class CallViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewMissed;
        private final LinearLayout missed_call_view;
        private final TextView textViewMissedTime;
        private final TextView dateTextView, unReadTextView;

        CallViewHolder(View v) {
            super(v);
            textViewMissed = v.findViewById(R.id.missed_textView);
            textViewMissedTime = v.findViewById(R.id.time_missed);
            missed_call_view = v.findViewById(R.id.missed_call_view);
            dateTextView = v.findViewById(R.id.date_textView);
            unReadTextView = v.findViewById(R.id.unread_count);

        }
    }

    /**
     * Views for an audio bubble on either side. The play buttons are the views that
     * showAudioPlayViews switches between the play and pause images.
     */
    static class AudioViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout textLinearLayoutLeft;
        private final LinearLayout textLinearLayoutRight;
        private final RelativeLayout layoutRight;
        private final RelativeLayout layoutLeft;
        private final TextView itemTimeR;
        private final TextView itemTimeL;
        private final TextView textViewOtherMsg;
        private final TextView textViewSelfMsg;
        private final ImageView playAudio_l, playAudio_r;
        private DownloadButtonProgress progressButtonLeft, progressButtonRight;
        private final TextView dateTextView, unReadTextView, userImage;
        private final EmojiTextView name_textView;
        private CircleImageView user_pic;

        AudioViewHolder(View v) {
            super(v);
            userImage = v.findViewById(R.id.user_image1);
            itemTimeR = v.findViewById(R.id.item_time_r);
            itemTimeL = v.findViewById(R.id.item_time_l);
            textLinearLayoutRight = v.findViewById(R.id.text_layout_right);

            textLinearLayoutLeft = v.findViewById(R.id.text_layout_left);
            layoutLeft = v.findViewById(R.id.item_layout_l);

            layoutRight = v.findViewById(R.id.item_layout_r);
            // Left and right play buttons. Each gets a tap listener that toggles playback and a
            // long-press listener that reports to the listener.
            playAudio_l = v.findViewById(R.id.play_audio_l);
            playAudio_r = v.findViewById(R.id.play_audio_r);
            textViewOtherMsg = v.findViewById(R.id.item_msg_l);
            textViewSelfMsg = v.findViewById(R.id.item_msg_r);
            dateTextView = v.findViewById(R.id.date_textView);
            unReadTextView = v.findViewById(R.id.unread_count);
            user_pic = v.findViewById(R.id.user_pic);
            name_textView = v.findViewById(R.id.name_textView);

        }
    }

    /**
     * Views for a notice row: the text that may become tappable or partly bold, the day header and
     * the unread banner.
     */
    static class BlockedViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewMissed;
        private final LinearLayout blocked_view;
        private final TextView dateTextView, unReadTextView;

        BlockedViewHolder(View v) {
            super(v);
            textViewMissed = v.findViewById(R.id.blocked_textView);
            blocked_view = v.findViewById(R.id.blocked_view);
            dateTextView = v.findViewById(R.id.date_textView);
            unReadTextView = v.findViewById(R.id.unread_count);
        }
    }

    /**
     * Reads "type" from the message text JSON. Type 5 shows both play icons, wires their taps and
     * long presses to the listener, and sets a thumbnail made from the cache file. Any other type,
     * or text that is not valid JSON, hides both icons.
     */
    private void checkIfVideoMessage(RtmMessage message, final MessageBean bean, final VideoViewHolder holder) {
        try {
            final String text = message.getText();
            JSONObject jsonObject = new JSONObject(text);
            int msgType = jsonObject.getInt("type");
            // 5 is the same number that selects the video layout in onCreateViewHolder.
            if (msgType == 5) {
                holder.video_icon_l.setImageResource(R.drawable.ic_play_green);
                // Both icons are wired even though binding shows only one side's bubble.
                holder.video_icon_l.setOnClickListener(v -> {
                    if (listener != null)
                        listener.onItemClick(bean);
                });
                holder.video_icon_r.setOnClickListener(v -> {
                    if (listener != null)
                        listener.onItemClick(bean);
                });

                holder.video_icon_l.setOnLongClickListener(view -> {
                    if (listener != null)
                        listener.onItemLongClick(view, bean);
                    // Long press is not consumed, the same as the bubble listeners.
                    return false;
                });
                holder.video_icon_r.setOnLongClickListener(view -> {
                    if (listener != null)
                        listener.onItemLongClick(view, bean);
                    return false;
                });
                holder.video_icon_r.setVisibility(View.VISIBLE);
                holder.video_icon_l.setVisibility(View.VISIBLE);
                // Builds a MINI_KIND thumbnail from the locally cached video. It is set directly
                // on the visible side's image view, over the image Glide was asked to load.
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(bean.getCacheFile(), MediaStore.Video.Thumbnails.MINI_KIND);
                if (bean.isBeSelf()) {
                    holder.imageViewSelfImg.setImageBitmap(thumb);
                    holder.imageViewSelfImg.setVisibility(View.VISIBLE);
                } else {
                    holder.imageViewOtherImg.setImageBitmap(thumb);
                    holder.imageViewOtherImg.setVisibility(View.VISIBLE);
                }
            } else {
                // Types other than 5 hide both play icons.
                holder.video_icon_r.setVisibility(View.GONE);
                holder.video_icon_l.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Unparseable text or a missing type key also hides both icons.
            holder.video_icon_r.setVisibility(View.GONE);
            holder.video_icon_l.setVisibility(View.GONE);
        }
    }

    /**
     * Formats a millisecond timestamp as hour, minutes and AM/PM in the default time zone and
     * locale. For example, 14:05 local time becomes "2:05 PM".
     */
    private String convertDateTimeToTimeline(long timestamp) {

        SimpleDateFormat monthDateFormat = new SimpleDateFormat("h:mm a");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        String date = monthDateFormat.format(cal.getTime());
        return date;
    }

    /**
     * Callbacks the adapter raises. onItemClick covers image, video and unblock taps.
     * onItemLongClick gets the pressed view. onImageClick covers photo avatars, and onNameClick
     * gets the row view.
     */
    public interface OnItemClickListener {
        void onItemClick(MessageBean messageBean);

        void onItemLongClick(View view, MessageBean messageBean);

        void onImageClick(MessageBean messageBean);

        void onNameClick(View view, MessageBean messageBean);
    }

    /**
     * Sets a day header relative to today: 0 days gives "Today", 1 gives "Yesterday", 2 to 6 give
     * the weekday name, and anything else gives dd/MM/yyyy.
     */
    private void showDate(TextView dateView, Date latestDate) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            // Formatting and parsing again cuts off the time of day, so both dates fall at local
            // midnight. 23:59 yesterday and 00:01 today are therefore one day apart, not two
            // minutes.
            Date date = formatter.parse(formatter.format(latestDate));
            Date today = formatter.parse(formatter.format(new Date()));
            // The absolute value means a date in the future is labeled by its distance the same
            // way as a past one.
            long diff = Math.abs(today.getTime() - date.getTime());
            // Rounded to the nearest day, so a 23- or 25-hour span across a clock change counts
            // as one day.
            long noOfDays = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));

            // A message from 10 days ago falls through to the last branch and shows its full date.
            if (noOfDays == 0) {
                dateView.setText("Today");
            } else if (noOfDays == 1) {
                dateView.setText("Yesterday");
            } else if (noOfDays > 1 && noOfDays < 7) {
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
                dateView.setText(simpleDateformat.format(latestDate));
            } else {
                // The date uses the same dd/MM/yyyy formatter that removed the time of day.
                dateView.setText(formatter.format(latestDate));
            }
            // The header is made visible here because binding hides it for rows on the same day as
            // the previous one. On ParseException the view keeps its earlier text and visibility.
            dateView.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            // Parse failures are only printed.
            e.printStackTrace();
        }
    }
}
