/*
 * A panel that collects one status filter and reports it to a listener, and that adds, shows,
 * hides or removes itself in a host activity. Apply builds a fresh key-to-value map from the
 * status filter group, passes it to onApplyFilters and hides the panel. Clear calls onClearFilters
 * and removes the panel, discarding the map. The map stays null until the first Apply that has a
 * listener set, and becomes null again on each remove. isFilterListEmpty and isFiltersUpdated
 * depend on that. The views are looked up in onActivityCreated, so the buttons and the filter
 * group exist only after that point.
 */
package com.miroza.vendor.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.miroza.vendor.R;
import com.miroza.vendor.ui.views.FilterGroup;

import java.util.LinkedHashMap;
import java.util.Map;

public class FiltersFragment extends Fragment implements View.OnClickListener {

    private FilterGroup mStatusFilter;
    private Button mClearBtn;
    private Button mApplyBtn;
    /**
     * The last applied filters, in insertion order; null until built and after remove.
     */
    private Map<String, Object> mFilterList;
    private OnUpdateFiltersListener mOnUpdateFiltersListener;

    public FiltersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filters, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeViews();
    }

    private void initializeViews() {
        mStatusFilter = (FilterGroup) getView().findViewById(R.id.f_status);
        mClearBtn = (Button) getView().findViewById(R.id.f_btn_clear);
        mApplyBtn = (Button) getView().findViewById(R.id.f_btn_apply);
        mClearBtn.setOnClickListener(this);
        mApplyBtn.setOnClickListener(this);
    }

    private void prepareFilterList() {
        // A new map is made each time, so a filter that has been emptied in the group drops out
        // instead of keeping its old value.
        mFilterList = new LinkedHashMap<>();
        addFilterToList(mStatusFilter.getKey(), mStatusFilter.getValue());
    }

    private void addFilterToList(String key, String value) {
        // A null or empty key or value is skipped; for example, a status with value "" leaves the
        // map with no entries.
        if (key != null && !key.equals("") && value != null && !value.equals("")) {
            mFilterList.put(key, value);
        }
    }

    public boolean isFiltersUpdated() {
        // True only when the applied map holds the group's current key and the stored value
        // differs from the group's current value. For example, "active" applied and "closed" now
        // shown gives true; with no earlier Apply it gives false.
        return mFilterList != null && mFilterList.containsKey(mStatusFilter.getKey()) &&
                !mFilterList.get(mStatusFilter.getKey()).equals(mStatusFilter.getValue());
    }

    public boolean isFilterListEmpty() {
        // This tests only whether the map exists, so a map that Apply built with no entries still
        // returns false.
        return mFilterList == null;
    }

    public void setOnUpdateFiltersListener(OnUpdateFiltersListener onUpdateFiltersListener) {
        this.mOnUpdateFiltersListener = onUpdateFiltersListener;
    }

    public void hide() {
        // Does nothing while the fragment is detached from an activity.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(this)
                    .commit();
        }
    }

    public void remove() {
        if (getActivity() != null && isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
        }
        // The map is cleared even when the fragment was not attached.
        mFilterList = null;
    }

    public void show(AppCompatActivity activity, int viewId) {
        // The first call adds the fragment to the given container. Later calls only reveal it, and
        // the container id is ignored.
        if (!isAdded()) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(viewId, this)
                    .commit();
        } else {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .show(this)
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mClearBtn) {
            if (mOnUpdateFiltersListener != null) {
                mOnUpdateFiltersListener.onClearFilters();
            }
            remove();
        } else if (v == mApplyBtn) {
            if (mOnUpdateFiltersListener != null) {
                // The map is built only when a listener is set; without one, mFilterList keeps its
                // previous value.
                prepareFilterList();
                mOnUpdateFiltersListener.onApplyFilters(mFilterList);
            }
            // The panel is hidden rather than removed, so the fragment and its map stay for
            // isFiltersUpdated and the next show.
            hide();
        }
    }

    public interface OnUpdateFiltersListener {
        void onClearFilters();

        void onApplyFilters(Map<String, Object> filters);
    }
}
