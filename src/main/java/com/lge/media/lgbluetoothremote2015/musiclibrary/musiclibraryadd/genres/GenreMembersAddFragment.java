/*
 * Adds a checkbox picking mode to the genre members list, used to choose tracks to add. Each pick
 * is stored in the Track's mIsChecked flag. onItemClick toggles one track through
 * toggleTrackChecked. OnClickAllCheck fills or clears the whole list. OnClickAddDone calls
 * confirmSelection, which passes the checked tracks to MediaActivity.addTracks and finishes the
 * host activity with result -1. Picks stop at 500 tracks. In multi jukebox mode with a connected
 * device, they also stop once the picks plus the device's playlist size reach 30. The bound views
 * exist only between onCreateView and onDestroyView.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.genres;

import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.lge.media.lgbluetoothremote2015.genres.members.GenreMembersFragment;
import com.lge.media.lgbluetoothremote2015.media.Track;

import java.util.ArrayList;
import java.util.List;

public class GenreMembersAddFragment extends GenreMembersFragment {

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    @BindView(R.id.layout_multi_jukebox_add)
    View layoutMultiJukeBoxAdd;
    @BindView(R.id.check_all_item)
    CheckBox checkAllItem;
    @BindView(R.id.txt_num_check_item)
    TextView txtViewNumCheckItem;

    /**
     * Kept up to date step by step by toggleTrackChecked and OnClickAllCheck. isLimitReached and
     * onItemClick count the selected items themselves instead.
     */
    private int selectedCount = 0;

    /**
     * Lets enterMultiSelect run its setup once per session. confirmSelection clears it.
     */
    boolean multiSelectMode;
    //////////////////////////////////////////////////
    // general
    //////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the fragment. The multiSelectMode guard in
        // enterMultiSelect keeps repeated calls from redoing the setup.
        if (MediaActivity.getLibraryAddState().active)
            enterMultiSelect();
    }

    /**
     * Declared to return the parent type, so the activity can hold the result of either factory in
     * one variable.
     */
    public static GenreMembersFragment newInstanceWithMembers(long id, String name, ArrayList<String> genreMembers) {
        GenreMembersAddFragment fragment = new GenreMembersAddFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("key_id", id);
        bundle.putString("key_name", name);
        bundle.putStringArrayList("genre_members", genreMembers);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static GenreMembersAddFragment newInstance(long id, String name) {
        GenreMembersAddFragment fragment = new GenreMembersAddFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("key_id", id);
        bundle.putString("key_name", name);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Binding has to follow super.onCreateView because the views live in the layout the parent
        // inflates. Until this line the three @BindView fields are null.
        unbinder = ButterKnife.bind(this, view);

        // Starts the footer at zero picks, with the singular accessibility label and the
        // select-all box unchecked.
        txtViewNumCheckItem.setText("0");
        txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, 0));
        checkAllItem.setChecked(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding throws IllegalStateException if unbind runs a second time.
        unbinder.unbind();
    }

    //////////////////////////////////////////////////
    // multiSelect
    //////////////////////////////////////////////////
    public void enterMultiSelect() {
        if (multiSelectMode)
            return;
        // The flag is set first, so any further call returns at the guard above.
        multiSelectMode = true;
        getActionModeAdapter().setActionMode(true);
        layoutMultiJukeBoxAdd.setVisibility(View.VISIBLE);
    }

    @Override
    public void toggleTrackChecked(int index) {
        // Flips the flag of the track at index and moves selectedCount one step the same way. For
        // example, a count of 3 and an unchecked track gives 4. An index outside the list makes
        // get throw. A null track is skipped.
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
        // Does nothing unless multi select is on. When nothing is checked, the activity still
        // finishes, but no result is set.
        if (multiSelectMode) {
            getActionModeAdapter().setActionMode(false);
            multiSelectMode = false;
            layoutMultiJukeBoxAdd.setVisibility(View.GONE);

            List<Track> selectedItems = getCheckedTracks();
            // The activity is reached through a reference whose get() may return null. In that
            // case nothing is added and nothing finishes.
            if (mActivityReference != null && mActivityReference.get() != null) {
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    MediaActivity.addTracks(selectedItems);
                    mActivityReference.get().setResult(-1);
                }
                mActivityReference.get().finish();
            }
        }
    }

    @OnClick
    public void OnClickAllCheck() {
        // isLimitReached picks the direction. When it returns true, every track is cleared.
        // Otherwise unchecked tracks are marked in list order until a limit breaks the loop.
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
                            // Example: with a playlist size of 25 and 4 picks, 29 is below 30, so
                            // a fifth track is checked. On the next track, 5 + 25 = 30 stops the
                            // loop with the toast. That leaves at most 30 minus the playlist size
                            // picks.
                            if (selectedCount + playlistCount >= 30) {
                                showToastMessage(getString(R.string.toast_caution_mjukebox_max_select_track, 30));
                                break;
                            }
                        }
                        // Checked before each new mark, so the loop stops after the 500th pick.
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
            // The box shows the direction taken. It is checked after a fill even when a limit cut
            // the fill short.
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
        BTControllerService btService = MediaActivity.getBtControllerService();
        List<Track> items = getTrackList();
        // This local hides the field, so the count is rebuilt from the mIsChecked flags on each
        // call. The method returns true as soon as the running count reaches a limit. Example:
        // with a playlist size of 28 in jukebox mode, the second checked track gives 30 and
        // returns true.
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
                    } else if (selectedCount >= items.size()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //////////////////////////////////////////////////
    // item select
    //////////////////////////////////////////////////
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In single select mode, one tap adds that track and finishes the screen with result -1,
        // without any limit check.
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
            // A tap that would check a track is refused at a limit. A tap on a track that is
            // already checked always unchecks it.
            if (getCheckedTracks() != null && getTrackList() != null) {
                // Jukebox example: with a playlist size of 27 and 3 picks, 3 + 27 = 30 shows the
                // toast and the track stays unchecked.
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
                    // Outside jukebox mode only the 500 cap applies.
                    if (!getTrackList().get(position).mIsChecked && getCheckedTracks().size() >= 500) {
                        showMaxSelectionWarning();
                    } else {
                        toggleTrackChecked(position);
                    }
                }

                // Ticks the select-all box when another pick would hit a limit or every track is
                // checked. These are the same tests isLimitReached makes, so the next tap on the
                // box clears the list.
                if (btService != null && btService.getConnectedDeviceInfo() != null && MediaActivity.isMultiJukeBoxMode() && getCheckedTracks().size() + btService.getConnectedDeviceInfo().getPlaylistSize() >= 30) {
                    checkAllItem.setChecked(true);
                } else if (getCheckedTracks().size() >= 500 || getCheckedTracks().size() == getTrackList().size()) {
                    checkAllItem.setChecked(true);
                } else {
                    checkAllItem.setChecked(false);
                }
                // The count shown here comes from getCheckedTracks, not from selectedCount.
                txtViewNumCheckItem.setText(String.valueOf(getCheckedTracks().size()));
                if (getCheckedTracks().size() > 1) {
                    txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs, getCheckedTracks().size()));
                } else {
                    txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, getCheckedTracks().size()));
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
