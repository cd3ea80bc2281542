package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lwkandroid.imagepicker.data.ImageBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the image picker library's screens (see ImagePicker): asks Android's own picker
 * for images, copies each chosen one into the app's cache so that it has a path, keeps at most
 * maxNum, crops them when asked, and finishes RESULT_OK with the "ImageBeans" list, or
 * RESULT_CANCELED when the user backs out.
 */
public class ImagePickerActivity extends Activity {

    static final String EXTRA_MULTI = "multi";
    static final String EXTRA_MAX_NUM = "maxNum";
    static final String EXTRA_NEED_CAMERA = "needCamera";
    static final String EXTRA_CROP = "crop";

    private static final int REQUEST_IMAGES = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTI, false));
        if (getIntent().getBooleanExtra(EXTRA_NEED_CAMERA, false)) {
            Intent chooser = Intent.createChooser(pick, null);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
            pick = chooser;
        }
        startActivityForResult(pick, REQUEST_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<ImageBean> images = new ArrayList<ImageBean>();
        if (resultCode == RESULT_OK && data != null) {
            try {
                images = keep(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (images.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ImageBeans", images));
        }
        finish();
    }

    /** The chosen images (or the camera's photo) as files of the app's cache. */
    private ArrayList<ImageBean> keep(Intent data) throws IOException {
        List<Uri> chosen = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            chosen.add(clip.getItemAt(i).getUri());
        }
        if (chosen.isEmpty() && data.getData() != null) {
            chosen.add(data.getData());
        }
        int maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, 1);
        int[] crop = getIntent().getIntArrayExtra(EXTRA_CROP);
        ArrayList<ImageBean> images = new ArrayList<ImageBean>();
        Bitmap photo = data.getParcelableExtra("data");
        if (chosen.isEmpty() && photo != null) {
            File file = newFile();
            save(photo, file);
            chosen.add(Uri.fromFile(file));
        }
        // Extra choices beyond maxNum are silently dropped here, whereas the library's own grid
        // stops the user at maxNum.
        for (int i = 0; i < chosen.size() && i < maxNum; i++) {
            File file = newFile();
            try (InputStream in = getContentResolver().openInputStream(chosen.get(i));
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (crop != null) {
                save(crop(BitmapFactory.decodeFile(file.getPath()), crop), file);
            }
            images.add(new ImageBean(file.getPath()));
        }
        return images;
    }

    private File newFile() throws IOException {
        File dir = new File(getCacheDir(), "imagepicker");
        dir.mkdirs();
        return File.createTempFile("image_", "", dir);
    }

    /** The largest centred part of aspectX:aspectY, scaled to outputX by outputY. */
    private static Bitmap crop(Bitmap source, int[] crop) {
        int width = source.getWidth();
        int height = width * crop[1] / crop[0];
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * crop[0] / crop[1];
        }
        Bitmap part = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        return Bitmap.createScaledBitmap(part, crop[2], crop[3], true);
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
