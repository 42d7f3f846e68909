/*
 * Shows contacts split by index header rows, where tapping a contact row toggles a radio-style
 * tick. Rows whose getIndex() is non-null are drawn as headers with IndexAdapter's holder; the
 * rest are contact rows with a name, a photo and the tick. Which contacts are ticked is kept in
 * checkedItems, a set held by the adapter, so the state survives holder reuse and is read back on
 * every bind. Each tap is first reported to MyClickListener and then flips both the tick and the
 * set.
 */
package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.model.search.SearchDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CreateGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SearchDetails> dataList;
    /**
     * Membership relies on SearchDetails equality and hashing, so two equal contacts share one
     * tick.
     */
    private final Set<SearchDetails> checkedItems = new HashSet<>();
    int selected_pos = -1;
    MyClickListener myClickListener;
    Context context;

    public CreateGroupAdapter(List<SearchDetails> dataList) {
        this.dataList = dataList;

    }

    // 0 = index header row, 1 = data row
    @Override
    public int getItemViewType(int position) {
        // For example, a row whose index is "B" becomes a header, while a null index makes it a
        // contact row.
        return dataList.get(position).getIndex() != null ? 0 : 1;
    }

    public void setMyClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == 0) {
            // Header holders come from IndexAdapter, so the index_item layout must provide the
            // tvIndex view that binding fills.
            return new IndexAdapter.IndexViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_item, viewGroup, false));
        } else {
            return new DataViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_layout, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        SearchDetails data = dataList.get(i);
        // The type is recomputed rather than read from the holder, so it must agree with the one
        // used at creation for the casts below to hold.
        if (getItemViewType(i) == 0) {
            IndexAdapter.IndexViewHolder indexViewHolder = (IndexAdapter.IndexViewHolder) viewHolder;
            indexViewHolder.tvIndex.setText(data.getIndex());

        } else {
            CreateGroupAdapter.DataViewHolder dataViewHolder = (CreateGroupAdapter.DataViewHolder) viewHolder;
            dataViewHolder.userText.setText(data.getName());

            // Full-size photo path, not the thumbnail one; getPhoto() must be non-null because
            // trim is called on it.
            String photo = "https://cdn.example/uploads/userpic/"+ data.getPhoto().trim();

            Log.e("photo",photo);

            Glide.with(FacebookSdk.getApplicationContext())
                    .load(photo.trim())
                    .into(dataViewHolder.imgUser);

            // Tick and icon are reset from the set on every bind because a reused holder may still
            // show another contact's state.
            boolean checked = checkedItems.contains(data);
            dataViewHolder.chkBox.setChecked(checked);
            dataViewHolder.chkBox.setBackgroundResource(checked ? R.drawable.ic_baseline_radio_button_checked_24 : R.drawable.ic_baseline_radio_button_unchecked_24);

            // setMyClickListener must be called before any data row is clicked, as the listener is
            // used without a null check. The listener hears of the click before the checkbox
            // flips. The checked state is kept in the adapter, not in the data list.
            dataViewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // i and data are captured when the row is bound, so if rows move without a
                    // rebind the listener gets the old position.
                    myClickListener.onItemClick1(i,data);

                    // The CheckedTextView's own state decides the direction, and the set is
                    // updated to match, e.g. an unticked row becomes ticked and its contact is
                    // added.
                    if(dataViewHolder.chkBox.isChecked()) {
                        Log.e("adapter","checked");
                        dataViewHolder.chkBox.setBackgroundResource(R.drawable.ic_baseline_radio_button_unchecked_24);
                        dataViewHolder.chkBox.setChecked(false);
                        checkedItems.remove(data);
                    }
                    else {
                        dataViewHolder.chkBox.setBackgroundResource(R.drawable.ic_baseline_radio_button_checked_24);
                        dataViewHolder.chkBox.setChecked(true);
                        checkedItems.add(data);
                        Log.e("adapter","unchecked");
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class DataViewHolder extends RecyclerView.ViewHolder {
        public TextView userText;
        public TextView userIdText;
        public CircleImageView imgUser;
        public View card;
        public ImageView status_icon;
        public ImageView signal_icon;
        public TextView timeTextView;
        public CheckedTextView chkBox;

        public DataViewHolder(View vv) {
            super(vv);
            card = vv.findViewById(R.id.card);
            userText = vv.findViewById(R.id.name_1);
            userIdText = vv.findViewById(R.id.working1);

            imgUser = vv.findViewById(R.id.user_image1);
            signal_icon = vv.findViewById(R.id.signal_icon);
            status_icon = vv.findViewById(R.id.status_icon);
            timeTextView = vv.findViewById(R.id.item_time);
            chkBox = vv.findViewById(R.id.chk);
        }


    }
    public interface MyClickListener {
        void onItemClick1(int position, SearchDetails item);

    }


}
