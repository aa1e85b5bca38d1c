/*
 * Turns the library's song list into a picker for tracks to add. onResume enters multi select.
 * Taps go through onItemClick to toggleTrackChecked, the select-all box goes to OnClickAllCheck,
 * and the done button goes to confirmSelection. All of these share the mIsChecked flags on the
 * tracks from getTrackList, plus the selectedCount and multiSelectMode fields. Long clicks on the
 * list stay off from enterMultiSelect until confirmSelection.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.songs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.songs.SongsFragment;
import com.lge.media.lgbluetoothremote2015.media.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Song list used to pick tracks to add. The limits match the genre version: 500 in total, or 30
 * including the player queue with jukebox on. Adding and finishing only happen while the library's
 * song tab (position 2) is the current one.
 */
public class SongsAddFragment extends SongsFragment {

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    @BindView(R.id.layout_multi_jukebox_add)
    View layoutMultiJukeBoxAdd;

    //#########################################################
    // variable
    //#########################################################
    @BindView(R.id.check_all_item)
    CheckBox checkAllItem;
    @BindView(R.id.txt_num_check_item)
    TextView txtViewNumCheckItem;

    /**
     * toggleTrackChecked and OnClickAllCheck move this count, and confirmSelection zeroes it off
     * the song tab. onItemClick and isLimitReached count the mIsChecked flags instead.
     */
    private int selectedCount = 0;


    /**
     * Lets enterMultiSelect run once per session. confirmSelection clears it.
     */
    boolean multiSelectMode;

    //////////////////////////////////////////////////
    // general
    //////////////////////////////////////////////////

