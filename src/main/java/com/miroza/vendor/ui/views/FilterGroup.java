/*
 * A vertical group of FilterView rows built from a resource array named by the filterGroup
 * attribute. That array holds a key, a default value, a selection mode and a nested array with one
 * text array per filter. Clicks update the list of selected values: in "mono" mode a tap selects
 * that row alone, while otherwise each row's value is added or removed by its checked state.
 * getValue joins the selected values with commas, or returns the default when none is selected.
 */
package com.miroza.vendor.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miroza.vendor.R;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup extends LinearLayout implements View.OnClickListener {
    //  Properties
    private String mKey;
    private String mSelectionMode;
    private String mDefaultValue;
    private List<String> mValues = new ArrayList<>();

    public FilterGroup(Context context) {
        this(context, null);
    }

    public FilterGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FilterGroupAttrs, 0, 0);
        int resId = a.getResourceId(R.styleable.FilterGroupAttrs_filterGroup, -1);
        // Without the attribute, initialize is skipped, so the group has no children and its key,
        // mode and default stay null.
        if (resId != -1) {
            TypedArray array = getContext().getResources().obtainTypedArray(resId);
            initialize(array);
            array.recycle();
        }
        a.recycle();
    }

    private void initialize(TypedArray array) {
        // The outer array is read by position: 0 is the key, 1 the default value, 2 the selection
        // mode and 3 the resource id of the filters array.
        mKey = array.getString(0);
        mDefaultValue = array.getString(1);
        mSelectionMode = array.getString(2);
        TypedArray filtersArray = getContext().getResources().obtainTypedArray(array.getResourceId(3, 0));
        insertFilters(filtersArray);
        filtersArray.recycle();
        // Set orientation
        setOrientation(VERTICAL);
    }

    private void insertFilters(TypedArray array) {
        FilterView fv;
        for (int i = 0; i < array.length(); i++) {
            // Each entry of the filters array is itself a text array, passed whole to FilterView.
            fv = new FilterView(getContext(), array.getTextArray(i));
            fv.setOnClickListener(this);
            addView(fv);
        }
    }

    /**
     * Checks only the child at position and unchecks the rest. No listener is called; the flag
     * only decides whether mValues is replaced with that child's value.
     */
    public void selectMonoFilterView(int position, boolean dispatchEvent) {
        for (int i = 0; i < getChildCount(); i++) {
            FilterView fv = (FilterView) getChildAt(i);
            fv.setChecked(i == position);
        }
        if (dispatchEvent) {
            mValues.clear();
            mValues.add(((FilterView) getChildAt(position)).getValueOn());
        }
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        String value = "";
        for (String v : mValues) {
            // For example, the values ["a","b"] give "a" and then "a,b". An empty list keeps the
            // initial literal, so the default value is returned.
            if (value != "") {
                value += ","+v;
            } else {
                value = v;
            }
        }
        return (value == "") ? mDefaultValue : value;
    }

    @Override
    public void onClick(View v) {
        FilterView fv = (FilterView) v;
        if (mSelectionMode.equalsIgnoreCase("mono")) {
            // The tapped row is rechecked and all others cleared, then the list is replaced with
            // its value, so tapping the selected row again keeps it selected.
            selectMonoFilterView(indexOfChild(v), false);
            mValues.clear();
            mValues.add(fv.getValueOn());
        } else {
            String filterValue = fv.getValueOn();
            // Reads the row's checked state as it is when this listener runs. The contains checks
            // keep each value in the list at most once.
            if (fv.isChecked() && !mValues.contains(filterValue)) {
                mValues.add(filterValue);
            } else if (!fv.isChecked() && mValues.contains(filterValue)) {
                mValues.remove(filterValue);
            }
        }
    }
}
