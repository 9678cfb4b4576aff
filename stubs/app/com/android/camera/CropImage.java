/*
 * Stand-in for com.android.camera.CropImage, the system crop activity that ImagePickerDialog starts
 * and that no registry serves. It is compiled into the app. It crops without asking: it reads the
 * image at the Intent's data, keeps the centred aspectX:aspectY area, scales it to outputX x outputY,
 * writes it to EXTRA_OUTPUT (a file Uri) or else to the "path" extra, and returns RESULT_OK. A
 * source that can't be decoded leaves no output file, which the picker reports as an invalid image.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            InputStream in = getContentResolver().openInputStream(intent.getData());
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            if (source != null) {
                Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                File file = output != null ? new File(output.getPath()) : new File(intent.getStringExtra("path"));
                writeImage(crop(source, intent), file);
            }
            setResult(RESULT_OK);
        } catch (Exception e) {
            Log.e("CropImage", "error cropping image =" + e.getMessage());
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The largest centred area of the asked aspect, scaled to the asked size.
     */
    private Bitmap crop(Bitmap source, Intent intent) {
        int aspectX = intent.getIntExtra("aspectX", 1), aspectY = intent.getIntExtra("aspectY", 1);
        int width = source.getWidth(), height = source.getHeight();
        if (width * aspectY > height * aspectX)
            width = height * aspectX / aspectY;
        else
            height = width * aspectY / aspectX;
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        return Bitmap.createScaledBitmap(cropped, intent.getIntExtra("outputX", width), intent.getIntExtra("outputY", height), true);
    }

    private void writeImage(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.WEBP, 90, out);
        out.close();
    }
}
