// Stand-in for the image picker library's com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker
// (outside library that no registry serves; not the real one): written from this app's callers.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Builder for the picker screen. Each setter keeps its value in the configuration handed to
 * {@link ImagePickerActivity}; start() opens the screen for the request code. There are no
 * defaults: the app's one caller sets every value. The screen applies the request code, the image
 * and done titles, the done button setting, colours and keep-screen-on; it always picks one
 * picture, so the multiple choice, limit, camera, folder and save-path settings are kept but not
 * used by it.
 */
public class ImagePicker {

    static final String EXTRA_CONFIG = "ImagePickerConfig";

    static final String TOOLBAR_COLOR = "toolbarColor";
    static final String STATUS_BAR_COLOR = "statusBarColor";
    static final String TOOLBAR_TEXT_COLOR = "toolbarTextColor";
    static final String TOOLBAR_ICON_COLOR = "toolbarIconColor";
    static final String PROGRESS_BAR_COLOR = "progressBarColor";
    static final String BACKGROUND_COLOR = "backgroundColor";
    static final String CAMERA_ONLY = "cameraOnly";
    static final String MULTIPLE_MODE = "multipleMode";
    static final String FOLDER_MODE = "folderMode";
    static final String SHOW_CAMERA = "showCamera";
    static final String FOLDER_TITLE = "folderTitle";
    static final String IMAGE_TITLE = "imageTitle";
    static final String DONE_TITLE = "doneTitle";
    static final String LIMIT_MESSAGE = "limitMessage";
    static final String MAX_SIZE = "maxSize";
    static final String SAVE_PATH = "savePath";
    static final String ALWAYS_SHOW_DONE_BUTTON = "alwaysShowDoneButton";
    static final String REQUEST_CODE = "requestCode";
    static final String KEEP_SCREEN_ON = "keepScreenOn";

    private final Activity activity;
    private final Bundle config = new Bundle();

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker setToolbarColor(String color) {
        config.putString(TOOLBAR_COLOR, color);
        return this;
    }

    public ImagePicker setStatusBarColor(String color) {
        config.putString(STATUS_BAR_COLOR, color);
        return this;
    }

    public ImagePicker setToolbarTextColor(String color) {
        config.putString(TOOLBAR_TEXT_COLOR, color);
        return this;
    }

    public ImagePicker setToolbarIconColor(String color) {
        config.putString(TOOLBAR_ICON_COLOR, color);
        return this;
    }

    public ImagePicker setProgressBarColor(String color) {
        config.putString(PROGRESS_BAR_COLOR, color);
        return this;
    }

    public ImagePicker setBackgroundColor(String color) {
        config.putString(BACKGROUND_COLOR, color);
        return this;
    }

    public ImagePicker setCameraOnly(boolean cameraOnly) {
        config.putBoolean(CAMERA_ONLY, cameraOnly);
        return this;
    }

    public ImagePicker setMultipleMode(boolean multipleMode) {
        config.putBoolean(MULTIPLE_MODE, multipleMode);
        return this;
    }

    public ImagePicker setFolderMode(boolean folderMode) {
        config.putBoolean(FOLDER_MODE, folderMode);
        return this;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        config.putBoolean(SHOW_CAMERA, showCamera);
        return this;
    }

    public ImagePicker setFolderTitle(String title) {
        config.putString(FOLDER_TITLE, title);
        return this;
    }

    public ImagePicker setImageTitle(String title) {
        config.putString(IMAGE_TITLE, title);
        return this;
    }

    public ImagePicker setDoneTitle(String title) {
        config.putString(DONE_TITLE, title);
        return this;
    }

    public ImagePicker setLimitMessage(String message) {
        config.putString(LIMIT_MESSAGE, message);
        return this;
    }

    public ImagePicker setMaxSize(int maxSize) {
        config.putInt(MAX_SIZE, maxSize);
        return this;
    }

    public ImagePicker setSavePath(String path) {
        config.putString(SAVE_PATH, path);
        return this;
    }

    public ImagePicker setAlwaysShowDoneButton(boolean alwaysShowDoneButton) {
        config.putBoolean(ALWAYS_SHOW_DONE_BUTTON, alwaysShowDoneButton);
        return this;
    }

    public ImagePicker setRequestCode(int requestCode) {
        config.putInt(REQUEST_CODE, requestCode);
        return this;
    }

    public ImagePicker setKeepScreenOn(boolean keepScreenOn) {
        config.putBoolean(KEEP_SCREEN_ON, keepScreenOn);
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, config.getInt(REQUEST_CODE));
    }
}
