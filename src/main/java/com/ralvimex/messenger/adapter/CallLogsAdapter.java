/*
 * Shows call-log entries in a RecyclerView, one row per CallLogs item, and filters them by name.
 * Rows are bound from mFilteredList, which starts as the same list object as list. addAll refills
 * list in place, and getFilter swaps mFilteredList for a filtered copy or back to list. Each bind
 * picks a relative time label, hides the other party's identity for blocked or deleted entries,
 * loads the photo with Glide, and chooses an icon and status text from call_status. Row taps and
 * checkbox changes go through the static ClickListener, and what a tap does depends on the static
 * isCheckVisible flag.
 */
package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.facebook.FacebookSdk;
import com.facebook.internal.Utility;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.model.CallLogs;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CallLogsAdapter extends RecyclerView.Adapter<CallLogsAdapter.ViewHolder> implements Filterable {
    Context context;
    /**
     * Static, so the value given to the most recently constructed adapter is the one every
     * ViewHolder reads, both for checkbox visibility at creation and for tap handling.
     */
    public static boolean isCheckVisible;
    /**
     * Static as well, so one listener is shared by all instances; setOnItemClickListener must run
     * before any row is tapped or its checkbox changes.
     */
    private static ClickListener clickListener;
    String lang_value = "", cName;
    MyClickListener myClickListener;
    /**
     * mFilteredList is what the rows show; it is the list object itself until a non-empty filter
     * result is published.
     */
    List<CallLogs> mFilteredList, list;
    ArrayList<Long> selectedIDList;

    /**
     * Keeps the caller's list by reference, so addAll later clears and refills that same list
     * object.
     */
    public CallLogsAdapter(Context context, List<CallLogs> list, boolean isCheckVisible, ArrayList<Long> selectedIDList) {
        this.context = context;
        this.list = list;
        this.isCheckVisible = isCheckVisible;
        this.mFilteredList = list;
        this.selectedIDList = selectedIDList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.call_logs, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Formats epoch millis as a 12-hour clock time in the default locale and time zone, e.g. 13:05
     * gives 1:05 PM.
     */
    private String convertDateTimeToTimeline(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return sdf.format(cal.getTime());
    }

    /**
     * Returns the call status as the view type, so the switch in onBindViewHolder chooses the
     * status display from it; every type inflates the same call_logs layout.
     */
    @Override
    public int getItemViewType(int position) {
        return mFilteredList.get(position).getCall_status();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.userName.setText(mFilteredList.get(position).getName());
        String photo = mFilteredList.get(position).getPhoto();

        try {
            // Compare calendar days only, so both dates are truncated to MM/dd/yyyy
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            // Formatting the call time to its date and parsing it back yields midnight of that day
            // in the default time zone.
            Date date2 = new Date();
            date2.setTime((long) mFilteredList.get(position).getTimeStamp());
            String dateStr2 = sdf.format(date2);
            Date date2d = sdf.parse(dateStr2);

            DateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date c = Calendar.getInstance().getTime();
            String strDate = inputFormat.format(c);
            // Same truncation for today, so both values are midnights and only whole days separate
            // them.
            Date dateNow = inputFormat.parse(strDate);

            // The absolute value means a timestamp on a day after today is labelled by its
            // distance, the same as a past one.
            long difference = Math.abs(dateNow.getTime() - date2d.getTime());

            // Rounding absorbs 23- or 25-hour days around daylight-saving changes. Example: a call
            // at 23:50 yesterday viewed at 00:10 today gives two midnights 86,400,000 ms apart, so
            // differenceDates is 1 and the row says Yesterday even though only 20 minutes passed.
            long differenceDates = Math.round(difference / (double) TimeUnit.DAYS.toMillis(1));
            if (differenceDates == 0) {
                holder.timeTextView.setText(convertDateTimeToTimeline(mFilteredList.get(position).getTimeStamp()));
            } else if (differenceDates == 1) {
                holder.timeTextView.setText("Yesterday");
            } else if (differenceDates > 1 && differenceDates < 7) {
                holder.timeTextView.setText(new SimpleDateFormat("EEEE").format(mFilteredList.get(position).getTimeStamp()));
            } else {
                holder.timeTextView.setText(new SimpleDateFormat("dd/MM/yyyy").format(mFilteredList.get(position).getTimeStamp()));
            }
        } catch (ParseException e) {
            // On a parse failure the time text keeps whatever this recycled row showed last.
            e.printStackTrace();
        }


        // Restores the signal icon to its inflated visibility, since the blocked and deleted
        // branches hide it and rows are recycled.
        holder.signal_icon.setVisibility(holder.signalIconVisibility);
        // A blocked entry keeps its name and photo when its from_id, turned into a string, equals
        // the stored user id; otherwise it is shown as User with the default picture.
        if (mFilteredList.get(position).getBlocked() == 1 && !(mFilteredList.get(position).getFrom_id() + "").equals(SharedPreferenceManager.getId(FacebookSdk.getApplicationContext()))) {
            holder.signal_icon.setVisibility(View.GONE);
            holder.imgUser.setBackgroundResource(R.drawable.user_dp);
            holder.userName.setText("User");
            photo = "";
        }

        // Checked after the blocked case, so an entry that is both blocked and deleted ends up
        // labelled Deleted User.
        if (mFilteredList.get(position).getDeleted() == 1) {
            holder.signal_icon.setVisibility(View.GONE);
            holder.imgUser.setBackgroundResource(R.drawable.user_dp);
            holder.userName.setText("Deleted User");
            photo = "";
        }

        // The literal string null, in any letter case, is treated as no photo, the same as null or
        // empty.
        if (!Utility.isNullOrEmpty(photo) && !photo.equalsIgnoreCase("null")) {
            photo = "https://media.example/uploads/userpic/thumb/" + photo;
            Log.e("photo", photo.trim());
            // Loads the thumbnail by file name at immediate priority, falling back to user_dp if
            // the load fails.
            Glide.with(context.getApplicationContext()).load(photo.trim()).priority(Priority.IMMEDIATE).error
                    (R.drawable.user_dp)
                    .into(holder.imgUser);
        } else {
            // Clearing cancels a load started for the row's previous item, which could otherwise
            // finish into this recycled view.
            Glide.with(context.getApplicationContext()).clear(holder.imgUser);
            holder.imgUser.setBackgroundResource(R.drawable.user_dp);
        }

        // Resets the text color captured at holder creation, since case 5 turns it red.
        holder.callStatusTextView.setTextColor(holder.callStatusColors);
        // Statuses 1, 3, 4, 7 and 11 render the same way: a video icon for call_type 3, a phone
        // icon otherwise, tinted colorPrimary, with Outgoing or Incoming chosen by isBeSelf. Any
        // other status leaves the icon and text from the row's previous binding.
        switch (getItemViewType(position)) {
            case 1:
                if (mFilteredList.get(position).getCall_type() == 3) {
                    holder.status_icon.setImageResource(R.drawable.video_missed);
                } else {
                    holder.status_icon.setImageResource(R.drawable.missed_call);
                }
                holder.status_icon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                if (mFilteredList.get(position).isBeSelf()) {
                    holder.callStatusTextView.setText("Outgoing");
                } else {
                    holder.callStatusTextView.setText("Incoming");
                }
                break;

            case 7:
                if (mFilteredList.get(position).getCall_type() == 3) {
                    holder.status_icon.setImageResource(R.drawable.video_missed);
                } else {
                    holder.status_icon.setImageResource(R.drawable.missed_call);
                }
                holder.status_icon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                if (mFilteredList.get(position).isBeSelf()) {
                    holder.callStatusTextView.setText("Outgoing");
                } else {
                    holder.callStatusTextView.setText("Incoming");
                }
                break;

            case 4:
                if (mFilteredList.get(position).getCall_type() == 3) {
                    holder.status_icon.setImageResource(R.drawable.video_missed);
                } else {
                    holder.status_icon.setImageResource(R.drawable.missed_call);
                }
                holder.status_icon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                if (mFilteredList.get(position).isBeSelf()) {
                    holder.callStatusTextView.setText("Outgoing");
                } else {
                    holder.callStatusTextView.setText("Incoming");
                }
                if (mFilteredList.get(position).getCall_end() != null) {
                    long diff = Long.parseLong(mFilteredList.get(position).getCall_end()) - Long.parseLong(mFilteredList.get(position).getCall_start());
                    int seconds = (int) (diff / 1000) % 60;
                }
                break;

            case 3:
                if (mFilteredList.get(position).getCall_type() == 3) {
                    holder.status_icon.setImageResource(R.drawable.video_missed);
                } else {
                    holder.status_icon.setImageResource(R.drawable.missed_call);
                }
                holder.status_icon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                if (mFilteredList.get(position).isBeSelf()) {
                    holder.callStatusTextView.setText("Outgoing");
                } else {
                    holder.callStatusTextView.setText("Incoming");
                }
                break;

            // Status 5 is the only one with No Answer or Missed Call text, shown in red, and it
            // applies no new tint to the icon.
            case 5:
                if (mFilteredList.get(position).getCall_type() == 3) {
                    holder.status_icon.setImageResource(R.drawable.video_missed);
                } else {
                    holder.status_icon.setImageResource(R.drawable.missed_call);
                }
                if (mFilteredList.get(position).isBeSelf()) {
                    holder.callStatusTextView.setText("No Answer");
                } else {
                    holder.callStatusTextView.setText("Missed Call");
                }
                holder.callStatusTextView.setTextColor(Color.RED);
                break;

            case 11:
                if (mFilteredList.get(position).getCall_type() == 3) {
                    holder.status_icon.setImageResource(R.drawable.video_missed);
                } else {
                    holder.status_icon.setImageResource(R.drawable.missed_call);
                }
                holder.status_icon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                if (mFilteredList.get(position).isBeSelf()) {
                    holder.callStatusTextView.setText("Outgoing");
                } else {
                    holder.callStatusTextView.setText("Incoming");
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered rows, not the full list.
        return mFilteredList.size();
    }

    public void setMyClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Clears and refills the constructor's list in place and drops any active filter; it does not
     * itself notify the RecyclerView.
     */
    public void addAll(List<CallLogs> mlist) {
        list.clear();
        list.addAll(mlist);
        mFilteredList = list;
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v, boolean isCheckVisible);
    }

    /**
     * Captures the signal icon's visibility and the status text colors at inflation, so
     * onBindViewHolder can restore them on recycled rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CircleImageView imgUser;
        public View card;
        public FontRegular userName;
        public ImageView signal_icon, info;
        TextView callStatusTextView, timeTextView, callDurationTextView;
        ImageView status_icon;
        RelativeLayout mLayoutMain;
        CheckBox mCheckBox;
        int signalIconVisibility;
        ColorStateList callStatusColors;

        public ViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card);
            callStatusTextView = view.findViewById(R.id.call_status);
            mLayoutMain = view.findViewById(R.id.layoutMain);
            mLayoutMain.setOnClickListener(this);

            imgUser = view.findViewById(R.id.user_image);
            status_icon = view.findViewById(R.id.status_icon);
            timeTextView = view.findViewById(R.id.time);
            userName = view.findViewById(R.id.name);
            info = view.findViewById(R.id.info);
            callDurationTextView = view.findViewById(R.id.call_duration);
            signal_icon = view.findViewById(R.id.signal_icon);
            signalIconVisibility = signal_icon.getVisibility();
            callStatusColors = callStatusTextView.getTextColors();

            mCheckBox = view.findViewById(R.id.check);

            // Also fires when the checked state is set in code, and passes the checkbox view with
            // the holder's current adapter position.
            mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    clickListener.onItemClick(getAdapterPosition(), buttonView, isCheckVisible);
                }
            });

            // Read once per holder, so holders created before isCheckVisible changes keep their
            // old checkbox visibility.
            if (isCheckVisible) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {

            // In selection mode a row tap toggles the checkbox, which reaches the listener through
            // onCheckedChanged, so the listener is called once with the checkbox as the view.
            if (isCheckVisible) {
                mCheckBox.performClick();
            } else {
                clickListener.onItemClick(getAdapterPosition(), v, isCheckVisible);
            }
        }
    }

    /**
     * Matches name as a case-insensitive substring, and an empty query restores the full list.
     * publishResults assigns mFilteredList on the main thread. Every name must be non-null.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<CallLogs> result;
                if (charString.isEmpty()) {
                    // An empty query returns list itself rather than a copy, so mFilteredList
                    // becomes that object again.
                    result = list;
                } else {

                    List<CallLogs> filteredList = new ArrayList<>();
                    for (CallLogs callLog : list) {

                        // Lowercasing uses the default locale for both the name and the query.
                        if (callLog.getName().toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(callLog);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds for the filtered branch, which builds an ArrayList; for an empty
                // query the constructor's list must be an ArrayList too.
                mFilteredList = (ArrayList<CallLogs>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface MyClickListener {
        void onItemClick1(int position, SearchDetails searchDetails);
    }

}
