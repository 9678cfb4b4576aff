/*
 * A product details form holding a title, a price with an optional deal discount price, a colour,
 * a quality and free-text extra specs. It can be filled from a Product and read back as a new
 * Product. getProductInfo runs the title, price and colour checks and returns null when any of
 * them fails. The first failing check stops the later ones, so only that field's error text is
 * updated. The first save attempt turns on live re-checking of title and price as the user types,
 * and this stays on until a save passes. The deal checkbox shows or hides the discount field, and
 * the extra specs section expands or collapses with a matching scroll.
 */
package com.miroza.vendor.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miroza.vendor.R;
import com.miroza.vendor.managers.PreferencesManager;
import com.miroza.vendor.models.Product;
import com.miroza.vendor.ui.adapters.ProductQualitySpinnerAdapter;
import com.miroza.vendor.ui.views.ColorPicker;
import com.miroza.vendor.utils.AppConstants;

import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProductInfoFragment extends Fragment implements View.OnClickListener, TextWatcher {

    private ScrollView mScrollView;
    private LinearLayout mAdditionalSpecsBtn;
    private LinearLayout mAdditionalSpecsLyt;
    private ImageView mExpandCollapseIcon;
    private EditText mTitleEdt;
    private TextView mTitleErrorTxv;
    private EditText mPriceEdt;
    private TextView mPriceErrorTxv;
    private CheckBox mIsDealChk;
    private EditText mPriceDiscountEdt;
    private TextView mPriceDiscountErrorTxv;
    private ColorPicker mColorPicker;
    private TextView mColorErrorTxv;
    private AppCompatSpinner mQualitySpinner;
    private EditText mBrandEdt;
    private EditText mMadeInEdt;
    private EditText mWarrantyEdt;
    private EditText mDeliveryEdt;
    /**
     * Set by getProductInfo and cleared only when validation passes; while it is set,
     * afterTextChanged re-checks title and price.
     */
    private boolean mSaveBtnClicked;

    public ProductInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_product_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews();
        applyListener();
    }

    private void initializeViews() {
        // Get views
        mScrollView = (ScrollView) getView().findViewById(R.id.p_scroll);
        mTitleEdt = (EditText) getView().findViewById(R.id.p_title);
        mTitleErrorTxv = (TextView) getView().findViewById(R.id.p_title_error);
        mPriceEdt = (EditText) getView().findViewById(R.id.p_price);
        mPriceErrorTxv = (TextView) getView().findViewById(R.id.p_price_error);
        mIsDealChk = (CheckBox) getView().findViewById(R.id.p_is_deal);
        mPriceDiscountEdt = (EditText) getView().findViewById(R.id.p_price_discount);
        mPriceDiscountErrorTxv = (TextView) getView().findViewById(R.id.p_price_discount_error);
        mColorPicker = (ColorPicker) getView().findViewById(R.id.p_color_picker);
        mColorErrorTxv = (TextView) getView().findViewById(R.id.p_color_error);
        mAdditionalSpecsBtn = (LinearLayout) getView().findViewById(R.id.p_additional_specs_btn);
        mExpandCollapseIcon = (ImageView) getView().findViewById(R.id.p_expand_collapse_btn);
        mAdditionalSpecsLyt = (LinearLayout) getView().findViewById(R.id.p_additional_specs_layout);
        mQualitySpinner = (AppCompatSpinner) getView().findViewById(R.id.p_quality);
        mBrandEdt = (EditText) getView().findViewById(R.id.p_brand);
        mMadeInEdt = (EditText) getView().findViewById(R.id.p_made_in);
        mWarrantyEdt = (EditText) getView().findViewById(R.id.p_warranty);
        mDeliveryEdt = (EditText) getView().findViewById(R.id.p_delivery);

        // Init Vars
        mQualitySpinner.setAdapter(new ProductQualitySpinnerAdapter(getContext(), R.array.product_qualities));
        // The discount field starts hidden. It is shown only when the deal is checked, either by a
        // click or by setProductInfo.
        mPriceDiscountEdt.setVisibility(View.GONE);
    }

    private void applyListener() {
        // Only the title and price fields get live re-checking; the discount field and the other
        // fields do not.
        mTitleEdt.addTextChangedListener(this);
        mPriceEdt.addTextChangedListener(this);
        mAdditionalSpecsBtn.setOnClickListener(this);
        mExpandCollapseIcon.setOnClickListener(this);
        mIsDealChk.setOnClickListener(this);
    }

    private boolean validateForm() {
        return validateTitleField() && validatePriceField() &&
                validateColorField();
    }

    private boolean validateTitleField() {
        boolean validationState = false;
        // Text made only of spaces counts as empty, since it is trimmed first.
        if (mTitleEdt.getText().toString().trim().equals("")) {
            mTitleErrorTxv.setText(getString(R.string.product_title_empty));
            mTitleErrorTxv.setVisibility(View.VISIBLE);
        } else {
            mTitleErrorTxv.setVisibility(View.GONE);
            validationState = true;
        }

        return validationState;
    }

    private boolean validatePriceField() {
        boolean validationState = false;
        if (mPriceEdt.getText().toString().trim().equals("")) {
            mPriceErrorTxv.setText(getString(R.string.product_price_empty));
            mPriceErrorTxv.setVisibility(View.VISIBLE);
        } else if (mIsDealChk.isChecked() && mPriceDiscountEdt.getText().toString().trim().equals("")) {
            mPriceErrorTxv.setVisibility(View.GONE);
            mPriceDiscountErrorTxv.setText(getString(R.string.product_price_empty));
            mPriceDiscountErrorTxv.setVisibility(View.VISIBLE);
        } else {
            mPriceErrorTxv.setVisibility(View.GONE);
            mPriceDiscountErrorTxv.setVisibility(View.GONE);
            validationState = true;
        }

        return validationState;
    }

    private boolean validateColorField() {
        boolean validationState = false;
        // A null or empty selected colour fails.
        if (mColorPicker.getSelectedColor() == null || mColorPicker.getSelectedColor().equals("")) {
            mColorErrorTxv.setText(getString(R.string.product_color_empty));
            mColorErrorTxv.setVisibility(View.VISIBLE);
        } else {
            mColorErrorTxv.setVisibility(View.GONE);
            validationState = true;
        }

        return validationState;
    }

    public void setProductInfo(Product product) {
        // Only an is-deal value of 1 marks the product as a deal.
        boolean isDeal = Integer.valueOf(product.getIsDeal()) == 1;

        mTitleEdt.setText(product.getName());
        // For a deal this value is overwritten below. For example, price "80" and price before
        // discount "100" put "100" in the price field and "80" in the discount field, which
        // getProductInfo reverses again.
        mPriceEdt.setText(product.getPrice());
        mIsDealChk.setChecked(isDeal);
        if (isDeal) {
            mPriceDiscountEdt.setVisibility(View.VISIBLE);
            mPriceEdt.setText(product.getPriceBeforeDiscount());
            mPriceDiscountEdt.setText(product.getPrice());
        }
        mTitleEdt.setText(product.getName());
        // Only the first colour is shown; "FFFFFF" is used when the product has no colours.
        mColorPicker.setSelectedColor(product.getColors().size() > 0 ? product.getColors().get(0) : "FFFFFF");
        // The spinner position is the adapter's index of the product's quality text.
        mQualitySpinner.setSelection(((ProductQualitySpinnerAdapter) mQualitySpinner.getAdapter()).indexOf(product.getQuality()));
        mBrandEdt.setText(product.getBrand());
        mMadeInEdt.setText(product.getMadeIn());
        mWarrantyEdt.setText(product.getWarranty());
        mDeliveryEdt.setText(product.getDelivery());

    }

    public Product getProductInfo() {
        // The flag is set before validating, so that typing after a failed save re-checks the
        // fields.
        mSaveBtnClicked = true;
        if (validateForm()) {
            mSaveBtnClicked = false;

            String title = mTitleEdt.getText().toString();
            String isDeal = mIsDealChk.isChecked() ? "1" : "0";
            String price = mPriceEdt.getText().toString();
            String priceDiscount = mPriceDiscountEdt.getText().toString();
            // The colour is sent by the picker's colour id, while validation checks
            // getSelectedColor.
            String color = mColorPicker.getSelectedColorId();
            // Position 0 is sent as "VIP"; any other position sends that item's text.
            String quality = mQualitySpinner.getSelectedItemPosition() == 0 ? "VIP" : mQualitySpinner.getAdapter().getItem(mQualitySpinner.getSelectedItemPosition()).toString();
            String brand = mBrandEdt.getText().toString();
            String madeIn = mMadeInEdt.getText().toString();
            String warranty = mWarrantyEdt.getText().toString();
            String delivery = mDeliveryEdt.getText().toString();


            Product product = new Product();
            // The id comes from AppConstants.CURRENT_PRODUCT_ID and the vendor id from
            // PreferencesManager.
            product.setUUID(AppConstants.CURRENT_PRODUCT_ID);
            product.setVendorId(PreferencesManager.getVendorId());
            product.setName(title);
            product.setIsDeal(isDeal);
            product.setPrice(price);
            // For a deal, price holds the discounted value and priceBeforeDiscount holds the typed
            // price. For example, a typed 100 with a discount of 80 gives price "80" and
            // before-discount "100". Otherwise before-discount is not set.
            if (mIsDealChk.isChecked()) {
                product.setPrice(priceDiscount);
                product.setPriceBeforeDiscount(price);
            }
            product.setQuality(quality);
            // The product always carries exactly one colour.
            product.setColors(Arrays.asList(color));
            product.setBrand(brand);
            product.setMadeIn(madeIn);
            product.setWarranty(warranty);
            product.setDelivery(delivery);

            return product;
        }

        // Returned whenever validation fails, so callers must check for null.
        return null;
    }

    /**
     * Clears the text fields and error texts, and unchecks the deal, hiding its discount field. The
     * spinner returns to position 0, which getProductInfo sends as "VIP".
     */
    public void resetForm() {
        mTitleEdt.setText("");
        mTitleErrorTxv.setText("");
        mPriceEdt.setText("");
        mPriceErrorTxv.setText("");
        mIsDealChk.setChecked(false);
        mPriceDiscountEdt.setText("");
        mPriceDiscountEdt.setVisibility(View.GONE);
        mColorErrorTxv.setText("");
        mColorErrorTxv.setText("");
        mBrandEdt.setText("");
        mMadeInEdt.setText("");
        mBrandEdt.setText("");
        mWarrantyEdt.setText("");
        mDeliveryEdt.setText("");
        mQualitySpinner.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        if (v == mAdditionalSpecsBtn || v == mExpandCollapseIcon) {
            // Toggles the section, then picks the icon from its new visibility.
            mAdditionalSpecsLyt.setVisibility(mAdditionalSpecsLyt.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mExpandCollapseIcon.setImageResource(mAdditionalSpecsLyt.getVisibility() == View.VISIBLE ? R.drawable.ic_collapse : R.drawable.ic_expand);
            // Posting delays the scroll until after layout has applied the visibility change. The
            // view scrolls to the bottom when the section is expanded and to the top when it is
            // collapsed.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(mAdditionalSpecsLyt.getVisibility() == View.VISIBLE ? View.FOCUS_DOWN : View.FOCUS_UP);
                }
            });
        }

        if (v == mIsDealChk) {
            // The checked state is read after the click has toggled it. Unchecking also hides the
            // discount error but keeps the discount text.
            if (!((CheckBox) v).isChecked()) {
                mPriceDiscountEdt.setVisibility(View.GONE);
                mPriceDiscountErrorTxv.setVisibility(View.GONE);
            } else {
                mPriceDiscountEdt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing is re-checked until a save has been attempted.
        if (mSaveBtnClicked) {
            // The changed field is found by comparing hash codes with each field's current text,
            // title first.
            if (s.hashCode() == mTitleEdt.getText().hashCode()) {
                validateTitleField();
            } else if (s.hashCode() == mPriceEdt.getText().hashCode()) {
                validatePriceField();
            }
        }
    }
}
