/*
 * Shows a list of rooms, each with a city name, a participant count, a second text line and either
 * a group photo or a coloured circle with the city's initial. Rows come from mFilteredList, which
 * the constructor sets to the same list object as list. Binding picks the second line from the
 * room type and the avatar from whether a photo name is present.
 */
package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.activities.CreateActivity;
import com.ralvimex.messenger.model.own.OwnRoomDetail;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Random;

public class OwnAdapter extends RecyclerView.Adapter<OwnAdapter.ViewHolder> {
    List<OwnRoomDetail> list;
    List<OwnRoomDetail> mFilteredList;
    Context context;

    public OwnAdapter(Context context,List<OwnRoomDetail> list) {
        this.context=context;
        this.list = list;
        this.mFilteredList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vv = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_list, parent, false);
        return new ViewHolder(vv);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OwnRoomDetail item = mFilteredList.get(position);
        String city = item.getRoom_city();
        String couter = item.getTotal_participants();

        // getPhoto() must not be null, since trim is called on it; a whitespace-only name becomes
        // empty.
        String photo = item.getPhoto().trim();
        String first = "";
        // The catch covers a null or empty city, in which case the initial stays empty.
        try {
            // For example, city "Lima" gives "L".
            first = String.valueOf(city.charAt(0));
        }catch (NullPointerException | StringIndexOutOfBoundsException e){}
        holder.userImage.setText(first);





        // Text is always set, even to empty, so a recycled holder never keeps the previous room's
        // city or count.
        if(!TextUtils.isEmpty(city)){
            holder.cityText.setText(city);
        }else{
            holder.cityText.setText("");
        }

        // The img view is hidden on every row.
        holder.img.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(couter)) {
            holder.counterText.setText(couter);
        } else {
            holder.counterText.setText("");
        }

        // getType() must be non-null. Type "1" shows the room id, e.g. "ID 42"; any other type
        // restores the text the layout had when the holder was created, since a reused holder may
        // still show an "ID" line.
        if(item.getType().equals("1")){
            holder.countryText.setText("ID " + item.getId());
        }else{
            holder.countryText.setText(holder.countryLaidOut);
        }

        // With no photo, the initial is shown on a mutable copy of the circle drawable tinted a
        // random opaque colour, picked again on each bind, so a room's colour changes whenever its
        // row rebinds.
        if(CreateActivity.isNullOrEmpty(photo)){
            holder.groupImage.setVisibility(View.GONE);
            holder.userImage.setVisibility(View.VISIBLE);

            Drawable unwrappedDrawable2 = AppCompatResources.getDrawable(context, R.drawable.circle);
            Drawable wrappedDrawable2 = DrawableCompat.wrap(unwrappedDrawable2).mutate();
            DrawableCompat.setTint(wrappedDrawable2, R.drawable.circle);
            holder.userImage.setBackground(wrappedDrawable2);

            Drawable findByID = DrawableCompat.wrap(holder.userImage.getBackground());
            Random rnd = new Random();
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            DrawableCompat.setTint(findByID, color);
            holder.userImage.setBackground(findByID);


        }else{
            holder.userImage.setVisibility(View.GONE);
            holder.groupImage.setVisibility(View.VISIBLE);
            // The photo name goes under a fixed thumbnail base path; if loading fails, Glide shows
            // the group icon.
            String img_url = "https://cdn.example/uploads/userpic/thumb/"+photo;

            Glide.with(context.getApplicationContext())
                    .load(img_url.trim()).priority(Priority.IMMEDIATE).error(R.drawable.group_icon)
                    .into(holder.groupImage);

        }




    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mFilteredList != null ? mFilteredList.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView cityText;
        public TextView countryText;
        /**
         * Text the row layout gives the second line before any binding, captured once per holder.
         */
        private CharSequence countryLaidOut;
        public TextView counterText;
        public RelativeLayout imgLayout;
        public CircleImageView groupImage;
        public TextView userImage;
        public CardView cardView;
        public ImageView lockImage, img;
        public ImageView tickImg;


        public ViewHolder(View vv) {
            super(vv);
            cityText = vv.findViewById(R.id.name_1);
            countryText = vv.findViewById(R.id.name_two);
            countryLaidOut = countryText.getText();
            counterText = vv.findViewById(R.id.counter);
            userImage = vv.findViewById(R.id.user_image1);
            cardView = vv.findViewById(R.id.card);
            tickImg = vv.findViewById(R.id.tick);
            img = vv.findViewById(R.id.img);
            lockImage = vv.findViewById(R.id.lock);
            imgLayout = vv.findViewById(R.id.imgLayout1);
            groupImage = vv.findViewById(R.id.groupImg);
        }
    }
}
