/*
 * Lists bio options and shows a check mark beside the one that equals, ignoring case, the bio
 * stored through SharedPreferenceManager. A tap reports the row's position and BioDetails to the
 * listener from setMyClickListener, then rebinds every row. The check mark then follows whatever
 * the stored bio is at that moment. The list is held by reference, and addAll and removeDuplicates
 * change it in place without refreshing the rows.
 */
package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.model.bio.BioDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BioAdapter extends RecyclerView.Adapter<BioAdapter.ViewHolder> {
  String lang_value = "";
  Context context;
  List<BioDetails> list;
  MyClickListener myClickListener;
  String cName;
  ArrayList<BioDetails> countryDetailArrayList;
  int selectedPosition = -1;

  public BioAdapter(Context context, List<BioDetails> list) {
    this.context = context;
    this.list = list;
  }

  /**
   * Removes repeats in place and keeps the first of each in its original order, because a
   * LinkedHashSet keeps insertion order. Whether two elements are the same is decided by the
   * element type's equals and hashCode. For [a, b, a] the list becomes [a, b], and the same list
   * object is returned.
   */
  public static <T> List<T> removeDuplicates(final List<T> list) {
    Set set = new LinkedHashSet();
    set.addAll(list);
    list.clear();
    list.addAll(set);
    return list;
  }

  @NonNull @Override public BioAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.bio_list, parent, false);

    return new BioAdapter.ViewHolder(view);
  }

  public void addAll(BioDetails search_list) {

    // Inserts one item at the top. No notify call follows, so the rows change only on the next
    // refresh.
    list.add(0, search_list);
  }

  public void setMyClickListener(BioAdapter.MyClickListener myClickListener) {
    this.myClickListener = myClickListener;
  }

  @Override public void onBindViewHolder(@NonNull BioAdapter.ViewHolder holder,
      final int position) {
    final BioDetails state_detail = list.get(position);
    cName = state_detail.getValue();
    state_detail.getValue();

    String cName = this.cName;

    holder.userText.setText(cName);
    // The stored bio is read again on every bind, so each reused holder shows or hides the check
    // afresh.
    if (SharedPreferenceManager.getUserBio(context).equalsIgnoreCase(cName)) {
      holder.checkImage.setVisibility(View.VISIBLE);
    } else {
      holder.checkImage.setVisibility(View.GONE);
    }

    holder.parentLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        myClickListener.onItemClick1(position, state_detail);

        // Rebinding every row after the listener runs lets the check mark move if the listener has
        // saved a different bio.
        notifyDataSetChanged();
      }
    });
  }

  @Override public int getItemCount() {
    return list != null ? list.size() : 0;
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    public FontRegular userText, codeText;
    CardView cardView;
    RelativeLayout parentLayout;

    ImageView checkImage;

    public ViewHolder(View itemLayoutView) {
      super(itemLayoutView);
      userText = (FontRegular) itemLayoutView.findViewById(R.id.tvItem);
      parentLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.parentLayout);
      checkImage = (ImageView) itemLayoutView.findViewById(R.id.check);
    }
  }

  public interface MyClickListener {
    void onItemClick1(int position, BioDetails bioDetails);
  }
}
