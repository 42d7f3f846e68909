/*
 * Shows message media: image and video messages as Glide thumbnails, and any other message type as
 * a fixed audio placeholder with a mic icon. Rows come from the MessageBean list handed to the
 * constructor. addAll appends to that same list and redraws it. A tap on a row reports its current
 * adapter position through ItemClickListener.
 */
package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.facebook.FacebookSdk;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.model.MessageBean;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    /**
     * The caller's list object is kept, not copied, so addAll changes it and it must accept
     * additions.
     */
    private final List<MessageBean> messageBeanList;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public MediaAdapter(Context context, List<MessageBean> data) {
        this.mInflater = LayoutInflater.from(context);
        this.messageBeanList = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.media_view, parent, false);
        return new ViewHolder(view);
    }


    // binds the thumbnail (types 4 and 5) or the audio placeholder to each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if(messageBeanList.get(position).getMessage_type() == 4 || messageBeanList.get(position).getMessage_type() == 5){
            String url = messageBeanList.get(position).getThumbnailFile();

            Glide.with(FacebookSdk.getApplicationContext())
                    .load(url).priority(Priority.IMMEDIATE)
                    .into(holder.imageView);
            // Padding is reset because a recycled holder may still carry the 32 px padding from
            // the audio branch.
            holder.imageView.setPadding(0, 0, 0, 0);

            // Type 5 draws the video icon on the overlay; type 4 hides the overlay altogether.
            if(messageBeanList.get(position).getMessage_type() == 5){
                holder.iconView.setImageResource(R.drawable.ic_video_15);
                holder.bg_view.setVisibility(View.VISIBLE);
            }
            else
                holder.bg_view.setVisibility(View.GONE);
        }else{
            holder.bg_view.setVisibility(View.VISIBLE);
            // Cancels any thumbnail load still pending for this holder so it cannot replace the
            // placeholder set below.
            Glide.with(FacebookSdk.getApplicationContext()).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.sound_bars);
            holder.iconView.setImageResource(R.drawable.mic_ic);
            // The inset shrinks the sound-bars picture within its frame by 32 px on each side.
            holder.imageView.setPadding(32, 32,32,32);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return messageBeanList.size();
    }

    public void addAll(List<MessageBean> photo) {
        // Appends after the existing rows; notifyDataSetChanged rebinds everything, not only the
        // new range.
        messageBeanList.addAll(photo);
        notifyDataSetChanged();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView, imageView;
        TextView time;
        RelativeLayout bg_view;

        ViewHolder(View itemView) {
            super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                iconView = itemView.findViewById(R.id.icon);
                time = itemView.findViewById(R.id.time);
            bg_view = itemView.findViewById(R.id.bg_view);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row was removed and
            // layout has not caught up, and that value is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the caller to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
