package com.lge.media.lgbluetoothremote2015.playback;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.device.audiolist.DeviceAudioListActivity;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileListActivity;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderListActivity;
import com.lge.media.lgbluetoothremote2015.device.soundeffect.DeviceSoundEffectActivity;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.share.ShareDialog;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.favorites.FavoritesTrack;
import com.lge.media.lgbluetoothremote2015.playlists.morelikethis.MoreLikeThisActivity;
import com.lge.media.lgbluetoothremote2015.playlists.nowplaying.NowPlayingListActivity;
import java.sql.SQLException;
import org.brickred.socialauth.android.SocialAuthAdapter;

/**
 * Playback screen: the sliding panel with the current track, the transport and volume
 * controls, and the recording and file copy controls of the connected device.
 */
public class PlaybackFragment extends MediaFragment {
    /**
     * Static, so these values are shared by all instances and outlive a recreated fragment within
     * the same process.
     */
    private static String mSelectedTitleForSNS = null;
    private static String mSelectedArtistForSNS = null;

    private ImageView mPanelFunctionIconView;
    private TextView mPanelFunctionNameView;
    private LinearLayout mPanelFunctionSelectLayout;
    private ImageView mPanelCoverArtView;

    private ImageView mCenterCoverArtView;

    private ImageButton mPlayPauseButton;
    private ImageButton mPrevButton;
    private ImageButton mNextButton;
    private ImageButton mRepeatButton;
    private ImageButton mShuffleButton;

    private SeekBar mVolumeBar;
    private ImageButton mMuteButton;
    private LinearLayout mVolumeButtonLayout;
    private TextView mVolumeTextView;
    private ImageButton mVolumeMinusButton;
    private ImageButton mVolumePlusButton;
    private ImageButton mEqButton;


    private ImageButton mPanelControlButton;
    private TextView mPanelControlRecText;
    private ImageButton mPanelGotoPlaylist;
    private TextView mCurrentTimeView;
    private TextView mTotalTimeView;
    private SeekBar mSeekBar;

    private ImageButton mFavoriteButton;
    private ImageButton mAddToPlaylistButton;
    private ImageButton mShareButton;
    private ImageButton mMoreLikeThisButton;
    private ImageButton mSoundCapsuleButton;
    private ImageButton mPlaybackEditCueButton;


    private ImageView mRecIcon;
    private LinearLayout mRecStatusLayout;
    private TextView mRecStatusTextView;
    private TextView mRecTimeTextView;
    private ImageButton mRecOneTrackButton;
    private ImageButton mRecAllTrackButton;
    private ImageButton mRecEditCueButton;

    private LinearLayout mFilecopyStatusLayout;
    private TextView mFilecopyFilenumberTextView;
    private TextView mFilecopyStatusTextView;
    private TextView mFilecopyProgressTextView;
    private ImageButton mFilecopyOneButton;
    private ImageButton mFilecopyFolderButton;
    private ImageButton mFilecopyAllButton;
    private ImageButton mFilecopyCueButton;

    private TextView mPanelTitleView;
    private TextView mPanelInfoView;
    private TextView mPlayInfoTitleView;
    private TextView mPlayInfoTrackInfoView;

    private TextView mCenterLyricsView;
    private ScrollView mLyricsScroll;

    private LinearLayout mCollapsedHead;
    private LinearLayout mExpandedHead;
    private LinearLayout mPlaybackOverflowLayout;
    private LinearLayout mRecOverflowLayout;
    private LinearLayout mFilecopyOverflowLayout;
    public SocialAuthAdapter mSocialAuthAdapter;

    private DatabaseHelper mDatabaseHelper;

    /**
     * Holds the action that these click handlers defer until the panel has collapsed.
     */
    private PanelSlideListener mPanelSlideListener = new PanelSlideListener();

