/*
 * Holds a RecyclerView row and keeps its TextView with id child, looked up once at construction,
 * so binding code can set its text.
 */
package com.ralvimex.messenger.model;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvimex.messenger.R;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public TextView name;

    public ChildViewHolder(View itemView) {
        super(itemView);

        name = (TextView) itemView.findViewById(R.id.child);
    }
}
