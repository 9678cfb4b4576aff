/*
 * Robolectric tests of product photos on the add/edit product screen, all against stub web service
 * and S3 servers. Every photo takes one path, run by pick: tap take-photo, choose camera or
 * gallery in the picker dialog, hand the chosen app's result back, run CropImage on the intent the
 * app starts, hand its result back too, and wait for the new tile's upload to settle. A
 * ContentProvider registered under authority "gallery" serves the gallery picture from a file, and
 * setUp grants the storage and camera permissions first. The tests then check crop size, bytes
 * stored locally against the uploaded object, failed upload and retry, the zoom overlay, the
 * server-side delete rules, and rejection of oversized or undecodable images.
 */
package com.miroza.vendor.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.android.camera.CropImage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.miroza.vendor.R;
import com.miroza.vendor.TestSupport;
import com.miroza.vendor.models.Product;
import com.miroza.vendor.stubs.StubServers;
import com.miroza.vendor.ui.activities.AddProductActivity;
import com.miroza.vendor.ui.views.ProductImageView;
import com.miroza.vendor.utils.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Product photos from camera or gallery, crop, S3 upload and retry, zoom, delete, size and format checks. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    /**
     * Uploads land in this bucket of the stub S3 under the key "<product id>/<image name>.webp".
     */
    private static final String BUCKET = "miroza-products";
    private StubServers mStubs;
    private AddProductActivity mActivity;

    /** The gallery app's content provider: one picture, its DATA path and its bytes. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. pick sets it before returning a
         * gallery result, and both query and openFile read it, so it must be set before the app
         * reaches the provider.
         */
        static File sFile;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Whatever uri, projection or selection is asked for, the answer is one row with only
            // the DATA column, holding sFile's path.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{sFile.getPath()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            // Serves the same file's bytes, read-only, to a caller that opens the uri as a stream.
            return ParcelFileDescriptor.open(sFile, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        mStubs = TestSupport.startStubs();
        TestSupport.loginAsAcme();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted up front so pick reaches the picker directly. The first test
        // takes write storage away again to see the request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
    }

    @After
    public void tearDown() {
        mStubs.stop();
    }

    @Test
    public void cameraAndGalleryPhotosAreCroppedShownAndUploaded() throws Exception {
        // Without write storage, the first tap on take-photo asks for exactly that one permission.
        // It is granted afterwards, so pick's own tap goes through.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(null);
        mActivity.findViewById(R.id.ap_take_photo).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(mActivity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 900x600 camera shot and a 500x800 gallery picture both end as 700x700 bitmaps, so the
        // crop output size does not follow the input's shape.
        pick(0, png(900, 600, false));
        pick(1, png(500, 800, false));
        assertEquals(2, strip().getChildCount());
        for (int i = 0; i < 2; i++) {
            ProductImageView tile = tile(i);
            assertEquals(View.GONE, tile.findViewById(R.id.pi_upload_layout).getVisibility());
            assertEquals(700, bitmap(tile).getWidth());
            assertEquals(700, bitmap(tile).getHeight());
            // The local file is named after the image plus ".webp" in CURRENT_PRODUCT_IMAGES_PATH.
            // Its bytes must equal the uploaded object under CURRENT_PRODUCT_ID.
            String name = tile.getProductImage().getName() + ".webp";
            assertArrayEquals(Files.readAllBytes(new File(AppConstants.CURRENT_PRODUCT_IMAGES_PATH, name).toPath()),
                    mStubs.s3().get(BUCKET, AppConstants.CURRENT_PRODUCT_ID + "/" + name));
        }
    }

    @Test
    public void offlineUploadShowsItsAlertAndRetryUploads() throws Exception {
        open(null);
        // The servers are stopped after the screen opens but before the pick, so only the upload
        // fails. pick still returns, because it also settles on flipper child 1.
        mStubs.stop();
        ProductImageView tile = pick(0, png(900, 600, false));
        ViewFlipper upload = tile.findViewById(R.id.pi_upload_layout);
        assertEquals(View.VISIBLE, upload.getVisibility());
        assertEquals(1, upload.getDisplayedChild());
        assertEquals("Please check your internet connection!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Fresh stubs stand in the place of the stopped ones. The tile's retry button uploads
        // again, and the upload layout hides once the object is stored.
        mStubs = TestSupport.startStubs();
        tile.findViewById(R.id.pi_upload_btn).performClick();
        TestSupport.waitFor(() -> upload.getVisibility() == View.GONE);
        assertNotNull(mStubs.s3().get(BUCKET, AppConstants.CURRENT_PRODUCT_ID + "/" + tile.getProductImage().getName() + ".webp"));
    }

    @Test
    public void photoZoomsAndClosesByButtonOrBack() throws Exception {
        open(null);
        ProductImageView tile = pick(0, png(900, 600, false));
        // Tapping the image reveals the tile's buttons. Idling the main looper lets the zoom
        // overlay be added before it is looked up.
        tile.findViewById(R.id.pi_image).performClick();
        tile.findViewById(R.id.pi_view_btn).performClick();
        shadowOf(getMainLooper()).idle();
        ImageView zoom = mActivity.findViewById(R.id.zoom_image);
        // assertSame requires the overlay to show the tile's very Bitmap object, not a decoded
        // copy.
        assertSame(bitmap(tile), ((BitmapDrawable) zoom.getDrawable()).getBitmap());
        mActivity.findViewById(R.id.zoom_close).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(mActivity.findViewById(R.id.zoom_image));

        tile.findViewById(R.id.pi_image).performClick();
        tile.findViewById(R.id.pi_view_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(mActivity.findViewById(R.id.zoom_image));
        // Back closes only the overlay; the activity keeps running.
        mActivity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(mActivity.findViewById(R.id.zoom_image));
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void deleteDropsNewOrSavedPhotoButKeepsTheLastSavedOne() throws Exception {
        open(null);
        // A photo of an unsaved product is deleted locally: its webp file and its tile go at once,
        // with no server call awaited.
        ProductImageView tile = pick(0, png(900, 600, false));
        File file = new File(AppConstants.CURRENT_PRODUCT_IMAGES_PATH, tile.getProductImage().getName() + ".webp");
        assertTrue(file.exists());
        delete(tile);
        assertFalse(file.exists());
        assertEquals(0, strip().getChildCount());

        String uuid = "j10-saved";
        String id = openSaved(uuid);
        assertEquals(2, strip().getChildCount());
        // Deleting a saved product's photo goes through the servers. The test waits until the tile
        // is gone and object a is removed from S3, then checks that the product record lists only
        // b.
        delete(tile(0));
        TestSupport.waitFor(() -> strip().getChildCount() == 1 && mStubs.s3().get(BUCKET, uuid + "/a.webp") == null);
        assertEquals("b", mStubs.webService().product(id).getAsJsonArray("images")
                .get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(1, mStubs.webService().product(id).getAsJsonArray("images").size());

        // The last photo of a saved product cannot be deleted. The alert says so, and both its
        // tile and its S3 object stay.
        delete(tile(0));
        assertEquals("Sorry, you can not delete this image, the product must have at least one image.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, strip().getChildCount());
        assertNotNull(mStubs.s3().get(BUCKET, uuid + "/b.webp"));
    }

    @Test
    public void savedPhotoStaysWhenTheServerRefusesItsDelete() throws Exception {
        String id = openSaved("j10-refused");
        // gone from the product's record already, so the server answers 404 to the app's delete
        mStubs.webService().deleteImage(mStubs.webService().product(id).getAsJsonArray("images")
                .get(1).getAsJsonObject().get("id").getAsString());
        delete(tile(1));
        String error = "An error occurred while deleting the image. Please try again!";
        TestSupport.waitFor(() -> error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // After a refused delete the app keeps both tiles, and the S3 object is untouched.
        assertEquals(2, strip().getChildCount());
        assertNotNull(mStubs.s3().get(BUCKET, "j10-refused/b.webp"));
    }

    @Test
    public void tooLargeOrInvalidImageAddsNoTile() throws Exception {
        open(null);
        // The seeded noise keeps the picture large after encoding, so the app answers with
        // img_big_size_msg instead of adding a tile.
        assertNull(pick(0, png(700, 700, true)));
        assertEquals(mActivity.getString(R.string.img_big_size_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Robolectric otherwise accepts any bytes as an image. Turning that off makes "not an
        // image" fail to decode, which the app reports with a toast.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(pick(1, "not an image".getBytes()));
        assertEquals(mActivity.getString(R.string.img_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(0, strip().getChildCount());
    }

    /**
     * A null intent opens an empty form. An intent carrying a "product" extra opens that product
     * for editing.
     */
    private void open(Intent intent) {
        mActivity = Robolectric.buildActivity(AddProductActivity.class, intent).setup().get();
    }

    /** Saves a product of vendor 1 with photos a and b on S3 under uuid and opens it for editing; returns its id. */
    private String openSaved(String uuid) throws Exception {
        // Both objects are stored first, so later deletes find them on the stub S3.
        mStubs.s3().put(BUCKET, uuid + "/a.webp", png(10, 10, false));
        mStubs.s3().put(BUCKET, uuid + "/b.webp", png(10, 10, false));
        Map<String, String> form = new HashMap<>();
        form.put("vendor_id", "1");
        form.put("uuid", uuid);
        form.put("is_deal", "0");
        form.put("quality", "VIP");
        // The stub's reply becomes, through Gson, the Product passed as the "product" extra, and
        // its "id" is what tests use to read the record back.
        JsonObject saved = mStubs.webService().addProduct(form);
        open(new Intent(RuntimeEnvironment.getApplication(), AddProductActivity.class)
                .putExtra("product", new Gson().fromJson(saved, Product.class)));
        return saved.get("id").getAsString();
    }

    /**
     * Taps ap_take_photo and picks source 0 (camera) or 1 (gallery); plays that app with the image,
     * runs the crop activity and hands each result back. Returns the new tile, once its upload settled.
     */
    private ProductImageView pick(int source, byte[] image) throws Exception {
        // The tile count from before the pick is the index of the new tile, and an unchanged count
        // means the image was rejected.
        int tiles = strip().getChildCount();
        mActivity.findViewById(R.id.ap_take_photo).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("ImagePickerDialog");
        ((AlertDialog) picker.getDialog()).getListView().performItemClick(null, source, source);
        Intent host = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        if (source == 0) {
            // For the camera, the image is written to the file behind the EXTRA_OUTPUT uri the app
            // supplied, and the result intent carries no data.
            Files.write(new File(((Uri) host.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), image);
        } else {
            Gallery.sFile = new File(mActivity.getCacheDir(), "gallery.png");
            Files.write(Gallery.sFile.toPath(), image);
            result.setData(Uri.parse("content://gallery/images/1"));
        }
        // Handling the picked result makes the app start CropImage for result. That activity is
        // built with its intent, and its result code and intent are handed back as if it had
        // returned.
        shadowOf(mActivity).receiveResult(host, Activity.RESULT_OK, result);
        Intent crop = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        shadowOf(mActivity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Idling runs the app's handling of the crop result, so the strip count below is final.
        shadowOf(getMainLooper()).idle();
        if (strip().getChildCount() == tiles)
            return null;
        ProductImageView tile = tile(tiles);
        ViewFlipper upload = tile.findViewById(R.id.pi_upload_layout);
        // Waits until the upload finished (layout gone) or failed (retry on child 1), so callers
        // always get a settled tile.
        TestSupport.waitFor(() -> upload.getVisibility() == View.GONE || upload.getDisplayedChild() == 1);
        return tile;
    }

    /** Taps the tile's image, then delete, then "Yes". */
    private void delete(ProductImageView tile) {
        tile.findViewById(R.id.pi_image).performClick();
        tile.findViewById(R.id.pi_delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private ViewGroup strip() {
        return mActivity.findViewById(R.id.ap_images_scroll);
    }

    private ProductImageView tile(int i) {
        return (ProductImageView) strip().getChildAt(i);
    }

    private static Bitmap bitmap(ProductImageView tile) {
        return ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.pi_image)).getDrawable()).getBitmap();
    }

    /** PNG bytes of a w x h picture, plain black or random noise (which compresses badly). */
    private static byte[] png(int w, int h, boolean noise) {
        int[] pixels = new int[w * h];
        // Seed 1 makes the noise the same on every run. OR-ing 0xff000000 makes each noisy pixel
        // fully opaque.
        Random random = new Random(1);
        // The loop checks noise first, so with noise false its body never runs and every pixel
        // stays 0.
        for (int i = 0; noise && i < pixels.length; i++)
            pixels[i] = random.nextInt() | 0xff000000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
