package com.lge.media.lgbluetoothremote2015.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.favorites.FavoritesTrack;
import com.lge.media.lgbluetoothremote2015.settings.device.RecordStorageSelectDialog;
import java.sql.SQLException;
import org.brickred.socialauth.android.SocialAuthAdapter;

public class PlaybackFragment extends MediaFragment {
    private SeekBar mSeekBar;
    private SeekBar mVolumeBar;

    private ImageButton mPlayPauseButton;
    private ImageButton mNextButton;
    private ImageButton mPrevButton;
    private ImageButton mShuffleButton;
    private ImageButton mRepeatButton;
    private ImageButton mPanelGotoPlaylist;
    private ImageButton mFavoriteButton;
    private ImageButton mAddToPlaylistButton;
    private ImageButton mShareButton;
    private ImageButton mMuteButton;
    private TextView mVolumeTextView;
    /**
     * Transport buttons are enabled only when a local track is loaded. Seek, playlist, favorite,
     * add and share stay enabled either way.
     */
    private void setBTLocalButtonStatus() {
        if (MediaPlayService.getCurrentTrack() != null) {
            mPlayPauseButton.setEnabled(true);
            mPrevButton.setEnabled(true);
            mNextButton.setEnabled(true);
            mRepeatButton.setEnabled(true);
            mShuffleButton.setEnabled(true);
        } else {
            mPlayPauseButton.setEnabled(false);
            mPrevButton.setEnabled(false);
            mNextButton.setEnabled(false);
            // Shuffle and repeat are reset to off and NONE before their buttons are disabled, so a
            // disabled button never shows a stale mode.
            changeShuffleRepeatState(false, MediaPlayService.Repeat.NONE);
            mRepeatButton.setEnabled(false);
            mShuffleButton.setEnabled(false);
        }
        mSeekBar.setEnabled(true);
        mPanelGotoPlaylist.setEnabled(true);
        mFavoriteButton.setEnabled(true);
        mAddToPlaylistButton.setEnabled(true);
        mShareButton.setEnabled(true);

        // With a device connected, volume controls follow the current function's feature 0. Mute
        // is disabled when extended feature 3 is supported. With no device, all volume controls
        // are enabled.
        BTControllerService mBTControllerService = MediaActivity.getBtControllerService();
        if (mBTControllerService != null && mBTControllerService.getConnectedDeviceInfo() != null) {
            int currentFunction = mBTControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex();
            if (mBTControllerService.getConnectedDeviceInfo().getSupportFeature(currentFunction, 0)) {
                mVolumeBar.setEnabled(true);
                if (mBTControllerService.getConnectedDeviceInfo().getSupportExtendedFeature(currentFunction, 3)) {
                    mMuteButton.setEnabled(false);
                } else {
                    mMuteButton.setEnabled(true);
                }
                mVolumeButtonLayout.setEnabled(true);
            } else {
                mVolumeBar.setEnabled(false);
                mMuteButton.setEnabled(false);
                mVolumeButtonLayout.setEnabled(false);
            }
        } else {
            mVolumeBar.setEnabled(true);
            mMuteButton.setEnabled(true);
            mVolumeButtonLayout.setEnabled(true);
        }
    }

    public static boolean mShareLoginFromSetting = false;

    public SocialAuthAdapter mSocialAuthAdapter;

    private DatabaseHelper mDatabaseHelper;
    private TextView mPanelTitleView;
    private TextView mPanelInfoView;
    private LinearLayout mFilecopyOverflowLayout;
    private LinearLayout mRecOverflowLayout;
    private LinearLayout mVolumeButtonLayout;


    private ImageButton mRecEditCueButton;
    private ImageButton mRecOneTrackButton;
    private ImageButton mRecAllTrackButton;
    private LinearLayout mPlaybackOverflowLayout;
    private ImageButton mMoreLikeThisButton;


