/*
 * Feeds a spinner with quality names. It uses one layout for the closed spinner and the platform
 * drop-down layout for the open list, and draws the first entry in a lighter gray than the rest.
 * The names come as a list or from a string-array resource. indexOf maps a name back to its
 * position so a stored value can be selected.
 */
package com.miroza.vendor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miroza.vendor.R;

import java.util.Arrays;
import java.util.List;

/**
 * @class ProductQualitySpinnerAdapter
 * <p/>
 * This class creates the product quality spinner array adapter for List<String>.
 */
public class ProductQualitySpinnerAdapter extends ArrayAdapter<String> {

    /**
     * The same list handed to the superclass, so getCount and getItem agree.
     */
    private List<String> mQualities;

    public ProductQualitySpinnerAdapter(Context context, List<String> qualities) {
        super(context, R.layout.view_spinner, qualities);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mQualities = qualities;
    }

    public ProductQualitySpinnerAdapter(Context context, int qualitiesArrayId) {
        // The resource array is wrapped by Arrays.asList, which gives a fixed-size list.
        this(context, Arrays.asList(context.getResources().getStringArray(qualitiesArrayId)));
    }

    public int indexOf(String item) {
        // Returns -1 when the name is not in the list.
        return mQualities.indexOf(item);
    }

    @Override
    public int getCount() {
        return mQualities.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, false);
    }

    private View createView(int position, View convertView, ViewGroup parent, boolean isDropDownView) {
        ViewHolder holder;
        View v = convertView;
        // A view is inflated only when there is none to reuse. Both layouts must contain a
        // TextView with id android.R.id.text1, which the holder caches in the view's tag.
        if (v == null) {
            int layoutResId = android.R.layout.simple_spinner_dropdown_item;
            if (!isDropDownView) {
                layoutResId = R.layout.view_spinner;
            }
            v = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) v.findViewById(android.R.id.text1);
            v.setTag(holder);
        } else {
            // A reused view already carries the holder set in the branch above.
            holder = (ViewHolder) v.getTag();
        }

        String item = getItem(position);
        holder.text.setText(item);
        // The first entry acts as a hint and is shown in a lighter gray
        if (position != 0) {
            holder.text.setTextColor(getContext().getResources().getColor(R.color.gray_44));
        } else {
            holder.text.setTextColor(getContext().getResources().getColor(R.color.gray_AA));
        }

        return v;
    }

    private class ViewHolder {

        public TextView text;
    }
}
