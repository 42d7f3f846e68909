/*
 * Shows a list of countries, each row with its name and its dialling code prefixed by "+", and
 * lets the caller narrow the rows with a name search. The constructor stores one list in two
 * fields. fullList stays the source for every search, while list is what the rows show and is
 * replaced by filter. A tap on a row reports the bound position and its CountryDetails to the
 * listener set through setMyClickListener, which has to be set before the first tap.
 */
package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.ui.NetworkImageView;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.model.CountryDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AreaSelectionAdapter extends RecyclerView.Adapter<AreaSelectionAdapter.ViewHolder> {
    String lang_value = "";
    Context context;
    List<CountryDetails> list;
    private List<CountryDetails> fullList;
    MyClickListener myClickListener;

    String cName;
    public AreaSelectionAdapter(Context context, List<CountryDetails> list) {
        this.context = context;
        this.list = list;
        // Both fields start as the same list object. filter never writes to fullList, so it still
        // holds every country after list has been swapped for a filtered copy.
        this.fullList = list;
    }


    @NonNull
    @Override
    public AreaSelectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.country_select_item, parent, false);

        return new AreaSelectionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AreaSelectionAdapter.ViewHolder holder, final int position) {

        final CountryDetails state_detail = list.get(position);
            cName = state_detail.getCountry_name();
            final String country_code = state_detail.getCountry_code();

            if (!TextUtils.isEmpty(cName)) {
                holder.userText.setText(cName);
                } else {
                holder.userText.setText("");
            }


            // A code of "44" shows as "+44", and a null or empty code gives a blank field.
            if (!TextUtils.isEmpty(country_code)) {
                holder.codeText.setText("+"+country_code);
            } else {
                holder.codeText.setText("");
            }


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index within list at bind time, so after filter it counts the
                // filtered rows, while state_detail is the item object itself.
                myClickListener.onItemClick1(position,state_detail);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView  imgUser;
        public Button callButton;
        public Button requestLiftButton;
        public Button smsButton;
        public FontRegular userText,codeText;
        public NetworkImageView vechileImg;
        CardView cardView;
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            userText = (FontRegular) itemLayoutView.findViewById(R.id.name);
            codeText = (FontRegular) itemLayoutView.findViewById(R.id.code);
            cardView = (CardView) itemLayoutView.findViewById(R.id.cardViewParent);
        }

    }

    public interface MyClickListener {
        void onItemClick1(int position, CountryDetails countryDetails);
    }

    public void setMyClickListener(final MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    // Narrows the full list to the countries whose name contains the given text.
    public void filter(String charText) {
        // Matching ignores case, using the device locale. An empty search text is contained in
        // every name, so it brings back the full list.
        charText = charText.toLowerCase(Locale.getDefault());
        final ArrayList<CountryDetails> nlist = new ArrayList<>();

        try {
            for (CountryDetails getters : fullList)
            {
                // A country whose name is null throws here. The catch below swallows it, so list
                // keeps its previous rows and no refresh happens.
                if (getters.getCountry_name().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    nlist.add(getters);
                }

            }
            // Each call filters the list given to the constructor, not the list left by the
            // previous call. The caller's list object itself is not changed.
            list = nlist;
            notifyDataSetChanged();
        }catch (NullPointerException e){

        }

    }

}
