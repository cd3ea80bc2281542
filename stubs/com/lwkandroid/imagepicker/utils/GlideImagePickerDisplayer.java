package com.lwkandroid.imagepicker.utils;

/**
 * Stand-in for the image picker library's Glide thumbnail loader (see ImagePicker): the stand-in
 * picker shows no thumbnails, so it holds nothing.
 */
public class GlideImagePickerDisplayer {
}
