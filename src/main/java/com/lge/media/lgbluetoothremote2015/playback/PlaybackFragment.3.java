package com.lge.media.lgbluetoothremote2015.playback;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.PlaybackMusicCoverTransformation;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.metadata.MetaData;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Playback panel: the mini-player head, the expanded player, lyrics, cover art and shuffle/repeat.
 * It drives either the local MediaPlayService or a connected Bluetooth device, depending on the
 * device's current function.
 */
public class PlaybackFragment extends MediaFragment {

    /** Playback Panel Views **/
    private LinearLayout mCollapsedHead;
    private LinearLayout mExpandedHead;
    private ImageButton mPanelControlButton;
    private ImageView mPanelCoverArtView;
    private TextView mPanelTitleView;
    private TextView mPanelInfoView;
    private ImageView mCenterCoverArtView;
    private TextView mCenterLyricsView;
    private SeekBar mSeekBar;
    private TextView mCurrentTimeView;
    private TextView mTotalTimeView;
    private ImageButton mPlayPauseButton;
    private ImageButton mPlaybackEditCueButton;
    private ImageButton mFavoriteButton;
    private ImageButton mShuffleButton;
    private ImageButton mRepeatButton;
    private TextView mPlayInfoTitleView;
    private TextView mPlayInfoTrackInfoView;
    private ScrollView mLyricsScroll;

    /** Overflow menu **/
    private LinearLayout mPlaybackOverflowLayout;

    private LinearLayout mRecOverflowLayout;

    private LinearLayout mFilecopyOverflowLayout;

    private PanelSlideListener mPanelSlideListener = new PanelSlideListener();

    private Track mLastPlayedTrack = null;

    private static Fragment.SavedState mSavedState;

    /**
     * Both listeners are registered here and removed in onStop, so callbacks only arrive while the
     * fragment is started.
     */
    @Override public void onStart(){
        super.onStart();
        mActivityReference.get().registerPlaybackPanelListener(this, mPanelSlideListener);
        MediaPlayService.registerPlaybackStatusChangeListener(this, mPlaybackStatusChangeListener);
    }

    @Override public void onStop(){
        // Listeners are removed before super.onStop so no callback lands during teardown.
        mActivityReference.get().unregisterPlaybackPanelListener(this);
        MediaPlayService.unregisterPlaybackStatusChangeListener(this);
        super.onStop();
    }

    private void showExpandPanelControl(boolean expand){
        BTControllerService sBtController = MediaActivity.getBtControllerService();
        if(expand){
            mCollapsedHead.setVisibility(View.GONE);
            mExpandedHead.setVisibility(View.VISIBLE);
            // The playback overflow is shown only in local mode. The device overflow is refreshed
            // in both cases.
            if(sBtController == null
                || sBtController.getConnectedDeviceInfo() == null
                || sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7){
                mPlaybackOverflowLayout.setVisibility(View.VISIBLE);
                updateDeviceOverflowView();
            }else{
                mPlaybackOverflowLayout.setVisibility(View.GONE);
                updateDeviceOverflowView();
            }
        }else{
            mCollapsedHead.setVisibility(View.VISIBLE);
            mExpandedHead.setVisibility(View.GONE);
            mPlaybackOverflowLayout.setVisibility(View.GONE);
            mRecOverflowLayout.setVisibility(View.GONE);
            mFilecopyOverflowLayout.setVisibility(View.GONE);
        }
    }

    @Override public void onResume(){
        super.onResume();

        final BTControllerService sBtController = MediaActivity.getBtControllerService();
        final MediaPlayService sMediaService = MediaActivity.getMediaPlayService();

        // Polling of the local player starts only when no device is connected or the device
        // function is 7.
        if(sBtController == null
            || sBtController.getConnectedDeviceInfo() == null
            || sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7){
            if(sMediaService != null){
                sMediaService.poll();
            }
        }

        showExpandPanelControl(mActivityReference.get().isSlidingUpPaneExpanded());

        if(sMediaService != null) {
            checkCurrentFunction();
        }
    }

