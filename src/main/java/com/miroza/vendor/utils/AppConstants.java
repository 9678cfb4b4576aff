package com.miroza.vendor.utils;

import android.os.Environment;

/**
 * App settings: where the web service and the S3 store are, and the folders of the product being
 * edited.
 */
public class AppConstants {
    /* Web service (Retrofit needs the trailing slash) */
    public static String WS_BASE_URL = "http://127.0.0.1:18080/";

    /* S3 store of the product images */
    public static String S3_ENDPOINT = "http://127.0.0.1:18081";
    public static String S3_BUCKET = "miroza-products";
    public static String S3_ACCESS_KEY = "miroza-vendor-app";
    public static String S3_SECRET_KEY = "miroza-vendor-secret";

    /* Local folder of the product images, one sub-folder per product id */
    public static final String PRODUCTS_IMAGES_PATH = Environment.getExternalStorageDirectory() + "/MirozaVendor/products";

    /* The product open in AddProductActivity */
    public static String CURRENT_PRODUCT_ID;
    public static String CURRENT_PRODUCT_IMAGES_PATH;
}
