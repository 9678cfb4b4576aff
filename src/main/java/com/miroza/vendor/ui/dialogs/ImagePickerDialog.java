/*
 * Lets the user take or choose a product image, optionally crop it square, and hands the resulting
 * bitmap and its name to a listener. show() stores the listener, image name, crop flag and
 * activity. onClick then starts the camera or a gallery chooser through that activity. Results
 * come back through onActivityResult, which either starts a second round trip to the cropper in
 * doCrop or decodes the file, corrects its EXIF rotation and reports it. The static
 * mImageCaptureUri carries the current file between these round trips, and the branches that end
 * the flow call the listener (null on cancel or failure) and dismiss.
 */
package com.miroza.vendor.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.camera.CropImage;
import com.miroza.vendor.R;
import com.miroza.vendor.utils.AppConstants;
import com.miroza.vendor.utils.Util;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class ImagePickerDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * PICK codes tag the first result from the camera or gallery, and CROP codes tag the cropper's
     * result. CROP_FROM_CAMERA is also reused to decode an uncropped pick directly.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_GALLERY = 3;
    private static final int CROP_FROM_GALLERY = 4;

    /**
     * Static and reassigned at each step: the camera output file, then the gallery content URI,
     * then the crop output file that onActivityResult reads.
     */
    public static Uri mImageCaptureUri;

    private String[] mSources;
    /**
     * Static, so the listener and name set by the latest show() are the ones every result is
     * reported to.
     */
    private static OnImagePickedListener mListener;
    private static String mImgName;
    private Activity mActivity;
    private static ImagePickerDialog instance;
    private boolean mDoCrop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object and its instance fields (activity, crop flag) across activity
        // recreation.
        setRetainInstance(true);
    }

    /**
     * Returns one shared instance, creating it on the first call.
     */
    public static ImagePickerDialog createInstance(){
        if(instance == null)
            instance = new ImagePickerDialog();
        return instance;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // onClick treats entry 0 as the camera and every other entry as the gallery.
        mSources = getResources().getStringArray(R.array.dialog_pick_image_sources);

        // Uses mActivity, so show() must have set it before the dialog is built.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity,
                android.R.layout.simple_list_item_1, android.R.id.text1,
                mSources);

        builder.setAdapter(adapter, this);
        builder.setTitle(R.string.dialog_pick_image_title);
        return builder.create();
    }

    public void onClick(DialogInterface dialog, int position) {

        // Open camera
        if (position == 0) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The folder is created if missing, and the capture goes to mImgName plus ".webp",
            // e.g. name "123" gives 123.webp in that folder.
            File folder = new File(AppConstants.CURRENT_PRODUCT_IMAGES_PATH);

            if (!folder.exists())
                folder.mkdirs();

            File file = new File(folder, mImgName+".webp");
            mImageCaptureUri = Uri.fromFile(file);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            try {
                // The result handler later reads the file at mImageCaptureUri, not data returned
                // in the result intent.
                intent.putExtra("return-data", false);
                mActivity.startActivityForResult(intent, PICK_FROM_CAMERA);

            } catch (ActivityNotFoundException e) {
                // When no camera app exists the failure is only logged: the listener is not called
                // and the dialog stays open.
                e.printStackTrace();
            }

        }

        // Open gallery
        else {

            Intent intent = new Intent();

            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.putExtra("return-data", true);

            // The result comes back tagged PICK_FROM_GALLERY, and its data URI points at the
            // chosen image.
            mActivity.startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_GALLERY);


        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fragment restored from saved state closes itself rather than showing the picker again.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    /**
     * Queries the MediaStore DATA column for the content URI and returns the first row's file
     * path. The cursor is closed in finally, even when the query or read throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed activity still reports back, with a null bitmap and the same name.
        if (resultCode != Activity.RESULT_OK) {
            mListener.onImagePicked(null, mImgName);
            dismiss();
            return;
        }

        String path;
        // Gallery picks resolve a file path from the content URI. Camera and both crop results
        // read mImageCaptureUri, which onClick or doCrop pointed at the .webp file.
        if (requestCode == PICK_FROM_GALLERY) {
            path = getRealPathFromURI(mActivity, data.getData());
        } else {
            path = mImageCaptureUri.getPath();
        }

        // With cropping off, the first result goes straight to decoding. For example, a gallery
        // pick with doCrop false decodes the path from getRealPathFromURI in the CROP_FROM_CAMERA
        // case.
        if (!mDoCrop) {
            requestCode = CROP_FROM_CAMERA;
        }

        switch (requestCode) {
            case PICK_FROM_CAMERA:
                doCrop(PICK_FROM_CAMERA);
                break;

            case PICK_FROM_GALLERY:
                // The gallery content URI becomes the cropper's source, because doCrop reads
                // mImageCaptureUri before replacing it.
                mImageCaptureUri = data.getData();
                doCrop(PICK_FROM_GALLERY);
                break;

            case CROP_FROM_CAMERA: {
                try {
                    // A null bitmap is split by file existence: an existing file gets the size
                    // message, and a missing one gets the invalid-image toast. The listener
                    // receives the null either way.
                    Bitmap bitmap = Util.getBitmap(path, 200000);
                    if (bitmap != null) {
                        bitmap = rotateImage(path, bitmap);
                    } else if (new File(path).exists()) {
                        new com.miroza.vendor.utils.MessageDialog(mActivity, R.string.img_big_size_title, R.string.img_big_size_msg, R.string.Code_ok);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.img_invalid), Toast.LENGTH_LONG).show();
                    }
                    mListener.onImagePicked(bitmap, mImgName);
                    dismiss();
                    break;
                } catch (Exception e) {
                    // Reported as a failed pick, so the caller is not left waiting.
                    e.printStackTrace();
                    mListener.onImagePicked(null, mImgName);
                    dismiss();
                }
                break;
            }
            // Same decode, rotate and report steps as above, for a cropped gallery image written
            // to the .webp file.
            case CROP_FROM_GALLERY:
                Bitmap bitmap;
                try {
                    bitmap = Util.getBitmap(path, 200000);
                    if(bitmap != null){
                        bitmap = rotateImage(path, bitmap);
                    }
                    else if(new File(path).exists()){
                        new com.miroza.vendor.utils.MessageDialog(mActivity,mActivity.getString(R.string.img_big_size_title),mActivity.getString(R.string.img_big_size_msg),mActivity.getString(R.string.Code_ok));
                    }
                    else{
                        Toast.makeText(mActivity, mActivity.getString(R.string.img_invalid), Toast.LENGTH_LONG).show();
                    }
                    mListener.onImagePicked(bitmap, mImgName);
                    dismiss();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    mListener.onImagePicked(null, mImgName);
                    dismiss();
                }
        }
    }

    /**
     * Starts the bundled CropImage activity on the current mImageCaptureUri with a square 700×700
     * output, writing to the mImgName.webp file in the product images folder.
     */
    private void doCrop(int from) {

        // Crop with the bundled CropImage activity
        Intent intent = new Intent(mActivity, CropImage.class);
        intent.setType("image/*");
        int size = 1;

        // If no crop application is found, print Toast
        if (size == 0) {
            Toast.makeText(mActivity, "Can not find image crop app", Toast.LENGTH_SHORT).show();
        }

        // If crop application found
        else {

            // Must run before mImageCaptureUri is reassigned below, since it is the crop source
            // while the new value is the crop output.
            intent.setData(mImageCaptureUri);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 700);
            intent.putExtra("outputY", 700);
            intent.putExtra("scale", true);

            File folder = new File(AppConstants.CURRENT_PRODUCT_IMAGES_PATH);

            if(!folder.exists())
                folder.mkdirs();

            File file = new File(folder, mImgName+".webp");
            // For camera crops this is the same file the camera wrote, so the cropped image
            // replaces the capture.
            mImageCaptureUri = Uri.fromFile(file);

            if (from == PICK_FROM_CAMERA) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                intent.putExtra("return-data", false);
                mActivity.startActivityForResult(intent, CROP_FROM_CAMERA);
            } else {
                // return a cropped Bitmap
                intent.putExtra("return-data", true);
                // The gallery crop gets the output path as an extra, and onActivityResult later
                // reads that same file through mImageCaptureUri.
                intent.putExtra("path",file.getAbsolutePath());
                mActivity.startActivityForResult(intent, CROP_FROM_GALLERY);
            }
        }
    }

    /**
     * Reads the EXIF orientation tag at path and rotates the bitmap to match, e.g.
     * ORIENTATION_ROTATE_90 rotates by 90.
     */
    private Bitmap rotateImage(String path, Bitmap bitmap) {
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotate = 0;
            // Only the three rotation values are mapped. Normal, flipped or missing orientations
            // leave rotate at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            return Util.rotateBitmap(bitmap, rotate);
        } catch (IOException e) {
            // Ignore. We're not going to rotate the image
        }
        return bitmap;
    }

    /**
     * The fields must be set before super.show so that onCreateDialog and later results can read
     * them. Each call replaces the static listener and name.
     */
    public void show(FragmentActivity activity, OnImagePickedListener listener, String imgName, boolean doCrop) {
        mListener = listener;
        mImgName = imgName;
        mDoCrop = doCrop;
        mActivity = activity;
        super.show(activity.getSupportFragmentManager(), "ImagePickerDialog");
    }

    /**
     * picture is null when the pick was cancelled or the image could not be decoded.
     */
    public interface OnImagePickedListener {
        void onImagePicked(Bitmap picture, String imgName);
    }
}
