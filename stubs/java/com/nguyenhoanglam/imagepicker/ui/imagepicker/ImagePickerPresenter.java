// Stand-in for the image picker library's
// com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerPresenter (outside library that no
// registry serves; not the real one): written from this app's callers.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.common.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's pictures from the media store, newest first, off the main thread and hands
 * them to the attached picker screen.
 */
public class ImagePickerPresenter extends BasePresenter<ImagePickerActivity> {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA
    };

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadImages(final ContentResolver resolver) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Image> images = null;
                try {
                    images = queryImages(resolver);
                } catch (RuntimeException e) {
                    // Without read access the media store throws; the screen reports it.
                }
                final List<Image> result = images;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        if (result == null) {
                            getView().showError();
                        } else {
                            getView().showImages(result);
                        }
                    }
                });
            }
        }).start();
    }

    private List<Image> queryImages(ContentResolver resolver) {
        List<Image> images = new ArrayList<>();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return images;
        }
        try {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                images.add(new Image(cursor.getLong(idColumn), cursor.getString(pathColumn)));
            }
        } finally {
            cursor.close();
        }
        return images;
    }
}
