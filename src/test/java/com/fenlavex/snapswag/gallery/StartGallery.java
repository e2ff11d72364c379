/*
 * Fills the gallery's screenshot folder from the directory named by the screenshots property,
 * opens the activity through the test class's open helper, and prints the cell count and whether
 * each laid-out cell's thumbnail loaded.
 */
package com.fenlavex.snapswag.gallery;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.fenlavex.snapswag.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Starts the app as the README says: the images of -Dscreenshots=DIR, the launcher, the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartGallery {

    @Test
    public void start() throws Exception {
        ScreenshotGalleryActivityTest app = new ScreenshotGalleryActivityTest();
        app.folder.mkdirs();
        // The property must name an existing directory; COPY_ATTRIBUTES keeps last-modified times,
        // so the grid keeps the source's newest-first order.
        for (File image : new File(System.getProperty("screenshots")).listFiles()) {
            Files.copy(image.toPath(), new File(app.folder, image.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
        RecyclerView grid = app.open();
        System.out.println(grid.getAdapter().getItemCount() + " cells");
        // Only cells the RecyclerView has laid out are children, so this may cover fewer than the
        // printed count.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView image = grid.getChildAt(i).findViewById(R.id.image);
            ScreenshotGalleryActivityTest.waitForImage(image);
            System.out.println(grid.getChildViewHolder(grid.getChildAt(i))
                    + (image.getDrawable() != null ? " thumbnail loaded" : " no thumbnail"));
        }
    }
}
