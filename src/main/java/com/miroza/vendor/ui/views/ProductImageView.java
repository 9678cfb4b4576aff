/*
 * Shows one product image tile with an edit overlay and an upload status flipper, and reports
 * view, delete and upload taps to a listener. The image comes from a bitmap passed in or, failing
 * that, from the image's path, which Picasso loads into this view acting as its own Target. A
 * Handler timer turns a pending upload display into an alert after 30 seconds unless the layout
 * was hidden, reset or already switched by then.
 */
package com.miroza.vendor.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.miroza.vendor.R;
import com.miroza.vendor.models.ProductImage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ProductImageView extends FrameLayout implements View.OnClickListener, Target {

    private ImageView mProductImageView;
    private LinearLayout mEditLayout;
    private ViewFlipper mUploadLayout;
    private LinearLayout mViewBtn;
    private LinearLayout mDeleteBtn;
    private Button mUploadBtn;

    /**
     * The bitmap last shown, set directly or by a finished Picasso load; the view action is
     * reported only once this is non-null.
     */
    private Bitmap mProductBitmap;
    private ProductImageEventsListener mPIEventsListener;
    private ProductImage mProductImage;
    /**
     * Created on the thread that constructs the view, so the timeout runnable runs on that thread,
     * normally the UI thread.
     */
    private Handler mHandler = new Handler();

    public ProductImageView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, 0);
        initializeViews();
        applyListeners();
    }

    public ProductImageView(Context context, ProductImage pImage, Bitmap pImageBitmap) {
        this(context, null, 0);
        setProductImage(pImage, pImageBitmap);
    }

    public ProductImageView(Context context) {
        this(context, null, 0);
    }

    public ProductImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    private void initializeViews() {
        // Default params give the tile its content width and the full parent height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inflate(getContext(), R.layout.view_product_image, this);

        mProductImageView = (ImageView) findViewById(R.id.pi_image);
        mEditLayout = (LinearLayout) findViewById(R.id.pi_edit_layout);
        mUploadLayout = (ViewFlipper) findViewById(R.id.pi_upload_layout);
        mViewBtn = (LinearLayout) findViewById(R.id.pi_view_btn);
        mDeleteBtn = (LinearLayout) findViewById(R.id.pi_delete_btn);
        mUploadBtn = (Button) findViewById(R.id.pi_upload_btn);
    }

    private void applyListeners() {
        mProductImageView.setOnClickListener(this);
        mEditLayout.setOnClickListener(this);
        mViewBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mUploadBtn.setOnClickListener(this);
    }

    public void setProductImage(ProductImage pImage, Bitmap pImageBitmap) {
        mProductImage = pImage;
        // A given bitmap wins over the path and starts no load. With neither, the image view keeps
        // its previous content while the model still changes.
        if (pImageBitmap != null) {
            mProductBitmap = pImageBitmap;
            mProductImageView.setImageBitmap(mProductBitmap);
        } else if (pImage != null && pImage.getPath() != null) {
            // Picasso delivers the result later on the main thread through onBitmapLoaded.
            Picasso.with(getContext()).load(pImage.getPath()).into(this);
        }
    }

    public ProductImage getProductImage() {
        return mProductImage;
    }

    public void setOnProductImageEventsListener(ProductImageEventsListener piEventsListener) {
        mPIEventsListener = piEventsListener;
    }

    public void showUploadLayout(boolean doShow) {
        mUploadLayout.setVisibility(doShow ? View.VISIBLE : View.GONE);
        // Child 0 is the pending state and child 1 the alert, matching how showUploadAlert uses
        // them.
        mUploadLayout.setDisplayedChild(0);
        // Cancels any earlier timer so only the latest call's 30-second window counts. A timer is
        // posted even when hiding, but its check then does nothing.
        mHandler.removeCallbacksAndMessages(null);
        // switch to the alert if the upload is still pending after 30 seconds
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The state is checked again when the timer fires, so hiding the layout or showing
                // the alert in the meantime stops the switch.
                if (mUploadLayout.getVisibility() == View.VISIBLE &&
                        mUploadLayout.getDisplayedChild() == 0) {
                    showUploadAlert();
                }
            }
        }, 30000);
    }

    public void showUploadAlert() {
        // Removing callbacks keeps a pending timer from firing once the alert is already up.
        mHandler.removeCallbacksAndMessages(null);
        mUploadLayout.setVisibility(View.VISIBLE);
        mUploadLayout.setDisplayedChild(1);
    }

    @Override
    public void onClick(View v) {
        // Tapping the image opens the edit overlay; any other tap, including one on the overlay
        // itself, closes it before the action is reported.
        if (v == mProductImageView) {
            mEditLayout.setVisibility(View.VISIBLE);
        } else {
            mEditLayout.setVisibility(View.GONE);
            if (mPIEventsListener != null) {
                // Without a bitmap, a view tap only closes the overlay.
                if (v == mViewBtn && mProductBitmap != null) {
                    mPIEventsListener.onClickViewImage(mProductBitmap);
                } else if (v == mDeleteBtn) {
                    mPIEventsListener.onClickDeleteImage(this);
                } else if (v == mUploadBtn) {
                    mPIEventsListener.onClickUploadImage(this);
                }
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mProductBitmap = bitmap;
        mProductImageView.setImageBitmap(mProductBitmap);
    }

    /**
     * A failed load is ignored, and the image view stays as it was.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    /**
     * Delete and upload pass this view so the caller can tell which of several tiles was tapped.
     */
    public interface ProductImageEventsListener {
        void onClickViewImage(final Bitmap pImageBitmap);
        void onClickDeleteImage(ProductImageView pImageView);
        void onClickUploadImage(ProductImageView pImageView);
    }
}
