/*
 * Keeps the horizontal row of product images on the add-product screen. Saved images from
 * setProductImages and new picks from ImagePickerDialog each become a ProductImageView child, and
 * any image without an id is uploaded in the background through AmazonS3Manager. Upload outcomes
 * return via ImageUploadListener callbacks, which find the matching view by equality and update
 * it. Deleting first asks the user to confirm. A saved image is then deleted through the web
 * service, while an unsaved one is removed locally.
 */
package com.miroza.vendor.ui.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.miroza.vendor.R;
import com.miroza.vendor.managers.AmazonS3Manager;
import com.miroza.vendor.managers.WSManager;
import com.miroza.vendor.models.GenericResponse;
import com.miroza.vendor.models.ProductImage;
import com.miroza.vendor.ui.activities.AddProductActivity;
import com.miroza.vendor.ui.dialogs.ImagePickerDialog;
import com.miroza.vendor.ui.dialogs.MessageDialog;
import com.miroza.vendor.ui.views.ProductImageView;
import com.miroza.vendor.utils.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AddPhotosFragment extends Fragment implements View.OnClickListener, ImagePickerDialog.OnImagePickedListener,
        ProductImageView.ProductImageEventsListener, ImageUploadListener {

    private LinearLayout mTakePhotoBtn;
    private LinearLayout mImagesScroll;

    /**
     * Kept so that onActivityResult can forward camera, gallery and crop results to the dialog
     * that started them.
     */
    private ImagePickerDialog mImagePickerDialog;
    /**
     * Saved images passed to setProductImages, possibly null. Membership decides between a server
     * delete and a local delete.
     */
    private List<ProductImage> mProductImages;
    /**
     * Counts successful uploads, and a server delete that empties the row resets it to 0.
     */
    private int mNbrOfImageUploaded;
    /**
     * Shown without a cancel option while a delete runs, and cancelled by whichever outcome
     * arrives.
     */
    private ProgressDialog mDeleteImageProgress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_photos,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews();
        applyListener();
    }

    private void initializeViews(){
        // getView() is only set once onCreateView has returned, which is why this runs from
        // onViewCreated.
        mTakePhotoBtn = (LinearLayout) getView().findViewById(R.id.ap_take_photo);
        mImagesScroll = (LinearLayout) getView().findViewById(R.id.ap_images_scroll);
    }

    private void applyListener() {
        mTakePhotoBtn.setOnClickListener(this);
    }

    /**
     * Registers this fragment for the view's events, appends it and makes the scroll container
     * visible.
     */
    private void addImage(ProductImageView piv, boolean scrollToLastImage){
        piv.setOnProductImageEventsListener(this);
        mImagesScroll.addView(piv);
        ((View)mImagesScroll.getParent()).setVisibility(View.VISIBLE);

        if(scrollToLastImage)
            scrollToLastImageAdded();

        // Only images without an id, such as new picks, are uploaded. Images that already have an
        // id are just shown.
        if(piv.getProductImage().getId() == null){
            uploadImage(piv);
        }
    }

    private void uploadImage(ProductImageView piv) {
        piv.showUploadLayout(true);
        new UploadImage(piv).execute();
    }

    @SuppressWarnings("deprecation")
    private void scrollToLastImageAdded(){
        final HorizontalScrollView hsv = (HorizontalScrollView) mImagesScroll.getParent();
        ViewTreeObserver vto = hsv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                    Util.removeOnGlobalLayoutListener(hsv, this);
                    hsv.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    private void deleteImage(ProductImageView piv) {
        // Refuses to remove the only remaining child when saved images exist, e.g. one child and a
        // saved list of size 1. With a null or empty saved list, the last image can be removed.
        if(mImagesScroll.getChildCount() == 1 && mProductImages != null && mProductImages.size() > 0){
            new MessageDialog(getContext(),  "Alert", "Sorry, you can not delete this image, the product must have at least one image.", "OK");
        }
        else {
            if (mProductImages != null && mProductImages.contains(piv.getProductImage()))
                new DeleteImage(piv).execute();
            else {
                // An unsaved image is removed locally: its temp file and view go, and the row
                // hides once empty.
                ProductImage image = piv.getProductImage();
                Util.deleteTempImage(image.getName());
                mImagesScroll.removeView(piv);
                if(mImagesScroll.getChildCount() == 0){
                    ((View)mImagesScroll.getParent()).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Counts views, so unsaved and still-uploading images are included.
     */
    public int getProductImagesCount(){
        return mImagesScroll.getChildCount();
    }

    public int getImagesUploadedCount() {
        return mNbrOfImageUploaded;
    }

    /**
     * Keeps the given list, not a copy, and adds each image without scrolling. Needs the views
     * initialized, and uploads any image whose id is null.
     */
    public void setProductImages(List<ProductImage> images){
        mProductImages = images;
        if(mProductImages != null)
            for(ProductImage pi : mProductImages) {
                ProductImageView piv = new ProductImageView(getContext(), pi, null);
                addImage(piv,false);
            }
    }


    public int getProductSavedImagesCount() {
        return mProductImages == null ? 0 : mProductImages.size();
    }

    @Override
    public void onClick(View v) {
        if(v == mTakePhotoBtn){

            // Each permission not yet granted is collected, e.g. camera granted and storage denied
            // requests only the two storage permissions under code 121. The picker opens only when
            // all three are granted.
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int permissionCamera = ContextCompat.checkSelfPermission(getContext(), permissions[0]),
                    permissionReadSD = ContextCompat.checkSelfPermission(getContext(), permissions[1]),
                    permissionWriteSD = ContextCompat.checkSelfPermission(getContext(), permissions[2]);

            Integer[] permissionsActivation = new Integer[]{permissionCamera, permissionReadSD, permissionWriteSD};
            List<String> permissionsToRequest = new ArrayList<>();

            // Populate permission to a list for request
            for (int i = 0; i < permissionsActivation.length; i++) {
                if (permissionsActivation[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permissions[i]);
                }
            }

            if (permissionsToRequest.size() == 0) {
                mImagePickerDialog = new ImagePickerDialog();
                // A fresh picker each time, with the current millisecond time as the image name
                // and cropping on.
                mImagePickerDialog.show(getActivity(), this, System.currentTimeMillis()+"", true);
            } else {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 121);
            }

        }
    }

    @Override
    public void onImagePicked(Bitmap originalBitmap, String imgName) {
        // A null bitmap from a cancel or failure adds nothing. A new image has a null id, so
        // addImage uploads it.
        if(originalBitmap != null){
            ProductImage pImage = new ProductImage(null,imgName,null);
            ProductImageView piv = new ProductImageView(getContext(),pImage,originalBitmap);
            addImage(piv,true);
        }
    }

    @Override
    public void onClickViewImage(Bitmap bmp) {
        ((AddProductActivity)getActivity()).zoomProductImage(bmp);
    }

    @Override
    public void onClickDeleteImage(final ProductImageView view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Are you sure you want to delete this image?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteImage(view);
            }
        });
        builder.setNegativeButton("No", null);
        builder.create().show();
    }

    @Override
    public void onClickUploadImage(ProductImageView view) {
        uploadImage(view);
    }

    @Override
    public void onSuccessUpload(ProductImage pImage) {
        // Clears the uploading state of the first view whose image equals pImage. The count is
        // incremented even if no view matches.
        for(int i = 0; i < mImagesScroll.getChildCount(); i++){
            ProductImageView piv = (ProductImageView) mImagesScroll.getChildAt(i);
            if(piv.getProductImage().equals(pImage)){
                piv.showUploadLayout(false);
                break;
            }
        }
        mNbrOfImageUploaded++;
    }

    @Override
    public void onErrorUpload(ProductImage pImage) {
        // Shows the retry alert on the first view whose image equals pImage.
        for(int i = 0; i < mImagesScroll.getChildCount(); i++){
            ProductImageView piv = (ProductImageView) mImagesScroll.getChildAt(i);
            if(piv.getProductImage().equals(pImage)){
                piv.showUploadAlert();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mImagePickerDialog != null){
            mImagePickerDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only starts the upload when online, since completion arrives later through onSuccessUpload
     * or onErrorUpload. A false result means nothing was started, so the view shows its alert and
     * the user is told to check the connection.
     */
    class UploadImage extends AsyncTask<Void,Void,Boolean>{
        private ProductImageView piv;
        private ProductImage pImage;

        public UploadImage(ProductImageView piv){
            this.piv = piv;
            this.pImage = piv.getProductImage();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            piv.showUploadLayout(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean started = false;
            if(Util.isConnectedToInternet()){
                AmazonS3Manager.getInstance().uploadProductImage(getContext(),pImage,AddPhotosFragment.this);
                started = true;
            }
            return started;
        }

        @Override
        protected void onPostExecute(Boolean uploadStarted){
            super.onPostExecute(uploadStarted);
            if(!uploadStarted) {
                piv.showUploadAlert();
                new MessageDialog(getActivity(), null, "Please check your internet connection!","OK");
            }
        }
    }

    /**
     * Deletes a saved image through the web service, acting as its own Retrofit callback. The
     * progress dialog opens before the connectivity check and is closed by whichever path
     * finishes.
     */
    class DeleteImage extends AsyncTask<Void,Void,Boolean>  implements Callback<GenericResponse> {
        private ProductImageView piv;
        private ProductImage pImage;

        public DeleteImage(ProductImageView piv){
            this.piv = piv;
            this.pImage = piv.getProductImage();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDeleteImageProgress = ProgressDialog.show(getContext(),null,"Deleting image, please wait...",true,false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean started = false;
            if(Util.isConnectedToInternet()){
                WSManager.getInstance().deleteImage(pImage,this);
                started = true;
            }
            return started;
        }

        @Override
        protected void onPostExecute(Boolean deleteStarted){
            super.onPostExecute(deleteStarted);
            // Offline, no request was sent, so the progress is closed here and the image is kept.
            if(!deleteStarted) {
                mDeleteImageProgress.cancel();
                new MessageDialog(getActivity(), null, "Please check your internet connection!","OK");
            }
        }

        /**
         * Runs for any server response, and the response body is not read. An error status keeps
         * the image; otherwise the S3 copy, the temp file and the view are removed.
         */
        @Override
        public void onResponse(Response<GenericResponse> response, Retrofit retrofit) {
            mDeleteImageProgress.cancel();
            if (!response.isSuccess()) {
                new MessageDialog(getContext(),  "Error", "An error occurred while deleting the image. Please try again!", "OK");
                return;
            }

            AmazonS3Manager.getInstance().deleteProductImage(pImage.getName());
            Util.deleteTempImage(pImage.getName());

            mImagesScroll.removeView(piv);
            // Also drops the image from the saved list, so the last-image guard in deleteImage
            // reflects the remaining saved images.
            mProductImages.remove(pImage);
            if(mImagesScroll.getChildCount() == 0){
                ((View)mImagesScroll.getParent()).setVisibility(View.GONE);
                mNbrOfImageUploaded = 0;
            }
        }

        @Override
        public void onFailure( Throwable t) {
            // On a network failure the image and its view are kept, so the user can try again.
            mDeleteImageProgress.cancel();
            new MessageDialog(getContext(),  "Error", "An error occurred while deleting the image. Please try again!", "OK");
        }
    }
}
