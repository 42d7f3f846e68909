/*
 * Shows user search results as item_search_chat rows, each with a first name, an "@"-prefixed
 * username and a circular avatar loaded by Glide. Unless isExpand is true, only the first three
 * records are shown. The list comes from the constructor or from refresh. Each row's click passes
 * its bound position and record to the MyClickListener registered through setMyClickListener, so
 * that listener must be set before rows can be tapped.
 */
package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.facebook.internal.Utility;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.model.search.SearchDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SearchChatAdapter extends RecyclerView.Adapter<SearchChatAdapter.ViewHolder> {

    Context context;
    List<SearchDetails> list;
    MyClickListener myClickListener;
    /**
     * Public so callers can switch between the three-row preview and the full list. getItemCount
     * reads it on every layout pass, so a change appears once the adapter is notified.
     */
    public boolean isExpand = false;
    /**
     * cName is shared by all rows and overwritten on every bind with the current record's first
     * name.
     */
    String lang_value = "",cName;

    public SearchChatAdapter(Context context, List<SearchDetails> list, boolean isExpand) {
        this.context = context;
        this.list = list;
        this.isExpand = isExpand;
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

        final SearchDetails stateDetail=list.get(position);

        cName=stateDetail.getFirstname();
        String  image= stateDetail.getPhoto().trim();

        String username=list.get(position).getUsername();

            if (!TextUtils.isEmpty(cName)) {
                holder.userText.setText(cName);
            }

            if (!TextUtils.isEmpty(username)) {
                holder.userIdText.setText("@"+username);
            }


        // The literal text "null" counts as no photo as well. Both "" and "null" fall through to
        // the placeholder branch.
        if (!Utility.isNullOrEmpty(image)  && !image.equalsIgnoreCase("null")) {
            String finalImage = image;

            // The stored photo value is a bare file name appended to the fixed thumbnail base
            // path.
            String photo="https://media.example/uploads/userpic/thumb/"+ finalImage;

            // Loading with the application context keeps the request independent of the activity's
            // lifecycle. user_dp is shown if the load fails.
            Glide.with(context.getApplicationContext()).load(photo.trim()).priority(Priority.IMMEDIATE).error(R.drawable.user_dp).into(holder.imgUser);

        } else {
            // Clearing the drawable first removes any avatar left from the record this recycled
            // holder showed before, so the user_dp background is visible.
            holder.imgUser.setImageDrawable(null);
            holder.imgUser.setBackgroundResource(R.drawable.user_dp);
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position was captured when the row was bound, so the listener receives the index
                // as of that bind.
                myClickListener.onItemClick1(position, stateDetail);

            }
        });

    }

    @Override
    public int getItemCount() {
        // For example, a 10-item list gives 3 rows when collapsed and 10 when expanded, and a null
        // list gives 0.
        return (list != null ? (isExpand ? list.size() : Math.min(list.size(), 3)): 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView userText;
        public View card;
        public TextView userIdText;
        public CircleImageView imgUser;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            userText = (TextView) itemView.findViewById(R.id.name_1);
            userIdText = (TextView) itemView.findViewById(R.id.working1);
            // The accent colour is applied once per holder, not on every bind.
            userIdText.setTextColor(context.getResources().getColor(R.color.colorAccent));
            imgUser = (CircleImageView) itemView.findViewById(R.id.user_image1);
        }
    }

    /**
     * Formats epoch milliseconds as a 12-hour clock time such as "3:07 PM" in the device's default
     * time zone.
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
     * Only the list reference is swapped, so the three-row cap still applies while isExpand is
     * false.
     */
    public void refresh(List<SearchDetails> list){
        this.list=list;
        notifyDataSetChanged();
    }

}
