// Stand-in for the image picker library's com.nguyenhoanglam.imagepicker.ui.imagepicker.ImageLoader
// (outside library that no registry serves; not the real one): written from this app's callers.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Loads picture files into the picker's grid cells as small, centre-cropped thumbnails.
 */
public class ImageLoader {

    private static final int THUMBNAIL_SIZE = 300;

    public void loadImage(String path, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(new File(path))
                .apply(new RequestOptions().override(THUMBNAIL_SIZE).centerCrop())
                .into(imageView);
    }
}