    @Override public void onPause(){
        final BTControllerService sBtController = MediaActivity.getBtControllerService();
        final MediaPlayService sMediaService = MediaActivity.getMediaPlayService();
        // Same condition as onResume, so polling started there is stopped here.
        if (sBtController == null
            || sBtController.getConnectedDeviceInfo() == null
            || sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
            if(sMediaService != null){
                sMediaService.stopPolling();
            }
        }

        removeLongPressCallback(-1, false);

        super.onPause();
    }

    @Override public void onDestroy(){
        super.onDestroy();
    }

    public void onReadyMediaPlayServices(MediaPlayService aMediaService) {
        MediaActivity context = null;
        if (mActivityReference != null) {
            context = mActivityReference.get();
        }

        final BTControllerService sBtController = MediaActivity.getBtControllerService();
        // With a device on a function other than 7, play state and modes are refreshed before
        // setFunctionUI. Otherwise setFunctionUI runs first and the startup intent is handled
        // before the refresh.
        if (sBtController != null
            && sBtController.getConnectedDeviceInfo() != null
            && sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
            changePlayPauseState(aMediaService.isPlaying());
            updateShuffleRepeatState();
            setFunctionUI();
        }else{
            setFunctionUI();
            // An intent URI is played only once at startup. The activity intent is then replaced
            // with the main intent so the same URI is not played again. The flag is cleared on the
            // intent read before that replacement.
            if(context != null && context.showPlaybackFragmentOnStartUp()){
                final Intent intent = context.getIntent();
                Uri playUri = intent.getData();
                if(playUri != null){
                    aMediaService.play(playUri);
                    context.setIntent(context.getMainIntent());
                }
                intent.putExtra("com.lge.media.lgbluetoothremote2015.SHOW_PLAYBACK_ON_STARTUP", false);
            }
            changePlayPauseState(aMediaService.isPlaying());
            updateShuffleRepeatState();
        }
    }