    public static SongsAddFragment newInstance() {
        // Takes no arguments, because the song list is not tied to an id the way the genre picker
        // is.
        return new SongsAddFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Leaves this fragment with no menu items. onOptionsItemSelected returns false, so any
        // selection falls through to other handlers.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The bound views come from the layout the parent inflates, so binding has to follow
        // super.onCreateView.
        unbinder = ButterKnife.bind(this, view);

        // Starts the footer at zero picks with the singular label and the select-all box
        // unchecked.
        txtViewNumCheckItem.setText("0");
        txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, 0));
        checkAllItem.setChecked(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A second unbind would throw IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Multi select starts on resume only when the add state asks for it and the library shows
        // its song tab (position 2).
        if (MediaActivity.getLibraryAddState().active) {
            if (mActivityReference != null && mActivityReference.get().getMusicLibraryFragment().getCurrentTabPosition() == 2)
                enterMultiSelect();
        }
    }

    public void enterMultiSelect() {
        if (multiSelectMode)
            return;
        // The flag is set first, so later calls return at the guard.
        multiSelectMode = true;
        getActionModeAdapter().setActionMode(true);
        layoutMultiJukeBoxAdd.setVisibility(View.VISIBLE);
        // Long clicks are turned off while the multi select bar shows. confirmSelection turns them
        // back on.
        mListView.getWrappedList().setLongClickable(false);
    }

    @Override
    public void toggleTrackChecked(int index) {
        // Flips the track's flag and moves selectedCount the same way. For example, 2 picks plus
        // one newly checked track gives 3. An index outside the list makes get throw.
        List<Track> items = getTrackList();
        if (items != null) {
            Track item = items.get(index);
            if (item != null) {
                item.mIsChecked = !item.mIsChecked;
                selectedCount = item.mIsChecked ? (selectedCount + 1) : (selectedCount - 1);
                getActionModeAdapter().notifyDataSetChanged();
            }
        }
    }

    public void confirmSelection() {
        // With multi select off, nothing happens, and long clicks are not restored either.
        if (multiSelectMode) {
            getActionModeAdapter().setActionMode(false);
            multiSelectMode = false;
            layoutMultiJukeBoxAdd.setVisibility(View.GONE);

            List<Track> selectedItems = getCheckedTracks();
            if (mActivityReference != null && mActivityReference.get() != null) {
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    // Only on the song tab are the tracks added and the screen finished with result
                    // -1. On other tabs the picks are unmarked and the screen stays open.
                    if (mActivityReference.get().getMusicLibraryFragment() != null && mActivityReference.get().getMusicLibraryFragment().getCurrentTabPosition() == 2) {
                        MediaActivity.addTracks(selectedItems);
                        mActivityReference.get().setResult(-1);
                        mActivityReference.get().finish();
                    } else {
                        for (Track item : selectedItems) {
                            item.mIsChecked = false;
                        }
                        selectedCount = 0;
                    }

                } else if (mActivityReference.get().getMusicLibraryFragment() != null && mActivityReference.get().getMusicLibraryFragment().getCurrentTabPosition() == 2) {
                    mActivityReference.get().finish();
                }
            }
            // Turns long clicks back on whenever multi select was on, even when the activity
            // reference is empty.
            mListView.getWrappedList().setLongClickable(true);
        }
    }

    @OnClick
    public void OnClickAllCheck() {
        // isLimitReached picks the direction: clear every track, or mark unchecked tracks in order
        // until a limit stops the loop. Example outside jukebox mode: starting from 0 picks, a
        // list of 600 gets 500 checked, then the warning shows.
        boolean isCheckingAlready = isLimitReached();
        List<Track> items = getTrackList();
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (items != null && !items.isEmpty()) {
            for (Track item : items) {
                if (isCheckingAlready) {
                    if (item.mIsChecked)
                        selectedCount--;
                    item.mIsChecked = false;
                } else {
                    if (!item.mIsChecked) {
                        if (MediaActivity.isMultiJukeBoxMode() && btService != null && btService.getConnectedDeviceInfo() != null) {
                            int playlistCount = btService.getConnectedDeviceInfo().getPlaylistSize();
                            // Example: with a playlist size of 10 and no picks, 20 tracks are
                            // checked. Then 20 + 10 = 30 shows the toast and breaks the loop.
                            if (selectedCount + playlistCount >= 30) {
                                showToastMessage(getString(R.string.toast_caution_mjukebox_max_select_track, 30));
                                break;
                            }
                        }
                        if (selectedCount >= 500) {
                            showMaxSelectionWarning();
                            break;
                        } else {
                            item.mIsChecked = true;
                            selectedCount++;
                        }
                    }
                }
            }
            // The box reflects the direction taken, even when a limit ended the fill early.
            if (isCheckingAlready) {
                checkAllItem.setChecked(false);
            } else {
                checkAllItem.setChecked(true);
            }
            txtViewNumCheckItem.setText(String.valueOf(selectedCount));
            // Uses the plural label above 1 and the singular label for 0 and 1.
            if (selectedCount > 1) {
                txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs, selectedCount));
            } else {
                txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, selectedCount));
            }
            getActionModeAdapter().notifyDataSetChanged();
        }
    }

    @OnClick
    public void OnClickAddDone() {
        confirmSelection();
    }

    /**
     * check if selected item is max
     *
     * @return boolean
     */
    protected boolean isLimitReached() {
        List<Track> items = getTrackList();
        BTControllerService btService = MediaActivity.getBtControllerService();
        // This local hides the field, so the count is rebuilt from mIsChecked on each call. For
        // example, 3 of 3 tracks checked returns true at the third, and 2 of 3 returns false
        // outside jukebox mode.
        int selectedCount = 0;

        if (items != null) {
            for (Track item : items) {
                if (item.mIsChecked) {
                    selectedCount++;

                    if (btService != null && btService.getConnectedDeviceInfo() != null && MediaActivity.isMultiJukeBoxMode()) {
                        int playlistCount = btService.getConnectedDeviceInfo().getPlaylistSize();
                        if (selectedCount + playlistCount >= 30) {
                            return true;
                        }
                    }
                    if (selectedCount >= 500) {
                        return true;
                    } else if (selectedCount >= items.size())
                        return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In single select mode, the tapped track is added at once and the screen finishes with
        // result -1, with no limit check and no tab check.
        if (MediaActivity.getLibraryAddState().singleSelect) {
            List<Track> itemList = new ArrayList<>();
            itemList.add(getTrackList().get(position));
            if (!itemList.isEmpty() && mActivityReference != null && mActivityReference.get() != null) {
                MediaActivity.addTracks(itemList);
                mActivityReference.get().setResult(-1);
                mActivityReference.get().finish();
            }
        } else {
            BTControllerService btService = MediaActivity.getBtControllerService();
            if (getCheckedTracks() != null && getTrackList() != null) {
                // Jukebox example: with a playlist size of 26 and 4 picks, 30 refuses the new pick
                // with the toast. Unchecking a picked track is never refused.
                if (!getTrackList().get(position).mIsChecked && btService != null && btService.getConnectedDeviceInfo() != null && MediaActivity.isMultiJukeBoxMode()) {
                    int playlistCount = btService.getConnectedDeviceInfo().getPlaylistSize();
                    if (getCheckedTracks().size() + playlistCount >= 30) {
                        showToastMessage(getString(R.string.toast_caution_mjukebox_max_select_track, 30));
                    } else if (!getTrackList().get(position).mIsChecked && getCheckedTracks().size() >= 500) {
                        showMaxSelectionWarning();
                    } else {
                        toggleTrackChecked(position);
                    }
                } else {
                    // Outside jukebox mode, or for a track already checked, only the 500 cap can
                    // refuse the tap.
                    if (!getTrackList().get(position).mIsChecked && getCheckedTracks().size() >= 500) {
                        showMaxSelectionWarning();
                    } else {
                        toggleTrackChecked(position);
                    }
                }

                // Ticks the select-all box under the same tests isLimitReached makes, so the next
                // tap on the box clears the picks.
                if (btService != null && btService.getConnectedDeviceInfo() != null && MediaActivity.isMultiJukeBoxMode() && getCheckedTracks().size() + btService.getConnectedDeviceInfo().getPlaylistSize() >= 30) {
                    checkAllItem.setChecked(true);
                } else if (getCheckedTracks().size() >= 500 || (getCheckedTracks().size() == getTrackList().size())) {
                    checkAllItem.setChecked(true);
                } else {
                    checkAllItem.setChecked(false);
                }
                // The displayed count comes from getCheckedTracks rather than selectedCount.
                txtViewNumCheckItem.setText(String.valueOf(getCheckedTracks().size()));
                if (getCheckedTracks().size() > 1) {
                    txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs, getCheckedTracks().size()));
                } else {
                    txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, getCheckedTracks().size()));
                }
            }
        }

    }
}
