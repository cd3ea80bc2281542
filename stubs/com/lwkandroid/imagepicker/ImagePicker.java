package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lwkandroid.imagepicker.data.ImagePickType;
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer;

/**
 * Stand-in for the image picker library com.lwkandroid.imagepicker, which no registry serves.
 * start opens ImagePickerActivity, which asks Android's own picker (and, with needCamera, the
 * camera) for images and answers with the parcelable list extra "ImageBeans".
 */
public class ImagePicker {

    private ImagePickType pickType = ImagePickType.SINGLE;
    private int maxNum = 1;
    private boolean needCamera;
    private int[] crop;

    public ImagePicker pickType(ImagePickType pickType) {
        this.pickType = pickType;
        return this;
    }

    public ImagePicker maxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    public ImagePicker needCamera(boolean needCamera) {
        this.needCamera = needCamera;
        return this;
    }

    /**
     * The displayer is ignored in this stub; in the library it loads the images shown in its own
     * picker grid.
     */
    public ImagePicker displayer(GlideImagePickerDisplayer displayer) {
        return this;
    }

    /** Cuts each image to aspectX:aspectY and scales it to outputX by outputY. */
    public ImagePicker doCrop(int aspectX, int aspectY, int outputX, int outputY) {
        crop = new int[]{aspectX, aspectY, outputX, outputY};
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_MULTI, pickType == ImagePickType.MULTI);
        intent.putExtra(ImagePickerActivity.EXTRA_MAX_NUM, maxNum);
        intent.putExtra(ImagePickerActivity.EXTRA_NEED_CAMERA, needCamera);
        intent.putExtra(ImagePickerActivity.EXTRA_CROP, crop);
        activity.startActivityForResult(intent, requestCode);
    }
}
