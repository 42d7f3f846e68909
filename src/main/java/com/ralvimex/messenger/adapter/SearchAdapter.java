package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.facebook.internal.Utility;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.utility.MySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Binds contact rows into search_list. Unless isExpand is true, at most the first three entries
 * are shown.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    Context context;
    List<SearchDetails> list;
    MyClickListener myClickListener;
    public boolean isExpand = false;
    String lang_value = "",cName;

    public SearchAdapter(Context context, List<SearchDetails> list, boolean isExpand) {
        this.context = context;
        this.list = list;
        this.isExpand = isExpand;
}

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,final int position) {

        final SearchDetails stateDetail=list.get(position);

        cName=stateDetail.getFirstname();
        // getPhoto() must not return null, because it is trimmed before any check. Later branches
        // may clear image so that the default avatar is used.
        String  image= stateDetail.getPhoto().trim();

        String msg=list.get(position).getLastMessage();
        long timestamp=list.get(position).getTimeStamp();

        // Rows with getDeleted() != 0 skip the name, typing, presence and mute handling. They show
        // "Deleted User" with no photo.
        if (stateDetail.getDeleted()==0) {

            if (!TextUtils.isEmpty(cName)) {
                holder.userText.setText(cName);
            }

            if (list.get(position).getBlocked()==0) {

                // Ids in the shared typing list show "Typing..." in bold primary colour instead of
                // the last message.
                if (MySingleton.getInstance().getTypingList().contains(list.get(position).get_id())) {
                    holder.userIdText.setText("Typing...");
                    holder.userIdText.setTypeface(null, Typeface.BOLD);
                    holder.userIdText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                }
            }else{

                holder.userIdText.setTextColor(context.getResources().getColor(R.color.gray));
                holder.userIdText.setTypeface(null, Typeface.NORMAL);
            }

            // The presence icon appears only when the row is not blocked and getShowStatus() is
            // non-zero. Status 1 shows online, 3 shows busy, and any other value hides the icon.
            if (stateDetail.getBlocked()==0 && stateDetail.getShowStatus()!=0){
                if (stateDetail.getOnline_status()==1) {

                    holder.signal_icon.setVisibility(View.VISIBLE);
                    holder.signal_icon.setImageResource(R.drawable.online);

                }else if (stateDetail.getOnline_status()==3) {

                    holder.signal_icon.setVisibility(View.VISIBLE);
                    holder.signal_icon.setImageResource(R.drawable.busy);
                }else {
                    holder.signal_icon.setVisibility(View.GONE);
                }
            }else{
                holder.signal_icon.setVisibility(View.GONE);
                // Blocked contacts show the generic name "User" and the default avatar. Clearing
                // image here makes the photo load below fall through to the default.
                if (stateDetail.getBlocked()==1) {
                    holder.signal_icon.setVisibility(View.GONE);
                    holder.imgUser.setBackgroundResource(R.drawable.user_dp);
                    holder.userText.setText("User");
                    holder.userIdText.setText(msg);
                    image = "";
                }
            }

            if (list.get(position).getMute()==1) {
                holder.mute_icon.setVisibility(View.VISIBLE);
            }
        } else {

            cName = "Deleted User";
            holder.signal_icon.setVisibility(View.GONE);
            holder.userText.setText(cName);
            image = "";
        }

        // Types 4 and 5 replace the text with a fixed label before the empty check. Photo and
        // video rows therefore get a preview even when getLastMessage() is empty.
        if(list.get(position).getMessageType() == 4){
            msg="Photo";
        }
        if(list.get(position).getMessageType() == 5){
            msg="Video";
        }

        // With an empty preview, the message text, status icon and unread badge are all left as
        // they were.
        if (!TextUtils.isEmpty(msg)) {

            switch(list.get(position).getMessageType()){
                case 1:
                    holder.userIdText.setText(msg);
                    // Text longer than 40 characters is cut to 37 plus "...", so the result is
                    // exactly 40. A 50-character message shows its first 37 characters, then
                    // "...".
                    if(msg.length() > 40){
                        String x = msg.substring(0,37) +"...";
                        holder.userIdText.setText(x);
                    }
                    if (list.get(position).getReadingStatus()==0) {
                        holder.userIdText.setTypeface(null, Typeface.BOLD);
                    }
                    break;
                case 7:
                    holder.userIdText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.mic_small),null,null,null);
                    holder.userIdText.setText(msg);
                    break;
                case 18:
                    holder.userIdText.setText(msg);
                    holder.status_icon.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.userIdText.setText(msg);
                    holder.userIdText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.ic_camera_15),null,null,null);
                    holder.userIdText.setText(msg);
                    break;
                case 5:
                    holder.userIdText.setText(msg);
                    holder.userIdText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.ic_video_15),null,null,null);
                    holder.userIdText.setText(msg);
                    break;
                case 9:
                    // For missed calls, the icon depends on whether the text contains "Video", and
                    // the text turns red.
                    if(msg.contains("Video")){
                        holder.userIdText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.video_missed),null,null,null);
                    }else{
                        holder.userIdText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.missed_call),null,null,null);
                    }
                    holder.status_icon.setVisibility(View.GONE);
                    holder.userIdText.setText(msg);
                    holder.userIdText.setTextColor(Color.RED);
                    break;
            }


            //Message status
            if(list.get(position).isBeSelf()) {
                // Status icons apply only to messages sent by self. Status 3 shows a clock, 2 a
                // double tick, and any other value a single tick.
                if (list.get(position).getMessageStatus() == 3) {
                    holder.status_icon.setImageResource(R.drawable.ic_baseline_access_time_24);
                } else if (list.get(position).getMessageStatus() == 2) {
                    holder.status_icon.setImageResource(R.drawable.ic_double_tick);
                } else if(list.get(position).getMessageStatus() == 4){
                    holder.status_icon.setImageResource(R.drawable.ic_tick);
                }else {
                    holder.status_icon.setImageResource(R.drawable.ic_tick);
                }
                //Change the tint of the message status icons
                ImageViewCompat.setImageTintList(holder.status_icon, ColorStateList.valueOf(context.getResources().getColor(R.color.grey)));
            }

            //Unreadcount
            if (list.get(position).getUnReadCount()>0){
                // The "" + prefix turns the count into a String. An int passed to setText would be
                // read as a string resource id.
                holder.unreadCount.setText(""+list.get(position).getUnReadCount());
                holder.unreadCount.setVisibility(View.VISIBLE);
            }else{
                holder.unreadCount.setVisibility(View.GONE);
            }
        }

        // A zero timestamp leaves the time label untouched.
        if(timestamp != 0) {
            try {
                // Both dates are formatted to MM/dd/yyyy and parsed back, which truncates them to
                // local midnight. The difference then counts calendar days rather than 24-hour
                // spans: 23:50 yesterday against 00:10 today gives 1. Math.abs makes a future date
                // count like a past one.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                Date date = new Date();
                date.setTime(list.get(position).getTimeStamp());
                String mdate =  dateFormat.format(date);
                String m2date = dateFormat.format(new Date());
                Date d1 = dateFormat.parse(mdate);
                Date d2 = dateFormat.parse(m2date);
                long diff = Math.abs(d2.getTime() - d1.getTime());

                long diffDays = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));

                // 0 days shows the clock time, 1 shows "Yesterday", 2 to 6 show the weekday name,
                // and 7 or more show dd/MM/yyyy.
                if (diffDays==0) {
                    holder.timeTextView.setText(convertDateTimeToTimeline(list.get(position).getTimeStamp()));

                }else if (diffDays==1) {
                    holder.timeTextView.setText("Yesterday");

                }else if (diffDays>1 && diffDays<7) {
                    holder.timeTextView.setText( new SimpleDateFormat("EEEE").format(list.get(position).getTimeStamp()));
                }else{
                    holder.timeTextView.setText( new SimpleDateFormat("dd/MM/yyyy").format(list.get(position).getTimeStamp()));
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
         // This typing check runs after the preview text and colour are set, so "Typing..." is
         // what remains on screen while the contact types.
         if (list.get(position).getBlocked()==0 && list.get(position).getDeleted()==0){
        // show typing in the list only when the user is neither blocked nor deleted
        if (list.get(position).getBlocked()==0) {

            if (MySingleton.getInstance().getTypingList().contains(list.get(position).get_id())) {
                holder.userIdText.setText("Typing...");
                holder.userIdText.setTypeface(null, Typeface.BOLD);
                holder.userIdText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }

          }
        }

        // A photo stored as the literal text "null" is treated as missing.
        if (!Utility.isNullOrEmpty(image)  && !image.equalsIgnoreCase("null")) {
            String finalImage = image;
            String photo="https://media.example/uploads/userpic/thumb/"+ finalImage;

            Glide.with(context.getApplicationContext()).load(photo.trim()).priority(Priority.IMMEDIATE).error(R.drawable.user_dp).into(holder.imgUser);

        } else {
            Glide.with(context.getApplicationContext()).clear(holder.imgUser);
            holder.imgUser.setBackgroundResource(R.drawable.user_dp);
        }

        // The position is captured at bind time. setMyClickListener must be called before any tap,
        // since myClickListener is used without a check.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myClickListener.onItemClick1(position, stateDetail);

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. When collapsed, 10 results show 3 rows and 2 results show
        // 2.
        return (list != null ? (isExpand ? list.size() : Math.min(list.size(), 3)): 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView userText;
        public View card;
        public TextView userIdText,unreadCount;
        public CircleImageView imgUser;
        public ImageView signal_icon,status_icon,mute_icon;
        public TextView timeTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.card);
            userText = (TextView) itemView.findViewById(R.id.name_1);
            userIdText = (TextView) itemView.findViewById(R.id.working1);
            imgUser = (CircleImageView) itemView.findViewById(R.id.user_image1);
            signal_icon = (ImageView) itemView.findViewById(R.id.signal_icon);
            status_icon = (ImageView) itemView.findViewById(R.id.status_icon);
            timeTextView = (TextView) itemView.findViewById(R.id.item_time);
            unreadCount = (TextView) itemView.findViewById(R.id.unreadCount);
            mute_icon = itemView.findViewById(R.id.mute_icon);


        }
    }

    /**
     * Formats epoch millis as 12-hour time with AM/PM in the default time zone, for example "9:05
     * PM".
     */
    private String convertDateTimeToTimeline(long currentTime) {
        SimpleDateFormat df = new SimpleDateFormat("h:mm a");
        // You can get seconds by adding  "...:ss" to it
        Calendar currentTime1 = Calendar.getInstance();
        currentTime1.setTimeInMillis(currentTime);

        String currentDateandTime = df.format(currentTime1.getTime());


        return currentDateandTime;
    }

    public void setMyClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        public void onItemClick1(int position, SearchDetails item);
    }

    /**
     * Swaps in the new list and redraws every row. isExpand is kept.
     */
    public void refresh(List<SearchDetails> list){
        this.list=list;
        notifyDataSetChanged();
    }

}
