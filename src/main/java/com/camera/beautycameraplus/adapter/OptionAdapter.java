/*
 * Binds CollageOption rows to the option_item layout, showing only each option's thumbnail
 * drawable. The category id, availability and full resource are left to the caller to read.
 */
package com.camera.beautycameraplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.camera.beautycameraplus.R;

import java.util.ArrayList;

/**
 * Shows each option of the chosen category as its thumbnail.
 */
public class OptionAdapter extends ArrayAdapter<CollageOption> {

    /**
     * The layout id passed to super matches the one getView inflates itself.
     */
    public OptionAdapter(Context context, ArrayList<CollageOption> options) {
        super(context, R.layout.option_item, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no view to recycle, which keeps grid scrolling cheap.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.option_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.OptionThumbnail)).setImageResource(getItem(position).getThumbnail());
        return convertView;
    }
}
