/*
 * Backs the item grid with a list of CollageOption, inflating sub_item for each position and
 * setting only its thumbnail; the full image and the availability are left to whatever handles the
 * taps.
 */
package com.tordetix.camera.selfieeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tordetix.camera.selfieeditor.R;

import java.util.ArrayList;

/**
 * Fills the item grid with the thumbnail of each item of the chosen set.
 */
public class CollageSubItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CollageOption> items;

    /**
     * Keeps the caller's list rather than a copy, so later changes to it reach the grid once the
     * grid refreshes.
     */
    public CollageSubItemAdapter(Context context, ArrayList<CollageOption> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id names a slot in the current list, not a particular
        // option.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is kept as it is; the thumbnail is set every time, which replaces the
        // image from the view's previous position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sub_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.subItemImage)).setImageResource(items.get(position).getThumbnail());
        return convertView;
    }
}