    private TextView mPlayInfoTitleView;
    private TextView mPlayInfoTrackInfoView;
    private TextView mCurrentTimeView;
    private int mSelectedFileCopyType;

    private ImageButton mFilecopyCueButton;
    private ImageButton mFilecopyOneButton;
    private ImageButton mFilecopyFolderButton;
    private ImageButton mFilecopyAllButton;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 106:
                mShareLoginFromSetting = false;
                // Only selection 0 starts an authorization. Any other value closes the request
                // without action.
                switch (data.getExtras().getInt("selected_sns")) {
                    case 0:
                        mSocialAuthAdapter.authorize(mActivityReference.get(), SocialAuthAdapter.Provider.TWITTER);
                        break;
                }
                break;
            case 113:
                // A location of -1 means no storage was chosen. The pending recording or file copy
                // view is cleared instead of starting the operation.
                boolean isRec =data.getBooleanExtra("is_rec", false);
                int location = data.getIntExtra("select_location", -1);
                if(location == -1)
                {
                    if(isRec)
                    {
                        clearRecordingView();
                    }
                    else {
                        clearFileCopyView();
                        break;
                    }
                }
                else {
                    if(isRec)
                    {
                        deviceRecording(location);

                    }
                    else {
                        // The copy type comes from mSelectedFileCopyType, so it must be set before
                        // the storage dialog returns.
                        deviceFileCopy(mSelectedFileCopyType, location);

                    }
                }
                break;
            case 118:
                // The main app connect info is sent only when the returning screen asks for it.
                boolean isNeedMainAppRequest = data.getBooleanExtra("request_main_app_command", false);
                if(isNeedMainAppRequest)
                    sendMessageForAppConnectInfo();
                break;
        }
    }


    private void checkCurrentFunction()
    {
        setFunctionUI();
    }

    private boolean isFavoriteTrack() {
        SQLException sqlException;
        QueryBuilder<FavoritesTrack, Long> queryBuilder;
        boolean isFavoriteTrack = false;
        Track currentTrack = MediaPlayService.getCurrentTrack();
        // A missing track or path, or a failed query, counts as not favorite. The SQL error is
        // printed and not rethrown.
        if (currentTrack != null && currentTrack.getDataPath() != null) {
            try {
                queryBuilder = mDatabaseHelper.getFavoritesDao().queryBuilder();
                // SelectArg binds the path as a query argument, so quotes or other special
                // characters in a file path do not break the query.
                queryBuilder.where().eq("data", new SelectArg(currentTrack.getDataPath()));
                FavoritesTrack favoritesTrack = queryBuilder.queryForFirst();
                if (favoritesTrack != null) {
                    isFavoriteTrack = true;
                }
            } catch (SQLException e) {
                sqlException = e;
                sqlException.printStackTrace();
            }
        }
        return isFavoriteTrack;
    }


    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void updateVolumeUI() {
        BTControllerService mBTControllerService = MediaActivity.getBtControllerService();
        MediaPlayService mMediaPlayService = MediaActivity.getMediaPlayService();
        if (mMediaPlayService != null) {
            // The mute notification is sent on every call that has a play service, before either
            // the device or the local branch runs.
            mMediaPlayService.notifyMediaPlaybackMute();
            // Device volume is used only while a device is connected and the activity is not
            // initialising. Otherwise the local music stream drives the bar.
            if (mBTControllerService != null && mBTControllerService.getConnectedDeviceInfo() != null
                    && !MediaActivity.isInitProcess()) {
                if (mVolumeBar != null) {
                    mVolumeBar.setMax(mBTControllerService.getConnectedDeviceInfo().getMaxVolume());
                    mVolumeBar.setProgress(mBTControllerService.getConnectedDeviceInfo().getVolume());
                    if (mBTControllerService.getConnectedDeviceInfo()
                            .getSupportGeneralFeature(2)) {
                        mVolumeBar.setVisibility(View.VISIBLE);
                    } else {
                        mVolumeBar.setVisibility(View.GONE);
                    }
                }
                if (mVolumeTextView != null) {
                    // Max is tested before zero, so a device reporting a max volume of 0 shows
                    // "VOL MAX", not "VOL MIN". Any other level shows its number, so 12 gives "VOL
                    // 12".
                    if (mBTControllerService.getConnectedDeviceInfo().getVolume()
                            == mBTControllerService.getConnectedDeviceInfo().getMaxVolume()) {
                        mVolumeTextView.setText("VOL MAX");
                    } else if (mBTControllerService.getConnectedDeviceInfo().getVolume() == 0) {
                        mVolumeTextView.setText("VOL MIN");
                    } else {
                        mVolumeTextView.setText("VOL " + mBTControllerService.getConnectedDeviceInfo().getVolume());
                    }
                    // Mute is applied last and overrides whichever volume text was just set.
                    if (MediaPlayService.isMute()) {
                        mVolumeTextView.setText("MUTE");
                        mVolumeTextView.setTextColor(getResources().getColor(R.color.playback_vol_mute_text_color));
                    } else {
                        mVolumeTextView.setTextColor(getResources().getColor(R.color.btremote_secondary_text));
                    }
                    if (mBTControllerService.getConnectedDeviceInfo()
                            .getSupportGeneralFeature(2)) {
                        // The button layout is always the reverse of the volume bar: whenever the
                        // device drives the bar, the step buttons are hidden.
                        mVolumeButtonLayout.setVisibility(View.GONE);
                    } else {
                        mVolumeButtonLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if (mActivityReference != null && mActivityReference.get() != null) {
                AudioManager am = (AudioManager) mActivityReference.get().getSystemService(Context.AUDIO_SERVICE);
                if (mVolumeBar != null) {
                    mVolumeBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    // A negative local volume means it has not been set yet. It is seeded once
                    // from the music stream, and later calls keep the stored value rather than
                    // rereading the system level.
                    if (MediaPlayService.getLocalVolume() < 0) {
                        MediaPlayService.setLocalVolume(am.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                    mVolumeBar.setProgress(MediaPlayService.getLocalVolume());
                    mVolumeBar.setVisibility(View.VISIBLE);
                }
                if (mVolumeButtonLayout != null) {
                    mVolumeButtonLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public void updateMediaFunctionTextView() {
        BTControllerService mBTControllerService = MediaActivity.getBtControllerService();
        if (mBTControllerService != null && mBTControllerService.getConnectedDeviceInfo() != null) {
            mPanelTitleView.setText(mBTControllerService.getConnectedDeviceInfo().getName());
            mPanelInfoView.setText(mBTControllerService.getConnectedDeviceInfo().getCurrentFunctionName()
                    + " - "
                    + mBTControllerService.getConnectedDeviceInfo().getPlayContent());
            mPlayInfoTitleView.setText(mBTControllerService.getConnectedDeviceInfo().getPlayContent());
            // The track count is shown only for major type 16 on disk type 0 when the type 16 file
            // list can load.
            if (mBTControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16
                    && mBTControllerService.getConnectedDeviceInfo().getDiskType() == 0
                    &&  checkFilelistLoadEnable((byte) 16)) {
                // A total of -1 means the count is unknown, and the track info view keeps its
                // previous text.
                if (mBTControllerService.getConnectedDeviceInfo().getTotalFileNum() != -1) {
                    String trackInfoString;
                    // Any count of 1 or below, including 0, uses the singular string.
                    if (mBTControllerService.getConnectedDeviceInfo().getTotalFileNum() > 1) {
                        trackInfoString = mActivityReference.get().getResources()
                                .getString(R.string.other_tracks,mBTControllerService.getConnectedDeviceInfo().getTotalFileNum());
                    } else {
                        trackInfoString = mActivityReference.get().getResources()
                                        .getString(R.string.one_track,mBTControllerService.getConnectedDeviceInfo().getTotalFileNum());
                    }
                    mPlayInfoTrackInfoView.setText(trackInfoString);
                }

            }

            // Play time is refreshed whenever a device is connected, whatever the function type.
            mCurrentTimeView.setText(mBTControllerService.getConnectedDeviceInfo().getPlayTime());
        }
    }

    public void updateRadioFunctionTextView() {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
            mPanelTitleView.setText(controllerService.getConnectedDeviceInfo().getName());
            mPanelInfoView.setText(controllerService.getConnectedDeviceInfo().getCurrentFunctionName()
                    + " - "
                    + controllerService.getConnectedDeviceInfo().getTunerFrequency());
            mPlayInfoTitleView.setText(controllerService.getConnectedDeviceInfo()
                    .getTunerFrequency());
            // RDS name and/or preset channel number, whichever the tuner reports
            StringBuilder playingTitleBuilder = new StringBuilder();
            if (controllerService.getConnectedDeviceInfo().getTunerFmRdsName() != null &&
                    !controllerService.getConnectedDeviceInfo().getTunerFmRdsName().isEmpty()) {
                playingTitleBuilder.append(controllerService.getConnectedDeviceInfo().getTunerFmRdsName());
                // A preset of -1 means no preset, so only the RDS name is shown. With both
                // present, the result looks like "name - Preset CH No.3".
                if (controllerService.getConnectedDeviceInfo().getTunerPreset() != -1) {
                    playingTitleBuilder.append(" - ").append("Preset CH No.")
                            .append(controllerService.getConnectedDeviceInfo().getTunerPreset());
                }
            } else if (controllerService.getConnectedDeviceInfo().getTunerPreset() != -1) {
                playingTitleBuilder.append("Preset CH No.")
                        .append(controllerService.getConnectedDeviceInfo().getTunerPreset());
            }
            // If the tuner reports neither a name nor a preset, an empty string clears the
            // previous text.
            mPlayInfoTrackInfoView.setText(playingTitleBuilder.toString());
        }
    }

    public void updateMorelikethisButton() {
        // The button is enabled only when a curation manager exists and is in use.
        if (mActivityReference != null && mActivityReference.get() != null
                && mActivityReference.get().getMusicCurationManager() != null
                && !mActivityReference.get().getMusicCurationManager().isNotUse()) {
            mMoreLikeThisButton.setEnabled(true);
        } else {
            mMoreLikeThisButton.setEnabled(false);
        }
    }

    public void updateFavoriteButton() {
        // The selected state tracks whether the current local track's path is stored in favorites.
        mFavoriteButton.setSelected(isFavoriteTrack());
    }



    public void updateDeviceOverflowView() {
        BTControllerService mBTControllerService = MediaActivity.getBtControllerService();
        if (mBTControllerService != null && mBTControllerService.getConnectedDeviceInfo() != null) {
            if (mBTControllerService.getConnectedDeviceInfo()
                    .getSupportFeature(mBTControllerService.getConnectedDeviceInfo()
                            .getCurrentFunctionIndex(), 6)) {
                int Function = mBTControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                switch (Function) {
                    case 16:
                        if (mBTControllerService.getConnectedDeviceInfo().getDiskType() == 0) {
                            mRecOverflowLayout.setVisibility(View.VISIBLE);
                            mFilecopyOverflowLayout.setVisibility(View.GONE);
                            mRecEditCueButton.setImageResource(R.drawable.playback_rec);
                            mRecOneTrackButton.setVisibility(View.GONE);
                            mRecAllTrackButton.setVisibility(View.GONE);
                            // The cue button is reset to unselected each time, and the one-track
                            // and all-track buttons are hidden until recording starts.
                            mRecEditCueButton.setSelected(false);
                            // With special feature 1, recording needs 64 to be loadable. Without
                            // it, either 64 or 65 is enough. In both cases the current function 16
                            // list must load and the device must report at least one file.
                            if (mBTControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                                if (!checkFilelistLoadEnable((byte) 16)
                                        || !checkFilelistLoadEnable((byte) 64)
                                        || mBTControllerService.getConnectedDeviceInfo().getTotalFileNum() <= 0) {
                                    Utils.setViewEnable(mRecEditCueButton, false);
                                } else {
                                    Utils.setViewEnable(mRecEditCueButton, true);
                                }
                            } else {
                                if (!checkFilelistLoadEnable((byte) 16)
                                        || (!checkFilelistLoadEnable((byte) 64)
                                        && !checkFilelistLoadEnable((byte) 65))
                                        || mBTControllerService.getConnectedDeviceInfo().getTotalFileNum() <= 0) {
                                    Utils.setViewEnable(mRecEditCueButton, false);
                                } else {
                                    Utils.setViewEnable(mRecEditCueButton, true);
                                }
                            }
                        } else if (mBTControllerService.getConnectedDeviceInfo().getDiskType() == -1) {
                            mRecOverflowLayout.setVisibility(View.VISIBLE);
                            mFilecopyOverflowLayout.setVisibility(View.GONE);
                            mRecEditCueButton.setImageResource(R.drawable.playback_rec);
                            mRecOneTrackButton.setVisibility(View.GONE);
                            mRecAllTrackButton.setVisibility(View.GONE);
                            mRecEditCueButton.setSelected(false);
                            Utils.setViewEnable(mRecEditCueButton, false);
                        }
                        break;
                    default:
                        mRecOverflowLayout.setVisibility(View.VISIBLE);
                        mFilecopyOverflowLayout.setVisibility(View.GONE);
                        mRecEditCueButton.setImageResource(R.drawable.playback_rec);
                        mRecOneTrackButton.setVisibility(View.GONE);
                        mRecAllTrackButton.setVisibility(View.GONE);
                        mRecEditCueButton.setSelected(false);
                        if (mBTControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                            if (!checkFilelistLoadEnable((byte) 64)) {
                                Utils.setViewEnable(mRecEditCueButton, false);
                            } else {
                                Utils.setViewEnable(mRecEditCueButton, true);
                            }
                        } else {
                            if (!checkFilelistLoadEnable((byte) 64)
                                    && !checkFilelistLoadEnable((byte) 65)) {
                                Utils.setViewEnable(mRecEditCueButton, false);
                            } else {
                                Utils.setViewEnable(mRecEditCueButton, true);
                            }
                        }
                        break;
                }
            } else {
                mRecOverflowLayout.setVisibility(View.GONE);
            }
            // The recording state is checked even when feature 6 is unsupported, so the done icon
            // is set whenever the device reports recording. With mix on, this also forces the
            // record layout back into view over the playback overflow.
            if (mBTControllerService.getConnectedDeviceInfo().isRecording()) {
                mRecEditCueButton.setImageResource(R.drawable.playback_done);
                if (mBTControllerService.getConnectedDeviceInfo().isMixOn()) {
                    mPlaybackOverflowLayout.setVisibility(View.GONE);
                    mRecOverflowLayout.setVisibility(View.VISIBLE);
                    mFilecopyOverflowLayout.setVisibility(View.GONE);
                }
            } else {
                mRecEditCueButton.setImageResource(R.drawable.playback_rec);
            }
            // This block runs after the recording block, so for type 16 on disk type 1 and for
            // types 64 and 65 the file copy layout replaces any record layout that was shown
            // above.
            if (mBTControllerService.getConnectedDeviceInfo()
                    .getSupportFeature(mBTControllerService.getConnectedDeviceInfo()
                            .getCurrentFunctionIndex(), 5)) {
                switch (mBTControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                    case 16:
                        if (mBTControllerService.getConnectedDeviceInfo().getDiskType() == 1) {
                            mRecOverflowLayout.setVisibility(View.GONE);
                            mFilecopyOverflowLayout.setVisibility(View.VISIBLE);
                            if (mBTControllerService.getConnectedDeviceInfo()
                                    .getSupportSpecialFeature(1)) {
                                // When copying is not possible, the cue is deselected and every
                                // copy choice is hidden, so no half-open menu remains.
                                if (!checkFilelistLoadEnable((byte) 16)
                                        || !checkFilelistLoadEnable((byte) 64)
                                        || mBTControllerService.getConnectedDeviceInfo().getTotalFolderNum() <= 0) {
                                    mFilecopyCueButton.setEnabled(false);
                                    mFilecopyCueButton.setSelected(false);
                                    mFilecopyOneButton.setVisibility(View.GONE);
                                    mFilecopyFolderButton.setVisibility(View.GONE);
                                    mFilecopyAllButton.setVisibility(View.GONE);
                                } else {
                                    mFilecopyCueButton.setEnabled(true);
                                }
                            } else {
                                if (!checkFilelistLoadEnable((byte) 16)
                                        || (!checkFilelistLoadEnable((byte) 64)
                                        && !checkFilelistLoadEnable((byte) 65))
                                        || mBTControllerService.getConnectedDeviceInfo().getTotalFolderNum() <= 0) {
                                    mFilecopyCueButton.setEnabled(false);
                                    mFilecopyCueButton.setSelected(false);
                                    mFilecopyOneButton.setVisibility(View.GONE);
                                    mFilecopyFolderButton.setVisibility(View.GONE);
                                    mFilecopyAllButton.setVisibility(View.GONE);
                                } else {
                                    mFilecopyCueButton.setEnabled(true);
                                }
                            }
                        }
                        break;
                    case 64:
                    case 65:
                        mRecOverflowLayout.setVisibility(View.GONE);
                        mFilecopyOverflowLayout.setVisibility(View.VISIBLE);
                        // Unlike the record check, this copy check needs both 64 and 65 to be
                        // loadable, and at least one folder on the device.
                        if (!checkFilelistLoadEnable((byte) 64)
                                || !checkFilelistLoadEnable((byte) 65)
                                || mBTControllerService.getConnectedDeviceInfo().getTotalFolderNum() <= 0) {
                            mFilecopyCueButton.setEnabled(false);
                            mFilecopyCueButton.setSelected(false);
                            mFilecopyOneButton.setVisibility(View.GONE);
                            mFilecopyFolderButton.setVisibility(View.GONE);
                            mFilecopyAllButton.setVisibility(View.GONE);
                        } else {
                            mFilecopyCueButton.setEnabled(true);
                        }
                        break;
                }
            } else {
                mFilecopyOverflowLayout.setVisibility(View.GONE);
            }
            // The done icon marks an active copy and the edit cue icon marks an idle one,
            // whichever layout is visible.
            if (mBTControllerService.getConnectedDeviceInfo().isFileCopying()) {
                mFilecopyCueButton.setImageResource(R.drawable.playback_done);
            } else {
                mFilecopyCueButton.setImageResource(R.drawable.playback_edit_cue);
            }
            // The storage select dialog only makes sense while both record storages are loadable
            int count = 0;
            // count reaches 2 only when both 64 and 65 lists can be loaded.
            if (checkFilelistLoadEnable((byte) 64))
                count++;
            if (checkFilelistLoadEnable((byte) 65))
                count++;
            if (!checkFilelistLoadEnable(mBTControllerService.getConnectedDeviceInfo().
                    getCurrentFunctionMajorType()) || count < 2) {
                RecordStorageSelectDialog currentRecordStorage = (RecordStorageSelectDialog) mActivityReference.get().getSupportFragmentManager()
                        .findFragmentByTag("record_storage_select_dialog");
                // The dialog is dismissed only if it is attached and has a dialog, so this is a
                // no-op when it is not showing.
                if (currentRecordStorage != null && currentRecordStorage.isAdded() && currentRecordStorage.getDialog() != null)
                    currentRecordStorage.getDialog().dismiss();
            }
        }
    }


}
