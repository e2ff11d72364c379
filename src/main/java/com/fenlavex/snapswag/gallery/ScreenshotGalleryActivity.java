/*
 * Shows the screenshots in a three-column grid. On recreation the items saved in
 * onSaveInstanceState replace the fresh listing, so a file added meanwhile does not appear.
 */
package com.fenlavex.snapswag.gallery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public class ScreenshotGalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenshotGalleryAdapter adapter = new ScreenshotGalleryAdapter(this, Screenshots.getScreenshots());
        if (savedInstanceState != null) {
            adapter.restoreItems(savedInstanceState);
        }
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        List<Screenshots.Screenshot> items = ScreenshotGalleryAdapter.getItems();
        // Stored as an array because Screenshot is Serializable, so a Screenshot[] fits in the
        // Bundle; the list comes from the adapter's static getItems.
        outState.putSerializable("updatedItems", items.toArray(new Screenshots.Screenshot[items.size()]));
    }
}
