/*
 * Builds each playlist row from the list it was handed, recycling convertView and looking up every
 * child view by id on each call. Highlighting and owner names are read live from the connected
 * device. A row is highlighted when its position equals the device's current track index. Its
 * subtitle is the name of the playlist user whose address matches the item's owner. Edit mode
 * swaps which controls show, and the fragment is the click listener for every overflow button.
 */
package com.lge.media.lgbluetoothremote2015.device.multijukebox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.CoverArt;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.List;

/**
 * The jukebox playlist's rows, as NowPlayingListAdapter draws the now playing list: the track the
 * speaker plays is highlighted; in edit mode each row has a check box and a drag handle, otherwise
 * its duration and an overflow menu that the fragment opens.
 */
public class MultiJukeBoxAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private final Context context;
    private final List<PlaylistItem> items;
    private final MultiJukeBoxFragment fragment;
    private final LayoutInflater inflater;
    /**
     * Read on each getView call; the list must be redrawn after a change for the rows to switch.
     */
    private boolean editMode;

    public MultiJukeBoxAdapter(Context context, List<PlaylistItem> items, MultiJukeBoxFragment fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PlaylistItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items move or are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_media_list, parent, false);
        PlaylistItem item = items.get(position);

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.list_item_check_box);
        TextView tvTitle = (TextView) v.findViewById(R.id.list_item_title);
        TextView tvOwner = (TextView) v.findViewById(R.id.list_item_subtitle);
        TextView tvDuration = (TextView) v.findViewById(R.id.list_item_desc);
        ImageButton btnOverflow = (ImageButton) v.findViewById(R.id.list_item_overflow_menu);
        ImageView dragSortHandle = (ImageView) v.findViewById(R.id.list_item_drag_sort_handle);
        CoverArt.loadCoverArt(context, (ImageView) v.findViewById(R.id.list_item_cover_art), null);

        BTControllerService service = MediaActivity.getBtControllerService();
        // Compares by row position, not by the item's own index field, so the highlight follows
        // whatever item sits at that row.
        boolean playing = service != null && service.getConnectedDeviceInfo() != null
                && service.getConnectedDeviceInfo().getCurrentTrackIndex() == position;
        tvTitle.setTextColor(context.getResources().getColor(playing ? R.color.playlist_title_highlight : R.color.playlist_title_normal));
        tvTitle.setText(item.title);
        tvOwner.setText(ownerName(item.ownerAddress));

        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(item.checked);
        // The check box and overflow button are made non-focusable so the row itself still takes
        // list clicks; the check box only displays item.checked.
        checkBox.setFocusable(false);
        checkBox.setClickable(false);
        dragSortHandle.setVisibility(editMode ? View.VISIBLE : View.GONE);
        tvDuration.setVisibility(editMode ? View.GONE : View.VISIBLE);
        tvDuration.setText(item.duration);
        btnOverflow.setVisibility(editMode ? View.GONE : View.VISIBLE);
        btnOverflow.setFocusable(false);
        // The position tag lets the fragment's single shared click handler tell which row's menu
        // was pressed.
        btnOverflow.setTag(R.id.TAG_MEDIA_LIST_POSITION, position);
        btnOverflow.setOnClickListener(fragment);
        return v;
    }

    /** The name the owning phone joined with, or its address when it has left. */
    private static String ownerName(String address) {
        BTControllerService service = MediaActivity.getBtControllerService();
        if (service != null && service.getConnectedDeviceInfo() != null) {
            // Addresses are matched case-insensitively and the first matching user wins; with no
            // service, no device or no match, the raw address is shown.
            for (int i = 0; i < service.getConnectedDeviceInfo().getUserCount(); i++) {
                PlaylistUser user = service.getConnectedDeviceInfo().getUser(i);
                if (user.address.equalsIgnoreCase(address)) {
                    return user.name;
                }
            }
        }
        return address;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
