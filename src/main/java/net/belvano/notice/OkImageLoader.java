/*
 * Passes the context, target view and image path unchanged to ImageLoader.displayImageRound,
 * adding no behaviour of its own.
 */
package net.belvano.notice;

import android.content.Context;
import android.widget.ImageView;

/**
 * The list adapters' name for ImageLoader.displayImageRound.
 */
public class OkImageLoader {

    public static void displayImageRound(Context ctx, ImageView img, String path) {
        ImageLoader.displayImageRound(ctx, img, path);
    }
}
