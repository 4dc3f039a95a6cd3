// Stand-in for the image picker library's entry point (com.esafirm.imagepicker.features.ImagePicker):
// reads the images a picker put into its result intent.
package com.esafirm.imagepicker.features;

import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.util.List;

public final class ImagePicker {
    /** The result extra holding the picked images (a Parcelable ArrayList of Image). */
    public static final String EXTRA_SELECTED_IMAGES = "selectedImages";

    /** The picked images, or null when the intent is null or carries none. */
    @SuppressWarnings("deprecation")
    public static List<Image> getImages(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getParcelableArrayListExtra(EXTRA_SELECTED_IMAGES);
    }
}
