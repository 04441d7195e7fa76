// Stand-in for the image cropper library's com.theartofdev.edmodo.cropper.CropImageView (outside
// library, not the real one): written from this app's callers, which only name its guideline
// setting.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
