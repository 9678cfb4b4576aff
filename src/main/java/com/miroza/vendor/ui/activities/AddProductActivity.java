/*
 * Runs a four-page wizard for creating or editing a product. A ViewFlipper holds the images,
 * categories, subcategories and info fragments, and the NavigationBarView picks the page; every
 * move goes through isRequiredDataEntered. A Product passed in the "product" extra switches to
 * edit mode, which pre-fills the fragments and reuses the product's UUID. Saving gathers the form
 * and the subcategory IDs and hands them to WSManager from an AsyncTask. The activity is also the
 * Retrofit callback, so the reply ends in a result dialog. Static AppConstants paths and
 * ExpandedCategoryAdapter.selectedCategories are reset at the start of each session.
 */
package com.miroza.vendor.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.miroza.vendor.R;
import com.miroza.vendor.managers.WSManager;
import com.miroza.vendor.models.GenericResponse;
import com.miroza.vendor.models.Product;
import com.miroza.vendor.ui.adapters.ExpandedCategoryAdapter;
import com.miroza.vendor.ui.dialogs.MessageDialog;
import com.miroza.vendor.ui.fragments.AddPhotosFragment;
import com.miroza.vendor.ui.fragments.CategoriesFragment;
import com.miroza.vendor.ui.fragments.ProductInfoFragment;
import com.miroza.vendor.ui.fragments.SubCategoriesFragment;
import com.miroza.vendor.ui.fragments.ZoomFragment;
import com.miroza.vendor.ui.views.ActionBarView;
import com.miroza.vendor.ui.views.NavigationBarView;
import com.miroza.vendor.utils.AppConstants;
import com.miroza.vendor.utils.Util;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Serves as its own Retrofit callback for the save request and as the listener for the action bar
 * and page navigation bar, so replies and page clicks land in the methods below.
 */
