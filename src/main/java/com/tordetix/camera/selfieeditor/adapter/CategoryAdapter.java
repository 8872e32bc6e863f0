/*
 * Backs a grid with a list of GridItem, handing out one category_item view per position. The list
 * is the caller's own, so changes to it appear once the grid is told the data changed.
 */
package com.tordetix.camera.selfieeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.camera.selfieeditor.R;

import java.util.ArrayList;

/**
 * Fills the category grid: each item shows its icon and keeps its id in the hidden IDText.
 */
public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GridItem> items;

    /**
     * Keeps the caller's list rather than a copy.
     */
    public CategoryAdapter(Context context, ArrayList<GridItem> items) {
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
        // The position doubles as the id, so an id does not stay with its item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; both the icon and the id text are set on every call,
        // so nothing from the view's previous position remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.categoryIcon)).setImageResource(items.get(position).getIcon());
        ((TextView) convertView.findViewById(R.id.IDText)).setText(items.get(position).getId());
        return convertView;
    }
}
