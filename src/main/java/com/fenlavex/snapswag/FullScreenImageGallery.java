/*
 * Shows a list of image paths full screen, one swipeable page each, starting at a chosen index.
 * The caller passes the paths, title and start position as intent extras, and must set the static
 * callback first, since every page asks it to load its image.
 */
package com.fenlavex.snapswag;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class FullScreenImageGallery extends AppCompatActivity {

    /**
     * Static, so it outlives any one activity instance; every gallery uses whichever callback was
     * set last.
     */
    private static GalleryCallback galleryCallback;

    public static void setGalleryCallback(GalleryCallback galleryCallback) {
        FullScreenImageGallery.galleryCallback = galleryCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        final List<String> images = extras.getStringArrayList("KEY_IMAGES");
        setTitle(extras.getString("KEY_TITLE"));

        ViewPager pager = new ViewPager(this);
        // Each page is a bare ImageView returned as its own key, so isViewFromObject can compare
        // identities and destroyItem can remove the object as a view.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                container.addView(imageView);
                galleryCallback.loadImage(imageView, images.get(position));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(extras.getInt("KEY_POSITION"));
        setContentView(pager);
    }
}
