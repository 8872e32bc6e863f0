// Stand-in for the TwoWayView grid, which no registry serves: shows an adapter's items in one
// horizontally scrolling row and reports a tap on item i with the adapter's id for it.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

    private LinearLayout row;

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Replaces the row's items with one view per adapter item. */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        // Builds every item view at once, each with a null convertView, and never watches the
        // adapter, so notifyDataSetChanged changes nothing here, unlike the TwoWayView grid, which
        // recycles views and refreshes.
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View item = adapter.getView(i, null, row);
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(item, position, adapter.getItemId(position));
                }
            });
            row.addView(item);
        }
    }
}
