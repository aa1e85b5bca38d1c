package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.songs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.BaseActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.songs.SongsBaseFragment;
import com.lge.media.lgbluetoothremote2015.track.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Song list used to pick tracks to add. The limits match the genre version: 500 in total, or 30
 * including the player queue with jukebox on. Adding and finishing only happen when the layout
 * controller mode is 2.
 */
public class SongsAddFragment extends SongsBaseFragment {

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

    private int selectedCount = 0;


    boolean multiSelectMode;

    //////////////////////////////////////////////////
    // general
    //////////////////////////////////////////////////

    public static SongsAddFragment newInstance() {
        return new SongsAddFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is emptied, and onOptionsItemSelected below handles no item.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        txtViewNumCheckItem.setText("0");
        txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, 0));
        checkAllItem.setChecked(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Multi select starts on resume only when the add state asks for it and the layout
        // controller reports mode 2.
        if (BaseActivity.getAddState().multiSelect) {
            if (activityRef != null && activityRef.get().getLayoutController().getMode() == 2)
                enterMultiSelect();
        }
    }

    @Override
    public void enterMultiSelect() {
        if (multiSelectMode)
            return;
        multiSelectMode = true;
        getAdapter().setMultiSelect(true);
        layoutMultiJukeBoxAdd.setVisibility(View.VISIBLE);
        // Item clicks are turned off while the multi select bar shows. confirmSelection turns them
        // back on.
        setItemClickEnabled(false);
    }

    @Override
    public void toggleItem(int index) {
        List<SelectableItem> items = getItems();
        if (items != null) {
            SelectableItem item = items.get(index);
            if (item != null) {
                item.selected = !item.selected;
                // The count moves by one in the direction of the item's new state.
                selectedCount = item.selected ? (selectedCount + 1) : (selectedCount - 1);
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void confirmSelection() {
        if (multiSelectMode) {
            getAdapter().setMultiSelect(false);
            multiSelectMode = false;
            layoutMultiJukeBoxAdd.setVisibility(View.GONE);

            List<SelectableItem> selectedItems = getSelectedItems();
            if (activityRef != null && activityRef.get() != null) {
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    // Only mode 2 adds the tracks and finishes with result -1. In other modes the
                    // picks are unmarked and the screen stays open.
                    if (activityRef.get().getLayoutController() != null && activityRef.get().getLayoutController().getMode() == 2) {
                        BaseActivity.addTracks(selectedItems);
                        activityRef.get().setResult(-1);
                        activityRef.get().finish();
                    } else {
                        for (SelectableItem item : selectedItems) {
                            item.selected = false;
                        }
                    }

                } else if (activityRef.get().getLayoutController() != null && activityRef.get().getLayoutController().getMode() == 2) {
                    activityRef.get().finish();
                }
            }
            // Runs on every path out of multi select and restores the clicks turned off in
            // enterMultiSelect.
            setItemClickEnabled(true);
        }
    }

    @OnClick
    public void OnClickAllCheck() {
        // isLimitReached picks the direction. True clears every item, false selects in list order
        // until a cap breaks the loop. Example: jukebox on, queue of 28: two items get selected,
        // then 2 + 28 = 30 shows the toast.
        boolean isCheckingAlready = isLimitReached();
        List<SelectableItem> items = getItems();
        BTControllerService btService = BaseActivity.getBtService();
        if (items != null && !items.isEmpty()) {
            for (SelectableItem item : items) {
                if (isCheckingAlready) {
                    if (item.selected)
                        selectedCount--;
                    item.selected = false;
                } else {
                    if (!item.selected) {
                        if (BaseActivity.isJukeBoxEnabled() && btService != null && btService.getPlayer() != null) {
                            int playlistCount = btService.getPlayer().getPlayerQueueCount();
                            // The queue counts against the jukebox cap together with the new
                            // selection.
                            if (selectedCount + playlistCount >= 30) {
                                showToast(getString(R.string.toast_caution_mjukebox_max_select_track, 30));
                                break;
                            }
                        }
                        if (selectedCount >= 500) {
                            showLimitWarning();
                            break;
                        } else {
                            item.selected = true;
                            selectedCount++;
                        }
                    }
                }
            }
            if (isCheckingAlready) {
                checkAllItem.setChecked(false);
            } else {
                checkAllItem.setChecked(true);
            }
            txtViewNumCheckItem.setText(String.valueOf(selectedCount));
            // The plural label is used only above 1, so 0 and 1 both read as singular.
            if (selectedCount > 1) {
                txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs, selectedCount));
            } else {
                txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, selectedCount));
            }
            getAdapter().notifyDataSetChanged();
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
    @Override
    protected boolean isLimitReached() {
        // Returns true when count plus queue reaches 30 with jukebox on, the count reaches 500, or
        // all items are selected. A null list or no selection gives false.
        List<SelectableItem> items = getItems();
        BTControllerService btService = BaseActivity.getBtService();
        // This local shadows the field and leaves it untouched.
        int selectedCount = 0;

        if (items != null) {
            for (SelectableItem item : items) {
                if (item.selected) {
                    selectedCount++;

                    if (btService != null && btService.getPlayer() != null && BaseActivity.isJukeBoxEnabled()) {
                        int playlistCount = btService.getPlayer().getPlayerQueueCount();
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
    public void onItemClicked(int position) {
        // Single select adds the tapped song at once and finishes the activity.
        if (BaseActivity.getAddState().singleSelect) {
            List<SelectableItem> itemList = new ArrayList<>();
            itemList.add(getItems().get(position));
            if (!itemList.isEmpty() && activityRef != null && activityRef.get() != null) {
                BaseActivity.addTracks(itemList);
                activityRef.get().setResult(-1);
                activityRef.get().finish();
            }
        } else {
            BTControllerService btService = BaseActivity.getBtService();
            if (getSelectedItems() != null && getItems() != null) {
                // Caps are checked only when selecting. Deselecting always goes through.
                if (!getItems().get(position).selected && btService != null && btService.getPlayer() != null && BaseActivity.isJukeBoxEnabled()) {
                    int playlistCount = btService.getPlayer().getPlayerQueueCount();
                    if (getSelectedItems().size() + playlistCount >= 30) {
                        showToast(getString(R.string.toast_caution_mjukebox_max_select_track, 30));
                    } else if (!getItems().get(position).selected && getSelectedItems().size() >= 500) {
                        showLimitWarning();
                    } else {
                        toggleItem(position);
                    }
                } else {
                    if (!getItems().get(position).selected && getSelectedItems().size() >= 500) {
                        showLimitWarning();
                    } else {
                        toggleItem(position);
                    }
                }

                // The box mirrors isLimitReached, so the next tap on it clears the selection
                // rather than extending it.
                if (btService != null && btService.getPlayer() != null && BaseActivity.isJukeBoxEnabled() && getSelectedItems().size() + btService.getPlayer().getPlayerQueueCount() >= 30) {
                    checkAllItem.setChecked(true);
                } else if (getSelectedItems().size() >= 500 || (getSelectedItems().size() == getItems().size())) {
                    checkAllItem.setChecked(true);
                } else {
                    checkAllItem.setChecked(false);
                }
                txtViewNumCheckItem.setText(String.valueOf(getSelectedItems().size()));
                if (getSelectedItems().size() > 1) {
                    txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs, getSelectedItems().size()));
                } else {
                    txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, getSelectedItems().size()));
                }
            }
        }

    }
}
