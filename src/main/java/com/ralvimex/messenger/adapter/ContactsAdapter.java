/*
 * Shows a list of contacts, each with a first name, an "@" username and either a photo or a
 * default picture, and narrows the list by first name through a Filter. Two lists are kept:
 * arraylist holds every contact, and mFilteredList is what RecyclerView shows. They start as the
 * same object, and publishResults swaps mFilteredList for either arraylist or a new list. Binding
 * drops rows with a null first name from mFilteredList after the current pass. Taps on two parts
 * of a row are reported through MyClickListener with the row's position and contact.
 */
package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.internal.Utility;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.model.search.SearchDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Random;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> implements Filterable {

    private final LayoutInflater layoutInflater;
    /**
     * Full, unfiltered list; the filter always searches this one, never mFilteredList.
     */
    private final ArrayList<SearchDetails> arraylist;
    /**
     * Shown list. While it is the same object as arraylist (at first, and after an empty query),
     * rows removed in onBindViewHolder also leave arraylist.
     */
    public ArrayList<SearchDetails> mFilteredList;
    MyClickListener myClickListener;
    boolean checked = false;
    Context mContext;
    View vv;

    public ContactsAdapter(LayoutInflater layoutInflater, ArrayList<SearchDetails> arraylist) {
        this.layoutInflater = layoutInflater;
        this.arraylist = arraylist;
        this.mFilteredList = arraylist;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is kept for Glide and drawable lookups in onBindViewHolder, which runs only
        // after a holder has been created here.
        mContext = parent.getContext();
        View vv = layoutInflater.inflate(R.layout.contactlist_row, parent, false);
        return new ViewHolder(vv);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Rows with a null first name are not drawn. They are removed from the shown list instead,
        // in the else branch below, once the layout that binds them is over.
        String name = mFilteredList.get(position).getFirstname();
        if (name != null) {
            holder.title.setText(name);
            holder.phone.setText("@" + mFilteredList.get(position).getUsername());
            String first = "";
            try {
                // Initial letter for the text avatar, e.g. "Maria" gives "M"; an empty name
                // throws, is caught, and leaves the avatar text untouched.
                first = String.valueOf(name.charAt(0));
                holder.userImage.setText(first);
            }catch (NullPointerException | StringIndexOutOfBoundsException e){}

            holder.userImage.setVisibility(View.GONE);

            // getPhoto() must not return null here, since trim is called on it at once.
            String photo = mFilteredList.get(position).getPhoto().trim();

            // blocked users are shown anonymously with the default picture
            if (mFilteredList.get(position).getBlocked() == 1) {
                holder.image.setBackgroundResource(R.drawable.user_dp);
                holder.title.setText("User");
                holder.phone.setText("");
                // Clearing the photo sends blocked users into the default-picture branch below
                // even when they have one.
                photo = "";
            }

            // A photo counts only when it is non-empty and is not the text "null" in any letter
            // case; it is then appended to a fixed thumbnail base path and loaded by Glide into
            // the round image.
            if (!Utility.isNullOrEmpty(photo) && !photo.equalsIgnoreCase("null")) {

                String photo1 = "https://cdn.example/uploads/userpic/thumb/" + photo;

                Log.e("photo",photo1.trim());

                Glide.with(mContext.getApplicationContext())
                        .load(photo1.trim())
                        .into(holder.image);

                holder.userImage.setVisibility(View.GONE);
            } else {

                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageResource(R.drawable.user_dp);
                holder.userImage.setVisibility(View.GONE);


                // Without a photo, the text avatar's background becomes a mutable copy of the
                // circle drawable tinted with a random opaque colour, so the colour is picked
                // again on every bind.
                Drawable unwrappedDrawable2 = AppCompatResources.getDrawable(mContext, R.drawable.circle);
                Drawable wrappedDrawable2 = DrawableCompat.wrap(unwrappedDrawable2).mutate();
                DrawableCompat.setTint(wrappedDrawable2, R.drawable.circle);
                holder.userImage.setBackgroundDrawable(wrappedDrawable2);

                Drawable findByID = DrawableCompat.wrap(holder.userImage.getBackground());
                Random rnd = new Random();
                // Each channel is drawn from 0 to 255 with alpha fixed at 255, e.g. (255, 12, 200,
                // 87).
                int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                DrawableCompat.setTint(findByID, color);
                holder.userImage.setBackgroundDrawable(findByID);

            }


            // Both listeners use the position captured at bind time and look up the contact in
            // mFilteredList when tapped, so they report whatever sits at that index then; with no
            // listener set, taps do nothing.
            holder.contact_select_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myClickListener != null) {
                        myClickListener.onItemClick1(position, mFilteredList.get(position));
                    }
                }
            });

            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myClickListener != null) {
                        myClickListener.onItemClick2(position, mFilteredList.get(position));
                    }
                }
            });


        } else {
            SearchDetails item = mFilteredList.get(position);
            // Removal is posted to the row's view so the list is not changed while RecyclerView is
            // still binding; notifyDataSetChanged then rebinds every row.
            holder.itemView.post(() -> {
                mFilteredList.remove(item);
                notifyDataSetChanged();
            });
        }
    }


    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title, phone;
        public TextView userImage;
        public CircleImageView image;
        public RelativeLayout contact_select_layout, infoLayout;

        public ViewHolder(View vv) {
            super(vv);
            // Holders are never returned to the recycled pool.
            setIsRecyclable(false);
            title = vv.findViewById(R.id.name);
            phone = vv.findViewById(R.id.no);
            userImage = vv.findViewById(R.id.user_image1);
            image = vv.findViewById(R.id.image);
            contact_select_layout = vv.findViewById(R.id.imgLayout);
            infoLayout = vv.findViewById(R.id.infoLayout);
        }
    }

    public void setMyClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * onItemClick1 fires for taps on the layout with id imgLayout, onItemClick2 for the one with
     * id infoLayout.
     */
    public interface MyClickListener {
        void onItemClick1(int position, SearchDetails item);

        void onItemClick2(int position, SearchDetails item);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // A null query would throw here, so callers must pass a non-null CharSequence.
                String charString = charSequence.toString();
                ArrayList<SearchDetails> result;

                if (charString.isEmpty()) {

                    // An empty query restores the full list object itself, not a copy.
                    result = arraylist;

                } else {

                    ArrayList<SearchDetails> filteredList = new ArrayList<>();

                    for (SearchDetails searchDetails : arraylist) {

                        // Case-insensitive substring match on first name, e.g. query "An" matches
                        // "Joanna"; contacts with a null first name are never matched.
                        if (searchDetails.getFirstname() != null && searchDetails.getFirstname().toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(searchDetails);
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
                // Runs on the main thread per Filter's contract; the shown list is replaced
                // wholesale and every row rebound.
                mFilteredList = (ArrayList<SearchDetails>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are filtered out or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type; onCreateViewHolder ignores
        // viewType and inflates the same layout for each.
        return position;
    }
}
