/*
 * Adapts a list of ImageViews for an AdapterView. Each row is a new LinearLayout holding a new
 * ImageView that shows the drawable of the list entry at that position.
 */
package com.dorlavo.momark.view.indicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {
    private List items;
    private CacheHolder cache = new CacheHolder();
    private LayoutInflater inflater;

    public ImageListAdapter(Context context, List list) {
        items = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The list must be non-null; the count follows its current size.
        return items.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the list entry.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        LinearLayout packager = new LinearLayout(inflater.getContext());
        ImageView ad = new ImageView(inflater.getContext());
        // Every row's image gets the same fixed id.
        ad.setId(222);
        ad.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        if (view == null) {
            // The entry must be an ImageView or the cast throws ClassCastException; both branches
            // build an identical new row.
            ad.setImageDrawable(((ImageView) items.get(position)).getDrawable());
            packager.addView(ad);
        } else {
            ad.setImageDrawable(((ImageView) items.get(position)).getDrawable());
            packager.addView(ad);
        }
        return packager;
    }

}