    private void updateRepeatUI(){
        final BTControllerService sBtController = MediaActivity.getBtControllerService();
        if (sBtController == null
            || sBtController.getConnectedDeviceInfo() == null
            || sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
            // Local mode reads repeat state from the service. Otherwise it comes from the
            // connected device. Only NONE leaves the button deselected.
            switch (MediaPlayService.getRepeatState()) {
                case ALL:
                    mRepeatButton.setSelected(true);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_all);
                    break;
                case FOLDER:
                    mRepeatButton.setSelected(true);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_folder);
                    break;
                case ONE:
                    mRepeatButton.setSelected(true);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_one);
                    break;
                case NONE:
                    mRepeatButton.setSelected(false);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_off);
                default:
                    break;
            }
        }else{
            switch (sBtController.getConnectedDeviceInfo().getRepeatMode()) {
                case NONE:
                    mRepeatButton.setSelected(false);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_off);
                    break;
                case ONE:
                    mRepeatButton.setSelected(true);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_one);
                    break;
                case FOLDER:
                    mRepeatButton.setSelected(true);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_folder);
                    break;
                case ALL:
                    mRepeatButton.setSelected(true);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_all);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateShuffleUI(){
        final BTControllerService sBtController = MediaActivity.getBtControllerService();
        if (sBtController == null
            || sBtController.getConnectedDeviceInfo() == null
            || sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
            // Shuffle is read from the service in local mode and from the device otherwise. Only
            // the icon changes, never the selected state.
            if (MediaPlayService.isShuffle()) {
                mShuffleButton.setImageResource(R.drawable.playback_icon_shuffle_off_selected);
            } else {
                mShuffleButton.setImageResource(R.drawable.playback_icon_shuffle_off);
            }
        }else{
            if(sBtController.getConnectedDeviceInfo().getShuffleMode()){
                mShuffleButton.setImageResource(R.drawable.playback_icon_shuffle_off_selected);
            }else {
                mShuffleButton.setImageResource(R.drawable.playback_icon_shuffle_off);
            }
        }
    }

    /**
     * Returns without change until both buttons are bound, since this can be called before the
     * views exist.
     */
    public void changePlayPauseState(boolean isPlaying) {
        if (mPlayPauseButton == null || mPanelControlButton == null) {
            return;
        }
        if (isPlaying) {
            mPlayPauseButton.setImageResource(R.drawable.playback_con_pause);
            mPanelControlButton.setImageResource(R.drawable.global_mini_player_pause);
        } else {
            mPlayPauseButton.setImageResource(R.drawable.playback_con_play);
            mPanelControlButton.setImageResource(R.drawable.global_mini_player_play);
        }

        // changing Playback Fragment Panel title color
        BTControllerService sBtController = MediaActivity.getBtControllerService();
        if (sBtController != null && sBtController.getConnectedDeviceInfo() != null) {
            switch (sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                // these functions always show the playing title color
                case -127:
                case -126:
                case -112:
                case -64:
                case -63:
                case -62:
                case -61:
                case -48:
                case -47:
                case -32:
                case 8:
                case 9:
                case 80:
                case 81:
                case 82:
                case 96:
                    mPanelTitleView.setTextColor(getResources().getColor(R.color.playback_playinfo_minibar_title_playing));
                    break;
                // This case runs after the icons above are set, so it overrides them with the
                // combined play/pause icons.
                case 32:
                    mPlayPauseButton.setImageResource(R.drawable.playback_con_playpause);
                    mPanelControlButton.setImageResource(R.drawable.global_mini_player_playpause);
                    mPanelTitleView.setTextColor(getResources().getColor(R.color.playback_playinfo_minibar_title_playing));
                    break;
                default : // pause -> pause color, play -> playing color
                    if(isPlaying){
                        mPanelTitleView.setTextColor(getResources().getColor(R.color.playback_playinfo_minibar_title_playing));
                    }else{
                        mPanelTitleView.setTextColor(getResources().getColor(R.color.playback_playinfo_minibar_title_pause));
                    }
                    break;
            }
        } else {
            if (isPlaying) {
                mPanelTitleView.setTextColor(getResources().getColor(R.color.playback_playinfo_minibar_title_playing));
            } else {
                mPanelTitleView.setTextColor(getResources().getColor(R.color.playback_playinfo_minibar_title_pause));
            }
        }
    }

    public void changeShuffleRepeatState(boolean shuffle, MediaPlayService.Repeat repeat){
        // The service is written only when the value differs, but the buttons are refreshed either
        // way.
        if(MediaPlayService.isShuffle() != shuffle){
            MediaPlayService.setShuffle(shuffle);
        }
        updateShuffleUI();

        if(MediaPlayService.getRepeatState() != repeat){
            MediaPlayService.setRepeatState(repeat);
        }
        updateRepeatUI();
    }

    public void updateShuffleRepeatState(){
        updateShuffleUI();
        updateRepeatUI();
    }

    public void playTrack(List<Track> tracks, int aAt){
        BTControllerService sBtController = MediaActivity.getBtControllerService();
        if(tracks != null) {
            // A null list or an out-of-range index does nothing at all, not even a panel update.
            if (aAt >= 0 && aAt < tracks.size()) {
                final MediaPlayService sMediaService = MediaActivity.getMediaPlayService();

                Track track = tracks.get(aAt);
                setTrackInfo(track);
                if (sBtController == null
                    || sBtController.getConnectedDeviceInfo() == null
                    || sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
                    if(sMediaService != null){
                        sMediaService.play(tracks, aAt);
                    }
                } else {
                    if(sBtController.getConnectedDeviceInfo().isMainApp()){
                        sBtController.SendMessage(0, 1, 7);
                    }else {
                        mActivityReference.get().setMainAppCommandType(2);
                        mActivityReference.get().setChangeTargetFunction((byte) 7);
                        sendMessageForAppConnectInfo();
                    }
                    MediaActivity.setNeedLocalPlay(true);
                    if(sMediaService != null){
                        sMediaService.setNeedPlayTrackIndex(aAt);
                        sMediaService.setNeedPlayTrackList(tracks);
                    }
                }

            }
        }
    }
    /**
     * A null track becomes a one-element list holding null, so setTrackInfo shows the error state
     * for it.
     */
    public void playTrack(Track aTrack){
        List<Track> tracks = new ArrayList<>();
        tracks.add(aTrack);
        playTrack(tracks, 0);
    }

    public void setCurrentTrackInfo(){
        MediaPlayService sMediaService = MediaActivity.getMediaPlayService();
        if (sMediaService != null) {
            setTrackInfo(MediaPlayService.getCurrentTrack());
        }
    }

    protected void setTrackInfo(final Track aTrack){
        // View updates are skipped while the fragment is not attached.
        if(isAdded()) {
            if(aTrack != null){
                Uri uri = aTrack.getCoverArt();

                mPanelTitleView.setText(aTrack.getTitle());
                mPanelInfoView.setText(aTrack.getArtist());

                mPlayInfoTitleView.setText(aTrack.getTitle());
                mPlayInfoTrackInfoView.setText(aTrack.getArtist() + " - " + aTrack.getAlbumTitle());
                mPlaybackEditCueButton.setEnabled(true);

                // The favorite and sound-capsule state follow the track just shown.
                mFavoriteButton.setSelected(isFavoriteTrack());
                updateSoundCapsuleButton();

                final Context context = mActivityReference.get();
                ContentResolver cr = context.getContentResolver();

                // A null or content URI is replaced by a lookup through the album id. A negative
                // album id leaves the URI null, which makes loadCoverArt show the default art.
                if(uri == null || uri.toString().startsWith("content")){
                    if(aTrack.getAlbumId() >= 0){
                        uri = Track.retrieveCoverArt(cr, aTrack.getAlbumId());
                    }else{
                        uri = null;
                    }
                }

                loadCoverArt(context, uri);

                long duration = aTrack.getDuration();

                if (aTrack.getMediaId() >= 0 || aTrack.getMediaId() >= 0) {
                    //check if the track is different from last played track
                    if (aTrack.compareTo(mLastPlayedTrack) != 0){
                        // The old lyrics are cleared before the background read starts, so a slow
                        // or failed read never leaves the previous track's lyrics visible.
                        mCenterLyricsView.setText("");
                        final long param = aTrack.getMediaId();
                        // Lyrics are read off the main thread, and the result is posted back with
                        // runOnUiThread, since views may only be touched on the UI thread. Nothing
                        // is posted if the activity reference is gone by then.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, param);
                                if(!aTrack.getDataPathStr().isEmpty()){
                                    String trackString = aTrack.getDataPathStr();
                                    MetaData metaRetriever = MetaData.getInstance(context.getContentResolver().getType(trackUri));
                                    if(metaRetriever != null){
                                        try {
                                            if(metaRetriever.retrieveMetaData(trackString)){
                                                final String lyrics = metaRetriever.getLyrics();
                                                if(PlaybackFragment.this.mActivityReference != null && PlaybackFragment.this.mActivityReference.get() != null) {
                                                    PlaybackFragment.this.mActivityReference.get().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Null or empty lyrics hide the scroll view rather
                                                            // than showing an empty panel. Lyrics that are found
                                                            // are shown trimmed, with the view scrolled back to
                                                            // the top.
                                                            if (lyrics != null && !lyrics.isEmpty()) {
                                                                mLyricsScroll.scrollTo(0, 0);
                                                                mCenterLyricsView.setText(lyrics.trim());
                                                            }else{
                                                                if(mLyricsScroll.getVisibility() == View.VISIBLE){
                                                                    mLyricsScroll.setVisibility(View.INVISIBLE);
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }).start();
                    }
                } else {
                    mCenterLyricsView.setText("");
                    mLyricsScroll.setVisibility(View.INVISIBLE);
                }

                mTotalTimeView.setText(Utils.toTimedString(duration));
                // The duration is cast to int for the seek bar, so it is exact only up to
                // Integer.MAX_VALUE (2,147,483,647).
                mSeekBar.setMax((int)duration);

                mLastPlayedTrack = aTrack;

                if(mActivityReference != null && mActivityReference.get() != null){
                    mActivityReference.get().showSlidingUpPane();
                }
            }else{
                // A null track puts the panel into an error state: error title, no cue editing,
                // default art, zero length. It also clears mLastPlayedTrack, so the next real
                // track always reloads its lyrics.
                mPanelTitleView.setText(R.string.share_error);
                mPanelInfoView.setText("");

                mPlayInfoTitleView.setText(R.string.share_error);
                mPlayInfoTrackInfoView.setText("");
                mPlaybackEditCueButton.setEnabled(false);

                Context context = mActivityReference.get();
                loadCoverArt(context, R.drawable.ic_album_art_default);

                mCenterLyricsView.setText("");
                mLyricsScroll.setVisibility(View.INVISIBLE);

                mTotalTimeView.setText(Utils.toTimedString(0L));
                mSeekBar.setMax(0);

                mLastPlayedTrack = null;

                if(mActivityReference != null && mActivityReference.get() != null){
                    mActivityReference.get().showSlidingUpPane();
                }
            }
        }

        // These last steps run even when the fragment is not added and when no track was given:
        // position text, seek progress and the local/BT view are refreshed every time.
        mCurrentTimeView.setText(Utils.toTimedString(MediaPlayService.getCurrentPosition()));
        mSeekBar.setProgress((int)MediaPlayService.getCurrentPosition());

        setBTLocalView();
    }

    private void loadCoverArt(Context aContext, Uri aUri){
        // Pending loads into both views are cancelled first, so a slower earlier request cannot
        // overwrite the art for the newer track.
        Picasso.with(aContext).cancelRequest(mPanelCoverArtView);
        Picasso.with(aContext).cancelRequest(mCenterCoverArtView);

        if(aUri != null && !aUri.toString().isEmpty()){
            Picasso.with(aContext)
                    .load(aUri)
                    .placeholder(R.drawable.ic_panel_album_art_default)
                    .error(R.drawable.ic_panel_album_art_default)
                    .resizeDimen(R.dimen.playback_panel_head_cover_art_width,
                            R.dimen.playback_panel_head_cover_art_height)
                    .into(mPanelCoverArtView);

            Picasso.with(aContext)
                    .load(aUri)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_album_art_default)
                    .error(R.drawable.ic_album_art_default)
                    .transform(new PlaybackMusicCoverTransformation())
                    .into(mCenterCoverArtView);
        }else{
            Picasso.with(aContext)
                    .load(R.drawable.ic_panel_album_art_default)
                    .fit()
                    .into(mPanelCoverArtView);

            Picasso.with(aContext)
                    .load(R.drawable.ic_album_art_default)
                    .fit()
                    .centerCrop()
                    .transform(new PlaybackMusicCoverTransformation())
                    .into(mCenterCoverArtView);
        }
    }

    private void loadCoverArt(Context aContext, int aResId){
        Picasso.with(aContext).cancelRequest(mPanelCoverArtView);
        Picasso.with(aContext).cancelRequest(mCenterCoverArtView);

        Picasso.with(aContext)
                .load(aResId)
                .placeholder(R.drawable.ic_panel_album_art_default)
                .error(R.drawable.ic_panel_album_art_default)
                .resizeDimen(R.dimen.playback_panel_head_cover_art_width,
                        R.dimen.playback_panel_head_cover_art_height)
                .into(mPanelCoverArtView);

        Picasso.with(aContext)
                .load(aResId)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.ic_album_art_default)
                .error(R.drawable.ic_album_art_default)
                .transform(new PlaybackMusicCoverTransformation())
                .into(mCenterCoverArtView);
    }

    private void loadCoverArt(Context aContext, String aUriString){
        // A null string becomes an empty URI, which the Uri overload treats as missing and answers
        // with the default drawables.
        loadCoverArt(aContext, aUriString != null ? Uri.parse(aUriString) : Uri.parse(""));
    }

    protected void setTrackTimeInfo(long aPosition, long aDuration){
        MediaPlayService.setCurrentPosition(aPosition);
        // The service position is updated before the views, so later reads of getCurrentPosition
        // match the bar.
        mCurrentTimeView.setText(Utils.toTimedString(aPosition));
        mTotalTimeView.setText(Utils.toTimedString(aDuration));

        mSeekBar.setMax((int) aDuration);
        mSeekBar.setProgress((int) aPosition);
    }

    public static void saveFragmentState(Fragment.SavedState aSavedState){
        mSavedState = aSavedState;
    }

    @Override public void onSaveInstanceState(Bundle aOutState){
        MediaPlayService sMediaService = MediaActivity.getMediaPlayService();
        if(sMediaService != null) {
            // The current track is saved only while the service exists; otherwise the bundle has
            // no track under this key.
            aOutState.putParcelable("playback_fragment_current_track", MediaPlayService.getCurrentTrack());
        }

        super.onSaveInstanceState(aOutState);
    }
}
