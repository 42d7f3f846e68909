/*
 * Shows message search results in item_search_chat rows. Each row shows the message text with
 * every case-insensitive occurrence of the search string set in bold italic, plus a relative date.
 * The sender's name and avatar are fetched from UserSearchRepository by chat id on every bind.
 * That callback returns to the UI thread through the host context, so the context must be a
 * BottomNavigation activity, and it ignores results for holders that have since been rebound. Row
 * clicks pass the bound position and message to the listener set through setMyClickListener.
 */
package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.internal.Utility;
import com.ralvimex.messenger.BottomNavigation;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.model.search.SearchDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMessagesAdapter extends RecyclerView.Adapter<SearchMessagesAdapter.ViewHolder> {

    Context context;
    List<MessageBean> list;
    MyClickListener myClickListener;
    UserSearchRepository userSearchRepo;
    /**
     * searchString is fixed at construction, and every row is highlighted against it.
     */
    String cName,searchString;
    public boolean isExpand = false;
    String lang_value = "";

    public SearchMessagesAdapter(Context context, List<MessageBean> list, boolean isExpand,UserSearchRepository userSearchRepo,String searchString) {
        this.context = context;
        this.list = list;
        this.isExpand = isExpand;
        this.userSearchRepo = userSearchRepo;
        this.searchString = searchString;
}

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final MessageBean stateDetail=list.get(position);

        // The chat id serves as the peer key for the user lookup below.
        cName=stateDetail.getChat_id();
        String txt_message = stateDetail.getTxt_message();
        stateDetail.getThumbnailFile();
        long timeStamp = stateDetail.getTimestamp();

        //Get User data
        userSearchRepo.getUserByPeerTask(cName, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {

                // A null result means no user was found, and the row keeps whatever name and photo
                // it already had.
                SearchDetails searchDetails = (SearchDetails) output;
                if (searchDetails!=null) {

                    ((BottomNavigation)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The lookup may finish after this holder has been recycled for
                            // another row. For example, a holder bound at position 4 and then
                            // scrolled to show position 12 drops the late result.
                            if (holder.getAdapterPosition() != position) {
                                return;
                            }

                            if (!TextUtils.isEmpty(searchDetails.getFirstname()) && searchDetails.getFirstname()!=null) {
                                holder.userText.setText(searchDetails.getFirstname());
                            }

                            String photo = searchDetails.getPhoto();

                            if (!Utility.isNullOrEmpty(photo)) {

                                // Unlike the user search list, this uses the full-size upload
                                // path, not the thumbnail path.
                                String photo1 = "https://files.example/uploads/userpic/" +photo;

                                Log.e("photo", photo1.trim());


                                Glide.with(context.getApplicationContext()).load(photo1.trim()).into(holder.imgUser);
                            } else {
                                // clear cancels any pending Glide request for this view before the
                                // placeholder background is set.
                                Glide.with(context.getApplicationContext()).clear(holder.imgUser);
                                holder.imgUser.setBackgroundResource(R.drawable.user_dp);
                            }

                        }
                    });

                }
            }
        });

        // When the message text is empty, the message view keeps its previous content.
        if (!TextUtils.isEmpty(txt_message)) {

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(txt_message);

            String aString = txt_message;
            String bString = searchString;

            // Pattern.quote makes characters such as "." or "(" match literally. Lowercasing both
            // sides makes the match ignore case. For example, searching "hi" in "Hi there, hi"
            // styles offsets 0–2 and 10–12.
            Pattern p = Pattern.compile(Pattern.quote(bString.toLowerCase()));    // the pattern to search for
            Matcher m = p.matcher(aString.toLowerCase());// the source string

            // highlight every match
            while (m.find()) {

                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Prints each match as an inclusive index range to standard output.
                System.out.println("Found love at index " +
                        m.start() + " - " + (m.end() - 1));

            }

            holder.userIdText.setText(spannableStringBuilder);
        }


        // A timestamp of 0 is treated as absent, and the time view is left unchanged.
        if(timeStamp != 0) {
            try {
                // Formatting both dates to MM/dd/yyyy and parsing them back truncates each to
                // local midnight, so the difference counts calendar days, not 24-hour spans. For
                // example, a message sent at 23:50 and viewed at 00:10 is one day old. Rounding
                // absorbs 23- or 25-hour days around daylight-saving changes. Math.abs treats
                // future timestamps like past ones.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                Date date = new Date();
                date.setTime(stateDetail.getTimestamp());
                String mdate =  dateFormat.format(date);
                String m2date = dateFormat.format(new Date());
                Date d1 = dateFormat.parse(mdate);
                Date d2 = dateFormat.parse(m2date);
                long diff = Math.abs(d2.getTime() - d1.getTime());

                long diffDays = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));

                // 0 days shows the clock time, 1 shows "Yesterday", 2 to 6 show the weekday name,
                // and 7 or more show a dd/MM/yyyy date.
                if (diffDays==0) {
                    holder.timeTextView.setText(convertDateTimeToTimeline(stateDetail.getTimestamp()));

                }else if (diffDays==1) {
                    holder.timeTextView.setText("Yesterday");

                }else if (diffDays>1 && diffDays<7) {
                    holder.timeTextView.setText( new SimpleDateFormat("EEEE").format(stateDetail.getTimestamp()));
                }else{
                    holder.timeTextView.setText( new SimpleDateFormat("dd/MM/yyyy").format(stateDetail.getTimestamp()));
                }

            } catch (ParseException e) {
                // parse only reads strings this same formatter produced. If it throws, the stack
                // trace is printed and the time view is not updated.
                e.printStackTrace();
            }
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is the index captured at bind time.
                myClickListener.onItemClick1(position, stateDetail);

            }
        });

    }

    @Override
    public int getItemCount() {
        // Every message is shown, with no collapsed cap, so the list must not be null.
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView userText;
        public View card;
        public TextView userIdText,timeTextView;
        public CircleImageView imgUser;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            userText = (TextView) itemView.findViewById(R.id.name_1);
            userIdText = (TextView) itemView.findViewById(R.id.working1);
            imgUser = (CircleImageView) itemView.findViewById(R.id.user_image1);
            userIdText.setTextColor(context.getResources().getColor(R.color.gray));
            timeTextView = (TextView) itemView.findViewById(R.id.item_time);

        }
    }

    /**
     * Gives the "h:mm a" clock time, such as "9:05 AM" in the default time zone, used for messages
     * from today.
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
        public void onItemClick1(int position, MessageBean item);
    }



}
