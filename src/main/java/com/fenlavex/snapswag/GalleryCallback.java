/*
 * Draws an image file into a gallery page with Picasso; FullScreenImageGallery calls it once for
 * each page it creates.
 */
package com.fenlavex.snapswag;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class GalleryCallback {

    /** Loads the image at path into a page of the gallery, scaled to fit it. */
    public void loadImage(ImageView imageView, String path) {
        Picasso.with(imageView.getContext()).load(new File(path)).fit().centerInside().into(imageView);
    }
}
