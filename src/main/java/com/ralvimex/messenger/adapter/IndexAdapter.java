package com.ralvimex.messenger.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvimex.messenger.R;

/**
 * Index (section letter) rows for contact lists. Only the row holder is used: CreateGroupAdapter
 * shows its index_item header rows with it.
 */
public class IndexAdapter {

    public static class IndexViewHolder extends RecyclerView.ViewHolder {
        public TextView tvIndex;

        public IndexViewHolder(View itemView) {
            super(itemView);
            tvIndex = itemView.findViewById(R.id.tvIndex);
        }
    }
}
