package com.ralvimex.messenger.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ralvimex.messenger.R;

/**
 * Full-size pages of the wallpaper preview. With from "WALLPAPER" the items are drawable ids;
 * otherwise they are ARGB colours. Page i shows items[i], so the pager position indexes the same
 * array as the grid.
 */
public class SetWallpaperAdapter extends PagerAdapter {

    private final LayoutInflater mInflater;
    private final int[] items;
    private final String from;

    public SetWallpaperAdapter(Context context, int[] items, String from) {
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
        this.from = from;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.set_wallpaper_item, container, false);
        ImageView imageView = view.findViewById(R.id.wallpaperImage);
        if ("WALLPAPER".equals(from)) {
            imageView.setImageResource(items[position]);
        } else {
            imageView.setImageDrawable(new ColorDrawable(items[position]));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
