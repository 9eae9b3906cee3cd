package com.camera.beautycameraplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.camera.beautycameraplus.R;

import java.util.ArrayList;

/**
 * Shows each option of the chosen category as its thumbnail.
 */
public class OptionAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CollageOption> options;

    public OptionAdapter(Context context, ArrayList<CollageOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.option_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.OptionThumbnail)).setImageResource(options.get(position).getThumbnail());
        return convertView;
    }
}
