package com.camera.beautycameraplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.beautycameraplus.R;

import java.util.ArrayList;

/**
 * Shows each category as its icon; the item view's IDText holds the category's id.
 */
public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CategoryItem> categories;

    public CategoryAdapter(Context context, ArrayList<CategoryItem> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        }
        CategoryItem category = categories.get(position);
        ((ImageView) convertView.findViewById(R.id.CategoryIcon)).setImageResource(category.getIcon());
        ((TextView) convertView.findViewById(R.id.IDText)).setText(category.getId());
        return convertView;
    }
}
