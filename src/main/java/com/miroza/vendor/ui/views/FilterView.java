/*
 * Builds one filter row from a six-entry text array: a checkbox row for the types "selection" and
 * "radio", with a radio button shown only for "radio", or a name label beside a switch for any
 * other type. The row's state is read back as a key plus an on or off value. Each user change is
 * relayed as a click on this FrameLayout through performClick, so callers only register a plain
 * OnClickListener. A default status of "on" is applied at construction and replayed to whichever
 * click listener is set later.
 */
package com.miroza.vendor.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miroza.vendor.R;

public class FilterView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SwitchCompat mSwitcher;
    private TextView mNameTxv;
    private CheckBox mNameCheckBox;
    private RadioButton mRadioBtn;
    /**
     * Parsed once from the data array and never changed afterwards; mDefaultStatus is also checked
     * each time a click listener is set.
     */
    private String mName;
    private String mKey;
    private String mValueOn;
    private String mValueOff;
    private String mDefaultStatus;
    private String mType;

    public FilterView(Context context) {
        this(context, null, -1);
    }

    public FilterView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }


    public FilterView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, -1);
        // Only the filterData attribute is read. It must be a text array in the order initializeData
        // expects.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.FilterViewAttrs, defaultStyle, 0);
        CharSequence[] data = a.getTextArray(R.styleable.FilterViewAttrs_filterData);
        // Without the attribute, as when created in code with only a context, the row is an empty
        // switch that is off.
        initialize(data != null ? data : new CharSequence[]{"", "", "", "", "", ""});
        a.recycle();
    }

    public FilterView(Context context, CharSequence[] data) {
        super(context);
        initialize(data);
    }

    private void initialize(CharSequence[] data) {
        // The fields must be filled before the views are built, because initializeViews picks the
        // layout from mType and the label from mName.
        initializeData(data);
        initializeViews();
    }

    // data holds: name, key, value on, value off, type, default status
    private void initializeData(CharSequence[] data) {
        // The array needs at least six entries, and none may be null, or the indexing or toString
        // throws.
        mName = data[0].toString();
        mKey = data[1].toString();
        mValueOn = data[2].toString();
        mValueOff = data[3].toString();
        mType = data[4].toString();
        mDefaultStatus = data[5].toString();
    }

    private void initializeViews() {
        // Type matching ignores case, so "Radio" also works, and an empty or unknown type gets the
        // switch layout. Only one widget set is created, and the later methods tell the two modes
        // apart by whether mNameCheckBox is null.
        if (mType.equalsIgnoreCase("selection") ||
                mType.equalsIgnoreCase("radio")) {
            inflate(getContext(), R.layout.view_filter_selection, this);
            mNameCheckBox = (CheckBox) findViewById(R.id.filter_selection_name);
            mRadioBtn = (RadioButton) findViewById(R.id.filter_selection_radio);
            mNameCheckBox.setOnClickListener(this);
            mNameCheckBox.setOnCheckedChangeListener(this);
            mNameCheckBox.setText(mName);
            mRadioBtn.setOnClickListener(this);
            // Tapping the radio button only relays a click; it follows the checkbox state only
            // through setChecked and the default below.
            mRadioBtn.setSoundEffectsEnabled(false);
            mRadioBtn.setVisibility(mType.equalsIgnoreCase("radio") ? View.VISIBLE : View.GONE);
            if (mDefaultStatus.equalsIgnoreCase("on")) {
                // performClick toggles the checkbox, which bolds the text through
                // onCheckedChanged; the relay to this view's performClick comes before any
                // listener is registered, so no one outside hears it.
                mNameCheckBox.performClick();
                mRadioBtn.setChecked(true);
            }
        } else {
            inflate(getContext(), R.layout.view_filter_switcher, this);
            mSwitcher = (SwitchCompat) findViewById(R.id.filter_switch);
            mSwitcher.setOnClickListener(this);
            mSwitcher.setOnCheckedChangeListener(this);
            mSwitcher.setSoundEffectsEnabled(false);
            mNameTxv = (TextView) findViewById(R.id.filter_name);
            mNameTxv.setOnClickListener(this);
            mNameTxv.setText(mName);
            mNameTxv.setSoundEffectsEnabled(false);
            if (mDefaultStatus.equalsIgnoreCase("on")) {
                // Toggling the switch goes through onCheckedChanged to this view's performClick,
                // but no click listener exists yet, so setOnClickListener replays the default
                // later.
                mSwitcher.performClick();
            }
        }
        // With sound off on the container, the relayed performClick calls make no click sound of
        // their own, so one tap does not sound twice.
        setSoundEffectsEnabled(false);
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        // In checkbox mode only the checkbox decides and the radio button's state is ignored.
        // Example: with on "1" and off "0", checked gives "1" and unchecked gives "0".
        if (mNameCheckBox != null) {
            return mNameCheckBox.isChecked() ? mValueOn : mValueOff;
        } else {
            return mSwitcher.isChecked() ? mValueOn : mValueOff;
        }
    }

    public String getValueOn() {
        return mValueOn;
    }

    /**
     * CompoundButton notifies only on a real change; in switch mode that change relays a click to
     * the listener, while in checkbox mode it only updates the bold text.
     */
    public void setChecked(boolean checked) {
        if (mNameCheckBox != null) {
            mNameCheckBox.setChecked(checked);
            mRadioBtn.setChecked(checked);
        } else {
            mSwitcher.setChecked(checked);
        }
    }

    public void setChecked(boolean checked, boolean dispatchEvent) {
        if (mNameCheckBox != null) {
            mNameCheckBox.setChecked(checked);
            mRadioBtn.setChecked(checked);
        } else {
            // Detaching the checked listener suppresses the relayed click for this one change, and
            // it is reattached in every case so later user toggles still report. dispatchEvent has
            // no effect in checkbox mode, which never relays on setChecked.
            if (!dispatchEvent) {
                mSwitcher.setOnCheckedChangeListener(null);
            }
            mSwitcher.setChecked(checked);
            mSwitcher.setOnCheckedChangeListener(this);
        }
    }

    public boolean isChecked() {
        return mNameCheckBox != null ? mNameCheckBox.isChecked() : mSwitcher.isChecked();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mNameCheckBox) {
            mNameCheckBox.setTypeface(Typeface.DEFAULT, isChecked ? Typeface.BOLD : Typeface.NORMAL);
        }
        // Every switch change, whether tapped, toggled through the label or set in code, reaches
        // the container's click listener from here.
        if (buttonView == mSwitcher) {
            performClick();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        // Each call replays the default "on" state to the new listener as one click, so it sees
        // the initial selection that the construction-time click could not report.
        if (mDefaultStatus.equalsIgnoreCase("on")) {
            performClick();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the name label toggles the switch as if the switch itself were tapped. A switch
        // change is reported by onCheckedChanged, so only the checkbox and radio report here.
        if (v == mNameTxv) {
            mSwitcher.toggle();
        } else if (v != mSwitcher) {
            performClick();
        }
    }
}
