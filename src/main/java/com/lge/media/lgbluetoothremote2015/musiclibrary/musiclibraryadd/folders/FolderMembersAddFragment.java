/*
 * Shows the audio files that sit directly in one folder as a checkable list and passes the chosen
 * tracks on to MediaActivity. newInstance packs the folder name, path and cover art into arguments
 * that onCreate reads. onCreateLoader then queries MediaStore for music whose path contains the
 * folder path, and onLoadFinished drops files in subfolders and refills items for the adapter. The
 * selection counter is shared by the check-all handler, toggleTrackChecked and removeMissingItems,
 * while onItemClick counts getCheckedTracks directly. onResume enters selection mode when the
 * library-add state is active, and the done button leaves it through commitSelection.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.folders;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.ActionModeAdapter;
import com.lge.media.lgbluetoothremote2015.HighlightAdapter;
import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.musiccover.RemotePlaylistAdapter;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.Utils.CoverArt;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.widget.cursorloader.AlbumArtCursorLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists audio files directly inside one folder and lets the user check them. Checked items go to
 * MediaActivity.addTracks, and the activity finishes with RESULT_OK.
 */
public class FolderMembersAddFragment extends MediaActionModeFragment {

    /**
     * getTrack reads these columns, and onLoadFinished filters on DATA.
     */
    protected static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE
    };
    /**
     * Set in onCreateView; onDestroyView unbinds it, which nulls the four bound view fields until
     * the next onCreateView.
     */
    Unbinder unbinder;
    @BindView(android.R.id.list)
    ListView listView;
    @BindView(R.id.layout_multi_jukebox_add)
    View layoutMultiJukeBoxAdd;
    @BindView(R.id.check_all_item)
    CheckBox checkAllItem;
    @BindView(R.id.txt_num_check_item)
    TextView txtViewNumCheckItem;
    private String dirName = null;
    /**
     * Used twice: inside the LIKE filter of the query, and in onLoadFinished to cut each file path
     * down to the part below the folder.
     */
    private String filePath = null;
    /**
     * Created once in onCreate and handed to the adapter in onCreateView; after that it is only
     * cleared, refilled or trimmed in place, never reassigned.
     */
    private List<Track> items;
    /**
     * URI string for the empty view's header art; null loads the header with a null URI.
     */
    private String coverArt = null;
    private RemotePlaylistAdapter adapter = null;
    /**
     * Must equal the number of checked items. Anything that flips item.mIsChecked has to adjust it.
     */
    private int selectedCount = 0;
    private View emptyView;
    /**
     * Guards enterSelectionMode and commitSelection so each runs at most once per round of
     * selection.
     */
    boolean selectionMode;

    public static FolderMembersAddFragment newInstance(String dirName, String filepath, int songCount, String imageUri) {
        FolderMembersAddFragment fragment = new FolderMembersAddFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DIRNAME", dirName);
        bundle.putString("FILEPATH", filepath);
        bundle.putInt("SONGCOUNT", songCount);
        bundle.putString("COVERART", imageUri);
        fragment.setArguments(bundle);
        return fragment;
    }

    @OnClick(R.id.btn_done)
    public void OnClickAddDone() {
        commitSelection();
    }

    /**
     * The direction comes from isSelectionLimitReached: if a limit or a full selection is reached,
     * every item is unchecked; otherwise unchecked items are checked in list order until a cap
     * stops the loop. Example: in multi-jukebox mode with 25 tracks already on the device, checks
     * go on while selectedCount + 25 < 30. The loop checks five items, then at selectedCount 5 the
     * sum is 30 and the toast stops it.
     */
    @OnClick(R.id.check_all_item)
    public void OnClickAllCheck() {
        boolean allCheck = isSelectionLimitReached();

        List<Track> items;
        items = getTrackList();
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (items == null || items.isEmpty()) {
            return;
        }
        for (Track item : items) {
            if (allCheck) {
                if (item.mIsChecked) {
                    selectedCount--;
                }
                item.mIsChecked = false;
            } else {
                if (!item.mIsChecked) {
                    // Caps are tested before each item is checked, so items checked earlier in the
                    // loop stay checked when a cap breaks it.
                    if (MediaActivity.isMultiJukeBoxMode() && btControllerService != null && btControllerService.getConnectedDeviceInfo() != null && selectedCount + btControllerService.getConnectedDeviceInfo().getPlaylistSize() >= 30) {
                        showToastMessage(getString(R.string.toast_caution_mjukebox_max_select_track, 30));
                        break;
                    }
                    if (selectedCount >= 500) {
                        showMaxSelectionWarning();
                        break;
                    }
                    item.mIsChecked = true;
                    selectedCount++;
                }

            }
        }
        // The box follows the chosen direction, not the final count, so it shows checked even when
        // a cap stopped the loop partway.
        if (allCheck) {
            checkAllItem.setChecked(false);
        } else {
            checkAllItem.setChecked(true);
        }
        txtViewNumCheckItem.setText(String.valueOf(selectedCount));
        // Plural label for more than one selected, singular label for zero or one.
        if(selectedCount > 1){
            txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs,selectedCount));
        }else{
            txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song,selectedCount));
        }
        getActionModeAdapter().notifyDataSetChanged();
    }

    /**
     * Runs after every load. Registering the view with the ListView lets the list show it only
     * while the adapter has no rows.
     */
    private void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (listView != null) {
            listView.setEmptyView(emptyView);
        }
        if (emptyView != null) {
            ImageView headerBackground = (ImageView) emptyView.findViewById(R.id.header_background);
            CoverArt.loadHeaderArt(getActivity(), headerBackground, coverArt != null ? Uri.parse(coverArt) : null);
            emptyView.findViewById(R.id.empty_view_footer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection;
        String[] selectionArgs;
        // With a library-add source set, a path must contain both the folder path and that source.
        // IS_MUSIC <> 0 keeps music only. The LIKE patterns match anywhere in the path, so files
        // in subfolders come back too and are filtered in onLoadFinished.
        if (MediaActivity.getLibraryAddState().source != null) {
            selection = MediaStore.Audio.Media.IS_MUSIC + " <>? AND " +
                    MediaStore.Audio.Media.DATA + " like ? AND " +
                    MediaStore.Audio.Media.DATA + " like ?";
            selectionArgs = new String[]{
                    "0",
                    "%" + filePath + "%",
                    "%" + MediaActivity.getLibraryAddState().source + "%",
            };
        } else {
            selection = MediaStore.Audio.Media.IS_MUSIC + " <>? AND " +
                    MediaStore.Audio.Media.DATA + " like ?";
            selectionArgs = new String[]{
                    "0",
                    "%" + filePath + "%",
            };
        }

        return new AlbumArtCursorLoader(mActivityReference.get(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, selectionArgs,
                MediaStore.Audio.Media.DATA + " ASC","album_id");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // A finished load means media was readable, so the list layout replaces the permission
        // prompt.
        if (fullLayout != null && permissionView != null) {
            fullLayout.setVisibility(View.VISIBLE);
            permissionView.setVisibility(View.GONE);
        }

        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            // The list is cleared on every non-null result. A null cursor leaves earlier
            // items in place.
            items.clear();
            selectedCount = 0;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    String path = cursor.getString(columnIndex);
                    // filePath is expected to end with '/'. With '/m/r/', the path '/m/r/a.mp3'
                    // leaves 'a.mp3' and is kept, while '/m/r/x/b.mp3' leaves 'x/b.mp3' and is
                    // dropped. Without the trailing slash every remainder starts with '/', and no
                    // file is kept.
                    String names = path.substring(path.indexOf(filePath) + filePath.length());
                    int slashIndex = names.indexOf("/");

                    // only files directly inside the folder, not in subfolders
                    if (slashIndex == -1) {
                        items.add(getTrack(cursor));
                    }
                    cursor.moveToNext();
                }
            }
        }
        // Runs for a null cursor as well, so the progress bar is hidden and the empty view is set
        // up either way.
        adapter.notifyDataSetChanged();

        setForceProgressBarVisibility(false);
        showEmptyView();
    }

    @Override
    protected HighlightAdapter getHighlightAdapter() {
        return adapter;
    }

    @Override
    protected Track getTrack(Cursor cursor) {
        // Indexes are looked up by name on every call, so the order of columns in the cursor does
        // not matter.
        final int COLUMN_ID = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        final int COLUMN_TITLE = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        final int COLUMN_ARTIST = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        final int COLUMN_ALBUM = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        final int COLUMN_DURATION = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        final int COLUMN_ALBUM_ID = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        final int COLUMN_FILE_PATH = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        final int COLUMN_FILE_SIZE = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
        final int COLUMN_MIME_TYPE = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
        final int COLUMN_ALBUM_ART = cursor.getColumnIndex("album_art");

        return new Track(
                cursor.getLong(COLUMN_ID),
                cursor.getString(COLUMN_TITLE),
                cursor.getString(COLUMN_ALBUM),
                Uri.parse(cursor.getString(COLUMN_ALBUM_ART)),
                cursor.getString(COLUMN_ARTIST),
                cursor.getLong(COLUMN_DURATION),
                cursor.getLong(COLUMN_ALBUM_ID),
                Uri.parse(cursor.getString(COLUMN_FILE_PATH)),
                cursor.getLong(COLUMN_FILE_SIZE),
                cursor.getString(COLUMN_MIME_TYPE));
    }

    protected void setLongClickEnabled(boolean enabled) {
        if (listView != null) {
            listView.setLongClickable(enabled);
        }
    }

    /**
     * Shows the add bar and turns off long clicks while selecting; commitSelection undoes all
     * three steps.
     */
    public void enterSelectionMode() {
        if (selectionMode) {
            return;
        }

        selectionMode = true;
        getActionModeAdapter().setActionMode(true);
        layoutMultiJukeBoxAdd.setVisibility(View.VISIBLE);
        setLongClickEnabled(false);
    }

    /**
     * Flips one item and moves selectedCount by one to match. No cap is checked here, because
     * onItemClick tests the caps before calling it. position must be a valid index into items.
     */
    @Override
    public void toggleTrackChecked(int position) {
        List<Track> items = getTrackList();
        if (items == null) {
            return;
        }
        Track item = items.get(position);
        if (item != null) {
            item.mIsChecked = !item.mIsChecked;

            if(item.mIsChecked) {
                selectedCount++;
            }else{
                selectedCount--;
            }
            getActionModeAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Checked tracks are handed over and RESULT_OK is set only when at least one is checked. The
     * activity finishes either way, so finishing with nothing checked leaves the activity's
     * default result.
     */
    public void commitSelection() {
        if (!selectionMode) {
            return;
        }

        getActionModeAdapter().setActionMode(false);
        selectionMode = false;
        layoutMultiJukeBoxAdd.setVisibility(View.GONE);
        List<Track> checkedItems = getCheckedTracks();
        if (mActivityReference != null && mActivityReference.get() != null) {
            if (checkedItems != null && !checkedItems.isEmpty()) {
                MediaActivity.addTracks(checkedItems);
                mActivityReference.get().setResult(Activity.RESULT_OK);
            }
            mActivityReference.get().finish();
        }
        setLongClickEnabled(true);
    }

    /**
     * Counts checked items in list order and returns true as soon as the count reaches the
     * multi-jukebox cap (device playlist size + count >= 30), 500, or the list size. For example,
     * three items that are all checked return true on the third. An empty list, or one with
     * nothing checked, returns false.
     */
    protected boolean isSelectionLimitReached() {
        BTControllerService service = MediaActivity.getBtControllerService();
        List<Track> selectedItems = getTrackList();

        if (selectedItems != null) {
            int count = 0;
            for (Track mediaItem : selectedItems) {
                if (mediaItem.mIsChecked) {
                    count++;
                    if (service != null && (service.getConnectedDeviceInfo() != null && MediaActivity.isMultiJukeBoxMode() && service.getConnectedDeviceInfo().getPlaylistSize() + count >= 30) || count >= 500 || count >= selectedItems.size()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public List<Track> getTrackList() {
        return items;
    }

    @Override
    protected ActionModeAdapter getActionModeAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(dirName);
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
        }
    }

    /**
     * Arguments must come from newInstance, since getArguments is read without a null check. items
     * is created here so that it exists before onCreateView gives it to the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        dirName = args.getString("DIRNAME");
        filePath = args.getString("FILEPATH");
        coverArt = args.getString("COVERART");
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media_list, container, false);
        // Binding has to come first: listView, checkAllItem and txtViewNumCheckItem are used
        // below.
        unbinder = ButterKnife.bind(this, v);
        emptyView = v.findViewById(android.R.id.empty);
        adapter = new RemotePlaylistAdapter(mActivityReference.get(), items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The ListView does not save its own state; contents come back from the next load instead.
        listView.setSaveEnabled(false);

        fullLayout = v.findViewById(R.id.full_layout);
        permissionView = v.findViewById(R.id.permission_view);

        TextView guide = (TextView) v.findViewById(R.id.go_to_permission_settings_text);
        SpannableString link = new SpannableString(getString(R.string.permission_setting));
        // Tapping the link opens this app's details page in system settings, where the media
        // permission can be granted.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null)));
            }
        };

        link.setSpan(clickableSpan, 0, link.length(), 0);
        link.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.permission_setting_text)), 0, link.length(), 0);
        guide.setMovementMethod(LinkMovementMethod.getInstance());
        guide.setText(link, TextView.BufferType.SPANNABLE);

        // Only the on-screen counter and the box are reset here; selectedCount and the items'
        // checked flags are left as they are.
        txtViewNumCheckItem.setText("0");
        txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song,0));
        checkAllItem.setChecked(false);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Single-select mode hands over the tapped track at once and finishes without entering the
        // checking flow.
        if (MediaActivity.getLibraryAddState().singleSelect) {
            List<Track> selectedItems = new ArrayList<>();

            selectedItems.add(getTrackList().get(position));
            if (selectedItems != null && !selectedItems.isEmpty() && mActivityReference != null && mActivityReference.get() != null) {
                MediaActivity.addTracks(selectedItems);
                mActivityReference.get().setResult(Activity.RESULT_OK);
                mActivityReference.get().finish();
            }
        } else {
            BTControllerService service = MediaActivity.getBtControllerService();
            if (getCheckedTracks() == null || getTrackList() == null) {
                return;
            }

            // Only checking a new item is capped, so unchecking always goes through. Example: 25
            // tracks on the device and 5 checked gives 30, and the tap is refused with a toast.
            if (!getTrackList().get(position).mIsChecked && service != null && (service.getConnectedDeviceInfo() != null && MediaActivity.isMultiJukeBoxMode() && getCheckedTracks().size() + service.getConnectedDeviceInfo().getPlaylistSize() >= 30)) {
                showToastMessage(getString(R.string.toast_caution_mjukebox_max_select_track, 30));
            } else if (!getTrackList().get(position).mIsChecked && getCheckedTracks().size() >= 500) {
                showMaxSelectionWarning();
            } else {
                toggleTrackChecked(position);
            }

            // Mirrors isSelectionLimitReached, so that when the box shows checked, the next press
            // of it unchecks everything.
            if ((service != null && service.getConnectedDeviceInfo() != null && MediaActivity.isMultiJukeBoxMode() && getCheckedTracks().size() + service.getConnectedDeviceInfo().getPlaylistSize() >= 30) || getCheckedTracks().size() >= 500 || getCheckedTracks().size() == getTrackList().size()) {
                checkAllItem.setChecked(true);
            } else {
                checkAllItem.setChecked(false);
            }

            txtViewNumCheckItem.setText(String.valueOf(getCheckedTracks().size()));
            if(getCheckedTracks().size() > 1){
                txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs,getCheckedTracks().size()));
            }else{
                txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song,getCheckedTracks().size()));
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selection mode starts on every resume while the library-add state is active;
        // enterSelectionMode ignores repeat calls.
        if (MediaActivity.getLibraryAddState().active) {
            enterSelectionMode();
        }
    }

    @Override
    public void onStop() {
        if (adapter != null) {
            // The adapter's album-art map is emptied whenever the fragment stops.
            adapter.clearAlbumArtMap();
        }
        super.onStop();
    }

    protected void removeMissingItems() {
        // After a removal the next item shifts into index i, so i is stepped back to test it. For
        // example, with [a, b missing, c], b is removed at 1, i returns to 0, and c is then tested
        // at index 1. A removed checked item also lowers selectedCount.
        for (int i = 0; i < items.size(); i++) {
            File file = new File(items.get(i).getDataPathStr());
            if (!file.exists()) {
                if (items.get(i).mIsChecked) {
                    selectedCount--;
                }
                items.remove(i);
                i--;
            }
        }

        // After removals the highlight is set again from the playback service's current track
        // index.
        int position = MediaPlayService.getCurrentTrackIndex();

        highlightTrackItem(position);
        adapter.notifyDataSetChanged();
    }
}
