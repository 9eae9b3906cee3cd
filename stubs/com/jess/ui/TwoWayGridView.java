// Stand-in for the TwoWayGridView library (com.jess.ui): a small class written for this app, not
// the library itself. It lays the adapter's item views in one horizontal scrolling row.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

    private final LinearLayout row;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public TwoWayGridView(Context context) {
        this(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Every item view is built once here, with no view recycling, and later adapter data changes
     * are not observed, unlike the library's grid, which reuses views and follows its adapter.
     */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View itemView = adapter.getView(i, null, row);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(TwoWayGridView.this, view, position,
                                TwoWayGridView.this.adapter.getItemId(position));
                    }
                }
            });
            row.addView(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
