/*
 * Shows screenshots as a grid of square thumbnails and manages multi-select through a contextual
 * action bar. A tap opens a full-screen gallery over the paths of all screenshots, unless
 * something is already selected, in which case taps and long presses both toggle the tapped
 * position in selectedPositions. The first selection starts a support action mode, and later
 * changes invalidate it so onPrepareActionMode rebuilds the title and menu; ending the mode clears
 * the selection. The screenshot list lives in a static field, so every adapter instance and
 * getItems work on the same list.
 */
package com.fenlavex.snapswag.gallery;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlavex.snapswag.FullScreenImageGallery;
import com.fenlavex.snapswag.GalleryCallback;
import com.fenlavex.snapswag.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ScreenshotGalleryAdapter extends RecyclerView.Adapter<ScreenshotGalleryAdapter.PictureViewHolder> {

    /**
     * Static, so it is shared across instances. Constructing a new adapter replaces the list for
     * all of them.
     */
    private static List<Screenshots.Screenshot> items;
    private final Context context;
    /**
     * Holds adapter positions, not screenshots, so any change to the list's order or size
     * invalidates stored entries.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private boolean inActionMode = false;
    private ActionMode actionMode;

    ScreenshotGalleryAdapter(Context context, Screenshots.Screenshot[] items) {
        setHasStableIds(false);
        ScreenshotGalleryAdapter.items = new ArrayList<>(Arrays.asList(items));
        this.context = context;
    }

    public static List<Screenshots.Screenshot> getItems() {
        return items;
    }

    /**
     * Requires the context to be an AppCompatActivity. Once the mode exists, invalidating it
     * re-runs onPrepareActionMode, which refreshes the count and may end the mode. Otherwise a new
     * mode is started, and its onCreateActionMode sets inActionMode.
     */
    private void updateActionMode() {
        final AppCompatActivity activity = (AppCompatActivity) context;
        if (inActionMode && actionMode != null) {
            actionMode.invalidate();
        } else {
            actionMode = activity.startSupportActionMode(new ActionModeCallback());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ScreenshotGalleryAdapter.PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_picture, parent, false);
        return new PictureViewHolder(view);
    }

    /**
     * Expects a non-null bundle. The static list is refilled in place rather than reassigned, so
     * callers holding the list from getItems see the restored contents.
     */
    void restoreItems(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("updatedItems")) {
            Serializable serializable = savedInstanceState.getSerializable("updatedItems");
            if (serializable instanceof Screenshots.Screenshot[]) {
                items.clear();
                items.addAll(Arrays.asList((Screenshots.Screenshot[]) serializable));
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(final ScreenshotGalleryAdapter.PictureViewHolder holder, final int position) {
        holder.item = items.get(position);
        // Decodes each file to 512x512 and center-crops it, so thumbnails fill a square cell
        // whatever the screenshot's aspect ratio.
        Picasso.with(context).load(holder.item.file).resize(512, 512).centerCrop().into(holder.imageView);

        // Rebinding always re-derives the overlay from selectedPositions, which is how
        // notifyDataSetChanged clears or shows every overlay at once.
        holder.updateSelection(selectedPositions.contains(position));

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPositions.size() > 0) {
                    // While selecting, a tap toggles the selection like a long press
                    v.setHapticFeedbackEnabled(false);
                    // Haptics are switched off just for this call, so a tap that toggles selection
                    // does not vibrate like a real long press.
                    v.performLongClick();
                    v.setHapticFeedbackEnabled(true);
                } else {
                    ArrayList<String> paths = new ArrayList<>();
                    for (Screenshots.Screenshot item : items) {
                        paths.add(item.path);
                    }

                    // The gallery receives every path plus the tapped index, so it opens on the
                    // tapped screenshot and can page through the rest.
                    Intent intent = new Intent(context, FullScreenImageGallery.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("KEY_IMAGES", paths);
                    bundle.putInt("KEY_POSITION", position);
                    bundle.putString("KEY_TITLE", "Snapshots");
                    intent.putExtras(bundle);
                    FullScreenImageGallery.setGalleryCallback(new GalleryCallback());
                    context.startActivity(intent);
                }
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (holder.selected) {
                    if (selectedPositions.contains(position)) {
                        // Removes by index because position is an int; remove(position) would be
                        // taken as an index into selectedPositions rather than as the value.
                        selectedPositions.remove(selectedPositions.indexOf(position));
                    }
                } else {
                    selectedPositions.add(position);
                }
                // Runs after selectedPositions changes, so the action mode sees the new count, but
                // before the holder flips its own selected flag.
                updateActionMode();
                holder.updateSelection(!holder.selected);
                return true;
            }
        });
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final ImageView imageView;
        private boolean selected;
        private Screenshots.Screenshot item;

        PictureViewHolder(View view) {
            super(view);
            rootView = view;
            imageView = view.findViewById(R.id.image);
        }

        private void updateSelection(boolean select) {
            this.selected = select;
            rootView.findViewById(R.id.selector).setVisibility(select ? View.VISIBLE : View.GONE);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + item.title + "'";
        }
    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the selection and rebinding hides every overlay when the bar is dismissed,
            // whether by the user or by mode.finish().
            inActionMode = false;
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            inActionMode = true;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Menu item ids: 149 share, 148 delete, 150 select all
            if (item.getItemId() == 149) {
                // The share item is added only when exactly one item is selected, so index 0 is
                // that item.
                File file = items.get(selectedPositions.get(0)).file;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                context.startActivity(Intent.createChooser(share, context.getString(R.string.chooser_share_screenshot_title)));
            } else if (item.getItemId() == 148) {
                List<Screenshots.Screenshot> toRemove = new ArrayList<>();
                // Screenshots are gathered before any are removed, because removing by index
                // inside this loop would shift the positions still to be visited.
                for (Integer position : selectedPositions) {
                    items.get(position).file.delete();
                    toRemove.add(items.get(position));
                }

                List<String> deleteFilePaths = new ArrayList<>();
                for (Screenshots.Screenshot selected : toRemove) {
                    // Removes by object, so the order of removal does not matter.
                    items.remove(selected);
                    deleteFilePaths.add(selected.path);
                }

                // Passes the deleted paths to the media scanner so the system media index can
                // catch up with the removed files.
                MediaScannerConnection.scanFile(context, deleteFilePaths.toArray(new String[deleteFilePaths.size()]), null, null);

                notifyDataSetChanged();
                mode.finish();
            } else if (item.getItemId() == 150) {
                selectedPositions.clear();
                // Fills positions 0 to size-1, so with 3 items the selection becomes [0, 1, 2].
                // Invalidating then shows the title "3" and drops the share item.
                for (int i = 0; i < items.size(); i++) {
                    selectedPositions.add(i);
                }
                notifyDataSetChanged();
                mode.invalidate();
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int selectedCount = selectedPositions.size();

            // The title is the selection count as text, for example "2".
            mode.setTitle("" + selectedCount);

            if (selectedCount == 0) {
                // With nothing selected the mode ends itself, which through onDestroyActionMode
                // resets the selection and the overlays.
                mode.finish();
                return false;
            } else {
                // The menu is rebuilt on every prepare, so the share item appears or disappears as
                // the count moves to or away from one.
                menu.clear();

                if (selectedCount == 1) {
                    menu.add(Menu.NONE, 149, Menu.NONE, R.string.notification_action_share)
                            .setIcon(R.drawable.ic_share_white_24dp)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }

                menu.add(Menu.NONE, 148, Menu.NONE, R.string.notification_action_delete)
                        .setIcon(R.drawable.ic_delete_white_24dp)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.add(Menu.NONE, 150, Menu.NONE, R.string.action_select_all)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            return true;
        }
    }
}
