/*
 * Shows chat rooms in a RecyclerView, one card per ChatSearchDetail, and filters them by room
 * name. Each bind fills in the city, country and participant count, shows a lock when the room has
 * a pin, and draws either a randomly tinted first-letter avatar or the room photo through Glide. A
 * card tap hands the bound position and item to MyClickListener, which setMyClickListener must
 * supply first. Rows come from mFilteredList, which starts as the same object as list and is
 * swapped by the filter.
 */
package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.activities.CreateActivity;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ViewHolder> implements Filterable {

    Context context;
    MyClickListener myClickListener;
    ArrayList<String> randomList = new ArrayList<>();
    List<ChatSearchDetail> mFilteredList, list;

    /**
     * Keeps the list by reference; an empty filter query shows that same object again.
     */
    public ChatRoomAdapter(Context context, List<ChatSearchDetail> list) {
        this.context = context;
        this.list = list;
        this.mFilteredList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_room_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Final so the click listener below can hand this exact item to MyClickListener.
        final ChatSearchDetail state_detail = mFilteredList.get(position);

        String cityStr = state_detail.getRoom_city();
        String roomCountry = state_detail.getRoom_country();
        String counterStr = state_detail.getTotal_participants();
        // The photo must be non-null, because trim is called on it here.
        String photo = state_detail.getPhoto().trim();

        // Hidden first, so a recycled card only shows the lock when this room has a pin.
        holder.lockImage.setVisibility(View.INVISIBLE);

        // Uses the first letter of the city as the avatar. With a null or empty city, the letter is
        // empty.
        holder.userImage.setText("");
        try {
            char firstLetterOfString = cityStr.charAt(0);
            holder.userImage.setText("" + firstLetterOfString);
        } catch (NullPointerException | StringIndexOutOfBoundsException e) {
        }

        // A pin that is blank after trimming counts as no pin; getPin must return non-null.
        if (!state_detail.getPin().toString().trim().equals("")) {
            holder.lockImage.setImageResource(R.drawable.lock_small);
            holder.lockImage.setVisibility(View.VISIBLE);
        }

        // A count of exactly "0" shows the orange oval and any other value the online dot; a null
        // count throws here, before the emptiness checks below run.
        if (counterStr.equals("0")) {
            holder.tickImg.setImageResource(R.drawable.orange_oval);
        } else {
            holder.tickImg.setImageResource(R.drawable.online);
        }

        // Empty fields clear the previous text of a recycled row.
        if (!TextUtils.isEmpty(cityStr))
            holder.cityText.setText(cityStr);
        else
            holder.cityText.setText("");

        if (!TextUtils.isEmpty(counterStr))
            holder.counterText.setText(counterStr);
        else
            holder.counterText.setText("");

        if (!TextUtils.isEmpty(roomCountry))
            holder.countryText.setText(roomCountry);
        else
            holder.countryText.setText("");

        // Type "1" replaces the country line with the room id, e.g. id 42 shows ID 42.
        if (state_detail.getType().equals("1")) {
            holder.countryText.setText("ID " + state_detail.getId());
        }

        // With no photo, the letter avatar is shown and the image view hidden; the else branch
        // does the reverse.
        if (CreateActivity.isNullOrEmpty(photo)) {

            Random rand = new Random(); // instance of random class
            int upperbound = 5;
            int int_random = rand.nextInt(upperbound);
            holder.groupImage.setVisibility(View.GONE);
            holder.userImage.setVisibility(View.VISIBLE);
            Drawable background = AppCompatResources.getDrawable(context, R.drawable.circle);
            // Mutate gives this drawable its own state, so tinting it does not change other users
            // of the circle resource.
            background = DrawableCompat.wrap(background).mutate();
            DrawableCompat.setTint(background, R.drawable.circle);
            holder.userImage.setBackgroundDrawable(background);
            // Tint the letter avatar with a random opaque color
            Drawable mDrawable = DrawableCompat.wrap(holder.userImage.getBackground());
            // A fresh Random on each bind, so the avatar color can change whenever the card is
            // rebound or scrolled back into view.
            Random mRandom = new Random();
            DrawableCompat.setTint(mDrawable,
                    Color.argb(255, mRandom.nextInt(256),
                            mRandom.nextInt(256),
                            mRandom.nextInt(256)));
            holder.userImage.setBackgroundDrawable(mDrawable);
        } else {
            holder.userImage.setVisibility(View.GONE);
            holder.groupImage.setVisibility(View.VISIBLE);
            photo = "https://media.example/uploads/userpic/thumb/" + photo;
            // Loads the thumbnail by file name at immediate priority; a failed load shows
            // group_icon.
            Glide.with(context.getApplicationContext()).load(photo.trim()).priority(Priority.IMMEDIATE).error
                    (R.drawable.group_icon)
                    .into(holder.groupImage);
        }

        // A new listener is set on every bind and reports the position given to this bind.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myClickListener.onItemClick1(position, state_detail);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty.
        return mFilteredList != null ? mFilteredList.size() : 0;
    }

    public void setMyClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Only looks views up; all content, visibility and the click listener are set in
     * onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView cityText, counterText, countryText, userImage;
        public RelativeLayout imgLayout;
        public CardView cardView;
        public CircleImageView groupImage;
        public ImageView tickImg, lockImage;

        public ViewHolder(View view) {
            super(view);

            cityText = (TextView) view.findViewById(R.id.name_1);
            countryText = (TextView) view.findViewById(R.id.name_two);
            counterText = (TextView) view.findViewById(R.id.counter);
            userImage = (TextView) view.findViewById(R.id.user_image1);

            cardView = (CardView) view.findViewById(R.id.card);

            tickImg = (ImageView) view.findViewById(R.id.tick);
            lockImage = (ImageView) view.findViewById(R.id.lock);
            imgLayout = (RelativeLayout) view.findViewById(R.id.imgLayout1);

            groupImage = (CircleImageView) view.findViewById(R.id.groupImg);

        }

    }

    /**
     * Matches room_name as a case-insensitive substring, and every room_name must be non-null.
     * performFiltering builds the result off the UI thread, and publishResults assigns mFilteredList.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<ChatSearchDetail> result;
                // An empty query returns list itself rather than a copy.
                if (charString.isEmpty()) {
                    result = list;
                } else {

                    List<ChatSearchDetail> filteredList = new ArrayList<>();
                    for (ChatSearchDetail chatRoom : list) {

                        // Lowercasing uses the default locale for both the room name and the
                        // query.
                        if (chatRoom.getRoom_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(chatRoom);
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
                // The cast holds for the filtered branch; for an empty query the constructor's
                // list must be an ArrayList too.
                mFilteredList = (ArrayList<ChatSearchDetail>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface MyClickListener {
        void onItemClick1(int position, ChatSearchDetail chatSearchDetail);
    }
}
