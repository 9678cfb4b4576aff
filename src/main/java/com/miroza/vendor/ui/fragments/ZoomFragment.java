/*
 * Shows a bitmap full screen in a zoomable PhotoView that can scale up to 20 times, inside a
 * fragment that adds itself to a container the caller names. The caller must call setImageBitmap
 * before the fragment's view is built, because initializeImage reads mBitmap only once, in
 * onActivityCreated, and later calls do not change the shown image. show adds the fragment on
 * first use and after that only unhides it. A tap on the close icon or on the backdrop removes the
 * fragment entirely.
 */
package com.miroza.vendor.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miroza.vendor.R;

import uk.co.senab.photoview.PhotoView;

public class ZoomFragment extends Fragment implements View.OnClickListener {
    private FrameLayout mRootView;
    private PhotoView mZoomImage;
    private ImageView mCloseBtn;

    private Bitmap mBitmap;
    private String mImageLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zoom, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    /**
     * The views must be looked up first, since the image setup and the listeners both use the
     * fields found here.
     */
    private void initialize() {
        initializeViews();
        initializeImage();
        applyListeners();
    }

    private void initializeViews() {
        // getView() returns the inflated layout here because onCreateView has already run by the
        // time onActivityCreated is called.
        mRootView = (FrameLayout) getView().findViewById(R.id.zoom_root_view);
        mZoomImage = (PhotoView) getView().findViewById(R.id.zoom_image);
        mCloseBtn = (ImageView) getView().findViewById(R.id.zoom_close);
    }

    private void initializeImage() {
        mZoomImage.setImageBitmap(mBitmap);
        mZoomImage.setMaximumScale(20f);
        mZoomImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private void applyListeners() {
        mRootView.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
    }

    public void setImageLink(String imageLink) {
        mImageLink = imageLink;
    }

    public void setImageBitmap(Bitmap bmp) {
        mBitmap = bmp;
    }

    /**
     * Does nothing when the fragment is detached, since getActivity() then returns null.
     */
    public void hide() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
        }
    }

    public void remove() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * isAdded chooses between adding the fragment on the first call and showing one that hide has
     * hidden. After remove, isAdded is false again, so the next call adds the fragment anew into
     * targetViewId.
     */
    public void show(AppCompatActivity activity, int targetViewId) {
        if (!isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().add(targetViewId, this).commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(this).commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the backdrop and on the close icon remove the fragment rather than hide it, so
        // the view is rebuilt from mBitmap on the next show.
        if (v == mCloseBtn || v == mRootView) {
            remove();
        }
    }
}
