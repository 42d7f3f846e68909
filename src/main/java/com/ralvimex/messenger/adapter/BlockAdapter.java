/*
 * Shows users from a list of BlockDetails, each row with a name, an "@" username, and either a
 * photo loaded by Glide or the built-in user_dp picture. Each holder is marked not recyclable and
 * every position reports its own view type, so rows are not shared between positions. Whatever a
 * bind sets stays with its row. A tap on the photo area gives the listener only the position,
 * because the data argument is null.
 */
package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.internal.Utility;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.model.block.BlockDetails;
import com.ralvimex.messenger.model.search.SearchDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Random;

public class BlockAdapter extends RecyclerView.Adapter<BlockAdapter.ViewHolder> {
    private final LayoutInflater layoutInflater;
    Context mContext;
    boolean checked = false;
    MyClickListener myClickListener;
    View vv;
    private final ArrayList<BlockDetails> arraylist;


    public BlockAdapter(LayoutInflater layoutInflater,ArrayList<BlockDetails> arraylist) {
        this.layoutInflater = layoutInflater;
        this.arraylist = arraylist;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken from the parent each time a holder is created. The drawable lookup and the Glide
        // load in onBindViewHolder use it.
        mContext = parent.getContext();
        View view = this.layoutInflater.inflate(R.layout.contactlist_row, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final String title = arraylist.get(position).getFirstname();
        final String photo = arraylist.get(position).getPhoto();
        holder.title.setText(title);
        holder.infoImage.setVisibility(View.GONE);
        holder.userImage.setVisibility(View.GONE);


        try {
            // A null or empty name throws here and is caught, which leaves the letter placeholder
            // without text.
            char value = title.charAt(0);
            holder.userImage.setText(""+value);
        } catch (NullPointerException | StringIndexOutOfBoundsException exe){}

        holder.phone.setText( "@"+arraylist.get(position).getUsername());
        // A missing photo and the literal text "null" are treated alike, and both fall back to
        // user_dp.
        if (Utility.isNullOrEmpty(photo) || photo.equalsIgnoreCase("null")) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(R.drawable.user_dp);
            holder.userImage.setVisibility(View.GONE);
            Drawable unwrappedDrawable = AppCompatResources.getDrawable(mContext, R.drawable.circle);
            Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable).mutate();
            DrawableCompat.setTint(wrappedDrawable, R.drawable.circle);
            holder.userImage.setBackgroundDrawable(wrappedDrawable);
            // Give the letter placeholder a random opaque background colour.
            Drawable rc =  DrawableCompat.wrap(holder.userImage.getBackground());
            Random rnd = new Random();
            // Each channel is drawn from 0 to 255 with full alpha, for example red 12, green 200,
            // blue 7. A new colour is picked on every bind, so the colour is not tied to the user.
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            DrawableCompat.setTint(rc, color);
            holder.userImage.setBackgroundDrawable(rc);
        } else {
            // The photo value is appended to the upload path as a file name. trim strips
            // whitespace around the whole URL, so trailing spaces in the photo value are dropped
            // before Glide loads it with the application context.
            final String image = "https://app-host.example/uploads/userpic/"+photo;
            Glide.with(mContext.getApplicationContext()).load(image.trim()).into(holder.image);
            holder.userImage.setVisibility(View.GONE);
        }


        holder.contact_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The item argument here is always null. The listener's parameter type is
                // SearchDetails, which this list does not hold.
                if(myClickListener!=null)
                    myClickListener.onItemClick1(position,null);
            }

        });

        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    public void setMyClickListener(final MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }
    public interface MyClickListener {
        void onItemClick1(int position, SearchDetails searchDetails);
        void onItemClick2(int position, SearchDetails searchDetails);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, userImage,phone;
        public CircleImageView image;
        public RelativeLayout contact_select_layout,infoLayout;
        public ImageView infoImage;

        public ViewHolder(View itemView) {
            super(itemView);
            // With recycling off and one view type per position, each holder is bound for a single
            // row, so no view state has to be reset between rows.
            setIsRecyclable(false);
            title = (TextView) itemView.findViewById(R.id.name);
            phone = (TextView) itemView.findViewById(R.id.no);
            userImage= (TextView) itemView.findViewById(R.id.user_image1);
            image = (CircleImageView) itemView.findViewById(R.id.image);
            infoImage = (ImageView) itemView.findViewById(R.id.info);
            contact_select_layout = (RelativeLayout) itemView.findViewById(R.id.imgLayout);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.infoLayout);

        }
    }

    @Override
    public long getItemId(final int position) {
        // Ids and view types both equal the position, so an item's id changes when rows are
        // inserted or removed before it.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        return position;
    }
}
