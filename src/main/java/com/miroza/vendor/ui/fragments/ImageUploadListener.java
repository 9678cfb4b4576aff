/*
 * Callbacks that report a product image upload's success or failure.
 */
package com.miroza.vendor.ui.fragments;

import com.miroza.vendor.models.ProductImage;

public interface ImageUploadListener {
    void onSuccessUpload(ProductImage productImage);

    void onErrorUpload(ProductImage productImage);
}
