/*
 * Lists one artist's tracks from MediaStore and lets the user pick tracks to add. In single-select
 * mode, read from the shared library-add state, a tap adds that one track and closes the host
 * activity. Otherwise, taps toggle each Track's mIsChecked flag, with checkedCount kept alongside.
 * Checking stops at 500 tracks, or in multi-jukebox mode when the checked count plus the connected
 * device's playlist size reaches 30. The done button passes the checked tracks to
 * MediaActivity.addTracks, sets RESULT_OK and finishes. trackList is rebuilt each time the loader
 * delivers a cursor.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.artists;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.media.Artist;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.tracks.TracksAdapter;
import com.lge.media.lgbluetoothremote2015.widget.cursorloader.AlbumArtCursorLoader;

import java.util.ArrayList;
import java.util.List;

public class ArtistTracksAddFragment extends MediaActionModeFragment {
    protected static final String[] TRACK_PROJECTION;
    private Artist artist;
    @BindView(R.id.check_all_item)
    CheckBox checkAllItem;
    /**
     * Running count of checked tracks, moved in step with each mIsChecked change in
     * OnClickAllCheck and toggleTrackChecked; onItemClick counts through getCheckedTracks instead.
     */
    private int checkedCount = 0;
    private View emptyView;
    @BindView(android.R.id.list)
    ListView listView;
    @BindView(R.id.layout_multi_jukebox_add)
    View layoutMultiJukeBoxAdd;
    /**
     * Set by enterMultiSelectMode and cleared by confirmSelection; confirmSelection does nothing
     * while it is false.
     */
    boolean isMultiSelectMode;
    @BindView(R.id.txt_num_check_item)
    TextView txtViewNumCheckItem;
    private List<Track> trackList;
    Unbinder unbinder;

    static {
        // getTrack reads columns from this projection by name, so dropping one here makes
        // getColumnIndex return -1 there.
        TRACK_PROJECTION = new String[]{"_id", "track", "title", "duration", "artist", "album", "album_id", "artist_id", "_data", "_size", "mime_type"};
    }

    public static ArtistTracksAddFragment newInstance(Artist artist) {
        ArtistTracksAddFragment tracksAddFragment = new ArtistTracksAddFragment();
        Bundle b = new Bundle();
        b.putParcelable("key_artist", artist);
        tracksAddFragment.setArguments(b);
        return tracksAddFragment;
    }

    /**
     * Makes the empty placeholder visible and registers it with the list, which then shows it only
     * while the adapter has no rows.
     */
    protected void updateEmptyView() {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(0);
        }
        if (this.listView != null) {
            this.listView.setEmptyView(this.emptyView);
        }
    }

    @OnClick
    public void OnClickAddDone() {
        confirmSelection();
    }

    @OnClick
    public void OnClickAllCheck() {
        // If every track is checked or a limit is already hit, the button clears all checks;
        // otherwise it checks unchecked tracks in list order until a limit stops it.
        boolean removeAllSelection = isSelectionLimitReached();
        List<Track> results = getTrackList();
        BTControllerService controller = MediaActivity.getBtControllerService();
        if (results != null && !results.isEmpty()) {
            for (Track item : results) {
                if (removeAllSelection) {
                    if (item.mIsChecked) {
                        this.checkedCount--;
                    }
                    item.mIsChecked = false;
                } else if (!item.mIsChecked) {
                    // Example: the device playlist holds 25 and nothing is checked. Tracks are
                    // checked while checkedCount + 25 stays under 30, so five get checked, and the
                    // sixth unchecked one triggers the toast and stops the loop.
                    if (MediaActivity.isMultiJukeBoxMode() && controller != null && controller.getConnectedDeviceInfo() != null && this.checkedCount + controller.getConnectedDeviceInfo().getPlaylistSize() >= 30) {
                        showToastMessage(getString(R.string.toast_caution_mjukebox_max_select_track, new Object[]{Integer.valueOf(30)}));
                        break;
                    } else if (this.checkedCount >= 500) {
                        showMaxSelectionWarning();
                        break;
                    } else {
                        item.mIsChecked = true;
                        this.checkedCount++;
                    }
                }
            }
            if (removeAllSelection) {
                this.checkAllItem.setChecked(false);
            } else {
                this.checkAllItem.setChecked(true);
            }
            this.txtViewNumCheckItem.setText(String.valueOf(this.checkedCount));
            // Zero and one use the singular description string; two or more use the plural one.
            if (this.checkedCount > 1) {
                this.txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs, new Object[]{Integer.valueOf(this.checkedCount)}));
            } else {
                this.txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, new Object[]{Integer.valueOf(this.checkedCount)}));
            }
            getActionModeAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects only rows whose artist_id matches this artist, ordered by track number; artist
        // must already be set from the arguments in onCreate.
        return new AlbumArtCursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_PROJECTION, "artist_id=?", new String[]{Long.toString(this.artist.getMediaId())}, "track ASC", "album_id");
    }

    @Override
    protected Track getTrack(Cursor cursor) {
        int idColumn = cursor.getColumnIndex("_id");
        int titleColumn = cursor.getColumnIndex("title");
        int artistColumn = cursor.getColumnIndex("artist");
        int durationColumn = cursor.getColumnIndex("duration");
        int albumColumn = cursor.getColumnIndex("album_id");
        int fileUriColumn = cursor.getColumnIndex("_data");
        int sizeColumn = cursor.getColumnIndex("_size");
        int mimeTypeColumn = cursor.getColumnIndex("mime_type");
        // Besides the cursor columns, the artist's name and image from the Artist model are passed
        // in, as the album title and cover art. A null _data value would make Uri.parse throw.
        return new Track(cursor.getLong(idColumn), cursor.getString(titleColumn), this.artist.getTitle(), this.artist.getImage(), cursor.getString(artistColumn), cursor.getLong(durationColumn), cursor.getLong(albumColumn), Uri.parse(cursor.getString(fileUriColumn)), cursor.getLong(sizeColumn), cursor.getString(mimeTypeColumn));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // trackList, which every selection method reads through getTrackList, is replaced on each
        // cursor delivery after super has handled it.
        super.onLoadFinished(loader, data);
        this.trackList = updateTrackList();
        highlightTrackItem(MediaPlayService.getCurrentTrackIndex());
        updateEmptyView();
    }

    protected void setLongClickEnabled(boolean enabled) {
        if (this.listView != null) {
            this.listView.setLongClickable(enabled);
        }
    }

    public void enterMultiSelectMode() {
        // The guard stops repeat calls from onResume from redoing the switch; the first call turns
        // on check mode in the adapter and shows the add bar.
        if (!this.isMultiSelectMode) {
            this.isMultiSelectMode = true;
            getActionModeAdapter().setActionMode(true);
            this.layoutMultiJukeBoxAdd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void toggleTrackChecked(int position) {
        List<Track> tracks = getTrackList();
        if (tracks != null) {
            // position must be within trackList or get throws. Each flip moves checkedCount the
            // same way, so the count matches the flagged tracks as long as every change goes
            // through here or OnClickAllCheck.
            Track track = tracks.get(position);
            if (track != null) {
                track.mIsChecked = !track.mIsChecked;
                if (track.mIsChecked) {
                    this.checkedCount++;
                } else {
                    this.checkedCount--;
                }
                getActionModeAdapter().notifyDataSetChanged();
            }
        }
    }

    public void confirmSelection() {
        // Outside multi-select, nothing happens. Otherwise the mode is left first, and checked
        // tracks are added with RESULT_OK set only when at least one is checked; the host activity
        // is finished either way if it is still referenced.
        if (this.isMultiSelectMode) {
            getActionModeAdapter().setActionMode(false);
            this.isMultiSelectMode = false;
            this.layoutMultiJukeBoxAdd.setVisibility(View.GONE);
            List<Track> selectedTracks = getCheckedTracks();
            if (this.mActivityReference != null) {
                if (this.mActivityReference.get() != null) {
                    if (!(selectedTracks == null || selectedTracks.isEmpty())) {
                        MediaActivity.addTracks(selectedTracks);
                        this.mActivityReference.get().setResult(-1);
                    }
                    this.mActivityReference.get().finish();
                }
            }
        }
    }

    protected boolean isSelectionLimitReached() {
        // Counts checked tracks in list order and returns true at the first one that reaches 500,
        // reaches 30 together with the device playlist in multi-jukebox mode, or makes every track
        // checked. Example: three tracks, all checked, no device: the third check gives 3 >= 3 and
        // returns true. A null list or no checks gives false.
        int totalSelected = 0;
        BTControllerService controller = MediaActivity.getBtControllerService();
        List<Track> result = getTrackList();
        if (result != null) {
            for (Track item : result) {
                if (item.mIsChecked) {
                    totalSelected++;
                    if ((controller != null && controller.getConnectedDeviceInfo() != null && MediaActivity.isMultiJukeBoxMode() && controller.getConnectedDeviceInfo().getPlaylistSize() + totalSelected >= 30) || totalSelected >= 500) {
                        return true;
                    }
                    if (totalSelected >= result.size()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public List<Track> getTrackList() {
        return this.trackList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (this.artist != null) {
                // The literal "<unknown>" artist name is shown as the localized unknown-artist
                // string.
                actionBar.setTitle(this.artist.getTitle().equals("<unknown>") ? getString(R.string.artist_unknown) : this.artist.getTitle());
            }
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance stores the artist under this key; a fragment created without those arguments
        // fails here.
        this.artist = (Artist) getArguments().getParcelable("key_artist");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_list, container, false);
        // Binding must come before any bound field is touched: listView, checkAllItem and
        // txtViewNumCheckItem are null until ButterKnife.bind fills them.
        this.unbinder = ButterKnife.bind(this, rootView);
        this.emptyView = rootView.findViewById(android.R.id.empty);
        // The adapter starts with no cursor, and the fragment itself receives item clicks and long
        // clicks.
        this.mAdapter = new TracksAdapter(getActivity(), null, this);
        this.listView.setAdapter(this.mAdapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        // The ListView keeps no saved state of its own across recreation.
        this.listView.setSaveEnabled(false);
        this.fullLayout = rootView.findViewById(R.id.full_layout);
        this.permissionView = rootView.findViewById(R.id.permission_view);
        TextView goPermissionText = (TextView) rootView.findViewById(R.id.go_to_permission_settings_text);
        SpannableString spStr = new SpannableString(getString(R.string.permission_setting));
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the system app-details settings page for this package, where permissions
                // for this app can be changed.
                ArtistTracksAddFragment.this.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", ArtistTracksAddFragment.this.getActivity().getPackageName(), null)));
            }
        }, 0, spStr.length(), 0);
        spStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.permission_setting_text)), 0, spStr.length(), 0);
        goPermissionText.setMovementMethod(LinkMovementMethod.getInstance());
        goPermissionText.setText(spStr, TextView.BufferType.SPANNABLE);
        // The counter and check-all box start cleared for the new view; checkedCount itself is not
        // reset here.
        this.txtViewNumCheckItem.setText("0");
        this.txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, new Object[]{Integer.valueOf(0)}));
        this.checkAllItem.setChecked(false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views; a second unbind would throw, so this must run exactly once per
        // onCreateView.
        this.unbinder.unbind();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Single-select mode adds the tapped track at once and closes the screen, without touching
        // any check flags.
        if (MediaActivity.getLibraryAddState().singleSelect) {
            List<Track> selectedList = new ArrayList<>();
            selectedList.add(getTrackList().get(position));
            if (!selectedList.isEmpty() && this.mActivityReference != null && this.mActivityReference.get() != null) {
                MediaActivity.addTracks(selectedList);
                this.mActivityReference.get().setResult(-1);
                this.mActivityReference.get().finish();
                return;
            }
            return;
        }
        BTControllerService controller = MediaActivity.getBtControllerService();
        if (getCheckedTracks() != null && getTrackList() != null) {
            // Unchecking is always allowed. Checking requires the checked count plus the device
            // playlist to stay under 30 in multi-jukebox mode, and then the count to stay under
            // 500. Example: a playlist of 28 with one track checked gives 29, so the tap checks a
            // second track.
            if (getTrackList().get(position).mIsChecked || controller == null || controller.getConnectedDeviceInfo() == null || !MediaActivity.isMultiJukeBoxMode() || getCheckedTracks().size() + controller.getConnectedDeviceInfo().getPlaylistSize() < 30) {
                if (getTrackList().get(position).mIsChecked || getCheckedTracks().size() < 500) {
                    toggleTrackChecked(position);
                } else {
                    showMaxSelectionWarning();
                }
            } else {
                showToastMessage(getString(R.string.toast_caution_mjukebox_max_select_track, new Object[]{Integer.valueOf(30)}));
            }
            // Applies the same limits as isSelectionLimitReached, recomputed after the toggle. In
            // that example 2 + 28 = 30, so the check-all box turns on and its next tap clears
            // every check.
            if ((controller != null && controller.getConnectedDeviceInfo() != null && MediaActivity.isMultiJukeBoxMode() && getCheckedTracks().size() + controller.getConnectedDeviceInfo().getPlaylistSize() >= 30) || getCheckedTracks().size() >= 500 || getCheckedTracks().size() == getTrackList().size()) {
                this.checkAllItem.setChecked(true);
            } else {
                this.checkAllItem.setChecked(false);
            }
            this.txtViewNumCheckItem.setText(String.valueOf(getCheckedTracks().size()));
            if (getCheckedTracks().size() > 1) {
                this.txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs, new Object[]{Integer.valueOf(getCheckedTracks().size())}));
            } else {
                this.txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, new Object[]{Integer.valueOf(getCheckedTracks().size())}));
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Long presses are left unconsumed; selection is driven by taps and by the add-state check
        // in onResume.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                // No menu items are handled; every selection returns false so it passes on to
                // other handlers.
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Multi-select mode follows the shared add state: while that state is active, every resume
        // enters the mode, and a resume that finds it already on changes nothing.
        if (MediaActivity.getLibraryAddState().active) {
            enterMultiSelectMode();
        }
    }
}
