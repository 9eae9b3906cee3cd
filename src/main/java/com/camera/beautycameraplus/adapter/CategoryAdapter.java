/*
 * Binds CategoryItem rows to the category_item layout for a frame's category grid. Each row shows
 * the icon drawable and puts the id into a TextView, so click handlers can read the id back from
 * the item view.
 */
package com.camera.beautycameraplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.beautycameraplus.R;

import java.util.ArrayList;

/**
 * Shows each category as its icon; the item view's IDText holds the category's id.
 */
public class CategoryAdapter extends ArrayAdapter<CategoryItem> {

    public CategoryAdapter(Context context, ArrayList<CategoryItem> categories) {
        super(context, R.layout.category_item, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, and a new one is inflated only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.category_item, parent, false);
        }
        CategoryItem category = getItem(position);
        ((ImageView) convertView.findViewById(R.id.CategoryIcon)).setImageResource(category.getIcon());
        ((TextView) convertView.findViewById(R.id.IDText)).setText(category.getId());
        return convertView;
    }
}
