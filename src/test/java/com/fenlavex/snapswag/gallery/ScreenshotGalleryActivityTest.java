/*
 * Drives the screenshot grid under Robolectric against real PNG files written into the emulated
 * Pictures/Screenshots folder. Each test first calls start with file names, which creates the
 * files and opens the activity. Later lookups go through grid, which idles the main looper so the
 * RecyclerView has laid out its cells before view holders are fetched. The helpers cell, selector,
 * bar and menu read the state that long presses, taps and menu actions leave behind, and
 * waitForImage waits out Picasso's asynchronous loads.
 */
package com.fenlavex.snapswag.gallery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlavex.snapswag.FullScreenImageGallery;
import com.fenlavex.snapswag.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotGalleryActivityTest {

    /**
     * Package-visible so StartGallery can fill the same folder the activity lists.
     */
    final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
    private ActivityController<ScreenshotGalleryActivity> controller;

    /** Writes the screenshots, each newer than the last, wide and tall in turn; opens the launcher. */
    private RecyclerView start(String... names) throws Exception {
        // Index 0 gets /wide.png and a last-modified time of 1000000 ms, index 1 gets /tall.png
        // and 2000000, and so on, so the last name sorts first in the grid.
        for (int i = 0; i < names.length; i++) {
            // Created only inside the loop, so start() with no names leaves the folder absent,
            // which missingFolderGivesAnEmptyGrid depends on.
            folder.mkdirs();
            File file = new File(folder, names[i]);
            try (InputStream in = getClass().getResourceAsStream(i % 2 == 0 ? "/wide.png" : "/tall.png")) {
                Files.copy(in, file.toPath());
            }
            file.setLastModified(1000000L * (i + 1));
        }
        return open();
    }

    RecyclerView open() {
        // setup takes the activity through create, start, resume and visible before the grid is
        // read.
        controller = Robolectric.buildActivity(ScreenshotGalleryActivity.class).setup();
        return grid();
    }

    private RecyclerView grid() {
        shadowOf(getMainLooper()).idle();
        return (RecyclerView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Picasso delivers on the main looper after a short delay, so the looper is run until it has. */
    static void waitForImage(ImageView view) throws InterruptedException {
        // At most 100 rounds of 20 ms real sleep plus 250 ms of looper time; if nothing arrives it
        // returns quietly, leaving the drawable null for the caller to check.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static View cell(RecyclerView grid, int position) {
        // Needs the position to be laid out, since otherwise the lookup finds no holder.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int selector(RecyclerView grid, int position) {
        return cell(grid, position).findViewById(R.id.selector).getVisibility();
    }

    private ActionBarContextView bar() {
        return controller.get().findViewById(android.support.v7.appcompat.R.id.action_context_bar);
    }

    private Menu menu() {
        // Scans the context bar's children for the ActionMenuView that holds the action mode's
        // menu.
        for (int i = 0; ; i++) {
            if (bar().getChildAt(i) instanceof ActionMenuView) {
                return ((ActionMenuView) bar().getChildAt(i)).getMenu();
            }
        }
    }

    @Test
    public void gridShowsEveryScreenshotNewestFirstWithItsThumbnail() throws Exception {
        // old.png is written first, so new.png, the newer, comes first; cell 1 is old.png, drawn
        // from /wide.png.
        RecyclerView grid = start("old.png", "new.png");
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(grid.findViewHolderForAdapterPosition(0).toString().endsWith("'new.png'"));
        ImageView image = cell(grid, 1).findViewById(R.id.image);
        waitForImage(image);
        assertEquals(512, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void missingFolderGivesAnEmptyGrid() throws Exception {
        assertEquals(0, start().getAdapter().getItemCount());
    }

    @Test
    public void recreatingKeepsTheItemsAsTheyWere() throws Exception {
        start("a.png", "b.png");
        // Added after the state was saved; the count stays 2 because the saved items, not a new
        // listing, fill the recreated grid.
        new File(folder, "c.png").createNewFile();
        controller.recreate();
        assertEquals(2, grid().getAdapter().getItemCount());
    }

    @Test
    public void tappingACellOpensTheViewerOnIt() throws Exception {
        // tall.png is newer and takes cell 0, so cell 1 is wide.png; the viewer is built by hand
        // from the intent the tap started.
        cell(start("wide.png", "tall.png"), 1).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        FullScreenImageGallery gallery = Robolectric.buildActivity(FullScreenImageGallery.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = (ViewPager) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Snapshots", gallery.getSupportActionBar().getTitle());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ImageView page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge matches the pager's scroll offset is the one on screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = (ImageView) pager.getChildAt(i);
            }
        }
        waitForImage(page); // the tapped screenshot is the wide one
        assertTrue(page.getDrawable().getIntrinsicWidth() > page.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void longPressAndTapsSelectUntilTheLastIsDeselected() throws Exception {
        RecyclerView grid = start("a.png", "b.png", "c.png");
        // A long press starts selection with one cell; item 149 is present with one cell selected
        // and gone with two.
        cell(grid, 0).performLongClick();
        assertEquals(View.VISIBLE, selector(grid, 0));
        assertEquals("1", bar().getTitle().toString());
        Menu menu = menu();
        assertNotNull(menu.findItem(149));

        cell(grid, 1).performClick();
        assertEquals(View.VISIBLE, selector(grid, 1));
        assertEquals("2", bar().getTitle().toString());
        assertNull(menu.findItem(149));

        cell(grid, 1).performLongClick();
        assertEquals(View.GONE, selector(grid, 1));
        assertEquals("1", bar().getTitle().toString());
        // Deselecting the last cell ends the action mode, so the bar hides and every selector is
        // cleared.
        cell(grid, 0).performLongClick();
        grid = grid();
        assertEquals(View.GONE, bar().getVisibility());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, selector(grid, i));
        }
    }

    @Test
    public void shareSendsTheSelectedFileThroughAChooser() throws Exception {
        // Cell 1 is a.png, the older file, so the shared stream must point at it.
        cell(start("a.png", "b.png"), 1).performLongClick();
        menu().performIdentifierAction(149, 0);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(controller.get().getString(R.string.chooser_share_screenshot_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(folder, "a.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesTheSelectedFilesFromDiskAndGrid() throws Exception {
        RecyclerView grid = start("a.png", "b.png", "c.png");
        // With c.png at 0, b.png at 1 and a.png at 2, selecting 0 and 2 leaves only b.png once
        // view 148 is clicked.
        cell(grid, 0).performLongClick();
        cell(grid, 2).performClick();
        controller.get().findViewById(148).performClick();
        assertEquals(1, grid().getAdapter().getItemCount());
        for (String name : new String[] {"a.png", "c.png"}) {
            assertFalse(new File(folder, name).exists());
            // Each deleted path must also have been passed to the media scanner, which the shadow
            // records.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(folder, name).getPath()));
        }
        assertEquals(View.GONE, bar().getVisibility());
    }

    @Test
    public void selectAllSelectsEveryCellAndShowsTheCount() throws Exception {
        cell(start("a.png", "b.png", "c.png"), 0).performLongClick();
        // Menu action 150 selects all three, and with more than one cell selected item 149 is
        // absent again.
        menu().performIdentifierAction(150, 0);
        RecyclerView grid = grid();
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, selector(grid, i));
        }
        assertEquals("3", bar().getTitle().toString());
        assertNull(menu().findItem(149));
    }
}
