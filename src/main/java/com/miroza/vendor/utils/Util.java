package com.miroza.vendor.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.UUID;

/**
 * Static helpers shared by the screens.
 */
public class Util {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * A new product id.
     */
    public static String generateUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * True when the web service accepts a connection. Blocks up to two seconds, so it runs off the
     * main thread.
     */
    public static boolean isConnectedToInternet() {
        try {
            URL url = new URL(AppConstants.WS_BASE_URL);
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort()), 2000);
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes the image file. Null when the file is missing, larger than maxSize bytes, or not an
     * image.
     */
    public static Bitmap getBitmap(String path, int maxSize) {
        File file = new File(path);
        if (!file.exists() || file.length() > maxSize)
            return null;
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Deletes the local file of a picked image of the current product.
     */
    public static void deleteTempImage(String imgName) {
        new File(AppConstants.CURRENT_PRODUCT_IMAGES_PATH, imgName + ".webp").delete();
    }
}
