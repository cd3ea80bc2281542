/*
 * Two pick modes.
 */
package com.lwkandroid.imagepicker.data;

/**
 * Stand-in for the image picker library's pick types (see ImagePicker): one image or several.
 */
public enum ImagePickType {
    SINGLE, MULTI
}