    /**
     * Inflates the layout and wires every control. Handlers fetch the player and controller
     * services at click time because either can be null. The device branch is taken only when
     * connected device info is present.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playback, container, false);

        mPanelFunctionSelectLayout = (LinearLayout) view.findViewById(R.id.playback_panel_function_select_layout);
        mPanelFunctionSelectLayout.setOnClickListener(mPanelFunctionSelectListener);
        mPanelFunctionIconView = (ImageView) view.findViewById(R.id.playback_panel_function_icon);
        mPanelCoverArtView = (ImageView) view.findViewById(R.id.playback_panel_cover_art);

        mCenterCoverArtView = (ImageView) view.findViewById(R.id.playback_cover_art);
        // mCenterLyricsView and mLyricsScroll are assigned below this listener. The listener only
        // reads them on a click, after onCreateView has returned.
        mCenterCoverArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show lyrics only when there are some
                if (!mCenterLyricsView.getText().toString().isEmpty()) {
                    mLyricsScroll.setVisibility(View.VISIBLE);
                }
            }
        });
        mLyricsScroll = (ScrollView) view.findViewById(R.id.playback_lyrics_scroll);
        mCenterLyricsView = (TextView) view.findViewById(R.id.playback_lyrics);
        mCenterLyricsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE keeps the scroll view's space in the layout, unlike GONE.
                mLyricsScroll.setVisibility(View.INVISIBLE);
            }
        });

        mPlayPauseButton = (ImageButton) view.findViewById(R.id.playback_play_pause_button);
        // The play/pause button and the collapsed panel control share one listener.
        mPlayPauseButton.setOnClickListener(mPlaybackButtonListener);
        mPrevButton = (ImageButton) view.findViewById(R.id.playback_prev_button);
        // Previous and next use touch listeners rather than click listeners, so both press and
        // release reach them.
        mPrevButton.setOnTouchListener(mPrevButtonTouchListener);
        mNextButton = (ImageButton) view.findViewById(R.id.playback_next_button);
        mNextButton.setOnTouchListener(mNextButtonTouchListener);

        mRepeatButton = (ImageButton) view.findViewById(R.id.playback_repeat_button);
        mRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
                if (mediaPlayService != null) {
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    // Repeat is requested from the device only when one is connected and its
                    // current function major type is not 7. Otherwise the local player toggles it.
                    // The UI is refreshed right after either call.
                    if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
                            && btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                        mediaPlayService.requestToggleRepeat();
                    } else {
                        mediaPlayService.toggleRepeat();
                    }
                    updateRepeatUI();
                }
            }
        });

        mShuffleButton = (ImageButton) view.findViewById(R.id.playback_shuffle_button);
        mShuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
                if (mediaPlayService != null) {
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    // Same rule as the repeat button: a device request unless there is no device
                    // or the major type is 7.
                    if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
                            && btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                        mediaPlayService.requestToggleShuffle();
                    } else {
                        mediaPlayService.toggleShuffle();
                    }
                    updateShuffleUI();
                }
            }
        });

        mVolumeBar = (SeekBar) view.findViewById(R.id.playback_volume_bar);
        mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    BTLogcat.getInstance().Log(0, "volume progress : " + progress);
                    MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                        // Progress callbacks that repeat the value last sent to the device are
                        // dropped, so dragging back and forth over one step sends it only once.
                        if (btControllerService.getConnectedDeviceInfo().getBeforeSendVolumeData() != progress) {
                            // The range check is on the volume the device last reported, not on
                            // progress. For example, with a maximum of 40 and a reported volume of
                            // 45, the bar and the device are set to 0 instead of the dragged
                            // value.
                            if (btControllerService.getConnectedDeviceInfo().getVolume() >= 0
                                    && btControllerService.getConnectedDeviceInfo().getVolume()
                                    <= btControllerService.getConnectedDeviceInfo().getMaxVolume()) {
                                mediaPlayService.setVolume(progress);
                                btControllerService.getConnectedDeviceInfo().setBeforeSendVolumeData(progress);
                            } else {
                                // device reported a volume out of range, reset it
                                seekBar.setProgress(0);
                                mediaPlayService.setVolume(0);
                                btControllerService.getConnectedDeviceInfo().setBeforeSendVolumeData(0);
                            }
                        }
                    } else {
                        // With no connected device, the value is kept as the local volume and
                        // applied to the player directly.
                        MediaPlayService.setLocalVolume(progress);
                        seekBar.setProgress(progress);
                        mediaPlayService.setVolume(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                    // While the user drags, the device info is marked as controlled by the app and
                    // any pending stop tracking timer is cancelled. onStopTrackingTouch clears the
                    // mark and starts the timer again.
                    btControllerService.getConnectedDeviceInfo().setControllingByApp(true);
                    btControllerService.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
                    stopProgressStopTrackingProcessTimer();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                    btControllerService.getConnectedDeviceInfo().setControllingByApp(false);
                    btControllerService.getConnectedDeviceInfo().setNeedStopTrackingProcess(true);
                    runProgressStopTrackingProcessTimer();
                }
                // The final position is sent once more after every drag, with or without a device,
                // even if it equals the value last sent during the drag.
                int progress = seekBar.getProgress();
                MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
                mediaPlayService.setVolume(progress);
            }
        });

        mMuteButton = (ImageButton) view.findViewById(R.id.playback_mute_button);
        mMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
                if (mediaPlayService != null) {
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    // The mute flag is flipped here only when no device is connected. requestMute
                    // is sent in both cases.
                    if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
                        MediaPlayService.toggleMute();
                    }
                    mediaPlayService.requestMute();
                }
                // Runs even when the player service is null, so the volume views are refreshed on
                // every click.
                updateVolumeUI();
            }
        });
        mVolumeButtonLayout = (LinearLayout) view.findViewById(R.id.playback_volume_button_layout);
        mVolumeTextView = (TextView) view.findViewById(R.id.playback_volume_text);
        mVolumeMinusButton = (ImageButton) view.findViewById(R.id.playback_volume_minus_button);
        // Volume minus and plus also use touch listeners, so press and release are handled
        // separately.
        mVolumeMinusButton.setOnTouchListener(mVolumeDecreaseListener);
        mVolumePlusButton = (ImageButton) view.findViewById(R.id.playback_volume_plus_button);
        mVolumePlusButton.setOnTouchListener(mVolumeIncreaseListener);

        mEqButton = (ImageButton) view.findViewById(R.id.playback_eq_button);
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        // Visibility is decided once, when the view is created, from feature 20 of the current
        // function. The click listener below is attached either way.
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
                && btControllerService.getConnectedDeviceInfo()
                .getSupportFeature(btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 20)) {
            mEqButton.setVisibility(View.VISIBLE);
        } else {
            mEqButton.setVisibility(View.GONE);
        }
        mEqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityReference != null && mActivityReference.get() != null) {
                    // The action is stored before the collapse starts and runs once the panel has
                    // collapsed, so the new screen opens over a closed panel. The activity is
                    // checked again inside because it can be gone by then.
                    mPanelSlideListener.setCollapsedRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivityReference != null && mActivityReference.get() != null) {
                                // Starting the sound effect screen is skipped when any of these
                                // screens is the current activity.
                                if (!(mActivityReference.get() instanceof DeviceFolderListActivity)
                                        && !(mActivityReference.get() instanceof DeviceAudioListActivity)
                                        && !(mActivityReference.get() instanceof DeviceFileListActivity)
                                        && !(mActivityReference.get() instanceof DeviceSoundEffectActivity)
                                        && !(mActivityReference.get() instanceof NowPlayingListActivity)) {
                                    Intent intent = new Intent((Context) mActivityReference.get(),
                                            DeviceSoundEffectActivity.class);
                                    ((MediaActivity) mActivityReference.get()).startActivityForResult(intent, 12);
                                } else {
                                    // a device list screen is on top: let it close and open the sound effects
                                    Intent finishIntent = new Intent();
                                    ((MediaActivity) mActivityReference.get()).setResult(10, finishIntent);
                                    ((MediaActivity) mActivityReference.get()).finish();
                                }
                            }
                        }
                    });
                    ((MediaActivity) mActivityReference.get()).collapseSlidingUpPane();
                }
            }
        });

        ViewGroup panelLayout = (ViewGroup) view.findViewById(R.id.playback_sliding_panel_layout);
        panelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands only from the collapsed state. The close button below only collapses
                // from the expanded state.
                if (mActivityReference != null && mActivityReference.get() != null
                        && !((MediaActivity) mActivityReference.get()).isSlidingUpPaneExpanded()) {
                    ((MediaActivity) mActivityReference.get()).expandSlidingUpPane();
                }
            }
        });
        ImageButton closePanelButton = (ImageButton) view.findViewById(R.id.playback_panel_close);
        closePanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityReference != null && mActivityReference.get() != null
                        && ((MediaActivity) mActivityReference.get()).isSlidingUpPaneExpanded()) {
                    ((MediaActivity) mActivityReference.get()).collapseSlidingUpPane();
                }
            }
        });
        ViewGroup controlsLayout = (ViewGroup) view.findViewById(R.id.playback_control_info);
        // consume clicks so they do not reach the panel below
        controlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mCurrentTimeView = (TextView) view.findViewById(R.id.playback_playtime);
        mTotalTimeView = (TextView) view.findViewById(R.id.playback_duration);
        mSeekBar = (SeekBar) view.findViewById(R.id.playback_playtime_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekListener);

        mPanelControlButton = (ImageButton) view.findViewById(R.id.playback_panel_control);
        mPanelControlButton.setOnClickListener(mPlaybackButtonListener);
        mPanelControlRecText = (TextView) view.findViewById(R.id.playback_panel_rec);
        // The recording label on the collapsed panel starts hidden.
        mPanelControlRecText.setVisibility(View.GONE);

        mPanelGotoPlaylist = (ImageButton) view.findViewById(R.id.playback_panel_goto_playlist);
        mPanelGotoPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityReference != null && mActivityReference.get() != null) {
                    mPanelSlideListener.setCollapsedRunnable(new Runnable() {
                        @Override
                        public void run() {
                            BTControllerService btControllerService = MediaActivity.getBtControllerService();
                            if (!(mActivityReference.get() instanceof DeviceFolderListActivity)
                                    && !(mActivityReference.get() instanceof DeviceAudioListActivity)
                                    && !(mActivityReference.get() instanceof DeviceFileListActivity)
                                    && !(mActivityReference.get() instanceof DeviceSoundEffectActivity)
                                    && !(mActivityReference.get() instanceof NowPlayingListActivity)) {
                                // No device, or major type 7, opens the now playing list; 16 opens
                                // the audio list; 64 or 65 opens the folder list. Any other major
                                // type opens nothing.
                                if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null
                                        || btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
                                    Intent intent = new Intent((Context) mActivityReference.get(),
                                            NowPlayingListActivity.class);
                                    ((MediaActivity) mActivityReference.get()).startActivityForResult(intent, 8);
                                }
                                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                                    if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16) {
                                        Intent intent = new Intent((Context) mActivityReference.get(),
                                                DeviceAudioListActivity.class);
                                        ((MediaActivity) mActivityReference.get()).startActivityForResult(intent, 14);
                                    }
                                    if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 64
                                            || btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
                                        Intent intent = new Intent((Context) mActivityReference.get(),
                                                DeviceFolderListActivity.class);
                                        ((MediaActivity) mActivityReference.get()).startActivityForResult(intent, 14);
                                    }
                                }
                            } else {
                                // a list screen is on top: report which list to open and close it
                                Intent intent = new Intent();
                                // Result codes follow the same cases: 11 for now playing, 12 for
                                // audio and 13 for folders. The screen is finished even when no
                                // code was set.
                                if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null
                                        || btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
                                    ((MediaActivity) mActivityReference.get()).setResult(11, intent);
                                }
                                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                                    if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16) {
                                        ((MediaActivity) mActivityReference.get()).setResult(12, intent);
                                    }
                                    if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 64
                                            || btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
                                        ((MediaActivity) mActivityReference.get()).setResult(13, intent);
                                    }
                                }
                                ((MediaActivity) mActivityReference.get()).finish();
                            }
                        }
                    });
                    ((MediaActivity) mActivityReference.get()).collapseSlidingUpPane();
                }
            }
        });

        mFavoriteButton = (ImageButton) view.findViewById(R.id.playback_favorite_btn);
        mFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Track currentTrack = MediaPlayService.getCurrentTrack();
                if (currentTrack != null && currentTrack.getDataPath() != null) {
                    try {
                        QueryBuilder<FavoritesTrack, Long> builder = mDatabaseHelper.getFavoritesDao().queryBuilder();
                        // SelectArg binds the path as a query parameter, so quotes or other
                        // characters in the path need no escaping.
                        builder.where().eq("data", new SelectArg(currentTrack.getDataPath()));
                        FavoritesTrack favoritesTrack = builder.queryForFirst();

                        // new favorites go after the last one
                        int newOrder = 0;
                        // Clears the where clause set for the lookup above so the same builder can
                        // search all favorites for the highest order. Without the reset this query
                        // would only see rows for the current track.
                        builder.reset();
                        // Sorting by "order" descending puts the largest value first. For example,
                        // stored orders 0, 1 and 4 give newOrder 5, and an empty table leaves
                        // newOrder at 0.
                        FavoritesTrack lastOrderTrack = builder.orderBy("order", false).queryForFirst();
                        if (lastOrderTrack != null) {
                            newOrder = lastOrderTrack.getOrder() + 1;
                        }

                        // A track already stored is removed and a missing one is added, so each
                        // click flips the favorite state. The order computed above is only used
                        // when adding.
                        if (favoritesTrack == null) {
                            mDatabaseHelper.getFavoritesDao()
                                    .create(new FavoritesTrack(MediaPlayService.getCurrentTrack(), newOrder));
                            showToastMessage(R.string.added_to_favorites);
                            mFavoriteButton.setSelected(true);
                        } else {
                            mDatabaseHelper.getFavoritesDao().delete(favoritesTrack);
                            showToastMessage(R.string.removed_from_favorites);
                            mFavoriteButton.setSelected(false);
                        }
                        // Sent after both adding and removing. A SQLException skips the toast, the
                        // button state and this broadcast alike.
                        sendLocalBroadcast("action_update_favorites");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToastMessage(R.string.add_playlist_error);
                }
            }
        });

        mAddToPlaylistButton = (ImageButton) view.findViewById(R.id.playback_add_btn);
        mAddToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Track track = MediaPlayService.getCurrentTrack();
                if (track != null) {
                    addToUserPlaylistDialog(track);
                } else {
                    showToastMessage(R.string.add_playlist_error);
                }
            }
        });

        mShareButton = (ImageButton) view.findViewById(R.id.playback_share_btn);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaPlayService.getCurrentTrackForNotification() != null) {
                    Track currentTrack = MediaPlayService.getCurrentTrackForNotification();
                    // Captured at click time into static fields shared by every instance of the
                    // fragment.
                    mSelectedTitleForSNS = currentTrack.getTitle();
                    mSelectedArtistForSNS = currentTrack.getArtist();
                    ShareDialog dialogFragment = ShareDialog.newInstance();
                    // Request code 106 routes the dialog's result back to this fragment.
                    dialogFragment.setTargetFragment(PlaybackFragment.this, 106);
                    dialogFragment.show(((MediaActivity) mActivityReference.get()).getSupportFragmentManager(),
                            "share dialog");
                } else {
                    showToastMessage(R.string.share_error);
                }
            }
        });

        mMoreLikeThisButton = (ImageButton) view.findViewById(R.id.playback_more_like_this_btn);
        mMoreLikeThisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityReference != null && mActivityReference.get() != null) {
                    mPanelSlideListener.setCollapsedRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivityReference != null && mActivityReference.get() != null) {
                                ((MediaActivity) mActivityReference.get()).startActivityForResult(
                                        new Intent((Context) mActivityReference.get(), MoreLikeThisActivity.class), 11);
                            }
                        }
                    });
                    ((MediaActivity) mActivityReference.get()).collapseSlidingUpPane();
                }
            }
        });

        mSoundCapsuleButton = (ImageButton) view.findViewById(R.id.playback_soundcapsule_btn);
        mSoundCapsuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityReference != null && mActivityReference.get() != null) {
                    Track track = MediaPlayService.getCurrentTrack();
                    if (track != null) {
                        ((MediaActivity) mActivityReference.get())
                                .showSoundCapsuleConfirmDialogByPlayer(track.getDataPathStr());
                    }
                }
            }
        });

        mPlaybackEditCueButton = (ImageButton) view.findViewById(R.id.playback_edit_cue);
        mPlaybackEditCueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggles the overflow buttons of the playback panel
                if (mPlaybackEditCueButton.isSelected()) {
                    mPlaybackEditCueButton.setSelected(false);
                    mFavoriteButton.setVisibility(View.INVISIBLE);
                    mAddToPlaylistButton.setVisibility(View.INVISIBLE);
                    mShareButton.setVisibility(View.INVISIBLE);
                    mMoreLikeThisButton.setVisibility(View.INVISIBLE);
                    mSoundCapsuleButton.setVisibility(View.INVISIBLE);
                } else {
                    mPlaybackEditCueButton.setSelected(true);
                    mFavoriteButton.setVisibility(View.VISIBLE);
                    mAddToPlaylistButton.setVisibility(View.VISIBLE);
                    mShareButton.setVisibility(View.VISIBLE);
                    mMoreLikeThisButton.setVisibility(View.VISIBLE);
                    mSoundCapsuleButton.setVisibility(View.VISIBLE);
                    // More like this is enabled only when the activity has a curation manager that
                    // is in use. The check is repeated each time the buttons are shown.
                    if (mActivityReference != null && mActivityReference.get() != null
                            && ((MediaActivity) mActivityReference.get()).getMusicCurationManager() != null
                            && !((MediaActivity) mActivityReference.get()).getMusicCurationManager().isNotUse()) {
                        mMoreLikeThisButton.setEnabled(true);
                    } else {
                        mMoreLikeThisButton.setEnabled(false);
                    }
                }
                // Called whether the buttons were just shown or hidden.
                updateSoundCapsuleButton();
            }
        });
        // Starts unselected, so the first click takes the branch that shows the buttons.
        mPlaybackEditCueButton.setSelected(false);

        mRecIcon = (ImageView) view.findViewById(R.id.recording_icon);
        mRecStatusLayout = (LinearLayout) view.findViewById(R.id.rec_status_layout);
        mRecStatusTextView = (TextView) view.findViewById(R.id.rec_status_text);
        mRecTimeTextView = (TextView) view.findViewById(R.id.rec_time_text);
        mRecOneTrackButton = (ImageButton) view.findViewById(R.id.one_track_rec_btn);
        mRecOneTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option row is closed and the start text shown before the recording request
                // is sent.
                mRecEditCueButton.setSelected(false);
                mRecOneTrackButton.setVisibility(View.GONE);
                mRecAllTrackButton.setVisibility(View.GONE);
                mRecStatusTextView.setText(getString(R.string.cd_recording_start_text));
                mRecStatusLayout.setVisibility(View.VISIBLE);
                mRecStatusTextView.setVisibility(View.VISIBLE);
                deviceRecording(-1);
            }
        });
        mRecAllTrackButton = (ImageButton) view.findViewById(R.id.all_track_rec_btn);
        mRecAllTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mRecEditCueButton = (ImageButton) view.findViewById(R.id.rec_edit_cue);
        mRecEditCueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                    // With no connected device this button does nothing.
                    if (btControllerService.getConnectedDeviceInfo().isRecording()) {
                        // stop the running recording
                        byte[] buffer = new byte[3];
                        // Stop payload: byte 0 is 0, byte 1 is the current function major type,
                        // and byte 2 stays 0 from array initialization.
                        buffer[0] = 0;
                        buffer[1] = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                        btControllerService.SendMessage(0, 16, 3, buffer);
                    } else if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16) {
                        deviceRecording(-1);
                    } else {
                        deviceRecording(-1);
                    }
                }
            }
        });
        mRecEditCueButton.setSelected(false);

        mFilecopyStatusLayout = (LinearLayout) view.findViewById(R.id.filecopy_status_layout);
        mFilecopyFilenumberTextView = (TextView) view.findViewById(R.id.filecopy_file_number);
        mFilecopyStatusTextView = (TextView) view.findViewById(R.id.filecopy_status_text);
        mFilecopyProgressTextView = (TextView) view.findViewById(R.id.filecopy_progress_text);
        mFilecopyOneButton = (ImageButton) view.findViewById(R.id.one_filecopy_btn);
        mFilecopyOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each copy button passes its own first argument and -1 as the second.
                deviceFileCopy(0, -1);
            }
        });
        mFilecopyFolderButton = (ImageButton) view.findViewById(R.id.folder_filecopy_btn);
        mFilecopyFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceFileCopy(1, -1);
            }
        });
        mFilecopyAllButton = (ImageButton) view.findViewById(R.id.all_filecopy_btn);
        mFilecopyAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceFileCopy(3, -1);
            }
        });
        mFilecopyCueButton = (ImageButton) view.findViewById(R.id.filecopy_edit_cue);
        mFilecopyCueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                    if (btControllerService.getConnectedDeviceInfo().isFileCopying()) {
                        // stop the running file copy
                        byte[] buffer = new byte[4];
                        // All four payload bytes are left at 0 by array initialization.
                        btControllerService.SendMessage(0, 17, 4, buffer);
                    } else if (mFilecopyCueButton.isSelected()) {
                        // When no copy is running, the button only toggles the three copy option
                        // buttons.
                        mFilecopyCueButton.setSelected(false);
                        mFilecopyOneButton.setVisibility(View.GONE);
                        mFilecopyFolderButton.setVisibility(View.GONE);
                        mFilecopyAllButton.setVisibility(View.GONE);
                    } else {
                        mFilecopyCueButton.setSelected(true);
                        mFilecopyOneButton.setVisibility(View.VISIBLE);
                        mFilecopyFolderButton.setVisibility(View.VISIBLE);
                        mFilecopyAllButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mFilecopyCueButton.setSelected(false);

        mPanelFunctionNameView = (TextView) view.findViewById(R.id.playback_panel_function_name);
        // A TextView set to marquee ellipsizing scrolls only while selected, so this keeps a long
        // function name moving.
        mPanelFunctionNameView.setSelected(true);
        // btControllerService was read once near the top of this method, so the name reflects the
        // device connected when the view was created. With no device, the phone's own label is
        // shown.
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            updateFunctionName(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName());
        } else {
            updateFunctionName(getResources().getString(R.string.navigation_my_phone));
        }

        mPanelTitleView = (TextView) view.findViewById(R.id.playback_panel_track_title);
        mPanelInfoView = (TextView) view.findViewById(R.id.playback_panel_track_info);
        mPlayInfoTitleView = (TextView) view.findViewById(R.id.playback_control_track_title);
        mPlayInfoTrackInfoView = (TextView) view.findViewById(R.id.playback_control_track_info);
        mCollapsedHead = (LinearLayout) view.findViewById(R.id.playback_panel_collapsed);
        mExpandedHead = (LinearLayout) view.findViewById(R.id.playback_panel_expanded);
        mPlaybackOverflowLayout = (LinearLayout) view.findViewById(R.id.playback_overflow_layout);
        mRecOverflowLayout = (LinearLayout) view.findViewById(R.id.rec_overflow_layout);
        mFilecopyOverflowLayout = (LinearLayout) view.findViewById(R.id.filecopy_overflow_layout);

        // A new adapter is created with each view, and the success callback is registered for the
        // provider.
        mSocialAuthAdapter = new SocialAuthAdapter(new SocialResponseListener());
        mSocialAuthAdapter.addCallBack(SocialAuthAdapter.Provider.TWITTER,
                "http://socialauth.in/socialauthdemo/socialAuthSuccessAction.do");

        if (savedInstanceState != null) {
            // The key must match the one used when the track was saved. Nothing is restored when
            // there is no bundle or no saved track.
            Track savedTrack = savedInstanceState.getParcelable("playback_fragment_current_track");
            if (savedTrack != null) {
                setTrackInfo(savedTrack);
            }
        }
        return view;
    }
}
