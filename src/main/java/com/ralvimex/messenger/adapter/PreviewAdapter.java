/*
 * Binds a fixed int array to a RecyclerView grid. onCreateViewHolder inflates preview_item, and
 * onBindViewHolder reads items[position] either as an image resource or as a colour, chosen by
 * comparing from with "WALLPAPER". Each bind sets a click handler that passes the holder's current
 * position to the caller's listener.
 */
package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvimex.messenger.R;

/**
 * Grid of wallpaper choices. With from "WALLPAPER" the items are drawable ids and each cell shows
 * the image; otherwise they are ARGB colours and each cell is filled with the colour. A tap reports
 * the cell position.
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final int[] items;
    private final OnItemClickListener listener;
    /**
     * Compared as "WALLPAPER".equals(from), so a null from is read as the colour case and does not
     * throw.
     */
    private final String from;

    public PreviewAdapter(Context context, int[] items, OnItemClickListener listener, String from) {
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        this.from = from;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.preview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if ("WALLPAPER".equals(from)) {
            holder.imageView.setImageResource(items[position]);
        } else {
            // The int is an ARGB colour: for example 0xFF0000FF is alpha FF, red 00, green 00,
            // blue FF, so the cell is opaque blue.
            holder.imageView.setImageDrawable(new ColorDrawable(items[position]));
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so it
                // follows the holder if the items move before the tap.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is the array length. The array is held by reference, so changes to its values
        // appear only after the adapter is notified.
        return items.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.previewImage);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