public class AddProductActivity extends AppCompatActivity
        implements retrofit.Callback<GenericResponse>,
        ActionBarView.ActionBarEventsListener,
        NavigationBarView.NavigationBarEventsListener {

    /* Index=0    => images page
     * Index=1    => categories page
     * Index=2    => subcategories page
     * Index=3    => product info page
     * */

    private ProgressDialog mProgressDialog;
    /**
     * The child index in this flipper is the page index, so the layout's child order must match
     * the page list above.
     */
    private ViewFlipper mFragmentsFlipper;
    private ActionBarView mActionBar;
    private NavigationBarView mNavigationBar;
    private ProductInfoFragment mProductInfoFragment;
    private CategoriesFragment mCategoriesFragment;
    private SubCategoriesFragment mSubCategoriesFragment;
    private AddPhotosFragment mProductImagesFragment;
    /**
     * Non-null only after a zoom was opened; onBackPressed closes it before any page change.
     */
    private ZoomFragment mZoomFragment;

    /**
     * Set only in initializeObjects. It decides dialog texts, page titles, whether the stored ID
     * and UUID are reused, and what the success dialog's first button does.
     */
    private boolean mIsEditMode;
    /**
     * The product being edited; null in add mode.
     */
    private Product mProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        initialize();
        // Page 0 is the images page and is always shown without checks.
        showFragmentAtPage(0);
    }

    private void initialize() {
        // initializeObjects must run first, because the views, fragments and UUID steps all read
        // mIsEditMode or mProduct.
        initializeObjects();
        initializeViews();
        initializeFragments();
        initializeProductUUID();
    }

    private void initializeObjects() {
        // getSerializableExtra returns null when the extra is absent, which leaves the activity in
        // add mode.
        mProduct = (Product) getIntent().getSerializableExtra("product"); // Get product if edit mode
        if (mProduct != null)
            mIsEditMode = true;
    }

    private void initializeViews() {
        mActionBar = (ActionBarView) findViewById(R.id.action_bar);
        mNavigationBar = (NavigationBarView) findViewById(R.id.navigation_bar);
        mFragmentsFlipper = (ViewFlipper) findViewById(R.id.fragments_flipper);
        mProgressDialog = new ProgressDialog(this);
        if (mIsEditMode)
            mProgressDialog.setMessage("Updating product, Please wait...");
        else
            mProgressDialog.setMessage("Saving product, Please wait...");
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the form can't be touched while a request runs. It closes in
        // onResponse, onFailure or, when offline, onPostExecute.
        mProgressDialog.setCancelable(false);

        mActionBar.showBackAsClose(true);
        mActionBar.hideActionButtons();
        mActionBar.setActionBarEventsListener(this);
        mNavigationBar.setNavigationBarEventsListener(this);
    }

    private void initializeProductUUID() {
        // Edit mode keeps the product's UUID, so its image folder path stays the same; add mode
        // gets a fresh ID. Both values go into static AppConstants fields, visible outside this
        // activity.
        AppConstants.CURRENT_PRODUCT_ID = mIsEditMode ? mProduct.getUUID() : Util.generateUID();
        AppConstants.CURRENT_PRODUCT_IMAGES_PATH = AppConstants.PRODUCTS_IMAGES_PATH + "/" + AppConstants.CURRENT_PRODUCT_ID;
        // Delete temp folders
        File file = new File(AppConstants.CURRENT_PRODUCT_IMAGES_PATH);
        if (file.exists())
            file.delete();
        // A fresh insertion-ordered map for each session, so category picks from an earlier
        // product don't carry over.
        ExpandedCategoryAdapter.selectedCategories = new LinkedHashMap<>();
    }

    private void initializeFragments() {
        mProductImagesFragment = (AddPhotosFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_add_images);
        mCategoriesFragment = (CategoriesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_categories);
        mSubCategoriesFragment = (SubCategoriesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_subcategories);
        mProductInfoFragment = (ProductInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_info_product);
        // Only the images, categories and info fragments are pre-filled. The subcategories
        // fragment receives categories when page 2 is shown.
        if (mIsEditMode) {
            mProductImagesFragment.setProductImages(mProduct.getImages());
            mCategoriesFragment.setSelectedCategoriesIds(mProduct.getCategories());
            mProductInfoFragment.setProductInfo(mProduct);
        }
    }

    private void showFragmentAtPage(int position) {
        // Position 0 skips the check; any later page is shown only if every earlier page's data
        // passes.
        if (position <= 0 || isRequiredDataEntered(position)) {
            // Pages after the first are shown only when the data of the previous pages is entered
            if (position == 0)
                // Show images page
                mActionBar.setTitle(mIsEditMode ? "Edit Product" : "Add Product");
            else if (position == 1)
                // Show categories page
                mActionBar.setTitle("Select Categories");
            else if (position == 2) {
                // Show subCategories page
                mActionBar.setTitle("Select SubCategories");
                // The subcategory list is rebuilt from the current category selection each time
                // page 2 opens, so changes on page 1 show up.
                mSubCategoriesFragment.setCategories(mCategoriesFragment.getSelectedCategories());
            } else if (position == 3) {
                // Show product info page
                mActionBar.setTitle("Product Information");
            }

            mFragmentsFlipper.setDisplayedChild(position);
        }
    }

    /**
     * Checks pages in order up to the target. The first failing check moves the navigation bar
     * back to that page, shows a message and returns false. Example: target 3 with images but no
     * categories passes both image checks, fails at categories, selects page 1 and returns false.
     */
    private boolean isRequiredDataEntered(int position) {
        boolean entered = false;

        if (position > 0 && mProductImagesFragment.getProductImagesCount() == 0) { // Product Images fragment
            mNavigationBar.selectPage(0);
            new MessageDialog(this, 0, R.string.images_empty, R.string.ok);
        } else if (position > 0 &&
                mProductImagesFragment.getProductSavedImagesCount() != mProductImagesFragment.getProductImagesCount() &&
                mProductImagesFragment.getImagesUploadedCount() == 0) { // Product Images fragment
            // Reached when images exist but the saved count differs from the total while the
            // uploaded count is 0. For example, 3 images, 2 saved and 0 uploaded block leaving the
            // images page.
            mNavigationBar.selectPage(0);
            new MessageDialog(this, 0, R.string.images_uploading, R.string.ok);
        } else if (position > 1 && mCategoriesFragment.getSelectedCategories().size() == 0) { // Categories fragment
            mNavigationBar.selectPage(1);
            new MessageDialog(this, 0, R.string.categories_empty, R.string.ok);
        } else if (position > 2 && !mSubCategoriesFragment.isSubCategoriesSelected()) { // SubCategories fragment
            mNavigationBar.selectPage(2);
            new MessageDialog(this, 0, R.string.subcategories_empty, R.string.ok);
        } else
            entered = true;

        return entered;
    }


    /**
     * Keeps the fragment in mZoomFragment so the back button can close it.
     */
    public void zoomProductImage(Bitmap bmp) {
        mZoomFragment = new ZoomFragment();
        mZoomFragment.setImageBitmap(bmp);
        mZoomFragment.show(this, R.id.root_view);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open zoom, then steps back one page, and only on page 0 leaves the
        // screen.
        if (mZoomFragment != null && mZoomFragment.isVisible()) {
            mZoomFragment.remove();
            mZoomFragment = null;
        } else if (mNavigationBar.getSelectedPage() > 0) {
            mNavigationBar.selectPage(mNavigationBar.getSelectedPage() - 1);
        } else {
            // super.onBackPressed finishes this activity; the products list is then started in its
            // place.
            super.onBackPressed();
            startActivity(new Intent(this, ProductsActivity.class));
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Every page change from the navigation bar goes through the same data checks.
        showFragmentAtPage(position);
    }

    @Override
    public void onClickBack() {
        // The close button returns to the products list without saving.
        startActivity(new Intent(this, ProductsActivity.class));
        finish();
    }

    @Override
    public void onClickNotification() {

    }

    @Override
    public void onClickSettings() {

    }

    @Override
    public void onClickLogout() {

    }

    @Override
    public void onClickSave() {
        // Get product info and subcategories, then send it to the server
        Product product = mProductInfoFragment.getProductInfo();
        // A null from the info fragment means nothing is sent and the progress dialog is not
        // shown.
        if (product != null) {
            mProgressDialog.show();
            List<String> subCategoriesIds = mSubCategoriesFragment.getSelectedCategoriesIds();
            // Subcategory IDs come from the page 2 fragment and are attached here, since the info
            // fragment's product lacks them.
            product.setSubCategories(subCategoriesIds);  // Get subcategories IDs and add it to product
            // Call save method
            new SaveProduct(product).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to the images fragment only while page 0 is displayed.
        if (mProductImagesFragment != null && mFragmentsFlipper.getDisplayedChild() == 0) {
            mNavigationBar.setClickable(false); // Disable page navigation to avoid fragments(lists) updating indexes while images upload
            mProductImagesFragment.onActivityResult(requestCode, resultCode, data);
            // The Handler is created on the main thread, so one second later the navigation bar is
            // re-enabled there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNavigationBar.setClickable(true);
                }
            }, 1000);
        }
    }

    /*
    * INNER CLASS
    * ____________________________________________________________________________________________
    * */
    class SaveProduct extends AsyncTask<Void, Void, Boolean> {

        /**
         * Product to send, built from the form in onClickSave.
         */
        private Product product;

        public SaveProduct(Product product) {
            this.product = product;
        }

        /**
         * Checks connectivity off the main thread. true means the request was handed to WSManager,
         * not that it succeeded; the outcome arrives in onResponse or onFailure.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean started;
            if (Util.isConnectedToInternet()) {
                if (mIsEditMode) {
                    // The product built from the form gets the stored product's ID so the server
                    // edits that record.
                    product.setId(mProduct.getId()); // Set saved product Id
                    WSManager.getInstance().editProduct(product, AddProductActivity.this);
                } else
                    WSManager.getInstance().addProduct(product, AddProductActivity.this);
                started = true;
            } else started = false;
            return started;
        }

        @Override
        protected void onPostExecute(Boolean saveStarted) {
            super.onPostExecute(saveStarted);
            // Only the offline case is handled here; when online, the progress dialog stays up
            // until the callback runs.
            if (!saveStarted) {
                mProgressDialog.cancel();
                new MessageDialog(AddProductActivity.this, null, "Please check your internet connection!", "OK");
            }
        }
    }


    /*
    * Callbacks
    * ____________________________________________________________________________________________
    * */
    private void errorDialog(AlertDialog.Builder alert, String message, String positiveMsg) {
        // Only configures the builder; the caller creates and shows the dialog.
        alert.setMessage(message);
        alert.setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * In add mode the positive button resets the form and relaunches this activity with the same
     * intent. That intent has no product extra, so the new instance runs in add mode with a fresh
     * ID and an empty category selection. The negative button resets the form and finishes the
     * activity.
     */
    private void successDialog(AlertDialog.Builder alert, String message, String positiveMsg, String negativeMsg) {
        alert.setMessage(message);
        alert.setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!mIsEditMode) {
                    mProductInfoFragment.resetForm();
                    dialog.dismiss();
                    startActivity(getIntent());
                    finish();
                } else
                    dialog.dismiss();
            }
        });

        alert.setNegativeButton(negativeMsg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mProductInfoFragment.resetForm();
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 403 is treated as refused. Any other status that comes with a body counts as success; one
     * without a body, such as a server error, as failed.
     */
    @Override
    public void onResponse(Response<GenericResponse> response, Retrofit retrofit) {
        // The progress dialog is closed before the reply is examined, whatever the outcome.
        mProgressDialog.dismiss();
        // A null response shows no dialog at all.
        if (response != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            if (mIsEditMode) {
                if (response.code() == 403) // Not allowed
                    errorDialog(alert, "Editing product Failed. Please try again!", "OK");
                else if (response.body() != null)
                    successDialog(alert, "Your product has been updated successfully! What’s next?", "Keep editing", "Back to list");
                else
                    errorDialog(alert, "Editing product Failed. Please try again!", "OK");
            } else {
                if (response.code() == 403) // Not allowed
                    errorDialog(alert, "Saving product Failed. Please try again!", "OK");
                else if (response.body() != null)
                    successDialog(alert, "Thank you, your product has been sent to Laggy Admin for review and publishing, you will be notified shortly!", "Continue adding", "Back to list");
                else
                    errorDialog(alert, "Saving product Failed. Please try again!", "OK");
            }
            // Shows whichever dialog the branches above configured.
            alert.create().show();
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // The same failure text is used in add and edit mode.
        mProgressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Saving product Failed. Please try again!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        Log.e("TAG", "Error saving product=" + t.getMessage());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The focus is read before dispatch, so the check below can tell whether a text field was
        // focused when the touch began.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        // When a touch ends outside the focused EditText, hide the keyboard and drop focus. The
        // focused view is read again after dispatch because the touch may have moved or dropped
        // focus.
        if (view instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Maps raw screen coordinates into the view's parent space: the raw offset from the
            // view's screen position plus getLeft. Example: left 20, screen x 100 and touch at raw
            // 90 give x = 90 + 20 - 100 = 10, which is below 20 and so outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the soft keyboard through the window's current focus token, then drops
                // focus from the field that held it before dispatch.
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
                view.clearFocus();
            }
        }
        // Returns the normal dispatch result, so hiding the keyboard never consumes or blocks the
        // touch.
        return ret;
    }


}
