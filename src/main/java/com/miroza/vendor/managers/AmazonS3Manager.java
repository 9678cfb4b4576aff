/*
 * Keeps one S3 client, built on first use from the endpoint and keys in AppConstants, and runs
 * each upload or delete on its own new thread so the caller returns at once. Both calls build
 * their key from AppConstants.CURRENT_PRODUCT_ID, and uploads read the file from
 * AppConstants.CURRENT_PRODUCT_IMAGES_PATH, so both fields must already point at the product being
 * edited. An upload's outcome is posted back through a handler on the main looper. A failed delete
 * is only logged.
 */
package com.miroza.vendor.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.miroza.vendor.models.ProductImage;
import com.miroza.vendor.ui.fragments.ImageUploadListener;
import com.miroza.vendor.utils.AppConstants;

import java.io.File;

/**
 * Writes and deletes the photos of the current product in the S3 bucket, under the key
 * "productId/imageName.webp". Work runs on a background thread; upload results reach the listener
 * on the main thread.
 */
public class AmazonS3Manager {
    private static AmazonS3Manager instance;
    private AmazonS3Client mS3Client;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AmazonS3Manager() {
        mS3Client = new AmazonS3Client(new BasicAWSCredentials(AppConstants.S3_ACCESS_KEY, AppConstants.S3_SECRET_KEY));
        mS3Client.setEndpoint(AppConstants.S3_ENDPOINT);
        // Path-style access puts the bucket in the URL path rather than in the host name, so an
        // endpoint given as a plain host and port works.
        mS3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
    }

    public static synchronized AmazonS3Manager getInstance() {
        if (instance == null)
            instance = new AmazonS3Manager();
        return instance;
    }

    private static String getImageKey(String imgName) {
        // For product id p and image name a1 the key is "p/a1.webp". The id is read at the moment
        // of the call.
        return AppConstants.CURRENT_PRODUCT_ID + "/" + imgName + ".webp";
    }

    /**
     * Uploads the picked file of the image from the current product's folder.
     */
    public void uploadProductImage(Context context, final ProductImage pImage, final ImageUploadListener listener) {
        // Key and file are fixed here, on the caller's thread, so the background work uses the
        // product that was current when the call was made.
        final String key = getImageKey(pImage.getName());
        final File file = new File(AppConstants.CURRENT_PRODUCT_IMAGES_PATH, pImage.getName() + ".webp");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean uploaded;
                try {
                    mS3Client.putObject(AppConstants.S3_BUCKET, key, file);
                    uploaded = true;
                } catch (Exception e) {
                    Log.e("AmazonS3Manager", "error uploading image =" + e.getMessage());
                    uploaded = false;
                }
                // The inner Runnable can only capture a final local, hence this copy of the
                // result.
                final boolean success = uploaded;
                // Exactly one of the two callbacks runs per upload, on the main thread, so the
                // listener may touch views.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success)
                            listener.onSuccessUpload(pImage);
                        else
                            listener.onErrorUpload(pImage);
                    }
                });
            }
        }).start();
    }

    /**
     * There is no callback, so the caller never learns whether the object was removed.
     */
    public void deleteProductImage(String imgName) {
        final String key = getImageKey(imgName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mS3Client.deleteObject(AppConstants.S3_BUCKET, key);
                } catch (Exception e) {
                    Log.e("AmazonS3Manager", "error deleting image =" + e.getMessage());
                }
            }
        }).start();
    }
}
