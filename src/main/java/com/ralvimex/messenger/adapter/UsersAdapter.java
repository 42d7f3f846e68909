package com.ralvimex.messenger.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.facebook.internal.Utility;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.model.search.SearchDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The member list of a chat room, in the room's drawer. It reads the room's own lists, so the room
 * adds and removes members and typing names in place and then notifies. Each row shows the
 * member's photo, name, an owner label for the room creator, a typing label while the member's
 * name is in the typing list, and a speaker icon while the member is muted for me.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {

    Activity activity;
    ArrayList<SearchDetails> list;
    ArrayList<String> typingList;
    String creatorId;
    MyClickListener myClickListener;

    public UsersAdapter(Activity activity, ArrayList<SearchDetails> list, ArrayList<String> typingList, String creatorId) {
        this.activity = activity;
        this.list = list;
        this.typingList = typingList;
        this.creatorId = creatorId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_user_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final SearchDetails userDetail = list.get(position);
        String name = userDetail.getFirstname();
        String photo = userDetail.getPhoto();

        holder.userName.setText(name);

        // Members are announced with the literal text "null" when they have no photo.
        if (!Utility.isNullOrEmpty(photo) && !photo.trim().equalsIgnoreCase("null")) {
            String url = "https://app-backend.example/uploads/userpic/thumb/" + photo.trim();
            Glide.with(activity.getApplicationContext()).load(url.trim()).priority(Priority.IMMEDIATE).error(R.drawable.user_dp).into(holder.userImage);
        } else {
            holder.userImage.setImageResource(R.drawable.user_dp);
        }

        if (creatorId.equals(userDetail.get_id())) {
            holder.ownerText.setVisibility(View.VISIBLE);
        } else {
            holder.ownerText.setVisibility(View.GONE);
        }

        // The typing list holds display names, as the typing status messages carry them.
        if (typingList.contains(name)) {
            holder.typingText.setVisibility(View.VISIBLE);
        } else {
            holder.typingText.setVisibility(View.GONE);
        }

        if (userDetail.getMute() == 1) {
            holder.muteImage.setImageResource(R.drawable.ic_baseline_volume_off_24);
            holder.muteImage.setVisibility(View.VISIBLE);
        } else {
            holder.muteImage.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myClickListener != null)
                    myClickListener.onItemClick1(v, position, userDetail);
            }
        });

        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myClickListener != null)
                    myClickListener.onItemImage(v, position, userDetail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setMyClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        void onItemClick1(View v, int position, SearchDetails searchDetails);

        void onItemImage(View v, int position, SearchDetails searchDetails);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView userImage;
        public TextView userName;
        public TextView ownerText;
        public TextView typingText;
        public ImageView muteImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userImage = (CircleImageView) itemView.findViewById(R.id.room_user_image);
            userName = (TextView) itemView.findViewById(R.id.room_user_name);
            ownerText = (TextView) itemView.findViewById(R.id.room_user_owner);
            typingText = (TextView) itemView.findViewById(R.id.room_user_typing);
            muteImage = (ImageView) itemView.findViewById(R.id.room_user_mute);
        }
    }
}
